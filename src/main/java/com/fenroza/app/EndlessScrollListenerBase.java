package com.fenroza.app;

import android.widget.AbsListView;

/**
 * Same paging idea without a page argument. scrollDirection chooses whether the trigger sits near
 * the top or the bottom.
 */
public abstract class EndlessScrollListenerBase implements AbsListView.OnScrollListener {
  private int visibleThreshold = 5;
  private int currentPage = 0;
  private int previousTotal = 0;
  /**
   * onScroll never sets this false, so the caller or subclass must clear it when a load finishes,
   * or onLoadMore fires no more.
   */
  public  boolean loading = true;
  private int startingPage = 0;
  private int scrollDirection = 0; // 0: load near the top, 1: load near the bottom

  public EndlessScrollListenerBase() {
    // Overrides the field default, so the threshold is 10 rows, not 5.
    this.visibleThreshold = 10;
  }

  public void onScroll(final AbsListView view, final int firstVisibleItem,
                                        final int visibleItemCount, final int totalItemCount) {
    // If the total item count has dropped, assume the
    // list is invalidated and should be reset back to initial state
    if (totalItemCount < this.previousTotal) {
      this.currentPage = this.startingPage;
      this.previousTotal = totalItemCount;

      if (totalItemCount == 0) {
        this.loading = true;
      }
    }

    // If it's still loading and the dataset count has grown,
    // update the current page number and total item count.
    if (this.loading && (totalItemCount > this.previousTotal)) {
      this.previousTotal = totalItemCount;
      this.currentPage++;
    }

    // If it isn't currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.
    if (!this.loading) {
      if (this.scrollDirection == 1 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + this.visibleThreshold)) {
        onLoadMore();
        this.loading = true;
      }
      else if (this.scrollDirection == 0 && firstVisibleItem <= (this.visibleThreshold)) {
        onLoadMore();
        this.loading = true;
      }
    }
  }

  public abstract void onLoadMore();

  @Override  public void onScrollStateChanged(final AbsListView view, final int scrollState) {}
}
