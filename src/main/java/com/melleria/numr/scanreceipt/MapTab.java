/*
 * Activity that only inflates the third_tab layout when created. Its map view, current index, map
 * bounds, receipt list, header flags and header text and image views are static, so they live at
 * class level and can be read or set from anywhere in the process without an instance.
 */
package com.melleria.numr.scanreceipt;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melleria.numr.map.AddMarker;
import com.melleria.numr.map.MyMapView;

import java.util.ArrayList;

public class MapTab extends FragmentActivity {
    public static MyMapView mMapView;
    public static int sCurrentindex;
    public static boolean mChangeHeader = false;
    public static boolean isChanging = false;
    public static String result = "";
    public static ArrayList<Double> sMapBounds;
    public static ArrayList<InboxItem> mTempReceiptList;
    public static TextView dateview;
    public static TextView retailerview;
    public static TextView totalview;
    public static TextView noteview;
    public static ImageView statusicon;
    private AddMarker itemizedoverlay = null;
    private boolean mFirstTime = true;
    private ProgressBar mProgressBar;
    public String mStartDate, mEndDate;
    /**
     * Created while the activity is constructed, so it binds to the looper of the creating thread,
     * the main thread for activities.
     */
    Handler mhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set; no field above is assigned here.
        setContentView(R.layout.third_tab);

    }
}
