package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the reply to an edited comment; position is the adapter index of the comment being
 * edited.
 */
final class ReplyCommentCallback implements Callback
{
    final PostDetailActivity activity;
    final int position;
    
    ReplyCommentCallback(final PostDetailActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
        // On failure the list still returns to the edited comment.
        this.activity.onReplySent(this.position);
    }
    
    @Override
    public final void success(final Object result, final Response response) {
        final ApiResponse apiResponse = (ApiResponse)result;
        this.activity.commentInput.setText("");
        // The server's copy replaces the row in place, so the list length stays the same.
        this.activity.commentsAdapter.replaceItemAt(apiResponse.getAsJsonObject().get("comment"), this.position);
        this.activity.onReplySent(this.position);
    }
}
