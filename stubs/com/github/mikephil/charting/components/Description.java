// Plain stand-in for MPAndroidChart's Description (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.components;

/** The chart's description text component; nothing reads its settings back, so they are ignored. */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
