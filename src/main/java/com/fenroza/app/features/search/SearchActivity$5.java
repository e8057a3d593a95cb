package com.fenroza.app.features.search;

import android.view.View;

final class SearchActivity$5 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$5(final SearchActivity searchActivity) {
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
