// Plain stand-in for MPAndroidChart's ChartTouchListener (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

/** The chart's touch handler. The charts here take no touches, so there is nothing to reset. */
public class ChartTouchListener {

    public void setLastHighlighted(Highlight high) {
    }
}
