package com.fenroza.app.features.onboarding;

import android.view.View;

import com.fenroza.app.application.FenrozaApp;

/**
 * All three welcome messages send taps to the same FenrozaApp.onWelcomeMessageClicked handler.
 */
final class WelcomeMsg1ClickListener implements View.OnClickListener {
    final OnBoardingQuestionsActivity activity;

    WelcomeMsg1ClickListener(OnBoardingQuestionsActivity welcomeFenrozaActivity) {
        this.activity = welcomeFenrozaActivity;
    }

    public final void onClick(View view) {
        FenrozaApp.onWelcomeMessageClicked();
    }
}
