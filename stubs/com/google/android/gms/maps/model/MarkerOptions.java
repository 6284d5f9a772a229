// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps, not
// available here). Only what the app uses: the fluent position(LatLng) and title(String) setters;
// the getters let GoogleMap.addMarker copy them into the Marker.
package com.google.android.gms.maps.model;

/** Describes a marker before it is added to a map. */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
