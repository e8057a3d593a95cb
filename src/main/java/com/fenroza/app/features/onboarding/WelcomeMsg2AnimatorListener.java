/*
 * Reveals the second welcome message when its alpha animator starts. The view was made INVISIBLE
 * in onCreate, and setting it VISIBLE here lets its fade from 0 to 1 show on screen. The remaining
 * callbacks do nothing.
 */
package com.fenroza.app.features.onboarding;

import android.animation.Animator;
import android.view.View;

final class WelcomeMsg2AnimatorListener implements Animator.AnimatorListener {
    final View welcomeMsg;

    final OnBoardingQuestionsActivity activity;

    WelcomeMsg2AnimatorListener(OnBoardingQuestionsActivity welcomeFenrozaActivity, View relativeLayout) {
        this.activity =  welcomeFenrozaActivity;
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
