package com.melleria.numr.scanreceipt;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.scanlibrary.PolygonView;

import java.util.Map;

/**
 * Crops the current receipt image, the bitmap held by Global.getInstance(). The user drags the
 * four corners of a polygon over the image. "Crop" cuts that quadrilateral out, straightens it
 * into a rectangle and hands the result back: it becomes Global's bitmap and the activity finishes
 * with RESULT_OK. Cancel or back finishes with RESULT_CANCELED and leaves the image alone.
 * ScanExpenseNew opens it from its "Crop image" link and shows Global's bitmap again on return.
 *
 * The static fields are the OCR state read by ReceiptDetail, ReceiptDetailCrop,
 * Scan_Upload_Edit_Page and DecimalConverterOCRwithTax. No text is read from the image on the
 * device. The server reads it after the upload, and only online. So isOcrUsed stays false here
 * and the str_ fields stay empty. ReceiptDetail's OCR fill-in therefore does not run, and it
 * clears these fields after use. isOffline tells the validation to say that OCR is not available
 * offline.
 */
public class CropImage extends BaseActivityMo {

    /** Plan is none of FREE, BASIC, BUSINESSFREE, BUSINESSBASIC, ACCOUNTANTFREE. Set in onCreate. */
    public static boolean isPaidUser = false;
    /** True only when text was read from the image. Nothing on the device reads it, so false. */
    public static boolean isOcrUsed = false;
    /**
     * True when the image was cropped without a connection. showErrorView (ReceiptDetailCrop) and
     * ReceiptDetail's validation read it once and reset it.
     */
    public static boolean isOffline = false;
    /**
     * Pattern of the OCR date strings: ScanAndUpload.ocredDate and, for unpaid users,
     * ReceiptDetailCrop.date. It is the pattern ReceiptDetailCrop's date pickers write them in.
     */
    public static String selectedDateformat = "dd/MM/yyyy kk:mm:ss";
    /** Category read from the image (with its id and icon URL). Empty: no OCR on the device. */
    public static String str_Category = "";
    public static String str_CategoryId = "";
    public static String str_categoryURL = "";
    /** Receipt date read from the image, "dd-MMM-yyyy kk:mm:ss". Empty: no OCR on the device. */
    public static String str_date = "";
    /**
     * Set by Scan_Upload_Edit_Page when it opens. That page hands its receipt back to
     * ScanAndUpload, which uploads ScanAndUpload.lastimage. So while it is set, a crop also
     * replaces that image.
     */
    public static boolean Scan_upload_Edit_Page = false;

    FrameLayout sourceFrame;
    ImageView sourceImageView;
    PolygonView polygonView;
    Button cancelButton, cropButton;
    /** The full-size image being cropped. */
    Bitmap original;
    /** original scaled to fit the frame. The polygon points are in its pixels. */
    Bitmap shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        sourceFrame = (FrameLayout) findViewById(R.id.crop_image_frame);
        sourceImageView = (ImageView) findViewById(R.id.crop_image_view);
        polygonView = (PolygonView) findViewById(R.id.crop_image_polygon);
        cancelButton = (Button) findViewById(R.id.crop_image_cancel);
        cropButton = (Button) findViewById(R.id.crop_image_done);

        SharedPreferences settings = getSharedPreferences("Settings", 0);
        isPaidUser = isPaidPlan(settings.getString("planType", "FREE"));
        isOcrUsed = false;
        if (Global.dc == null) {
            Global.getInstance().setContext(getApplicationContext());
        }
        isOffline = Global.dc != null && !Global.dc.isConnectingToInternet();

