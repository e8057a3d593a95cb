package com.fenroza.app;

final class MentionListScrollListener extends EndlessScrollListener
{
    final PostDetailActivity activity;
    
    MentionListScrollListener(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onLoadMore(final int page) {
        // Further pages of mention suggestions reuse the current query held in pendingInput.
        this.activity.fetchMentionSuggestions(page, this.activity.pendingInput);
    }
}
