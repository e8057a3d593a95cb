/*
 * Receives the reply to a post request and, if it passes, relabels the fragment's request card and
 * turns its background grey; other replies and network errors leave the card as it was.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PostRequestCallback implements Callback<ApiResponse> {
    /**
     * The request card is built in the fragment's onCreateView, which is also where the click that
     * creates this callback is wired.
     */
    final UserProfilePostsFragment fragment;

    PostRequestCallback(UserProfilePostsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        // The card shows the requested state only once the server has taken the request.
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            fragment.requestPostView.setCTA("POST REQUESTED");
            fragment.requestPostView.setCTABackground(R.drawable.custom_button_round_corner_grey);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
