/*
 * Applies the reply to a request that turns comments back on for the post open in
 * PostDetailActivity: only a PASS reply updates the post's comments_enabled flag and the
 * activity's comment state, and failures are ignored.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback is used as a raw type, so success receives a plain Object and must cast it to
 * ApiResponse.
 */
final class EnableCommentsCallback implements Callback
{
    final PostDetailActivity activity;
    
    EnableCommentsCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        // Comments are re-enabled locally only when isPassResponse accepts the reply; a failed
        // request changes nothing.
        if (FenrozaApiClient.isPassResponse((ApiResponse)o, response)) {
            this.activity.post.addProperty("comments_enabled", Boolean.TRUE);
            this.activity.setCommentsDisabled(false);
        }
    }
}
