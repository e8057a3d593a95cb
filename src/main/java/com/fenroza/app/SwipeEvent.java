package com.fenroza.app;

/**
 * Posted on the event bus when a story swipe is allowed (true) or blocked (false).
 */
public class SwipeEvent {
    public final boolean enabled;

    public SwipeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
