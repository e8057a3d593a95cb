package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PostRequestCallback implements Callback<ApiResponse> {
    final UserProfilePostsFragment fragment;

    PostRequestCallback(UserProfilePostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        // The check runs, but its result is not used. Failures are ignored as well.
        FenrozaApiClient.isPassResponse(apiResponse, response);
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
