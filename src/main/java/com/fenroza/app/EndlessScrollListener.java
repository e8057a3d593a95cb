package com.fenroza.app;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Pages a list as it nears its end. onLoadMore(page) fires once, then waits until the item count
 * grows before it can fire again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

  private  View            firstChildView;
  private  View            lastChildView;
  private  View            firstVisibleView;
  private  View            lastVisibleView;
  /**
   * Worked example: with 20 items and 6 visible, a load fires once the first visible position
   * reaches 10, leaving 4 rows below the visible ones.
   */
  private  int             visibleThreshold      = 4;
  private  int             currentPage           = 0;
  private  int             previousTotal         = 0;
  /**
   * Starts true so the first batch of data counts as page 1 instead of triggering a load.
   */
  private  boolean         loading               = true;
  private  int             startingPage          = 0;
  private  int             firstVisibleItem      = -1;
  private  int             firstChildTop         = -1;
  private  int             firstVisibleTop       = -1;
  private  int             lastChildTop          = -1;
  private  int             lastVisibleTop        = -1;
  private  static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  public  EndlessScrollListener() {
  }

  @Override public void onScrollStateChanged( AbsListView view,  int scrollState) {
    // check if scrolling has stopped
    if (scrollState == SCROLL_STATE_IDLE) {
      new Handler().postDelayed(new Runnable() {
                @Override public void run() {
        }
      }, 500);
    }
  }

  public abstract void onLoadMore(final int page);

  @SuppressWarnings("PMD")
  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem,
                       final int visibleItemCount, int totalItemCount) {
    this.firstChildView = view.getChildAt(0);
    if (this.firstChildView != null) {
      this.firstChildTop = this.firstChildView.getTop();
    }

    // With no visible rows this asks for index -1, and getChildAt returns null for that.
    this.lastChildView = view.getChildAt(visibleItemCount - 1);
    if (this.lastChildView != null) {
      this.lastChildTop = this.lastChildView.getTop();
    }

    // If the total item count has dropped, assume the
    // list is invalidated and should be reset back to initial state
    if (totalItemCount < this.previousTotal) {
      this.currentPage = this.startingPage;
      this.previousTotal = totalItemCount;

      // the header row does not count as an item from here on
      if (view.getAdapter() instanceof HeaderViewListAdapter) {
        totalItemCount--;
      }
      // A list emptied to 0 re-arms loading, so the next fill counts as a new page.
      if (totalItemCount == 0) {
        this.loading = true;
      }
    }

    // If it's still loading, we check to see if the dataset count has
    // changed, if so we conclude it has finished loading and update the current page
    // number and total item count.
    if (this.loading && (totalItemCount > this.previousTotal)) {
      this.loading = false;
      this.previousTotal = totalItemCount;
      this.currentPage++;
    }

    // If it isn't currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.
    if ((totalItemCount >= visibleItemCount) && !this.loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + this.visibleThreshold)) {
      // Asks for the page after the last one counted, e.g. 2 once the first batch has arrived.
      onLoadMore(this.currentPage + 1);
      // Further calls stay blocked until totalItemCount rises above previousTotal. A load that
      // adds no items leaves it blocked.
      this.loading = true;
    }

    final float density = view.getContext().getApplicationContext().getResources().getDisplayMetrics().density;

    this.firstVisibleItem = firstVisibleItem;
    this.firstVisibleView = this.firstChildView;
    this.lastVisibleView = this.lastChildView;

    if (this.firstChildView != null) {
      this.firstVisibleTop = this.firstChildView.getTop();
    }

    if (this.lastChildView != null) {
      this.lastVisibleTop = this.lastChildView.getTop();
    }
  }
}
