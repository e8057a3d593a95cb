package com.fenroza.app;

import android.animation.ValueAnimator;

final class NewCommentsBannerFadeOut implements ValueAnimator.AnimatorUpdateListener
{
    final PostDetailActivity activity;
    final float minScale;
    
    NewCommentsBannerFadeOut(final PostDetailActivity activity) {
        this.activity = activity;
        this.minScale = 0.4f;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        // Scale shrinks with progress but stops at minScale while alpha reaches zero; at 0.8 the
        // scale is 0.4 and the alpha 0.2.
        this.activity.newCommentsBanner.setScaleX(Math.max(this.minScale, 1.0f - floatValue));
        this.activity.newCommentsBanner.setScaleY(Math.max(this.minScale, 1.0f - floatValue));
        this.activity.newCommentsBanner.setAlpha(1.0f - floatValue);
    }
}
