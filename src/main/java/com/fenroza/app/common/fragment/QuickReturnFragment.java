/*
 * Slides a toolbar out of view and back as a scrollable list moves, for fragments that call
 * initQuickReturn after their views exist. While dragging, onScrollChanged moves the toolbar up by
 * the distance scrolled since the drag began, bounded through MathUtils.clamp by the header
 * height. On the next touch down, onDownMotionEvent settles it fully hidden or fully shown with a
 * 200 ms animation. headerHeight is read after layout via post, so it is 0 until the header has
 * been measured.
 */
package com.fenroza.app.common.fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.view.View;
import android.widget.AbsListView;

import com.fenroza.app.AdsManager;
import com.fenroza.app.UserPostsAdapter;
import com.fenroza.app.MathUtils;
import com.fenroza.app.Scrollable;
import com.fenroza.app.ScrollState;
import com.fenroza.app.ScrollViewCallbacks;

public abstract class QuickReturnFragment extends BaseFragment implements ScrollViewCallbacks {
    private Scrollable scrollable;
    private View toolbarView;
    private int headerHeight;
    /**
     * Scroll position at the start of the current drag, used as the zero point for the toolbar
     * offset.
     */
    private int scrollOffset = 0;

    protected final void initQuickReturn(Scrollable scrollable, final View toolbar, final View header) {
        scrollOffset = 0;
        this.scrollable = scrollable;
        toolbarView = toolbar;
        header.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = header.getHeight();
            }
        });
        this.scrollable.setScrollViewCallbacks(this);
    }

    @Override
    public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            if (firstScroll) {
                // A new zero point is taken only while the toolbar is not fully hidden.
                if (-headerHeight < toolbarView.getTranslationY()) {
                    scrollOffset = scrollY;
                }

            }
            // Example: headerHeight 120, drag starts at scrollY 300 with the toolbar shown, so
            // scrollOffset is 300; at scrollY 350 the value passed in is -50.
            float translationY = MathUtils.clamp(-(scrollY - scrollOffset), -headerHeight);
            // Stops any settle animation so it does not fight the direct translation.
            toolbarView.animate().cancel();
            toolbarView.setTranslationY(translationY);
        }
    }

    @Override
    public final void onDownMotionEvent(int scrollState) {
        // Cleared so the next drag's first scroll can pick a fresh zero point.
        scrollOffset = 0;

        // Scrolled down at least the header height: finish hiding; otherwise, or when scrolling
        // up, show it fully. Example: headerHeight 120 and y 80 shows the toolbar.
        if (scrollState == ScrollState.DOWN) {
            int y = scrollable.getCurrentScrollY();
            if (headerHeight <= y) {
                if (toolbarView.getTranslationY() != -headerHeight) {
                    toolbarView.animate().cancel();
                    toolbarView.animate().translationY(-headerHeight).setDuration(200).start();
                }
            } else {
                showToolbar();
            }
        } else if (scrollState == ScrollState.UP) {
            showToolbar();
        }

    }

    private void showToolbar() {
        if (toolbarView != null) {
            if (toolbarView.getTranslationY() != 0) {
                toolbarView.animate().cancel();
                toolbarView.animate().translationY(0).setDuration(200).start();
            }
        }
    }

    /**
     * Only AbsListView scrollables are moved; for any other kind just the toolbar is shown.
     */
    public void scrollToTop() {
        showToolbar();

        if(scrollable != null && scrollable instanceof AbsListView) {
            // Jump close to the top first so the smooth scroll stays short.
            if(((AbsListView)scrollable).getFirstVisiblePosition() > 5){
                ((AbsListView)scrollable).setSelection(5);
            }
            ((AbsListView)scrollable).smoothScrollToPosition(0);
        }
    }

    /**
     * Appends a banner ad entry to the given feed list unless ads are disabled.
     *
     * @see UserPostsAdapter
     */
    public static void addType(JsonArray feedDataList) {
        // With ads off the list is left unchanged.
        if(AdsManager.isAdsDisabled()){
            return;
        }
        // The appended entry holds only the type field.
        JsonObject object = new JsonObject();
        object.addProperty("type", UserPostsAdapter.BANNER_AD_TYPE);
        feedDataList.add(object);
    }
}
