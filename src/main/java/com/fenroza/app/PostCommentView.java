/*
 * Card for one comment under a post. The constructor inflates the layout, adjusts spacing and
 * routes taps on the like area, the author picture and the reply button to onClick. bindComment
 * stores the comment JSON, fills the author name, colour and picture, and then calls
 * bindCommentBody to render the text with hashtag and mention spans, the timestamp and the like
 * state. onClick toggles likes by editing the stored JSON and tells the PostFeedListener. It also
 * hands the author to the listener for replies, or opens a profile. setPostType and setSearchQuery
 * must be called before bindComment to affect the icons and hashtag highlighting.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;

public final class PostCommentView extends LinearLayout implements View.OnClickListener {
    public LinearLayout contentLayout;

    public TextView commentText;

    public LinearLayout likeLayout;

    JsonObject postTopic;

    public String postId;

    /**
     * Id of the bound comment, set in bindComment and passed to the listener on every like toggle.
     */
    String currentCommentId;

    /**
     * Creator ids equal to this value get a white name in bindComment.
     */
    public String currentUserId;

    /**
     * Equal to PostType.question selects the thank icons, and any other value selects the chat
     * bubble reaction icons.
     */
    String postType;

    private CircularImageView userPictureView;

    private TextView userNameView;

    private TextView likesCountView;

    private TextView timestampView;

    private JsonObject comment;

    private int position;

    private PostFeedAdapter.PostFeedListener listener;

    private ImageView likeButton;

    ImageView onlineStatusIcon;

    private JsonArray mentionUsers;

    /**
     * Starts empty. Hashtags whose text matches it, ignoring case, get the highlighted span.
     */
    private String searchQuery;

    RelativeLayout messageLayout;

    public PostCommentView(Context context, PostFeedAdapter.PostFeedListener listener, String postId, String userId) {
        super(context);
        this.listener = listener;
        this.postId = postId;
        this.currentUserId = userId;
        final View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.new_comments_card, this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final ImageView imageView = (ImageView) this.findViewById(R.id.iv_bg_bubble);
        this.timestampView = (TextView) rootView.findViewById(R.id.activity_post_detail_comment_ts);
        this.messageLayout = (RelativeLayout) rootView.findViewById(R.id.messageLayout);
        imageView.setBackgroundResource(R.drawable.rounded_corner_8dp_bg_white);
        int topMargin = ViewUtils.dpToPx(this.getResources(), 8);
        layoutParams.setMargins(PixelUtils.toPixels(this.getContext(), 0), topMargin, 120, 0);
        ((ViewGroup.MarginLayoutParams) this.messageLayout.getLayoutParams()).topMargin = ViewUtils.dpToPx(this.getResources(), 8);
        this.timestampView.setPadding(8, 0, 0, 0);
        this.commentText = (TextView) rootView.findViewById(R.id.activity_post_detail_comment_text);
        this.likeButton = (ImageView) rootView.findViewById(R.id.activity_post_detail_comment_like_button);
        this.likeLayout = (LinearLayout) rootView.findViewById(R.id.activity_post_detail_comment_like);
        this.likesCountView = (TextView) rootView.findViewById(R.id.activity_post_detail_comment_likes);
        // Registering a listener makes the count clickable, so it consumes its own taps, and they
        // trigger nothing.
        this.likesCountView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
            }
        });
        this.searchQuery = "";
        this.userPictureView = (CircularImageView)rootView.findViewById(R.id.activity_post_detail_comment_user_picture);
        this.userNameView = (TextView)rootView.findViewById(R.id.activity_post_detail_comment_user_name);
        this.onlineStatusIcon = (ImageView) rootView.findViewById(R.id.user_online_status_indicator);
        this.userPictureView.setBorderWidth(1);
        this.likeLayout.setOnClickListener(this);
        this.userPictureView.setOnClickListener(this);
        rootView.findViewById(R.id.activity_post_detail_comment_reply).setOnClickListener(this);
    }

    private String getSearchQuery() {
        return this.searchQuery;
    }

    public final void setSearchQuery(final String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Formats urlized_text and finds hashtag ranges on the plain text from fromHtml. It then
     * builds the spannable from the same fromHtml result so the ranges line up with its
     * characters. Each range is an int pair of start and end offsets.
     */
    private void bindCommentBody() {
        String trim = TextFormatter.formatText(this.comment.getAsJsonPrimitive("urlized_text").getAsString().trim());
        final ArrayList<int[]> hashtags = HashtagSpan.findHashtags(TextFormatter.fromHtml(trim).toString());
        SpannableString spannableString = new SpannableString(TextFormatter.fromHtml(trim));
        // Hashtags equal to the current search query are highlighted
        for (int i = 0; i < hashtags.size(); ++i) {
            final int[] array = hashtags.get(i);
            // The substring is trimmed before comparing, so a range with a trailing space still
            // matches the query.
            if (this.getSearchQuery().equalsIgnoreCase(spannableString.toString().substring(array[0], array[1]).trim())) {
                spannableString.setSpan(new HashtagSpan(this.getContext(), Boolean.TRUE), array[0], array[1], 0);
            }
            else {
                spannableString.setSpan(new HashtagSpan(this.getContext()), array[0], array[1], 0);
            }
        }
        // Mention spans are applied on top of the hashtag spans, keyed by this comment's id.
        this.mentionUsers = this.comment.getAsJsonArray("user_mentions");
        final SpannableString applyMentionSpans = MentionSpan.applyMentionSpans(this.getContext(), spannableString, " post comment ", this.comment.getAsJsonPrimitive("id").getAsString(), this.mentionUsers);
        ViewUtils.setLinkedText(this.getContext(), this.commentText, applyMentionSpans);
        // Web URLs are linked after the spans are in place on the text view.
        Linkify.addLinks(this.commentText, Linkify.WEB_URLS);
        this.timestampView.setText(TimeUtils.getTimeAgo(TimeUtils.parseDate(this.comment.getAsJsonPrimitive("timestamp").getAsString())));
        // num_likes is shown as the server's string. onClick later reads it as an int.
        final String numLikes = this.comment.getAsJsonPrimitive("num_likes").getAsString();
        final boolean likedByUser = this.comment.getAsJsonPrimitive("liked_by_user").getAsBoolean();
        this.likesCountView.setText(numLikes);
        // Question posts use the pink or grey thank icon, and other posts use the liked or plain
        // bubble icon, chosen by liked_by_user.
        if (PostType.question.equals(this.postType)) {
            ImageView imageOfReaction = this.likeButton;
            int imageResourceId;
            if (likedByUser) {
                imageResourceId = R.drawable.thank_pink;
            }
            else {
                imageResourceId = R.drawable.thank_grey;
            }
            imageOfReaction.setImageResource(imageResourceId);
        }
        else {
            ImageView imageOfReaction2 = this.likeButton;
            int imageResourceId2;
            if (likedByUser) {
                imageResourceId2 = R.drawable.chat_bubble_reaction_icon_small_liked;
            }
            else {
                imageResourceId2 = R.drawable.chat_bubble_reaction_icon_small_like;
            }
            imageOfReaction2.setImageResource(imageResourceId2);
        }
    }

    public final void setPostType(String postType) {
        this.postType = postType;
    }

    public final void setPostTopicObj(JsonObject postTopic) {
        this.postTopic = postTopic;
    }

    /**
     * true makes the icon VISIBLE. false makes it GONE, so it takes no space.
     */
    public final void setOnlieStatus(boolean online) {
        int visibility;
        if (online) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        this.onlineStatusIcon.setVisibility(visibility);
    }

    /**
     * Must run before any tap, because onClick reads the stored comment. first_name, last_name, id
     * and profile_picture under created_by are required and throw if absent.
     */
    public final void bindComment(JsonObject comment, int position) {
        boolean isAdmin = false;
        this.position = position;
        this.comment = comment;
        this.currentCommentId = this.comment.getAsJsonPrimitive("id").getAsString();
        final JsonObject createdBy = this.comment.getAsJsonObject("created_by");
        final String firstName = createdBy.getAsJsonPrimitive("first_name").getAsString();
        createdBy.getAsJsonPrimitive("last_name").getAsString();
        final String creatorId = createdBy.getAsJsonPrimitive("id").getAsString();
        // The logged-in user's id comes from the stored user info map, not from currentUserId.
        final String loggedInUserId = AppPrefs.getUserInfoMap().get("id").toString();
        final String pictureUrl = createdBy.getAsJsonPrimitive("profile_picture").getAsString();
        // A missing or malformed is_admin counts as not admin. The exception is logged and isAdmin stays
        // false.
        try {
            // A missing or non-boolean is_admin throws here.
            isAdmin = createdBy.getAsJsonPrimitive("is_admin").getAsBoolean();
        } catch (Exception ex) {
            CrashlyticsCore.getInstance().logException(ex);
        }
        this.userNameView.setText(firstName);
        // Admins and comments by currentUserId get a white name, and everyone else gets dark grey.
        if (isAdmin) {
            this.userNameView.setTextColor(Color.parseColor("#ffffff"));
        } else if (creatorId.equals(this.currentUserId)) {
            this.userNameView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            this.userNameView.setTextColor(Color.parseColor("#4a434e"));
        }
        // The blank placeholder replaces any earlier picture on this view while the URL loads.
        this.userPictureView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        ImageUtils.loadUrlSafe(this.getContext(), pictureUrl, this.userPictureView);
        JsonObject percentageMatchInTopic = null;
        // getAsJsonObject throws ClassCastException when the entry is JSON null or not an object,
        // and then the value stays null.
        try {
            percentageMatchInTopic = this.comment.getAsJsonObject("percentage_match_in_topic");
        } catch (ClassCastException ex2) {
        }
        if (!isAdmin) {
            if (loggedInUserId.equals(creatorId)) {
                new StringBuilder("(").append(this.getContext().getString(R.string.activity_post_detail_loggedin_user_text)).append(")");
            } else {
                if (percentageMatchInTopic != null && this.comment.getAsJsonPrimitive("percentage_match").getAsFloat() > 0.0f) {
                    percentageMatchInTopic.getAsJsonPrimitive("topic").getAsString();
                }
            }
        }
        // The body is bound last, after comment and postType are in place.
        this.bindCommentBody();
    }

    /**
     * The context is cast to MainActivity, so the card must be hosted there, and bindComment must
     * have run so comment is set.
     */
    public final void onClick(View view) {
        MainActivity activity = (MainActivity)this.getContext();
        final JsonObject createdBy = this.comment.getAsJsonObject("created_by");
        final String creatorId = createdBy.getAsJsonPrimitive("id").getAsString();
        switch (view.getId()) {
            case R.id.activity_post_detail_comment_like:
                FenrozaApp.logEvent("Liked a comment");
                final boolean equals = PostType.question.equals(this.postType);
                // Already liked, so this unlikes. The count drops by one but never below zero, so
                // 5 becomes 4 and 0 stays 0. The stored JSON is updated first so a later rebind
                // shows the new state, and then the listener gets false.
                if (this.comment.getAsJsonPrimitive("liked_by_user").getAsBoolean()) {
                    int numLikes = this.comment.getAsJsonPrimitive("num_likes").getAsInt();
                    if (numLikes > 0) {
                        --numLikes;
                    }
                    this.comment.addProperty("num_likes", numLikes);
                    this.comment.addProperty("liked_by_user", false);
                    this.likesCountView.setText(Integer.toString(numLikes));
                    this.likeButton.setImageResource(equals ? R.drawable.thank_grey : R.drawable.chat_bubble_reaction_icon_small_like);
                    this.likeButton.setSoundEffectsEnabled(false);
                    this.listener.onActionToggled(this.currentCommentId, false);
                }
                else {
                    // Not yet liked, so the count rises by one, for example 4 becomes 5.
                    // liked_by_user becomes true, and the listener gets true.
                    final int numLikes = this.comment.getAsJsonPrimitive("num_likes").getAsInt() + 1;
                    this.comment.addProperty("num_likes", numLikes);
                    this.comment.addProperty("liked_by_user", true);
                    this.likesCountView.setText(Integer.toString(numLikes));
                    this.likeButton.setSoundEffectsEnabled(false);
                    this.likeButton.setImageResource(equals ? R.drawable.thank_pink : R.drawable.chat_bubble_reaction_icon_small_liked);
                    this.listener.onActionToggled(this.currentCommentId, true);
                }
                // Runs after either branch, so both liking and unliking bounce the icon.
                ViewUtils.bounce(likeButton);
                return;
            case R.id.activity_post_detail_comment_reply:
                // The created_by JSON is mapped to a User with Gson and handed to the listener to
                // reply to that author.
                User user = new GsonBuilder().create().fromJson(createdBy, User.class);
                this.listener.onUserClicked(user);
                return;
            case R.id.activity_post_detail_comment_user_layout:
            case R.id.activity_post_detail_comment_user_picture:
                // The own profile opens the account screen
                if (AppPrefs.isCurrentUserId(creatorId)) {
                    activity.startActivity(new Intent(activity, AccountActivity.class));
                    return;
                }
                // Any other author opens the profile screen with that author's id.
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("argUserID", creatorId);
                activity.startActivity(intent);
                return;
            default:
                return;
        }
    }
}
