/*
 * On a next-button tap, hides the button and the footer view it was given, then calls
 * startBuildingNetwork, which returns at once if already started.
 */
package com.fenroza.app.features.onboarding;

import android.view.View;

final class NextButtonClickListener implements View.OnClickListener {
    final OnBoardingQuestionsActivity activity;

    final View footer;

    NextButtonClickListener(OnBoardingQuestionsActivity activity, View view) {
        this.activity = activity;
        this.footer = view;
    }

    @Override
    public final void onClick(View v) {
        activity.nextButton.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        activity.startBuildingNetwork();
    }
}
