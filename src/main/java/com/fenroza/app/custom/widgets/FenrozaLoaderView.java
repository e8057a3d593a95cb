/*
 * Centres an indeterminate ProgressBar in a frame as soon as the view is built. stopAnimation
 * switches the bar to determinate and takes it out of layout with GONE, while the frame keeps its
 * own visibility.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The app's loading spinner. It spins from the start; stopAnimation ends the spinning and hides it.
 */
public class FenrozaLoaderView extends FrameLayout {

    private final ProgressBar progressBar;

    public FenrozaLoaderView(Context context) {
        this(context, null);
    }

    public FenrozaLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void stopAnimation() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(GONE);
    }
}
