/*
 * Turns a Gson array of feed entries into a mixed list of card views under the header/footer base
 * adapter. getContentItemViewType reads each entry's post.is_video and type fields to pick a
 * numeric view type, onCreateContentViewHolder builds the matching custom view or, for videos, a
 * FeedPostHolder, and onBindContentViewHolder copies the entry's JSON into it. The entries are
 * held twice, in the feedItems array used for counting and lookup and in the items list that video
 * holders read from, and appendItems, setItems and insertItem update both before notifying.
 * Listeners and the showHeader and compactMode flags are applied only when a view is created.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.common.viewholder.InviteCardView;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.feed.cardview.FeedRateUsCardView;
import com.fenroza.app.features.feed.cardview.PollSuggestionCardView;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class MainFeedAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Attached to post cards and video holders only if non-null when each view is created; views
     * already built keep whatever they got.
     */
    public FeedCardListener feedListener;
    public ItemEventListener recommendListener;
    public JsonArray feedItems;
    public Boolean showHeader;
    public boolean compactMode;
    public int likedPostPosition;
    Context context;
    private YouTubeHelperManager playerHelper = null;
    /**
     * Parallel list of the same JsonObject instances as feedItems, read by video holders when they
     * bind.
     */
    private ArrayList<JsonObject> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Every element of feedItems must be a JSON object, since getAsJsonObject throws otherwise.
     * playerHelper replaces the default null only when given, and likedPostPosition falls back to
     * 4 when the preference is missing.
     */
    public MainFeedAdapter(Context context, JsonArray feedItems, Boolean showHeader, Boolean compactMode, YouTubeHelperManager playerHelper) {
        this.context = context;
        this.feedItems = feedItems;
        for (int i = 0; i < feedItems.size(); i++) {
            items.add(feedItems.get(i).getAsJsonObject());
        }
        this.showHeader = showHeader;
        this.compactMode = compactMode;
        if (playerHelper != null) this.playerHelper = playerHelper;
        likedPostPosition = AppPrefs.getPreferences().getInt("recommend_liked_post_card_postion", 4);
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes feedItems directly, so it counts content rows only.
        JsonObject post = getItem(position);
        final FeedPostCardView postView;
        // Types 7 to 10 need no per-entry data and keep the setup they got at creation.
        switch (getContentItemViewType(position)) {
            case 0:
                // The entry must carry title, topic.topic, people_to_meet, image, preview_link and
                // preview_image, as the lookups below read them without checks.
                RecommendCardView recommendCardView = (RecommendCardView) (holder.itemView);
                recommendCardView.cardData = post;
                recommendCardView.position = position;
                recommendCardView.titleTextView.setText(post.getAsJsonPrimitive("title").getAsString());
                String topic = post.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();
                JsonArray locations = post.getAsJsonArray("people_to_meet");
                // Exactly one person to meet turns the card into a suggestion for that person;
                // zero or several fall back to the topic name and clear any suggestion left from a
                // previous bind.
                if (locations.size() == 1) {
                    recommendCardView.suggestion = new SuggestionToMeet(locations.get(0).getAsJsonObject());
                    recommendCardView.interestNameTextView.setText(recommendCardView.suggestion.name);
                } else {
                    recommendCardView.suggestion = null;
                    recommendCardView.interestNameTextView.setText(topic);
                }
                String postImage = post.getAsJsonPrimitive("image").getAsString();
                String previewLink =  post.getAsJsonPrimitive("preview_link").getAsString();
                String previewImage = post.getAsJsonPrimitive("preview_image").getAsString();
                // Sources are tried in order and the first non-empty one decides the branch; the
                // suggestion's image is used only when image, preview_image and preview_link are
                // all empty and a suggestion exists.
                if (!postImage.equals("")){
                    ImageUtils.loadUrlSafe(recommendCardView.context, postImage, recommendCardView.postImage);
                } else if( !previewImage.equals("")){
                    ImageUtils.loadUrlSafe(recommendCardView.context, previewImage, recommendCardView.postImage);
                } else if (! previewLink.equals("")) {
                    ImageUtils.loadUrlSafe(recommendCardView.context, previewImage, recommendCardView.postImage);
                } else if (recommendCardView.suggestion != null) {
                    ImageUtils.loadUrlSafe(recommendCardView.context, recommendCardView.suggestion.imageUrl, recommendCardView.postImage);
                }
                break;
            case 1:
            case 2:
                postView = (FeedPostCardView) (holder.itemView);
                postView.cardJson = post;
                postView.feedPosition = position;
                // Reset before reading the new entry because the view is recycled; these fields
                // would otherwise carry over from the last post shown in it.
                postView.videoId = null;
                postView.education = "";
                postView.workplace= "";
                postView.designation = "";
                postView.highlightArrow.setVisibility(View.GONE);
                postView.postJson = post.getAsJsonObject("post");

                // Only an object-valued comment is kept; a missing key, a JSON null or a primitive
                // leaves firstCommentJson null.
                if (post.has("comment") && post.get("comment") instanceof JsonObject) {
                    postView.firstCommentJson = post.getAsJsonObject("comment");
                } else postView.firstCommentJson = null;

                // A present but empty reason_message_urlized gives the same empty draft as a
                // missing one.
                if (post.has("reason_message_urlized") && !post.getAsJsonPrimitive("reason_message_urlized").getAsString().equals("") ) {
                    postView.commentDraft = post.getAsJsonPrimitive("reason_message_urlized").getAsString();
                } else {
                    postView.commentDraft = "";
                }
                // Called last so it sees every field set above.
                postView.refreshViews();
                break;
            case 11:
                FeedPostHolder feedPostHolder = (FeedPostHolder) holder;
                // Reads from items rather than feedItems; both hold the same object at this
                // position as long as the update methods keep them aligned.
                feedPostHolder.bindPost(items.get(position), position);
                break;
            case 4:
                FeedPeopleListView peopleView = (FeedPeopleListView)(holder.itemView);
                peopleView.headerLabel.setText(post.getAsJsonPrimitive("user_message").getAsString());
                // The nested list adapter is notified after the new users array is swapped in, so
                // it redraws with this entry's users.
                peopleView.feedItems = post.getAsJsonArray("users");
                peopleView.adapter.notifyDataSetChanged();
                break;
            case 5:
                CityEventsView eventsView = (CityEventsView)(holder.itemView);
                eventsView.preferences = post;
                JsonArray events = post.getAsJsonArray("meetups");
                // An empty meetups array hides the whole container; otherwise a new MeetupsAdapter
                // is attached on each bind, showing one card per meetup plus a trailing plan card.
                eventsView.eventCount = events.size();
                if (eventsView.eventCount > 0) {
                    eventsView.eventsContainer.setVisibility(View.VISIBLE);
                    eventsView.eventsList.setHasFixedSize(true);
                    eventsView.eventsList.setLayoutManager(new LinearLayoutManager(eventsView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    eventsView.eventsList.setAdapter(new MeetupsAdapter(eventsView.getContext(), events));
                    eventsView.eventsList.setVisibility(View.VISIBLE);
                } else {
                    eventsView.eventsContainer.setVisibility(View.GONE);
                }
                // show_in_feed sets the expanded state and header, overwriting whatever state the
                // recycled view had.
                eventsView.expanded = post.getAsJsonPrimitive("show_in_feed").getAsBoolean();
                eventsView.updateHeader(eventsView.expanded);
                break;
            case 6:
                PollSuggestionCardView pollSuggestionCardView = (PollSuggestionCardView)holder.itemView;
                pollSuggestionCardView.cardLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }
        // Every type, including those with no bind work, is tagged with its content position.
        holder.itemView.setTag(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        // The inflater is cached and rebuilt only when the parent's context differs from the one
        // it was made from.
        if (inflater == null || inflater.getContext() != parent.getContext()) inflater = LayoutInflater.from(parent.getContext());
        boolean isRowView = false;
        View itemView;
        switch (viewType) {
            case 0:
                RecommendCardView recommendCardView = new RecommendCardView(context);
                if (recommendListener != null) recommendCardView.setRecommendCardListener(recommendListener);
                recommendCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = recommendCardView;
                break;
            case 1:
                // Types 1 and 2 differ only in the integer passed to FeedPostCardView: 2 for
                // regular posts, 3 for square book cards.
                FeedPostCardView postCardView = new FeedPostCardView(context, 2);
                // recommendListener is attached only alongside a non-null feedListener.
                if (feedListener != null) {
                    postCardView.setFeedCardListener(feedListener);
                    postCardView.setRecommendCardListener(recommendListener);
                }
                // showHeader is a Boolean unboxed here, so it must be non-null by the time post
                // cards are created.
                if (showHeader) postCardView.hasLoaded = true;
                if (compactMode) postCardView.isFollowing = true;
                postCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = postCardView;
                break;
            case 2:
                postCardView = new FeedPostCardView(context, 3);
                if (feedListener != null) {
                    postCardView.setFeedCardListener(feedListener);
                    postCardView.setRecommendCardListener(recommendListener);
                }
                if (showHeader) postCardView.hasLoaded = true;
                if (compactMode) postCardView.isFollowing = true;
                postCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = postCardView;
                break;
            case 4:
                FeedPeopleListView recommendedPeopleView = new FeedPeopleListView(context);
                recommendedPeopleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = recommendedPeopleView;
                break;
            case 5:
                CityEventsView eventsView = new CityEventsView(context);
                eventsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = eventsView;
                break;
            case 6:
                PollSuggestionCardView pollSuggestionCardView = new PollSuggestionCardView(context);
                pollSuggestionCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = pollSuggestionCardView;
                break;
            case 7:
                FeedRateUsCardView feedRateUsCardView = new FeedRateUsCardView(context);
                feedRateUsCardView.enjoyingLayout.setVisibility(View.VISIBLE);
                feedRateUsCardView.ratingLayout.setVisibility(View.GONE);
                feedRateUsCardView.feedbackLayout.setVisibility(View.GONE);
                feedRateUsCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = feedRateUsCardView;
                break;
            case 8:
                InviteCardView inviteCardView = createInviteCard(false);
                inviteCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = inviteCardView;
                break;
            case 9:
                inviteCardView = createInviteCard(true);
                inviteCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = inviteCardView;
                break;
            case 10:
                WorldwideDividerView dividerView = new WorldwideDividerView(context);
                dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView = dividerView;
                break;
            case 11:
                // Inflated against the parent without attaching, so the row keeps the layout
                // params defined in its XML.
                itemView = inflater.inflate(R.layout.youtube_feed_card_layout, parent, false);
                isRowView = true;
                break;
            default:
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = layoutInflater.inflate(R.layout.view_all_empty, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
        // Only the video row gets a FeedPostHolder wired to the shared player helper; every other
        // view is wrapped in a GenericViewHolder.
        if (isRowView) {
            FeedPostHolder youtubeHolder = new FeedPostHolder(playerHelper, itemView, context);

            if (feedListener != null) youtubeHolder.actionListener = feedListener;
            // deleteListener is assigned even when null, whereas actionListener is set only when a
            // feed listener exists.
            youtubeHolder.deleteListener = recommendListener;
            if (compactMode) youtubeHolder.following = true;
            return youtubeHolder;
        } else {
            new GenericViewHolder(itemView);
            return new GenericViewHolder(itemView);
        }
    }

    @Override
    public final int getContentCount() {
        return feedItems.size();
    }

    @Override
    public final int getContentItemViewType(int position) {
        String type = "";
        JsonObject post = null;
        // A failed lookup is logged to Crashlytics and type stays empty.
        try {
            post = getItem(position);
            type =  post.getAsJsonPrimitive("type").getAsString();
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
        // check if video comes first
        JsonObject postData = post.getAsJsonObject("post");
        boolean isVideo = postData != null ? postData.getAsJsonPrimitive("is_video").getAsBoolean() : false;
        if (isVideo) {
            return 11;
        } else if ("TYPE_RECOMMEND_LIKED_POST".equals(type)) { // if video is not coming
            return 0;
        } else if ("FEED_POST".equals(type) || "RECOMM_POST".equals(type)) {
            final JsonObject jsonPost = post.getAsJsonObject("post");
            jsonPost.getAsJsonPrimitive("type").getAsString();
            String topic = jsonPost.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();
            final String previewImage = jsonPost.getAsJsonPrimitive("preview_image").getAsString();
            boolean hasImage = !previewImage.isEmpty();
            boolean isSquareCard = hasImage && "BOOKS".equals(topic.toUpperCase());
            return isSquareCard ? 2 : 1;
        } else if ("RECOMM_POLL".equals(type)) {
            return 6;
        } else if ("FEED_INVITE".equals(type)) {
            return 8;
        } else if ("FEED_END".equals(type)) {
            return 9;
        } else if ("WORLDWIDE_DIVIDER".equals(type)) {
            return 10;
        } else if ("FEED_MEETUPS".equals(type)) {
            return 5;
        } else if("FEED_USERS".equals(type)){
            return 4;
        } else if ("SHOW_RATE_US".equals(type)){
            return 7;
        } else {
            // Unknown types, and an empty type left by a failed type lookup, render as the
            // divider, same as WORLDWIDE_DIVIDER.
            return 10;
        }
    }

    /**
     * endFlag picks the end-of-feed look, gray with the extra footer for FEED_END, versus red
     * without it for FEED_INVITE. The action click needs context to be an Activity whose layout
     * holds create_post_button, and forwards the tap to that button.
     */
    private InviteCardView createInviteCard(boolean endFlag) {
        InviteCardView inviteCardView = new InviteCardView(context);
        inviteCardView.setDescriptionText(R.string.desc_feed_invite_no_clg);
        inviteCardView.setHeaderText(R.string.header_feed_invite);
        inviteCardView.setActionText(R.string.button_feed_invite);
        inviteCardView.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                View view = activity.findViewById(R.id.create_post_button);
                view.performClick();
            }
        });
        if (endFlag) {
            inviteCardView.setColorScheme(InviteCardView.ColorScheme.GRAY);
            inviteCardView.showExtraFooter();
        } else {
            inviteCardView.setColorScheme(InviteCardView.ColorScheme.RED);
            inviteCardView.hideExtraFooter();
        }
        return inviteCardView;
    }

    /**
     * Appends to both collections so feedItems and items stay index-aligned; the whole list is
     * then redrawn rather than notified as a range.
     */
    public final void appendItems(JsonArray feedItems) {
        this.feedItems.addAll(feedItems);
        for (int i = 0; i < feedItems.size(); i++) {
            JsonObject post = feedItems.get(i).getAsJsonObject();
            items.add(post);
        }
        notifyDataSetChanged();
    }

    public final void setItems(JsonArray feedItems) {
        // Keeps the caller's array itself, so later appendItems or insertItem calls change that
        // array too.
        this.feedItems = feedItems;
        this.items = new ArrayList<>();
        for (int i = 0; i < feedItems.size(); i++) {
            JsonObject post = feedItems.get(i).getAsJsonObject();
            items.add(post);
        }
        notifyDataSetChanged();
    }

    private JsonObject getItem(int position) {
        // The cast means every element must be a JsonObject; any other element type throws
        // ClassCastException.
        return (JsonObject) feedItems.get(position);
    }

    /**
     * The list grows by one and the items from position on move one place down.
     */
    public final void insertItem(int position, JsonObject post) {
        // The array is grown by appending post, then each slot above position takes its left
        // neighbour. For [A, B, C] with X at 1: [A, B, C, X], then [A, B, C, C], [A, B, B, C], and
        // finally [A, X, B, C]. position must lie between 0 and the old size.
        feedItems.add(post);
        for (int i = (feedItems.size() - 1); i > position; i--) {
            feedItems.set(i, feedItems.get(i-1));
        }
        feedItems.set(position, post);
        items.add(position, post);
        // The header count is added because the base adapter's positions start after its headers.
        notifyItemInserted(getHeaderCount() + position);
    }
}
