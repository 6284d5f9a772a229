package com.melleria.numr.scanreceipt;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Floating action button that can be dragged within its parent and still reacts to plain taps.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener
{
	private float dX;
    private float dY;
    private float downRawX;
    private float downRawY;
    private static final float CLICK_DRAG_TOLERANCE = 10; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.
	
	public MovableFloatingActionButton(Context context)
	{
		super(context);
		init();
	}
	public MovableFloatingActionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	
	public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}
	private void init() {
        setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Offset from the touch point to the view's origin keeps the grab point under the
                // finger, e.g. view x=100 touched at rawX=130 gives dX=-30, so a finger at 230
                // moves it to x=200.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();
                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent
                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent
                // Zero duration moves the button at once, following the finger.
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

                return true;
            }
            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Movement under 10 pixels on both axes counts as a tap; performClick is called
                // here because this listener consumes every DOWN event.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                } else { // A drag
                    return true;
                }

            default:
                // Other actions, such as cancel, go to the button's normal touch handling.
                return super.onTouchEvent(event);
        }
    }
}
