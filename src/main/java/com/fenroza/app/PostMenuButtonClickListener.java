/*
 * Opens the post's popup menu from the header button, highlighting the button while the menu is
 * up; PostMenuDismissListener restores it.
 */
package com.fenroza.app;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.makefriends.status.video.R;

final class PostMenuButtonClickListener implements View.OnClickListener {
    final PostDetailActivity activity;
    final MenuItem notificationItem;
    final MenuItem commentsItem;
    final ImageView menuButton;
    final PopupMenu popupMenu;

    PostMenuButtonClickListener(PostDetailActivity postDetailActivity, MenuItem item, MenuItem item2, ImageView imageView, PopupMenu menu) {
        this.activity = postDetailActivity;
        this.notificationItem = item;
        this.commentsItem = item2;
        this.menuButton = imageView;
        this.popupMenu = menu;
    }

    @Override
    public final void onClick(View v) {
        // Titles are rebuilt from the post JSON on each open, so they follow is_notification_on
        // and comments_enabled as they stand now; both keys must be present in post.
        if (this.activity.post.get("is_notification_on").getAsBoolean()) {
            this.notificationItem.setTitle("Turn off notifications");
        } else {
            this.notificationItem.setTitle("Turn on notifications");
        }
        if (this.activity.post.get("comments_enabled").getAsBoolean()) {
            this.commentsItem.setTitle("Turn off comments");
        } else {
            this.commentsItem.setTitle("Turn on comments");
        }
        // Set before show() so the selected icon is in place when the menu appears.
        this.menuButton.setImageResource(R.drawable.header_menu_selected);
        this.popupMenu.show();
    }
}
