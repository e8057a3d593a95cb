package com.fenroza.app.features.search;

import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AutosuggestPeopleAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the search response for one query. The query is kept so the result count can be reported
 * against it.
 */
final class SearchActivity$2 implements Callback<ApiResponse> {
    final String query;
    final SearchActivity activity;

    SearchActivity$2(final SearchActivity searchActivity, final String searchQuery) {
        this.activity = searchActivity;
        this.query = searchQuery;
    }

    @Override
    public final void success(final ApiResponse apiResponse, final Response response) {
        final JsonObject jsonObject = apiResponse.getAsJsonObject();
        // Nothing on screen changes unless the response passes this check.
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            this.activity.resultsHeader.setVisibility(View.VISIBLE);
            this.activity.resultsLayout.setVisibility(View.VISIBLE);
            this.activity.placeholderLayout.setVisibility(View.INVISIBLE);
            this.activity.hideProgress();
            final JsonArray array = jsonObject.getAsJsonArray("results");
            final int intValue = jsonObject.get("post_count").getAsInt();
            this.activity.logSearch(this.query, intValue);
            // The first response installs a new adapter. Later ones expect the list view to hold a
            // HeaderViewListAdapter wrapping an AutosuggestPeopleAdapter.
            final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) this.activity.resultsListView.getAdapter();
            if (headerAdapter == null) {
                final AutosuggestPeopleAdapter listAdapter = new AutosuggestPeopleAdapter(this.activity, array);
                this.activity.resultsListView.setAdapter(listAdapter);
            }
            else {
                final AutosuggestPeopleAdapter autosuggestPeopleAdapter = (AutosuggestPeopleAdapter) headerAdapter.getWrappedAdapter();
                // A fresh list is assigned and then filled, so rows from the previous query never
                // remain.
                autosuggestPeopleAdapter.people = new JsonArray();
                autosuggestPeopleAdapter.people.addAll(array);
                autosuggestPeopleAdapter.notifyDataSetChanged();
            }
            // false is passed only when post_count is 0 and results is empty at the same time.
            if (intValue == 0 && array.size() == 0) {
                this.activity.showResults(false);
            }
            else {
                this.activity.showResults(true);
            }
        }
    }

    @Override
    public final void failure(final RetrofitError retrofitError) {
        this.activity.hideProgress();
        FenrozaApp.showToast(this.activity, R.string.something_went_wrong);
    }
}
