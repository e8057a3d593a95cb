/*
 * Hands touch events and scroll changes to a ScrollTracker, which calls the ScrollViewCallbacks
 * set here. Each scroll position is estimated by getCurrentScrollY from the first visible item.
 * ACTION_DOWN is taken in onInterceptTouchEvent, which sees it even when a child handles the
 * touch. Other actions are taken in onTouchEvent, so each down is reported once.
 */
package com.fenroza.app.custom.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenroza.app.ScrollViewCallbacks;
import com.fenroza.app.Scrollable;

/**
 * ListView that reports its scrolling to ScrollViewCallbacks.
 */
public class ObservableListView extends ListView implements Scrollable {

    private final ScrollTracker tracker = new ScrollTracker();

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScrollViewCallbacks(ScrollViewCallbacks listener) {
        tracker.callbacks = listener;
    }

    /** Offset of the first visible item, counting the items above it at its height. */
    @Override
    public int getCurrentScrollY() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        // Example: position 4, item height 120, top -30, padding 0 gives 4*120+30 = 510. This is
        // exact only if all items match the first visible item's height.
        int row = getFirstVisiblePosition();
        return row * first.getHeight() - first.getTop() + getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Taking the down here, and not in onTouchEvent, keeps it from being counted twice.
            tracker.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            tracker.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll with the same position as last time leaves the tracker's direction unchanged.
        tracker.onScrolled(getCurrentScrollY());
    }
}
