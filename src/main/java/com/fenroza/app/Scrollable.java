package com.fenroza.app;

/**
 * An interface for general ScrollView.
 */
public interface Scrollable {

    /**
     * Registers the listener that receives this view's scroll callbacks.
     */
    void setScrollViewCallbacks(ScrollViewCallbacks listener);

    /**
     * Returns current scrollY.
     */
    int getCurrentScrollY();

}
