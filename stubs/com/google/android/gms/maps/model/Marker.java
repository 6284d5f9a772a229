// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, not available
// here). Holds the position and title of the MarkerOptions it was made from; nothing is drawn.
package com.google.android.gms.maps.model;

/**
 * A marker on a stand-in GoogleMap. Equality is identity, as the app keeps markers in a list and
 * looks them up with contains/indexOf.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker; not part of the app-facing API. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** No info window is drawn: does nothing. */
    public void showInfoWindow() {
    }
}
