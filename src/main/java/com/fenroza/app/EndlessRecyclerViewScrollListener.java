package com.fenroza.app;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * a listener class for paginating the RecyclerView.
 *
 */

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;

    // Sets the starting page index
    private int startingPageIndex = 1;

    /**
     * Only linear and staggered grid managers can be passed in through the constructors.
     */
    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Example: with a span count of 2 the threshold becomes 10.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            for (int index = 0; index < lastVisibleItemPositions.length; index++) {
                if (index == 0) {
                    lastVisibleItemPosition = lastVisibleItemPositions[index];
                } else if (lastVisibleItemPositions[index] > lastVisibleItemPosition) {
                    lastVisibleItemPosition = lastVisibleItemPositions[index];
                }
            }

        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();

        }

        // A shrinking item count means the list was reset, so paging restarts at the starting
        // page. An empty list stays loading until items arrive.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;

            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // Loading ends only when the count grows past the last recorded total, so onLoadMore fires
        // at most once per growth.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }


        // Example: threshold 5, last visible position 16 and 20 items give 21 > 20, so the next
        // page is requested.
        if (!loading &&
                (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore();
            loading = true;
        }

        // Runs on every scroll, whether or not a page was requested.
        onVerticalScrolled(dy);
    }

    public abstract void onLoadMore();

    /**
     * Does nothing by default; subclasses override it to react to vertical scrolling.
     */
    protected void onVerticalScrolled(int dy) {

    }

}
