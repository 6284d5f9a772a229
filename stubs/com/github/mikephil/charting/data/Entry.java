// Plain stand-in for MPAndroidChart's Entry (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

/** One data point: its x and y values and an optional data object, all kept as given. */
public class Entry {

    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    protected Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public Object getData() {
        return mData;
    }
}
