// Plain stand-in for MPAndroidChart's IndexAxisValueFormatter (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Axis labels by index: label i belongs to x value i. The labels are copied as given. */
public class IndexAxisValueFormatter {

    private final String[] mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values == null ? new String[0] : values.toArray(new String[0]);
    }

    /** A copy of the labels, in the order given. */
    public String[] getValues() {
        return mValues.clone();
    }
}
