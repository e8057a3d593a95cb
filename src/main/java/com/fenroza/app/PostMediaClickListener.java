/*
 * Opens the story screen when post media is tapped, leaving the like count and state unchanged.
 */
package com.fenroza.app;

import android.view.View;

final class PostMediaClickListener implements View.OnClickListener {
    final ChatItemLtorView chatView;

    PostMediaClickListener(ChatItemLtorView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onClick(View v) {
        chatView.openStory(false, false);
    }
}
