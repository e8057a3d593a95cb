/*
 * Takes an overall-match reply for one chat request card, copies percentage_match and topic into
 * the card's JSON, and asks the card to redraw its match views. A null reply, a failing response,
 * a network failure or any exception thrown while doing this leaves the card unchanged.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MatchInfoCallback implements Callback<ApiResponse> {
    /**
     * Must be the same object as card.cardJson, because updateMatchInfo reads cardJson, not this
     * field.
     */
    final JsonObject json;
    final ChatRequestCardView card;

    public MatchInfoCallback(ChatRequestCardView card, JsonObject json) {
        this.card = card;
        this.json = json;
    }

    @Override
    public final void success(ApiResponse apiResponse, Response response)
    {
        try
        {
            if(apiResponse == null)
                return;

            JsonObject msg = apiResponse.getAsJsonObject();

            if(!FenrozaApiClient.isPassResponse(apiResponse, response))
                return;

            // Store the match info into the card data.
            JsonObject topic = msg.getAsJsonObject("topic");
            // If percentage_match is missing, get returns null and the call throws. The catch
            // below absorbs this, so nothing is written after that point.
            this.json.addProperty("percentage_match", msg.get("percentage_match").getAsFloat());
            this.json.add("topic", topic);
            this.card.updateMatchInfo();
        }

        catch(Exception ex) {}
    }

    @Override
    public final void failure(RetrofitError error)
    {
        ;
    }
}
