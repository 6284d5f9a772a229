// Plain stand-in for MPAndroidChart's MPPointF (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.utils;

/** A point with float coordinates, as given. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
