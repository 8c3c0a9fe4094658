/*
 * Stand-in for the line chart library (not served by any registry reached here): a plain renderer
 * with only the members this app calls. LineChart draws the data sets it is given as lines and
 * dots; see charts/LineChart.java.
 */
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
