/*
 * Renders search results from a JSON array and picks a view for each item by its obj_type: a
 * FeedPostCardView for posts, a PostCommentView for comments, an end marker, or an empty view for
 * anything else. getItemViewType maps the same cases to 0 to 3 and getViewTypeCount reports 4. A
 * recycled view handed back to getView is therefore of the kind built for that position, which its
 * casts rely on. The current query goes to every post and comment view on each bind.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.makefriends.status.video.R;

public final class SearchResultsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Passed only to newly built comment views; a recycled comment view keeps the listener it was
     * built with.
     */
    PostFeedAdapter.PostFeedListener listener;
    /**
     * Read on every bind, so a new query shows up the next time a row is drawn.
     */
    public String query;
    public JsonArray results;

    public SearchResultsAdapter(Context context, JsonArray results,
                                PostFeedAdapter.PostFeedListener listener) {
        this.context = context;
        this.results = results;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return results.size();
    }

    @Override
    public final Object getItem(int position) {
            return results.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, which fits hasStableIds returning false.
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        JsonObject item = (JsonObject) getItem(position);
        String objType = "";
        // obj_type is read only when it is present and not a JsonNull instance. Otherwise the item gets
        // the empty view.
        if (item.has("obj_type") && !(item.get("obj_type") instanceof JsonNull))
            objType = item.getAsJsonPrimitive("obj_type").getAsString();
        if (FeedItemType.post.equalsIgnoreCase(objType)) {
            FeedPostCardView postCardView;
            if (view != null)
                postCardView = (FeedPostCardView) view;
            else
                postCardView = new FeedPostCardView(context, 2);
            // Post cards are rebound on every call and their comment and write-comment sections
            // are hidden each time, since a card may be reused.
            postCardView.setSearchQuery(query);
            postCardView.setPostData(item);
            postCardView.findViewById(R.id.linearlayout_comment_section).setVisibility(View.GONE);
            postCardView.findViewById(R.id.linearlayout_write_comment_section).setVisibility(View.GONE);
            return postCardView;
        }
        // Comment items must carry post_id and post_op_id; both go to the constructor for a new
        // view and are written again below for a reused one.
        if (FeedItemType.postComment.equalsIgnoreCase(objType)) {
            String postOpId = item.getAsJsonPrimitive("post_op_id").getAsString();
            String postId = item.getAsJsonPrimitive("post_id").getAsString();
            PostCommentView commentView;
            if (view != null)
                commentView = (PostCommentView) view;
            else {
                commentView = new PostCommentView(context, listener, postId, postOpId);
                View rootView = commentView.findViewById(R.id.root_view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    rootView.setElevation(2.0F);
                // The margins are in pixels.
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(16, 0, 16, 16);
                rootView.setLayoutParams(layoutParams);
                rootView.setBackgroundResource(R.drawable.rounded_corner_white_4);
                commentView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                commentView.contentLayout.setVisibility(View.GONE);
                PostCommentOpenClickListener openListener = new PostCommentOpenClickListener(commentView);
                commentView.likeLayout.setOnClickListener(openListener);
                commentView.commentText.setOnClickListener(openListener);
                commentView.setOnClickListener(openListener);
            }
            commentView.setSearchQuery(query);
            commentView.postId = postId;
            commentView.currentUserId = postOpId;
            // The list position is passed along with the item on every bind.
            commentView.bindComment(item, position);
            return commentView;
        }
        // End and empty rows are inflated fresh on every call and ignore the recycled view.
        if (FeedItemType.resultsEnd.equalsIgnoreCase(objType))
            return LayoutInflater.from(context).inflate(R.layout.view_search_end, null);
        else
            return LayoutInflater.from(context).inflate(R.layout.view_all_empty, null);
    }

    @Override
    public final int getItemViewType(int position) {
        JsonObject item = (JsonObject) getItem(position);
        if (item.has("obj_type") && !(item.get("obj_type") instanceof JsonNull)) {
            String objType = item.getAsJsonPrimitive("obj_type").getAsString();
            if (FeedItemType.post.equalsIgnoreCase(objType))
                return 0;
            if (FeedItemType.postComment.equalsIgnoreCase(objType))
                return 1;
            if (FeedItemType.resultsEnd.equalsIgnoreCase(objType))
                return 2;
        }
        // A missing, null or unknown obj_type falls into type 3, the empty-view case in getView,
        // so both methods agree on every item.
        return 3;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover all four values that getItemViewType returns, 0 to 3.
        return 4;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }
}
