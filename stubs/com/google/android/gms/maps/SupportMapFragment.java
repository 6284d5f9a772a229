// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps, not
// available here). A support-library android.support.v4.app.Fragment showing an empty view in
// place of the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Holds one stand-in GoogleMap and hands it to getMapAsync callbacks. */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment declared with a <fragment> tag must create a view; an empty one stands in for
        // the map.
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back at once, on the calling thread, with this fragment's map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
