package com.fenroza.app;

/**
 * Posted to the list, so the scroll runs after the current adapter update has been handled.
 */
final class CommentsScrollToPosition implements Runnable
{
    final CommentsPageCallback loader;
    final int position;
    
    CommentsScrollToPosition(final CommentsPageCallback loader, final int position) {
        this.loader = loader;
        this.position = position;
    }
    
    @Override
    public final void run() {
        this.loader.activity.commentsList.scrollToPosition(this.position);
    }
}
