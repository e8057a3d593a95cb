package com.fenroza.app;

final class PostDetailActivity$EndlessScroll extends EndlessScrollListener
{
    final PostDetailActivity activity;
    
    PostDetailActivity$EndlessScroll(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onLoadMore(final int n) {
        // Further pages of mention suggestions reuse the current query held in pendingInput.
        PostDetailActivity.loadMentionUsers(this.activity, n, this.activity.pendingInput);
    }
}
