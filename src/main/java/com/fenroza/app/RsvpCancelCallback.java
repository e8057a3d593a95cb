/*
 * Gets the result of the not-going request sent by a Can't go tap. previousStatus is the answer
 * held before that tap. On failure, undoRsvp restores it only if NOT_GOING is still the current
 * answer; success changes nothing.
 */
package com.fenroza.app;

import com.fenroza.app.features.events.details.EventDetailActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the cancelRsvp response. A failure puts back the state the screen set on tap.
 */
final class RsvpCancelCallback implements Callback {
    final EventMetaActivity activity;
    final EventDetailActivity.RsvpStatus previousStatus;

    RsvpCancelCallback(EventMetaActivity activity, EventDetailActivity.RsvpStatus previousStatus) {
        this.activity = activity;
        this.previousStatus = previousStatus;
    }

    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
        activity.undoRsvp(previousStatus, EventDetailActivity.RsvpStatus.NOT_GOING);
    }
}
