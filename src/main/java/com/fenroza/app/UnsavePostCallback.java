package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Both outcomes of the request are ignored; this screen needs no reaction to the result.
 */
final class UnsavePostCallback implements Callback
{
    final PostDetailActivity activity;
    
    UnsavePostCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
    }
}
