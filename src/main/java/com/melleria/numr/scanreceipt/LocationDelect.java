/*
 * Callback through which a detected Location is delivered to an implementer.
 */
package com.melleria.numr.scanreceipt;

import android.location.Location;

public interface LocationDelect {
    void locationDelect(Location mLocation);
}
