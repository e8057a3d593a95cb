package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the reply to an edited comment; position is the adapter index of the comment being
 * edited.
 */
final class PostDetailActivity$CommentEditCallback implements Callback
{
    final PostDetailActivity activity;
    final int position;
    
    PostDetailActivity$CommentEditCallback(final PostDetailActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
        // On failure the list still returns to the edited comment.
        PostDetailActivity.updateCommentPosition(this.activity, this.position);
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        final JsonItem apiResponse = (JsonItem)o;
        this.activity.commentInput.setText((CharSequence)"");
        // The server's copy replaces the row in place, so the list length stays the same.
        this.activity.commentsAdapter.replaceItemAt(apiResponse.asMap().get("comment"), this.position);
        PostDetailActivity.updateCommentPosition(this.activity, this.position);
    }
}
