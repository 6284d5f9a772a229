/*
 * An activity that runs the device's default camera through the legacy android.hardware.Camera API
 * on a SurfaceView. It supports tap-to-focus, pinch zoom and a torch toggle, and returns a
 * captured JPEG as a rotated Bitmap stored in Global with RESULT_OK. The SurfaceHolder callbacks
 * drive the camera's lifecycle: surfaceCreated opens the camera and wires the flash button,
 * surfaceChanged picks sizes once through initPreview and then starts the preview, and
 * surfaceDestroyed releases the camera. Capture goes through the shared FocusContinuously
 * callback, which either shoots at once after a recent successful focus or focuses first and
 * shoots from the callback. The flash state lives in the flashlight view's tag as "on" or "off".
 */
package com.melleria.numr.scanreceipt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidCamera extends BaseActivityAct implements
        SurfaceHolder.Callback {

    /**
     * Static, so it survives the activity being recreated on rotation; it is incremented in
     * onCreate when the orientation is landscape and reset to 0 in onBackPressed.
     */
    public static int snapcount = 0;
    Camera camera;
    /**
     * Set true only after camera.startPreview succeeds and false when the camera is released;
     * setCameraFocus does nothing while it is false.
     */
    boolean previewing = false;
    Parameters cameraParameters;
    /**
     * Lets initPreview choose the preview and picture sizes only once per activity instance;
     * startPreview also refuses to run until it is true.
     */
    private boolean cameraConfigured = false;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private View.OnClickListener takepic = null;
    private ImageView mFocusRectangle;
    /**
     * Focus states that updateFocusIndicator maps to drawables; mFocusState is written by
     * setCameraFocus, the autofocus callback and clearFocusState.
     */
    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private static final int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;
    private int mFocusState = FOCUS_NOT_STARTED;
    /**
     * True for 4000 ms after a successful autofocus; while it is true, the capture button shoots
     * without refocusing.
     */
    private boolean focused = false;
    PointF start = new PointF();

    /**
     * Touch gesture modes: DRAG after the first finger goes down, ZOOM once a second finger lands
     * more than 10 px away, and NONE after any finger lifts.
     */
    final int NONE = 0;
    final int DRAG = 1;
    final int ZOOM = 2;
    int mode = NONE;
    /**
     * Euclidean distance between pointers 0 and 1, so it needs at least two pointers; for example,
     * points (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The finger spread measured when the second pointer went down; it is not updated during
     * moves, so each zoom step compares against that initial spread.
     */
    float oldDist = 0f;
    /**
     * Throttles zoom steps: a step happens only when the count, incremented on each qualifying
     * move, exceeds 5. Starting at 2, the fourth move steps (3,4,5,6). After a non-smooth step
     * resets it to 0, the sixth following move steps. The smooth-zoom path never resets it, so
     * after the first step every move can step.
     */
    int loopcount = 2;
    /**
     * Chosen once in initPreview, with the picture size picked first and the preview size matched
     * to its aspect ratio.
     */
    Size previewSize = null, pictureSize = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameraview);
        mFocusRectangle = (ImageView) findViewById(R.id.focus_rectangle);
        ImageView img = (ImageView) findViewById(R.id.close_button);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // mFocusState is still FOCUS_NOT_STARTED here, which falls to the else branch and shows
        // the focusing drawable.
        updateFocusIndicator();
        // A configuration orientation of 2 is Configuration.ORIENTATION_LANDSCAPE.
        if (getResources().getConfiguration().orientation == 2)
            snapcount++;
        surfaceView = (SurfaceView) findViewById(R.id.camerapreview);
        // When Global holds an end-part bitmap from an earlier capture, it is shown rotated 180
        // degrees in the lastimageend thumbnail view.
        if (Global.getInstance().getBitmapendpart() != null) {
            ImageView imgthumbnail = (ImageView) findViewById(R.id.lastimageend);
            imgthumbnail.setAlpha(450);
            Bitmap ImageBitmap = Global.getInstance().getBitmapendpart();
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            ImageBitmap = Bitmap.createBitmap(ImageBitmap, 0, 0, ImageBitmap.getWidth(), ImageBitmap.getHeight(), matrix, true);
            imgthumbnail.setImageBitmap(ImageBitmap);
        }
        // The touch listener is attached from a separate thread; the listener itself still
        // receives events on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                surfaceView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and
                        // POINTER_UP match for whichever finger caused them.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                start.set(event.getX(), event.getY());
                                mode = DRAG;
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                oldDist = spacing(event);
                                // The second finger counts as a pinch only if it lands more than
                                // 10 px from the first; otherwise the mode stays DRAG.
                                if (oldDist > 10f) {
                                    mode = ZOOM;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                //focus here
                                setCameraFocus(myAutoFocusCallback);
                                mode = NONE;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (mode == DRAG) {
                                    // dragging has no effect
                                } else if (mode == ZOOM) {
                                    float newDist = spacing(event);
                                    if (newDist > 10f) {
                                        loopcount++;
                                        Log.e("", "scale is" + (newDist / oldDist));
                                        Log.e("", "oldDist* is" + (newDist - oldDist) + "cou" + loopcount);
                                        // Parameters are re-read on each move, so getZoom reflects
                                        // the last value applied by setCameraParameters or smooth
                                        // zoom.
                                        Parameters parameters = camera.getParameters();

                                        float delta = newDist - oldDist;
                                        // delta compares against the initial spread, so fingers
                                        // still wider than where they started keep zooming in, one
                                        // index per throttled step.
                                        if (loopcount > 5) {
                                            if (delta > 0) { // zoom in
                                                // The break leaves the switch, skipping the step at
                                                // the maximum zoom index; the event is still
                                                // consumed.
                                                if (parameters.getZoom() >= parameters.getMaxZoom()) {
                                                    break;
                                                }
                                                // Smooth zoom is preferred and moves one index
                                                // toward the target; any exception just drops this
                                                // step.
                                                if (parameters.isSmoothZoomSupported()) {
                                                    try {
                                                        camera.startSmoothZoom(parameters.getZoom() + 1);
                                                    } catch (Exception e) {
                                                        // the zoom step is skipped
                                                    }
                                                } else if (parameters.isZoomSupported()) {

                                                    // Without smooth zoom, the zoom index is set
                                                    // directly and pushed to the camera, and the
                                                    // throttle counter restarts.
                                                    parameters.setZoom(parameters.getZoom() + 1);
                                                    setCameraParameters(parameters);
                                                    loopcount = 0;

                                                }
                                            } else { // zoom out
                                                // Zoom index 0 is the widest view, so zooming out
                                                // stops there.
                                                if (parameters.getZoom() <= 0) {
                                                    break;
                                                }
                                                if (parameters.isSmoothZoomSupported()) {
                                                    try {
                                                        camera.startSmoothZoom(parameters.getZoom() - 1);
                                                    } catch (Exception e) {
                                                        // the zoom step is skipped
                                                    }
                                                } else if (parameters.isZoomSupported()) {
                                                    parameters.setZoom(parameters.getZoom() - 1);
                                                    setCameraParameters(parameters);
                                                    loopcount = 0;

                                                }
                                            }
                                        }
                                    }
                                }
                                break;

                        }
                        // Returning true for every event keeps the later MOVE and UP events coming
                        // to this listener.
                        return true;
                    }

                });
            }
        });
        thread.start();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // On API 10 and below, a camera preview surface must be declared as a push-buffer surface;
        // later versions set this automatically.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {

            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        ImageView imgbutton = (ImageView) findViewById(R.id.capture);
        imgbutton.setAlpha(160);
        myShutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        // The raw callback ignores its data; only the JPEG callback produces the result.
        myPictureCallback_RAW = new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] arg0, Camera arg1) {
            }
        };
        // Runs after the capture. It turns the flash off, decodes and orients the JPEG, stores it
        // in Global, releases the camera and finishes with RESULT_OK. Any exception is printed,
        // and the activity stays open.
        myPictureCallback_JPG = new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                try {

                    Camera.Parameters cameraParameters;
                    cameraParameters = AndroidCamera.this.camera.getParameters();
                    // When flash modes exist, it switches to FLASH_MODE_OFF if supported and then
                    // sleeps 500 ms on the callback's thread before decoding.
                    if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes().size() > 0) {
                        if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {

                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            setCameraParameters(cameraParameters);
                        }

                        try {
                            Thread.currentThread().sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ImageView imgviewflash = (ImageView) findViewById(R.id.flashlight);
                    // The tag is reset to "off" to match the flash mode just applied.
                    imgviewflash.setTag("off");
                    Intent returnIntent = new Intent();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at full resolution (sample size 1) in ARGB_8888 at 4 bytes per
                    // pixel; for example, 1280x960 needs about 4.9 MB.
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap ImageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap bmsnap = Global.getInstance().getBitmapendpart();
                    // For a landscape image with an end-part bitmap present, the leftmost
                    // bmsnap-width columns are cut off before rotating 90 degrees. For example,
                    // 1280x960 with a 200 px-wide end part keeps x 200..1279, giving 1080x960,
                    // which becomes 960x1080. An end part as wide as the image makes createBitmap
                    // throw, which lands in the catch below.
                    if (ImageBitmap.getWidth() > ImageBitmap.getHeight() && bmsnap != null) {
                        int pixcorrect = bmsnap.getWidth();
                        ImageBitmap = Bitmap.createBitmap(ImageBitmap, pixcorrect, 0, (ImageBitmap.getWidth() - pixcorrect), ImageBitmap.getHeight(), matrix, true);
                    } else if (ImageBitmap.getWidth() > ImageBitmap.getHeight()) {
                        ImageBitmap = Bitmap.createBitmap(ImageBitmap, 0, 0, ImageBitmap.getWidth(), ImageBitmap.getHeight(), matrix, true);
                    }
                    // The bitmap travels through Global; returnIntent carries no extras.
                    Global.getInstance().setBitmap(ImageBitmap);
                    setResult(RESULT_OK, returnIntent);
                    // The camera is released and nulled before finish, so the later
                    // surfaceDestroyed sees null and skips its own release.
                    AndroidCamera.this.camera.stopPreview();
                    clearFocusState();
                    AndroidCamera.this.camera.release();
                    AndroidCamera.this.camera = null;
                    previewing = false;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        imgbutton = (ImageView) findViewById(R.id.capture);
        imgbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (surfaceView != null) {
                    surfaceView.setOnTouchListener(null);
                }
                findViewById(R.id.flashlight).setOnClickListener(null);
                // The zoom, focus and flash listeners are detached first, so nothing changes the
                // camera during capture. Within 4 s of a successful focus it shoots at once and
                // disables the button. Otherwise it arms takePicAfterFocus and focuses, and the
                // autofocus callback takes the picture.
                if (focused) {
                    // takePicture requires a running preview; startPreview makes sure one is
                    // running.
                    startPreview();
                    camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                    findViewById(R.id.capture).setEnabled(false);
                } else {
                    ((ImageView) findViewById(R.id.capture)).setOnClickListener(null);
                    myAutoFocusCallback.takePicAfterFocus = true;
                    setCameraFocus(myAutoFocusCallback);
                }

            }
        });

    }

    /**
     * Maps mFocusState to the indicator image; the not-started state shares the focusing drawable.
     * It returns early when the view is missing from the layout.
     */
    private void updateFocusIndicator() {

        if (mFocusRectangle == null) return;
        if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
            mFocusRectangle.setImageResource(R.drawable.focus_focusing);
        } else if (mFocusState == FOCUS_SUCCESS) {
            mFocusRectangle.setImageResource(R.drawable.focus_focused);
        } else if (mFocusState == FOCUS_FAIL) {
            mFocusRectangle.setImageResource(R.drawable.focus_focus_failed);
        } else {
            mFocusRectangle.setImageResource(R.drawable.focus_focusing);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        // surfaceChanged can arrive several times; each call re-attaches the surface and resets
        // the flash, but sizes are chosen only on the first call.
        initPreview(arg2, arg3);
        startPreview();

    }

    /**
     * Starts the preview only once sizes are configured and a camera is held. A RuntimeException
     * from the hardware shows a toast and finishes the activity; other exceptions are only
     * printed.
     */
    private void startPreview() {
        try {

            if (cameraConfigured && camera != null) {
                camera.startPreview();
                previewing = true;
            }
        } catch (RuntimeException e1) {
            Toast.makeText(getApplicationContext(), "NumReceipt app cannot access your camera hardware. Please check, if your device camera is working or restart your device..", Toast.LENGTH_SHORT).show();
            finish();
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Attaches the preview surface, forces the flash off (or hides the flash button when the
     * camera reports no flash modes), and on the first call picks picture and preview sizes.
     */
    private void initPreview(int width, int height) {
        if (camera != null && surfaceHolder.getSurface() != null) {
            try {
                // If attaching the surface fails, the camera is released and nulled, so
                // startPreview and setCameraFocus become no-ops afterwards.
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Throwable t) {
                Log
                        .e("PreviewDemo-surfaceCallback",
                                "Exception in setPreviewDisplay()", t);
                Toast.makeText(AndroidCamera.this, t.getMessage(), Toast.LENGTH_LONG)
                        .show();
                camera.release();
                camera = null;
                return;
            }
            Camera.Parameters cameraParameters = camera.getParameters();


            if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes().size() > 0) {
                if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    setCameraParameters(cameraParameters);
                }
            } else {

                findViewById(R.id.flashlight).setVisibility(View.GONE);
            }


            // Returns early on later surfaceChanged calls so the sizes chosen the first time are
            // kept.
            if (cameraConfigured)
                return;

            // Sizes are configured only from API 8 up; below that cameraConfigured stays false and
            // startPreview never starts the preview.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                cameraParameters = camera.getParameters();
                // A picture size of 1280x960 has ratio 1.333, so a 640x480 preview (ratio 1.333,
                // difference 0) beats 800x480 (ratio 1.667), and the preview frames the same area
                // that is captured.
                pictureSize = getSmallestPictureSize(cameraParameters);
                previewSize = getBestAspectPreviewSize(pictureSize.width, pictureSize.height, cameraParameters);
                if (previewSize != null) {
                    cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                    if (pictureSize != null) {
                        cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
                    }
                    setCameraParameters(cameraParameters);
                }
                // Marked configured even when no preview size was found, so the camera's default
                // preview size is used from then on.
                cameraConfigured = true;
            }

        }
    }

    // calculates the ideal sample size
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // longer side as height, shorter side as width
        int origheight = options.outHeight;
        // The longer side is compared against reqHeight and the shorter against reqWidth. Integer
        // division chooses which ratio to round. For example, 4000x3000 with reqWidth 600 and
        // reqHeight 800: 4000/800=5 is not greater than 3000/600=5, so round(3000/600.0) gives 5.
        // A zero request size throws ArithmeticException once the first check passes.
        int origwidth = options.outWidth;
        if (options.outHeight < options.outWidth) {
            origheight = options.outWidth;
            origwidth = options.outHeight;
        }
        int inSampleSize = 1;

        if (origheight > reqHeight || origwidth > reqWidth) {

            if ((origheight / reqHeight) > (origwidth / reqWidth))
                inSampleSize = Math.round((float) origheight / (float) reqHeight);
            else
                inSampleSize = Math.round((float) origwidth / (float) reqWidth);
        }
        return inSampleSize;
    }

    /**
     * Returns the supported preview size with the largest pixel area; on equal areas the earlier
     * entry wins. The list must not be empty, because the first entry seeds the search.
     */
    private Size getBestPreviewSize(int width, int height, Camera.Parameters cs) {
        Size result = null;
        List<Size> sizes = cs.getSupportedPreviewSizes();
        result = sizes.get(0);
        for (int i = 1; i < sizes.size(); i++) {

            if ((sizes.get(i).width * sizes.get(i).height) >
                    (result.width * result.height)) {
                result = sizes.get(i);
            }
        }
        return result;
    }

    /**
     * Returns the supported preview size whose width/height ratio is closest to width/height. The
     * strict comparison keeps the first of several equally close sizes, and an empty list yields
     * null.
     */
    public static Size getBestAspectPreviewSize(int width, int height, Camera.Parameters cs) {
        Size cameraSize = null;

        double targetRatio = (double) width / height;

        double minDiff = Double.MAX_VALUE;

        // Find size with the closest aspect ratio to the one we want
        for (Size size : cs.getSupportedPreviewSizes()) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) < minDiff) {
                cameraSize = size;
                minDiff = Math.abs(ratio - targetRatio);

            }
            if (minDiff < 0) {
                break;
            }
        }

        return cameraSize;
    }

    /**
     * Sorts the preview and picture sizes by width, widest first. For each preview size with
     * either side at most 1280, it scans for a picture size with identical dimensions. The outer
     * loop visits every preview size, so when any match exists the returned size is the last one
     * visited, which is the narrowest preview size; otherwise it returns null.
     */
    private Size getBestPreviewandPictureSize(int width, int height, Camera.Parameters cs) {
        Size pviewSize = null;
        List<Size> sizes = cs.getSupportedPreviewSizes();
        List<PictureSize> lstpviewsize = new ArrayList<PictureSize>();
        for (int enm2 = 0; enm2 < sizes.size(); enm2++) {
            PictureSize psize = new PictureSize();
            psize.cs = sizes.get(enm2);
            lstpviewsize.add(psize);
        }
        Collections.sort(lstpviewsize);

        Size imgSize = null;
        List<Size> imgsizes = cs.getSupportedPictureSizes();
        boolean findpviewsize = false;
        List<PictureSize> lstimgsize = new ArrayList<PictureSize>();
        for (int enm2 = 0; enm2 < imgsizes.size(); enm2++) {
            PictureSize psize = new PictureSize();
            psize.cs = imgsizes.get(enm2);
            lstimgsize.add(psize);
        }
        Collections.sort(lstimgsize);
        int maxsize = 1280;
        for (int i = 0; i < lstpviewsize.size(); i++) {
            pviewSize = lstpviewsize.get(i).cs;
            if (pviewSize.width <= maxsize || pviewSize.height <= maxsize) {
                for (int j = 0; j < lstimgsize.size(); j++) {
                    imgSize = lstimgsize.get(j).cs;
                    if ((imgSize.height == pviewSize.height) && (imgSize.width == pviewSize.width)) {
                        findpviewsize = true;
                        break;
                    }
                }
            }
        }

        if (findpviewsize) {
            // Stores the chosen resolution in the "Settings" preferences as "H:W:" + height + "*"
            // + width, for example "H:W:960*1280".
            SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ImgRes", "H:W:" + pviewSize.height + "*" + pviewSize.width);
            editor.commit();
            return pviewSize;
        } else {
            return null;
        }

    }


    /**
     * Walks the picture sizes from widest to narrowest and stops at the first whose longer side is
     * at most 1280, so it returns the widest size that fits. For example, 2592x1944, 1600x1200,
     * 1280x960 and 640x480 give 1280x960. If none fits, it ends on the narrowest size. An empty
     * list leaves it null, and the preference write then throws.
     */
    private Size getSmallestPictureSize(Camera.Parameters cs) {
        Size pviewSize = null;

        List<Size> imgsizes = cs.getSupportedPictureSizes();

        List<PictureSize> lstimgsize = new ArrayList<PictureSize>();
        for (int enm2 = 0; enm2 < imgsizes.size(); enm2++) {
            PictureSize psize = new PictureSize();
            psize.cs = imgsizes.get(enm2);
            lstimgsize.add(psize);
        }
        Collections.sort(lstimgsize);

        int minPictureSize = 1280;
        for (int i = 0; i < lstimgsize.size(); i++) {
            pviewSize = lstimgsize.get(i).cs;
            // In landscape the width is the longer side; otherwise the height is checked.
            if (pviewSize.height<pviewSize.width) {
                if (pviewSize.width <= minPictureSize) {
                    break;
                }
            } else if (pviewSize.height <= minPictureSize) {
                break;
            }
        }

        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ImgRes", "H:W:" + pviewSize.height + "*" + pviewSize.width);
        editor.commit();
        return pviewSize;

    }

    /**
     * Opens the default camera, which Camera.open gives as the first back-facing one. If the
     * camera reports flash modes, it turns flash off and wires the torch toggle; otherwise it
     * hides the flash button. A RuntimeException, such as the camera being held elsewhere, shows a
     * toast and finishes the activity.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        try {
            camera = Camera.open();
            if (camera == null)
                camera = Camera.open();
            // The parameters are copied from the first handle, which is then released and the
            // camera reopened; the flash setting below is applied to the reopened handle.
            if(camera.getParameters()!=null) {
                cameraParameters = camera.getParameters();
                camera.release();
                camera = Camera.open();
            }
            if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes().size() > 0) {
                if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    setCameraParameters(cameraParameters);
                }
                // Flash modes are re-read from the live handle before the toggle is wired.
                final ImageView flash = (ImageView) findViewById(R.id.flashlight);
                cameraParameters = camera.getParameters();
                if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes().size() > 0) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flash.setAlpha(160);
                        }
                    });
                    // The toggle reads the tag: "on" switches to FLASH_MODE_OFF, and anything else
                    // switches to FLASH_MODE_TORCH. The tag and icon flip even when the requested
                    // mode is not in the supported list.
                    flash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Camera.Parameters cameraParameters;
                            cameraParameters = camera.getParameters();
                            if (cameraParameters.getSupportedFlashModes() != null && cameraParameters.getSupportedFlashModes().size() > 0) {
                                ImageView imgviewflash = (ImageView) findViewById(R.id.flashlight);
                                // The view must already carry a tag before the first click, or
                                // toString throws a NullPointerException.
                                String flashstatus = imgviewflash.getTag().toString();
                                if (flashstatus.equals("on")) {
                                    if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                        setCameraParameters(cameraParameters);
                                    }
                                    imgviewflash.setTag("off");
                                    imgviewflash.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
                                } else {
                                    if (cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                        setCameraParameters(cameraParameters);
                                    }

                                    imgviewflash.setTag("on");
                                    imgviewflash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
                                }
                            }
                        }
                    });
                }
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.flashlight).setVisibility(View.GONE);
                    }
                });
            }
        } catch (RuntimeException e1) {
            Toast.makeText(getApplicationContext(), "NumReceipt app cannot access your camera hardware. Please check, if your device camera is working or restart your device..", Toast.LENGTH_SHORT).show();
            finish();
            e1.printStackTrace();
        }
    }

    /**
     * The null check matters because the JPEG callback may already have released the camera; the
     * indicator is reset before release.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

        if (camera != null) {
            camera.stopPreview();
            clearFocusState();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Assigned in onCreate, so a capture can only start after onCreate has run.
     */
    Camera.ShutterCallback myShutterCallback;
    PictureCallback myPictureCallback_RAW;
    PictureCallback myPictureCallback_JPG;

    /**
     * Resets the static snap count and the Global append flag, and switches the flash off when the
     * tag says it is on, before the default back handling finishes the activity. This reads the
     * camera's parameters, so it expects the camera to still be held.
     */
    @Override
    public void onBackPressed() {
        ImageView imgviewflash = (ImageView) findViewById(R.id.flashlight);
        snapcount = 0;
        if (Global.isAppendProgress) {
            Global.isAppendProgress = false;
        }
        String flashstatus = imgviewflash.getTag().toString();
        if (flashstatus.equals("on")) {
            Camera.Parameters cameraParameters;
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            setCameraParameters(cameraParameters);
            imgviewflash.setTag("off");
            imgviewflash.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
        }
        super.onBackPressed();

    }

    /**
     * A single instance is shared by tap-to-focus and the capture button, so the takePicAfterFocus
     * flag set by a capture click applies to the next autofocus result, whichever gesture started
     * it.
     */
    FocusContinuously myAutoFocusCallback = new FocusContinuously();

    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Marks the state as focusing and starts an autofocus, but only while the preview runs; the
     * parameter shadows the field of the same name.
     */
    public void setCameraFocus(AutoFocusCallback myAutoFocusCallback) {
        if (previewing) {
            mFocusState = FOCUSING;
            updateFocusIndicator();
            camera.autoFocus(myAutoFocusCallback);
        }

    }

    /**
     * The result callback for every autofocus. It takes the armed picture whether or not focus
     * succeeded, then records the outcome for the indicator and the capture shortcut.
     */
    class FocusContinuously implements AutoFocusCallback {
        boolean takePicAfterFocus = false;

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            if (takePicAfterFocus) {
                // No startPreview is needed here: autofocus is only started while previewing.
                AndroidCamera.this.camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
                takePicAfterFocus = false;
            }
            if (success) {
                mFocusState = FOCUS_SUCCESS;
                focused = true;
                // The Handler is bound to the thread delivering this callback. For example, after
                // a success at t=0, a capture click at 3 s shoots at once, while a click at 5 s
                // refocuses first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focused = false;

                    }
                }, 4000);

            } else {
                mFocusState = FOCUS_FAIL;
            }

            updateFocusIndicator();
        }

    }

    /**
     * Orders sizes by width, widest first; for example, 1280 against 640 gives 640-1280=-640, so
     * 1280 sorts earlier. Heights are ignored, and Collections.sort is stable, so sizes of equal
     * width keep the camera's order.
     */
    class PictureSize implements Comparable<PictureSize> {
        Size cs = null;

        @Override
        public int compareTo(PictureSize compare) {
            int compareWidth = compare.cs.width;
            return compareWidth - this.cs.width;
        }
    }

    /**
     * Any exception from setParameters, such as a rejected value or a null camera, is printed and
     * otherwise ignored, so callers carry on with the camera's previous settings.
     */
    private void setCameraParameters(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
