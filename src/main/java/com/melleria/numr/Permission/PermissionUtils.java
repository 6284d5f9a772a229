package com.melleria.numr.Permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Checks and requests runtime permissions for an Activity and reports the outcome to a
 * PermissionResultCallback. The activity must forward its onRequestPermissionsResult to
 * onRequestPermissionsResult here.
 */
public class PermissionUtils {

    private final Activity activity;
    private final PermissionResultCallback callback;

    // Request in flight: its code and the permissions that were asked for.
    private int requestCode = -1;
    private ArrayList<String> requested = new ArrayList<>();

    public PermissionUtils(Activity activity, PermissionResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** For an activity that implements PermissionResultCallback itself. */
    public PermissionUtils(Activity activity) {
        this(activity, (PermissionResultCallback) activity);
    }

    /**
     * Reports PermissionGranted at once when all of permissions are held already, otherwise
     * asks the user for the missing ones; the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermission(ArrayList<String> permissions, int request_code) {
        ArrayList<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.PermissionGranted(request_code);
            return;
        }
        requestCode = request_code;
        requested = missing;
        ActivityCompat.requestPermissions(activity,
                missing.toArray(new String[missing.size()]), request_code);
    }

    /**
     * Sorts the user's answer into one callback. Answers to requests not made through
     * checkPermission are ignored. An empty answer means the dialog was dismissed and counts as
     * a denial.
     */
    public void onRequestPermissionsResult(int request_code, String[] permissions,
                                           int[] grantResults) {
        if (request_code != requestCode) {
            return;
        }
        requestCode = -1;

        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        int answered = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < answered; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permissions[i])) {
                // Denied and no rationale allowed any more: the system won't ask again.
                neverAskAgain = true;
            }
        }

        if (answered > 0 && granted.size() == requested.size()) {
            callback.PermissionGranted(request_code);
        } else if (neverAskAgain) {
            callback.NeverAskAgain(request_code);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(request_code, granted);
        } else {
            callback.PermissionDenied(request_code);
        }
    }
}
