// Plain stand-in for MPAndroidChart's Transformer (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.utils;

/** Maps values to pixels for one axis; here it only keeps the view port it belongs to. */
public class Transformer {

    protected final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }
}
