package com.fenroza.app.features.userprofile;

import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.application.FenrozaApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for sendFriendRequest. Success is ignored, and a network failure puts the local status
 * back to BLANK so "Add as Friend" returns.
 */
final class SendChatRequestCallback implements Callback {
  final UserProfileActivity activity;

  SendChatRequestCallback(UserProfileActivity userprofileactivity) {
    activity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
  }

  @Override
  public final void failure(RetrofitError error) {
    FenrozaApp.showToast(activity, "Something went wrong! Please try again.");
    activity.user.addProperty("chat_status", JoinRequestStatus.BLANK.value);
    activity.refreshChatButton();
  }
}
