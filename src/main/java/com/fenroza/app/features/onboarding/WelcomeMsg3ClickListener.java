package com.fenroza.app.features.onboarding;

import android.view.View;

import com.fenroza.app.application.FenrozaApp;

/**
 * Same handler as the other welcome messages. Every tap goes to FenrozaApp.onWelcomeMessageClicked.
 */
final class WelcomeMsg3ClickListener implements View.OnClickListener {
    final OnBoardingQuestionsActivity activity;

    WelcomeMsg3ClickListener(OnBoardingQuestionsActivity welcomeFenrozaActivity) {
        this.activity = welcomeFenrozaActivity;
    }

    public final void onClick(View view) {
        FenrozaApp.onWelcomeMessageClicked();
    }
}
