package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class MuteNotificationsCallback implements Callback
{
    final PostDetailActivity activity;
    
    MuteNotificationsCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        // The local flag changes only after a successful response; a failed request leaves it as
        // it was.
        this.activity.post.addProperty("is_notification_on", Boolean.FALSE);
    }
}
