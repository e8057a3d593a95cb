/*
 * Sets the share view VISIBLE when its fade-in animator starts. onCreate makes the view INVISIBLE
 * and delays this alpha animation from 0 to 1 by 5000 ms, so this callback is what lets the fade
 * be seen. Other callbacks are empty.
 */
package com.fenroza.app.features.onboarding;

import android.animation.Animator;
import android.view.View;

final class ShareSomethingAnimatorListener implements Animator.AnimatorListener {
    final View shareSomething;
    final OnBoardingQuestionsActivity activity;

    ShareSomethingAnimatorListener(OnBoardingQuestionsActivity welcomeFenrozaActivity, View view) {
        this.activity = welcomeFenrozaActivity;
        this.shareSomething = view;
    }

    public final void onAnimationStart(Animator p1) {
        shareSomething.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animator p1) {
    }

    public final void onAnimationEnd(Animator p1) {
    }

    public final void onAnimationCancel(Animator p1) {
    }
}
