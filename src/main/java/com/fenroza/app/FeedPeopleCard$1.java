package com.fenroza.app;

import com.google.gson.JsonObject;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Result of the match request. It stores the values under the keys bindMatch checks, then rebinds
 * the card.
 */
public final class FeedPeopleCard$1 implements Callback {
    final FeedPeopleCard card;
    final JsonObject matchData;

    public FeedPeopleCard$1(FeedPeopleCard feedPeopleCard, JsonObject jsonObject) {
        this.card = feedPeopleCard;
        this.matchData = jsonObject;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
    }

    @Override
    public final void success(Object obj, Response response) {
        ApiResponse apiResponse = (ApiResponse) obj;
        JsonObject body = apiResponse.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            JsonObject topicJSON = body.getAsJsonObject("topic");
            matchData.addProperty("calculated_percentage_match", Float.valueOf(body.get("percentage_match").getAsFloat()));
            matchData.add("percentage_match_topic", topicJSON);
            this.card.bindMatch();
        }
    }
}
