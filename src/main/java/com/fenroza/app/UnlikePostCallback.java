/*
 * Retrofit callback for an unlike-post request that, on success, clears the liked flag and lowers
 * the count in the post JSON that PostCardView2 read at tap time.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UnlikePostCallback implements Callback {

	final PostCardView2 cardView;
	final int likeCount;
	final JsonObject target;

	UnlikePostCallback(final PostCardView2 cardView, int likeCount, JsonObject target) {
		this.cardView = cardView;
		this.likeCount = likeCount;
		this.target = target;
	}

	/**
	 * Failure leaves the post still marked liked, so the next tap tries the unlike again.
	 */
	@Override
	public void failure(RetrofitError error) {
	}

	@Override
	public void success(Object object, Response response) {
		// The count drops only when above 0, so a pre-tap count of 1 is stored as 0 and 0 stays 0.
		if (likeCount > 0)
			target.addProperty("num_likes", Integer.valueOf(likeCount - 1));
		target.addProperty("liked_by_user",
				Boolean.valueOf(false));
	}
}
