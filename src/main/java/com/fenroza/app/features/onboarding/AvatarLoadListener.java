/*
 * Fades the avatar in once its image has loaded: opacity drops to 0.2 and animates linearly back
 * to 1.0 over 500 ms. A failed load changes nothing on the view.
 */
package com.fenroza.app.features.onboarding;

import android.view.animation.LinearInterpolator;

import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.custom.widgets.CircularImageView;

final class AvatarLoadListener implements ImageLoadListener {
    final CircularImageView avatarView;

    final OnBoardingQuestionsActivity activity;

    AvatarLoadListener(OnBoardingQuestionsActivity welcomeFenrozaActivity, CircularImageView circularImageView) {
        this.activity = welcomeFenrozaActivity;
        this.avatarView = circularImageView;
    }

    @Override
    public final boolean onResourceReady() {
        // Starting at 0.2 rather than 0 keeps the picture faintly visible on the first frame.
        avatarView.setAlpha(0.2f);
        avatarView.animate().setInterpolator(new LinearInterpolator()).alpha(1.0f).setDuration(500);
        return false;
    }

    @Override
    public final boolean onLoadFailed() {
        return false;
    }
}
