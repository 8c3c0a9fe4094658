/*
 * Shows one day's hourly movement, tremor, sleep and medication record as a static line chart,
 * with a scrollable text list of medication intakes beneath it. onCreate reads the date string
 * from the intent, loads 24 hourly MoveEntry records and medication groups through DBData, turns
 * them into chart entries and builds one styled LineDataSet per series before handing them all to
 * the chart. Medication appears either as one black marker set, when the day has more than three
 * distinct medications, or as one coloured set per medication. testclick saves the drawn chart as
 * an image named after the date.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.objects.MoveEntry;
import de.melladex.moveapp.objects.UserMedi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DayGraphActivity extends BaseActionBarActivity {
    private LineChart chartView;
    /**
     * Date key from the intent; it is also the action bar title, the database query key and part
     * of the saved image name.
     */
    String datestring;

    ArrayList<MoveEntry> dayEntries;
    TextView meditv;
    /**
     * Grows by one line per medication intake while the hourly loop runs, then becomes the text of
     * meditv.
     */
    String medistring = "";
    /**
     * Three colours, one per medication set; the per-medication branch runs only when at most
     * three distinct medications were counted, so counterMedi indexes into this array.
     */
    private int[] mColors = new int[] {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1],
            ColorTemplate.VORDIPLOM_COLORS[2]
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.daygraph_activity );

        datestring = getIntent().getStringExtra("Datestring");

        getActionBar().setTitle(datestring);
        DBData helper;
        try {
            helper = new DBData(this);
        } catch (IOException e) {
            helper = null;
            e.printStackTrace();
        }
        // The hourly loop below reads indices 0 to 23 of this list, so it must hold at least 24
        // entries, one per hour of the day.
        dayEntries = helper.getDayEntries(datestring, 24);

        meditv = findViewById(R.id.mediTV);
        meditv.setMovementMethod(new ScrollingMovementMethod());

        chartView = findViewById(R.id.chart);
        chartView.getDescription().setEnabled(false);
        // With the left axis off, the right axis carries the value scale: labels every 1 unit plus
        // a drawn zero line.
        chartView.getAxisLeft().setEnabled(false);
        chartView.getAxisRight().setDrawAxisLine(false);
        chartView.getAxisRight().setDrawGridLines(false);
        chartView.getXAxis().setDrawAxisLine(false);
        chartView.getXAxis().setDrawGridLines(false);


        // ### YAxis
        YAxis rightAxis = chartView.getAxisRight();
        rightAxis.setGranularity(1f); // interval 1
        rightAxis.setDrawZeroLine(true);

        // All touch, drag and zoom are switched off, so the chart is a fixed picture of the day.
        chartView.setTouchEnabled(false);
        chartView.setDragEnabled(false);
        chartView.setScaleEnabled(false);
        chartView.setPinchZoom(false);

        boolean manymedis = false;
        int medicount = helper.countOFDiffrentMedicamentForDay(datestring);
        // Example: 4 distinct medications give manymedis true and a single black marker per hour;
        // 3 or fewer give one coloured set per medication, matching the three entries in mColors.
        if (medicount > 3){
            manymedis = true;
        }

        // ### Legend
        Legend legend = chartView.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // The legend is drawn inside the chart area at its bottom left, in one horizontal row.
        legend.setDrawInside(true);

        // add data
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // ### PREPARE VALUES TO GENERATE THE 3 ARRAYLISTS FOR THE 3 GRAPHS

        ArrayList<Integer> movesWek = new ArrayList<>();
        ArrayList<Integer> tremorWek = new ArrayList<>();
        ArrayList<Integer> hoursWek = new ArrayList<>();


        // Splits each hourly entry into parallel lists, so index i in movesWek, tremorWek and
        // hoursWek always refers to the same entry.
        for (MoveEntry e : dayEntries) {
            movesWek.add(e.moveValue);
            tremorWek.add(e.tremorValue);
            hoursWek.add(e.entryHour);
        }
        // initialize new arrayLists (1 per line)
        ArrayList<Entry> sleepLine = new ArrayList<>();
        ArrayList<Entry> moveLine = new ArrayList<>();
        ArrayList<Entry> tremorLine = new ArrayList<>();
        ArrayList<Entry> pillsLine = new ArrayList<>();
        ArrayList<Entry> scaleDots = new ArrayList<>();
        ArrayList<Entry> mediLineData = new ArrayList<>();

        scaleDots.add(new Entry(0,-3));
        scaleDots.add(new Entry(0,-2));
        scaleDots.add(new Entry(0,-1));
        scaleDots.add(new Entry(0,0));
        scaleDots.add(new Entry(0,1));
        scaleDots.add(new Entry(0,2));
        scaleDots.add(new Entry(0,3));


        System.out.println("**** GRAPHVIEW dayEntries size "+ dayEntries.size());
        for (int i = 0; i < 24; i++){
            MoveEntry moveE = dayEntries.get(i);
            // An hour with any intake adds one marker at y 0.1 (only in the many-medications case)
            // and always appends one text line per intake, e.g. "08:00 Uhr: name description unit
            // amount".
            if (moveE.medisForHour.size() > 0){
                if (manymedis == true) {
                    mediLineData.add(new Entry(i, 0.1f));
                }
                for (UserMedi userMedi : moveE.medisForHour){
                    medistring = medistring + userMedi.timestring + " Uhr: " + userMedi.medname + " " + userMedi.meddescription + " " + userMedi.unit + " " + userMedi.amount;
                    medistring = medistring + "\n";
                }
            }
            // A sleeping hour becomes ten dots at x = i, i+0.1 … i+0.9 and y 0.1; for hour 5 that
            // is 5.0 to 5.9, so the dots form a band along the zero line.
            if (moveE.sleep == 1){
                for (int j = 0; j < 10; j++){ // create 10 entries spread over the hour
                    sleepLine.add(new Entry(i + ( (float) j / 10 ), 0.1f));
                }

            }
            // Hour 0 stays at x 0, so the curves start at the left edge, while hour 3 is plotted
            // at x 3.5.
            if (i > 0){ // from hour 1 on, movement and tremor entries are shifted by half an hour
                moveLine.add(new Entry(i + 0.5f, movesWek.get(i)));
                tremorLine.add(new Entry(i + 0.5f, tremorWek.get(i)));
            }else{
                moveLine.add(new Entry(i, movesWek.get(i)));
                tremorLine.add(new Entry(i, tremorWek.get(i)));
            }
        }

        meditv.setText(medistring);

        System.out.println("**** GRAPHVIEW AFTER GENERTAE VALUESARRAYS");

        // selective put into dataline
        // only show med-line on minimum 1 entry
        if ( manymedis) {
            if (mediLineData.size() > 0) {

                LineDataSet setc = new LineDataSet(mediLineData, "Medikamenteneinnahme");
                setc.setColor(Color.BLACK);
                setc.setCircleColor(Color.BLACK);
                setc.setLineWidth(0f);
                // Line width 0 and a 1-on/100-off dash keep connecting lines out of sight, so the
                // set reads as separate markers.
                setc.enableDashedLine(1f, 100f, 0f);
                setc.setCircleRadius(4f);
                setc.setCircleHoleRadius(4f);
                setc.setDrawCircles(true);
                setc.setDrawValues(false);
                dataSets.add(setc);
            }
        }else {
            // nun setupe die Dots für die Medikamente
            int counterMedi = 0;
            // Each inner list groups the intake times of one medication; every group becomes its
            // own set, with one marker per "Time" converted to an hour-of-day x value.
            ArrayList<ArrayList<HashMap<String, String>>> mediPunkteData = helper.medisForGraph(datestring);
            for (ArrayList<HashMap<String, String>> aListMap : mediPunkteData){
                ArrayList<Entry> med_data = new ArrayList<>();
                for (HashMap<String, String> map : aListMap){
                    String time  = map.get("Time");
                    Entry entry = new Entry(TimeUtils.hoursOfDay(time), 0.1f);
                    med_data.add(entry);
                }
                // The legend label comes from the first map's "MediID", so each group must contain
                // at least one map.
                HashMap<String, String> firstMap = aListMap.get(0);
                String mediID = firstMap.get("MediID");
                LineDataSet mediDataSet = new LineDataSet(med_data, helper.stringValuesForMediUID(mediID));
                mediDataSet.setColor(mColors[counterMedi]);
                mediDataSet.setCircleColor(mColors[counterMedi]);
                mediDataSet.setLineWidth(0f);
                mediDataSet.enableDashedLine(1f, 100f, 0f);
                mediDataSet.setCircleRadius(4f);
                mediDataSet.setCircleHoleRadius(4f);
                mediDataSet.setDrawCircles(true);
                mediDataSet.setDrawValues(false);
                dataSets.add(mediDataSet);
                counterMedi++;
            }
        }

        if (moveLine.size() > 0) {


            // Movement and tremor are drawn as thin smoothed curves without circles or value
            // labels, green and red respectively.
            LineDataSet setc = new LineDataSet(moveLine, "Beweglichkeit");
            setc.setColor(Color.GREEN);
            setc.setLineWidth(0.5f);
            setc.setDrawCircles(false);
            setc.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            setc.setDrawValues(false);
            dataSets.add(setc);
        }

        if (tremorLine.size() > 0) {


            LineDataSet setc = new LineDataSet(tremorLine, "Tremor");
            setc.setColor(Color.RED);
            setc.setLineWidth(0.5f);
            setc.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            setc.setDrawCircles(false);
            setc.setDrawValues(false);
            dataSets.add(setc);
        }

        if (sleepLine.size() > 0) {


            LineDataSet setc = new LineDataSet(sleepLine, "Schlaf");
            // Sleep uses the app's colour resource, and with line width 0 only its small circles
            // show.
            int sleepColor = getResources().getColor(R.color.action_sleep);
            setc.setColor(sleepColor);
            setc.setCircleColor(sleepColor);
            setc.setLineWidth(0f);
            setc.setCircleRadius(1.5f);
            setc.setCircleHoleRadius(1.5f);
            setc.setDrawCircles(true);
            setc.setDrawValues(false);
            dataSets.add(setc);
        }


        System.out.println("**** GRAPHVIEW AFTER GENERTAE DATASETS");
        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        System.out.println("**** GRAPHVIEW AFTER GENERTAE LineData");
        // set data
        chartView.setData(data);
        System.out.println("**** GRAPHVIEW AFTER chartView.setData");
        chartView.invalidate();
        System.out.println("**** GRAPHVIEW AFTER chartView.invalidate");

    }

    public void testclick(View v){
        // The image name is "title" followed by the date string; a toast reports the boolean
        // result of saveToPath.
        if (chartView.saveToPath("title"+ datestring, "")) {
            Toast.makeText(getApplicationContext(), "Saving SUCCESSFUL!",
                    Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), "Saving FAILED!",
                    Toast.LENGTH_SHORT).show();

    }

}
