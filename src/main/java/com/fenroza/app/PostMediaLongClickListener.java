/*
 * Turns a long press on post media into a selection toggle, handled like a long click on the row.
 */
package com.fenroza.app;

import android.view.View;

final class PostMediaLongClickListener implements View.OnLongClickListener {
    final ChatItemLtorView chatView;

    PostMediaLongClickListener(ChatItemLtorView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final boolean onLongClick(View v) {
        ChatItemLtorView chatView = this.chatView;
        chatView.handleSelection(chatView.item, chatView.rootView, chatView.position, "longClick");
        // Returning true consumes the press, so no tap follows.
        return true;
    }
}
