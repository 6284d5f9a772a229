// Plain stand-in for MPAndroidChart's ColorTemplate (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour palettes. */
public class ColorTemplate {

    /** The library's pastel "Vordiplom" palette: green, yellow, orange, blue, pink. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
}
