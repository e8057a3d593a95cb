/*
 * Returning true from onTouch marks every touch event as handled, so the attached view's own
 * onTouchEvent does not receive them.
 */
package com.fenroza.app.features.Stories;

import android.view.MotionEvent;
import android.view.View;

public final class StoriesHeaderTouchListener implements View.OnTouchListener {
    final StoriesHeaderView headerView;

    public StoriesHeaderTouchListener(StoriesHeaderView view) {
        this.headerView = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
