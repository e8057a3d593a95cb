package com.fenroza.app.features.userprofile;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.AppPrefs;
import com.makefriends.status.video.R;

/**
 * Runs each time the options menu icon is tapped and sets up the menu items before showing it.
 */
final class ProfileMenuClickListener implements android.view.View.OnClickListener {
    final UserProfileActivity activity;
    final MenuItem menuItem;
    final ImageView menuIcon;
    final PopupMenu menu;

    ProfileMenuClickListener(UserProfileActivity userprofileactivity, MenuItem menuitem, ImageView imageview, PopupMenu popupmenu) {
        activity = userprofileactivity;
        menuItem = menuitem;
        menuIcon = imageview;
        menu = popupmenu;
    }

    public final void onClick(View view) {
        String chatStatus = activity.user.getAsJsonPrimitive("chat_status").getAsString();
        // Unfriend is visible only when chat_status is APPROVED.
        if (!JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        // "Unblock user" appears only when the current user is the blocker. An empty blockedById
        // means there is no block.
        if ("".equals(activity.blockedById) || !AppPrefs.getUserId().equals(activity.blockedById)) {
            activity.blockMenuItem.setTitle("Block user");
        } else {
            activity.blockMenuItem.setTitle("Unblock user");
        }
        menuIcon.setImageResource(R.drawable.header_menu_selected);
        menu.show();
    }
}
