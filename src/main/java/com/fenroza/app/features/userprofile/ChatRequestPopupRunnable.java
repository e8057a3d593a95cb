package com.fenroza.app.features.userprofile;

import android.view.Gravity;
import android.view.View;

import com.fenroza.app.ChatRequestPopup;

/**
 * Runs after the footer is laid out, lifting the popup by the footer height plus 144 px. Any
 * exception while showing is swallowed.
 */
final class ChatRequestPopupRunnable implements Runnable {
  final UserProfileActivity activity;
  final ChatRequestPopup popup;
  final View view;

  ChatRequestPopupRunnable(UserProfileActivity userprofileactivity, ChatRequestPopup chatrequestpopup, View footer) {
    activity = userprofileactivity;
    popup = chatrequestpopup;
    view = footer;
  }

  @Override
  public final void run() {
    try {
      popup.showAtLocation(view, Gravity.BOTTOM, 0, view.getHeight() + 144);
    } catch (Exception e) {

    }
  }
}
