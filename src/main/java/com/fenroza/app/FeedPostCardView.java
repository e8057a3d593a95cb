/*
 * Renders one feed post as an interactive card and handles the actions taken on it. A caller
 * builds the card with a layout type, sets listeners and positions, then calls setPostData. That
 * method stores the post's Gson object and runs refreshViews, which reads ids and type into
 * fields, calls the bind methods for text, creator, topic, image, comments and location, then
 * builds the overflow menu, the timestamp and the like state. The post object is the shared state:
 * the like, comment and match-lookup code write counts, drafts and match results back into it, so
 * a later rebind shows them. Network calls go through the app's Retrofit client with callbacks.
 * Analytics go through trackEvent, which needs the creator and topic already bound.
 */
package com.fenroza.app;

import android.support.transition.TransitionManager;
import android.support.transition.AutoTransition;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.ImageViewerActivity;
import com.fenroza.app.common.activity.YouTubePlayerActivity;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.MultipleImageView;
import com.fenroza.app.custom.widgets.ProportionalLayout;
import com.fenroza.app.custom.widgets.TopCropImageView;
import com.fenroza.app.datamodel.ImageData;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FeedPostCardView extends LinearLayout implements View.OnClickListener {
    /**
     * Comma-separated word list read from preferences once, when the class loads. Later preference
     * changes are not seen by this class. An empty preference splits into one empty entry.
     */
    private static String bannedWords = AppPrefs.getPreferences().getString("KEY_BANNED_WORDS", "");

    private static String[] bannedWordList = bannedWords.split(",");

    /**
     * Lower-cased lookup set, with keys equal to values, used by the send button. A comment made
     * only of these words and @-mentions is refused. An empty preference yields one empty key, so
     * empty tokens produced by repeated spaces also count as filler.
     */
    private static HashMap bannedWordMap;

    static {
        bannedWordMap = new HashMap<String, String>();

        for (String word : bannedWordList) {
            bannedWordMap.put(word.toLowerCase(), word.toLowerCase());
        }
    }

    private ImageView questionImage;
    private ImageView sendCommentButton;
    /**
     * Request code passed to startActivityForResult when the edit menu item opens a post editor;
     * the hosting activity receives it with the result.
     */
    private final int replyRequestCode = 32;
    public String commentDraft;
    ImageView reportMenuButton;
    LottieAnimationView likeStaticIcon;
    LottieAnimationView followStaticIcon;
    LottieAnimationView likeIcon;
    LottieAnimationView unlikeIcon;
    LottieAnimationView followIcon;
    LottieAnimationView unfollowIcon;
    LottieAnimationView whatsappIcon;
    public boolean hasLoaded;
    /**
     * cardJson receives the server's comment object after a successful send. firstCommentJson,
     * when set before binding, is shown as the comment preview by bindComments. postJson is the
     * displayed post and is changed in place to carry likes, drafts and cached match data.
     */
    public JsonObject cardJson;
    public JsonObject postJson;
    public JsonObject firstCommentJson;
    /**
     * Position reported to FeedCardListener callbacks. It is separate from cardPosition, which is
     * only passed to the recommend listener when the author deletes the post.
     */
    public int feedPosition;
    /**
     * Set by the caller before binding. When true, refreshViews shows Unfollow instead of Follow
     * in the overflow menu for other users' posts.
     */
    public boolean isFollowing;
    public String videoId;
    public String authorId;
    FeedCardListener feedListener;
    ItemEventListener recommendListener;
    JsonObject creatorJson;
    String videoUrl;
    String postText;
    String title;
    String searchQuery;
    String imageUrl;
    String previewLink;
    String previewImage;
    JsonArray imageList;
    Typeface boldTypeface;
    Typeface regularTypeface;
    ImageView onlineIndicator;
    String topic;
    int commentCount;
    int cardPosition;
    String creatorFirstName = "";
    public String education = "";
    public String workplace = "";
    public String designation = "";
    private String postId;
    private String postType;
    private String creatorUserId;
    private String genderPrivacy;
    private View locationLayout;
    private int cardType;
    private TextView locationText;
    private LinearLayout commentCountLayout;
    private RelativeLayout postTextImageLayout;
    private View headerLayout;
    private TextView postTextView;
    private TextView titleText;
    private ImageView postTypeIcon;
    private TextView writeCommentText;
    private View commentsLayout;
    private ImageView writeCommentUserPicture;
    private CircularImageView userPicture;
    private TextView userNameText;
    private TextView matchText;
    private TextView likeCountText;
    private View likeClickArea;
    private TextView likeText;
    private TextView commentCountText;
    private TextView topicText;
    private EmojiconTextView commentText;
    private TextView timestampText;
    private ProportionalLayout multipleImageContainer;
    private ProportionalLayout imageContainer;
    private EmojiconEditText commentEditText;
    /**
     * True while a draft restored from the post's cached_comment owns the comment box.
     * setCommentTypingMode then reuses that box instead of creating one, and skips the show
     * transition.
     */
    private boolean cardHasCachedComment;
    /**
     * Tracks whether the inline editor is open, so focus events that repeat the current state are
     * ignored.
     */
    private boolean commentTypingMode;
    private KeyBoardSwitchButton keyBoardSwitch;
    private CircularImageView commentUserPicture;
    /**
     * Breadcrumb codes recording which path last set cardHasCachedComment and commentEditText.
     * They are only written into the NullPointerException reports sent to Crashlytics, and -1
     * means never set.
     */
    private int cachedCommentSetBy = -1;
    private int commentEditTextSetBy = -1;
    private String commentUserId;
    private ImageView postImage;
    private TopCropImageView topCropImage;
    private View noPreviewLayout;
    private View previewLayout;
    private TextView previewSourceText;
    private ImageView sourceLogo;
    private View playIcon;
    private View postLayout;
    private SuggestionToMeet suggestion;
    /**
     * Whether the delayed like or follow prompt plays on attach or on focus. refreshViews sets it
     * to the inverse of liked_by_user.
     */
    private boolean shouldAnimateLike = true;
    private int commentCharLimit;
    /**
     * Read once at construction from the stored user info; refreshViews reads a fresh local value
     * instead.
     */
    private String currentUserId = AppPrefs.getUserInfoMap().get("id").toString();

    public ImageView highlightArrow;
    private MultipleImageView multipleImages;
    /**
     * The card body's original layout params, and the padding of the text/image block. Both are
     * saved the first time a post with no media collapses the card. bindImage uses them to restore
     * the card when the view is reused for a post that has media.
     */
    private ViewGroup.LayoutParams cardUiLayoutParams;
    private int[] postTextImagePadding;

    /**
     * Inflates the books layout for cardType 3 and the standard post layout for every other value.
     * It then caches child views and wires click handlers that read postJson, postId and
     * creatorUserId when tapped, so those handlers work only after setPostData has run. The Lottie
     * icons start hidden; setLikeIcon chooses which one to show.
     */
    public FeedPostCardView(Context context, int cardType) {
        super(context);

        this.cardType = cardType;

        if (cardType == 2) {
            LayoutInflater.from(context).inflate(R.layout.cardview_feed_post, this);
        } else if (cardType == 3) {
            LayoutInflater.from(context).inflate(R.layout.cardview_feed_post_books, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.cardview_feed_post, this);
        }

        postLayout = this.findViewById(R.id.linearlayout_feed_post_layout);
        userNameText = (TextView) this.findViewById(R.id.textview_feed_post_user_name);
        matchText = (TextView) findViewById(R.id.textview_feed_post_user_match);
        // Null-checked, so a layout without this view still builds the card.
        if (null != matchText) {
            matchText.setTypeface(null, Typeface.BOLD);
        }
        topicText = (TextView) this.findViewById(R.id.textview_feed_post_topic);
        timestampText = (TextView) this.findViewById(R.id.textview_feed_post_timestamp);
        questionImage = (ImageView) this.findViewById(R.id.imageview_feed_post_questions_image);
        // Starts empty, so no hashtag gets the highlighted span until setSearchQuery supplies a
        // query.
        searchQuery = "";

        likeIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_like_icon);
        // Each interaction state has its own Lottie view: an on-click burst, a repeating prompt
        // and a static selected frame, for likes and for follows. setLikeIcon and onLikeClicked
        // switch between them by visibility.
        likeIcon.setAnimation("like_on_click.json");
        likeIcon.setVisibility(GONE);
        unlikeIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_unlike_icon);
        unlikeIcon.setAnimation("like_click_prompt.json");
        unlikeIcon.setVisibility(GONE);
        followIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_follow_icon);
        followIcon.setAnimation("follow_on_click.json");
        followIcon.setVisibility(GONE);
        unfollowIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_unfollow_icon);
        unfollowIcon.setAnimation("follow_click_prompt.json");
        unfollowIcon.setVisibility(GONE);

        likeStaticIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_like_static_icon);
        likeStaticIcon.setAnimation("like_selected_static_frame.json");
        likeStaticIcon.setVisibility(GONE);
        followStaticIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_follow_static_icon);
        followStaticIcon.setAnimation("follow_selected_static_frame.json");
        followStaticIcon.setVisibility(GONE);

        whatsappIcon = (LottieAnimationView) findViewById(R.id.imageview_feed_post_whatsap_icon);
        whatsappIcon.setAnimation("share_whatsapp.json");
        whatsappIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the share text as the post's share text, then a newline, then its share
                // link. The intent targets one messaging app by package. If that app is not
                // installed the launch throws ActivityNotFoundException and a toast is shown
                // instead. The event is tracked either way.
                PostData postData = new PostData(postJson);
                String link = postData.getShareLink();

                String text = postData.getShareText() + "\n" + link;

                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                try {
                    getContext().startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    FenrozaApp.showToast(getContext(), R.string.whatsap_not_installed);
                }
                trackEvent("Feed_Whatsapp_Share");

            }
        });
        likeClickArea = this.findViewById(R.id.imageview_feed_post_like_icon_click);
        likeCountText = (TextView) this.findViewById(R.id.textview_feed_post_like_count);
        likeText = (TextView) this.findViewById(R.id.like_text);
        commentCountText = (TextView) this.findViewById(R.id.textview_feed_post_comment_count);
        commentCountLayout = (LinearLayout) this.findViewById(R.id.linear_layout_feed_post_comment_count);
        postTextView = (TextView) this.findViewById(R.id.textview_feed_post_text);
        headerLayout = this.findViewById(R.id.linearlayout_feed_post_header);
        postTypeIcon = (ImageView) this.findViewById(R.id.imageview_feed_post_type_icon);
        titleText = (TextView) this.findViewById(R.id.textview_feed_post_title);
        if (null != titleText) {
            titleText.setTypeface(null, Typeface.BOLD);
        }
        postTextImageLayout = (RelativeLayout) this.findViewById(R.id.post_text_image_rl);
        userPicture = (CircularImageView) this.findViewById(R.id.imageview_feed_post_userpic);
        highlightArrow = (ImageView) this.findViewById(R.id.highlight_arrow);
        noPreviewLayout = this.findViewById(R.id.linearlayout_no_preview_image_layout);
        previewLayout = this.findViewById(R.id.framelayout_feed_post_preview_layout);
        imageContainer = (ProportionalLayout) this.findViewById(R.id.proportion_layout_feed_post_image_container);
        // Height bounds for the proportional image container; bindImage later sets the ratio
        // within these bounds.
        imageContainer.setMinHeight(160);
        imageContainer.setMaxHeight(240);
        multipleImageContainer = (ProportionalLayout) findViewById(R.id.proportion_layout_feed_post_multiple_image_container);
        if (null != multipleImageContainer) {
            multipleImageContainer.setMinHeight(160);
            multipleImageContainer.setMaxHeight(240);
            multipleImageContainer.setVisibility(GONE);
        }

        topCropImage = (TopCropImageView) this.findViewById(R.id.topcrop_imageview_feed_post_image);

        postImage = (ImageView) this.findViewById(R.id.imageview_feed_post_image);
        previewSourceText = (TextView) this.findViewById(R.id.textview_feed_post_preview_source);
        sourceLogo = (ImageView) findViewById(R.id.source_logo);
        playIcon = this.findViewById(R.id.imageview_feed_post_play_icon);
        sendCommentButton = (ImageView) findViewById(R.id.send_comment);
        keyBoardSwitch = (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action);
        multipleImages = (MultipleImageView) findViewById(R.id.multipleImageView);
        // Reads preview_link from postJson at tap time rather than from the previewLink field, so
        // it follows the post bound at that moment.
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.recordUserAction();
                trackEvent("Feed_Video_Play_Icon");
                String previewLink = postJson.getAsJsonPrimitive("preview_link").getAsString();
                ViewUtils.openUrl(context, previewLink, postId);
            }
        });

        onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);

        commentsLayout = this.findViewById(R.id.linearlayout_feed_post_comments_layout);
        commentUserPicture = (CircularImageView) this.findViewById(R.id.imageview_feed_post_comment_userpic);
        commentText = (EmojiconTextView) this.findViewById(R.id.emojitextview_feed_post_comment_text);
        locationLayout = this.findViewById(R.id.linearlayout_feed_post_location);
        locationText = (TextView) this.findViewById(R.id.textview_feed_post_location);

        // Sound effects are turned off for the like area; onLikeClicked plays its own sound when a
        // like is added.
        likeClickArea.setSoundEffectsEnabled(false);
        likeClickArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClicked();
            }
        });

        // Both the count and the LIKE label open the list of users who liked this post.
        likeCountText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), ListUserFollowingPostActivity.class);
                i.putExtra("postId", postId);
                i.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                getContext().startActivity(i);
            }
        });

        likeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getContext(), ListUserFollowingPostActivity.class);
                i.putExtra("postId", postId);
                i.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                getContext().startActivity(i);
            }
        });

        userPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                openUserProfile(getContext(), creatorUserId);
            }
        });

        userNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                openUserProfile(getContext(), creatorUserId);
            }
        });

        // The card body, the title and the text each open the post detail screen with the current
        // postId.
        postLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Feed_Open_Post");
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                intent.putExtra("argPostId", postId);
                getContext().startActivity(intent);
            }
        });

        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Feed_Open_Post");
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                intent.putExtra("argPostId", postId);
                getContext().startActivity(intent);
            }
        });

        postTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Feed_Open_Post");
                Intent intent = new Intent(getContext(), PostDetailActivity.class);
                intent.putExtra("argPostId", postId);
                getContext().startActivity(intent);
            }
        });

        commentDraft = "";
        commentCharLimit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);

        findViewById(R.id.linearlayout_feed_post_match_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                openUserProfile(getContext(), creatorUserId);
            }
        });

        // The write-comment avatar shows the signed-in user's stored profile picture, loaded once
        // at construction.
        writeCommentUserPicture = (ImageView) this.findViewById(R.id.imageview_write_comment_userpic);
        String profilePictureUrl = AppPrefs.getPreferences().getString("profile_picture", "");
        ImageUtils.loadUrlSafe(getContext(), profilePictureUrl, writeCommentUserPicture);
        writeCommentUserPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                openUserProfile(getContext(), AppPrefs.getUserId());
            }
        });

        // Tapping the collapsed write-comment row opens the inline editor.
        this.findViewById(R.id.linearlayout_write_comment_section).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                setCommentTypingMode(true);
            }
        });

        commentUserPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != commentUserId) {
                    openUserProfile(getContext(), commentUserId);
                }
            }
        });

        // The interest capsule only reacts when a listener is set and suggestion exists.
        // suggestion is null unless bindTopic found exactly one people_to_meet entry.
        this.findViewById(R.id.fl_preference_capsule).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (suggestion != null && feedListener != null) {
                    feedListener.onSuggestionSelected(suggestion);
                    trackEvent("Feed_Interest_Capsule_Click");
                    FenrozaApp.recordContentInteraction();
                }

            }
        });
    }

    /**
     * This listener is notified with cardPosition when the author confirms deleting the post.
     */
    public void setRecommendCardListener(ItemEventListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (null != multipleImages) {
                multipleImages.viewPager.stopAutoScroll();
            }
        } else {
            if (null != multipleImages) {
                multipleImages.viewPager.startAutoScroll();
            }
            if (shouldAnimateLike) {
                if (postType.equals(PostType.question)) {
                    playFollowPrompt();
                } else {
                    playLikePrompt();
                }
            }
        }
        super.dispatchWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            FenrozaApp.bus.register(this);
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }

        if (null != multipleImages) {
            multipleImages.viewPager.startAutoScroll();
        }
        if (shouldAnimateLike) {
            if (postType.equals(PostType.question)) {
                playFollowPrompt();
            } else {
                playLikePrompt();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            FenrozaApp.bus.unregister(this);
        } catch (Exception e) {
            CrashlyticsCore.getInstance().logException(e);
        }
        if (null != multipleImages) {
            multipleImages.viewPager.stopAutoScroll();
        }
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    /**
     * Query compared, ignoring case, against each hashtag in bindPostText; a new value takes
     * effect on the next bind.
     */
    private String getSearchQuery() {
        return this.searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Switches the inline comment editor on or off; a call that does not change the mode does
     * nothing. Opening creates the EmojiconEditText lazily, unless a restored draft already
     * provides one. It then hooks the editor to the keyboard helper, inserts it into
     * comment_container, notifies the listener and animates the collapsed row away. Closing hides
     * the keyboard, then either removes an empty editor or stores its text and cursor in postJson,
     * so a rebind can restore the draft.
     */
    private void setCommentTypingMode(boolean mode) {
        if (!commentTypingMode && mode) {
            commentTypingMode = true;

            FenrozaApp.recordEngagement(getContext().getApplicationContext());
            FenrozaApp.recordUserAction();
            trackEvent("Feed_Write_Comment");

            LinearLayout writeCommentSection = (LinearLayout) findViewById(R.id.linearlayout_write_comment_section);
            LinearLayout commentContainer = (LinearLayout) findViewById(R.id.comment_container);

            if (!cardHasCachedComment) {
                if (commentEditText == null) {
                    commentEditText = getCommentEditText();
                    commentEditTextSetBy = 1;
                    setupCommentListeners();

                    // The card's context must be an Activity, so the keyboard helper can reach the
                    // window's root view. The helper ties the emoji/keyboard switch button to this
                    // editor.
                    Activity fragmentActivity = ((Activity) getContext());
                    View rootView = fragmentActivity.getWindow().getDecorView().getRootView();
                    KeyboardHelper keyboardHelper = new KeyboardHelper(getContext(), rootView);
                    keyboardHelper.init();
                    keyboardHelper.attach(commentEditText, keyBoardSwitch);

                    // Index 0 places the editor before the other children of comment_container.
                    commentContainer.addView(commentEditText, 0);
                }
            }

            if (feedListener != null) {
                feedListener.onCardViewClicked(this, feedPosition);
            }

            // The keyboard is only shown when the card is hosted by MainActivity. In any other
            // activity the cast fails and the editor opens without the keyboard.
            try {
                ((MainActivity) getContext()).showKeyboard(commentEditText);
            } catch (ClassCastException cce) {
            }

            if (!cardHasCachedComment) {

                // The transition targets the editor and the hint, so their visibility changes are
                // animated inside the write-comment section.
                AutoTransition transition = new AutoTransition();
                transition.addTarget(commentEditText);
                transition.addTarget(writeCommentText);
                TransitionManager.beginDelayedTransition(writeCommentSection, transition);

                // A null view here is reported to Crashlytics with the breadcrumb codes instead of
                // crashing the feed.
                try {
                    writeCommentText.setVisibility(View.GONE);
                    writeCommentUserPicture.setVisibility(View.GONE);
                    keyBoardSwitch.setVisibility(View.VISIBLE);
                    sendCommentButton.setVisibility(View.VISIBLE);
                    commentEditText.setVisibility(View.VISIBLE);
                } catch (NullPointerException ex) {
                    String report = ex.getMessage() +
                            " cardHasCachedComment = " + cardHasCachedComment +
                            " commentEditText null = " + (commentEditText == null) +
                            " commentEditTextLastSetBy = " + commentEditTextSetBy +
                            " cardHasCachedCommetSetBy = " + cachedCommentSetBy;
                    CrashlyticsCore.getInstance().logException(new NullPointerException(report));
                }
            }
        } else if (commentTypingMode && !mode) {
            commentTypingMode = false;

            // After the keyboard is hidden, focus moves to the editor's parent so the editor does
            // not keep it. Outside MainActivity the keyboard cannot be hidden this way, and an
            // UnsupportedOperationException is thrown, but only when the editor actually has
            // focus.
            View currentFocusView = findFocus();
            if (currentFocusView instanceof EmojiconEditText) {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).hideKeyboard();

                    ViewGroup cardViewParent = (ViewGroup) currentFocusView.getParent();
                    if (cardViewParent != null) {
                        cardViewParent.requestFocus();
                    }
                } else {
                    throw new UnsupportedOperationException("Unable to hide keyboard");
                }
            }

            LinearLayout writeCommentSection = (LinearLayout) findViewById(R.id.linearlayout_write_comment_section);
            LinearLayout commentContainer = (LinearLayout) findViewById(R.id.comment_container);

            if (commentEditText != null) {
                String commentText = commentEditText.getText().toString();
                // Example: closing with "hello" typed and the cursor at the end keeps the editor
                // and saves cached_comment "hello" and cursor_pos 5. Closing with an empty box
                // removes the editor, resets the hint for the current count and restores the
                // collapsed row.
                if (commentText.isEmpty()) {
                    commentContainer.removeView(commentEditText);
                    commentEditText = null;
                    commentEditTextSetBy = 2;

                    setCommentMessage(commentCount);

                    TransitionManager.beginDelayedTransition(writeCommentSection);
                    sendCommentButton.setVisibility(View.GONE);
                    keyBoardSwitch.setVisibility(GONE);
                    writeCommentText.setVisibility(View.VISIBLE);
                    writeCommentUserPicture.setVisibility(View.VISIBLE);

                } else {
                    postJson.addProperty("cached_comment", commentText);
                    postJson.addProperty("cursor_pos", commentEditText.getSelectionStart());
                }
            }

            if (feedListener != null) {
                // The listener is told about the close whether or not a draft was kept.
                feedListener.onCardAction();
            }
        }
    }

    /**
     * Attaches the send handler to the shared send button, and a focus listener to the current
     * commentEditText. It must be called each time a new editor instance is created, because the
     * focus listener belongs to that instance. The send handler reads commentEditText when
     * clicked, so it always uses the current editor.
     */
    private void setupCommentListeners() {
        sendCommentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String message = commentEditText.getText().toString();

                    int charLimit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);

                    // The checks run in order. A message made only of @-mentions and banned words
                    // shows a dialog. Next, three characters or fewer shows a toast, and so does
                    // more than the preference limit (default 300). Each of these returns without
                    // sending. Example: "@user ok" passes the word check only if "ok" is not
                    // banned, then has 8 characters and is sent.
                    String[] msgWords = message.trim().split(" ");

                    int containMeaningfullWord = 0;

                    // One word that is neither a mention nor in bannedWordMap is enough to mark
                    // the message as meaningful.
                    for (String word : msgWords) {
                        if (!(word.startsWith("@") || bannedWordMap.containsKey(word.toLowerCase()))) {
                            containMeaningfullWord = 1;
                        }
                    }

                    if (containMeaningfullWord == 0) {

                        OkGotItDialog dialog = new OkGotItDialog(getContext()) {
                            @Override
                            public void onOkClicked() {

                            }
                        };
                        dialog.setHeader("YOU CAN DO BETTER!");
                        dialog.setText("Be more descriptive.\nHelp people make better choices.");
                        dialog.setButtonText("Got it!");
                        dialog.show();
                        return;
                    } else if (message.length() <= 3) {
                        Toast.makeText(getContext(), "Enter at least 3 character", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (message.length() > charLimit) {
                        Toast.makeText(getContext(), "Comment exceeds " + charLimit + " character limit", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Analytics payload. Its topic is the single suggestion's name when one
                    // exists, otherwise the bound topic string. to_gender requires a gender field
                    // on the creator.
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("post_type", postType);
                    values.put("topic", suggestion != null ? suggestion.name : topic);
                    values.put("from_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());
                    values.put("to_gender", creatorJson.getAsJsonPrimitive("gender").getAsString());
                    values.put("screen", "Feed_Tabs");
                    FenrozaApp.logEvent("Add_Comment", values);
                    FenrozaApp.recordUserAction();

                    // The feed editor collects no mentions, so an empty JSON array is sent.
                    List userMentions = Collections.emptyList();
                    String userMentionJson = new GsonBuilder().create().toJson(userMentions);

                    // The count is incremented before the request. It is captured together with
                    // the current post and card objects, so a success callback updates the objects
                    // this comment was sent for, even if the card has since been rebound to
                    // another post.
                    commentCount += 1;
                    final JsonObject commentedPostJson = postJson;
                    final JsonObject commentedCardJson = cardJson;
                    final int sentCommentCount = commentCount;
                    FenrozaApiClient.getApi().createPostComment(postId, message, "COMMENTED_FROM_FEED", userMentionJson, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // Only a response that passes isPassResponse updates the stored
                            // objects. A network failure only shows a toast.
                            if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                return;
                            }

                            JsonObject data = apiResponse.getAsJsonObject();
                            JsonObject comment = data.get("comment").getAsJsonObject();
                            commentedPostJson.addProperty("num_comments", sentCommentCount);
                            commentedCardJson.add("comment", comment);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(getContext(), "Posting comment failed", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The draft keys are removed so a rebind does not restore the text that was
                    // just sent.
                    postJson.remove("cached_comment");
                    postJson.remove("cursor_pos");

                    String commentCreatorFirstName = SessionState.currentUser.firstName + " ";

                    // The sender's own comment is previewed at once, without waiting for the
                    // server. fromSuccess true skips the draft handling in showCommentPreview.
                    showCommentPreview(SessionState.currentUser.id, commentCreatorFirstName, message, SessionState.currentUser.profilePicture, true);

                    cardHasCachedComment = false;
                    cachedCommentSetBy = 1;
                    // Setting commentTypingMode to true and clearing the text first makes the
                    // following setCommentTypingMode(false) take its closing branch with an empty
                    // editor. That removes the editor and restores the collapsed row, instead of
                    // caching the sent text as a draft.
                    commentTypingMode = true;
                    commentEditText.setText("");
                    setCommentTypingMode(false);

                    commentCountText.setText("");
                    // Example: the first comment raises the count from 0 to 1 and the badge stays
                    // hidden. The second raises it to 2 and the badge shows "2".
                    if (commentCount > 1) {
                        commentCountLayout.setVisibility(View.VISIBLE);
                        commentCountText.setText(String.valueOf(commentCount));
                    } else {
                        commentCountLayout.setVisibility(View.GONE);
                    }
                } catch (NullPointerException ex) {
                    String report = ex.getMessage() +
                            " cardHasCachedComment = " + cardHasCachedComment +
                            " commentEditText null = " + (commentEditText == null) +
                            " commentEditTextLastSetBy = " + commentEditTextSetBy +
                            " cardHasCachedCommetSetBy = " + cachedCommentSetBy;
                    CrashlyticsCore.getInstance().logException(new NullPointerException(report));
                }
            }
        });
        // Focus changes on the editor open or close typing mode, so moving focus elsewhere saves
        // or discards the draft.
        commentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setCommentTypingMode(hasFocus);
            }
        });
    }

    /**
     * Builds a new comment editor styled in code: 12dp side padding, 36dp minimum height, 24dp
     * emoji size, 14sp text and the current write-comment hint. It is laid out with zero width and
     * weight 1, so it fills the space left in its horizontal row. writeCommentText must already be
     * assigned by bindComments, because its text becomes the hint.
     */
    private EmojiconEditText getCommentEditText() {
        EmojiconEditText commentEditText = new EmojiconEditText(getContext());

        int paddingRightPx = ViewUtils.dpToPx(getResources(), 12);
        int paddingLeftPx = ViewUtils.dpToPx(getResources(), 12);
        int hintColor = Color.parseColor("#b1b1b1");
        int textColor = Color.parseColor("#4a434e");
        int emojSize = ViewUtils.dpToPx(getResources(), 24);

        CharSequence hintText = writeCommentText.getText();

        // fixed id so the comment box can be found again when the card is rebound
        commentEditText.setId(505);
        commentEditText.setBackground(null);
        commentEditText.setClickable(false);
        commentEditText.setMinimumHeight(ViewUtils.dpToPx(getResources(), 36));
        commentEditText.setPadding(paddingLeftPx, commentEditText.getPaddingTop(), paddingRightPx, commentEditText.getPaddingBottom());
        commentEditText.setHint(hintText);
        commentEditText.setHintTextColor(hintColor);
        commentEditText.setTextColor(textColor);
        commentEditText.setTextSize(14);
        commentEditText.setEmojiconSize(emojSize);

        // sets the cursor drawable through reflection
        try {
            // If the private TextView field is missing or inaccessible on the running platform,
            // the exception is printed and the default cursor stays.
            Field editorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            editorField.setAccessible(true);
            editorField.set(commentEditText, R.drawable.cursor_drawable_pink);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LayoutParams editTextLayoutParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editTextLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        editTextLayoutParam.weight = 1f;
        commentEditText.setLayoutParams(editTextLayoutParam);
        return commentEditText;
    }

    /**
     * Shows one comment under the post, with the author's name coloured and followed by the
     * message. When called from binding (fromSuccess false), it also matches the inline editor to
     * the post's saved draft. It either restores the draft into an existing or new editor, or
     * removes an editor left over from the previous post. After a successful send (true), the
     * editor is left to setCommentTypingMode.
     */
    private void showCommentPreview(String commentCreatorId, String commentCreatorFirstName, String commentMessage, String commentCreatorPictureUrl, boolean fromSuccess) {
        View commentSection = findViewById(R.id.linearlayout_comment_section);

        // A blank placeholder is set before the async load, so a reused card does not show the
        // previous author's picture while loading.
        commentUserPicture.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        ImageUtils.loadUrlSafe(getContext(), commentCreatorPictureUrl, commentUserPicture);
        commentUserId = commentCreatorId;

        int nameColor = Color.parseColor("#4a434e");
        Spannable hashtagSpannablePost = new SpannableString(commentCreatorFirstName + commentMessage);
        // The span covers only the name prefix. Callers pass the name with a trailing space, so
        // for a four-letter name the range is 0 to 5 and the message keeps its default colour.
        hashtagSpannablePost.setSpan(new ForegroundColorSpan(nameColor), 0, commentCreatorFirstName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentText.setText(hashtagSpannablePost);
        commentText.setVisibility(View.VISIBLE);

        commentSection.setVisibility(View.VISIBLE);

        // Posted so it runs after layout, when getLineCount is meaningful. One line gives the
        // avatar 8dp top and bottom margins; more lines give 12dp.
        commentText.post(new Runnable() {
            @Override
            public void run() {
                if (commentText.getLineCount() == 1) {
                    int commentSectionMargin = ViewUtils.dpToPx(getResources(), 8);
                    LayoutParams userPictureParam = (LayoutParams) commentUserPicture.getLayoutParams();
                    userPictureParam.setMargins(userPictureParam.leftMargin, commentSectionMargin, userPictureParam.rightMargin, commentSectionMargin);
                } else {
                    int commentSectionMargin = ViewUtils.dpToPx(getResources(), 12);
                    LayoutParams userPictureParam = (LayoutParams) commentUserPicture.getLayoutParams();
                    userPictureParam.setMargins(userPictureParam.leftMargin, commentSectionMargin, userPictureParam.rightMargin, commentSectionMargin);
                }
            }
        });

        if (!fromSuccess) {


            if (postJson.has("cached_comment")) {
                cardHasCachedComment = true;
                cachedCommentSetBy = 2;
                // Any editor created earlier carries id 505, so a rebind finds it here. If none
                // exists, a new one is created and inserted at index 0.
                commentEditText = (EmojiconEditText) findViewById(505);
                commentEditTextSetBy = 5;

                if (commentEditText == null) {
                    LinearLayout commentContainer = (LinearLayout) findViewById(R.id.comment_container);

                    commentEditText = getCommentEditText();
                    commentEditTextSetBy = 6;

                    commentContainer.addView(commentEditText, 0);
                }

                // Restoring sets the visible state by hand: the hint and avatar are hidden, the
                // send button is shown, and listeners are attached to this editor.
                String draft = postJson.getAsJsonPrimitive("cached_comment").getAsString();
                commentEditText.setText(draft);

                writeCommentText.setVisibility(View.GONE);

                sendCommentButton.setVisibility(View.VISIBLE);
                writeCommentText.setVisibility(View.GONE);
                writeCommentUserPicture.setVisibility(View.GONE);

                setupCommentListeners();


            } else {
                // With no draft, any editor left from the previous post on this card is removed
                // and the collapsed row is shown again.
                cardHasCachedComment = false;
                cachedCommentSetBy = 3;
                commentEditText = (EmojiconEditText) findViewById(505);
                commentEditTextSetBy = 3;
                if (commentEditText != null) {
                    LinearLayout commentContainer = (LinearLayout) findViewById(R.id.comment_container);
                    commentContainer.removeView(commentEditText);
                    commentEditText = null;
                    commentEditTextSetBy = 4;
                }
                sendCommentButton.setVisibility(View.GONE);
                writeCommentText.setVisibility(View.VISIBLE);
                writeCommentUserPicture.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The signed-in user's own id opens the account screen. Any other id is tracked and opens the
     * profile screen with that id.
     */
    private void openUserProfile(Context context, String userId) {
        if (AppPrefs.isCurrentUserId(userId)) {
            Intent intent = new Intent(context, AccountActivity.class);
            context.startActivity(intent);
        } else {
            trackEvent("Feed_View_User");
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("argUserID", userId);
            context.startActivity(intent);
        }
    }

    /**
     * Fills the post text and the title row. Non-empty text is formatted and shown, then rewritten
     * just before its first draw: long text is cut to four lines with a grey "... more", hashtags
     * are styled and mentions are linked. Question posts then get a bold body and a hidden title,
     * set to the suggestion or the topic. Other posts show their title with hashtag spans.
     */
    private void bindPostText() {

        // urlized_text is required. It is trimmed before the empty check, so text made only of
        // whitespace counts as empty.
        postText = postJson.getAsJsonPrimitive("urlized_text").getAsString().trim();
        if (!postText.trim().equals("")) {
            postText = TextFormatter.formatText(postText);
            postText = TextFormatter.cleanText(postText);
            postTextView.setText(TextFormatter.fromHtml(postText));

            // Character threshold from resources. Truncation is only considered when the text is
            // longer than this and also wraps past four lines.
            final int truncateLength = getContext().getResources().getInteger(R.integer.feed_post_text_truncate_length);

            postTextView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so it runs once per bind.
                            postTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                            String contentText = postText;
                            if (postText.length() > truncateLength) {
                                TextView textView = postTextView;
                                if (textView.getLayout() != null) {

                                    if (textView.getLayout().getLineCount() > 4) {
                                        int lineStartIndex = textView.getLayout().getLineStart(0);
                                        int lineEndIndex = textView.getLayout().getLineEnd(3);
                                        String text = textView.getText().toString().substring(lineStartIndex, lineEndIndex).trim();
                                        text = TextFormatter.cleanText(text);
                                        int requiredWidth = measureTextWidth(text, textView.getTextSize());
                                        int availableWidth = measureTextWidth(text + " ... more  ", textView.getTextSize());

                                        while (availableWidth > requiredWidth) {
                                            int lastSpace = text.lastIndexOf(" ");
                                            if (lastSpace >= 0) {
                                                text = text.substring(0, lastSpace).trim();
                                            } else {
                                                break;
                                            }
                                            availableWidth = measureTextWidth(text + " ... more  ", textView.getTextSize());
                                        }

                                        // The marker is written as HTML, so fromHtml below turns
                                        // it into grey text.
                                        contentText = text + "<font color=\"#ababab\" size=\"14\">" + "... more" + "</font>";
                                    } else {
                                        //TextView is not drawn yet give it one cycle to orient
                                        if (textView.getViewTreeObserver().isAlive()) {
                                            textView.getViewTreeObserver().addOnGlobalLayoutListener(
                                                    new ViewTreeObserver.OnGlobalLayoutListener() {

                                                        @Override
                                                        public void onGlobalLayout() {
                                                            if (textView.getViewTreeObserver().isAlive()) {
                                                                textView.getViewTreeObserver()
                                                                        .removeGlobalOnLayoutListener(this);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }

                            // Hashtag ranges are found in the plain text of the same HTML that
                            // becomes the spannable, so the offsets line up. A hashtag equal to
                            // the current search query, ignoring case, gets the highlighted span.
                            List<int[]> hashtags = HashtagSpan.findHashtags(TextFormatter.fromHtml(contentText).toString());
                            SpannableString hashtagSpannablePost = new SpannableString(TextFormatter.fromHtml(contentText));

                            for (int i = 0; i < hashtags.size(); i++) {
                                int[] tag = hashtags.get(i);
                                String text = hashtagSpannablePost.toString().substring(tag[0], tag[1]).trim();
                                if (getSearchQuery().equalsIgnoreCase(text)) {
                                    hashtagSpannablePost.setSpan(new HashtagSpan(getContext(), true), tag[0], tag[1],
                                            0);
                                } else {
                                    hashtagSpannablePost.setSpan(new HashtagSpan(getContext()), tag[0], tag[1],
                                            0);
                                }

                            }

                            // Mentions are applied using the post id and the user_mentions array.
                            // setLinkedText then installs the final text with clickable links.
                            hashtagSpannablePost = MentionSpan.applyMentionSpans(getContext(), hashtagSpannablePost, " post ",
                                    postJson.getAsJsonPrimitive("id").getAsString(), postJson.getAsJsonArray("user_mentions"));
                            ViewUtils.setLinkedText(getContext(), postTextView, hashtagSpannablePost);

                            // Returning false cancels this draw pass, so the frame is drawn again
                            // with the rewritten text.
                            return false;
                        }
                    });

            postTextView.setVisibility(View.VISIBLE);
            postTextView.setTypeface(regularTypeface);
            if (postType.equals(PostType.question)) {
                postTextView.setTypeface(boldTypeface);
            }
        } else {
            // With no body text, the title is set to 16dp with 10dp bottom padding.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            titleText.setPadding(0, 0, 0, PixelUtils.toPixels(getContext(), 10));
            postTextView.setVisibility(View.GONE);
        }

        // The title is hidden by default; only non-question posts make it visible again below.
        titleText.setVisibility(GONE);
        if (PostType.question.equals(postType)) {
            titleText.setVisibility(GONE);
            String fetchedTopicId = postJson.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();

            // For question posts, exactly one people_to_meet entry sets suggestion and uses its
            // name; otherwise the topic string is used. bindTopic later applies the same rule and
            // also clears suggestion.
            JsonArray ps1 = postJson.getAsJsonArray("people_to_meet");
            if (ps1.size() == 1) {
                suggestion = new SuggestionToMeet(ps1.get(0).getAsJsonObject());
                titleText.setText(suggestion.name);
            } else {
                titleText.setText(fetchedTopicId);
            }

        } else {
            // title is required on non-question posts. A blank title leaves the text empty, but
            // the view is still made visible.
            title = postJson.getAsJsonPrimitive("title").getAsString();
            titleText.setText("");

            if (null != titleText) {
                if (title.trim().length() > 0) {
                    List<int[]> titleHashtags = HashtagSpan.findHashtags(title);
                    SpannableString postTitle = new SpannableString(title);
                    for (int i = 0; i < titleHashtags.size(); i++) {
                        int[] tag = titleHashtags.get(i);
                        postTitle.setSpan(new HashtagSpan(getContext()), tag[0], tag[1],
                                0);
                    }
                    titleText.setText(postTitle);
                }
                titleText.setVisibility(VISIBLE);
            }
        }
        // The movement method makes the hashtag spans in the title clickable.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Non-book posts scan locations, where the last entry of each type wins. They show the city
     * only when the post's privacy is anything other than ALL and its CITY id equals the user's
     * stored city place id. Otherwise the row stays hidden.
     */
    private void bindLocation() {

        locationLayout.setVisibility(GONE);
        locationText.setText("");

        if (cardType == 3) { // for library/ books
            String author_name = postJson.getAsJsonPrimitive("book_author").getAsString();
            if (author_name.trim().length() > 0) {
                locationText.setText("by " + author_name);
                locationLayout.setVisibility(VISIBLE);
            }
            return;
        }

        JsonArray locations = postJson.getAsJsonArray("locations");

        String currentUserCity = AppPrefs.getCityPlaceId();

        String poiName = "";
        String cityName = "";
        String cityId = "";
        String countryName = "";

        for (int i = 0; i < locations.size(); i++) {
            Place place = new Place((JsonObject) locations.get(i));
            if ("AREA".equals(place.getType())) {
                poiName = place.getName();
            }
            if ("CITY".equals(place.getType())) {
                cityId = place.getId();
                cityName = place.getName();
            }
            if ("COUNTRY".equals(place.getType())) {
                countryName = place.getName();
            }
        }

        String postPrivacy = postJson.getAsJsonPrimitive("privacy").getAsString();
        if (!"ALL".equals(postPrivacy) && currentUserCity.equals(cityId)) {
            locationLayout.setVisibility(VISIBLE);
            // fromHtml parses the posted_in resource text, the city name and a closing bold tag
            // together as one string.
            locationText.setText(TextFormatter.fromHtml(getContext().getString(R.string.posted_in) + cityName + "</b>"));
        } else {
            locationLayout.setVisibility(GONE);
            locationText.setText("");
        }
    }

    /**
     * Hides every like, follow and static icon and rewinds the share animation, then shows one
     * icon. Question posts use the follow icons and other posts the like icons. Liked shows the
     * static selected frame; not liked shows the prompt icon. Example: an unliked question shows
     * only unfollowIcon.
     */
    private void setLikeIcon(boolean isLikedByUser) {

        // reset all the icons before animating.
        likeIcon.setVisibility(View.GONE);
        unlikeIcon.setVisibility(View.GONE);
        followIcon.setVisibility(View.GONE);
        unfollowIcon.setVisibility(View.GONE);
        likeStaticIcon.setVisibility(GONE);
        followStaticIcon.setVisibility(GONE);
        whatsappIcon.setFrame(0);

        if (isLikedByUser) {
            if (postType.equals(PostType.question)) {
                followStaticIcon.setVisibility(View.VISIBLE);
                unfollowIcon.setVisibility(View.GONE);
                followIcon.setVisibility(View.GONE);
            } else {
                likeStaticIcon.setVisibility(View.VISIBLE);
                unlikeIcon.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
            }
        } else {
            if (postType.equals(PostType.question)) {
                followStaticIcon.setVisibility(View.GONE);
                unfollowIcon.setVisibility(View.VISIBLE);
                followIcon.setVisibility(GONE);
            } else {
                likeStaticIcon.setVisibility(View.GONE);
                unlikeIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Schedules the like prompt on the prompt icon 5 seconds later. A repeat count of 1 means it
     * plays twice.
     */
    private void playLikePrompt() {

        unlikeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {

                unlikeIcon.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });

                unlikeIcon.setRepeatCount(1);
                unlikeIcon.playAnimation();
            }
        }, 5 * 1000);
    }

    /**
     * Same as playLikePrompt but for question posts: the follow prompt plays twice, starting 5
     * seconds later.
     */
    private void playFollowPrompt() {

        unfollowIcon.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {

                                         unfollowIcon.addAnimatorListener(new AnimatorListenerAdapter() {
                                             @Override
                                             public void onAnimationEnd(Animator animation) {
                                                 super.onAnimationEnd(animation);
                                             }

                                             @Override
                                             public void onAnimationStart(Animator animation) {
                                                 super.onAnimationStart(animation);
                                             }
                                         });

                                         unfollowIcon.setRepeatCount(1);
                                         unfollowIcon.playAnimation();
                                     }
                                 }
                , 5 * 1000);
    }

    /**
     * Reads created_by and requires id, first_name, workplace, designation, education,
     * profile_picture and is_online. workplace and education only overwrite their fields when the
     * nested object has a name. These three fields feed the subtitle chosen in bindSavedMatch.
     */
    private void bindCreator() {
        this.creatorJson = postJson.getAsJsonObject("created_by");
        this.creatorUserId = this.creatorJson.getAsJsonPrimitive("id").getAsString();
        userNameText.setText(this.creatorJson.getAsJsonPrimitive("first_name").getAsString());

        // The blank placeholder comes first, so a reused card does not show the previous picture
        // while the new one loads.
        userPicture.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);

        final JsonObject workplaceJson = this.creatorJson.getAsJsonObject("workplace");
        if (workplaceJson.has("name")) {
            this.workplace = workplaceJson.getAsJsonPrimitive("name").getAsString();
        }
        this.designation = this.creatorJson.getAsJsonPrimitive("designation").getAsString();

        final JsonObject educationJson = this.creatorJson.getAsJsonObject("education");
        if (educationJson.has("name")) {
            this.education = educationJson.getAsJsonPrimitive("name").getAsString();
        }

        userPicture.setBorderWidth(1);
        userPicture.setBorderColor(Color.parseColor("#ffffff"));

        ImageUtils.loadUrlSafe(getContext(), creatorJson.getAsJsonPrimitive("profile_picture").getAsString(), userPicture);
        setOnlieStatus(creatorJson.getAsJsonPrimitive("is_online").getAsBoolean());
    }

    /**
     * Sets topic, which trackEvent and the comment analytics use, and the capsule text. The text
     * is the single people_to_meet name when there is exactly one entry, else the topic. The
     * capsule background is women-only whenever gender_privacy is WOMEN, or for question and
     * recommend posts whose single suggestion is WOMEN_ONLY. Otherwise questions get the ask style
     * and all other posts the recommend style. The arrow icon is the same in every branch.
     */
    private void bindTopic() {
        TextView reasonText = (TextView) findViewById(R.id.textview_feed_post_reason);
        topic = postJson.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();

        JsonArray ps = postJson.getAsJsonArray("people_to_meet");

        // suggestion is replaced only when there is exactly one entry. Otherwise it is cleared.
        if (ps.size() == 1) {
            suggestion = new SuggestionToMeet(ps.get(0).getAsJsonObject());
            topicText.setText(suggestion.name);
        } else {
            suggestion = null;
            topicText.setText(topic);
        }

        reasonText.setVisibility(GONE);
        topicText.setVisibility(VISIBLE);

        // genderPrivacy is set in refreshViews and must be non-null here.
        if (genderPrivacy.equals("WOMEN")) {
            if (postType.equals(PostType.question)) {
                postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            } else if (postType.equals(PostType.recommend)) {
                postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            } else {
                postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
            }
        } else {
            if (postType.equals(PostType.question)) {
                if (suggestion != null && suggestion.peopleToMeetType.equals("WOMEN_ONLY")) {
                    postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
                } else {
                    postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_ask_reco);
                }
            } else if (postType.equals(PostType.recommend)) {
                if (suggestion != null && suggestion.peopleToMeetType.equals("WOMEN_ONLY")) {
                    postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
                } else {
                    postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                    findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_reco);
                }
            } else {
                postTypeIcon.setImageResource(R.drawable.interest_capsule_arrow_3x);
                findViewById(R.id.fl_preference_capsule).setBackgroundResource(R.drawable.custom_button_round_corner_reco);
            }
        }
    }

    /**
     * Picks one media layout, in order: a carousel for more than one image, a single image, a link
     * preview image, a source-only card for a link without an image, or a collapsed card when the
     * post has no media. It first restores the layout saved by an earlier collapse and hides every
     * media view, so a reused card starts clean.
     */
    private void bindImage() {
        imageUrl = postJson.getAsJsonPrimitive("image").getAsString();
        previewLink = postJson.getAsJsonPrimitive("preview_link").getAsString();
        previewImage = postJson.getAsJsonPrimitive("preview_image").getAsString();
        this.imageList = postJson.getAsJsonArray("images");

        // Restores what the no-media branch changed when this view was last bound. Without it, a
        // reused card would keep the negative margin and the changed padding.
        if (cardUiLayoutParams != null) {
            postTextImageLayout.setPadding(postTextImagePadding[0], postTextImagePadding[1], postTextImagePadding[2], postTextImagePadding[3]);
            findViewById(R.id.card_ui).setLayoutParams(cardUiLayoutParams);
        }

        if (null != questionImage) {
            questionImage.setImageDrawable(null);
            questionImage.setVisibility(GONE);
        }

        String fetchedTopic = postJson.getAsJsonObject("topic").getAsJsonPrimitive("topic").getAsString();
        previewLayout.setVisibility(GONE);
        playIcon.setVisibility(GONE);
        if (noPreviewLayout != null) {
            noPreviewLayout.setVisibility(GONE);
        }

        String previewSource = postJson.getAsJsonPrimitive("preview_source").getAsString();
        previewSourceText.setText(previewSource);

        if (null != sourceLogo) {
            String sourceIcon = postJson.getAsJsonPrimitive("preview_source_icon").getAsString();
            if (!TextUtils.isEmpty(sourceIcon)) {
                sourceLogo.setVisibility(VISIBLE);
                ImageUtils.loadUrlSafe(getContext(), sourceIcon, sourceLogo);
            } else {
                sourceLogo.setVisibility(GONE);
            }
        }

        postImage.setImageResource(android.R.color.transparent);
        postImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (null != topCropImage) {
            topCropImage.setImageResource(android.R.color.transparent);
            topCropImage.setVisibility(GONE);
        }
        // Carousel branch: more than one entry in images, shown at ratio 9/16 in the multi-image
        // container. Selecting a page opens the full-screen viewer at that position, with the
        // whole list passed as JSON text. The other callbacks are left empty.
        if (null != imageList && imageList.size() > 1) {
            imageContainer.setVisibility(GONE);
            findViewById(R.id.image_gradient).setVisibility(GONE);
            multipleImageContainer.setVisibility(VISIBLE);
            multipleImageContainer.setRatio(9.0f / 16);
            multipleImageContainer.requestLayout();
            multipleImages.setUsedForFeed(ImageViewerAdapter.KEY_ON_FEED_NAME);
            multipleImages.setImages(0, null, imageList);
            multipleImages.setMultipleImageViewListener(new MultipleImageView.MultipleImageListener() {
                @Override
                public void onImageTapped(int position, ArrayList<ImageData> imageDataArrayList) {

                }

                @Override
                public void onSelectMore(int which) {

                }

                @Override
                public void onPageSelected(int position) {
                    String text = "Feed_Multi_Image_Open";
                    FenrozaApp.logEvent(text);
                    FenrozaApp.recordContentInteraction();

                    Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                    intent.putExtra("key_multiple_image_list", imageList.toString());
                    intent.putExtra("key_current_multiple_image_position", position);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override
                public void onImageDeleted(int lastPosition) {

                }

                @Override
                public void onImageRemoved(int lastPosition) {

                }

                @Override
                public void onImagesEmpty() {

                }
            });
            previewLayout.setVisibility(VISIBLE);
        } else if (!imageUrl.isEmpty()) {
            // Question posts show a single image in the separate question image view. Tapping it
            // opens the viewer, with a shared-element transition on Lollipop and later.
            if (postType.equals(PostType.question)) {

                questionImage.setVisibility(View.VISIBLE);
                postImage.setVisibility(GONE);
                multipleImageContainer.setVisibility(GONE);
                imageContainer.setVisibility(GONE);
                findViewById(R.id.image_gradient).setVisibility(GONE);

                ImageUtils.loadUrlSafe(getContext(), imageUrl, questionImage);
                postImage.setTag(R.id.imageview_feed_post_image, imageUrl);

                questionImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                        intent.putExtra("image_url", imageUrl);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle translation = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), postImage, "question_image").toBundle();
                            getContext().startActivity(intent, translation);
                        } else {
                            getContext().startActivity(intent);
                        }
                    }
                });
            } else {
                postImage.setVisibility(VISIBLE);
                if (null != questionImage) {
                    questionImage.setVisibility(GONE);
                }
                if (null != multipleImageContainer) {
                    multipleImageContainer.setVisibility(GONE);
                }
                if (null != imageContainer) {
                    imageContainer.setVisibility(VISIBLE);
                }
                if (null != findViewById(R.id.image_gradient)) {
                    findViewById(R.id.image_gradient).setVisibility(VISIBLE);
                }
                // image_width divided by image_height picks the container ratio. Above 3 it is
                // capped at 1/3, above 1 it uses the inverse, between about 4/9 and 1 it uses
                // 11/10, and at or below that it uses 5/4. A zero dimension falls back to 5/4.
                // Examples: 1200x800 gives 1.5 and ratio 0.667; 800x1000 gives 0.8 and 11/10;
                // 400x1000 gives 0.4 and 5/4.
                float imageHeightAspectRatio = postJson.getAsJsonPrimitive("image_height").getAsFloat();
                float imageWidthAspectRatio = postJson.getAsJsonPrimitive("image_width").getAsFloat();
                if (imageHeightAspectRatio == 0 || imageWidthAspectRatio == 0) {
                    imageContainer.setRatio(5f / 4);
                } else {
                    float ratio = imageWidthAspectRatio / imageHeightAspectRatio;
                    if (ratio > 3) {
                        imageContainer.setRatio(1f / 3);
                    } else if (ratio > 1) {
                        imageContainer.setRatio(1f / ratio);
                    } else {
                        if (ratio > 0.44444444444444444444444444444444f) {
                            imageContainer.setRatio(11f / 10);

                        } else {
                            imageContainer.setRatio(5f / 4);
                        }
                    }
                }
                imageContainer.requestLayout();
                ImageUtils.loadUrlSafe(getContext(), imageUrl, postImage);
                postImage.setTag(R.id.imageview_feed_post_image, imageUrl);

                // Tapping opens the image viewer; a URL with a gif extension is also logged as a
                // GIF open.
                previewLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                        if (TextFormatter.getFileExtension(imageUrl).equals("gif")) {
                            FenrozaApp.logEvent("Feed_GIF_Open");
                            FenrozaApp.recordContentInteraction();
                        }
                        intent.putExtra("image_url", imageUrl);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle translation = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), postImage, "image").toBundle();
                            getContext().startActivity(intent, translation);
                        } else {
                            getContext().startActivity(intent);
                        }
                    }
                });
                previewLayout.setVisibility(VISIBLE);
            }
        } else if (!previewImage.isEmpty()) {
            // Preview branch: a link preview image shown at ratio 9/16. MOVIES topics, compared
            // after upper-casing, load into the top-crop view; others load into postImage. A
            // failed load replaces the preview with the source-only card.
            if (null != multipleImageContainer) {
                multipleImageContainer.setVisibility(GONE);
            }
            imageContainer.setRatio(9f / 16);
            imageContainer.requestLayout();

            if ("MOVIES".equals(fetchedTopic.toUpperCase())) {
                if (null != topCropImage) {
                    ImageUtils.loadUrlWithListenerSafe(getContext(), previewImage, topCropImage, new ImageLoadListener() {

                        @Override
                        public boolean onResourceReady() {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed() {
                            showNoPreviewCard();

                            return false;
                        }
                    });
                    topCropImage.setVisibility(View.VISIBLE);
                }
            } else {
                ImageUtils.loadUrlWithListenerSafe(getContext(), previewImage, postImage, new ImageLoadListener() {

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        showNoPreviewCard();
                        return false;
                    }
                });
            }
            postImage.setTag(R.id.imageview_feed_post_image, previewImage);

            // A non-empty preview_link opens as a URL. Otherwise the preview image itself opens in
            // the viewer.
            previewLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!previewLink.isEmpty()) {
                        ViewUtils.openUrl(getContext(), previewLink, postId);
                    } else {
                        Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                        intent.putExtra("image_url", previewImage);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle translation = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), postImage, "image").toBundle();
                            getContext().startActivity(intent, translation);
                        } else {
                            getContext().startActivity(intent);
                        }
                    }
                }
            });

            // Video posts show the play icon and keep, in videoId, the id that
            // YouTubePlayerActivity extracts from the preview link.
            if (postJson.getAsJsonPrimitive("is_video").getAsBoolean()) {

                videoUrl = postJson.getAsJsonPrimitive("preview_link").getAsString();
                videoId = YouTubePlayerActivity.extractVideoId(videoUrl);

                playIcon.setVisibility(View.VISIBLE);
            }
            previewLayout.setVisibility(VISIBLE);
        } else if (!previewLink.isEmpty()) {
            // A link without any image shows the source-only card.
            showNoPreviewCard();
        } else {

            // With no media at all, the card body is pulled up by a -68 bottom margin and the text
            // block gets 16 of bottom padding, both converted by PixelUtils. The original params
            // and padding are saved only on the first collapse, so a later collapse does not
            // overwrite them with the collapsed values.
            LinearLayout cardView = (LinearLayout) findViewById(R.id.card_ui);
            if (cardUiLayoutParams == null) {
                cardUiLayoutParams = cardView.getLayoutParams();
                postTextImagePadding = new int[]{postTextImageLayout.getPaddingLeft(), postTextImageLayout.getPaddingTop(), postTextImageLayout.getPaddingRight(), postTextImageLayout.getPaddingBottom()};
            }
            postTextImageLayout.setPadding(0, 0, 0, PixelUtils.toPixels(getContext(), 16));
            LayoutParams cardLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cardLp.setMargins(0, 0, 0, PixelUtils.toPixels(getContext(), -68));
            cardView.setLayoutParams(cardLp);
        }
    }

    /**
     * Shows the source-only card instead of the preview, and does nothing in a layout without that
     * card. Tapping the card reads preview_link from postJson at tap time and opens it.
     */
    private void showNoPreviewCard() {
        if (noPreviewLayout != null) {
            noPreviewLayout.setVisibility(VISIBLE);
            previewLayout.setVisibility(GONE);
            TextView noPreviewSourceText = (TextView) findViewById(R.id.textview_no_preview_source);
            String previewSource = postJson.getAsJsonPrimitive("preview_source").getAsString();
            noPreviewSourceText.setText(previewSource);
            noPreviewLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String previewLink = postJson.getAsJsonPrimitive("preview_link").getAsString();
                    Context context = getContext();
                    ViewUtils.openUrl(context, previewLink, postId);
                    FenrozaApp.recordUserAction();
                    trackEvent("Feed_Read_Full_Article");
                }
            });
        }
    }

    /**
     * Clears the previous comment preview and assigns writeCommentText, which later methods use
     * for hints. It reads num_comments and shows firstCommentJson as the preview when the caller
     * supplied one, then sets the hint text for the count. It must run before any code that builds
     * the comment editor.
     */
    private void bindComments() {
        findViewById(R.id.linearlayout_comment_section).setVisibility(View.GONE);
        commentText.setText("");
        commentUserPicture.setImageResource(R.color.transparent);
        writeCommentText = (TextView) findViewById(R.id.feed_post_write_comment);
        this.commentCount = postJson.getAsJsonPrimitive("num_comments").getAsInt();
        if (null != firstCommentJson) {
            JsonObject commentCreatorObject = firstCommentJson.getAsJsonObject("created_by");
            String commentCreatorId = commentCreatorObject.getAsJsonPrimitive("id").getAsString();
            String commentCreatorName = commentCreatorObject.getAsJsonPrimitive("first_name").getAsString() + " ";
            String commentCreatorPictureUrl = commentCreatorObject.getAsJsonPrimitive("profile_picture").getAsString();
            String commentText = firstCommentJson.getAsJsonPrimitive("text").getAsString();

            showCommentPreview(commentCreatorId, commentCreatorName, commentText, commentCreatorPictureUrl, false);
        }
        setCommentMessage(commentCount);
    }

    /**
     * The hint wording depends on post type and count. Zero comments asks the user to be first to
     * answer or comment; any other count uses the question or recommendation hint resource.
     */
    private void setCommentMessage(int commentCount) {

        writeCommentText.setTypeface(null, Typeface.BOLD);
        if (PostType.question.equals(postType)) {
            writeCommentText.setText(commentCount == 0 ?
                    "Be the first to answer" : getContext().getString(R.string.ask_reco_comment_hint));
        } else {
            writeCommentText.setText(commentCount == 0 ?
                    "Be the first to comment" : getContext().getString(R.string.reco_comment_hint));
        }
    }

    /**
     * Rebinds the whole card from postJson. The bind order matters: bindPostText uses postType and
     * the typefaces set above, bindComments assigns the view the editor needs, and
     * setCommentTypingMode(false) then closes the editor if it was open.
     */
    public void refreshViews() {
        this.postId = postJson.getAsJsonPrimitive("id").getAsString();
        this.postType = postJson.getAsJsonPrimitive("type").getAsString();
        this.genderPrivacy = postJson.getAsJsonPrimitive("gender_privacy").getAsString();
        JsonObject creator = postJson.getAsJsonObject("created_by");
        creatorFirstName = creator.getAsJsonPrimitive("first_name").getAsString();
        this.authorId = creator.getAsJsonPrimitive("id").getAsString();
        // Both fonts are loaded from assets on every bind.
        boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf");

        bindPostText();
        bindCreator();
        bindTopic();
        bindImage();
        bindComments();
        bindLocation();
        setCommentTypingMode(false);

        final String timestamp = postJson.getAsJsonPrimitive("timestamp").getAsString();

        reportMenuButton = (ImageView) this.findViewById(R.id.imageview_feed_post_report_menu);
        Context contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.MenuStyle);

        // A new popup menu is built on every bind. The author sees the edit menu and anyone else
        // the report menu. In the report menu, Follow is swapped for Unfollow, with the creator's
        // first name, when isFollowing is set.
        final PopupMenu popup = new PopupMenu(contextThemeWrapper, reportMenuButton);
        Menu menu = popup.getMenu();
        String currentUserId = AppPrefs.getUserId();
        if (currentUserId.equals(authorId)) {
            popup.inflate(R.menu.edit_popup_menu);
        } else {
            popup.inflate(R.menu.menu_report_options);
            if (isFollowing) {
                MenuItem unFollowItem = menu.findItem(R.id.unfollow_user);
                MenuItem followItem = menu.findItem(R.id.follow_user);
                followItem.setTitle("Follow " + creatorFirstName);
                unFollowItem.setTitle("Unfollow " + creatorFirstName);
                unFollowItem.setVisible(true);
                followItem.setVisible(false);
            }
        }

        reportMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Edit opens the recommend or ask editor for a result. Delete and report each ask
                // for confirmation in a dialog before calling the API. report_user opens the
                // report screen with the creator. Follow and unfollow swap the two items and call
                // onFollowToggled. Returning false leaves the click unconsumed.
                switch (item.getItemId()) {
                    case R.id.edit:

                        Intent intent;

                        if (PostType.recommend.equals(postType)) {
                            intent = new Intent(getContext(), CreatePostRecoActivity.class);
                        } else {
                            intent = new Intent(getContext(), AskRecomendationActivity.class);
                        }

                        intent.putExtra("argPostId", postId);
                        ((Activity) getContext()).startActivityForResult(intent, replyRequestCode);
                        break;

                    case R.id.delete_post:
                        // Both confirmation dialogs are built without a title from their layouts.
                        // Either button dismisses the dialog; yes also starts the request.
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_delete_post);
                        Button dialogButtonYes = (Button) dialog.findViewById(R.id.btnYes);
                        dialogButtonYes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is captured at click time. The recommend listener is
                                // notified before the delete request is sent, not after its reply.
                                // On success, the activity's result is set to RESULT_OK with a
                                // user_post_deleted action.
                                final String postIdToBeDeleted = postId;
                                trackEvent("Delete_Post");

                                if (recommendListener != null) {
                                    recommendListener.onPositionSelected(cardPosition);
                                }
                                FenrozaApiClient.getApi().deletePost(postIdToBeDeleted, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            return;
                                        }

                                        Intent intent = new Intent();
                                        intent.setAction("user_post_deleted");
                                        ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);

                                        Toast.makeText(getContext(), "Post deleted", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        FenrozaApp.showToast(getContext(), R.string.error_occured);
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        Button dialogButtonNo = (Button) dialog.findViewById(R.id.btnNo);
                        dialogButtonNo.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;

                    case R.id.report_post:
                        // The popup is dismissed before the report dialog is shown.
                        popup.dismiss();
                        final Dialog dialog1 = new Dialog(getContext());
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(R.layout.popup_report_post);
                        Button dialogButtonYes1 = (Button) dialog1.findViewById(R.id.btnYes);
                        dialogButtonYes1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String postIdToBeReported = postId;
                                trackEvent("Report_Post");
                                FenrozaApiClient.getApi().reportSpamPost(postIdToBeReported, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            return;
                                        }
                                        FenrozaApp.showToast(getContext(), R.string.post_reported_for_moderation);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                                dialog1.dismiss();
                            }
                        });
                        Button dialogButtonNo1 = (Button) dialog1.findViewById(R.id.btnNo);
                        dialogButtonNo1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();
                        break;

                    case R.id.report_user:
                        Intent intentReport = new Intent(getContext(), ReportUserActivity.class);
                        intentReport.putExtra("user_obj", new User(creatorJson));
                        getContext().startActivity(intentReport);
                        break;

                    case R.id.follow_user:

                        MenuItem unFollowItem = popup.getMenu().findItem(R.id.unfollow_user);
                        MenuItem followItem = popup.getMenu().findItem(R.id.follow_user);

                        unFollowItem.setVisible(true);
                        followItem.setVisible(false);
                        onFollowToggled(true);
                        break;

                    case R.id.unfollow_user:
                        MenuItem unFollowItem1 = popup.getMenu().findItem(R.id.unfollow_user);
                        MenuItem followItem1 = popup.getMenu().findItem(R.id.follow_user);

                        unFollowItem1.setVisible(false);
                        followItem1.setVisible(true);
                        onFollowToggled(false);
                        break;
                }
                return false;
            }
        });

        // Timestamps older than a week are hidden. Within a minute shows "Just now". Within an
        // hour or a day shows "<age> ago" on the recent background. Older ones show the plain age,
        // with no background and a lighter colour.
        if (TimeUtils.isWithinLastWeek(timestamp)) {
            timestampText.setVisibility(View.VISIBLE);
            String timestampString = TimeUtils.getTimeAgo(TimeUtils.parseDate(timestamp));
            if (TimeUtils.isWithinLastMinute(timestamp)) {
                timestampText.setText("Just now");
                timestampText.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                timestampText.setTextColor(Color.parseColor("#ff888888"));
            } else if (TimeUtils.isWithinLastHour(timestamp)) {
                timestampText.setText(timestampString + " ago");
                timestampText.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                timestampText.setTextColor(Color.parseColor("#ff888888"));
            } else if (TimeUtils.isWithinLastDay(timestamp)) {
                timestampText.setText(timestampString + " ago");
                timestampText.setBackgroundResource(R.drawable.rounded_corner_2dp_recent_timestamp);
                timestampText.setTextColor(Color.parseColor("#ff888888"));
            } else {
                timestampText.setText(timestampString);
                timestampText.setBackground(null);
                timestampText.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            timestampText.setVisibility(GONE);
        }

        if (postType.equals(PostType.question)) {
            likeText.setText("FOLLOW");
        } else {
            likeText.setText("LIKE");
        }
        // num_likes is shown as its stored string; onLikeClicked parses it as an integer.
        likeCountText.setText(postJson.getAsJsonPrimitive("num_likes").getAsString());
        boolean isLiked = postJson.getAsJsonPrimitive("liked_by_user").getAsBoolean();
        setLikeIcon(isLiked);
        if (!isLiked) {
            shouldAnimateLike = true;
        } else {
            shouldAnimateLike = false;
        }
        commentCountText.setText("");
        commentCount = postJson.getAsJsonPrimitive("num_comments").getAsInt();
        // Same badge rule as after sending: only counts above one are shown.
        if (commentCount > 1) {
            commentCountLayout.setVisibility(View.VISIBLE);
            commentCountText.setText(String.valueOf(commentCount));
        } else {
            commentCountLayout.setVisibility(View.GONE);
        }

        // The subtitle and match ring are set last, because they need creatorUserId and the
        // creator's workplace and education from bindCreator.
        getMatchDetails();
        bindBookAuthor();
    }

    /**
     * Books cards only: fills the optional author view with "by <author>", or hides it when the
     * author is blank.
     */
    private void bindBookAuthor() {

        if (3 == cardType) {
            String author_name = postJson.getAsJsonPrimitive("book_author").getAsString();
            if (null != findViewById(R.id.feed_post_book_author)) {
                TextView tv = (TextView) findViewById(R.id.feed_post_book_author);
                if (author_name.trim().length() > 0) {
                    tv.setText("by " + author_name);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Chooses the creator subtitle. Own posts show a full ring and "recommended by you" or "asked
     * by you". A post that already has saved_percentage_match is bound from that cache. Otherwise
     * the subtitle is cleared and the topic match is requested; the four results are stored in the
     * post, so later rebinds skip the request.
     */
    private void getMatchDetails() {
        if (AppPrefs.getUserId().equals(creatorUserId)) {
            matchText.setText("");
            userPicture.setCircumferenceParameters(1.0F);
            TextView similarToYou = (TextView) findViewById(R.id.textview_similar_to_you);

            if (PostType.recommend.equals(postType)) {
                similarToYou.setText(R.string.recommended_by_you);
            } else {
                similarToYou.setText(R.string.asked_by_you);
            }
        } else if (postJson.has("saved_percentage_match")) {
            bindSavedMatch();
        } else {
            matchText.setText("");
            userPicture.setCircumferenceParameters(0.0F);
            ((TextView) findViewById(R.id.textview_similar_to_you)).setText("");
            String creatorId = creatorUserId;
            String topicId = postJson.getAsJsonObject("topic").getAsJsonPrimitive("id").getAsString();
            final JsonObject requestedPostJson = postJson;
            FenrozaApiClient.getApi().getTopicMatch(creatorId, topicId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    JsonObject data = apiResponse.getAsJsonObject();
                    if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        return;
                    }

                    boolean isFriend = data.get("is_fenroza_friend").getAsBoolean();
                    float match = data.get("percentage_match").getAsFloat();
                    int numCommonPref = data.get("num_common_pref").getAsInt();
                    boolean isNotifyMe = data.get("notify_me").getAsBoolean();

                    requestedPostJson.addProperty("saved_percentage_match", match);
                    requestedPostJson.addProperty("is_fenroza_friend", isFriend);
                    requestedPostJson.addProperty("num_common_pref", numCommonPref);
                    requestedPostJson.addProperty("notify_me", isNotifyMe);

                    // Binds only if this card still shows the same post object. If the view was
                    // reused for another post in the meantime, the result stays cached in the
                    // original post.
                    if (requestedPostJson == postJson) {
                        bindSavedMatch();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Picks the first subtitle that applies: workplace with designation, education, friend,
     * followed creator, a match of at least 0.5 shown as a whole percentage, a count of common
     * interests, or nothing. The ring always reflects the match fraction. Example: a match of
     * 0.734 with none of the earlier cases shows "73" and "% similar to you". A match of 0.3 with
     * 2 common preferences shows "2 common interests".
     */
    private void bindSavedMatch() {
        float matchPercentage = postJson.get("saved_percentage_match").getAsFloat();
        boolean isFriend = postJson.get("is_fenroza_friend").getAsBoolean();
        int commonPref = postJson.get("num_common_pref").getAsInt();
        boolean isNotifyMe = postJson.get("notify_me").getAsBoolean();

        TextView similarToYouTextView = (TextView) this.findViewById(R.id.textview_similar_to_you);
        String percent = "";
        // The cast truncates, so 0.999 shows 99.
        int matchPercent = (int) (100 * matchPercentage);
        percent += matchPercent;

        userPicture.setCircumferenceParameters(matchPercentage);
        if (!this.workplace.isEmpty()) {
            matchText.setText("");
            if (this.designation.isEmpty()) {
                similarToYouTextView.setText("works at " + this.workplace);
            } else {
                similarToYouTextView.setText(this.designation + " at " + this.workplace);
            }
        } else if (!this.education.isEmpty()) {
            matchText.setText("");
            similarToYouTextView.setText(this.education);
        } else if (isFriend) {
            matchText.setText("");
            similarToYouTextView.setText("Your fenroza friend");
        } else if (isNotifyMe) {
            matchText.setText("");
            similarToYouTextView.setText("You follow");
        } else if (matchPercentage >= 0.5) {
            matchText.setText(percent);
            similarToYouTextView.setText("% similar to you");
        } else if (commonPref > 0) {
            matchText.setText(String.valueOf(commonPref));
            similarToYouTextView.setText(" common interests");
        } else {
            matchText.setText("");
            similarToYouTextView.setText("");
        }
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
    }

    public int getCardPosition() {
        return cardPosition;
    }

    public void setCardPosition(int cardPosition) {
        this.cardPosition = cardPosition;
    }

    /**
     * A null listener is ignored and any listener already set is kept.
     */
    public void setFeedCardListener(FeedCardListener listener) {
        if (null != listener) {
            feedListener = listener;
        }
    }

    /**
     * Offline uses INVISIBLE rather than GONE, so the indicator keeps its space in the layout.
     */
    public void setOnlieStatus(boolean isOnline) {
        onlineIndicator.setVisibility(isOnline ? VISIBLE : INVISIBLE);
    }

    /**
     * Entry point for binding: replaces the post and rebinds everything. The object is kept by
     * reference and changed by later interactions.
     */
    public void setPostData(JsonObject postJson) {
        this.postJson = postJson;
        refreshViews();
    }

    /**
     * Toggles the like (a follow for question posts) using the state stored in postJson rather
     * than fields, so it follows the bound post. Liking plays a sound, tracks the event, shows the
     * likers popup or the highlight arrow, sends likePost, and animates the icon and later the
     * share icon. Unliking sends unlikePost and restarts the prompt. In both cases the count and
     * flag are updated in postJson and on screen at once, without waiting for the server.
     */
    private void onLikeClicked() {
        boolean isLiked = postJson.getAsJsonPrimitive("liked_by_user").getAsBoolean();
        String likesStr = postJson.getAsJsonPrimitive("num_likes").getAsString();
        String postType1 = postJson.getAsJsonPrimitive("type").getAsString();

        int likes = Integer.parseInt(likesStr);

        if (!isLiked) {
            if (feedListener != null) {
                // A recommend post being liked gets its type rewritten to
                // TYPE_RECOMMEND_LIKED_POST and is handed to the listener. postType1 keeps the
                // original type for the rest of this method.
                if (postType1.equals(PostType.recommend)) {
                    postJson.addProperty("type", "TYPE_RECOMMEND_LIKED_POST");
                    feedListener.onCardItemChanged(feedPosition, postJson);
                }
            }

            // The player releases itself on completion. create can return null, and then no sound
            // plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.like_sound);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer.start();
            }

            FenrozaApp.recordUserAction();
            trackEvent("Like_Post");

            int numCommentsInPopup = AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 3);

            boolean shouldShowLikePopup = AppPrefs.getPreferences().getBoolean("KEY_SHOW_LIKES_POPUP", false);
            int minLikesForLikePopup = AppPrefs.getPreferences().getInt("KEY_MIN_LIKES_FOR_LIKES_POPUP", 6);

            // The likers popup only runs when it is enabled in preferences and the count before
            // this like exceeds the minimum (default 6). So 7 likes qualifies, while 6 shows the
            // arrow instead.
            if (shouldShowLikePopup) {
                if (likes > minLikesForLikePopup) {

                    new PostLikersPopup(getContext(), postId) {
                        @Override
                        public void onManyLikers() {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Offsets are 125dp up and 14dp left, converted with display
                                // density: at density 2 they are 250 and 28 px. The dropdown is
                                // only shown on KitKat and later, and only when the like area's
                                // top is more than 200 px down.
                                int yPosition = (int) (FeedPostCardView.this.getContext().getResources().getDisplayMetrics().density * 125);
                                int xPosition = (int) (FeedPostCardView.this.getContext().getResources().getDisplayMetrics().density * 14);

                                Rect viewBound = ViewUtils.getViewBounds(likeClickArea);

                                if (viewBound.top > 200) {
                                    showAsDropDown(likeClickArea, -xPosition, -yPosition, Gravity.TOP);
                                }
                            }
                        }

                        @Override
                        public void onFewLikers() {
                            playHighlightArrow();
                        }
                    };
                } else {
                    playHighlightArrow();
                }
            } else {
                playHighlightArrow();
            }

            FenrozaApp.recordEngagement(getContext().getApplicationContext());

            FenrozaApiClient.getApi().likePost(postId, new Callback() {
                @Override
                public void failure(RetrofitError error) {

                    FenrozaApp.showToast(getContext(), R.string.error_occured);

                }

                @Override
                public void success(Object o, Response response) {

                }
            });

            likes++;

            // setLikeIcon(true) shows the static frame, and the lines below swap it for the
            // on-click animation. The listener restores the static frame when playback ends, then
            // removes itself so repeated likes do not stack listeners.
            setLikeIcon(true);
            if (postType1.equals(PostType.question)) {
                followIcon.setVisibility(View.VISIBLE);
                followStaticIcon.setVisibility(GONE);
                unfollowIcon.setVisibility(View.GONE);
                followIcon.playAnimation();

                followIcon.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        super.onAnimationEnd(animation);

                        if (!followIcon.isAnimating()) {
                            followStaticIcon.setVisibility(VISIBLE);
                            followIcon.setVisibility(GONE);
                            unfollowIcon.setVisibility(GONE);
                        }
                        followIcon.removeAnimatorListener(this);

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            } else {
                likeStaticIcon.setVisibility(GONE);
                likeIcon.setVisibility(VISIBLE);
                unlikeIcon.setVisibility(View.GONE);
                likeIcon.playAnimation();

                likeIcon.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        super.onAnimationEnd(animation);

                        if (!likeIcon.isAnimating()) {
                            likeStaticIcon.setVisibility(VISIBLE);
                            likeIcon.setVisibility(GONE);
                            unlikeIcon.setVisibility(GONE);
                        }
                        likeIcon.removeAnimatorListener(this);

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }

            // Three seconds after a like, the share icon animation plays once.
            whatsappIcon.postDelayed(new Runnable() {
                @Override
                public void run() {

                    whatsappIcon.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }
                    });

                    whatsappIcon.playAnimation();
                }
            }, 3000);

        } else {
            // Unliking updates the icons and count at once; a failed request only shows a toast.
            FenrozaApiClient.getApi().unlikePost(postId, new Callback() {
                @Override
                public void failure(RetrofitError error) {
                    FenrozaApp.showToast(getContext(), R.string.error_occured);
                }

                @Override
                public void success(Object o, Response response) {

                }
            });
            likes--;

            setLikeIcon(false);
            if (postType1.equals(PostType.question)) {
                playFollowPrompt();
            } else {
                playLikePrompt();
            }

        }

        // Example: 10 likes and not liked become 11 likes and liked true, written to the label and
        // back into postJson.
        isLiked = !isLiked;
        String likes1 = String.valueOf(likes);
        likeCountText.setText(likes1);

        postJson.addProperty("num_likes", likes);
        postJson.addProperty("liked_by_user", isLiked);
    }

    /**
     * Handles clicks, by id, for any view that uses this card as its OnClickListener. The picture
     * and name open the profile, the follow action toggles the like, the like count opens the
     * likers list, and the activity layout or text open post detail.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_post_user_picture:
                openUserProfile(getContext(), creatorUserId);
                break;

            case R.id.follow_action:
                onLikeClicked();
                break;

            case R.id.fragment_feed_user_name:
                if (AppPrefs.isCurrentUserId(creatorUserId)) {
                    Intent intent1 = new Intent(getContext(), AccountActivity.class);
                    getContext().startActivity(intent1);
                } else {
                    trackEvent("Feed_View_User");
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("argUserID", creatorUserId);
                    getContext().startActivity(intent);
                }
                break;

            case R.id.fragment_feed_num_like:
                // go to list activity with arguments
                Intent i = new Intent(getContext(), ListUserFollowingPostActivity.class);
                i.putExtra("postId", postId);
                i.putExtra("KEY_LIST_TYPE", "KEY_POST_LIKE");
                getContext().startActivity(i);

                break;

            case R.id.fragment_feed_activity_layout:
            case R.id.fragment_feed_post_text:
                Intent intent = new Intent(getContext(), PostDetailActivity.class).putExtra("argPostId", postId);
                getContext().startActivity(intent);
                trackEvent("Feed_Open_Post");
                break;
        }
    }

    /**
     * Shakes the arrow sideways from -5 to 2 px for 600 ms, repeated 9 times in reverse (10
     * passes, about 6 seconds), then fades it out. The write-comment hint pulses between two greys
     * on the same timing.
     */
    private void playHighlightArrow() {
        highlightArrow.setVisibility(View.VISIBLE);
        highlightArrow.setAlpha(1F);
        final TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, -5, Animation.ABSOLUTE, 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        anim.setDuration(600);
        anim.setRepeatCount(9);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                highlightArrow.animate().alpha(0).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clears any earlier animation before starting, so a repeated like restarts the shake.
        highlightArrow.setAnimation(null);
        highlightArrow.startAnimation(anim);

        TextView writeCommentText = (TextView) findViewById(R.id.feed_post_write_comment);
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(writeCommentText, "textColor", new int[]{Color.parseColor("#b1b1b1"), Color.parseColor("#666666")});
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setRepeatCount(9);
        colorAnim.setDuration(600);
        colorAnim.start();
    }

    /**
     * Returns the width of the text's tight bounding box when drawn on one line at the given size.
     * bindPostText uses it only to compare two strings.
     */
    private static int measureTextWidth(String text, float textSize) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    /**
     * Logs an event with the bound topic, the creator's gender from postJson, the session count
     * and the screen name "Feed". It needs a bound post, and topic is null until bindTopic has
     * run.
     */
    void trackEvent(String eventName) {
        String opGender = postJson.getAsJsonObject("created_by").getAsJsonPrimitive("gender").getAsString();
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("topic", topic);
        values.put("op_gender", opGender);
        values.put("num_session", AppPrefs.getAppSessionCount().toString());
        values.put("screen", "Feed");
        FenrozaApp.logEvent(eventName, values);
    }

    /**
     * Shows the confirmation toast before the request is sent. The callbacks do nothing with
     * either outcome, so the menu state the caller already swapped is not changed by the reply.
     */
    public void onFollowToggled(Boolean isFollowing) {
        String firstName = creatorJson.getAsJsonPrimitive("first_name").getAsString();

        if (isFollowing) {
            trackEvent("Follow_User");
            FenrozaApp.showToast(getContext(), "You'll now see more of " + firstName + "'s posts.");
            FenrozaApiClient.getApi().followUser(creatorUserId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                    if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        return;
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            trackEvent("UnFollow_User");
            FenrozaApp.showToast(getContext(), "You'll now stop seeing " + firstName + "'s posts.");
            FenrozaApiClient.getApi().unfollowUser(creatorUserId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                    if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        return;
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
