package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PostDetailActivity$CommentsEnableCallback implements Callback
{
    final PostDetailActivity activity;
    
    PostDetailActivity$CommentsEnableCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        // Comments are re-enabled locally only when isPassResponse accepts the reply; a failed
        // request changes nothing.
        if (FenrozaApiClient.isPassResponse((JsonItem)o, response)) {
            this.activity.post.put("comments_enabled", Boolean.TRUE);
            this.activity.setCommentsDisabled(false);
        }
    }
}
