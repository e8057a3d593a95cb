/*
 * Click listener that opens PostDetailActivity for the post id held by the given PostCommentView,
 * started from that view's context.
 */
package com.fenroza.app;

import android.content.Intent;
import android.view.View;

public final class PostCommentOpenClickListener implements View.OnClickListener {

    final PostCommentView postComment;

    public PostCommentOpenClickListener(PostCommentView postComment) {
        this.postComment = postComment;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(postComment.getContext(), PostDetailActivity.class);
        // postId is read at tap time, so a value changed on the view after construction is the one
        // sent.
        intent.putExtra("argPostId", postComment.postId);
        postComment.getContext().startActivity(intent);
    }
}
