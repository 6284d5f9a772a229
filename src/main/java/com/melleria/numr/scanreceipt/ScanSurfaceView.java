package com.melleria.numr.scanreceipt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview of AndroidCameraNew, on the back camera (android.hardware.Camera). The camera is
 * opened when the surface is created, previews once the surface has a size, and is released when
 * the surface is destroyed.
 * scheduleAutoCapture() takes a picture, focusing first when the camera focuses on request. The
 * picture is turned upright, stored in Global (the Add_Expense path of AndroidCameraNew reads it
 * from there) and handed to the IScanner on the UI thread.
 * When the camera can't be used (none, it fails to open or preview, or the picture can't be read)
 * the user is told and the hosting activity is closed, as AndroidCamera does; nothing is thrown.
 */
@SuppressWarnings("deprecation")
public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "ScanSurfaceView";
    // longest picture side asked of the camera, the same cap as AndroidCamera
    private static final int MAX_PICTURE_SIDE = 1280;
    // a decoded picture is halved until its long side is at most this
    private static final int MAX_DECODE_SIDE = 2 * MAX_PICTURE_SIDE;
    // a focus answer that never comes holds the shot no longer than this
    private static final long FOCUS_TIMEOUT_MS = 3000;
    // the message AndroidCamera shows for an unusable camera
    private static final String CAMERA_ERROR = "NumReceipt app cannot access your camera hardware. Please check, if your device camera is working or restart your device..";

    private final IScanner iScanner;
    private Camera camera;
    private int cameraId = -1;
    // degrees the sensor image is turned to stand upright on screen
    private int displayOrientation = 90;
    private boolean previewing = false;
    private boolean capturing = false;
    private boolean shotTaken = false;
    private boolean flashOn = false;
    private boolean failed = false;

    private final Runnable shootAfterTimeout = new Runnable() {
        @Override
        public void run() {
            shoot();
        }
    };

    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // passing a callback makes the camera play its shutter sound
        }
    };

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            onPicture(data);
        }
    };

    public ScanSurfaceView(Context context, IScanner iScanner) {
        super(context);
        this.iScanner = iScanner;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return;
        }
        stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Takes a picture now (after focusing when needed). Ignored while a picture is on its way or
     * the host is closing. Without a running preview the camera counts as unusable.
     */
    public void scheduleAutoCapture() {
        if (capturing || isHostFinishing()) {
            return;
        }
        if (camera == null || !previewing) {
            closeWithMessage(CAMERA_ERROR);
            return;
        }
        capturing = true;
        shotTaken = false;

        String focusMode = null;
        try {
            focusMode = camera.getParameters().getFocusMode();
        } catch (RuntimeException e) {
            Log.w(TAG, "focus mode unknown", e);
        }
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            postDelayed(shootAfterTimeout, FOCUS_TIMEOUT_MS);
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        // shoots whether focusing worked or not
                        removeCallbacks(shootAfterTimeout);
                        shoot();
                    }
                });
            } catch (RuntimeException e) {
                Log.w(TAG, "autofocus failed, shooting without it", e);
                removeCallbacks(shootAfterTimeout);
                shoot();
            }
        } else {
            // continuous or fixed focus: nothing to wait for
            shoot();
        }
    }

    /**
     * Turns the flash on (torch while previewing, else flash on shot) or off, and returns the
     * state now in force: false without a camera or when the camera has no such flash mode.
     */
    public boolean setFlash(boolean on) {
        if (camera == null) {
            flashOn = false;
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            String mode = flashModeFor(params, on);
            if (mode != null) {
                params.setFlashMode(mode);
                camera.setParameters(params);
                flashOn = on;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "flash could not be set", e);
        }
        return flashOn;
    }

    private void openCamera() {
        if (camera != null || failed) {
            return;
        }
        try {
            cameraId = findBackCamera();
            // Camera.open() opens the first back camera, or returns null when there is none
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera could not be opened", e);
            camera = null;
        }
        if (camera == null) {
            closeWithMessage(CAMERA_ERROR);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            displayOrientation = cameraRotation();
            camera.setDisplayOrientation(displayOrientation);
            applyParameters();
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera preview could not start", e);
            releaseCamera();
            closeWithMessage(CAMERA_ERROR);
        }
    }

    private void stopPreview() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview failed", e);
            }
        }
        previewing = false;
    }

    private void releaseCamera() {
        removeCallbacks(shootAfterTimeout);
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        capturing = false;
    }

    /** Picture and preview size, focus mode, and the flash state kept across reopenings. */
    private void applyParameters() {
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size picture = choosePictureSize(params.getSupportedPictureSizes());
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
                Camera.Size preview = choosePreviewSize(params.getSupportedPreviewSizes(), picture);
                if (preview != null) {
                    params.setPreviewSize(preview.width, preview.height);
                }
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            String flash = flashModeFor(params, flashOn);
            if (flash != null) {
                params.setFlashMode(flash);
            } else {
                flashOn = false;
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // a camera that rejects the settings still previews with its defaults
            Log.w(TAG, "camera settings not accepted, defaults kept", e);
        }
    }

    private void shoot() {
        if (shotTaken) {
            return;
        }
        if (camera == null) {
            // released while focusing
            capturing = false;
            return;
        }
        shotTaken = true;
        try {
            camera.takePicture(shutterCallback, null, jpegCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed", e);
            capturing = false;
            closeWithMessage(CAMERA_ERROR);
        }
    }

    private void onPicture(byte[] data) {
        capturing = false;
        // taking a picture stops the preview; it is restarted for the next shot
        previewing = false;
        if (camera != null) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (RuntimeException e) {
                Log.w(TAG, "preview could not restart", e);
            }
        }

        Bitmap bitmap = decodeUpright(data);
        if (bitmap == null) {
            closeWithMessage("The picture could not be read. Please try again.");
            return;
        }
        Global.getInstance().setBitmap(bitmap);
        if (iScanner != null) {
            iScanner.onPictureClicked(bitmap);
        }
    }

    /** Decodes the JPEG and turns a landscape sensor image upright; null if it can't be read. */
    private Bitmap decodeUpright(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                return null;
            }
            // as AndroidCamera: only a landscape image is turned, a portrait one is kept
            if (bitmap.getWidth() > bitmap.getHeight() && displayOrientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(displayOrientation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "picture too large to decode", e);
            return null;
        }
    }

    /** Largest picture size whose long side is at most MAX_PICTURE_SIDE, else the smallest. */
    private static Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            int area = size.width * size.height;
            if (smallest == null || area < smallest.width * smallest.height) {
                smallest = size;
            }
            if (Math.max(size.width, size.height) <= MAX_PICTURE_SIDE
                    && (best == null || area > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    /** Preview size with the aspect ratio nearest the picture's; the larger one on a tie. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, Camera.Size picture) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double target = (double) picture.width / picture.height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - target);
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** Flash mode for on (torch, else on) or off; null when the camera has no such mode. */
    private static String flashModeFor(Camera.Parameters params, boolean on) {
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null) {
            return null;
        }
        if (on) {
            if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return Camera.Parameters.FLASH_MODE_TORCH;
            }
            if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                return Camera.Parameters.FLASH_MODE_ON;
            }
            return null;
        }
        return modes.contains(Camera.Parameters.FLASH_MODE_OFF) ? Camera.Parameters.FLASH_MODE_OFF : null;
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /** Sensor orientation against the current screen rotation (back camera). */
    private int cameraRotation() {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        // without camera info, assume the usual back sensor mounted at 90 degrees
        int sensor = 90;
        if (cameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            sensor = info.orientation;
        }
        return (sensor - degrees + 360) % 360;
    }

    private boolean isHostFinishing() {
        Context context = getContext();
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /** Tells the user and closes the hosting activity, once. */
    private void closeWithMessage(String message) {
        if (failed) {
            return;
        }
        failed = true;
        Log.e(TAG, message);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
