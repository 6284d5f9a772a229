// Stand-in for com.amazon.device.ads.AdLayout (Amazon Mobile Ads SDK, not available here).
// An empty view that shows no ad and loads nothing.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ad slot view (R.id.ad_view in the layouts). Stays empty. */
public class AdLayout extends FrameLayout {

    private AdListener listener;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Kept, but never called: no ad is ever loaded. */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Requests nothing; returns false (no ad load was started). */
    public boolean loadAd() {
        return false;
    }
}
