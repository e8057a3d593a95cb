/*
 * Receives the Retrofit result of removing an approved member from a meetup, holding the card
 * whose remove button sent it.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class RemoveUserCallback implements Callback {
    final MeetupRequestCardView card;

    RemoveUserCallback(MeetupRequestCardView card) {
        this.card = card;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
