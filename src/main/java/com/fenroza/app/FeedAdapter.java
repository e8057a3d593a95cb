/*
 * Feeds a list of FeedPost items into a RecyclerView through the header/footer base adapter, which
 * asks for content counts, types and holders by content position. getContentItemViewType gives 2
 * for posts whose type equals bannerAdType and 0 for the rest. onCreateContentViewHolder builds a
 * ContentCardView for 0 and an inflated native-ad layout with a FacebookAdView helper for any
 * other type, and onBindContentViewHolder fills whichever holder matches. The items list is the
 * caller's own list, changed in place by the prepend and append methods with each insert notified
 * one by one.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenroza.app.features.feed.cardview.ContentCardView;
import com.fenroza.app.features.feed.cardview.PostClickListener;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class FeedAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Compared with FeedPost.type by equals, so the match is exact and case-sensitive.
     */
    public static String bannerAdType = "BANNER_AD";

    public ArrayList<FeedPost> items;
    /**
     * Last index found by postFirstVideoInRange; it keeps its old value when no video is found.
     */
    int videoPosition;
    private Context context;

    public FeedAdapter(Context context, ArrayList<FeedPost> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getContentItemViewType(position) == 0) {
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            FeedPost post = items.get(position);

            ContentCardView postView = feedViewHolder.cardView;
            postView.post = post;
            postView.position = position;

            postView.videoView.setReleaseOnDetachFromWindow(false);
            if (post.isVideo()) {
                postView.playIcon.setVisibility(View.VISIBLE);
            } else {
                postView.playIcon.setVisibility(View.GONE);
            }
            // An empty image string skips bindPostImage entirely, so nothing is loaded for this post.
            if (!postView.post.getImage().isEmpty()) {
                String image = postView.post.getImage();
                // Both dimensions must be non-zero for the real size to be passed; otherwise 1 by
                // 1 is used, so a post with width 0 and height 400 is bound as 1 by 1.
                if (postView.post.imageWidth != 0.0F && postView.post.imageHeight != 0.0F) {
                    postView.bindPostImage(image, postView.post.imageWidth, postView.post.imageHeight, postView.post.dominantColor);
                } else {
                    postView.bindPostImage(image, 1.0F, 1.0F, postView.post.dominantColor);
                }
            }
            postView.user = postView.post.getUser();
            postView.setTextViewUserName(postView.user.firstName);
            postView.setImageViewUserProfilePic(postView.user.profilePicture);
            // A new listener is built on each bind so it carries the position of this bind.
            postView.setOnClickListener(new PostClickListener(postView, position));
        } else if (getContentItemViewType(position) == 2){
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            // adHelper is created only by the View constructor, so a holder built from a
            // ContentCardView has it null and nothing loads.
            if (feedViewHolder.adHelper != null){
                feedViewHolder.adHelper.loadAd();
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ContentCardView postView = new ContentCardView(parent.getContext());
            // Match-parent width and wrap-content height are set here because the view is built in
            // code rather than inflated into the parent.
            postView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FeedViewHolder(postView);
        } else {
            // Inflated with a null root, so the layout's root layout params are not resolved
            // against the list.
            return new FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_native_ad, null));
        }
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id shifts whenever items are inserted before it.
        return position;
    }

    @Override
    public final int getContentItemViewType(int position) {
        return items.get(position).type.equals(bannerAdType) ? 2 : 0;
    }

    /**
     * Inserting the k-th new post at index k keeps the batch's order at the head: items [A, B]
     * plus [X, Y] becomes [X, Y, A, B], notified at 0 then 1. Positions passed to
     * notifyItemInserted are content indexes with no header offset added.
     */
    public final void prependItems(ArrayList<FeedPost> feedPosts) {
        for (int x = 0; x < feedPosts.size(); x++) {
            items.add(x, feedPosts.get(x));
            notifyItemInserted(x);
        }
    }

    public final void appendItems(ArrayList<FeedPost> feedPosts) {
        // Each post lands at startItemPosition + x, keeping batch order after the old last item;
        // with 3 existing items the batch goes to 3, 4 and so on.
        int startItemPosition = items.size();
        for (int x = 0; x < feedPosts.size(); x++) {
            items.add(startItemPosition + x, feedPosts.get(x));
            notifyItemInserted(startItemPosition + x);
        }
    }

    public final void prependItem(FeedPost feedPost) {
        items.add(0, feedPost);
        notifyItemInserted(0);
    }

    public final void postFirstVideoInRange(int start, int end) {
        // Either bound at -1 means there is no visible range, so nothing is posted; otherwise the
        // range is inclusive and both ends must be valid indexes into items.
        if(start == -1 || end == -1) return;
        for (int i=start; i<=end; i++) {
            if (items.get(i).isVideo()) {
                videoPosition = i;
                // Only the first video in the range is broadcast, as a ListPosition on the default
                // EventBus; with no video nothing is posted.
                EventBus.getDefault().post(new ListPosition(videoPosition));
                break;
            }
        }
    }

    /**
     * Holds either a card view or an ad helper depending on which constructor built it; the other
     * field stays null.
     */
    final class FeedViewHolder extends RecyclerView.ViewHolder {

        ContentCardView cardView;
        FacebookAdView adHelper;

        public FeedViewHolder(ContentCardView postView) {
            super(postView);
            this.cardView = postView;
        }

        public FeedViewHolder(View itemView) {
            super(itemView);
            adHelper = new FacebookAdView(itemView.getContext(), itemView);
        }
    }
}
