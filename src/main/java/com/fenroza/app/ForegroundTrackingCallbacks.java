/*
 * Application lifecycle callbacks that turn each activity resume and pause into an analytics event
 * named after the activity's simple class name. The other five lifecycle hooks do nothing.
 */
package com.fenroza.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the analytics client when a screen comes to the foreground or leaves it.
 */
public class ForegroundTrackingCallbacks implements Application.ActivityLifecycleCallbacks {
    private final AmplitudeClient client;

    public ForegroundTrackingCallbacks(AmplitudeClient client) {
        this.client = client;
        // Just constructing the callbacks switches foregroundTrackingEnabled on, so the client's
        // state changes before they are registered.
        client.foregroundTrackingEnabled = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming PostDetailActivity logs "foreground PostDetailActivity". Because the old
        // activity pauses before the new one resumes, a screen change logs background then
        // foreground.
        client.logEvent("foreground " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        client.logEvent("background " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
