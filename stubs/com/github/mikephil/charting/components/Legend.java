// Plain stand-in for MPAndroidChart's Legend (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.components;

/** The chart's legend; nothing reads its settings back, so they are ignored. */
public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
