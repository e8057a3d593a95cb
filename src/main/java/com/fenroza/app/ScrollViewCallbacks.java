/*
 * Receives changes of scroll position and the y of down touch events.
 */
package com.fenroza.app;

public interface ScrollViewCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent(int y);
}
