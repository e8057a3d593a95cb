package com.fenroza.app.features.feed;

import android.view.View;

final class FeedRevealTask implements Runnable {
    final BaseFeedFragment fragment;
    final View view;

    FeedRevealTask(BaseFeedFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Fades the feed in over 1 s and this view out over 500 ms. It stops taking clicks at once and
     * is removed from layout when its fade ends.
     */
    @Override
    public final void run() {
        this.fragment.swipeRefresh.setAlpha(0.0f);
        this.fragment.swipeRefresh.animate().alpha(1.0f).setDuration(1000);
        this.view.animate().alpha(0.0f).setDuration(500);
        this.view.setClickable(false);
        this.fragment.hasAnimatedIn = true;
        this.view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                FeedRevealTask.this.view.setVisibility(View.GONE);
            }
        }, 500);
    }
}
