// Plain stand-in for MPAndroidChart's IBarDataSet (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A bar data set as seen from BarData: its label, entries and colours can be read back. */
public interface IBarDataSet {

    String getLabel();

    List<BarEntry> getValues();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<Integer> getColors();

    List<Integer> getValueTextColors();
}
