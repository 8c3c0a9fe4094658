/*
 * Renders one day's hourly movement, tremor, sleep and medication data as a line chart and saves
 * it as a PNG. generateImageForDate adds a fixed-size LineChart to the given RelativeLayout and
 * registers a one-shot layout listener, then styles the chart, reads the day from DBData and sets
 * the data. The save happens later, when the listener sees a layout pass: it takes the chart
 * bitmap, writes it to the app's external Documents folder and removes every view from the layout.
 * The context passed in is kept in the context field.
 */
package de.melladex.moveapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import de.melladex.moveapp.objects.MoveEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenerateGraphImage {

    Context context;
    /**
     * Each per-medication data set in the separate-medication branch takes the next of these
     * colours, in the order medisForGraph returns the medications.
     */
    private int[] mColors = new int[] {
            ColorTemplate.VORDIPLOM_COLORS[0],
            ColorTemplate.VORDIPLOM_COLORS[1],
            ColorTemplate.VORDIPLOM_COLORS[2]
    };

    /**
     * datestring is both the DBData query key and part of the PNG file name, so it must be usable
     * in a file name.
     */
    public void generateImageForDate( final String datestring, Context mcontext, final RelativeLayout rl){
        this.context= mcontext;

        // A one-element array lets the anonymous listener change the flag while the variable stays
        // final; once true, later layout passes do nothing.
        final boolean bitmapSaved[] = {false};

        final LineChart chartView = new LineChart(context);
        // The chart is 900 by 708 pixels, which also fixes the size of the saved bitmap.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(900, 708);
        rl.addView(chartView);
        chartView.setLayoutParams(rp);


        // saves the chart as PNG once it has been laid out, then removes it again
        ViewTreeObserver vto = chartView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(!bitmapSaved[0]){
                        System.out.println("** onGlobalLayout ");
                        System.out.println("**** SAvE PNG "+datestring);
                        Bitmap chartBitmap= chartView.getChartBitmap();
                        // The file is named graph<datestring>.png in the app-specific external
                        // Documents directory, and a file of that name for the same date is
                        // overwritten.
                        File imageFile = new File(mcontext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/graph"+datestring+".png");

                        try {

                            OutputStream fos = new FileOutputStream(imageFile);
                            chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();



                            // The flag is set only after a successful write; on an exception it
                            // stays false, yet the views are still removed below.
                            bitmapSaved[0] =true;

                            Log.i("TAG", "Bitmap wurde erfolgreich gespeichert: " + imageFile.getAbsolutePath());
                        } catch (Exception e) {
                            Log.e("TAG", "Fehler beim Speichern der Bitmap: " + e.getMessage());
                        }
                        // Removes every child of rl, not only the chart added above.
                        rl.removeAllViews();

                        // The detached chart has an observer of its own, so the listener is
                        // removed from rl's.
                        rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // The chart is a static image: no description, no left axis, no axis lines or grid, and no
        // touch, drag or zoom.
        chartView.getDescription().setEnabled(false);
        chartView.getAxisLeft().setEnabled(false);
        chartView.getAxisRight().setDrawAxisLine(false);
        chartView.getAxisRight().setDrawGridLines(false);
        chartView.getXAxis().setDrawAxisLine(false);
        chartView.getXAxis().setDrawGridLines(false);
        chartView.setTouchEnabled(false);
        chartView.setDragEnabled(false);
        chartView.setScaleEnabled(false);
        chartView.setPinchZoom(false);
        // Granularity 1 keeps the right axis' labels at whole-number steps.
        YAxis rightAxis = chartView.getAxisRight();

        rightAxis.setGranularity(1f);
        rightAxis.setDrawZeroLine(true);

        DBData SPdbh = null;
        try {
            SPdbh = new DBData(context);
        } catch (IOException e) {
            e.printStackTrace();
        }



        ArrayList<MoveEntry> day_entries;
        // The loop below reads indices 0 to 23, so this list must hold one entry per hour, in hour
        // order.
        day_entries = SPdbh.getDayEntries(datestring, 24);

        // More than three distinct medications switches to one combined black marker set per hour;
        // three or fewer get one coloured set per medication at exact intake times. E.g. a count
        // of 4 gives the combined set and 3 gives separate sets.
        int med_count = SPdbh.countOFDiffrentMedicamentForDay(datestring);
        boolean showallMedis = false;
        if (med_count > 3) {
            showallMedis = true;
        }
        Legend l = chartView.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // The legend is drawn inside the chart area, horizontally, at the bottom left.
        l.setDrawInside(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Parallel lists, indexed like day_entries, so index h holds hour h.
        ArrayList<Integer> move_value = new ArrayList<>();
        ArrayList<Integer> tremor_value = new ArrayList<>();
        ArrayList<Integer> hours = new ArrayList<>();

        for (MoveEntry entry : day_entries) {
            move_value.add(entry.moveValue);
            tremor_value.add(entry.tremorValue);
            hours.add(entry.entryHour);
        }


        ArrayList<Entry> sleepValues = new ArrayList<Entry>();

        ArrayList<Entry> moveValues = new ArrayList<Entry>();
        ArrayList<Entry> tremorValues = new ArrayList<Entry>();
        ArrayList<Entry> medisValues = new ArrayList<Entry>();

        ArrayList<Entry> grid = new ArrayList<Entry>();
        grid.add(new Entry(0, -3));
        grid.add(new Entry(0, -2));
        grid.add(new Entry(0, -1));
        grid.add(new Entry(0, 0));
        grid.add(new Entry(0, 1));
        grid.add(new Entry(0, 2));
        grid.add(new Entry(0, 3));

        float val ;
        for (int hour = 0; hour < 24; hour++) {
            MoveEntry entry = day_entries.get(hour);

            // In combined mode, one marker at the whole hour, at y = 0.1, for each hour with any
            // intake.
            if (entry.medisForHour.size() > 0) {
                if (showallMedis) {
                    medisValues.add(new Entry(hour, 0.1f));
                }

            }
            // Each sleeping hour becomes ten dots at x = hour, hour + 0.1, up to hour + 0.9, all
            // at y = 0.1. E.g. hour 22 gives dots from 22.0 to 22.9.
            if (entry.sleep == 1) {
                for (int i = 0; i < 10; i++) {
                    sleepValues.add(new Entry(hour + i / 10f, 0.1f));
                }

            }

            // Values are placed at the middle of their hour, e.g. hour 5 at x = 5.5; hour 0 sits
            // at x = 0 instead of 0.5, so the first point is on the left edge.
            if (hour > 0) {
                 val = hour + 0.5f;
                moveValues.add(new Entry(val, move_value.get(hour)));
                tremorValues.add(new Entry(val, tremor_value.get(hour)));

            } else {


                moveValues.add(new Entry(hour, move_value.get(hour)));
                tremorValues.add(new Entry(hour, tremor_value.get(hour)));

            }
        }
        // This set is styled as markers: zero line width, a dash of 1 on and 100 off, circles on
        // and value labels off.
        if (showallMedis && medisValues.size() > 0) {
            LineDataSet set = new LineDataSet(medisValues, "Medikamenteneinnahme");
            set.setColor(Color.BLACK);
            set.setCircleColor(Color.BLACK);
            set.setLineWidth(0f);

            set.enableDashedLine(1f, 100f, 0f);
            set.setCircleRadius(4f);
            set.setCircleHoleRadius(4f);
            set.setDrawCircles(true);
            set.setDrawValues(false);
            dataSets.add(set);
        } else {

            // One inner list per medication, each holding maps with "Time" and "MediID" entries
            // for its intakes that day.
            ArrayList<ArrayList<HashMap<String, String>>> intakesPerMedi = SPdbh.medisForGraph(datestring);
            int i =0;
            for (ArrayList<HashMap<String, String>> obj : intakesPerMedi) {
                ArrayList<Entry> medisets = new ArrayList<Entry>();
                for (Map<String, String> entry : obj) {
                    // The x axis is in hours, so "08:30" sits at x = 8.5.
                    medisets.add(new Entry(TimeUtils.hoursOfDay(entry.get("Time")), 0.1f));
                }
                // The legend label is looked up from the first intake's MediID, so each inner list
                // must have at least one entry.
                Map<String, String> entry = obj.get(0);
                LineDataSet set = new LineDataSet(medisets, SPdbh.stringValuesForMediUID(entry.get("MediID")));
                set.setColor(mColors[i]);
                set.setCircleColor(mColors[i]);
                set.setLineWidth(0f);

                set.enableDashedLine(1f, 100f, 0f);
                set.setCircleRadius(4f);
                set.setCircleHoleRadius(4f);
                set.setDrawCircles(true);
                set.setDrawValues(false);
                dataSets.add(set);
                i =i+1;

            }
        }


        // Movement is a thin green smoothed curve and tremor a red one, both without point circles
        // or value labels.
        if (moveValues.size() > 0) {
            LineDataSet set1 = new LineDataSet(moveValues, "Beweglichkeit");
            set1.setColor(Color.GREEN);
            set1.setLineWidth(0.5f);
            set1.setDrawCircles(false);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setDrawValues(false);
            dataSets.add(set1);
        }

        if (tremorValues.size() > 0) {
            LineDataSet set2 = new LineDataSet(tremorValues, "Tremor");
            set2.setColor(Color.RED);
            set2.setLineWidth(0.5f);
            set2.setDrawCircles(false);
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setDrawValues(false);
            dataSets.add(set2);
        }
        if (sleepValues.size() > 0) {

            LineDataSet sleeps = new LineDataSet(sleepValues, "Schlaf");
            // The sleep colour comes from the app's resources, and the context field set at the
            // start of the method is used to read it.
            int sleepColor = context.getResources().getColor(R.color.action_sleep);
            sleeps.setColor(sleepColor);
            sleeps.setCircleColor(sleepColor);
            sleeps.setLineWidth(0f);
            sleeps.setCircleRadius(1.5f);
            sleeps.setCircleHoleRadius(1.5f);
            sleeps.setDrawCircles(true);
            sleeps.setDrawValues(false);
            dataSets.add(sleeps);

        }

        // Data sets are collected in the order medications, movement, tremor, sleep.
        LineData data = new LineData(dataSets);

        // Only the data is set here; the bitmap is taken later, in the layout listener.
        chartView.setData(data);
        chartView.invalidate();


        System.out.println("GENERATE GRAPH IMAGE DONE ");
    }

}
