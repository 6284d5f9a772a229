/*
 * A WebView that turns a quick touch, released within 200 milliseconds of the press, into a click.
 * It consumes every touch event itself, and because super.onTouchEvent is never called the WebView
 * gets no touch input for scrolling.
 */
package com.melleria.numr.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Calendar;

public class ClickableWebView extends WebView {
    /**
     * In milliseconds; a press lasting 200 or longer is not treated as a click.
     */
    private static final int MAX_CLICK_DURATION = 200;

    private long startClickTime;

    public ClickableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableWebView(Context context) {
        super(context);
    }

    // Treats a short press-and-release as a click
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Measured from the most recent ACTION_DOWN, for example a press at 1000 and a
                // release at 1150 gives 150, which clicks.
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    super.performClick();
                }
            }
        }
        // Returning true claims the whole gesture, so moves and the final release keep arriving
        // here.
        return true;
    }

}
