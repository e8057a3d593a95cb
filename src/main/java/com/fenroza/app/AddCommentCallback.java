package com.fenroza.app;

import android.content.Context;

import com.fenroza.app.custom.emoji.EmojiconEditText;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the reply to posting a new comment.
 */
final class AddCommentCallback implements Callback
{
    final PostDetailActivity activity;
    
    AddCommentCallback(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
        // On failure the list still moves to the end of the current content, unless the adapter
        // has not been built.
        if (this.activity.commentsAdapter != null) {
            this.activity.onReplySent(this.activity.commentsAdapter.getContentCount());
        }
    }
    
    @Override
    public final void success(final Object reply, final Response response) {
        final ApiResponse apiResponse = (ApiResponse)reply;
        this.activity.commentInput.setText("");
        // Clears the saved draft for this post so it is not restored later.
        EmojiconEditText.clearSavedState(this.activity.getSharedPreferences("drafts", Context.MODE_PRIVATE), this.activity.postId);
        ++this.activity.commentCount;
        // Running comment total kept in preferences; commit writes it synchronously.
        final int numComments = AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 0);
        AppPrefs.editor.putInt("KEY_NUM_COMMENTS", numComments + 1).commit();
        if (this.activity.commentsAdapter != null) {
            this.activity.commentsAdapter.addPost(apiResponse.getAsJsonObject().get("comment").getAsJsonObject());
            this.activity.postCardView.setCommentsCount(this.activity.commentCount);
            this.activity.onReplySent(this.activity.commentsAdapter.getContentCount());
        }
    }
}
