/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.components;

/**
 * The row of colour keys with the data sets' labels. The stand-in lays it out in the one way this
 * app asks for: a horizontal row (wrapping) at the bottom left.
 */
public class Legend {

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { HORIZONTAL }

    private boolean drawInside;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    /** Inside: over the bottom of the plot area; else the plot leaves room for it. */
    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }
}
