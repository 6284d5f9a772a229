/*
 * Callbacks to return after saving, open a trip, or stop location tracking.
 */
package com.melleria.numr.location;

import org.json.JSONObject;

public interface TriponSaveClick {

    void onSaveSuccess();

    void onItemClick(JSONObject jsn);

    void disableGPSLocServiceOnClose();
}
