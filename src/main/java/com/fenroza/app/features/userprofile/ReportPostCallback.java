/*
 * Receives the reply to a spam report and, when it passes, shows a toast that the post went to
 * moderation; the post list itself is not changed.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ReportPostCallback implements Callback<ApiResponse> {
    /**
     * Used only for its context; no adapter or view state is touched.
     */
    final UserProfilePostsFragment fragment;

    ReportPostCallback(UserProfilePostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            FenrozaApp.showToast(fragment.getContext(), R.string.post_reported_for_moderation);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
