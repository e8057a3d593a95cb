package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UnmuteNotificationsCallback implements Callback
{
    final PostDetailActivity activity;
    
    UnmuteNotificationsCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        // The local flag is switched on only after a successful response; a failure leaves it
        // unchanged.
        this.activity.post.addProperty("is_notification_on", Boolean.TRUE);
    }
}
