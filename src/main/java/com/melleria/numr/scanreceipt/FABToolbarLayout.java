package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout holding a floating action button (R.id.fabtoolbar_fab) and a toolbar that takes its
 * place (the camera controls of AndroidCameraNew). The toolbar is every direct child that is not
 * the button and does not contain it. After inflation the button shows and the toolbar is
 * hidden; show() swaps them and hide() swaps them back.
 */
public class FABToolbarLayout extends RelativeLayout {

    public FABToolbarLayout(Context context) {
        super(context);
    }

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FABToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        apply(false);
    }

    /** Hides the button and shows the toolbar. */
    public void show() {
        apply(true);
    }

    /** Hides the toolbar and shows the button again. */
    public void hide() {
        apply(false);
    }

    private void apply(boolean showToolbar) {
        View fab = findViewById(R.id.fabtoolbar_fab);
        if (fab != null) {
            fab.setVisibility(showToolbar ? View.INVISIBLE : View.VISIBLE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == fab || containsView(child, fab)) {
                continue;
            }
            // INVISIBLE rather than GONE keeps the layout the same size either way
            child.setVisibility(showToolbar ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static boolean containsView(View parent, View view) {
        if (view == null) {
            return false;
        }
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }
}
