package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DisableCommentsCallback implements Callback
{
    final PostDetailActivity activity;
    
    DisableCommentsCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        // The post map and the input state change only when isPassResponse accepts the reply; a
        // failure changes nothing.
        if (FenrozaApiClient.isPassResponse((ApiResponse)o, response)) {
            this.activity.post.addProperty("comments_enabled", Boolean.FALSE);
            this.activity.setCommentsDisabled(true);
        }
    }
}
