package com.fenroza.app;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a touch that starts on the stories row in the row, so the list around it does not take
 * a sideways drag for its own scroll or refresh.
 */
public final class StoriesTouchListener implements View.OnTouchListener {
    private final OneToOneChatHeaderView header;

    public StoriesTouchListener(OneToOneChatHeaderView header) {
        this.header = header;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (header.getParent() != null) {
            header.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return false;
    }
}
