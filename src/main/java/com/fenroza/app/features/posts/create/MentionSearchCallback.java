package com.fenroza.app.features.posts.create;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.datamodel.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles mention search results for the description field, one page at a time.
 */
final class MentionSearchCallback
        implements Callback<ApiResponse> {
    final CreatePostRecoActivity activity;

    MentionSearchCallback(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        // Tells the mention adapter that the load failed.
        this.activity.descriptionEditText.mentionAdapter.onLoadFailed();
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        JsonObject body = apiResponse.getAsJsonObject();
        JsonArray results = body.getAsJsonArray("results");
        // The echoed query shows which request these results belong to.
        String query = body.getAsJsonPrimitive("q").getAsString();
        int curResultPage = body.getAsJsonPrimitive("page").getAsInt();
        ArrayList<User> users = new ArrayList<>(results.size());
        GsonBuilder builder = new GsonBuilder();
        Gson mapper = builder.create();
        // ignore results for an outdated mention query
        if (query.equalsIgnoreCase(this.activity.mentionQuery.toString())) {
            // An empty page after the first means there are no more matches, so mention search is
            // turned off.
            if ((results.size() == 0) && (curResultPage > 1)) {
                this.activity.mentionSearchEnabled = false;
                return;
            } else {
                for (int i = 0; i < results.size(); ++i) {
                    User user = mapper.fromJson((JsonObject) results.get(i), User.class);
                    users.add(user);
                }
                // Page 1 replaces the suggested users; later pages are appended.
                if (curResultPage == 1) {
                    this.activity.descriptionEditText.setUsers(users);
                } else {
                    this.activity.descriptionEditText.addUsers(users);
                }
            }
        }
    }
}
