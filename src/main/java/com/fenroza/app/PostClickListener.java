/*
 * Click handler that opens PostDetailActivity for one post, passing postId under the key argPostId
 * and starting it from the context of the given left-to-right chat view.
 */
package com.fenroza.app;

import android.content.Intent;
import android.view.View;

final class PostClickListener implements View.OnClickListener {

    final ChatMessageLtorView messageView;
    final String postId;

    PostClickListener(ChatMessageLtorView messageView, String postId) {
        this.messageView = messageView;
        this.postId = postId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(messageView.getContext(), PostDetailActivity.class);
        intent.putExtra("argPostId", postId);
        messageView.getContext().startActivity(intent);
    }
}
