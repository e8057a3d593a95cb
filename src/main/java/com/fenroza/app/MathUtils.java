/*
 * Clamps a value into the range from lowerBound up to 0.
 */
package com.fenroza.app;

public final class MathUtils {


    public static float clamp(float value, float lowerBound) {
        return Math.min(0.0f, Math.max(lowerBound, value));
    }
}
