/*
 * Captures a receipt photo the same way as the simpler camera screen (fixed Temp.jpg, bounds-first
 * decode, sample size, rotation to portrait), then routes the result by the "receiptidval" extra.
 * "Add_Expense" saves the image and hands its returned string to
 * FragmentViewContainer.mngfarg.setReceiptImage. "append" returns result code 5. Any other value
 * opens ScanExpenseNew. Cancellation, a missing camera app, a decode failure and the back key all
 * reset the host to fragment 0 via replaceFragment(0) before finishing. greyScaler desaturates a
 * bitmap only for certain plan types read from the "Settings" preferences.
 */
package com.melleria.numr.scanreceipt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;

public class InbuildCameraNew extends BaseActivity {
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Static counter shared across instances, incremented on every creation.
     */
    public static int snapcount = 0;
    Uri mImageCaptureUri = null;
    // the file the camera app writes to; the content Uri above has no file path of its own
    File file = null;
    Bitmap b;
    Bundle bundle;
    /**
     * Stays empty when the launching intent carries no extras, which sends the result to the
     * ScanExpenseNew branch.
     */
    String appendImage = "";
    String CaptureImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snapcount++;
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            // Both fields take the same extra value.
            appendImage = bundle.getString("receiptidval");
            CaptureImage = bundle.getString("receiptidval");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File folderPath = new File(Environment.getExternalStorageDirectory().toString() + "/" + Global.APP_FOLDER
                + "/");
        folderPath.mkdirs();
        file = new File(folderPath, "Temp.jpg");
        mImageCaptureUri = FileProvider.getUriForFile(InbuildCameraNew.this, "com.melleria.numr.scanreceipt.provider",
                file);
        // The camera writes straight to the file behind this Uri, so the returned data Intent is
        // not used.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Without a camera app the host container is reset to fragment 0 before closing.
            FragmentViewContainer.mngfarg.replaceFragment(0);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            FragmentViewContainer.mngfarg.replaceFragment(0);
            finish();
            return;
        }
        // Cleared so that a failed decode cannot leave a bitmap from an earlier capture in b.
        b = null;
        if (requestCode == PICK_FROM_CAMERA) {
            try {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only pass that fills outWidth and outHeight for calculateInSampleSize
                // without allocating pixels.
                options.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(file);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    boundsStream.close();
                }
                int inSampleSize = calculateInSampleSize(options, 960, 1280);
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                b = BitmapFactory.decodeFile(file.getPath(), options);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Only landscape bitmaps are rotated 90 degrees; the decision rests on width and
                // height alone.
                if (b.getWidth() > b.getHeight()) {
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }
                Global.getInstance().setBitmap(b);
            } catch (Exception e) {
                e.printStackTrace();
                FragmentViewContainer.mngfarg.replaceFragment(0);
                finish();
                return;
            }
            try {
                Global.getInstance().setBitmap(b);
                // The worker thread only posts back to the UI thread, so the routing below runs on
                // the main thread after onActivityResult has returned.
                new Thread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (appendImage.equals("Add_Expense")) {
                                    // The string returned by Global.saveReceiptImage is passed to
                                    // the host as the receipt image path id.
                                    FragmentViewContainer.mngfarg.setReceiptImage(Global.saveReceiptImage(b, 1, "Finish"));
                                    finish();
                                } else if (appendImage.equals("append")) {
                                    Intent intent = new Intent();
                                    // Custom result code 5 with an empty Intent reports an append
                                    // capture to the caller.
                                    setResult(5, intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(InbuildCameraNew.this, ScanExpenseNew.class);
                                    intent.putExtra("recipt_type", "INbuildCamera");
                                    // The same key is written twice, so ScanExpenseNew receives
                                    // the appendImage value.
                                    intent.putExtra("reciptedit", CaptureImage);
                                    intent.putExtra("reciptedit", appendImage);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads planType from the "Settings" preferences, defaulting to "FREE". For the five listed
     * plans it draws src through a saturation-0 colour matrix into a new ARGB_8888 bitmap of the
     * same size. Any other plan gets src itself back.
     */
    public Bitmap greyScaler(Bitmap src) {
        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
        String planType = settings.getString("planType", "FREE");
        String name = "";
        if (planType.equals("FREE") || planType.equals("BASIC") || planType.equals("BUSINESSFREE")
                || planType.equals("BUSINESSBASIC") || planType.equals("ACCOUNTANTFREE")) {
            name = "Black and White";
        }
        if (name.equalsIgnoreCase("Black and White")) {
            Paint p = new Paint();
            Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            p.setColorFilter(f);
            c.drawBitmap(src, 0, 0, p);
            return b;
        }
        return src;
    }

    /**
     * Orients the raw size to portrait and returns the rounded ratio of the side whose integer
     * ratio is larger. Example: 3264x2448 gives 3264/1280 = 2 and 2448/960 = 2, so the else branch
     * returns round(2.55) = 3. An image within 960 by 1280 gets 1.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int Screenheight = height;
        int Screenwidth = width;
        if (options.outHeight < options.outWidth) {
            Screenheight = width;
            Screenwidth = height;
        }
        int inSampleSize = 1;
        if (Screenheight > reqHeight || Screenwidth > reqWidth) {
            if (Screenheight / reqHeight > Screenwidth / reqWidth) {
                inSampleSize = Math.round((float) Screenheight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) Screenwidth / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    @Override
    public void onBackPressed() {
        // Back resets the host to fragment 0, as a cancelled capture does.
        FragmentViewContainer.mngfarg.replaceFragment(0);

        finish();
        super.onBackPressed();
    }
}
