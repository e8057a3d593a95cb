/*
 * Handles the answer to a cancelled chat request. A pass needs no work, while a rejected body and
 * a network error take the same revert path.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonElement;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.FenrozaApiClient;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * cancelFriendRequest callback. The cancel was already applied locally, so rejection or failure
 * restores REQUESTED and tells the user.
 */
final class CancelChatRequestCallback implements Callback {
  final UserProfileActivity activity;

  CancelChatRequestCallback(UserProfileActivity userprofileactivity) {
    activity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
    if (!FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
      // Written before refreshChatButton so the rebuilt footer reads REQUESTED. The menu and photo
      // listeners also read this user object.
      activity.user.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
      activity.refreshChatButton();
      FenrozaApp.showToast(activity, "Something went wrong. Try again.");
    }
  }

  @Override
  public final void failure(RetrofitError error) {
    // Same steps as a rejected response.
    activity.user.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
    activity.refreshChatButton();
    FenrozaApp.showToast(activity, "Something went wrong. Try again.");
  }
}
