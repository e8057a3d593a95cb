/*
 * Loads pages of mention suggestions returned by the API into the comment input's user list. A
 * response is applied only while its query still matches the activity's pendingInput, so results
 * for older text are dropped.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.fenroza.app.datamodel.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class MentionSuggestionsCallback implements Callback {
    final PostDetailActivity activity;

    MentionSuggestionsCallback(PostDetailActivity postDetailActivity) {
        this.activity = postDetailActivity;
    }

    @Override
    public final void success(Object object, Response response) {
        JsonObject apiJson = ((ApiResponse) object).getAsJsonObject();
        JsonArray userJsonArray = apiJson.getAsJsonArray("results");
        String querystringURL = apiJson.get("q").getAsString();
        int newpage = apiJson.get("page").getAsInt();
        ArrayList<User> userList = new ArrayList<User>(userJsonArray.size());
        Gson gson = new GsonBuilder().create();
        // Case-insensitive match against the current input; other responses are ignored without
        // changing the list.
        if (querystringURL.equalsIgnoreCase(this.activity.pendingInput.toString())) {
            // An empty page after the first ends paging by turning mentionSearchEnabled off; an
            // empty first page still reaches setUsers and empties the list.
            if (userJsonArray.size() == 0 && newpage > 1) {
                this.activity.mentionSearchEnabled = false;
                return;
            }
            for (int i = 0; i < userJsonArray.size(); i++) {
                userList.add(gson.fromJson((JsonObject) userJsonArray.get(i), User.class));
            }
            // Page 1 replaces the list, later pages append.
            if (newpage == 1) {
                this.activity.commentInput.setUsers(userList);
            } else {
                this.activity.commentInput.addUsers(userList);
            }
        }
    }

    @Override
    public final void failure(RetrofitError re) {
        this.activity.commentInput.mentionAdapter.onLoadFailed();
    }
}
