/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.components;

/** Settings both axes share. The stand-in draws an axis' values only, never axis or grid lines. */
public class AxisBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
