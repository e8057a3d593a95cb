/*
 * Click handler that resets app state through FenrozaApp.resetState, then starts the stored intent
 * with the transition animation turned off. The intent starts from the supplied context, while the
 * animation override applies to the activity.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenroza.app.application.FenrozaApp;

public final class SearchClickListener implements View.OnClickListener {

    final Context context;
    final MainActivity activity;
    final Intent intent;
    final boolean finishActivity;

    public SearchClickListener(MainActivity activity, Context context, Intent intent) {

        this.activity = activity;
        this.finishActivity = false;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        FenrozaApp.resetState();
        if (!finishActivity)
            context.startActivity(intent);
        else activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
