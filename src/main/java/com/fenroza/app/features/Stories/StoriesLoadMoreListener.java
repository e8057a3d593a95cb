/*
 * Connects the header view's paging to an endless scroll listener: each load-more signal asks the
 * header for the next page, which loadStories fetches after incrementing its page number.
 */
package com.fenroza.app.features.Stories;

import android.support.v7.widget.LinearLayoutManager;

import com.fenroza.app.EndlessRecyclerViewScrollListener;

public final class StoriesLoadMoreListener extends EndlessRecyclerViewScrollListener {
    final StoriesHeaderView headerView;

    public StoriesLoadMoreListener(StoriesHeaderView headerView, LinearLayoutManager linearlayoutmanager) {
        super(linearlayoutmanager);
        this.headerView = headerView;
    }

    @Override
    public final void onLoadMore() {
        headerView.loadStories(headerView.adapter, false);
    }
}
