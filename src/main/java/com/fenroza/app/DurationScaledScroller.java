/*
 * Stretches or shrinks every startScroll duration by durationScale before SplineScroller takes it.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Scroller that scales the scrolling duration.
 */
public final class DurationScaledScroller extends SplineScroller {
    public double durationScale = 1.0;
    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated: 10 ms at scale 0.15 gives 1, not 1.5.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }

}
