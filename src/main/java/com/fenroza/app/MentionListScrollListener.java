package com.fenroza.app;

final class MentionListScrollListener extends EndlessScrollListener
{
    final PostDetailActivity activity;
    
    MentionListScrollListener(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onLoadMore(final int n) {
        // Further pages of mention suggestions reuse the current query held in pendingInput.
        this.activity.fetchMentionSuggestions(n, this.activity.pendingInput);
    }
}
