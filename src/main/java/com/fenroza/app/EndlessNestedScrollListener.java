/*
 * Pages a list shown inside a NestedScrollView: each scroll change reads the item count and last
 * visible position from the layout manager and calls the subclass's onLoadMore once the end comes
 * within the threshold. loading, previousTotal and currentPage carry state between calls, so after
 * a request no further one is made until the item count grows past the last recorded total.
 */
package com.fenroza.app;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessNestedScrollListener implements NestedScrollView.OnScrollChangeListener {
    /**
     * Number of items allowed between the last visible position and the end before a load is
     * requested.
     */
    private int visibleThreshold = 5;

    private int currentPage = 1;

    private int previousTotal = 0;

    /**
     * Starts true, so the first rise in item count is taken as a finished load and recorded in
     * previousTotal.
     */
    private boolean loading = true;


    private int startingPageIndex = 1;



    RecyclerView.LayoutManager layoutManager;
    public EndlessNestedScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


    // Requests the next page once the last visible item comes within the threshold of the end.
    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate an array with one last position per span, and
            // the loop keeps the largest.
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

        // A falling count means the list was reset: the page returns to startingPageIndex, and an
        // empty list is marked loading so its next growth counts as a finished load.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;

            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }


        // Example: with 20 items and the last visible position at 16, 16 + 5 > 20, so the next
        // page is requested and loading stays true until the count rises above 20.
        if (!loading &&
                (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore();
            loading = true;
        }
    }


    // Called when the next page should be loaded.
    public abstract void onLoadMore();


}
