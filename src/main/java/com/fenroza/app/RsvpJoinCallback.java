package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the joinEvent response. Both outcomes are ignored, so the screen keeps the state it set
 * on tap.
 */
final class RsvpJoinCallback implements Callback {
    final EventMetaActivity activity;

    RsvpJoinCallback(EventMetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
