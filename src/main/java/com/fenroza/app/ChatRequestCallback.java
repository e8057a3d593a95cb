/*
 * Handles the server's answer to a friend request sent from a PeopleCardView. The card marks
 * itself REQUESTED before sending. When the reply does not pass isPassResponse, or the call fails,
 * this callback resets "chat_status" to BLANK, redraws the button and shows a message chosen from
 * the server's error code. A passing reply leaves the card as it is.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.fenroza.app.application.FenrozaApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ChatRequestCallback implements Callback {
    final PeopleCardView card;

    ChatRequestCallback(PeopleCardView card) {
        this.card = card;
    }

    @Override
    public void success(Object reply, Response response) {
        ApiResponse apiResponse = (ApiResponse) reply;
        // A null reply becomes an empty object, so the "error" lookup below needs no null test and
        // falls through to the generic message.
        JsonObject jResponse = apiResponse == null ? new JsonObject() : apiResponse.getAsJsonObject();
        if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
            card.userData.addProperty("chat_status", JoinRequestStatus.BLANK.value);
            // Read before the error codes are checked. A user object without "first_name" makes
            // get return null, and this line then throws.
            String userName = card.userData.get("first_name").getAsString();
            card.updateChatButton();

            if (jResponse.has("error")) {
                String error = jResponse.get("error").getAsString();
                // Each recognised code shows its own toast and returns. Any other code returns
                // with no toast at all, so the generic message below only appears when the reply
                // has no "error" field.
                if ("DAILY_REQUEST_LIMIT_EXCEEDED".equals(error)) {
                    FenrozaApp.showToast(card.getContext(), "You've exceeded your friend request limit for today. Try again tomorrow.");
                    return;
                } else if ("USER_PRIVACY_RESTRICTED".equals(error)) {
                    FenrozaApp.showToast(card.getContext(), userName + " is not accepting any more friend requests");
                    return;
                } else {
                    if ("VERIFY_ACCOUNT".equals(error)) {
                        FenrozaApp.showLongToast(card.getContext(), userName + " accepts request only from verified users. Connect with Facebook to verify your profile now.");
                        return;
                    }
                    return;
                }
            }

            FenrozaApp.showToast(card.getContext(), "Something went wrong. Try again later!");
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // A transport or HTTP failure gets the same reset as a refused reply, with the generic
        // message shown first.
        FenrozaApp.showToast(card.getContext(), "Something went wrong. Try again later!");
        card.userData.addProperty("chat_status", JoinRequestStatus.BLANK.value);
        card.updateChatButton();
    }
}
