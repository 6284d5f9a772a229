// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services maps, not
// available here).
package com.google.android.gms.maps;

/** Receives the GoogleMap from MapFragment/SupportMapFragment.getMapAsync. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
