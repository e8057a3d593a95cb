package com.fenroza.app.features.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.HashMap;

/**
 * Search for people, posts and hashtags. argQuery (a tapped hashtag or a notification) starts a
 * search at once; otherwise the user types and presses search. Its listeners are SearchActivity$2
 * to $5.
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

        findViewById(R.id.search_clear).setOnClickListener(new SearchActivity$3(this));
        resultsHeader.setOnClickListener(new SearchActivity$4(this));
        findViewById(R.id.search_cancel).setOnClickListener(new SearchActivity$5(this));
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
        FenrozaApiClient.getApi().search(query.trim(), null, null, 1, new SearchActivity$2(this, query));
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
}
