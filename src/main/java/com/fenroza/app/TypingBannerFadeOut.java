package com.fenroza.app;

import android.animation.ValueAnimator;

final class TypingBannerFadeOut implements ValueAnimator.AnimatorUpdateListener
{
    final PostDetailActivity activity;
    final float minScale;
    
    TypingBannerFadeOut(final PostDetailActivity activity) {
        this.activity = activity;
        this.minScale = 0.4f;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        // Scale floors at minScale while alpha fades fully; at 0.9 the scale stays 0.4 and the
        // alpha is about 0.1.
        this.activity.typingBanner.setScaleX(Math.max(this.minScale, 1.0f - floatValue));
        this.activity.typingBanner.setScaleY(Math.max(this.minScale, 1.0f - floatValue));
        this.activity.typingBanner.setAlpha(1.0f - floatValue);
    }
}
