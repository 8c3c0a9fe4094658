/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.components;

/** The chart's description text; the stand-in draws none, and this app switches it off. */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
