package com.fenroza.app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * While the stories row scrolls, the list around it does not intercept the drag; once it rests
 * the list gets its touches back.
 */
public final class StoriesScrollListener extends RecyclerView.OnScrollListener {
    private final OneToOneChatHeaderView header;
    private final LinearLayoutManager layoutManager;

    public StoriesScrollListener(OneToOneChatHeaderView header, LinearLayoutManager layoutManager) {
        this.header = header;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (header.getParent() != null) {
            // At the row's last bubble the drag goes back to the list.
            boolean atEnd = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            header.getParent().requestDisallowInterceptTouchEvent(newState != RecyclerView.SCROLL_STATE_IDLE && !atEnd);
        }
    }
}
