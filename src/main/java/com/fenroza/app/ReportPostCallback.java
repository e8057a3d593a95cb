/*
 * Handles the reply to a post report made for a PostDetailActivity. A success that isPassResponse
 * accepts shows a confirmation toast, and a failure changes nothing.
 */
package com.fenroza.app;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ReportPostCallback implements Callback
{
    final PostDetailActivity activity;
    
    ReportPostCallback(final PostDetailActivity activity) {
        // Used only to reach the application context for the toast.
        this.activity = activity;
    }
    
    /**
     * A failed request shows no message and leaves the screen unchanged.
     */
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object result, final Response response) {
        // A toast confirms the report only when isPassResponse accepts the reply; failed requests
        // show nothing.
        if (FenrozaApiClient.isPassResponse((ApiResponse)result, response)) {
            FenrozaApp.showToast(this.activity.getApplicationContext(), R.string.post_reported_for_moderation);
        }
    }
}
