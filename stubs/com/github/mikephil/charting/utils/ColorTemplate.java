/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** A set of colours for data sets that should look apart. */
public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(0, 150, 200), Color.rgb(230, 160, 0), Color.rgb(170, 60, 170)
    };
}
