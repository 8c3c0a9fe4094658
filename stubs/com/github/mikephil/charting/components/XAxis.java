/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels run along the bottom of the plot. */
public class XAxis extends AxisBase {
}
