package com.fenroza.app.features.onboarding;

import android.view.View;

/**
 * A tap runs showContent(true), which slides the intro up and out.
 */
final class ShareSomethingClickListener implements View.OnClickListener {
    final OnBoardingQuestionsActivity activity;

    ShareSomethingClickListener(OnBoardingQuestionsActivity welcomeFenrozaActivity) {
        this.activity = welcomeFenrozaActivity;
    }

    public final void onClick(View view) {
        activity.showContent(true);
    }
}
