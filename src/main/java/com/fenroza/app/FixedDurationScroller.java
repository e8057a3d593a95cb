package com.fenroza.app;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that uses a constant animation duration, regardless of how far
 * the scroll was requested to move.
 */
public final class FixedDurationScroller extends Scroller {
    /**
     * Applies to every five-argument scroll, whatever duration the caller passes.
     */
    public int duration = 1000;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
