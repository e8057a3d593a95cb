package com.fenroza.app;

import android.animation.ValueAnimator;

/**
 * Scale and alpha of the typing banner follow the animator value together, so 0.5 gives half size
 * at half opacity.
 */
final class TypingBannerAnimator implements ValueAnimator.AnimatorUpdateListener
{
    final PostDetailActivity activity;
    final float startValue;
    
    TypingBannerAnimator(final PostDetailActivity activity) {
        this.activity = activity;
        this.startValue = 0.0f;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        this.activity.typingBanner.setScaleX(floatValue);
        this.activity.typingBanner.setScaleY(floatValue);
        this.activity.typingBanner.setAlpha(floatValue);
    }
}
