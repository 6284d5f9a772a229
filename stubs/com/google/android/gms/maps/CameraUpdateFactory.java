// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps, not
// available here). Only newLatLngZoom, which MapviewDialog calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes CameraUpdate values. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }
}
