package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Applies one page of comments; refresh clears the list first, and targetId, when set, scrolls to
 * that comment.
 */
final class PostDetailActivity$LoadCommentsCallback implements Callback
{
    final PostDetailActivity activity;
    final boolean refresh;
    final String targetId;
    
    PostDetailActivity$LoadCommentsCallback(final PostDetailActivity activity, final boolean refresh, final String targetId) {
        this.activity = activity;
        this.refresh = refresh;
        this.targetId = targetId;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
    }
    
    @Override
    public final void success(final Object o, final Response response) {
        final JsonItem apiResponse = (JsonItem)o;
        // The loading indicator is hidden even when the response is rejected.
        this.activity.postCard.setLoadingVisible(false);
        final JsonMap json = apiResponse.asMap();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            final int asInt = json.getPrimitive("page").asInt();
            PostDetailActivity.updateCommentsPage(this.activity, json, asInt);
            final JsonList array = json.getList("post_comments");
            // likeInProgress is set when a page comes back empty and cleared when a page has
            // comments.
            if (array.size() == 0 && !this.activity.likeInProgress) {
                this.activity.likeInProgress = true;
            }
            else if (array.size() > 0) {
                this.activity.likeInProgress = false;
            }
            if (this.refresh) {
                final CommentsAdapter adapter = this.activity.commentsAdapter;
                // The lists are replaced rather than edited, and the adapter is notified once.
                if (adapter.comments.size() > 0) {
                    adapter.comments = new JsonList();
                }
                if (adapter.extraComments.size() > 0) {
                    adapter.extraComments = new JsonList();
                }
                adapter.notifyDataSetChanged();
            }
            // With minPosition 2 and maxPosition 3, page 4 is prepended, page 1 appended, and page
            // 2 adds nothing.
            if (asInt > this.activity.maxPosition) {
                this.activity.commentsAdapter.prependItems(array);
            }
            else if (asInt < this.activity.minPosition) {
                this.activity.commentsAdapter.appendItems(array);
            }
            if (this.targetId != null) {
                // look up the list position of the comment with the target id
                final CommentsAdapter adapter = this.activity.commentsAdapter;
                int index = -1;
                for (int i = 0; i < adapter.comments.size(); i++) {
                    if (adapter.comments.get(i).asMap().getPrimitive("id").asString().equals(this.targetId)) {
                        index = i;
                        break;
                    }
                }
                int positionForId = -1;
                if (index >= 0) {
                    // The list position adds the header rows: with one header, comment index 4 is
                    // position 5.
                    positionForId = index + adapter.getHeaderCount();
                }
                if (positionForId >= 0) {
                    this.activity.commentsList.post(new PostDetailActivity$LoadCommentsCallback$ScrollToPosition(this, positionForId));
                }
            }
            else if (this.activity.loadingMore) {
                PostDetailActivity.showLoadingFooter(this.activity);
                this.activity.commentsList.post(new PostDetailActivity$LoadCommentsCallback$ScrollToPositionAndStop(this, -1 + this.activity.commentsAdapter.getContentCount()));
            }
            PostDetailActivity.onCommentsLoaded(this.activity);
            // The suggested comment is offered only on page 1 of a recommend post that has a
            // creator and no suggestion text yet.
            if (!AppPrefs.isEmpty(this.activity.creatorId) && PostTypes.RECOMMEND.equals(this.activity.postType) && this.activity.suggestedComment.equals((Object)"") && asInt == 1) {
                PostDetailActivity.showSuggestedComment(this.activity, true);
            }
            PostDetailActivity.updatePageState(this.activity, asInt);
            this.activity.postCard.setCommentsCount(this.activity.commentCount);
        }
    }
}
