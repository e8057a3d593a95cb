/*
 * Sets the first welcome message VISIBLE when its fade-in animator starts. onCreate hides the view
 * before running an alpha animation from 0 to 1, so without this callback the fade would run
 * unseen. Other callbacks are empty.
 */
package com.fenroza.app.features.onboarding;

import android.animation.Animator;
import android.view.View;

final class WelcomeMsg1AnimatorListener implements Animator.AnimatorListener {
    final View welcomeMsg;

    final OnBoardingQuestionsActivity activity;

    WelcomeMsg1AnimatorListener(OnBoardingQuestionsActivity welcomeFenrozaActivity, View relativeLayout) {
        this.activity = welcomeFenrozaActivity;
        this.welcomeMsg = relativeLayout;
    }

    public final void onAnimationStart(Animator p1) {
        welcomeMsg.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animator p1) {
    }

    public final void onAnimationEnd(Animator p1) {
    }

    public final void onAnimationCancel(Animator p1) {
    }
}
