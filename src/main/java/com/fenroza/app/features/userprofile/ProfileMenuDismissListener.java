package com.fenroza.app.features.userprofile;

import android.widget.ImageView;
import android.widget.PopupMenu;

import com.makefriends.status.video.R;

/**
 * Puts the menu icon back to normal when the menu closes, pairing with the selected icon set when
 * it opens.
 */
final class ProfileMenuDismissListener implements android.widget.PopupMenu.OnDismissListener {
    final UserProfileActivity activity;
    final ImageView view;

    ProfileMenuDismissListener(UserProfileActivity userprofileactivity, ImageView imageview) {
        activity = userprofileactivity;
        view = imageview;
    }

    public final void onDismiss(PopupMenu popupmenu) {
        view.setImageResource(R.drawable.header_menu_normal);
    }
}
