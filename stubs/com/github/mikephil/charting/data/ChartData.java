// Plain stand-in for MPAndroidChart's ChartData (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The data sets of one chart, in the order given; {@link #clearValues()} removes them all. */
public abstract class ChartData<T> {

    private final List<T> mDataSets;

    protected ChartData(List<? extends T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : new ArrayList<T>(dataSets);
    }

    /** The data sets (read-only). */
    public List<T> getDataSets() {
        return Collections.unmodifiableList(mDataSets);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void clearValues() {
        mDataSets.clear();
    }
}
