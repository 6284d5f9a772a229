// Stand-in for com.scanlibrary.ScanActivity (the "scanlibrary" document-scanner module), written
// from this app's only caller, CropReceipt: a plain Activity base class with getPoints(Bitmap)
// and the four-corner crop getScannedBitmap(Bitmap, x1, y1, ... x4, y4).
package com.scanlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Base Activity for the crop screen. There is no edge detection here.
 */
public class ScanActivity extends Activity {

    /**
     * Starting corners for the crop polygon: eight floats, the four x values then the four y
     * values, for top-left, top-right, bottom-left, bottom-right. Without edge detection these
     * are simply the four corners of the bitmap, for example a 600x800 bitmap gives
     * {0, 600, 0, 600, 0, 0, 800, 800}.
     */
    public float[] getPoints(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        return new float[]{0, w, 0, w, 0, 0, h, h};
    }

    /**
     * Cuts the quadrilateral (x1,y1) top-left, (x2,y2) top-right, (x3,y3) bottom-left,
     * (x4,y4) bottom-right, given in pixels of {@code bitmap}, out of the bitmap and straightens
     * it into a rectangle. The output width is the longer of the top and bottom edges and the
     * height the longer of the left and right edges. The quadrilateral is mapped onto that
     * rectangle with {@link Matrix#setPolyToPoly} and the source is drawn through the matrix.
     * If the corners are degenerate (no such mapping), their bounding box is cut out instead.
     */
    public Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
                                   float x3, float y3, float x4, float y4) {
        int width = Math.max(1, Math.round(Math.max(dist(x1, y1, x2, y2), dist(x3, y3, x4, y4))));
        int height = Math.max(1, Math.round(Math.max(dist(x1, y1, x3, y3), dist(x2, y2, x4, y4))));

        // Clockwise order on both sides: top-left, top-right, bottom-right, bottom-left.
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
            matrix.setRectToRect(new RectF(left, top, left + width, top + height),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        }

        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, matrix, paint);
        return out;
    }

    private static float dist(float ax, float ay, float bx, float by) {
        return (float) Math.hypot(bx - ax, by - ay);
    }
}
