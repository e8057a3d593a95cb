/*
 * Binds one feed post, delivered as JSON, into a recycled card and handles every action on it:
 * liking with animations, sharing, opening profiles, likers and post details, reporting, deleting,
 * editing, following, and an inline comment editor. The constructor looks up views and installs
 * listeners once. bindPost runs for each item and refreshes the fields (post, postId, creatorId,
 * suggestion, topicName) that those listeners read at click time, so each click acts on the post
 * currently bound. The card also serves as a Toro player: inline video is handled by a
 * YouTubePlaybackHelper that startPlayback takes from the shared YouTubeHelperManager and
 * releasePlayer gives back. Local changes such as like counts, comment drafts and fetched match
 * data are written back into the post JsonObject, so a later bind of the same object shows them
 * again.
 */
package com.fenroza.app;

import com.google.gson.GsonBuilder;
import com.google.android.youtube.player.YouTubePlayer;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import android.support.transition.TransitionManager;
import android.support.transition.AutoTransition;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.YouTubePlayerActivity;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.youtubeplayer.TouchEventLayout;
import com.fenroza.app.custom.youtubeplayer.common.AspectRatioFrameLayout;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.fenroza.app.features.posts.details.ListUserFollowingPostActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.ReportUserActivity;
import com.makefriends.status.video.R;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Plays three roles: a RecyclerView holder that binds a post, a receiver of playback events from
 * its YouTubePlaybackHelper, and a ToroPlayer whose order and visibility the Toro Container uses
 * to decide which card plays.
 */
public final class FeedPostHolder extends RecyclerView.ViewHolder implements View.OnClickListener, YouTubePlaybackHelper.PlaybackListener, ToroPlayer {

    /**
     * Read once, when the class loads, from a comma-separated preference. A later change to the
     * preference is not seen until the class is loaded again.
     */
    private static String bannedWords =  AppPrefs.getPreferences().getString("KEY_BANNED_WORDS", "");
    private static String[] bannedWordList =  bannedWords.split(",");
    /**
     * Keys and values are both the lowercased word, so sendComment can test a lowercased word with
     * containsKey. For example, the list "Foo,Bar" gives the keys "foo" and "bar".
     */
    private static HashMap bannedWordMap = new HashMap();

    static {
        for (String word : bannedWordList) {
            bannedWordMap.put(word.toLowerCase(), word.toLowerCase());
        }
    }

    /**
     * Set by startPlayback. showPlayer, hidePlayer and bindPost use it to change the container's
     * player selector, and they skip that step while it is still null.
     */
    private Container videoContainer;
    private String genderPrivacy;
    private String creatorId;
    public Context context;
    /**
     * Read only when bindPost builds the popup menu, where it decides whether the unfollow item
     * starts out visible.
     */
    public boolean isFollowing= false;
    /**
     * Optional callback. Every use checks it for null first: the interest capsule click, liking a
     * recommendation and hiding the comment editor.
     */
    public FeedCardListener actionListener;
    public ItemEventListener deleteListener;
    /**
     * Runs once for each holder. The click listeners created here read fields such as postId,
     * creatorId, post and suggestion when they fire, not when they are created, so after recycling
     * they act on whichever post bindPost last set.
     */
    public FeedPostHolder(YouTubeHelperManager manager, View itemView, final Context context) {
        super(itemView);

        this.manager = manager;

        ViewGroup contentFiller = (ViewGroup)itemView.findViewById(R.id.linearlayout_feed_post_layout);
        // This assumes the inflated layout declares a LayoutTransition. Enabling APPEARING and
        // DISAPPEARING animates children, such as the comment editor, as they are added or
        // removed.
        LayoutTransition lt = contentFiller.getLayoutTransition();
        lt.enableTransitionType(LayoutTransition.APPEARING);
        lt.enableTransitionType(LayoutTransition.DISAPPEARING);

        aspectRatioLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.player_container);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        playerView = (FrameLayout) itemView.findViewById(R.id.player_view);
        // Every card inflates the same layout, so each player view gets its own generated id. That
        // way each card's player container can be told apart from the others.
        final int viewId = IdGenerator.nextId();
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        reportMenu = (ImageView)itemView.findViewById(R.id.imageview_feed_post_report_menu) ;
        playerView.setId(viewId);
        this.context = context;
        touchLayout = (TouchEventLayout)itemView.findViewById(R.id.touch_event_layout);

        postLayout = itemView.findViewById(R.id.linearlayout_feed_post_layout);
        userNameView = (TextView) itemView.findViewById(R.id.textview_feed_post_user_name);
        userMatchView = (TextView) itemView.findViewById(R.id.textview_feed_post_user_match);
        if (userMatchView != null) {
            userMatchView.setTypeface(null, Typeface.BOLD);
        }
        topicView = (TextView) itemView.findViewById(R.id.textview_feed_post_topic);
        timestampView = (TextView) itemView.findViewById(R.id.textview_feed_post_timestamp);
        highlightText = "";
        this.likeAnim = (LottieAnimationView)itemView.findViewById(R.id.imageview_feed_post_like_icon);
        // The three like-state animations overlap in the same spot. bindLikeState and toggleLike
        // keep at most one of them visible at a time, and all three start hidden here.
        this.likeAnim.setAnimation("like_on_click_small.json");
        this.likeAnim.setVisibility(View.GONE);

        this.unlikeAnim = (LottieAnimationView)itemView.findViewById(R.id.imageview_feed_post_unlike_icon);
        this.unlikeAnim.setAnimation("like_click_prompt_small.json");
        this.unlikeAnim.setVisibility(View.GONE);

        this.likeStaticAnim = (LottieAnimationView)itemView.findViewById(R.id.imageview_feed_post_like_static_icon);
        this.likeStaticAnim.setAnimation("follow_selected_static_frame_small.json");
        this.likeStaticAnim.setVisibility(View.GONE);

        this.whatsappAnim = (LottieAnimationView)itemView.findViewById(R.id.imageview_feed_post_whatsap_icon);
        this.whatsappAnim.setAnimation("share_whatsapp.json");

