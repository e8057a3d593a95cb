/*
 * Retrofit callback for a like-comment request that, on success, writes the liked state and new
 * count back into the comment JSON that PostCardView2 read when the like was tapped.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LikeCommentCallback implements Callback {

    final int likeCount;
    final PostCardView2 cardView;
    final JsonObject target;

    LikeCommentCallback(final PostCardView2 cardView, final JsonObject target, int likeCount) {

        this.cardView = cardView;
        this.target = target;
        this.likeCount = likeCount;
    }

    /**
     * Failure leaves the JSON as it was, so the next tap still reads the pre-tap liked state and
     * count.
     */
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(Object object, Response response) {
        // likeCount is the count read before the tap, so 4 is stored as 5, matching the text
        // PostCardView2 already showed.
        target.addProperty("num_likes", Integer.valueOf(likeCount + 1));
        target.addProperty("liked_by_user",
                Boolean.valueOf(true));
    }

}
