// Plain stand-in for MPAndroidChart's DataSet (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A labelled list of entries with its colours. The entries are copied when the set is made, so
 * later changes to the caller's list do not reach the set; colour lists are copied the same way.
 * Colours are empty until set. Value drawing settings are ignored.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> mValues;
    private final String mLabel;
    private final List<Integer> mColors = new ArrayList<>();
    private final List<Integer> mValueTextColors = new ArrayList<>();

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The entries, in the order given (read-only). */
    public List<T> getValues() {
        return Collections.unmodifiableList(mValues);
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /** Replaces the colours with the given ones. */
    public void setColors(int... colors) {
        mColors.clear();
        if (colors != null) {
            for (int c : colors) {
                mColors.add(c);
            }
        }
    }

    /** Replaces the colours with a copy of the given list. */
    public void setColors(List<Integer> colors) {
        mColors.clear();
        if (colors != null) {
            mColors.addAll(colors);
        }
    }

    /** The colours last set (read-only). */
    public List<Integer> getColors() {
        return Collections.unmodifiableList(mColors);
    }

    /** Replaces the value text colours with a copy of the given list. */
    public void setValueTextColors(List<Integer> colors) {
        mValueTextColors.clear();
        if (colors != null) {
            mValueTextColors.addAll(colors);
        }
    }

    /** The value text colours last set (read-only). */
    public List<Integer> getValueTextColors() {
        return Collections.unmodifiableList(mValueTextColors);
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }
}
