/*
 * Receives the result of a join request sent from a card tap. Success needs no change, because the
 * card already shows REQUESTED.
 */
package com.fenroza.app;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class MeetupJoinCallback implements Callback<ApiResponse> {

    final MeetupCardView card;

    MeetupJoinCallback(final MeetupCardView feedMeetupCard) {
        card = feedMeetupCard;
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        FenrozaApp.showToast(card.getContext(), R.string.error_occured);
        card.setJoinStatus("");
        card.meetup.addProperty("meetup_request_status", "");
    }
}
