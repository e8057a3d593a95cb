/*
 * Stops an app bar fling as soon as the user touches the screen, while leaving ordinary drag
 * scrolling to the default AppBarLayout behaviour. onNestedPreScroll marks that a non-touch nested
 * scroll is running, and a touch seen in that state sets ignoreScroll. While ignoreScroll is set,
 * both nested scroll callbacks skip the default handling, so the rest of that fling never moves
 * the bar. onStopNestedScroll clears both flags, so each new scroll starts unblocked.
 */
package com.fenroza.app.custom.CollapsingToolbar;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private boolean ignoreScroll;
    /**
     * Set by the first non-touch pre-scroll and cleared only when a nested scroll stops.
     */
    private boolean nonTouchScrolling;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A touch during a non-touch (fling) scroll makes the rest of that scroll ignored
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (nonTouchScrolling) {
            ignoreScroll = true;
        }

        // The touch is always passed on to the default handling, so the bar can still be dragged
        // with the finger that stopped the fling.
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true;
        }

        // While ignoring, nothing is written to consumed, so the scrolling child keeps the whole
        // delta.
        if (!ignoreScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type) {
        // If we have been told to ignore this scroll, ignore it
        if (!ignoreScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                   View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);

        // The flags are reset after the parent's stop handling. Without this reset, one
        // interrupted fling would leave ignoreScroll true and block every later scroll.
        nonTouchScrolling = false;
        ignoreScroll = false;
    }
}
