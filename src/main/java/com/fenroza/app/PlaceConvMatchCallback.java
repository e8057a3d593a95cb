/*
 * Retrofit callback that fills a PlaceConvItemView with match data for its user. When
 * isPassResponse accepts the reply, it writes the match percentage into matchView. When a topic is
 * present, it also writes the topic name and colour into matchTopicView. Failures leave the row
 * unchanged.
 */
package com.fenroza.app;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import android.graphics.Color;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class PlaceConvMatchCallback implements Callback {
    final PlaceConvItemView itemView;

    public PlaceConvMatchCallback(PlaceConvItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public final void success(final Object result, final Response response) {
        final ApiResponse apiResponse = (ApiResponse)result;
        final JsonObject data = apiResponse.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            // percentage_match is a fraction. For 0.734, times 100 gives 73.4, the int cast
            // truncates it to 73, and the text becomes "73%".
            final String matchText = Integer.toString((int)(100.0f * Float.valueOf(data.get("percentage_match").getAsFloat()))) + "%";
            final PlaceConvItemView itemView = this.itemView;
            itemView.matchView.setText(matchText);
            // The topic is optional. It is skipped when the "topic" entry is JSON null.
            if (!(data.get("topic") instanceof JsonNull)) {
                final JsonObject topic = data.getAsJsonObject("topic");
                final String topicName = topic.getAsJsonPrimitive("topic").getAsString();
                final String colorCode = topic.getAsJsonPrimitive("color_code").getAsString();
                itemView.matchTopicView.setText(topicName);
                // Check-in rows always show the topic in white, and other rows use the server's
                // color_code with "#" in front. The row's conversation must be set, or this line
                // throws.
                if ("CHECKIN".equals(itemView.conversation.getType())) {
                    itemView.matchTopicView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    itemView.matchTopicView.setTextColor(Color.parseColor("#" + colorCode));
                }
            }
        }
    }

    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
}
