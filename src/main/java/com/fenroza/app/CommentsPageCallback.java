package com.fenroza.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import android.widget.Toast;

/**
 * Applies one page of comments; refresh clears the list first, and targetId, when set, scrolls to
 * that comment.
 */
final class CommentsPageCallback implements Callback
{
    final PostDetailActivity activity;
    final boolean refresh;
    final String targetId;
    
    CommentsPageCallback(final PostDetailActivity activity, final boolean refresh, final String targetId) {
        this.activity = activity;
        this.refresh = refresh;
        this.targetId = targetId;
    }
    
    @Override
    public final void failure(final RetrofitError retrofitError) {
        this.activity.postCardView.setLoadingVisible(false);
        Toast.makeText(this.activity, "Could not load comments.", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void success(final Object reply, final Response response) {
        final ApiResponse apiResponse = (ApiResponse)reply;
        // The loading indicator is hidden even when the response is rejected.
        this.activity.postCardView.setLoadingVisible(false);
        final JsonObject json = apiResponse.getAsJsonObject();
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            final int page = json.getAsJsonPrimitive("page").getAsInt();
            this.activity.onCommentsPageLoaded(json, page);
            final JsonArray array = json.getAsJsonArray("post_comments");
            // likeInProgress is set when a page comes back empty and cleared when a page has
            // comments.
            if (array.size() == 0 && !this.activity.likeInProgress) {
                this.activity.likeInProgress = true;
            }
            else if (array.size() > 0) {
                this.activity.likeInProgress = false;
            }
            if (this.refresh) {
                final PostFeedAdapter adapter = this.activity.commentsAdapter;
                // The lists are replaced rather than edited, and the adapter is notified once.
                if (adapter.serverItems.size() > 0) {
                    adapter.serverItems = new JsonArray();
                }
                if (adapter.newItems.size() > 0) {
                    adapter.newItems = new JsonArray();
                }
                adapter.notifyDataSetChanged();
            }
            // With minPosition 2 and maxPosition 3, page 4 is prepended, page 1 appended, and page
            // 2 adds nothing.
            if (page > this.activity.maxPosition) {
                this.activity.commentsAdapter.prependItems(array);
            }
            else if (page < this.activity.minPosition) {
                this.activity.commentsAdapter.appendItems(array);
            }
            if (this.targetId != null) {
                // look up the list position of the comment with the target id
                final PostFeedAdapter adapter = this.activity.commentsAdapter;
                int index = -1;
                for (int i = 0; i < adapter.serverItems.size(); i++) {
                    if (adapter.serverItems.get(i).getAsJsonObject().getAsJsonPrimitive("id").getAsString().equals(this.targetId)) {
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
                    this.activity.commentsList.post(new CommentsScrollToPosition(this, positionForId));
                }
            }
            else if (this.activity.loadingMore) {
                this.activity.showLoadingFooter();
                this.activity.commentsList.post(new CommentsScrollToPositionAndStop(this, -1 + this.activity.commentsAdapter.getContentCount()));
            }
            this.activity.onCommentsLoaded();
            // The suggested comment is offered only on page 1 of a recommend post that has a
            // creator and no suggestion text yet.
            if (!AppPrefs.isEmpty(this.activity.creatorId) && PostType.recommend.equals(this.activity.postType) && this.activity.suggestedComment.equals("") && page == 1) {
                this.activity.showSuggestions(true);
            }
            this.activity.updatePositions(page);
            this.activity.postCardView.setCommentsCount(this.activity.commentCount);
        }
    }
}
