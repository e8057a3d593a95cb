/*
 * Receives the Retrofit result of approving a meetup join request, holding the card whose accept
 * button sent it and already shows it accepted.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ApproveRequestCallback implements Callback {
    final MeetupRequestCardView card;

    ApproveRequestCallback(MeetupRequestCardView card) {
        this.card = card;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
