package com.fenroza.app;

import android.support.v7.widget.RecyclerView;

/**
 * Setup shared by lists that sit inside a NestedScrollView (the hashtag list): the outer view does
 * the scrolling.
 */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
    }
}
