// Plain stand-in for MPAndroidChart's YAxis (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.components;

/** A y axis of a chart; nothing reads its settings back, so they are ignored. */
public class YAxis {

    /** Which y axis a data set or transformer belongs to. */
    public enum AxisDependency {
        LEFT
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setSpaceTop(float percent) {
    }

    public void setSpaceBottom(float percent) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
