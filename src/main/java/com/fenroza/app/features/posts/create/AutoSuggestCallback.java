/*
 * Handles the backend's auto-suggest reply for CreatePostRecoActivity, writing straight into that
 * activity's fields: it shows or hides the suggestion list, creates or refreshes its adapter, then
 * updates the submit state. A failed request hides the suggestion panel, and any exception while
 * reading a reply is reported to the backend with the query, the message and the raw response.
 */
package com.fenroza.app.features.posts.create;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.FenrozaApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AutoSuggestCallback
        implements Callback<ApiResponse>{
    final CreatePostRecoActivity activity;

    AutoSuggestCallback(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void failure(RetrofitError error) {
        this.activity.autoSuggestLayout.setVisibility(View.GONE);
    }

    @Override
    public void success(ApiResponse apiResponse, Response response) {
        try {
            // Replies arriving after suggestions were turned off are dropped without touching any
            // view.
            if (!this.activity.autoSuggestAllowed) {
                return;
            }
            // The reply is read as [query, [suggestions...]], where index 0 echoes the query that
            // was sent.
            JsonArray suggestions = apiResponse.getAsJsonArray();
            JsonArray correctors = new JsonArray();
            // ignore suggestions for an outdated query
            if (!suggestions.get(0).getAsString().equals(this.activity.suggestQuery)) {
                return;
            }
            // The rows start with the typed query itself, e.g. query "pizz" with
            // ["pizza","pizzeria"] gives three rows; no suggestions leaves correctors empty and
            // hides the panel.
            if (((JsonArray) suggestions.get(1)).size() > 0) {
                correctors.add(new JsonPrimitive(this.activity.suggestQuery));
                correctors.addAll((JsonArray) suggestions.get(1));
                this.activity.autoSuggestLayout.setVisibility(View.VISIBLE);
                this.activity.resultsLayout.setVisibility(View.GONE);
            } else {
                this.activity.autoSuggestLayout.setVisibility(View.GONE);
            }
            this.activity.autoSuggestAdapter = ((AutoSuggestAdapter) this.activity.autoSuggestList.getAdapter());
            if (this.activity.autoSuggestAdapter == null) {
                this.activity.autoSuggestAdapter = new AutoSuggestAdapter(this.activity, this.activity.suggestQuery, correctors, new AutoSuggestClickListener(this));
                this.activity.autoSuggestList.setAdapter(this.activity.autoSuggestAdapter);
            } else {
                // With an empty list the adapter is given an empty query instead of the current
                // one.
                this.activity.autoSuggestAdapter.update(correctors, correctors.size() > 0 ? this.activity.suggestQuery : "");
                this.activity.autoSuggestAdapter.notifyDataSetChanged();
            }
            this.activity.updateSubmitState();
            return;
        } catch (Exception e) {
            FenrozaApiClient.reportIssue("CREATE_POST_RECO_AUTO_COMPLETE_FAIL", this.activity.suggestQuery + "\n" + e.getLocalizedMessage() + "\n\n" + apiResponse.toString());
        }
    }
}
