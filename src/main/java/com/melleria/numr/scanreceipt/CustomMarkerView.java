package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker for the report bar chart (PieChart): shows the selected bar's amount with the currency
 * symbol, as "$ 12.50". The layout (R.layout.marker_layout) must hold a TextView tvContent.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView tvContent;
    private final String currencySymbol;

    public CustomMarkerView(Context context, int layoutResource, String currencySymbol) {
        super(context, layoutResource);
        // the base constructor has inflated the layout into this view
        tvContent = (TextView) findViewById(R.id.tvContent);
        this.currencySymbol = currencySymbol == null ? "" : currencySymbol;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (tvContent != null && e != null) {
            // same format as the report rows
            tvContent.setText(currencySymbol + " " + String.format("%.2f", e.getY()));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // centred above the touched point
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
