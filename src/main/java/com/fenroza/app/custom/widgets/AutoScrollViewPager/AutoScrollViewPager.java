/*
 * Turns pages with a Runnable posted on a main-looper Handler. startAutoScroll sets autoScrolling
 * and schedules nextPage. Each run moves one page with a smooth scroll and schedules itself again.
 * stopAutoScroll and detaching from the window remove the pending run.
 */
package com.fenroza.app.custom.widgets.AutoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns to the next page every few seconds between startAutoScroll and
 * stopAutoScroll. At the
 * last page it goes back to the first when cycleEnabled is set, otherwise it stops there.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Milliseconds, used both before the first turn and between turns.
     */
    public static final long INTERVAL = 3000;

    public boolean cycleEnabled = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrolling;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            // With fewer than two pages the run ends without rescheduling, so turning stays off
            // until startAutoScroll is called again, even if pages are added later.
            if (!autoScrolling || count < 2) {
                return;
            }
            int next = getCurrentItem() + 1;
            // Example: with 3 pages at item 2, next is 3, which wraps to 0 only when cycleEnabled
            // is set.
            if (next >= count) {
                if (!cycleEnabled) {
                    autoScrolling = false;
                    return;
                }
                next = 0;
            }
            setCurrentItem(next, true);
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // Removing first keeps just one run pending, so repeated calls do not speed up the turns.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScrolling stays set, but nothing reschedules the run, so after reattaching the pages
        // turn again only after another startAutoScroll.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
