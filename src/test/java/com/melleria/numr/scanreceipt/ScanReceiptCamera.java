package com.melleria.numr.scanreceipt;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device camera for the scan tests: it focuses at once and its shutter hands over the picture the test made. */
@Implements(Camera.class)
public class ScanReceiptCamera extends ShadowCamera {

    /** JPEG bytes of the next picture. */
    static byte[] picture;

    @RealObject
    private Camera camera;

    /** Focusing ends at once, in focus. */
    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
