/*
 * Lets a SwipeRefreshLayout share gestures with children that scroll sideways. Each gesture's
 * starting x is stored at ACTION_DOWN. Once a move strays further sideways than the touch slop,
 * the rest of that gesture is declined and never intercepted.
 */
package com.veldania.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children (the carousels of the home
 * feed): it only takes a gesture once it has moved further down than sideways.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float previousX;
    /**
     * Stays set for the rest of the gesture once the first sideways move sets it; only the next
     * ACTION_DOWN resets it.
     */
    private boolean declined;

    public CustomSwipeToRefresh(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previousX = event.getX();
                declined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts. For example, with a 16 px
                // slop, a move 20 px sideways declines the gesture even if it also went 40 px
                // down.
                float xDiff = Math.abs(event.getX() - previousX);
                if (declined || xDiff > touchSlop) {
                    declined = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
