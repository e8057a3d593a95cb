/*
 * Confirms a block, sends blockChat and closes at once. Only the success callback changes state,
 * by recording the current user as the blocker.
 */
package com.fenroza.app.features.userprofile;

import android.content.Context;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.AppPrefs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Block confirmation. It marks the current user as blocker and refreshes the footer once the
 * server confirms the block.
 */
final class BlockUserDialog extends YesNoDialog {
  final UserProfileActivity activity;

  BlockUserDialog(UserProfileActivity userprofileactivity, Context context) {
    super(context);
    activity = userprofileactivity;
  }

  @Override
  public final void onYesClicked() {
    // Tracked before the request, so the event counts even if the block fails.
    activity.trackEvent("Block_User");
    FenrozaApiClient.getApi().blockChat(activity.userId, new Callback() {
      @Override
      public final void success(Object o, Response response) {
        FenrozaApp.showToast(activity, "You've blocked " + activity.firstName + "!");
        // The menu listeners compare this id with AppPrefs, so the menu title switches to "Unblock
        // user".
        activity.blockedById = AppPrefs.getUserId();
        activity.refreshChatButton();
      }

      @Override
      public final void failure(RetrofitError error) {
        // blockedById stays as it was, so the menu keeps offering Block.
        FenrozaApp.showToast(activity, "Couldn't block " + activity.firstName + ". Please try again.");
      }
    });
    dismiss();
  }

  @Override
  public final void onNoClicked() {
    dismiss();
  }
}