        // Builds a plain-text share intent (the share text, a newline, then the link) and
        // restricts it to a single app package. If no activity handles it, the
        // ActivityNotFoundException is caught and a toast is shown instead. The event is tracked
        // either way.
        this.whatsappAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostData pd = new PostData(post);
                String shareBodyText = pd.getShareLink();
                String shareIntentText = pd.getShareText()+"\n"+shareBodyText;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareIntentText);
                try{
                    context.startActivity(sharingIntent);
                } catch (android.content.ActivityNotFoundException ex){
                    FenrozaApp.showToast(context, R.string.whatsap_not_installed);
                }
                trackEvent("Feed_Whatsapp_Share");
            }

        });

        this.likeClickArea =  itemView.findViewById(R.id.imageview_feed_post_like_icon_click);
        this.likeCountView = (TextView) itemView.findViewById(R.id.textview_feed_post_like_count);
        this.likeTextView = (TextView) itemView.findViewById(R.id.like_text);
        this.commentCountView = (TextView) itemView.findViewById(R.id.textview_feed_post_comment_count);
        commentCountLayout = (LinearLayout)itemView.findViewById(R.id.linear_layout_feed_post_comment_count);
        this.postTextView = (TextView) itemView.findViewById(R.id.textview_feed_post_text);
        headerLayout = itemView.findViewById(R.id.linearlayout_feed_post_header);
        typeIcon = (ImageView) itemView.findViewById(R.id.imageview_feed_post_type_icon);
        titleView = (TextView) itemView.findViewById(R.id.textview_feed_post_title);

        if (titleView != null) {
            titleView.setTypeface(null, Typeface.BOLD);
        }

        userPicView = (CircularImageView) itemView.findViewById(R.id.imageview_feed_post_userpic);
        highlightArrow = (ImageView)itemView.findViewById(R.id.highlight_arrow);

        noPreviewLayout = itemView.findViewById(R.id.linearlayout_no_preview_image_layout);

        previewLayout = itemView
                .findViewById(R.id.framelayout_feed_post_preview_layout);

        sendCommentButton = (ImageView) itemView.findViewById(R.id.send_comment);

        keyboardSwitch = (KeyBoardSwitchButton) itemView.findViewById(R.id.keyboard_switch_action);

        // Tapping the play icon starts playback by hand through showPlayer, which also matters
        // when autoplay is turned off.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
                FenrozaApp
                        .logEvent("YOUTUBE_VIDEO_PLAY");
                FenrozaApp.recordEngagement();
            }
        });

        onlineIndicator=(ImageView) itemView.findViewById(R.id.user_online_status_indicator);

        commentsLayout = itemView
                .findViewById(R.id.linearlayout_feed_post_comments_layout);
        commentUserPic = (CircularImageView) itemView
                .findViewById(R.id.imageview_feed_post_comment_userpic);
        commentTextView = (EmojiconTextView) itemView
                .findViewById(R.id.emojitextview_feed_post_comment_text);
        locationLayout = itemView
                .findViewById(R.id.linearlayout_feed_post_location);
        locationView = (TextView) itemView
                .findViewById(R.id.textview_feed_post_location);

        // The platform click sound is turned off here because toggleLike plays its own like sound.
        likeClickArea.setSoundEffectsEnabled(false);
        likeClickArea.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   toggleLike();
               }
           });
        // The like count and the like label both open the same likers list for the bound postId,
        // with the list type KEY_POST_LIKE.
        likeCountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedPostHolder.this.context, ListUserFollowingPostActivity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                FeedPostHolder.this.context.startActivity(intent);
            }
        });

        likeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedPostHolder.this.context, ListUserFollowingPostActivity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                FeedPostHolder.this.context.startActivity(intent);
            }
        });

        View.OnClickListener usernameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(FeedPostHolder.this.context,creatorId);
            }
        };

        this.userPicView.setOnClickListener(usernameClick);
        this.userNameView.setOnClickListener(usernameClick);

        // One listener serves the card body, the title and the post text, so a tap on any of them
        // opens the detail screen for the postId bound at that moment.
        View.OnClickListener openPost = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Feed_Open_Post");
                    Intent i = new Intent(FeedPostHolder.this.context, PostDetailActivity.class);
                    i.putExtra("argPostId", postId);
                    FeedPostHolder.this.context.startActivity(i);
            }
        };
        this.postLayout.setOnClickListener(openPost);
        this.titleView.setOnClickListener(openPost);
        this.postTextView.setOnClickListener(openPost);

        reasonMessage = "";

        // Read once per holder. sendComment reads the same preference again at send time, with the
        // same default of 300.
        characterLimit = AppPrefs.getPreferences().getInt(
                "character_limit_post_comment", 300);

        View.OnClickListener openMyProfile = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openUserProfile(FeedPostHolder.this.context,creatorId);
            }
        };

        itemView.findViewById(R.id.linearlayout_feed_post_match_layout)
                .setOnClickListener(openMyProfile);

        // Comment Section

        writeCommentPic = (ImageView) itemView.findViewById(R.id.imageview_write_comment_userpic);
        // Loaded once at construction with the current user's stored picture, which shows next to
        // the comment prompt on every post this holder binds.
        String url = AppPrefs.getPreferences().getString(
                "profile_picture", "");
        ImageUtils.loadUrlSafe(this.context, url, this.writeCommentPic);

        writeCommentPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUserProfile(FeedPostHolder.this.context,AppPrefs.getUserId());
                            }
                        });

        // Tapping anywhere in the write-comment row opens the editor. toggleCommentEditor ignores
        // the tap if the editor is already open.
        itemView.findViewById(R.id.linearlayout_write_comment_section)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        toggleCommentEditor(true);
                    }
                });

        commentUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentUserId stays null until showCommentPreview has shown a comment, so a tap
                // before that does nothing.
                if (commentUserId != null) {
                    openUserProfile(FeedPostHolder.this.context,commentUserId);
                }
            }
        });


        // suggestion is only non-null when the post has exactly one person-to-meet entry, so the
        // capsule reacts only for such posts.
        itemView.findViewById(R.id.fl_preference_capsule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(suggestion != null && actionListener != null){
                        actionListener.onSuggestionSelected(suggestion);
                        trackEvent("Feed_Interest_Capsule_Click");
                        FenrozaApp.recordEngagement();
                    }
               }
        });
        // Each time the card is attached while its post is not yet liked, the like prompt
        // animation is scheduled to play five seconds later (see playLikeHint).
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if(likeable){
                    playLikeHint();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // nothing to do
            }
        });
    }

    String topicName;

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public PlaybackInfo getPlaybackInfo() {
        // Before a helper exists, an empty PlaybackInfo is returned, so Toro still gets a non-null
        // value.
        return player != null ? player.snapshotPlayback() : new PlaybackInfo();
    }

    /**
     * The helper is obtained lazily and kept until releasePlayer clears it, so a second call
     * reuses it and only applies the new playback info. Setting callback sends play, pause, end
     * and error events back to this card.
     */
    @Override
    public void startPlayback(Container container, PlaybackInfo playbackInfo) {
        if (player == null) {
            player = manager.obtain(this, videoId);
            player.callback = this;
        }
        videoContainer = container;
        player.initialize(playbackInfo);
    }

    /**
     * With autoplay off, the container is switched to AUTOPLAY so Toro will pick this card. The
     * thumbnail and play icon are hidden, the helper is flagged as wanting to play, and message
     * 1001 is posted to its handler 50 ms later.
     */
    @Override
    public void showPlayer() {
        if (!AppPrefs.isAutoPlay() && videoContainer != null) {
            videoContainer.setPlayerSelector(PlayerSelector.AUTOPLAY);
        }
        thumbnail.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        if (player != null) {
            player.wantsToPlay.set(true);
            if (player.handler != null) {
                player.handler.sendEmptyMessageDelayed(1001, 50L);
            }
        }
    }

    /**
     * The reverse of showPlayer. removeCallbacksAndMessages(null) first drops any queued message,
     * including a pending 1001, so a delayed start cannot follow this stop. Then message 1002 is
     * sent, and the thumbnail and play icon come back.
     */
    @Override
    public void hidePlayer() {
        if (!AppPrefs.isAutoPlay() && videoContainer != null) {
            videoContainer.setPlayerSelector(PlayerSelector.NONE);
        }
        if (player != null) {
            player.wantsToPlay.set(false);
            if (player.handler != null) {
                player.handler.removeCallbacksAndMessages(null);
                player.handler.sendEmptyMessage(1002);
            }
        }
        playIcon.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isPlayerActive() {
        // Active means both the helper and the player inside it exist. A helper that is still
        // initialising counts as inactive.
        return player != null && player.player != null;
    }

    /**
     * Returns the helper to the manager by removing this holder's entry from its map. If the
     * helper has a fragment, the fragment is removed with a transaction instead of calling release
     * directly. The callback is cleared so later events do not reach a recycled card, and player
     * is set to null so the next startPlayback obtains a new helper.
     */
    @Override
    public void releasePlayer() {
        thumbnail.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        YouTubeHelperManager pool = this.manager;
        YouTubePlaybackHelper released = pool.helpersByView.remove(this);
        if (released != null) {
            if (released.youTubeFragment != null) {
                pool.fragmentManager.beginTransaction().remove(released.youTubeFragment).commit();
            } else {
                released.release();
            }
            released.callback = null;
        }
        player = null;
    }

    @Override
    public boolean isMostlyVisible() {
        // A threshold of 0.999 means the card must be fully on screen. For example, 95% visible
        // returns false.
        return PlayerHelper.visibleAreaOffset(this, itemView.getParent()) >= .999;
    }

    @Override
    public int getPlayerOrder() {
        // Toro orders candidate players by adapter position. RecyclerView returns NO_POSITION (-1)
        // while the item's position is being recalculated.
        return getAdapterPosition();
    }

    @Override
    public String toString() {
        return "Player{"
                + "videoId='"
                + videoId
                + '\''
                + ", order="
                + getAdapterPosition()
                + '}';
    }

    /**
     * Handles clicks by view id when this holder is set as the listener. The user-name case does
     * the same as openUserProfile: the current user goes to their account screen, anyone else to
     * ProfileActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_post_user_picture:
                openUserProfile(this.context, creatorId);
                return;
            case R.id.follow_action:
                toggleLike();
                return;
            case R.id.fragment_feed_activity_layout:
            case R.id.fragment_feed_post_text:
                context.startActivity(new Intent(context, PostDetailActivity.class).putExtra("argPostId", this.postId));
                trackEvent("Feed_Open_Post");
                return;
            case R.id.fragment_feed_num_like: {
                Intent intent = new Intent(context, ListUserFollowingPostActivity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                context.startActivity(intent);
                return;
            }
            case R.id.fragment_feed_user_name: {
                if (AppPrefs.isCurrentUserId(creatorId)) {
                    context.startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
                trackEvent("Feed_View_User");
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("argUserID", creatorId);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Expects the wrapper object with a "post" member and an optional "comment". It resets the
     * per-post state, fills every view, builds the overflow menu and may start a match request.
     * Most members are read with getAsJsonPrimitive or getAsJsonObject, so each must be present or
     * the bind throws.
     */
    public void bindPost(final JsonObject rawPost, final int position) {

        // Touch on the player overlay stays off until onPlaybackPlay turns it on for this post.
        post = rawPost.getAsJsonObject("post");
        touchLayout.setEnableTouchAction(false);

        // These are cleared before the null check, so bindMatchPercent never sees the previous
        // post's workplace or education.
        educationName = "";
        workplaceName = "";
        designation = "";

        // A missing "post" stops the bind here, leaving rawPost, position and the rest of the
        // views as they were from the last bind.
        if (post == null ) {
            return;
        }

        // startPlayback later uses videoId, so the id must be set before Toro can ask this card to
        // play.
        videoId = YouTubePlayerActivity.extractVideoId(post.getAsJsonPrimitive("preview_link").getAsString());

        this.rawPost = rawPost;
        this.position = position;
        highlightArrow.setVisibility(View.GONE);

        // With autoplay allowed, the container plays cards without a tap, after the 300 ms delay
        // that getPlayDelay returns.
        if (videoContainer != null && AppPrefs.isAutoPlay() && AppPrefs.canAutoPlayVideo()) {
            videoContainer.setPlayerSelector(PlayerSelector.AUTOPLAY);
            videoContainer.setPlayerDispatcher(host -> getPlayDelay(host));
        }

            // Only a JSON object counts as a comment preview. JsonNull or a primitive under
            // "comment" leaves commentJson null.
            if (rawPost.has("comment")
                    && rawPost.get("comment") instanceof JsonObject) {
                commentJson = rawPost.getAsJsonObject("comment");
            } else {
                commentJson = null;
            }

        reasonMessage = "";

        if (rawPost.has("reason_message_urlized") && ! rawPost.getAsJsonPrimitive("reason_message_urlized").getAsString().equals("")) {
            this.reasonMessage = rawPost.getAsJsonPrimitive("reason_message_urlized").getAsString();
        }
        // Each of these keys is required. ownerId and creatorId both come from created_by.id. The
        // menu checks ownerId, and the profile and follow actions use creatorId.
        postId = post.getAsJsonPrimitive("id").getAsString();
        postType = post.getAsJsonPrimitive("type").getAsString();
        genderPrivacy = post.getAsJsonPrimitive("gender_privacy").getAsString();
        ownerId = post.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
        urlizedText = post.getAsJsonPrimitive("urlized_text").getAsString().trim();

        // The text is formatted inside post() so it runs after a layout pass. It is set in full
        // first so truncateText can read the TextView's Layout, then replaced with the possibly
        // shortened, span-decorated version.
        if (!this.urlizedText.trim().equals("")) {

            this.postTextView.post(new Runnable() {
                @Override
                public void run() {
                    urlizedText = TextFormatter.formatText(urlizedText);
                    urlizedText = TextFormatter.cleanText(urlizedText);
                    postTextView.setText(TextFormatter.fromHtml(urlizedText));

                    // Only text longer than the resource length goes to truncateText, and that
                    // only shortens text laid out over more than four lines.
                    int maxLen = context.getResources().getInteger(
                            R.integer.feed_post_text_truncate_length);
                    String textToShow;
                    if (urlizedText.length() > maxLen) {
                        textToShow = truncateText(postTextView, urlizedText);
                    } else {
                        textToShow = urlizedText;
                    }

                    // Hashtag positions are found in the plain form of the same HTML that becomes
                    // the SpannableString, so the offsets match. A tag equal to highlightText,
                    // ignoring case and outer spaces, gets the highlighted span.
                    ArrayList<int[]> hashTagPositions = HashtagSpan.findHashtags(TextFormatter.fromHtml(textToShow).toString());
                    SpannableString textToDisplay = new SpannableString(TextFormatter.fromHtml(textToShow));

                    for (int index = 0; index < hashTagPositions.size(); index++){

                        int[] pos = hashTagPositions.get(index);
                        if(highlightText.equalsIgnoreCase(textToDisplay.toString().substring(pos[0], pos[1]).trim())){
                            textToDisplay.setSpan(new HashtagSpan(context, Boolean.TRUE), pos[0], pos[1], 0);
                        } else {
                            textToDisplay.setSpan(new HashtagSpan(context), pos[0], pos[1], 0);
                        }
                    }

                    SpannableString mentionedText = MentionSpan.applyMentionSpans(context, textToDisplay, " post ", post.getAsJsonPrimitive("id").getAsString(), post.getAsJsonArray("user_mentions"));
                    ViewUtils.setLinkedText(context, postTextView, mentionedText);

                }
            });

            postTextView.setVisibility(View.VISIBLE);
        } else {
            // Without body text, the title grows to 16 dip and gets 10 dp of bottom padding.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            titleView.setPadding(0,0,0,PixelUtils.toPixels(context,10));
            postTextView.setVisibility(View.GONE);
        }

        titleView.setVisibility(View.GONE);

        // For question posts the title text becomes the single person-to-meet name, or else the
        // topic, but the title view stays hidden.
        if(PostType.question.equals(postType)){
            titleView.setVisibility(View.GONE);
            topicName = post.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();
            JsonArray peopleToMeetJsonArray = post.getAsJsonArray("people_to_meet");
            if (peopleToMeetJsonArray.size() == 1) {
                suggestion = new SuggestionToMeet(peopleToMeetJsonArray.get(0).getAsJsonObject());

                titleView.setText(suggestion.name);

            } else {
                titleView.setText(topicName);
            }
        }else{
            // For other post types the title is rebuilt with hashtag spans. An empty or blank
            // title leaves the text "" but the view is still made visible.
            title = post.getAsJsonPrimitive("title").getAsString();

            titleView.setText("");

            if (this.titleView != null) {
                // check the length of the title
                if (title.trim().length() > 0) {
                    ArrayList<int[]> hashTagPositions = HashtagSpan.findHashtags( title);
                    Spannable textToDisplay = new SpannableString(title);
                    for (int i = 0; i < hashTagPositions.size(); i++){

                        int[] pos = hashTagPositions.get(i);
                        textToDisplay.setSpan(new HashtagSpan(context), pos[0], pos[1], 0);
                    }
                    titleView.setText(textToDisplay);
                }
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // The movement method is needed so taps on the HashtagSpan links in the title are passed
        // to them.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());

        creator = post.getAsJsonObject("created_by");

        creatorId = creator.getAsJsonPrimitive("id").getAsString();

        this.userNameView.setText(creator.getAsJsonPrimitive("first_name").getAsString());

        this.userPicView
                .setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);


        // The workplace and education objects must be present, but their "name" members are
        // optional. Together with designation they decide bindMatchPercent's first two cases.
        JsonObject workplace = creator.getAsJsonObject("workplace");
        if (workplace.has("name")) {
            this.workplaceName = workplace.getAsJsonPrimitive("name").getAsString();
        }

        designation = creator.getAsJsonPrimitive("designation").getAsString();

        JsonObject education = creator.getAsJsonObject("education");
        if (education.has("name")) {
            this.educationName = education.getAsJsonPrimitive("name").getAsString();
        }

        this.userPicView.setBorderWidth(1);

            userPicView.setBorderColor(Color.parseColor("#ffffff"));

        ImageUtils.loadUrlSafe(context, creator.getAsJsonPrimitive("profile_picture")
                .getAsString(), userPicView);

        // INVISIBLE rather than GONE keeps the indicator's space, so the header layout does not
        // shift between online and offline users.
        boolean isOnline = creator.getAsJsonPrimitive("is_online").getAsBoolean();
        onlineIndicator.setVisibility(isOnline?View.VISIBLE:View.INVISIBLE);


        TextView reasonView = (TextView) itemView.findViewById(R.id.textview_feed_post_reason);
        topicName = post.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();

        JsonArray peopleToMeetJsonArray = post.getAsJsonArray("people_to_meet");

        // suggestion is assigned only when exactly one person-to-meet entry exists. With any other
        // count, the field is null.
        suggestion = null;
        if (peopleToMeetJsonArray.size() == 1) {
            suggestion = new SuggestionToMeet(peopleToMeetJsonArray.get(0).getAsJsonObject());

            // Exactly one person to meet replaces the topic name in the topic view with that
            // person's name.
            topicView.setText(suggestion.name);

        } else {
            topicView.setText(topicName);
        }



        reasonView.setVisibility(View.GONE);
        topicView.setVisibility(View.VISIBLE);
        // Women-only privacy always gets the women-only capsule background. Otherwise, a question
        // or recommendation whose single suggestion is WOMEN_ONLY also gets it, other questions
        // get the ask background, and everything else gets the reco background. The type icon is
        // the same in every branch.
        if (genderPrivacy.equals("WOMEN")) {
            if (postType.equals(PostType.question)) {
                typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            } else if (postType.equals(PostType.recommend)) {
                typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            } else {
                typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            }
        } else {

            if (postType.equals(PostType.question)) {
                if(suggestion != null && suggestion.peopleToMeetType.equals("WOMEN_ONLY")){
                    typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
                }
                else {
                    typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_ask_reco);
                }
            } else if (postType.equals(PostType.recommend)) {
                if(suggestion != null && suggestion.peopleToMeetType.equals("WOMEN_ONLY")) {
                    typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
                }else {
                    typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_reco);
                }
            } else {
                typeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                itemView.findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_reco);

            }
        }

        // The preview section starts hidden, and showCommentPreview shows it again only when there
        // is a comment.
        View commentSectionLayout = itemView
                .findViewById(R.id.linearlayout_comment_section);

        commentSectionLayout.setVisibility(View.GONE);

        commentTextView.setText("");
        commentUserPic.setImageResource(R.color.transparent);
        commentHint = (TextView) itemView.findViewById(R.id.feed_post_write_comment);
        numComments = post.getAsJsonPrimitive("num_comments").getAsInt();

        // Three cases. A server comment is shown as the preview, and showCommentPreview then
        // checks for a draft itself. A cached draft with no comment is restored into the editor.
        // With neither, any editor left from an earlier bind is removed.
        if (commentJson != null) {

            JsonObject commentCreator = commentJson.getAsJsonObject("created_by");
            showCommentPreview(
                    commentCreator.getAsJsonPrimitive("id").getAsString(),
                    commentCreator.getAsJsonPrimitive("first_name").getAsString()
                            + " ",
                    commentJson.getAsJsonPrimitive("text")
                            .getAsString(),
                    commentCreator.getAsJsonPrimitive("profile_picture")
                            .getAsString(),
                    false);
        } else if (post.has("cached_comment")) {
            hasCachedComment = true;
            // cachedCommentSetBy and commentEditSetBy only record which path last changed the
            // comment state. logCommentEditorState sends them with a crash report.
            cachedCommentSetBy = 2;
            restoreCachedComment();
        } else {
            hasCachedComment = false;
            cachedCommentSetBy = 3;
            removeCommentEditor();
        }

        bindCommentHint(numComments);


        bindLocation();

        // Collapses an editor left open by the previous bind. It only has an effect when
        // commentFocused is still true.
        toggleCommentEditor(false);

        // The popup menu is rebuilt on every bind. The owner gets the edit menu, everyone else the
        // report menu, with unfollow shown when isFollowing is true. The listeners below capture
        // this bind's menu.
        final String timestamp = post.getAsJsonPrimitive("timestamp").getAsString();
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.MenuStyle);
        final PopupMenu menu = new PopupMenu(wrapper, reportMenu);
        if(AppPrefs.getUserId().equals(ownerId))
        {
            menu.inflate(R.menu.edit_popup_menu);
        }
        else
        {
            menu.inflate(R.menu.menu_report_options);
            if(this.isFollowing)
            {
                menu.getMenu().findItem(R.id.unfollow_user).setVisible(true);
            }
        }
        reportMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.show();
            }
        });


        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {

            }
        });
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.report_user:
                        Intent intent = new Intent(context, ReportUserActivity.class);
                        intent.putExtra("user_obj", new User(creator));
                        context.startActivity(intent);
                        break;
                    // Asks for confirmation. On yes the report request is sent and the dialog
                    // closes at once without waiting. A passing reply shows a toast through the
                    // application instance, and a failure does nothing.
                    case R.id.report_post:
                        menu.dismiss();
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_report_post);
                        Button yes = (Button) dialog.findViewById(R.id.btnYes);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // postId is read when yes is tapped, so it is the post bound at
                                // that moment.
                                final String postId = FeedPostHolder.this.postId;
                                trackEvent("Report_Post");

                                FenrozaApiClient.getApi().reportSpamPost(postId, new Callback<ApiResponse>() {
                                            @Override
                                            public void success(ApiResponse apiResponse, Response response) {

                                                if(FenrozaApiClient.isPassResponse(apiResponse, response)){
                                                    FenrozaApp.showToast(
                                                            FenrozaApp.getInstance(),R.string.post_reported_for_moderation);
                                                }

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {

                                            }
                                        });

                                dialog.dismiss();
                            }
                        });
                        Button no = (Button) dialog.findViewById(R.id.btnNo);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    // Swapping the follow and unfollow items changes only this menu, which the
                    // next bind rebuilds. setFollowState sends the request.
                    case R.id.unfollow_user:
                        final MenuItem unfollow = menu.getMenu().findItem(R.id.unfollow_user);
                        final MenuItem follow = menu.getMenu().findItem(R.id.follow_user);
                        unfollow.setVisible(false);
                        follow.setVisible(true);
                        setFollowState(Boolean.FALSE);
                        break;
                    case R.id.follow_user:
                        final MenuItem unfollow0 = menu.getMenu().findItem(R.id.unfollow_user);
                        final MenuItem follow0 = menu.getMenu().findItem(R.id.follow_user);
                        unfollow0.setVisible(true);
                        follow0.setVisible(false);
                        setFollowState(Boolean.TRUE);
                        break;
                    // After confirmation, deleteListener gets the card's position before the
                    // delete request is sent, so the list removes the card without waiting for the
                    // server. A passing reply sets RESULT_OK with the action "user_post_deleted"
                    // on the host, which must be an Activity.
                    case R.id.delete_post:

                        final Dialog deleteDialog = new Dialog(context);
                        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteDialog.setContentView(R.layout.popup_delete_post);
                        Button deleteYes = (Button) deleteDialog.findViewById(R.id.btnYes);
                        deleteYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final String postId = FeedPostHolder.this.postId;
                                trackEvent("Delete_Post");

                                deleteListener.onPositionSelected(FeedPostHolder.this.position);

                                FenrozaApiClient.getApi().deletePost(postId, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            Intent intent = new Intent();
                                            intent.setAction("user_post_deleted");
                                            ((Activity) context).setResult(Activity.RESULT_OK, intent);

                                            Toast.makeText(context, "Post deleted", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                                deleteDialog.dismiss();
                            }
                        });
                        Button deleteNo = (Button) deleteDialog.findViewById(R.id.btnNo);
                        deleteNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.dismiss();
                            }
                        });
                        deleteDialog.show();
                        break;
                    // Recommendation posts open the recommendation editor and all other types open
                    // the ask editor. Both get the post id and start for a result with request
                    // code 32, so the context must be an Activity.
                    case R.id.edit:
                        Intent intent1;
                        if(PostType.recommend.equals(postType)){
                            intent1 = new Intent(context, CreatePostRecoActivity.class);
                        }else {
                            intent1 = new Intent(context, AskRecomendationActivity.class);
                        }
                        intent1.putExtra("argPostId", postId);
                        ((Activity) context).startActivityForResult(intent1, 32);
                        break;
                }
                return false;
            }
        });

        // Timestamps older than a week are hidden. Inside the week: under a minute shows "Just
        // now"; under an hour or a day shows "<ago> ago" on the highlighted background; anything
        // else shows just "<ago>", with no background and a lighter colour.
        if ( TimeUtils.isWithinLastWeek(timestamp)) {
            this.timestampView.setVisibility(View.VISIBLE);
            String ago = TimeUtils.getTimeAgo(TimeUtils
                    .parseDate(timestamp));
            if ( TimeUtils.isWithinLastMinute(timestamp)) {
                timestampView.setText("Just now");
                timestampView.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                timestampView.setTextColor(Color.parseColor("#ff888888"));
            } else   if ( TimeUtils.isWithinLastHour(timestamp)) {
                timestampView.setText(ago + " ago");
                timestampView.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                timestampView.setTextColor(Color.parseColor("#ff888888"));
            }
            else{
                if(TimeUtils.isWithinLastDay(timestamp)) {
                    timestampView.setText(ago + " ago");
                    timestampView.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                    timestampView.setTextColor(Color.parseColor("#ff888888"));
                }
                else{
                    timestampView.setText(ago);
                    timestampView.setBackground(null);
                    timestampView.setTextColor(Color.parseColor("#999999"));
                }
            }

        } else {
            this.timestampView.setVisibility(View.GONE);
        }

        this.likeCountView.setText(post.getAsJsonPrimitive("num_likes").getAsString());

        boolean likedByUser = post.getAsJsonPrimitive("liked_by_user").getAsBoolean();

        // likeable is the opposite of the server's liked flag. The attach listener reads it to
        // decide whether to schedule the like prompt.
        bindLikeState(likedByUser);

        if (!likedByUser) {
            this.likeable = true;
        } else {
            this.likeable = false;
        }
        // The count is shown only for more than one comment. For example, 1 hides the layout and 5
        // shows "5".
        this.commentCountView.setText("");
            numComments = post.getAsJsonPrimitive("num_comments").getAsInt();
            if(numComments >1) {
                commentCountLayout.setVisibility(View.VISIBLE);
                this.commentCountView.setText(String.valueOf(numComments));
            }else{
                commentCountLayout.setVisibility(View.GONE);
            }


        // On the user's own post there is no match data. The picture ring is set to full (1.0),
        // and the caption says who asked or recommended.
        if (AppPrefs.getUserId().equals(creatorId)) {
            this.userMatchView.setText("");
            this.userPicView.setCircumferenceParameters(1.0f);

            TextView similarText = (TextView) itemView.findViewById(R.id.textview_similar_to_you);
            if(PostType.recommend.equals(postType)){
                similarText.setText(R.string.recommended_by_you);
            }else {
                similarText.setText(R.string.asked_by_you);
            }
        } else {
            // A match saved earlier in the post object is shown straight away. Otherwise the views
            // are cleared and the match is fetched.
            if (post.has("saved_percentage_match")) {
                bindMatchPercent();
            } else {
                this.userMatchView.setText("");
                this.userPicView.setCircumferenceParameters(0.f);
                ((TextView) itemView.findViewById(R.id.textview_similar_to_you)).setText("");

                // The reply is written into the captured post object, so a later bind of the same
                // object uses the saved values. bindMatchPercent runs only if this holder still
                // shows that same object (reference equality), because the holder may have been
                // recycled while the request was in flight.
                final JsonObject matchPost = post;
                String topicId = post.getAsJsonObject("topic").getAsJsonPrimitive("id").getAsString();
                FenrozaApiClient.getApi().getTopicMatch(creatorId, topicId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {

                        final ApiResponse data = apiResponse;
                        JsonObject responseBody = data.getAsJsonObject();
                        if (FenrozaApiClient.isPassResponse(data, response)) {
                            boolean isFenrozaFriend = responseBody.get("is_fenroza_friend").getAsBoolean();
                            float percentMatch = responseBody.get("percentage_match").getAsFloat();
                            int numCommonPref = responseBody.get("num_common_pref").getAsInt();
                            boolean notifyMe = responseBody.get("notify_me").getAsBoolean();

                            // remember these values in the post.
                            matchPost.addProperty("saved_percentage_match", Float.valueOf(percentMatch));
                            matchPost.addProperty("is_fenroza_friend", Boolean.valueOf(isFenrozaFriend));
                            matchPost.addProperty("num_common_pref", Integer.valueOf(numCommonPref));
                            matchPost.addProperty("notify_me", Boolean.valueOf(notifyMe));
                            if (matchPost == post) {
                                bindMatchPercent();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }

        // Kind 3 posts carry a book author. "by <author>" is shown only for a non-blank name, and
        // the view is skipped if this layout has none.
        if (3 == postKind) {
            String bookAuthor = post.getAsJsonPrimitive("book_author").getAsString();
            if (itemView.findViewById(R.id.feed_post_book_author) != null) {
                TextView bookAuthorTextView = (TextView) itemView
                        .findViewById(R.id.feed_post_book_author);
                if (bookAuthor.trim().length() > 0) {
                    bookAuthorTextView.setText("by " + bookAuthor);
                    bookAuthorTextView.setVisibility(View.VISIBLE);
                } else {
                    bookAuthorTextView.setVisibility(View.GONE);
                }
            }
        }
        // The thumbnail is cleared first so the previous card's image does not show while the new
        // one loads. An empty preview_image falls back to "image", which is also kept in imageUrl.
        // If both are empty, nothing is loaded.
        String image = post.getAsJsonPrimitive("preview_image").getAsString();
        thumbnail.setImageDrawable(null);
        if(null !=  image && image.isEmpty()){
            imageUrl =  post.getAsJsonPrimitive("image").getAsString();
            image = imageUrl;
        }

        if (!image.isEmpty()) {
            ImageUtils.loadUrlSafe(context, image, thumbnail);
        }

        // 1.78 is close to 16:9 (16 / 9 ≈ 1.778), the shape of the video frame.
        aspectRatioLayout.setAspectRatio(1.78f);
    }

    /**
     * post is the live JSON the card reads and writes back to. creator is its created_by object,
     * used for names, gender and the report screen.
     */
    JsonObject post, creator;

    ImageView thumbnail;

    private TouchEventLayout touchLayout;
    private View postLayout;
    private TextView userNameView;
    private TextView userMatchView;
    private TextView titleView;
    private TextView topicView;
    private TextView timestampView;
    LottieAnimationView likeAnim;
    LottieAnimationView unlikeAnim;
    LottieAnimationView likeStaticAnim;
    LottieAnimationView whatsappAnim;
    private View likeClickArea;
    private TextView likeCountView;
    private TextView likeTextView;
    private TextView commentCountView;
    private LinearLayout commentCountLayout;
    TextView postTextView;
    private View headerLayout;
    private ImageView typeIcon;
    private CircularImageView userPicView;
    private ImageView highlightArrow;
    private View noPreviewLayout;
    private View previewLayout;
    private ImageView sendCommentButton;
    private KeyBoardSwitchButton keyboardSwitch;
    ImageView onlineIndicator;
    private View commentsLayout;
    private CircularImageView commentUserPic;
    private EmojiconTextView commentTextView;
    private View locationLayout;

    private TextView locationView;
    private TextView commentHint;
    private EmojiconEditText commentEditText;
    private ImageView writeCommentPic;
    String postId;
    String postType;
    private int characterLimit;
    private int postKind;
    int numComments;
    String title;
    private String commentUserId;
    /**
     * True while the inline editor is open. toggleCommentEditor compares against it so repeated
     * open or close requests run only once.
     */
    private boolean commentFocused;
    private JsonObject commentJson;
    String imageUrl;
    /**
     * Diagnostic codes, starting at -1 for "never set". They are only reported by
     * logCommentEditorState.
     */
    private int cachedCommentSetBy = -1;
    private int commentEditSetBy = -1;

    /**
     * True when the bound post holds a cached draft. showCommentEditor then skips creating an
     * editor and skips the transition.
     */
    private boolean hasCachedComment;
    private SuggestionToMeet suggestion;
    /**
     * Read from the stored user map when the holder is built, so the map must contain an "id"
     * entry by then.
     */
    private String currentUserId =  AppPrefs.getUserInfoMap().get("id").toString();
    private String ownerId;

    String educationName = "";
    String workplaceName = "";
    String designation = "";
    private String videoId;

    /**
     * Non-null from startPlayback until releasePlayer.
     */
    YouTubePlaybackHelper player;

    private YouTubeHelperManager manager;

    private boolean pendingPlay = false;
    /** Set by MainFeedAdapter for cards in the compact (following-posts) feed. */
    boolean following;
    /**
     * Starts true. bindPost and the attach listener keep it equal to "not liked by the user".
     */
    private boolean likeable =true;

    AspectRatioFrameLayout aspectRatioLayout;
    private ImageView playIcon;
    ImageView reportMenu;
    FrameLayout playerView;
    JsonObject rawPost;
    int position;
    String urlizedText;
    String reasonMessage;
    /**
     * Compared against each hashtag in the post text. The constructor sets it to "".
     */
    String highlightText;




    /**
     * Requires the four saved_* and friend/pref/notify members in post. The ring always reflects
     * matchPercent, then the first case that applies sets the caption: workplace, education,
     * friend, followed, at least 50% similar, common interests, or blank. For example, 0.734 with
     * nothing else shows "73" and "% similar to you", because the cast to int drops the fraction.
     */
    final void bindMatchPercent() {

        float matchPercent = post.get("saved_percentage_match")
                .getAsFloat();
        boolean isFenrozaFriend = post.get("is_fenroza_friend")
                .getAsBoolean();
        int numCommonPref = post.get("num_common_pref")
                .getAsInt();
        boolean notifyMe = post.get("notify_me")
                .getAsBoolean();

        TextView similarText = (TextView) itemView.findViewById(R.id.textview_similar_to_you);
        String percentText = "" + (int) (100.0F * matchPercent);
        this.userPicView.setCircumferenceParameters(matchPercent);

        if (!workplaceName.isEmpty()) {
            userMatchView.setText("");
            if (designation.isEmpty()) {
                similarText.setText("works at " + workplaceName);
                return;
            }
            similarText.setText(designation + " at " + workplaceName);
            return;
        }
        if (!educationName.isEmpty()) {
            userMatchView.setText("");
            similarText.setText(educationName);
            return;
        }
        if (isFenrozaFriend) {
            userMatchView.setText("");
            similarText.setText("Your fenroza friend");
            return;
        }
        if (notifyMe) {
            userMatchView.setText("");
            similarText.setText("You follow");
            return;
        }
        if (matchPercent >= 0.5) {
            userMatchView.setText(percentText);
            similarText.setText("% similar to you");
            return;
        }
        if (numCommonPref > 0) {
            userMatchView.setText(String.valueOf(numCommonPref));
            similarText.setText(" common interests");
            return;
        }
        userMatchView.setText("");
        similarText.setText("");
    }

    /**
     * Waits five seconds, then plays the prompt animation. A repeat count of 1 means it plays
     * twice in all. Each call adds another listener to the view.
     */
    public void playLikeHint(){
        unlikeAnim.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlikeAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                    }
                });
                unlikeAnim.setRepeatCount(1);
                unlikeAnim.playAnimation();
            }
        }, 5000L);
    }

    /**
     * Reads the current state from the post JSON, not from the views, so num_likes must be a
     * numeric string. The views and counts are updated before the server replies, and the new
     * count and flag are written back into post at the end.
     */
    private void toggleLike() {

        boolean likedByUser = this.post.getAsJsonPrimitive("liked_by_user").getAsBoolean();
        String likes = post.getAsJsonPrimitive("num_likes").getAsString();
        String type = post.getAsJsonPrimitive("type").getAsString();
        int likeCount = Integer.parseInt(likes);
        boolean nowLiked = true;

        if (!likedByUser) {
            // Liking a recommendation changes its type in the JSON and tells the listener with
            // this card's position, so the adapter can re-render it as a liked recommendation.
            if (actionListener != null && type.equals(PostType.recommend)) {
                post.addProperty("type", "TYPE_RECOMMEND_LIKED_POST");
                actionListener.onCardItemChanged(position, post);
            }
            // create returns null if the sound cannot be prepared, and then it is simply not
            // played. The player releases itself when it finishes.
            MediaPlayer likeSound = MediaPlayer.create(FenrozaApp.getInstance(), R.raw.like_sound);
            if (likeSound != null) {
                likeSound.setOnCompletionListener(mp -> mp.release());
                likeSound.start();
            }
            FenrozaApp.incrementActionCount();
            trackEvent("Like_Post");
            AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 3);
            boolean showLikesPopup = AppPrefs.getPreferences().getBoolean("KEY_SHOW_LIKES_POPUP", false);
            int minLikesForPopup = AppPrefs.getPreferences().getInt("KEY_MIN_LIKES_FOR_LIKES_POPUP", 6);
            // The likers popup is used only when the preference is on and the count before this
            // like is above the minimum (default 6). For example, 7 likes opens the popup and 6
            // falls back to highlighting the comment box.
            if (showLikesPopup) {
                if (likeCount > minLikesForPopup) {
                    new PostLikersPopup(context, postId) {
                        @Override
                        public void onManyLikers() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // The offsets are dp values turned into pixels. At density 2.0 the
                                // popup sits 250 px up and 28 px left of the like button.
                                int yOffset = (int) (context.getResources().getDisplayMetrics().density * 125.0F);
                                int xOffset = (int) (context.getResources().getDisplayMetrics().density * 14.0F);
                                // only show above the like button when there is room for it
                                if (ViewUtils.getViewBounds(likeClickArea).top > 200) {
                                    showAsDropDown(likeClickArea, -xOffset, -yOffset, Gravity.TOP);
                                }
                            }
                        }

                        @Override
                        public void onFewLikers() {
                            highlightCommentBox();
                        }
                    };
                } else {
                    highlightCommentBox();
                }
            } else {
                highlightCommentBox();
            }
            FenrozaApp.updateLastActive(context.getApplicationContext());

            // The UI is already updated when the request goes out. A failure only shows a toast.
            FenrozaApiClient.getApi().likePost(postId,
                    new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            FenrozaApp.showToast(context, R.string.error_occured);
                        }
                    });
            likeCount++;
            bindLikeState(true);
            likeStaticAnim.setVisibility(View.GONE);
            // The burst animation replaces the prompt. Its one-shot listener removes itself at the
            // end and shows the static liked frame once nothing is animating.
            likeAnim.setVisibility(View.VISIBLE);
            unlikeAnim.setVisibility(View.GONE);
            likeAnim.playAnimation();
            likeAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    likeAnim.removeAnimatorListener(this);
                    if (!likeAnim.isAnimating()) {
                        likeStaticAnim.setVisibility(View.VISIBLE);
                        likeAnim.setVisibility(View.GONE);
                        unlikeAnim.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // Three seconds after a like, the share animation plays to draw attention to sharing.
            whatsappAnim.postDelayed(new Runnable() {
                @Override
                public void run() {
                    whatsappAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            super.onAnimationStart(animator);
                        }
                    });
                    whatsappAnim.playAnimation();
                }
            }, 3000L);
        } else {
            FenrozaApiClient.getApi().unlikePost(postId,
                    new Callback<ApiResponse>() {

                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            FenrozaApp.showToast(context, R.string.error_occured);
                        }
                    });
            // Unliking lowers the count, shows the prompt state and schedules the prompt animation
            // again.
            likeCount--;
            bindLikeState(false);
            playLikeHint();
            nowLiked = false;
        }

        likeCountView.setText(String.valueOf(likeCount));
        post.addProperty("num_likes", Integer.valueOf(likeCount));
        post.addProperty("liked_by_user", Boolean.valueOf(nowLiked));
    }

    /**
     * Shows the static liked frame or the prompt, never the burst. It also resets the share
     * animation to frame 0, so an earlier play does not carry over to a rebound card.
     */
    private void bindLikeState(boolean likedByUser) {

        hideLikeAnimations();
        whatsappAnim.setFrame(0);
        if (likedByUser) {
            likeStaticAnim.setVisibility(View.VISIBLE);
            unlikeAnim.setVisibility(View.GONE);
            likeAnim.setVisibility(View.GONE);
        } else {
            likeStaticAnim.setVisibility(View.GONE);
            unlikeAnim.setVisibility(View.VISIBLE);
            likeAnim.setVisibility(View.GONE);
        }
    }

    private void hideLikeAnimations() {
        likeAnim.setVisibility(View.GONE);
        unlikeAnim.setVisibility(View.GONE);
        likeStaticAnim.setVisibility(View.GONE);
    }


    /**
     * Opens or closes only when the request differs from commentFocused. The editor's focus
     * listener calls this too, so repeated focus events cause no extra work.
     */
    private void toggleCommentEditor(boolean commentOn) {

        if (commentOn && !commentFocused) {
            commentFocused = true;
            showCommentEditor();
        } else if(!commentOn && commentFocused){
            commentFocused = false;
            hideCommentEditor();
        }

    }

    /**
     * A new editor is created only when there is no cached draft and none exists yet. It goes at
     * index 0 of the comment container, gets the listeners and the emoji keyboard helper, and
     * requires the context to be an Activity for the root view.
     */
    private void showCommentEditor() {

        FenrozaApp.updateLastActive(context.getApplicationContext());
        FenrozaApp.incrementActionCount();
        trackEvent("Feed_Write_Comment");
        LinearLayout writeCommentSection = (LinearLayout) itemView.findViewById(R.id.linearlayout_write_comment_section);
        LinearLayout commentContainer = (LinearLayout) itemView.findViewById(R.id.comment_container);

        if (!hasCachedComment && commentEditText == null) {
            commentEditText = createCommentEditText();
            commentEditSetBy = 1;
            attachCommentListeners();
            View rootView = ((Activity) context).getWindow().getDecorView().getRootView();
            KeyboardHelper emojiPopup = new KeyboardHelper(context, rootView);
            emojiPopup.init();
            emojiPopup.attach(commentEditText, keyboardSwitch);
            commentContainer.addView(commentEditText, 0);
        }
        try {
            ((MainActivity) context).showKeyboard(commentEditText);
        } catch (ClassCastException e) {
            // the hosting context does not manage the keyboard
        }
        // The animated swap from prompt to editor happens only for a new editor. With a cached
        // draft, restoreCachedComment has already shown it.
        if (!hasCachedComment) {
            AutoTransition transition = new AutoTransition();
            transition.addTarget(commentEditText);
            transition.addTarget(commentHint);
            TransitionManager.beginDelayedTransition(writeCommentSection, transition);
            try {
                commentHint.setVisibility(View.GONE);
                writeCommentPic.setVisibility(View.GONE);
                keyboardSwitch.setVisibility(View.VISIBLE);
                sendCommentButton.setVisibility(View.VISIBLE);
                commentEditText.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                logCommentEditorState(e);
            }
        }
    }

    /**
     * Wraps the caught exception's message in a new NullPointerException that also holds the draft
     * flag, whether the editor is null and both diagnostic codes, and logs it as a non-fatal.
     */
    private void logCommentEditorState(NullPointerException e) {
        String details = e.getMessage()
                + " cardHasCachedComment = " + hasCachedComment
                + " commentEditText null = " + (commentEditText == null)
                + " commentEditTextLastSetBy = " + commentEditSetBy
                + " cardHasCachedCommetSetBy = " + cachedCommentSetBy;
        CrashlyticsCore.getInstance().logException(new NullPointerException(details));
    }

    /**
     * The send button reads commentEditText when tapped, so it always sends the current editor's
     * text. setOn...Listener replaces any earlier listener, so calling this again does not add
     * more.
     */
    private void attachCommentListeners() {
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendComment(commentEditText.getText().toString());
                } catch (NullPointerException e) {
                    logCommentEditorState(e);
                }
            }
        });
        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleCommentEditor(hasFocus);
            }
        });
    }

    /**
     * Builds the editor in code. The hint is copied from the prompt's current text, and the sizes
     * are dp values turned into pixels. Width 0 with weight 1 makes it fill whatever width the row
     * has left.
     */
    private EmojiconEditText createCommentEditText() {
        EmojiconEditText editText = new EmojiconEditText(context);
        int rightPadding = ViewUtils.dpToPx(context.getResources(), 12);
        int leftPadding = ViewUtils.dpToPx(context.getResources(), 12);
        int hintColor = Color.parseColor("#b1b1b1");
        int textColor = Color.parseColor("#4a434e");
        int emojiSize = ViewUtils.dpToPx(context.getResources(), 24);
        CharSequence hint = commentHint.getText();
        // fixed id so a recycled card can find its editor again
        editText.setId(505);
        editText.setBackground(null);
        editText.setClickable(false);
        editText.setMinimumHeight(ViewUtils.dpToPx(context.getResources(), 36));
        editText.setPadding(leftPadding, editText.getPaddingTop(), rightPadding, editText.getPaddingBottom());
        editText.setHint(hint);
        editText.setHintTextColor(hintColor);
        editText.setTextColor(textColor);
        editText.setTextSize(14.0F);
        editText.setEmojiconSize(emojiSize);
        try {
            // there is no public API for the cursor drawable
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(editText, R.drawable.cursor_drawable_pink);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1.0F;
        editText.setLayoutParams(params);
        return editText;
    }

    /**
     * Precondition: if an EmojiconEditText inside the card has focus, the context must be a
     * MainActivity, otherwise this throws. Focus then moves to the editor's parent so the
     * keyboard stays down.
     */
    private void hideCommentEditor() {

        View focused = itemView.findFocus();
        if (focused instanceof EmojiconEditText) {
            Context context = this.context;
            if (!(context instanceof MainActivity)) {
                throw new UnsupportedOperationException("Unable to hide keyboard");
            }
            ((MainActivity) context).hideKeyboard();
            ViewGroup parent = (ViewGroup) focused.getParent();
            if (parent != null) {
                parent.requestFocus();
            }
        }
        LinearLayout writeCommentSection = (LinearLayout) itemView.findViewById(R.id.linearlayout_write_comment_section);
        LinearLayout commentContainer = (LinearLayout) itemView.findViewById(R.id.comment_container);
        // An empty editor is removed and the prompt row comes back. Non-empty text is kept in post
        // as cached_comment, with the cursor position, so the next bind of this post restores it.
        if (commentEditText != null) {
            String text = commentEditText.getText().toString();
            if (text.isEmpty()) {
                commentContainer.removeView(commentEditText);
                commentEditText = null;
                commentEditSetBy = 2;
                bindCommentHint(numComments);
                TransitionManager.beginDelayedTransition(writeCommentSection);
                sendCommentButton.setVisibility(View.GONE);
                keyboardSwitch.setVisibility(View.GONE);
                commentHint.setVisibility(View.VISIBLE);
                writeCommentPic.setVisibility(View.VISIBLE);
            } else {
                post.addProperty("cached_comment", text);
                post.addProperty("cursor_pos", Integer.valueOf(commentEditText.getSelectionStart()));
            }
        }
        if (actionListener != null) {
            actionListener.onCardAction();
        }
    }

    /**
     * Checks run in this order: the text must have its own words, be longer than 3 characters and
     * be within the limit. The length counts the untrimmed text. For example, "abcd" passes and
     * "abc" shows the toast.
     */
    private void sendComment(String text) {

        int limit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);
        // Words are split on single spaces. A word counts as the user's own if it does not start
        // with "@" and is not a banned word. "@ana great" passes, but "@ana" alone shows the tip
        // dialog.
        String[] words = text.trim().split(" ");
        boolean hasOwnWords = false;
        for (String word : words) {
            if (!word.startsWith("@") && !bannedWordMap.containsKey(word.toLowerCase())) {
                hasOwnWords = true;
            }
        }
        if (!hasOwnWords) {
            OkGotItDialog tipDialog = new OkGotItDialog(context) {
                @Override
                public void onOkClicked() {
                }
            };
            tipDialog.setHeader("YOU CAN DO BETTER!");
            tipDialog.setText("Be more descriptive.\nHelp people make better choices.");
            tipDialog.setButtonText("Got it!");
            tipDialog.show();
            return;
        }
        if (text.length() <= 3) {
            Toast.makeText(context, "Enter at least 3 character", Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.length() > limit) {
            Toast.makeText(context, "Comment exceeds " + limit + " character limit", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap properties = new HashMap();
        properties.put("post_type", postType);
        properties.put("topic", suggestion != null ? suggestion.name : topicName);
        properties.put("from_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());
        properties.put("to_gender", creator.getAsJsonPrimitive("gender").getAsString());
        properties.put("screen", "Feed_Tabs");
        FenrozaApp.logEvent("Add_Comment", properties);
        FenrozaApp.incrementActionCount();
        // No mentions are sent. Gson turns the empty list into "[]".
        List mentions = Collections.emptyList();
        String mentionsJson = new GsonBuilder().create().toJson(mentions);
        // The count goes up before the request. The success handler writes that count and the
        // server's comment into the objects captured here, not into whatever post the holder shows
        // by then.
        numComments++;
        final JsonObject commentedPost = post;
        final JsonObject commentedRawPost = rawPost;
        final int commentCount = numComments;
        FenrozaApiClient.getApi().createPostComment(postId, text, "COMMENTED_FROM_FEED", mentionsJson, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonObject newComment = apiResponse.getAsJsonObject().get("comment").getAsJsonObject();
                    commentedPost.addProperty("num_comments", Integer.valueOf(commentCount));
                    commentedRawPost.add("comment", newComment);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Posting comment failed", Toast.LENGTH_SHORT).show();
            }
        });
        // The draft is dropped, and the comment is shown as the preview with justPosted true, so
        // the preview does not reopen the draft.
        post.remove("cached_comment");
        post.remove("cursor_pos");
        showCommentPreview(SessionState.currentUser.id, SessionState.currentUser.firstName.concat(" "), text,
                SessionState.currentUser.profilePicture, true);
        hasCachedComment = false;
        cachedCommentSetBy = 1;
        // commentFocused is forced true and the text cleared before toggleCommentEditor(false), so
        // hideCommentEditor runs and removes the now-empty editor.
        commentFocused = true;
        commentEditText.setText("");
        toggleCommentEditor(false);
        commentCountView.setText("");
        if (numComments > 1) {
            commentCountLayout.setVisibility(View.VISIBLE);
            commentCountView.setText(String.valueOf(numComments));
            return;
        }
        commentCountLayout.setVisibility(View.GONE);
    }

    /**
     * If the text is laid out over more than four lines, it keeps the first four lines' text and
     * drops trailing words until that text plus " ... more  " measures no wider than the four
     * lines did before. For example, a suffix about 80 px wide costs about 80 px of trailing
     * words. The result ends in grey "... more" markup. Shorter text is returned as is.
     */
    private static String truncateText(TextView textView, String text) {
        if (textView.getLayout() != null && textView.getLayout().getLineCount() > 4) {
            // cut the text after the fourth line and make room for the "more" suffix
            int lineStart = textView.getLayout().getLineStart(0);
            int lineEnd = textView.getLayout().getLineEnd(3);
            String lastLineText = TextFormatter.cleanText(textView.getText().toString().substring(lineStart, lineEnd).trim());
            int fullWidth = measureTextWidth(lastLineText, textView.getTextSize());
            int extendedWidth = measureTextWidth(lastLineText + " ... more  ", textView.getTextSize());
            while (extendedWidth > fullWidth && lastLineText.lastIndexOf(" ") >= 0) {
                lastLineText = lastLineText.substring(0, lastLineText.lastIndexOf(" ")).trim();
                extendedWidth = measureTextWidth(lastLineText + " ... more  ", textView.getTextSize());
            }
            return lastLineText + "<font color=\"#ababab\" size=\"14\">... more</font>";
        }
        return text;
    }

    /**
     * Questions ask for answers and other posts ask for comments. A count of 0 gets the "be the
     * first" wording.
     */
    private void bindCommentHint(int numComments) {
        commentHint.setTypeface(null, Typeface.BOLD);
        if (PostType.question.equals(postType)) {
            commentHint.setText(numComments == 0 ? "Be the first to answer"
                    : context.getString(R.string.ask_reco_comment_hint));
            return;
        }
        commentHint.setText(numComments == 0 ? "Be the first to comment"
                : context.getString(R.string.reco_comment_hint));
    }

    /**
     * The name is passed with a trailing space and coloured across its length. For example, "Ana "
     * + "nice" colours offsets 0 to 4. When justPosted is false it also decides between restoring
     * a draft and removing the editor.
     */
    private void showCommentPreview(String commentUserId, String userName, String commentText, String userPicUrl, boolean justPosted) {

        View commentSection = itemView.findViewById(R.id.linearlayout_comment_section);
        commentUserPic.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        ImageUtils.loadUrlSafe(context, userPicUrl, commentUserPic);
        this.commentUserId = commentUserId;

        Spannable commentSpannable = new SpannableString(userName + commentText);
        commentSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#4a434e")), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentTextView.setText(commentSpannable);
        commentTextView.setVisibility(View.VISIBLE);
        commentSection.setVisibility(View.VISIBLE);

        commentTextView.post(new Runnable() {
            @Override
            public void run() {
                // single line comments get a tighter margin around the picture
                if (commentTextView.getLineCount() == 1) {
                    int margin = ViewUtils.dpToPx(context.getResources(), 8);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentUserPic.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, margin);
                    return;
                }
                int margin = ViewUtils.dpToPx(context.getResources(), 12);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentUserPic.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, margin);
            }
        });

        if (!justPosted) {
            if (post.has("cached_comment")) {
                hasCachedComment = true;
                cachedCommentSetBy = 2;
                restoreCachedComment();
                return;
            }
            hasCachedComment = false;
            cachedCommentSetBy = 3;
            removeCommentEditor();
        }
    }

    /**
     * The editor is found by its fixed id within the card, so one from an earlier bind is removed
     * even if commentEditText no longer refers to it.
     */
    private void removeCommentEditor() {
        commentEditText = (EmojiconEditText) itemView.findViewById(505);
        commentEditSetBy = 3;
        if (commentEditText != null) {
            ((LinearLayout) itemView.findViewById(R.id.comment_container)).removeView(commentEditText);
            commentEditText = null;
            commentEditSetBy = 4;
        }
        sendCommentButton.setVisibility(View.GONE);
        commentHint.setVisibility(View.VISIBLE);
        writeCommentPic.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the card's existing editor or adds a new one at index 0. The draft text must be in
     * post. The prompt is hidden and the send button shown.
     */
    private void restoreCachedComment() {
        commentEditText = (EmojiconEditText) itemView.findViewById(505);
        commentEditSetBy = 5;
        if (commentEditText == null) {
            LinearLayout commentContainer = (LinearLayout) itemView.findViewById(R.id.comment_container);
            commentEditText = createCommentEditText();
            commentEditSetBy = 6;
            commentContainer.addView(commentEditText, 0);
        }
        String cachedComment = post.getAsJsonPrimitive("cached_comment").getAsString();
        commentEditText.setText(cachedComment);
        commentHint.setVisibility(View.GONE);
        sendCommentButton.setVisibility(View.VISIBLE);
        commentHint.setVisibility(View.GONE);
        writeCommentPic.setVisibility(View.GONE);
        attachCommentListeners();
    }

    /**
     * Kind 3 posts show the book author here instead of a place. For other posts, the last CITY
     * entry in locations wins, and the line shows only when privacy is not "ALL" and that city is
     * the user's stored city.
     */
    private void bindLocation() {
        locationLayout.setVisibility(View.GONE);
        locationView.setText("");
        if (postKind == 3) {
            String bookAuthor = post.getAsJsonPrimitive("book_author").getAsString();
            if (bookAuthor.trim().length() > 0) {
                locationView.setText("by " + bookAuthor);
                locationLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        JsonArray locations = post.getAsJsonArray("locations");
        String userCityId = AppPrefs.getCityPlaceId();
        String cityName = "";
        String cityId = "";
        for (int i = 0; i < locations.size(); i++) {
            Place place = new Place((JsonObject) locations.get(i));
            if ("AREA".equals(place.getType())) {
                place.getName();
            }
            if ("CITY".equals(place.getType())) {
                cityId = place.getId();
                cityName = place.getName();
            }
            if ("COUNTRY".equals(place.getType())) {
                place.getName();
            }
        }
        if (!"ALL".equals(post.getAsJsonPrimitive("privacy").getAsString()) && userCityId.equals(cityId)) {
            locationLayout.setVisibility(View.VISIBLE);
            locationView.setText(TextFormatter.fromHtml(context.getString(R.string.posted_in) + cityName + "</b>"));
            return;
        }
        locationLayout.setVisibility(View.GONE);
        locationView.setText("");
    }

    /**
     * Nudges the arrow between -5 and +2 px over 600 ms. A repeat count of 9 in reverse mode gives
     * 10 passes, about 6 seconds, before it fades out. The prompt colour pulses on the same
     * timing, and ArgbEvaluator blends each colour channel rather than the packed integer.
     */
    private void highlightCommentBox() {
        highlightArrow.setVisibility(View.VISIBLE);
        highlightArrow.setAlpha(1.0F);
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, -5.0F, Animation.ABSOLUTE, 2.0F,
                Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
        animation.setDuration(600L);
        animation.setRepeatCount(9);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                highlightArrow.animate().alpha(0.0F).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Clears any earlier animation on the arrow, so a second like restarts the nudge rather
        // than stacking it.
        highlightArrow.setAnimation(null);
        highlightArrow.startAnimation(animation);
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt((TextView) itemView.findViewById(R.id.feed_post_write_comment),
                "textColor", new int[]{Color.parseColor("#b1b1b1"), Color.parseColor("#666666")});
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimator.setRepeatCount(9);
        colorAnimator.setDuration(600L);
        colorAnimator.start();
    }

    /**
     * The toast and event come first, without waiting for the server. The reply is checked, but
     * success and failure change nothing on the card.
     */
    public void setFollowState(Boolean follow)
    {
        String firstName = creator.getAsJsonPrimitive("first_name").getAsString();
        if (follow) {
            trackEvent("Follow_User");
            FenrozaApp.showToast(context, "You'll now see more of " + firstName + "'s posts.");
            FenrozaApiClient.getApi().followUser(creatorId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    FenrozaApiClient.isPassResponse(apiResponse, response);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            return;
        }
        trackEvent("UnFollow_User");
        FenrozaApp.showToast(context, "You'll now stop seeing " + firstName + "'s posts.");
        FenrozaApiClient.getApi().unfollowUser(creatorId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                FenrozaApiClient.isPassResponse(apiResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The current user's own id opens the account screen and logs no event. Any other id opens
     * ProfileActivity.
     */
    private void openUserProfile(Context context, String userId){
        if (AppPrefs.isCurrentUserId(userId)) {
            context.startActivity(new Intent(context, AccountActivity.class));
            return;
        }
        trackEvent("Feed_View_User");
        Intent i = new Intent(context, ProfileActivity.class);
        i.putExtra("argUserID", userId);
        context.startActivity(i);
    }

    /**
     * A new Paint with only the size set measures the text's ink bounds in the default typeface,
     * not the TextView's own paint.
     */
    private static int measureTextWidth(String text, float textSize)
    {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * The same 300 ms delay applies to every host.
     */
    private static int getPlayDelay(ToroPlayer host) {
        return 300;
    }

    @Override
    public void onPlaybackPlay() {
        // Touch on the overlay is enabled only while the video plays, and onPlaybackPause turns it
        // off again.
        touchLayout.setEnableTouchAction(true);
    }

    @Override
    public void onPlaybackPause() {
        touchLayout.setEnableTouchAction(false);
    }

    @Override
    public void onPlaybackEnded(YouTubePlaybackHelper helper) {

    }

    @Override
    public void onPlaybackError(YouTubePlaybackHelper helper, YouTubePlayer.ErrorReason error) {

    }

    /**
     * Requires a bound post with created_by.gender. Every event carries the topic, the poster's
     * gender, the session count and the screen name "Feed".
     */
    final void trackEvent(final String eventName) {
        String creatorGender = post.getAsJsonObject("created_by").getAsJsonPrimitive("gender").getAsString();
        HashMap properties = new HashMap();
        properties.put("topic", topicName);
        properties.put("op_gender", creatorGender);
        properties.put("num_session", AppPrefs.getAppSessionCount().toString());
        properties.put("screen", "Feed");
        FenrozaApp.logEvent(eventName, properties);
    }

}
