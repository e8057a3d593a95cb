package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for requests whose outcome needs no handling here; success and failure are both
 * ignored.
 */
final class SavePostCallback implements Callback
{
    final PostDetailActivity activity;
    
    SavePostCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
    }
}
