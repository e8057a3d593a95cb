/*
 * Turns the server's answer to an accepted chat request into UI state on UserProfileActivity. A
 * pass only raises an event, while any other outcome rewrites chat_status and rebuilds the footer.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonElement;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.FenrozaApiClient;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * acceptFriendRequest callback. On a pass it posts UnseenCounter(true) to the event bus. On
 * rejection or failure it restores REQUEST_RECEIVED so the Accept button returns.
 */
final class ApproveChatCallback implements Callback {
  final UserProfileActivity activity;

  ApproveChatCallback(UserProfileActivity userprofileactivity) {
    activity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
    if (FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
      UnseenCounter unseenCounter = new UnseenCounter(true);
      FenrozaApp.bus.post(unseenCounter);
    } else {
      // This write goes into the shared user JSON, which the menu and photo listeners read later.
      // The revert therefore also hides Unfriend and blocks a private photo again.
      activity.user.addProperty("chat_status", JoinRequestStatus.REQUEST_RECEIVED.value);
      activity.refreshChatButton();
    }
  }

  @Override
  public final void failure(RetrofitError error) {
    // A network error is handled the same way as a rejection.
    activity.user.addProperty("chat_status", JoinRequestStatus.REQUEST_RECEIVED.value);
    activity.refreshChatButton();
  }
}
