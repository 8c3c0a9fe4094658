/*
 * Renders one line chart per date in dates in the background and saves each chart as a PNG named
 * after that date. For each date, doInBackground builds a 900 by 708 chart and reads that day's
 * hourly movement, tremor, sleep and medication data from DBData. It turns that data into chart
 * data sets and posts the chart onto relativeLayout. A global layout listener registered on the
 * chart runs once the chart is laid out in that layout; it saves the image, empties the layout and
 * unregisters itself. All dates share relativeLayout, which the shown code changes only on the UI
 * thread, through post and the listener.
 */
package de.melladex.moveapp.tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.objects.MoveEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskGraphImages extends AsyncTask<String, Integer, Boolean> {
    /**
     * Day keys, each passed unchanged to DBData and used as the suffix of the saved image name.
     */
    ArrayList<String> dates;
    final RelativeLayout relativeLayout;
    final Context context;

    /**
     * Three colors from the library template, picked by position for the per-medicament sets: the
     * first group gets index 0, the second index 1, and so on.
     */
    private int[] mColors = new int[] {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1],
            ColorTemplate.VORDIPLOM_COLORS[2]
    };

    @Override
    protected Boolean doInBackground(String...params) {
        for (final String ds : dates)
        {
            // A fresh chart per date, so each saved image holds only that day's data.
            LineChart chartView = new LineChart(context);
            // Fixed pixel size, which is also the size of the saved PNG.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(900,708);
            chartView.setLayoutParams(layoutParams);

            final LineChart finalChartView = chartView;
            ViewTreeObserver vto = chartView.getViewTreeObserver();
            // The listener is attached before any data is set, so it is already in place when the
            // chart first lays out after being added.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        System.out.println("** onGlobalLayout ");
                        System.out.println("**** SAvE PNG " + ds);
                        // saveToPath is deprecated in the chart library, hence the suppression
                        // above; the name is "graph" followed by the date key.
                        finalChartView.saveToPath("graph" + ds, "");
                        // Emptying the layout leaves room for the next date's chart, so each image
                        // is taken with one chart in the layout.
                        relativeLayout.removeAllViews();
                        // Unregistering keeps the save to a single run; later layout passes would
                        // otherwise save again. The detached chart has an observer of its own, so
                        // the listener is removed from the layout's.
                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            chartView.getDescription().setEnabled(false);
            YAxis leftAxis = chartView.getAxisLeft();
            // With the left axis off, values are read against the right axis only.
            leftAxis.setEnabled(false);
            YAxis rightAxis = chartView.getAxisRight();
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            XAxis xAxis = chartView.getXAxis();
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            chartView.setTouchEnabled(false);
            chartView.setDragEnabled(false);
            chartView.setScaleEnabled(false);
            chartView.setPinchZoom(false);
            YAxis float_rightAxis = chartView.getAxisRight();
            // Granularity 1 keeps right-axis labels on whole steps; the zero line marks the
            // baseline that the sleep and medication dots sit just above.
            float_rightAxis.setGranularity(1f);
            float_rightAxis.setDrawZeroLine(true);
            DBData dbData = null;
            try {
                dbData = new DBData(context);
            }catch (IOException e)
            {
                e.printStackTrace();
            }
            // The hour loop below reads indexes 0 to 23, so this list must hold at least 24
            // entries.
            ArrayList<MoveEntry> moveEntries = dbData.getDayEntries(ds, 24);
            boolean individualmed = false;
            // More than three different medicaments on that day switches to the single combined
            // marker set built below.
            if (dbData.countOFDiffrentMedicamentForDay(ds) > 3){
                individualmed = true;
            }
            Legend l = chartView.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            // The legend is drawn inside the plot area, in a horizontal row at the bottom left.
            l.setDrawInside(true);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            ArrayList<Integer> int_move = new ArrayList<>();
            ArrayList<Integer> int_tremor = new ArrayList<>();
            ArrayList<Integer> int_time = new ArrayList<>();
            for (MoveEntry me : moveEntries)
            {
                int_move.add(me.moveValue);
                int_tremor.add(me.tremorValue);
                int_time.add(me.entryHour);
            }
            ArrayList<Entry> float_sleep = new ArrayList<>();
            ArrayList<Entry> float_move = new ArrayList<>();
            ArrayList<Entry> float_tremor = new ArrayList<>();
            ArrayList<Entry> float_med = new ArrayList<>();
            ArrayList<Entry> float_scal = new ArrayList<>();
            float_scal.add(new Entry(0,-3));
            float_scal.add(new Entry(0,-2));
            float_scal.add(new Entry(0,-1));
            float_scal.add(new Entry(0,0));
            float_scal.add(new Entry(0,1));
            float_scal.add(new Entry(0,2));
            float_scal.add(new Entry(0,3));
            // Walks the 24 hours of the day, turning each hour's entry into chart points.
            for (int i = 0; i < 24; i++)
            {
                MoveEntry me = moveEntries.get(i);
                // In combined mode, every hour with any intake gets one dot at height 0.1 at the
                // start of the hour.
                if (me.medisForHour.size() > 0 && individualmed)
                {
                    float_med.add(new Entry(i, 0.1f));
                }
                if (me.sleep == 1)
                {
                    // A sleeping hour becomes ten dots at steps of 0.1, for example hour 3 gives x
                    // 3.0, 3.1 up to 3.9, which reads as a band along the bottom.
                    for (int j = 0; j < 10; j++)
                    {
                        float_sleep.add(new Entry(i+(j/10f),0.1f));
                    }
                }
                // Hour 0 is plotted at x 0; every later hour is shifted to its middle, so hour 5's
                // value sits at x 5.5.
                if (i > 0)
                {
                    float_move.add(new Entry(i+0.5f, int_move.get(i)));
                    float_tremor.add(new Entry(i+0.5f, int_tremor.get(i)));
                }else{
                    float_move.add(new Entry(i, int_move.get(i)));
                    float_tremor.add(new Entry(i, int_tremor.get(i)));
                }
            }
            // More than three medicaments: one combined set, otherwise one set per medicament
            if (individualmed)
            {
                LineDataSet float_set_med = new LineDataSet(float_med, "Medikamenteneinnahme");
                float_set_med.setColor(Color.BLACK);
                float_set_med.setCircleColor(Color.BLACK);
                // Zero width and a dash of 1 with a gap of 100 keep the connecting line almost
                // invisible, so the circles carry the information.
                float_set_med.setLineWidth(0f);
                float_set_med.enableDashedLine(1f, 100, 0);
                float_set_med.setCircleRadius(4f);
                float_set_med.setCircleHoleRadius(4f);
                float_set_med.setDrawCircles(true);
                float_set_med.setDrawValues(false);
                dataSets.add(float_set_med);
            }else
            {
                int count = 0;
                // Each group holds the intakes of one medicament; its position picks the color
                // from mColors.
                for (final ArrayList<HashMap<String,String>> intakes : dbData.medisForGraph(ds))
                {
                    ArrayList<Entry> float_set_med = new ArrayList<>();
                    for (HashMap<String,String> iHash : intakes)
                    {
                        // The x axis is in hours, so "14:30" plots at x 14.5.
                        float_set_med.add(new Entry(TimeUtils.hoursOfDay(iHash.get("Time")), 0.1f));
                    }
                    // The legend label comes from the first intake's MediID, so each group needs
                    // at least one intake.
                    HashMap<String,String> iHash = intakes.get(0);
                    LineDataSet linedataset = new LineDataSet(float_set_med, dbData.stringValuesForMediUID(iHash.get("MediID")));
                    linedataset.setColor(mColors[count]);
                    linedataset.setCircleColor(mColors[count]);
                    linedataset.setLineWidth(0f);
                    linedataset.enableDashedLine(1f, 100, 0);
                    linedataset.setCircleRadius(4f);
                    linedataset.setCircleHoleRadius(4f);
                    linedataset.setDrawCircles(true);
                    linedataset.setDrawValues(false);
                    dataSets.add(linedataset);
                    count++;
                }
            }
            LineDataSet float_set_move = new LineDataSet(float_move, "Beweglichkeit");
            float_set_move.setColor(Color.GREEN);
            float_set_move.setLineWidth(0.5f);
            float_set_move.setDrawCircles(false);
            // Horizontal bezier smooths the curve between the hourly points.
            float_set_move.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            float_set_move.setDrawValues(false);
            dataSets.add(float_set_move);
            LineDataSet float_set_tremor = new LineDataSet(float_tremor, "Tremor");
            float_set_tremor.setColor(Color.RED);
            float_set_tremor.setLineWidth(0.5f);
            float_set_tremor.setDrawCircles(false);
            float_set_tremor.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            float_set_tremor.setDrawValues(false);
            dataSets.add(float_set_tremor);

            LineDataSet float_set_sleep = new LineDataSet(float_sleep, "Schlaf");
            int sleepColor = context.getResources().getColor(R.color.action_sleep);
            float_set_sleep.setColor(sleepColor);
            float_set_sleep.setCircleColor(sleepColor);
            // Only the circles show for sleep, matching the dotted band built in the hour loop.
            float_set_sleep.setLineWidth(0f);
            float_set_sleep.setCircleRadius(1.5f);
            float_set_sleep.setCircleHoleRadius(1.5f);
            float_set_sleep.setDrawCircles(true);
            float_set_sleep.setDrawValues(false);
            dataSets.add(float_set_sleep);
            // The data is set after the listener is registered. The save happens on the next
            // layout, once this data is in place and the chart was added on the UI thread, the
            // only one that may change the attached layout.
            LineData lineData = new LineData(dataSets);
            // setData and invalidate run on this background thread before the chart is attached;
            // the chart is added to the layout on the UI thread afterwards.
            finalChartView.setData(lineData);
            finalChartView.invalidate();
            relativeLayout.post(() -> relativeLayout.addView(finalChartView));
        }
        return null;
    }

    /**
     * The layout must already be on screen for the posted addView to trigger a layout pass and,
     * with it, the save.
     */
    public TaskGraphImages(ArrayList<String> dates, Context context, RelativeLayout layout) {
        this.dates = dates;
        this.context = context;
        this.relativeLayout = layout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
    }
}
