/*
 * Retrofit callback for an unlike-comment request that, on success, clears the liked flag and
 * lowers the count in the comment JSON that PostCardView2 read at tap time.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UnlikeCommentCallback implements Callback {

    final int likeCount;
    final PostCardView2 cardView;
    final JsonObject target;

    UnlikeCommentCallback(final PostCardView2 cardView, final int likeCount, JsonObject target) {

        this.cardView = cardView;
        this.likeCount = likeCount;
        this.target = target;
    }

    /**
     * Failure leaves the comment still marked liked, so the next tap tries the unlike again.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(Object object, Response response) {
        // At 0 the count is left alone so it never goes negative, as PostCardView2 does for its
        // text; e.g. 5 is stored as 4.
        if (likeCount > 0)
            target.addProperty("num_likes", Integer.valueOf(likeCount - 1));
        target.addProperty("liked_by_user",
                Boolean.valueOf(false));
    }

}
