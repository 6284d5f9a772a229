// Plain stand-in for MPAndroidChart's XAxis (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** The x axis of a chart; nothing reads its settings back, so they are ignored. */
public class XAxis {

    /** Where the x axis labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
    }

    public void setLabelCount(int count) {
    }

    public void setPosition(XAxisPosition pos) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setGridColor(int color) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setMultiLineLabel(boolean enabled) {
    }

    public void setCenterAxisLabels(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setSpaceMin(float space) {
    }

    public void setSpaceMax(float space) {
    }

    public void setYOffset(float offset) {
    }
}
