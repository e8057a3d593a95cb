/*
 * Handles the server's reply to a post deletion: when the reply passes, it removes the row at the
 * stored position from the fragment's adapter, refreshes the list and shows a toast.
 */
package com.fenroza.app.features.userprofile;

import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DeletePostCallback implements Callback<ApiResponse> {
    final UserProfilePostsFragment fragment;
    /**
     * Fixed when the delete dialog's yes button creates this callback; it is the row removed on a
     * passed reply.
     */
    final int position;

    DeletePostCallback(UserProfilePostsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            fragment.adapter.removeItem(position);
            fragment.adapter.notifyDataSetChanged();
            Toast.makeText(fragment.getActivity(), "Post deleted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
