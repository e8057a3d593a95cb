/*
 * Keeps the backdrop view passed in and calls ViewUtils.fadeOut on it every time the popup closes,
 * whatever caused the dismissal.
 */
package com.fenroza.app.features.userprofile;

import android.view.View;
import android.widget.PopupWindow;

import com.fenroza.app.ViewUtils;

/**
 * Fades the backdrop out when the posts popup is dismissed.
 */
final class ChatRequestPopupDismissListener implements android.widget.PopupWindow.OnDismissListener {
  final UserProfileActivity activity;
  final View view;

  ChatRequestPopupDismissListener(UserProfileActivity userprofileactivity, View backdrop) {
    activity = userprofileactivity;
    view = backdrop;
  }

  @Override
  public final void onDismiss() {
    ViewUtils.fadeOut(view);
  }
}
