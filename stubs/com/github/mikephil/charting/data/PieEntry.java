// Plain stand-in for MPAndroidChart's PieEntry (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.data;

/**
 * One pie slice: its value (also its y; x is 0) and either a label or a data object, as given.
 */
public class PieEntry extends Entry {

    private final String mLabel;

    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    public PieEntry(float value, Object data) {
        super(0f, value, data);
        mLabel = null;
    }

    public float getValue() {
        return getY();
    }

    /** The label given, or null when the slice was made with a data object instead. */
    public String getLabel() {
        return mLabel;
    }
}
