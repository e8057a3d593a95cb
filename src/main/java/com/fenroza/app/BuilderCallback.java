package com.fenroza.app;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

/**
 * Puts the blur a BlurTask made over the view it was made from.
 */
public final class BuilderCallback implements BlurTask.Callback {
    private final MeetupImageBuilder.Builder builder;
    private final ViewGroup target;

    public BuilderCallback(MeetupImageBuilder.Builder builder, ViewGroup target) {
        this.builder = builder;
        this.target = target;
    }

    @Override
    public void done(BitmapDrawable drawable) {
        builder.apply(target, drawable);
    }
}
