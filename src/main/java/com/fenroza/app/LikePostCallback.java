/*
 * Retrofit callback for a like-post request that, on success, records the like in the post JSON
 * that PostCardView2 read when the like was tapped.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LikePostCallback implements Callback {

    final int likeCount;
    final PostCardView2 cardView;
    final JsonObject target;

    LikePostCallback(final PostCardView2 cardView, JsonObject target, int likeCount) {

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
        // likeCount is the pre-tap count, so 0 is stored as 1, in step with the count text set at
        // tap time.
        target.addProperty("num_likes", Integer.valueOf(likeCount + 1));
        target.addProperty("liked_by_user",
                Boolean.valueOf(true));

    }

}
