package com.fenroza.app;

/**
 * Helpers for the scrolling header.
 */
public final class ScrollUtils {

    /**
     * The value kept between minValue and 0: the header moves up by at most its height.
     */
    public static float clamp(float value, float minValue) {
        return Math.min(0, Math.max(minValue, value));
    }
}
