/*
 * Hands touch events and scroll changes to a ScrollTracker, which calls the ScrollViewCallbacks
 * set here. Unlike the list and grid views, the scroll position comes from
 * computeVerticalScrollOffset. Down events are taken in onInterceptTouchEvent and all others in
 * onTouchEvent, so each down is reported once. Fling velocities are scaled by flingFactor before
 * RecyclerView handles them.
 */
package com.fenroza.app.custom.observablescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenroza.app.ScrollViewCallbacks;
import com.fenroza.app.Scrollable;

/**
 * RecyclerView that reports its scrolling to ScrollViewCallbacks, with a factor applied to the
 * speed of flings.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {

    private final ScrollTracker tracker = new ScrollTracker();
    private float flingFactor = 1f;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollViewCallbacks(ScrollViewCallbacks listener) {
        tracker.callbacks = listener;
    }

    @Override
    public int getCurrentScrollY() {
        // The value comes from the layout manager; RecyclerView reports 0 when none is set.
        return computeVerticalScrollOffset();
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: factor 0.5 turns a velocity of 3000 into 1500; the int cast truncates toward
        // zero, and the default 1 leaves flings unchanged.
        return super.fling((int) (velocityX * flingFactor), (int) (velocityY * flingFactor));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracker.onTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            tracker.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Reports the absolute offset after the scroll, not dy, so the tracker's direction rests
        // on positions.
        tracker.onScrolled(getCurrentScrollY());
    }
}
