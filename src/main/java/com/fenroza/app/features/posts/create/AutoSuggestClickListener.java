/*
 * Runs when a suggestion row is tapped: records the typed query and then the picked suggestion in
 * the activity's search history, submits the suggestion as the search, logs an event and flushes
 * events at once.
 */
package com.fenroza.app.features.posts.create;

import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.application.FenrozaApp;

final class AutoSuggestClickListener
        implements AutoSuggestAdapter.AutoSuggestListener {
    final AutoSuggestCallback callback;

    AutoSuggestClickListener(AutoSuggestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuggestionClicked(String suggestion)
    {
        this.callback.activity.searchHistory.add(this.callback.activity.suggestQuery);
        this.callback.activity.searchHistory.add(suggestion);
        CreatePostRecoActivity.onSearchSubmitted(this.callback.activity, suggestion);
        FenrozaApp.logEvent("Reco_AutosuggestResult_Picked");
        FenrozaApp.flushEvents();
    }
}
