package com.fenroza.app.features.userprofile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Unblock callback. Both outcomes are ignored, so the local unblocked state is kept either way.
 */
final class UnblockChatCallback implements Callback {
  final UserProfileActivity activity;

  UnblockChatCallback(UserProfileActivity userprofileactivity) {
    activity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
  }

  @Override
  public final void failure(RetrofitError retrofiterror) {
  }
}
