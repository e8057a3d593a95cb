/*
 * Handles a chat summary request: on a passing response it turns each element of the "Summary"
 * array into a ChatSummary and hands the list to the activity's chatTab. Each Gson element is
 * printed back to text and reparsed with org.json because the ChatSummary constructor takes a
 * JSONObject. A failed request does nothing.
 */
package com.fenroza.app.features.hometabscreens;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.ChatSummary;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class ChatSummaryCallback implements Callback {
    final HomeTabScreenActivity activity;

    public ChatSummaryCallback(HomeTabScreenActivity homeActivity) {
        super();
        this.activity = homeActivity;
    }

    @Override
    public final void success(Object o, Response response) {
        ApiResponse apiResp = (ApiResponse) o;
        // A non-passing response leaves the chat tab untouched.
        if (!ChatApiClient.isPassed(apiResp)) {
            return;
        }
        JsonObject data = apiResp.getAsJsonObject();

        ArrayList<ChatSummary> summaryArrayList = new ArrayList<>();

        int currentPageNumber = data.getAsJsonPrimitive("page").getAsInt();

        JsonArray dataArray = data.getAsJsonArray("Summary");
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject messageJson;
            try {
                // A malformed element is logged and skipped, and the rest still reach the tab.
                messageJson = new JSONObject(dataArray.get(i).getAsJsonObject().toString());
                ChatSummary chat_summary = new ChatSummary(messageJson);
                summaryArrayList.add(chat_summary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even for an empty array, so the tab can receive an empty list.
        this.activity.chatTab.setOneToOneChatStoriesData(summaryArrayList);
    }

    @Override
    public final void failure(RetrofitError error) {
    }
}
