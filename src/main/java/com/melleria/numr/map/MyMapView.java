package com.melleria.numr.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Map view type of MapTab.mMapView. MapTab only declares the field and never sets or reads it,
 * so this is a plain container view with no map behaviour of its own.
 */
public class MyMapView extends FrameLayout {

    public MyMapView(Context context) {
        super(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
