// Plain stand-in for MPAndroidChart's Chart (renderer not rebuilt; keeps the data it is given).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Common base of the chart views. It is an ordinary View that draws nothing of its own; it holds
 * the data given to {@link #setData} until {@link #clear()} drops it. Styling, animation, marker
 * and listener calls are accepted and ignored.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ChartTouchListener mTouchListener = new ChartTouchListener();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private T mData;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the data; {@link #getData()} returns this same object. */
    public void setData(T data) {
        mData = data;
    }

    /** The data last given to {@link #setData}, or null before that and after {@link #clear()}. */
    public T getData() {
        return mData;
    }

    /** Drops the data, as the library does; the data object itself is left untouched. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ChartTouchListener getOnTouchListener() {
        return mTouchListener;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
    }

    public void highlightValues(Highlight[] highs) {
    }

    public void setMarkerView(MarkerView v) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setNoDataText(String text) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setExtraLeftOffset(float offset) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    public void animateY(int durationMillis) {
    }

    /**
     * The view as it currently draws itself, on white, at its current size. Like any bitmap of a
     * view, it needs a laid-out view: a width or height of 0 makes Bitmap.createBitmap throw.
     */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
