package com.fenroza.app;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the generic error toast when the request fails; a successful response needs nothing
 * further here.
 */
final class LikeErrorToastCallback implements Callback
{
    final PostDetailActivity activity;
    
    LikeErrorToastCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
        FenrozaApp.showToast(this.activity.getApplicationContext(), R.string.error_occured);
    }
    
    @Override
    public final void success(final Object o, final Response response) {
    }
}
