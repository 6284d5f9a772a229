// Plain stand-in for MPAndroidChart's PieDataSet (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

import java.util.List;

/** A labelled list of pie slices with its colours. */
public class PieDataSet extends DataSet<PieEntry> {

    /** Where slice labels or values go. */
    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setXValuePosition(ValuePosition position) {
    }
}
