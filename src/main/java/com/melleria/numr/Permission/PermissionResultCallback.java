package com.melleria.numr.Permission;

import java.util.ArrayList;

/**
 * Outcome of a runtime-permission request made through PermissionUtils. Exactly one method is
 * called per request, with the request code it was made with.
 */
public interface PermissionResultCallback {

    /** Every requested permission is granted (also before Android 6, where none is asked). */
    void PermissionGranted(int request_code);

    /** Some, not all, were granted; granted_permissions lists the granted ones. */
    void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

    /** None was granted, and each denied one may still be asked for again. */
    void PermissionDenied(int request_code);

    /** At least one was denied with "never ask again"; only the app settings can grant it now. */
    void NeverAskAgain(int request_code);
}
