package com.fenroza.app.features.userprofile;

import android.content.Intent;
import android.view.View;

import com.fenroza.app.ChatRequestPopup;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;

/**
 * Tap on the "almost there" popup. It opens post creation tagged "Add_Friend_Create_Post", tracks
 * the same event, and closes the popup.
 */
final class ChatRequestClickListener implements View.OnClickListener {
  final UserProfileActivity activity;
  final ChatRequestPopup popup;

  ChatRequestClickListener(UserProfileActivity userprofileactivity, ChatRequestPopup chatrequestpopup) {
    activity = userprofileactivity;
    popup = chatrequestpopup;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity.context, CreatePostRecoActivity.class);
    intent.putExtra("ARG_ENTRY_POINT", "Add_Friend_Create_Post");
    activity.trackEvent("Add_Friend_Create_Post");
    activity.startActivity(intent);
    popup.dismiss();
  }
}
