package com.fenroza.app.features.search;

import android.view.View;

/**
 * Click listener holding the activity. Its click does nothing.
 */
final class SearchActivity$4 implements View.OnClickListener {
    final SearchActivity activity;

    SearchActivity$4(final SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void onClick(final View view) {
    }
}
