/*
 * Launches the system camera so it writes a full-size photo to a fixed Temp.jpg in the app folder
 * on external storage, then loads that photo at reduced size in portrait orientation and hands it
 * to the Global singleton. onCreate builds a FileProvider content Uri for the file and starts the
 * capture. onActivityResult first reads only the image bounds, uses calculateInSampleSize to pick
 * a subsampling factor, then decodes and rotates if needed. Cancellation, a missing camera app or
 * any decode failure finishes without setResult, so the caller sees RESULT_CANCELED.
 */
package com.melleria.numr.scanreceipt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;

public class InbuildCamera extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the capture result.
     */
    private static final int PICK_FROM_CAMERA = 1;
    Uri mImageCaptureUri = null;
    // the file the camera app writes to; the content Uri above has no file path of its own
    File file = null;
    /**
     * Static, so the count is shared by all instances and grows by one on every creation for the
     * life of the process.
     */
    public static int snapcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snapcount++;

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is created before the camera app is asked to write into it; mkdirs returning
        // false when it already exists is ignored.
        File folderPath = new File(Environment.getExternalStorageDirectory().toString()
                + "/" + Global.APP_FOLDER + "/");
        folderPath.mkdirs();
        // A fixed file name means each capture overwrites the previous one.
        file = new File(folderPath, "Temp.jpg");
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws.
        mImageCaptureUri = FileProvider.getUriForFile(InbuildCamera.this,
                "com.melleria.numr.scanreceipt.provider",
                file);

        // With EXTRA_OUTPUT the camera writes the full image to the Uri instead of returning a
        // thumbnail, which is why the returned data Intent is never read.
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            startActivityForResult(intent,
                    PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            // No app handles the capture intent, so the activity closes at once.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        if (requestCode == PICK_FROM_CAMERA) {

            try {

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels,
                // which calculateInSampleSize needs before the real decode.
                options.inJustDecodeBounds = true;
                FileInputStream boundsStream = new FileInputStream(file);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    boundsStream.close();
                }

                // Targets a portrait size of 960 by 1280.
                int inSampleSize = calculateInSampleSize(options, 960, 1280);

                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                options.inPurgeable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

                Matrix matrix = new Matrix();
                // Orientation is judged from the dimensions alone: a landscape bitmap is turned 90
                // degrees clockwise, and a portrait one is kept as decoded.
                matrix.postRotate(90);

                if (bitmap.getWidth() > bitmap.getHeight())
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // The decoded bitmap is passed on through the Global singleton, not through the
                // result Intent.
                Global.getInstance().setBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }

            // RESULT_OK is sent only when the decode above succeeded.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Swaps the raw dimensions so the longer side counts as height, then, if either side exceeds
     * the request, picks the rounded ratio of the side whose integer ratio is larger. Example:
     * 4000x3000 gives 4000 and 3000; 4000/1280 and 3000/960 both truncate to 3, so the else branch
     * returns round(3.125) = 3. BitmapFactory rounds a non-power-of-two sample size down, so 3
     * decodes like 2.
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

        // An image that fits inside 960 by 1280 keeps a sample size of 1, its full resolution.
        if (Screenheight > reqHeight || Screenwidth > reqWidth) {
            if (Screenheight / reqHeight > Screenwidth / reqWidth) {
                inSampleSize = Math.round((float) Screenheight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) Screenwidth / (float) reqWidth);
            }
        }

        return inSampleSize;
    }
}
