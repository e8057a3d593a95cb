/*
 * Handles the result of the language-change request on the main thread, through a Handler built on
 * the activity's main looper. Success runs ChangeLanguageRunnable to apply the language. Failure
 * posts BooleanStatusHolder(false) on the default EventBus.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import android.os.Handler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ChangeLanguageCallback implements Callback {

    final MainActivity activity;

    public ChangeLanguageCallback(MainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void success(Object o, Response response) {
        new Handler(activity.getBaseContext().getMainLooper()).post(new ChangeLanguageRunnable(this));
    }

    @Override
    public void failure(RetrofitError error) {
        new Handler(activity.getBaseContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BooleanStatusHolder(false));
            }
        });
    }
}
