package com.fenroza.app;

final class CommentsScrollToPositionAndStop implements Runnable
{
    final CommentsPageCallback loader;
    final int position;
    
    CommentsScrollToPositionAndStop(final CommentsPageCallback loader, final int position) {
        this.loader = loader;
        this.position = position;
    }
    
    @Override
    public final void run() {
        this.loader.activity.commentsList.scrollToPosition(this.position);
        // Removes any still-queued copy of this runnable from the list, so the scroll happens
        // once.
        this.loader.activity.commentsList.removeCallbacks(this);
    }
}
