package com.fenroza.app;

import android.graphics.Color;

/**
 * Size, radius and downsampling of one blur. The view is drawn at 1/downsampleFactor of its size
 * before blurring, then scaled back up.
 */
public final class BlurOptions {

    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius = DEFAULT_RADIUS;
    public int downsampleFactor = DEFAULT_SAMPLING;
    public int color = Color.TRANSPARENT;
}
