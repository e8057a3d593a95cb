/*
 * Animates circles that grow from the centre and fade out, repeating, beneath the layout's own
 * children. startPulse first clears any running pulse, then adds PULSE_COUNT circle views at the
 * back. It then starts one AnimatorSet that scales and fades each circle with a staggered delay.
 * stopPulse cancels that set and removes the circles recorded in pulses. The interpolator is read
 * only when startPulse runs, so changing it mid-pulse takes effect on the next start.
 */
package com.fenroza.app.custom.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow from the centre and fade, one after another, behind the layout's children
 * while a search runs. startPulse starts them and stopPulse removes them.
 */
public class PulsarLayout extends RelativeLayout {

    private static final int PULSE_COUNT = 3;
    private static final long DURATION = 1800;

    /**
     * Tracks the added circles so stopPulse removes only them and leaves the layout's other
     * children in place.
     */
    private final List<View> pulses = new ArrayList<>();
    private AnimatorSet animatorSet;
    private Interpolator interpolator = new LinearInterpolator();

    public PulsarLayout(Context context) {
        super(context);
    }

    public PulsarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 linear, 1 accelerate, 2 decelerate, 3 accelerate-decelerate. */
    public void setInterpolator(int type) {
        switch (type) {
            case 1: interpolator = new AccelerateInterpolator(); break;
            case 2: interpolator = new DecelerateInterpolator(); break;
            case 3: interpolator = new AccelerateDecelerateInterpolator(); break;
            default: interpolator = new LinearInterpolator(); break;
        }
    }

    public void startPulse() {
        stopPulse();
        // Circles span the larger side so they can cover the layout. Before layout the size is 0,
        // and a 200dp fallback is used.
        int size = Math.max(getWidth(), getHeight());
        if (size == 0) {
            size = (int) (200 * getResources().getDisplayMetrics().density);
        }
        List<android.animation.Animator> animators = new ArrayList<>();
        for (int i = 0; i < PULSE_COUNT; i++) {
            View pulse = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#4000B7D8"));
            pulse.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT);
            // Index 0 places each circle behind the existing children.
            addView(pulse, 0, params);
            pulses.add(pulse);
            // Start times are staggered by equal shares of one cycle: with 3 pulses and 1800 ms,
            // the circles start at 0, 600 and 1200 ms.
            long delay = i * DURATION / PULSE_COUNT;
            animators.add(pulseAnimator(pulse, "scaleX", 0f, 1f, delay));
            animators.add(pulseAnimator(pulse, "scaleY", 0f, 1f, delay));
            animators.add(pulseAnimator(pulse, "alpha", 1f, 0f, delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(interpolator);
        // The set's duration applies to every child animator, so each cycle lasts 1800 ms.
        animatorSet.setDuration(DURATION);
        animatorSet.start();
    }

    private static ObjectAnimator pulseAnimator(View pulse, String property, float from, float to, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(pulse, property, from, to);
        // Each animator restarts from the beginning forever, so the pulse runs until stopPulse
        // cancels the set.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        return animator;
    }

    public void stopPulse() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        for (View pulse : pulses) {
            removeView(pulse);
        }
        pulses.clear();
    }
}
