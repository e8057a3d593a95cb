/*
 * Asks the user to confirm unfriending. On Yes it tracks the event, updates the profile locally
 * and then calls unfriendUser, while No only closes the dialog.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonElement;
import android.content.Context;

import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.TextFormatter;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Unfriend confirmation dialog.
 */
final class UnfriendDialog extends YesNoDialog {
  final UserProfileActivity activity;

  UnfriendDialog(UserProfileActivity userprofileactivity, Context context) {
    super(context);
    activity = userprofileactivity;
  }

  @Override
  public final void onYesClicked() {
    activity.trackEvent("UnFriend");
    // The success toast shows before the server answers, so a failed call leads to a second, error
    // toast.
    FenrozaApp.showToast(activity, "You've unfriended " + activity.firstName + '!');
    // The status becomes BLANK and the local conversation is deleted before the server call. On
    // rejection or failure only the status goes back to APPROVED.
    activity.user.addProperty("chat_status", JoinRequestStatus.BLANK.value);
    activity.refreshChatButton();
    TextFormatter.deleteConversation(TextFormatter.getRoomId(activity.userId));
    FenrozaApiClient.getApi().unfriendUser(activity.userId, new Callback() {
      @Override
      public final void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse) o;

        // A passing response keeps BLANK. Anything else is handled the same way as a network error
        // below.
        if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
          FenrozaApp.showToast(activity, "Something went wrong. Try again.");
          // APPROVED makes Unfriend visible again, because the menu listener checks this same
          // property.
          activity.user.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
          activity.refreshChatButton();
        }
      }

      @Override
      public final void failure(RetrofitError error) {
        FenrozaApp.showToast(activity, "Something went wrong. Try again.");
        activity.user.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
        activity.refreshChatButton();
      }
    });
    // Dismissed right after sending, so the callbacks run with the dialog already closed and act
    // only on the activity.
    dismiss();
  }

  @Override
  public final void onNoClicked() {
    dismiss();
  }
}
