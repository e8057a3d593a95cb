package com.fenroza.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DeletePostCallback implements Callback
{
    final PostDetailActivity activity;
    
    DeletePostCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        if (FenrozaApiClient.isPassResponse((ApiResponse)o, response)) {
            final Intent intent = new Intent();
            intent.setAction("user_post_deleted");
            // The user_post_deleted action tells the caller the post is gone.
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
            // The toast uses the application context because the activity is finishing.
            Toast.makeText(this.activity.getApplicationContext(), "Post deleted", Toast.LENGTH_LONG).show();
        }
    }
}
