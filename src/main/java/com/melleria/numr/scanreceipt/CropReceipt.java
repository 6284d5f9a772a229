/*
 * Shows a receipt photo under a draggable four-corner polygon, lets the user move the corners,
 * then crops the image and writes the result over the source file. onCreate loads the file named
 * by the "filename" extra and defers setBitmap until the frame has been laid out. setBitmap scales
 * the photo, detects edge points and sizes the polygon over it. The scan button starts
 * GetWrapedImage, which crops the on-screen image in the background, saves it through saveFile and
 * returns result code 6 with the file's URI and path.
 */
package com.melleria.numr.scanreceipt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.scanlibrary.PolygonView;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropReceipt extends ScanActivity {

    FrameLayout sourceFrame, fr_main_layout;
    ImageView sourceImageView;
    PolygonView polygonView;
    Button cancelButton, scanButton;
    ProgressBar prg_crop;
    /**
     * Set by saveFile whenever the target file exists, and read only on the success path of
     * GetWrapedImage.
     */
    Uri imageaUriOutCrop;
    LinearLayout ln_button;
    Bitmap original;
    /**
     * Path of the receipt image: read at startup and later overwritten with the cropped JPEG.
     */
    String filename = "";
    File imgFile = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cropreceipt);

        sourceFrame = (FrameLayout) findViewById(R.id.sourceFrame);
        fr_main_layout = (FrameLayout) findViewById(R.id.fr_main_layout);
        sourceImageView = (ImageView) findViewById(R.id.sourceImageView);
        polygonView = (PolygonView) findViewById(R.id.polygonView);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        scanButton = (Button) findViewById(R.id.scanButton);
        prg_crop = (ProgressBar) findViewById(R.id.prg_crop);

        // The caller must pass a "filename" extra, and that same path is the one the crop is saved
        // over.
        filename = (String) getIntent().getExtras().getString(
                "filename");
        imgFile = new File(filename);

        // When the file is missing, original stays null, which makes the posted check below close
        // the activity.
        if (imgFile.exists()) {
            fr_main_layout.setVisibility(View.VISIBLE);
            sourceFrame.setVisibility(View.VISIBLE);
            prg_crop.setVisibility(View.GONE);
            sourceImageView.setVisibility(View.VISIBLE);
            original = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropReceipt.this.finish();
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<Integer, PointF> points = polygonView.getPoints();
                // Only the number of corners is checked, so any four points pass, even a crossed
                // shape.
                if (isScanPointsValid(points)) {
                    new GetWrapedImage().execute();
                } else {
                    new SweetAlertDialog(CropReceipt.this,
                            SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Cant crop the image, change the points")
                            .show();
                }

            }
        });

        // Posted so it runs after layout, when sourceFrame has a real width and height to scale
        // into; during onCreate both are still zero.
        sourceFrame.post(new Runnable() {
            @Override
            public void run() {


                // Covers both a missing file and a file BitmapFactory could not decode.
                if (original == null) {
                    CropReceipt.this.finish();
                    return;
                }
                CropReceipt.this.setBitmap(original);
            }
        });
    }

    /**
     * onPreExecute grabs the pixels while still on the UI thread, doInBackground crops and saves,
     * and onPostExecute reports the outcome and closes the activity on success.
     */
    public class GetWrapedImage extends AsyncTask<Void, Void, Void> {
        Bitmap resultimg = null;
        ProgressDialog pf;
        Bitmap cached;
        boolean saved;

        @Override
        protected void onPreExecute() {

            pf = new ProgressDialog(CropReceipt.this);
            pf.setMessage("Cropping your receipt, Please wait");
            pf.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pf.show();

            View v = sourceImageView;
            // Read the displayed image back through the view's drawing cache
            v.setDrawingCacheEnabled(true);
            // Copied so the crop works on a fixed snapshot of what the view shows, sized like the
            // view rather than the file.
            cached = Bitmap.createBitmap(v.getDrawingCache());

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            final Bitmap b = cached;
            // The crop therefore works on the scaled display image, so the saved receipt has at
            // most the on-screen resolution, not the file's.
            resultimg = getScannedBitmap(b, polygonView.getPoints());
            saved = saveFile(resultimg, filename);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // saveFile gives false when the file no longer exists or compress fails or throws; the
            // activity then stays open so the user can try again.
            if (!saved) {
                pf.cancel();
                new SweetAlertDialog(CropReceipt.this,
                        SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Cant save the cropped image")
                        .show();
                return;
            }

            // The cropped bitmap is also handed over in memory through the Global singleton,
            // alongside the file path in the result.
            Global.getInstance().setBitmap(resultimg);


            Intent returnIntent = new Intent();
            // Non-null here, because saveFile assigns this URI on every path that can return true.
            returnIntent.putExtra("imageOutURI", imageaUriOutCrop.toString());
            returnIntent.putExtra("filepath", imgFile.getAbsolutePath());

            // Callers must match on result code 6, which is neither RESULT_OK nor RESULT_CANCELED.
            CropReceipt.this.setResult(6, returnIntent);


            pf.cancel();
            CropReceipt.this.finish();

            super.onPostExecute(result);

        }

    }


    /**
     * Sizes the polygon to the scaled image plus scanPadding on every side and centres it, so its
     * area covers the image with a margin all round.
     */
    private void setBitmap(Bitmap original) {
        Bitmap scaledBitmap = scaledBitmap(original, sourceFrame.getWidth(), sourceFrame.getHeight());
        sourceImageView.setImageBitmap(scaledBitmap);
        // Reads back the bitmap just set, so edge points are found in the scaled image's
        // coordinates, which are the ones the polygon uses.
        Bitmap tempBitmap = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
        Map<Integer, PointF> pointFMap = getEdgePoints(tempBitmap);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        int padding2 = padding * 2;
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(tempBitmap.getWidth() + padding2, tempBitmap.getHeight() + padding2);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    /**
     * ScaleToFit.CENTER keeps the aspect ratio: a 2000x1000 photo in a 1000x1000 frame gets scale
     * 0.5 and becomes 1000x500, and createBitmap sizes the result to the mapped bounds, so the
     * centring offset adds no empty border.
     */
    private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private Map<Integer, PointF> getEdgePoints(Bitmap tempBitmap) {
        List<PointF> pointFs = getContourEdgePoints(tempBitmap);
        Log.e("", "pointf size" + pointFs.size());
        return orderedValidEdgePoints(tempBitmap, pointFs);
    }

    private List<PointF> getContourEdgePoints(Bitmap tempBitmap) {
        // The inherited getPoints returns eight floats, read here as the four x values followed by
        // the four y values.
        float[] points = getPoints(tempBitmap);
        float x1 = points[0];
        float x2 = points[1];
        float x3 = points[2];
        float x4 = points[3];
        float y1 = points[4];
        float y2 = points[5];
        float y3 = points[6];
        float y4 = points[7];
        List<PointF> pointFs = new ArrayList<>();
        pointFs.add(new PointF(x1, y1));
        pointFs.add(new PointF(x2, y2));
        pointFs.add(new PointF(x3, y3));
        pointFs.add(new PointF(x4, y4));
        return pointFs;
    }

    /**
     * Fallback corners on the image bounds, keyed top-left 0, top-right 1, bottom-left 2,
     * bottom-right 3.
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 0));
        outlinePoints.put(2, new PointF(0, tempBitmap.getHeight()));
        outlinePoints.put(3, new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
        return outlinePoints;
    }

    private Map<Integer, PointF> orderedValidEdgePoints(Bitmap tempBitmap, List<PointF> pointFs) {
        // PolygonView orders the detected points before they are checked; an invalid shape is
        // replaced by the full image outline, so the user always starts with four draggable
        // corners.
        Map<Integer, PointF> pointFMap = polygonView.getOrderedPoints(pointFs);
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(tempBitmap);
        }
        return pointFMap;
    }

    /**
     * Writes only over a file that already exists; a missing path returns false, creates nothing
     * and leaves imageaUriOutCrop unchanged.
     */
    private boolean saveFile(Bitmap yourbitmap, String path) {
        File myDir = new File(path);
        FileOutputStream out = null;

        if (myDir.exists()) {
            boolean saved = false;
            try {
                out = new FileOutputStream(myDir);
                // saved takes the boolean result of compress.
                saved = yourbitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed after both success and failure; a failed close is only
                // logged and does not change the returned result.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Assigned even when compress failed, but callers read it only after a true result.
            imageaUriOutCrop = Uri.fromFile(myDir);
            return saved;
        } else {
            return false;

        }
    }

    /**
     * Maps polygon corners from view coordinates to bitmap pixels before calling the inherited
     * eight-coordinate crop. A 1000-pixel-wide bitmap in a 500-pixel-wide view gives xRatio 2, so
     * a corner at x 120 becomes 240. With the view-sized snapshot from GetWrapedImage, both ratios
     * come out as 1.
     */
    private Bitmap getScannedBitmap(Bitmap original, Map<Integer, PointF> points) {
        int width = original.getWidth();
        int height = original.getHeight();
        float xRatio = (float) original.getWidth() / sourceImageView.getWidth();
        float yRatio = (float) original.getHeight() / sourceImageView.getHeight();
        float x1 = (points.get(0).x) * xRatio;
        float x2 = (points.get(1).x) * xRatio;
        float x3 = (points.get(2).x) * xRatio;
        float x4 = (points.get(3).x) * xRatio;
        float y1 = (points.get(0).y) * yRatio;
        float y2 = (points.get(1).y) * yRatio;
        float y3 = (points.get(2).y) * yRatio;
        float y4 = (points.get(3).y) * yRatio;
        Log.d("", "POints(" + x1 + "," + y1 + ")(" + x2 + "," + y2 + ")(" + x3 + "," + y3 + ")(" + x4 + "," + y4 + ")");
        Bitmap _bitmap = getScannedBitmap(original, x1, y1, x2, y2, x3, y3, x4, y4);
        return _bitmap;
    }

    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points.size() == 4;
    }

    /**
     * No result intent is set on this path, so the caller receives the default canceled result.
     */
    @Override
    public void onBackPressed() {
        CropReceipt.this.finish();
        super.onBackPressed();
    }

}
