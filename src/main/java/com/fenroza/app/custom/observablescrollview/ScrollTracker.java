package com.fenroza.app.custom.observablescrollview;

import android.view.MotionEvent;

import com.fenroza.app.ScrollState;
import com.fenroza.app.ScrollViewCallbacks;

/**
 * What the observable views share: the direction of the last drag and the calls to their
 * ScrollViewCallbacks. A new touch reports the last direction (ScrollState.DOWN when the content
 * scrolled down, UP when it scrolled back); each scroll reports the position, whether it is the
 * first of the drag, and whether a finger is down.
 */
final class ScrollTracker {

    ScrollViewCallbacks callbacks;
    private int prevScrollY;
    private int scrollState = ScrollState.STOP;
    private boolean firstScroll;
    private boolean dragging;

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstScroll = true;
                dragging = true;
                if (callbacks != null) {
                    callbacks.onDownMotionEvent(scrollState);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                firstScroll = false;
                break;
            default:
                break;
        }
    }

    void onScrolled(int scrollY) {
        if (scrollY > prevScrollY) {
            scrollState = ScrollState.DOWN;
        } else if (scrollY < prevScrollY) {
            scrollState = ScrollState.UP;
        }
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        if (firstScroll) {
            firstScroll = false;
        }
        prevScrollY = scrollY;
    }
}
