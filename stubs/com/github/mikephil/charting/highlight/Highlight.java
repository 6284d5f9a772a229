// Plain stand-in for MPAndroidChart's Highlight (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.highlight;

/**
 * A selected value: its x (for a pie chart, the slice index), its y and the index of its data
 * set, kept as given.
 */
public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
