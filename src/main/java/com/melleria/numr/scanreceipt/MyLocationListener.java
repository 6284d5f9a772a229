package com.melleria.numr.scanreceipt;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the last known device position in the statics latitude and longitude, which new
 * receipts and the receipt map read. Register an instance with LocationManager
 * (requestLocationUpdates); until the first fix both stay 0.
 */
public class MyLocationListener implements LocationListener {

    public static volatile double latitude;
    public static volatile double longitude;

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
