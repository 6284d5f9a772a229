// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps, not available
// here). An opaque value made by CameraUpdateFactory and passed to GoogleMap.animateCamera.
package com.google.android.gms.maps;

/** A camera move; the stand-in map has no camera, so it carries nothing. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
