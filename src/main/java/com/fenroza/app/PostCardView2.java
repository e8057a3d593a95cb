/*
 * Handles taps on a post card: toggling likes on the post or comment, opening post or meetup
 * details, showing the options menu and opening the link preview. The PostCardView-based
 * constructor takes the card's count text, like icon, post id, post JSON, share link and menu
 * listener, and onClick reads them. A like tap changes the count text and icon at once, tells the
 * PostActionListener, then sends the like or unlike request. The matching callback writes the new
 * liked flag and count into the same nested JsonObject on success, so the next tap reads the
 * updated state.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.features.meetups.MeetupDetailsActivity;
import com.makefriends.status.video.R;

public final class PostCardView2 extends LinearLayout implements
        View.OnClickListener {

    /**
     * Card type for which setCardType hides cardContainer.
     */
    public static String SIMILARITY_CARD_TYPE = "SIMILARITY_CARD";
    public static String MYPOST_CARD_TYPE = "MYPOST_CARD";
    private String cardType;
    /**
     * Told of each like toggle before its request is sent; may be null, so every call is guarded.
     */
    private PostActionListener listener;
    /**
     * Handles the options menu's item clicks; handed to each popup that showPopupMenu builds.
     */
    private PopupMenu.OnMenuItemClickListener menuClickListener;
    private TextView likeCountView;
    private ImageView likeIcon;
    private String postId;
    /**
     * The feed entry: holds activity_type, a post object and, for comment activities, a comment
     * object, and the like callbacks write into those nested objects.
     */
    private JsonObject postData;
    private StringCallback commentActionListener;

    /**
     * Title and text taps use this only when postId is null.
     */
    private String meetupId;

    public final void setCardType(String cardType) {
        this.cardType = cardType;
        // cardContainer may be null, in which case the hide is skipped but the type is still
        // stored.
        if (SIMILARITY_CARD_TYPE.equals(cardType)) {
            if (cardContainer != null)
                cardContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the listener given to the constructor.
     */
    public final void setPostsListAdapterListener(PostActionListener myPostsListAdapter) {
        this.listener = myPostsListAdapter;
    }

    private LinearLayout cardContainer;
    /**
     * Opened by the link preview tap; taken from the card's share link.
     */
    private String linkUrl;

    @Override
    public final void onClick(View clickedView) {
        // Dispatches on the tapped view's id; every case ends in break, so one action runs per
        // tap.
        switch (clickedView.getId()) {
            case R.id.fragment_user_profile_post_like:

                // Replaced in both branches that go on; the else branch breaks before this value
                // is read.
                JsonObject postLikeObject = new JsonObject();

                // activity_type chooses where like state lives: "post" for create or like-post
                // entries, "comment" for comment or like-comment entries. Other types only bounce
                // the button.
                String activityType = postData.getAsJsonPrimitive("activity_type").getAsString();

                if (PostActionTypes.createPost.equals(activityType)
                        || PostActionTypes.likePost.equals(activityType)) {
                    postLikeObject = postData.getAsJsonObject("post");
                } else if (PostActionTypes.commentPost.equals(activityType)
                        || PostActionTypes.likePostComment.equals(activityType)) {
                    postLikeObject = postData.getAsJsonObject("comment");
                } else {
                    ViewUtils.bounce(clickedView);
                    break;
                }

                // Both fields must be present in the chosen object; Gson's getAsJsonPrimitive
                // returns null for a missing member, and the chained call then throws.
                boolean isLiked = postLikeObject.getAsJsonPrimitive("liked_by_user").getAsBoolean();
                int likeCount = postLikeObject.getAsJsonPrimitive("num_likes").getAsInt();


                // Unlike path: the text drops by one only when the count is above 0, so a stale 0
                // stays 0; e.g. liked with 3 shows 2.
                if (isLiked) {
                    if (likeCount > 0)
                        likeCountView.setText(Integer.toString((likeCount - 1)));
                    likeIcon.setImageResource(R.drawable.like_comment);
                    if (PostActionTypes.createPost.equals(activityType) ||
                            PostActionTypes.likePost.equals(activityType)) {
                        if (listener != null)
                            listener.onLikeChanged(false);
                        // Unlike callbacks take (card, count, object) while like callbacks take
                        // (card, object, count); each adjusts the pre-tap count itself on success.
                        FenrozaApiClient.getApi().unlikePost(
                                postId,
                                new UnlikePostCallback(PostCardView2.this,
                                        likeCount, postLikeObject));
                    } else {
                        // Only comment activities reach here, since other types broke out before
                        // the like state was read.
                        if (PostActionTypes.commentPost.equals(activityType)
                                || PostActionTypes.likePostComment
                                .equals(activityType)) {
                            if (listener != null)
                                listener.onLikeChanged(false);
                            // Comment likes target the comment's own id field rather than postId.
                            String comment_id = postLikeObject.getAsJsonPrimitive("id").getAsString();
                            FenrozaApiClient.getApi().unlikePostComment(
                                    comment_id,
                                    new UnlikeCommentCallback(PostCardView2.this,
                                            likeCount, postLikeObject));
                        }
                    }
                } else {
                    // Like path: no guard is needed upward, so e.g. 7 shows 8 at once and the pink
                    // icon marks the liked state.
                    likeCountView.setText(Integer.toString((likeCount + 1)));
                    likeIcon.setImageResource(R.drawable.like_comment_pink);
                    if (PostActionTypes.createPost.equals(activityType) ||
                            PostActionTypes.likePost.equals(activityType)) {
                        if (listener != null)
                            listener.onLikeChanged(true);
                        FenrozaApiClient.getApi().likePost(
                                postId,
                                new LikePostCallback(PostCardView2.this,
                                        postLikeObject, likeCount));
                    } else if (PostActionTypes.commentPost.equals(activityType)
                            || PostActionTypes.likePostComment.equals(activityType)) {
                        if (listener != null)
                            listener.onLikeChanged(true);
                        String comment_id = postLikeObject.getAsJsonPrimitive("id").getAsString();
                        FenrozaApiClient.getApi().likePostComment(
                                comment_id,
                                new LikeCommentCallback(PostCardView2.this,
                                        postLikeObject, likeCount));
                    }

                }
                // Bounces after both like and unlike so the tap gets visible feedback either way.
                ViewUtils.bounce(clickedView);
                break;
            case R.id.fragment_user_profile_post_title:

                // Post details take precedence over meetup details; with both ids null the tap
                // does nothing.
                if (postId != null) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("argPostId", postId);
                    launchIntent(intent);
                } else if (meetupId != null) {
                    Intent intent = new Intent(getContext(), MeetupDetailsActivity.class);
                    intent.putExtra("meetupId", meetupId);
                    launchIntent(intent);
                }
                break;
            case R.id.fragment_user_profile_post_text:
            // Text and whole-layout taps navigate the same way as the title.
            case R.id.user_post_layout:

                if (postId != null) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("argPostId", postId);
                    launchIntent(intent);
                } else if (meetupId != null) {
                    Intent intent = new Intent(getContext(), MeetupDetailsActivity.class);
                    intent.putExtra("meetupId", meetupId);
                    launchIntent(intent);
                }
                break;
            case R.id.post_menu:
                // The menu is rebuilt on every tap from postData and the current user.
                showPopupMenu(getContext(), clickedView, postData, menuClickListener);
                break;
            case R.id.user_post_link_preview:
                ViewUtils.openUrl(getContext(), linkUrl, postId);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the title, text and layout taps; starts from this view's context.
     */
    private void launchIntent(Intent intent) {
        getContext().startActivity(intent);
    }

    /**
     * Builds, shows and returns the options menu, themed with MenuStyle, with item visibility set
     * by whether the current user created the post or, for COMMENT_POST, the comment.
     */
    private PopupMenu showPopupMenu(Context context, View clickedView,
                                    JsonObject jsonCommentData,
                                    PopupMenu.OnMenuItemClickListener menuListener) {
        Context wrapper = new ContextThemeWrapper(context, R.style.MenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, clickedView);
        // The entry must hold a post with created_by.id even for comment activities, or these
        // chained calls throw.
        JsonObject post = jsonCommentData.getAsJsonObject("post");
        String postCreatorId = post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
        // userId starts as the post creator; only COMMENT_POST replaces it with the comment
        // author.
        String userId = post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
        // Ownership is found by comparing this toString result with the JSON id string, so both
        // must be written the same way.
        String currentUserId = AppPrefs.getUserInfoMap().get("id").toString();
        popupMenu.inflate(R.menu.menu_post_details_options);
        Menu menu = popupMenu.getMenu();
        MenuItem postEdit = menu.findItem(R.id.edit_post);
        MenuItem savePost = menu.findItem(R.id.save_post);
        MenuItem saved_post = menu.findItem(R.id.saved_post);
        MenuItem postDelete = menu.findItem(R.id.delete_post);
        MenuItem postReport = menu.findItem(R.id.report_post);
        MenuItem viewProfile = menu.findItem(R.id.view_profile);
        MenuItem sharePost = menu.findItem(R.id.share_post);
        MenuItem stopComments = menu.findItem(R.id.stop_comments);
        MenuItem follow_post = menu.findItem(R.id.follow_post);
        MenuItem suggest_changes = menu.findItem(R.id.suggest_changes);
        MenuItem follow = menu.findItem(R.id.follow);
        MenuItem unfollow = menu.findItem(R.id.unfollow);
        MenuItem copy_post_link = menu.findItem(R.id.copy_post_link);
        // Every optional item starts hidden; only report, edit, delete and copy link are set again
        // below.
        postEdit.setVisible(false);
        postDelete.setVisible(false);
        postReport.setVisible(false);
        viewProfile.setVisible(false);
        sharePost.setVisible(false);
        saved_post.setVisible(false);
        savePost.setVisible(false);
        follow_post.setVisible(false);
        unfollow.setVisible(false);
        suggest_changes.setVisible(false);
        follow.setVisible(false);
        stopComments.setVisible(false);

        // CREATE_POST and COMMENT_POST also retitle the report item; any other activity keeps the
        // inflated title and is judged by the post creator.
        String activity = jsonCommentData.getAsJsonPrimitive("activity_type").getAsString();
        if ("CREATE_POST".equals(activity)) {
            postReport.setTitle("Report Post");
        } else if ("COMMENT_POST".equals(activity)) {
            userId = jsonCommentData.getAsJsonObject("comment").getAsJsonObject("created_by")
                    .getAsJsonPrimitive("id").getAsString();
            postReport.setTitle("Report Comment");
        } else {
            userId = postCreatorId;
        }
        // Owners may edit or delete; everyone else may report or copy the link.
        if (currentUserId.equals(userId)) {
            // Owner branch: edit and delete replace report and copy link.
            postReport.setVisible(false);
            postEdit.setVisible(true);
            postDelete.setVisible(true);
            copy_post_link.setVisible(false);
        } else {
            postReport.setVisible(true);
            postEdit.setVisible(false);
            postDelete.setVisible(false);
            copy_post_link.setVisible(true);
        }

        // Item clicks go to the listener taken from the card; this method only sets visibility.
        popupMenu.setOnMenuItemClickListener(menuListener);
        popupMenu.show();

        return popupMenu;
    }

    protected PostCardView2() {
        super(null);
    }

    /** The like toggle of a bound PostCardView: its count, icon, entry, listener, link and menu. */
    PostCardView2(PostCardView card, PostActionListener listener) {
        // The card's context is used, so activities launched from these taps start from the same
        // context as the card.
        super(card.getContext());
        // Assigned only here, so this object keeps these references even if the card is later
        // bound to another entry.
        likeCountView = card.likesCountText;
        likeIcon = card.likeButton;
        postId = card.postId;
        postData = card.postData;
        linkUrl = card.shareLink;
        menuClickListener = card.menuClickListener;
        this.listener = listener;
    }

    public final void setCommentActionListener(
            StringCallback commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

}
