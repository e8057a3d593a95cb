package com.fenroza.app;

/**
 * Direction of the last drag of an observable scroll view, handed to
 * ScrollViewCallbacks.onDownMotionEvent when the finger lifts.
 */
public final class ScrollState {

    public static final int STOP = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private ScrollState() {
    }
}
