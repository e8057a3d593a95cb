/*
 * Handles the initial polls response: the body is read as a JSON object and, only when
 * FenrozaApiClient.isPassResponse accepts the response, its "polls" array is handed to the
 * activity's adapter through setItems. A failed request does nothing, so the adapter keeps the
 * empty array set in onCreate.
 */
package com.fenroza.app.features.onboarding;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PollsLoadCallback implements Callback {
    final OnBoardingQuestionsActivity activity;

    PollsLoadCallback(OnBoardingQuestionsActivity onBoardingPollsActivity) {
        this.activity = onBoardingPollsActivity;
    }

    @Override
    public final void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse) o;
        JsonObject data = apiResponse.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            JsonArray polls = data.getAsJsonArray("polls");
            activity.pollAdapter.setItems(polls);
        }
    }

    @Override
    public final void failure(RetrofitError error) {
    }
}
