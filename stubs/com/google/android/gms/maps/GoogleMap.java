// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not available
// here). Draws nothing; keeps the markers added to it (clear() empties them) so callers and tests
// can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A map that only records what is done to it. Made by MapFragment / SupportMapFragment. */
public final class GoogleMap {

    /** Implemented by MapviewDialog. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Implemented by MapviewDialog. */
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /** Implemented by MapsActivity and registered with setOnMarkerClickListener. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Implemented by MapviewDialog. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    /** Adds a marker with the options' position and title and returns it. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** There is no camera to move: does nothing. */
    public void animateCamera(CameraUpdate update) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Read-back for callers and tests (the real GoogleMap has no such member): the markers added
     *  since the last clear(), in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
