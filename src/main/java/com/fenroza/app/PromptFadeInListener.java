/*
 * Maps the animator's value straight to the prompt's scale and alpha. With the
 * OvershootInterpolator used in PostsCallback, the value briefly passes 1 before settling.
 */
package com.fenroza.app;

import android.animation.ValueAnimator;

final class PromptFadeInListener implements ValueAnimator.AnimatorUpdateListener {
    final FriendsTabScreen screen;

    PromptFadeInListener(FriendsTabScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float percentComplete = (float) valueAnimator.getAnimatedValue();
        screen.newPostsPrompt.setScaleX(percentComplete);
        screen.newPostsPrompt.setScaleY(percentComplete);
        screen.newPostsPrompt.setAlpha(percentComplete);
    }
}
