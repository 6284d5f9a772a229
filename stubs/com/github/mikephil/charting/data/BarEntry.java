// Plain stand-in for MPAndroidChart's BarEntry (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

/** One bar: x is its position, y its value. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
