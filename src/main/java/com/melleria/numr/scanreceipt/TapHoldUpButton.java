package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Image button that tells a tap from a long hold (the scan button of AndroidCameraNew).
 * A press released before the long-press timeout is a tap (onClick). A press kept longer starts
 * a hold (onLongHoldStart), and lifting the finger, or the gesture being cancelled, ends it
 * (onLongHoldEnd), so every hold start gets exactly one end. A press that slides off the button
 * before the hold starts is dropped.
 */
public class TapHoldUpButton extends AppCompatImageButton {

    /** Receives the tap, hold start and hold end of the button. */
    public interface OnButtonClickListener {
        void onClick(View v);

        void onLongHoldStart(View v);

        void onLongHoldEnd(View v);
    }

    private OnButtonClickListener buttonListener;
    // a press is being followed (down seen, not yet dropped)
    private boolean tracking = false;
    // the press has become a hold
    private boolean holding = false;
    private int touchSlop;

    private final Runnable holdStarter = new Runnable() {
        @Override
        public void run() {
            if (!tracking) {
                return;
            }
            holding = true;
            if (buttonListener != null) {
                buttonListener.onLongHoldStart(TapHoldUpButton.this);
            }
        }
    };

    public TapHoldUpButton(Context context) {
        super(context);
        init(context);
    }

    public TapHoldUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TapHoldUpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // a disabled button still swallows touches, but reports nothing
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                holding = false;
                setPressed(true);
                postDelayed(holdStarter, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // leaving the button before the hold starts drops the press
                if (tracking && !holding && !isInside(event.getX(), event.getY())) {
                    tracking = false;
                    removeCallbacks(holdStarter);
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(holdStarter);
                setPressed(false);
                if (holding) {
                    endHold();
                } else if (tracking) {
                    tracking = false;
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(holdStarter);
                setPressed(false);
                if (holding) {
                    endHold();
                }
                tracking = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** A tap, also when clicked from code or by accessibility services. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (buttonListener != null) {
            buttonListener.onClick(this);
            return true;
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // the screen is going away: a pending or running hold is dropped without callbacks
        removeCallbacks(holdStarter);
        tracking = false;
        holding = false;
        super.onDetachedFromWindow();
    }

    private void endHold() {
        holding = false;
        tracking = false;
        if (buttonListener != null) {
            buttonListener.onLongHoldEnd(this);
        }
    }

    private boolean isInside(float x, float y) {
        return x >= -touchSlop && y >= -touchSlop
                && x < getWidth() + touchSlop && y < getHeight() + touchSlop;
    }
}
