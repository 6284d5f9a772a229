/*
 * Small working replacement of ImageViewTouch (it.sephiroth imagezoom). The served versions
 * (1.0.5 to 2.3.0) have no setSize(int, int), which the app calls, so this replaces the library:
 * an ImageView that shows its image fitted to a size the app sets, zoomed around its centre.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    private float scale = 1f;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Sets the view's width and height in pixels. */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    /** Zooms to the given scale of the fitted image; the duration is not animated here. */
    public void zoomTo(float scale, float durationMs) {
        this.scale = scale;
        updateMatrix();
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float fit = Math.min(w / (float) d.getIntrinsicWidth(), h / (float) d.getIntrinsicHeight()) * scale;
        Matrix m = new Matrix();
        m.postScale(fit, fit);
        m.postTranslate((w - d.getIntrinsicWidth() * fit) / 2f, (h - d.getIntrinsicHeight() * fit) / 2f);
        setImageMatrix(m);
    }
}
