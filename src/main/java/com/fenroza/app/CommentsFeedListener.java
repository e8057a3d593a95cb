package com.fenroza.app;

import android.media.MediaPlayer;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reacts to actions inside the comments list: replies, comment likes and changes to the online
 * bar.
 */
final class CommentsFeedListener implements PostFeedAdapter.PostFeedListener
{
    final PostDetailActivity activity;
    
    CommentsFeedListener(final PostDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onUserClicked(final User user) {
        this.activity.trackEvent("Reply_Comment");
        // The mention goes into the input before the keyboard opens, so the reply starts with the
        // user tag.
        this.activity.commentInput.mentionUser(user);
        this.activity.commentInput.clearFocus();
        this.activity.showKeyboard(this.activity.commentInput);
    }
    
    @Override
    public final void onActionToggled(final String commentId, final boolean isOn) {
        if (isOn) {
            // MediaPlayer.create returns null when the sound cannot be prepared, and playback is
            // then skipped.
            final MediaPlayer likeSound = MediaPlayer.create(this.activity.getApplicationContext(), R.raw.like_sound);
            if (likeSound != null) {
                likeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(final MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                likeSound.start();
            }
            FenrozaApp.onCommentLikeToggled();
            FenrozaApp.onCommentLiked(this.activity.getApplicationContext());
            this.activity.trackEvent("Like_Comment");
            // The like request is not awaited, and its callback ignores both outcomes.
            FenrozaApiClient.getApi().likePostComment(commentId, new Callback() {
                @Override
                public final void failure(final RetrofitError retrofitError) {
                }
                
                @Override
                public final void success(final Object o, final Response response) {
                }
            });
            return;
        }
        // Unliking plays no sound and tracks no event, but still reports the toggle.
        FenrozaApp.onCommentLikeToggled();
        FenrozaApiClient.getApi().unlikePostComment(commentId, new Callback() {
            @Override
            public final void failure(final RetrofitError retrofitError) {
            }
            
            @Override
            public final void success(final Object o, final Response response) {
            }
        });
    }
    
    @Override
    public final void onVisibilityChanged(final boolean isVisible) {
        this.activity.setOnlineBarVisible(isVisible);
    }
}
