// Stand-in for com.scanlibrary.PolygonView (the "scanlibrary" document-scanner module), written
// from this app's only caller, CropReceipt: a FrameLayout showing four draggable corner points
// with getPoints, setPoints, getOrderedPoints and isValidShape.
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crop polygon over an image. Points are keyed 0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right and are in image coordinates: the view is laid out as the image plus an inset
 * on every side (CropReceipt sizes it to bitmap + 2 * R.dimen.scanPadding, centred over the
 * image), so a point (x, y) is drawn at (x + inset, y + inset). The inset is the app's dimen
 * "scanPadding", looked up by name, or 16dp if the app has none. Points can be dragged with a
 * finger, within the image; lines turn red while the shape is not a valid (convex) one.
 */
public class PolygonView extends FrameLayout {

    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float inset;
    private float touchRadius;
    private int dragged = -1;

    public PolygonView(Context context) {
        super(context);
        init();
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        int id = getResources().getIdentifier("scanPadding", "dimen", getContext().getPackageName());
        inset = 16 * dp;
        if (id != 0) {
            try {
                inset = getResources().getDimension(id);
            } catch (RuntimeException ignored) {
                // keep the 16dp default
            }
        }
        touchRadius = Math.max(inset, 24 * dp);
        linePaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        linePaint.setStrokeWidth(2 * dp);
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointBorderPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        pointBorderPaint.setStrokeWidth(2 * dp);
        pointBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Copy of the four corners (image coordinates), keyed 0 TL, 1 TR, 2 BL, 3 BR. */
    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> e : points.entrySet()) {
            copy.put(e.getKey(), new PointF(e.getValue().x, e.getValue().y));
        }
        return copy;
    }

    /** Sets the corners (image coordinates, keyed 0 TL, 1 TR, 2 BL, 3 BR); needs all four keys. */
    public void setPoints(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null || pointFMap.size() != 4) {
            return;
        }
        points.clear();
        for (int i = 0; i < 4; i++) {
            PointF p = pointFMap.get(i);
            if (p == null) {
                points.clear();
                return;
            }
            points.put(i, new PointF(p.x, p.y));
        }
        invalidate();
    }

    /**
     * Orders four points into 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right: they are
     * put in clockwise order around their centre, starting from the one with the smallest x + y.
     * A list of another size is returned keyed by its list index.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFs) {
        Map<Integer, PointF> ordered = new HashMap<>();
        if (pointFs == null) {
            return ordered;
        }
        if (pointFs.size() != 4) {
            for (int i = 0; i < pointFs.size(); i++) {
                ordered.put(i, pointFs.get(i));
            }
            return ordered;
        }
        float cx = 0;
        float cy = 0;
        for (PointF p : pointFs) {
            cx += p.x / 4f;
            cy += p.y / 4f;
        }
        final float fcx = cx;
        final float fcy = cy;
        List<PointF> sorted = new ArrayList<>(pointFs);
        // Angle grows clockwise on screen (y points down).
        Collections.sort(sorted, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Double.compare(Math.atan2(a.y - fcy, a.x - fcx),
                        Math.atan2(b.y - fcy, b.x - fcx));
            }
        });
        int start = 0;
        for (int i = 1; i < 4; i++) {
            PointF p = sorted.get(i);
            PointF s = sorted.get(start);
            if (p.x + p.y < s.x + s.y) {
                start = i;
            }
        }
        ordered.put(0, sorted.get(start));
        ordered.put(1, sorted.get((start + 1) % 4));
        ordered.put(3, sorted.get((start + 2) % 4));
        ordered.put(2, sorted.get((start + 3) % 4));
        return ordered;
    }

    /**
     * True when the map has all four corners and TL, TR, BR, BL form a convex quadrilateral
     * with non-zero area (no crossed edges, no three corners on a line).
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null || pointFMap.size() != 4) {
            return false;
        }
        PointF[] q = {pointFMap.get(0), pointFMap.get(1), pointFMap.get(3), pointFMap.get(2)};
        for (PointF p : q) {
            if (p == null) {
                return false;
            }
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = q[i];
            PointF b = q[(i + 1) % 4];
            PointF c = q[(i + 2) % 4];
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross == 0) {
                return false;
            }
            int s = cross > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        linePaint.setColor(isValidShape(points) ? pointBorderPaint.getColor() : Color.RED);
        int[] outline = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            PointF a = points.get(outline[i]);
            PointF b = points.get(outline[(i + 1) % 4]);
            canvas.drawLine(a.x + inset, a.y + inset, b.x + inset, b.y + inset, linePaint);
        }
        float r = inset * 0.75f;
        for (PointF p : points.values()) {
            canvas.drawCircle(p.x + inset, p.y + inset, r, pointPaint);
            canvas.drawCircle(p.x + inset, p.y + inset, r, pointBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.size() != 4) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - inset;
        float y = event.getY() - inset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                float best = touchRadius * touchRadius;
                for (Map.Entry<Integer, PointF> e : points.entrySet()) {
                    float dx = e.getValue().x - x;
                    float dy = e.getValue().y - y;
                    float d = dx * dx + dy * dy;
                    if (d <= best) {
                        best = d;
                        dragged = e.getKey();
                    }
                }
                if (dragged < 0) {
                    return super.onTouchEvent(event);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) {
                    return super.onTouchEvent(event);
                }
                float maxX = Math.max(0, getWidth() - 2 * inset);
                float maxY = Math.max(0, getHeight() - 2 * inset);
                points.get(dragged).set(Math.min(Math.max(x, 0), maxX), Math.min(Math.max(y, 0), maxY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged < 0) {
                    return super.onTouchEvent(event);
                }
                dragged = -1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return dragged >= 0 || super.onTouchEvent(event);
        }
    }
}
