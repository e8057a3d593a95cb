/*
 * Turns an animator value from 0 to 1 into alpha 1 to 0, with scale shrinking to no less than 0.4.
 * For example, at 0.75 alpha is 0.25 and scale is 0.4.
 */
package com.fenroza.app;

import android.animation.ValueAnimator;

final class PromptFadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    final FriendsTabScreen screen;

    PromptFadeOutListener(FriendsTabScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float percentComplete = (float) valueAnimator.getAnimatedValue();
        screen.newPostsPrompt.setScaleX(Math.max(.4f, 1 - percentComplete));
        screen.newPostsPrompt.setScaleY(Math.max(.4f, 1 - percentComplete));
        screen.newPostsPrompt.setAlpha(1 - percentComplete);
    }
}
