package com.fenroza.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a blurred copy of a screen over it (the paid-group dialog's backdrop) and takes it off
 * again once the group is open to the user.
 */
public final class MeetupImageBuilder {
    static final String COVER_TAG = "MeetupImageBuilder.cover";

    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * Removes the blurred cover from the screen, if one is there.
     */
    public static void refresh(View root) {
        View cover = root.findViewWithTag(COVER_TAG);
        if (cover != null) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
    }

    public static final class Builder {
        public final Context context;
        public final BlurOptions options = new BlurOptions();
        /** Blur off the main thread (BlurTask) instead of at once. */
        public boolean useBlurTask = false;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setBlurRadius(int radius) {
            options.radius = radius;
            return this;
        }

        /**
         * Covers the target with the blurred drawable.
         */
        public void apply(ViewGroup target, Drawable blurred) {
            View cover = new View(context);
            cover.setTag(COVER_TAG);
            cover.setBackground(blurred);
            target.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
