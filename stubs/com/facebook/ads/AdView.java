/*
 * Plain stand-in for the ad service's SDK class of this name: the ad service is not rebuilt and
 * the served SDK does not run under the test host, so this shows no ad and loads nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
