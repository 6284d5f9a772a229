package com.melleria.numr.scanreceipt;

import android.graphics.Bitmap;

/**
 * Receives the pictures a ScanSurfaceView takes. AndroidCameraNew implements it.
 */
public interface IScanner {

    /** Called on the UI thread with the captured picture, already turned upright. */
    void onPictureClicked(Bitmap bitmap);
}
