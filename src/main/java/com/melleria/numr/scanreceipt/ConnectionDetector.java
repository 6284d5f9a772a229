package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Stored in Global.dc.
 */
public class ConnectionDetector {

    private final Context mContext;

    public ConnectionDetector(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /**
     * True when the active network is connected (or connecting). Without a context or the
     * connectivity service the answer is false.
     */
    public boolean isConnectingToInternet() {
        if (mContext == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        } catch (SecurityException e) {
            // ACCESS_NETWORK_STATE missing
            return false;
        }
    }
}
