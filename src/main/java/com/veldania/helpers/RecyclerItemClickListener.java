/*
 * Every touch the list passes in goes through the gesture detector, which reports true only for
 * the event that ends a single tap; that is the moment the listener is told.
 */
package com.veldania.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a RecyclerView row into an OnRecyclerItemClickListener call with the
 * row's view and adapter position. Scrolls and flings are left to the list.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnRecyclerItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnRecyclerItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Only tap-up returns true, so gestureDetector.onTouchEvent is true just for the event
            // that completes a tap.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // NO_POSITION comes back when the row has no adapter position, for example while
            // adapter changes are still waiting to be laid out; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Never claims the touch, so scrolling and the row's own views still receive every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