        original = Global.getInstance().getBitmap();
        if (original == null || original.isRecycled()) {
            Toast.makeText(this, getString(R.string.crop_image_no_image), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<Integer, PointF> points = polygonView.getPoints();
                if (shown == null || points.size() != 4 || !polygonView.isValidShape(points)) {
                    Toast.makeText(CropImage.this, getString(R.string.crop_image_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
                new CropTask(points).execute();
            }
        });

        // Posted so the frame has its size; the image is scaled to fit it.
        sourceFrame.post(new Runnable() {
            @Override
            public void run() {
                showImage();
            }
        });
    }

    /** The five plans that other screens also treat as unpaid. */
    static boolean isPaidPlan(String planType) {
        return !(planType.equals("FREE") || planType.equals("BASIC") || planType.equals("BUSINESSFREE")
                || planType.equals("BUSINESSBASIC") || planType.equals("ACCOUNTANTFREE"));
    }

    /**
     * Shows original fitted into the frame. The polygon starts on the whole image. Its view is the
     * image plus scanPadding on every side, centred over it, as PolygonView expects.
     */
    void showImage() {
        int frameWidth = sourceFrame.getWidth();
        int frameHeight = sourceFrame.getHeight();
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()),
                new RectF(0, 0, Math.max(1, frameWidth - 2 * padding), Math.max(1, frameHeight - 2 * padding)),
                Matrix.ScaleToFit.CENTER);
        shown = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);

        sourceImageView.setImageBitmap(shown);
        sourceImageView.setLayoutParams(new FrameLayout.LayoutParams(shown.getWidth(), shown.getHeight(), Gravity.CENTER));

        Map<Integer, PointF> outline = new java.util.HashMap<Integer, PointF>();
        outline.put(0, new PointF(0, 0));
        outline.put(1, new PointF(shown.getWidth(), 0));
        outline.put(2, new PointF(0, shown.getHeight()));
        outline.put(3, new PointF(shown.getWidth(), shown.getHeight()));
        polygonView.setPoints(outline);
        polygonView.setLayoutParams(new FrameLayout.LayoutParams(shown.getWidth() + 2 * padding,
                shown.getHeight() + 2 * padding, Gravity.CENTER));
        polygonView.setVisibility(View.VISIBLE);
    }

    /**
     * Cuts the polygon (keys 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, in pixels of
     * shown) out of original at full resolution. The output is as wide as the longer of the top and
     * bottom edges and as high as the longer of the left and right edges. If the corners admit no
     * mapping, their bounding box is cut out instead.
     */
    Bitmap crop(Map<Integer, PointF> points) {
        float xRatio = (float) original.getWidth() / shown.getWidth();
        float yRatio = (float) original.getHeight() / shown.getHeight();
        float x1 = points.get(0).x * xRatio, y1 = points.get(0).y * yRatio;
        float x2 = points.get(1).x * xRatio, y2 = points.get(1).y * yRatio;
        float x3 = points.get(2).x * xRatio, y3 = points.get(2).y * yRatio;
        float x4 = points.get(3).x * xRatio, y4 = points.get(3).y * yRatio;

        int width = Math.max(1, Math.round(Math.max(distance(x1, y1, x2, y2), distance(x3, y3, x4, y4))));
        int height = Math.max(1, Math.round(Math.max(distance(x1, y1, x3, y3), distance(x2, y2, x4, y4))));

        // Both lists go round clockwise: top-left, top-right, bottom-right, bottom-left.
        float[] src = {x1, y1, x2, y2, x4, y4, x3, y3};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            float left = Math.min(Math.min(x1, x2), Math.min(x3, x4));
            float top = Math.min(Math.min(y1, y2), Math.min(y3, y4));
            float right = Math.max(Math.max(x1, x2), Math.max(x3, x4));
            float bottom = Math.max(Math.max(y1, y2), Math.max(y3, y4));
            width = Math.max(1, Math.round(right - left));
            height = Math.max(1, Math.round(bottom - top));
            matrix.reset();
            matrix.setTranslate(-left, -top);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static float distance(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }

    /** Crops off the UI thread, then hands the result back and finishes. */
    class CropTask extends AsyncTask<Void, Void, Bitmap> {
        final Map<Integer, PointF> points;
        android.app.ProgressDialog dialog;

        CropTask(Map<Integer, PointF> points) {
            // A copy, so dragging during the crop cannot change the points being used.
            this.points = new java.util.HashMap<Integer, PointF>();
            for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                this.points.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
            }
        }

        @Override
        protected void onPreExecute() {
            cropButton.setEnabled(false);
            dialog = android.app.ProgressDialog.show(CropImage.this, "",
                    getString(R.string.crop_image_progress), true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return crop(points);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                cropButton.setEnabled(true);
                Toast.makeText(CropImage.this, getString(R.string.crop_image_invalid), Toast.LENGTH_LONG).show();
                return;
            }
            Global.getInstance().setBitmap(result);
            if (Scan_upload_Edit_Page && ScanAndUpload.lastimage != null) {
                ScanAndUpload.lastimage = result;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
