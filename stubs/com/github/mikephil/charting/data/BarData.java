// Plain stand-in for MPAndroidChart's BarData (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bar data sets of a bar chart and the bar width given for them. */
public class BarData extends ChartData<IBarDataSet> {

    /** The library's default width, in x units, until one is set. */
    private float mBarWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
