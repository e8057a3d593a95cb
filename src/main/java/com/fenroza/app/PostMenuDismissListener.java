/*
 * Returns the header menu button to its grey icon when the post's popup menu closes, undoing the
 * selected icon set when it opened.
 */
package com.fenroza.app;

import android.widget.ImageView;
import android.widget.PopupMenu;

import com.makefriends.status.video.R;

final class PostMenuDismissListener implements PopupMenu.OnDismissListener {
    final PostDetailActivity activity;
    final ImageView menuButton;

    PostMenuDismissListener(PostDetailActivity postDetailActivity, ImageView imageView) {
        this.activity = postDetailActivity;
        this.menuButton = imageView;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        this.menuButton.setImageResource(R.drawable.header_menu_grey);
    }
}
