/*
 * Scales the live icon in step with an animator running from 0 to 1, making it shrink and then
 * grow again on each cycle.
 */
package com.fenroza.app;

import android.animation.ValueAnimator;
import android.view.View;

final class PulseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final MeetupCardView card;
    final View view;

    PulseAnimatorListener(MeetupCardView card, View view) {
        this.card = card;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        float scale;
        // 0 gives a scale of 1.5, 0.25 gives 1.25, 0.5 gives 1.0, 0.75 gives 1.25, and 1 gives 1.5
        // again.
        if (animatedValue >= 0.5) {
            scale = animatedValue + 0.5f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            scale = 1 + 0.5f - animatedValue;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
