package com.fenroza.app;

import android.animation.ValueAnimator;

/**
 * The new-comments banner grows with the animator value; scale and alpha match, so 0.25 is quarter
 * size and quarter opacity.
 */
final class NewCommentsBannerAnimator implements ValueAnimator.AnimatorUpdateListener
{
    final PostDetailActivity activity;
    final float startValue;
    
    NewCommentsBannerAnimator(final PostDetailActivity activity) {
        this.activity = activity;
        this.startValue = 0.0f;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        this.activity.newCommentsBanner.setScaleX(floatValue);
        this.activity.newCommentsBanner.setScaleY(floatValue);
        this.activity.newCommentsBanner.setAlpha(floatValue);
    }
}
