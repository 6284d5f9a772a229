// Plain stand-in for MPAndroidChart's ViewPortHandler (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.utils;

/** The chart's drawing area; here only an object for renderers to be made with. */
public class ViewPortHandler {
}
