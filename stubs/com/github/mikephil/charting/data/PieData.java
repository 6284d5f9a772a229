// Plain stand-in for MPAndroidChart's PieData (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

import java.util.Collections;

/** The single data set of a pie chart. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    /** The data set given, or null once {@link #clearValues()} has removed it. */
    public PieDataSet getDataSet() {
        return getDataSetCount() == 0 ? null : getDataSetByIndex(0);
    }
}
