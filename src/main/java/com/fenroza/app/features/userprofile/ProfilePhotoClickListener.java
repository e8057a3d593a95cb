package com.fenroza.app.features.userprofile;

import android.view.View;

import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.EnlargedProfilePhotoDialog;

/**
 * Opens the enlarged photo when the photo is public, or when chat_status is APPROVED for a private
 * one. Otherwise the click does nothing.
 */
final class ProfilePhotoClickListener implements android.view.View.OnClickListener {
    final UserProfileCallback parent;

    ProfilePhotoClickListener(UserProfileCallback callback) {
        parent = callback;
    }

    public final void onClick(View view) {
        String chatStatus = parent.profileActivity.user.getAsJsonPrimitive("chat_status").getAsString();
        if (!parent.profileActivity.user.getAsJsonPrimitive("is_profile_pic_private").getAsBoolean() || JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
            if (parent.profileActivity.user != null) {
                (new EnlargedProfilePhotoDialog(parent.profileActivity, parent.profileActivity.user)).show();
                return;
            }
        }
    }
}
