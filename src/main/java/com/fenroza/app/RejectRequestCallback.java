/*
 * Receives the Retrofit result of rejecting a pending meetup request, holding the card whose
 * remove button sent the request.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class RejectRequestCallback implements Callback {
    final MeetupRequestCardView card;

    RejectRequestCallback(MeetupRequestCardView card) {
        this.card = card;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
