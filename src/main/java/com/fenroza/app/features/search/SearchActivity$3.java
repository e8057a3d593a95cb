package com.fenroza.app.features.search;

import android.view.View;

final class SearchActivity$3 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$3(final SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Sets search mode -1 and then applies it with updateSearchMode.
        this.activity.searchMode = -1;
        this.activity.updateSearchMode();
    }
}
