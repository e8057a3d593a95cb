package com.fenroza.app.features.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AutosuggestPeopleAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Search for people, posts and hashtags. argQuery (a tapped hashtag or a notification) starts a
 * search at once; otherwise the user types and presses search. Its listeners are the nested
 * classes below.
 */
public class SearchActivity extends MainActivity {

    View resultsHeader;
    View resultsLayout;
    View placeholderLayout;
    View noResultsView;
    View progressView;
    ListView resultsListView;
    EditText searchField;
    /** -1 clears the query, 0 is the empty search screen, 1 shows results. */
    int searchMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        resultsLayout = findViewById(R.id.search_results_layout);
        placeholderLayout = findViewById(R.id.search_placeholder_layout);
        noResultsView = findViewById(R.id.search_no_results);
        progressView = findViewById(R.id.search_progress);
        resultsListView = (ListView) findViewById(R.id.search_results_list);
        searchField = (EditText) findViewById(R.id.search_field);
        // The results callback expects the list to hold this header around its adapter.
        resultsHeader = getLayoutInflater().inflate(R.layout.view_search_results_header, resultsListView, false);
        resultsListView.addHeaderView(resultsHeader);

        findViewById(R.id.search_clear).setOnClickListener(new ClearClickListener(this));
        resultsHeader.setOnClickListener(new ResultsHeaderClickListener(this));
        findViewById(R.id.search_cancel).setOnClickListener(new CancelClickListener(this));
        searchField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchField.getText().toString());
                return true;
            }
            return false;
        });
        updateSearchMode();

        String query = getIntent().getStringExtra("argQuery");
        if (query != null && query.length() > 0) {
            searchField.setText(query);
            search(query);
        }
    }

    /**
     * A blank query is not sent.
     */
    final void search(String query) {
        if (query.trim().length() == 0) {
            return;
        }
        searchMode = 1;
        progressView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
        hideKeyboard();
        FenrozaApiClient.getApi().search(query.trim(), null, null, 1, new SearchResultsCallback(this, query));
    }

    final void updateSearchMode() {
        if (searchMode == -1) {
            searchField.setText("");
            searchMode = 0;
        }
        if (searchMode == 0) {
            resultsHeader.setVisibility(View.GONE);
            resultsLayout.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
            placeholderLayout.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    final void logSearch(String query, int postCount) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("query", query);
        properties.put("post_count", String.valueOf(postCount));
        FenrozaApp.logEvent("Search", properties);
    }

    /**
     * With no people and no posts the list gives way to the no-results message.
     */
    final void showResults(boolean hasResults) {
        resultsListView.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        noResultsView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles the search response for one query. The query is kept so the result count can be reported
     * against it.
     */
    static final class SearchResultsCallback implements Callback<ApiResponse> {
        final String query;
        final SearchActivity activity;

        SearchResultsCallback(final SearchActivity searchActivity, final String searchQuery) {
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

    static final class ClearClickListener implements View.OnClickListener {
        final SearchActivity activity;

        ClearClickListener(final SearchActivity searchActivity) {
            this.activity = searchActivity;
        }

        @Override
        public final void onClick(final View view) {
            // Sets search mode -1 and then applies it with updateSearchMode.
            this.activity.searchMode = -1;
            this.activity.updateSearchMode();
        }
    }

    /**
     * Click listener holding the activity. Its click does nothing.
     */
    static final class ResultsHeaderClickListener implements View.OnClickListener {
        final SearchActivity activity;

        ResultsHeaderClickListener(final SearchActivity searchActivity) {
            this.activity = searchActivity;
        }

        @Override
        public final void onClick(final View view) {
        }
    }

    static final class CancelClickListener implements View.OnClickListener {
        final SearchActivity activity;

        CancelClickListener(final SearchActivity searchActivity) {
            this.activity = searchActivity;
        }

        @Override
        public final void onClick(final View view) {
            // Returns to search mode 0, applies it, then takes focus off the search field before
            // hiding the keyboard.
            this.activity.searchMode = 0;
            this.activity.updateSearchMode();
            this.activity.searchField.clearFocus();
            this.activity.hideKeyboard();
        }
    }
}
