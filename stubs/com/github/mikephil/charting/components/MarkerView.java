// Plain stand-in for MPAndroidChart's MarkerView (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Base of the views a chart shows for a selected value. The constructor inflates the given layout
 * into this view, so a subclass can find its own child views after calling super. The charts here
 * never draw a marker.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called to show the given entry; subclasses fill their views here. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker is drawn relative to the touched point: no offset unless overridden. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
