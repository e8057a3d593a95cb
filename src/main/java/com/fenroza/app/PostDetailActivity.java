/*
 * Shows one post with its comments and keeps the screen live while it is open. The post is fetched
 * over the REST client, either by the id passed in the extras or by the last path segment of the
 * opening link. bindPost then fills the header card, builds the options menu and a new comments
 * adapter, and requests a page of comments; onCommentsLoaded attaches the realtime-database
 * comment listeners the first time it is called. bindPost also watches the creator's online status
 * and who is typing, and listenViewers registers this user as a viewer and counts the other
 * viewers. Viewer listeners live from onResume to onPause, the rest until onDestroy, and the
 * unsent comment, cursor and mentions are saved per post id on pause and restored on resume.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.mention.MentionEditText;
import com.fenroza.app.custom.widgets.MultipleImageView;
import com.fenroza.app.custom.widgets.ProportionalLayout;
import com.fenroza.app.custom.widgets.TopCropImageView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.feed.cardview.FeedRateUsCardView;
import com.fenroza.app.features.posts.details.CommentSuggestionsLayout;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.posts.details.OnlineUsersTopBar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * onClick serves the share button, the jump-to-top link and the like area; other views in this
 * screen get their own listeners.
 */
public class PostDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Read once, when the class is first loaded, so banned words changed in preferences later are
     * not seen by this screen until the class is loaded again.
     */
    private static String bannedWords = AppPrefs.getPreferences().getString("KEY_BANNED_WORDS", "");
    private static String[] bannedWordArray = bannedWords.split(",");
    /**
     * Used as a set: submitComment only calls containsKey on it, with each word lowercased first,
     * so the match ignores case.
     */
    static HashMap bannedWordsLower = new HashMap<>();

    static {
        // Key and value are the same lowercased word; the values are never read.
        for (String s : bannedWordArray)
            bannedWordsLower.put(s.toLowerCase(), s.toLowerCase());
    }

    /**
     * The server's post record, assigned in bindPost. The like, share and WhatsApp handlers read
     * it, so they depend on a response having been bound first; like and save toggles also write
     * their new state back into it.
     */
    JsonObject post;
    private String creatorFirstName;
    private String topic;
    /**
     * Starts from num_likes and is moved up or down by one on each like tap, before the server
     * answers, so the shown count changes at once.
     */
    private int likeCount;
    /**
     * Starts from num_comments; showNewCommentsBanner adds new comments to it,
     * onCommentsPageLoaded derives totalPages from it, and showSuggestions acts only while it is
     * 0.
     */
    int commentCount;
    RecyclerView commentsList;
    PostFeedAdapter commentsAdapter;
    private View footerView;
    PostFooterView commentsFooterAdapter;
    MoreCommentsFooterView paginationAdapter;
    PostDetailCardView postCardView;
    private OnlineUsersTopBar onlineBar;
    private LottieAnimationView likeIcon;
    private LottieAnimationView unlikeIcon;
    private LottieAnimationView followIcon;
    private LottieAnimationView unfollowIcon;
    private LottieAnimationView likeStaticIcon;
    private LottieAnimationView followStaticIcon;
    LottieAnimationView whatsappIcon;
    /**
     * Together with replyPosition, a non-null value makes submitComment edit this comment through
     * editPostComment instead of creating a new one; onReplySent clears both.
     */
    String replyToCommentId;
    private FeedRateUsCardView rateUsCard;
    /**
     * The viewing path and this user's pushed key under it; both null means this activity is not
     * registered as a viewer, which is the condition listenViewers checks.
     */
    private DatabaseReference viewingRef;
    private String viewingKey;
    /**
     * Key of this user's entry under the typing path; onPause deletes that entry and clears the
     * key once the delete completes.
     */
    String typingKey;
    DatabaseReference creatorStatusRef;
    DatabaseReference typingRef;
    DatabaseReference commentsRef;
    ValueEventListener commentsValueListener;
    private ValueEventListener typingValueListener;
    private ValueEventListener statusListener;
    private ValueEventListener viewingValueListener;
    ChildEventListener typingChildListener;
    private ChildEventListener viewingChildListener;
    ChildEventListener commentsChildListener;
    private boolean isFollowingOp;
    private Context activityContext;
    private View likeClickArea;
    private TextView likeLabel;
    private ImageView postTypeIcon;
    private ImageView sharePostButton;
    View topLinkView;
    private Toast toast;
    ImageView sendButton;
    private LoadingPage loadingPage;
    View newCommentsBanner;
    View typingBanner;
    /**
     * Posted with a 10 s delay when a banner appears, and cancelled by hideBanners, so a banner
     * hides itself unless something else hides it first.
     */
    Runnable hideBannersRunnable;
    String postId;
    private String genderPrivacy;
    String postType;
    CharSequence pendingInput;
    /**
     * 0 until the first comments page arrives; onCommentsPageLoaded then computes it once from
     * commentCount.
     */
    int totalPages;
    public String creatorId;
    EmojiconEditText commentInput;
    CommentSuggestionsLayout suggestionsLayout;
    HashMap<String, User> typingUsers;
    /**
     * True while the online bar slide animation runs; setOnlineBarVisible ignores calls during
     * that time so two slides never overlap.
     */
    boolean bannerAnimating;
    private final int requestCodeSignIn = 31;
    /**
     * Only this request code, with RESULT_OK, makes onActivityResult reload the post.
     */
    private final int requestCodeRefresh = 32;
    String screenName = "PostDetailActivity";
    /**
     * The server-configurable comment length, 300 when the preference is missing.
     */
    int characterLimit = AppPrefs.getPreferences().getInt("character_limit_post_comment", 300);
    int viewLimit = 60;
    private String creatorGender = "";
    private boolean commentSuggestionEnabled = false;
    /**
     * Set only from an opening link; when non-null loadPost fetches by this URL segment rather
     * than by postId.
     */
    private String urlPostId = null;
    private boolean showKeyboard = false;
    String commentSource = "";
    String suggestedComment = "";
    boolean mentionSearchEnabled = true;
    /**
     * Lowest and highest comment page numbers loaded so far; 0 and 0 together mean no page is
     * loaded yet. Higher numbers hold older comments, so minPosition is the newest page shown.
     */
    int maxPosition = 0;
    int minPosition = 0;
    /**
     * Read when the activity object is created; bindPost compares it with creatorId to decide
     * which owner-only menu items appear.
     */
    private String currentUserId = AppPrefs.getUserInfoMap().get("id").toString();
    boolean likeInProgress = false;
    boolean loadingMore = false;
    boolean commentSubmitting = false;
    /**
     * -1 means no reply is in progress; submitComment edits an existing comment only when this is
     * not -1 and replyToCommentId is set.
     */
    int replyPosition = -1;
    /**
     * Guards onCommentsLoaded so the realtime comment listeners are attached once per activity.
     */
    boolean commentsLoaded = false;
    /**
     * Count of comments that arrived live and are not yet seen; the new-comments banner shows it
     * and a tap on the banner resets it.
     */
    int newCommentCount = 0;
    boolean firstCommentsLoad = true;

    /**
     * Sets up the views and listeners, then starts the post request; the rest of the screen is
     * filled in by bindPost when the response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FenrozaApp.initialize(getApplicationContext());

        setContentView(R.layout.activity_post_detail);
        // Slides the screen in from the bottom; onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.slide_in_bottom, 0);
        activityContext = this;
        // Keeps the status bar shown even if the previous screen was full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An opening link supplies the ids: for a link whose path ends in "abc" and whose query
        // has p_id=1, urlPostId is "abc" and postId is "1". When the intent has no data, getData
        // returns null, the call on it throws, and the catch reads the extras instead.
        try {
            Uri data = getIntent().getData();
            postId = data.getQueryParameter("p_id");
            urlPostId = data.getLastPathSegment();
        } catch (NullPointerException npe) {
            // Extras are read only when there was no link, so a link never opens the keyboard or
            // prefills a suggestion.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                postId = bundle.getString("argPostId");
                if (bundle.containsKey("ARG_SHOW_KEYBOARD"))
                    showKeyboard = bundle.getBoolean("ARG_SHOW_KEYBOARD");

                // A suggestion from the feed prefills the input below and tags the comment source
                // so createPostComment can report where the text came from.
                if (bundle.containsKey("ARG_COMMENT_SUGGESTION")) {
                    suggestedComment = bundle.getString("ARG_COMMENT_SUGGESTION");
                    commentSource = "FEED_COMMENT_SUGGESTION";
                }
            }
        }
        postTypeIcon = (ImageView) findViewById(R.id.imageview_feed_post_type_icon);
        commentsList = (RecyclerView) findViewById(R.id.postCommentsListView);
        commentsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Footer shown under the comments; its "Loading comments..." text is replaced by
        // onCommentsPageLoaded with a no-more or no-comments message.
        commentsFooterAdapter = new PostFooterView(this);
        commentsFooterAdapter.setNoMoreCommentsMessage("Loading comments...");
        commentsFooterAdapter.setShareActionListener(v -> {
            sharePost();
        });

        onlineBar = (OnlineUsersTopBar) findViewById(R.id.online_users_top_bar);
        onlineBar.setMaxItemCount(9);
        onlineBar.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, ListUserViewingPostActivity.class);
                intent.putExtra("KEY_ARG_POST_ID", postId);
                intent.putExtra("KEY_GENDER_PRIVACY", genderPrivacy);
                startActivity(intent);
            }
        });

        commentsList.setBackgroundColor(Color.parseColor("#eaeaea"));
        // Page numbers grow towards older comments, so "previous comments" asks for one past the
        // highest loaded page; with maxPosition 2 it loads page 3.
        postCardView = new PostDetailCardView(this) {
            @Override
            public final void loadPreviousComments() {
                commentsAdapter.clearNewItems();
                loadComments(maxPosition + 1, null, false);
            }
        };

        // Load-next asks for one below the lowest loaded page, the next newer set; load-latest
        // forgets the loaded range and starts again from page 1, scrolled to the top.
        paginationAdapter = new MoreCommentsFooterView(this, new MoreCommentsFooterView.FooterListener() {
            @Override
            public void onLoadNext() {
                commentsAdapter.clearNewItems();
                loadComments(minPosition - 1, null, false);
            }

            @Override
            public void onLoadLatest() {
                minPosition = 0;
                maxPosition = 0;
                commentsAdapter.clearNewItems();
                loadComments(1, null, true);
            }
        });

        // Starts the bar hidden; the call returns at once if the bar is already not visible.
        setOnlineBarVisible(false);

        setSwipeScrollChild(commentsList);

        postCardView.showRateUsCard(false);

        topLinkView = findViewById(R.id.post_details_top_link);
        likeLabel = (TextView) postCardView.findViewById(R.id.textview_activity_postdetail_like);
        footerView = findViewById(R.id.post_detail_footer);
        sharePostButton = (ImageView) findViewById(R.id.share_post);
        // Hidden, but its click still goes to onClick, which calls sharePost.
        sharePostButton.setVisibility(View.GONE);
        sharePostButton.setOnClickListener(this);

        // Each like and follow state has its own Lottie view: a playing view, a prompt view and a
        // static selected frame. updateLikeIcons and the like tap switch which one is visible.
        likeIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_like_icon);
        likeIcon.setAnimation("like_on_click.json");

        unlikeIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_unlike_icon);
        unlikeIcon.setAnimation("like_click_prompt.json");

        followIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_follow_icon);
        followIcon.setAnimation("follow_on_click.json");

        unfollowIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_unfollow_icon);
        unfollowIcon.setAnimation("follow_click_prompt.json");

        likeStaticIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_like_static_icon);
        likeStaticIcon.setAnimation("like_selected_static_frame.json");

        followStaticIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_follow_static_icon);
        followStaticIcon.setAnimation("follow_selected_static_frame.json");

        whatsappIcon = (LottieAnimationView) postCardView.findViewById(R.id.imageview_feed_post_whatsap_icon);
        whatsappIcon.setAnimation("share_whatsapp.json");
        // Sends the post's share text and link as plain text to the WhatsApp package; if that app
        // is missing startActivity throws and a toast is shown. The event is tracked either way.
        whatsappIcon.setOnClickListener(view -> {
            String packageManager = "com.whatsapp";
            PostData postData = new PostData(post);

            String shareLink = postData.getShareLink();
            String shareText = postData.getShareText();

            String shareMessage = shareText + "\n" + shareLink;

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage(packageManager);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                FenrozaApp.showToast(PostDetailActivity.this.activityContext, R.string.whatsap_not_installed);
            }
            trackEvent("PostDetails_Whatsapp_Share");
        });

        // updateLikeIcons stores the post id as this view's tag; click sound is off because liking
        // plays its own sound.
        likeClickArea = postCardView.findViewById(R.id.imageview_feed_post_like_icon_click);
        likeClickArea.setOnClickListener(this);
        likeClickArea.setSoundEffectsEnabled(false);
        topLinkView.setOnClickListener(this);

        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Position 0 is the post card header, so the bar slides in only once at least two
                // rows have scrolled past and someone else is online.
                int currentFirstVisible = ((LinearLayoutManager) commentsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                setOnlineBarVisible(currentFirstVisible > 1 && onlineBar.getOnLineUserViewCount() > 0);
            }
        });

        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // A retry forgets the loaded page range, refetches the post and registers as a viewer
        // again if not yet registered.
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                minPosition = 0;
                maxPosition = 0;
                loadPost(false);
                listenViewers();
            }
        });

        // Hides both banners and drops any further queued copies of itself from both banner views.
        hideBannersRunnable = new Runnable() {
            @Override
            public void run() {
                hideBanners();
                newCommentsBanner.removeCallbacks(hideBannersRunnable);
                typingBanner.removeCallbacks(hideBannersRunnable);
            }
        };

        newCommentsBanner = findViewById(R.id.linearlayout_new_comments);
        typingBanner = findViewById(R.id.linearlayout_someone_typing);

        // Clears the unseen count and, after the current layout pass, scrolls to the last adapter
        // item, which lies at the end of the list after any footers, then hides the banners.
        newCommentsBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentsList != null && commentsAdapter != null) {
                    newCommentCount = 0;
                    commentsList.post(new Runnable() {
                        @Override
                        public void run() {
                            commentsList.scrollToPosition(commentsAdapter.getItemCount() - 1);
                            hideBanners();
                            commentsList.removeCallbacks(this);
                        }
                    });
                }
            }
        });

        suggestionsLayout = (CommentSuggestionsLayout) findViewById(R.id.comment_suggestion_layout);
        // A tapped suggestion becomes the input text plus one space with the cursor after that
        // space: for "Nice" the text is "Nice " and the selection is 5.
        suggestionsLayout.setCommentSuggestionListener(new CommentSuggestionsLayout.CommentSuggestionListener() {
            @Override
            public void onSuggestionClicked(String suggestion) {
                commentSource = "POST_COMMENT_SUGGESTION";
                FenrozaApp.onUserInteraction();
                commentInput.requestFocus();
                commentInput.setText(suggestion + " ");
                commentInput.setSelection(suggestion.length() + 1);
                showSuggestions(false);
                showActiveFooter();
            }

            @Override
            public void onCloseClicked() {
                showSuggestions(false);
            }
        });

        // The post request completes later, after onCreate returns, so bindPost can use
        // commentInput and the other views assigned below.
        loadPost(true);

        View rootView = findViewById(R.id.root_view);
        commentInput = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        KeyboardHelper keyboardHelper = new KeyboardHelper(this, findViewById(R.id.root_view));
        keyboardHelper.init();
        keyboardHelper.attach(commentInput, (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action));
        // Focus is cleared so the keyboard opens only when the caller asked for it through
        // ARG_SHOW_KEYBOARD.
        commentInput.clearFocus();
        if (showKeyboard)
            showKeyboard(commentInput);

        commentInput.setMentionDetectCallback(new MentionSearchCallback(this));
        commentInput.setOnListScrollListener(new MentionListScrollListener(this));

        TextView charLimitInfo = (TextView) findViewById(R.id.char_limit_info);
        View activeFooter = findViewById(R.id.c_footer_active);
        View normalFooter = findViewById(R.id.c_footer_normal);
        // Keyboard show and hide switch between the active and normal comment footers.
        registerKeyboardListener(rootView, new VisibilityToggleListener(this, activeFooter, normalFooter, charLimitInfo));

        sendButton = (ImageView) findViewById(R.id.comment_action_send);
        commentInput.addTextChangedListener(new CharCountTextWatcher(this, activeFooter, charLimitInfo));
        // The send action; setCommentsDisabled later swaps this listener for a toast or for a
        // direct submitComment call.
        sendButton.setOnClickListener(new ButtonClickListener(this));

        // A feed suggestion prefills the input; if a draft was saved for this post, onResume runs
        // after this and replaces the text with the draft.
        if (!suggestedComment.equals("")) {
            commentInput.requestFocus();
            commentInput.setText(suggestedComment + " ");
            commentInput.setSelection(suggestedComment.length() + 1);
            showActiveFooter();
        }

        int popupOffset = ViewUtils.dpToPx(getResources(), 12);
        // The popup spans the screen minus 2.7 offsets: with a 36 px offset on a 1080 px screen,
        // 1080 - 97.2 = 982.8, cast to 982.
        int popupWidth = (int) (ViewUtils.getScreenWidth() - popupOffset * 2.7);
        final ListPopupWindow popup = commentInput.getPopupWindow();
        int mentionsInList = 4;
        commentInput.setMaxMentionsDisplayInList(mentionsInList);

        popup.setHorizontalOffset(popupOffset);
        popup.setWidth(popupWidth);
        popup.setAnchorView(findViewById(R.id.popup_anchor));

        // Needed for authPassEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Created here but added to the comment list by bindPost only for ask-recommendation posts
        // whose response sets show_rate_us.
        rateUsCard = new FeedRateUsCardView(this);
        rateUsCard.showRatingStep();
    }

    /**
     * Removes the creator status, comment and typing listeners; the viewer listeners are handled
     * in onPause instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (creatorStatusRef != null) {
            if (statusListener != null) {
                creatorStatusRef.removeEventListener(statusListener);
            }
        }

        if (commentsRef != null) {
            if (commentsChildListener != null)
                commentsRef.removeEventListener(commentsChildListener);

            if (commentsValueListener != null)
                commentsRef.removeEventListener(commentsValueListener);
        }

        if (typingRef != null) {

            if (typingValueListener != null)
                typingRef.removeEventListener(typingValueListener);
            if (typingChildListener != null)
                typingRef.removeEventListener(typingChildListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refresh result reloads with isFirstLoad false, so the comment position passed in the
        // extras is not used again.
        if (resultCode == RESULT_OK && requestCode == requestCodeRefresh) {
            minPosition = 0;
            maxPosition = 0;
            loadPost(false);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the override then replaces the exit animation with
        // the slide to the bottom.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onPause() {
        // Stops listening to viewers and nulls both viewingRef and viewingKey, so listenViewers
        // pushes a new key on the next resume.
        super.onPause();

        if (viewingRef != null) {
            if (viewingValueListener != null)
                viewingRef.removeEventListener(viewingValueListener);

            if (viewingChildListener != null)
                viewingRef.removeEventListener(viewingChildListener);
            viewingRef = null;
            viewingKey = null;
        }

        SharedPreferences sharedPreferences = AppPrefs.getPreferences();
        MentionEditText input = commentInput;
        String argPostId = postId;

        // Saves the draft under keys suffixed with the post id, so each post keeps its own draft;
        // commit writes synchronously before the input is reset.
        if (argPostId != null) {
            String commentText = input.getText().toString();
            int cursorPos = input.getSelectionStart();
            Gson gson = new GsonBuilder().create();
            // Mentions are stored as JSON so onResume can rebuild their spans at the same offsets.
            String mentionString = gson.toJson(input.getMentions());

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ARG_COMMENT_" + argPostId, commentText);
            editor.putInt("ARG_CURSOR_POS_" + argPostId, cursorPos);
            editor.putString("ARG_MENTION_" + argPostId, mentionString);
            editor.putBoolean("ARG_IS_TYPING_MENTION_" + argPostId, input.isTypingMention);
            editor.putInt("ARG_MENTION_START_INDEX_" + argPostId, input.mentionStart);
            editor.commit();

            input.reset();
        }

        // clear typing flag.
        if (typingRef != null && typingKey != null) {
            // typingKey is cleared only after the delete finishes; a resume before that still sees
            // the old key.
            typingRef.child(typingKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    typingKey = null;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = AppPrefs.getPreferences();
        MentionEditText input = commentInput;
        String argPostId = postId;

        // Restores the draft saved in onPause only when its text is non-empty; an empty draft
        // leaves the input as onCreate set it.
        if (argPostId != null) {
            String commentText = sharedPreferences.getString("ARG_COMMENT_" + argPostId, "");

            if (!commentText.isEmpty()) {
                String cursorPosKey = "ARG_CURSOR_POS_" + argPostId;
                int curosorPos = sharedPreferences.getInt(cursorPosKey, 0);
                String mentionString = sharedPreferences.getString("ARG_MENTION_" + argPostId, "[]");
                input.isTypingMention = sharedPreferences.getBoolean("ARG_IS_TYPING_MENTION_" + argPostId, false);
                input.mentionStart = sharedPreferences.getInt("ARG_MENTION_START_INDEX_" + argPostId, -1);

                input.setText(commentText);
                // Clamps the saved cursor to the text: a saved position of 12 with text of length
                // 8 puts the cursor at 8.
                if (curosorPos <= input.length())
                    input.setSelection(curosorPos);
                else
                    input.setSelection(input.length());

                new JsonParser();
                // Each stored mention is turned back into a span from its offset to offset plus
                // length; offset 4 with length 5 covers characters 4 to 9.
                JsonArray mentionArray = JsonParser.parseString(mentionString).getAsJsonArray();
                if (mentionArray.size() > 0) {
                    Gson mapper = new GsonBuilder().create();

                    for (int i = 0; i < mentionArray.size(); i++) {
                        Mention m = mapper.fromJson(mentionArray.get(i), Mention.class);
                        input.addMentionSpan(m.userId, m.offset, m.offset + m.length);
                    }
                }
            }
        }

        // Registers as a viewer again after onPause removed the registration.
        listenViewers();
    }

    @Override
    public final void onSwipeBack() {
        onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Shows the static selected frame when liked and the prompt view when not, always hiding the
     * playing view; only the follow views change for ask-recommendation posts and only the like
     * views change otherwise.
     */
    private void updateLikeIcons() {
        String postType = post.get("type").getAsString();
        String postId = post.get("id").getAsString();
        boolean likedByUser = post.get("liked_by_user").getAsBoolean();
        likeClickArea.setTag(postId);

        if (likedByUser) {
            if (postType.equals(PostType.askRecommendation)) {
                followStaticIcon.setVisibility(View.VISIBLE);
                unfollowIcon.setVisibility(View.GONE);
                followIcon.setVisibility(View.GONE);
            } else {
                likeStaticIcon.setVisibility(View.VISIBLE);
                unlikeIcon.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
            }
        } else {
            if (postType.equals(PostType.askRecommendation)) {
                followStaticIcon.setVisibility(View.GONE);
                unfollowIcon.setVisibility(View.VISIBLE);
                followIcon.setVisibility(View.GONE);
            } else {
                likeStaticIcon.setVisibility(View.GONE);
                unlikeIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.GONE);
            }
        }

        // Only ASK_RECOMMENDATION posts are labelled "Follow"; every other type gets "Like".
        if (!PostType.askRecommendation.equals(postType)) {
            likeLabel.setText("Like");
        } else {
            likeLabel.setText("Follow");
        }
    }

    /**
     * Five seconds later plays the like prompt; repeat count 1 means it runs twice. A new animator
     * listener is added on each call.
     */
    private void playUnlikePrompt() {
        unlikeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlikeIcon.addAnimatorListener(new UnlikePromptAnimatorListener(PostDetailActivity.this));
                unlikeIcon.setRepeatCount(1);
                unlikeIcon.playAnimation();
            }
        }, 5000);
    }

    private void playFollowPrompt() {
        unfollowIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                unfollowIcon.addAnimatorListener(new FollowPromptAnimatorListener(PostDetailActivity.this));
                unfollowIcon.setRepeatCount(1);
                unfollowIcon.playAnimation();
            }
        }, 5000);
    }

    /**
     * Fetches by URL segment when the screen was opened from a link, otherwise by postId; a
     * passing response goes to bindPost with the same isFirstLoad flag.
     */
    private void loadPost(final boolean isFirstLoad) {
        if (urlPostId != null) {
            FenrozaApiClient.getApi().getSinglePostByUrl(urlPostId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    loadingPage.dismissLoading();
                    // A failing check here shows the not-available error state, built by hand
                    // below; the postId path further down leaves the screen without a post in that
                    // case.
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        bindPost(apiResponse, isFirstLoad);
                        return;
                    }
                    // post not reachable: show the error state
                    LoadingPage page = loadingPage;
                    page.otherErrorView.setVisibility(View.VISIBLE);
                    page.loadingView.setVisibility(View.INVISIBLE);
                    page.loadingLayout.setVisibility(View.INVISIBLE);
                    page.otherErrorMsgTitle.setVisibility(View.VISIBLE);
                    page.reportAction.setVisibility(View.INVISIBLE);
                    page.networkErrorView.setVisibility(View.INVISIBLE);
                    page.otherErrorMsgDescription.setText("This post might've been taken down or may not be available to you.");
                    if (page.errorListener != null) {
                        page.errorListener.onError();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingPage.showError(PostDetailActivity.this.getClass().getSimpleName(), error);
                }
            });
            return;
        }

        FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    bindPost(apiResponse, isFirstLoad);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPage.showError(PostDetailActivity.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Cancels the pending auto-hide, then fades out only the banners that are fully opaque (alpha
     * exactly 1), so a banner already hidden or mid-fade is left alone.
     */
    final void hideBanners() {
        if (hideBannersRunnable != null) {
            newCommentsBanner.removeCallbacks(hideBannersRunnable);
            typingBanner.removeCallbacks(hideBannersRunnable);
        }

        float bannerAlpha = newCommentsBanner.getAlpha();
        if (bannerAlpha == 1f) {
            // A 200 ms linear animator from 0 to 1; its progress is handed to the banner's
            // fade-out listener.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final int animationDuration = 200;
            valueAnimator.setDuration(animationDuration);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new NewCommentsBannerFadeOut(this));
            valueAnimator.start();
        }

        bannerAlpha = typingBanner.getAlpha();
        if (bannerAlpha == 1f) {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            final int animationDuration = 200;
            valueAnimator.setDuration(animationDuration);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new TypingBannerFadeOut(this));
            valueAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_post:
                sharePost();
                break;
            case R.id.post_details_top_link:
                // The link hides itself and the list scrolls smoothly back to the post card at
                // position 0.
                topLinkView.setVisibility(View.GONE);
                commentsList.post(new Runnable() {
                    @Override
                    public void run() {
                        commentsList.smoothScrollToPosition(0);
                        commentsList.removeCallbacks(this);
                    }
                });
                break;
            case R.id.imageview_feed_post_like_icon_click:
                v.setSoundEffectsEnabled(false);
                // Shadows the postId field; reads the id from the bound post, so a like tap before
                // bindPost has run would find post null.
                final String postId = post.get("id").getAsString();
                String postType = post.get("type").getAsString();

                // Unliking flips the local record first, shows the prompt again, lowers the count
                // and then sends the request; the callback class handles any error toast.
                if (post.get("liked_by_user").getAsBoolean()) {
                    FenrozaApp.onUserAction();
                    post.addProperty("liked_by_user", Boolean.FALSE);
                    updateLikeIcons();

                    if (postType.equals(PostType.askRecommendation)) {
                        playFollowPrompt();
                    } else {
                        playUnlikePrompt();
                    }

                    likeCount--;
                    postCardView.setNumberOfLikes(likeCount);

                    PostType.askRecommendation.equals(postType);

                    FenrozaApiClient.getApi().unlikePost(postId, new UnlikeErrorToastCallback(this));
                } else {
                    // MediaPlayer.create returns null when the sound can't be loaded, so it is
                    // played only when created, and released when playback completes.
                    MediaPlayer mp1 = MediaPlayer.create(getApplicationContext(), R.raw.like_sound);
                    if (mp1 != null) {
                        mp1.setOnCompletionListener(mp -> mp.release());
                        mp1.start();
                    }

                    trackEvent("Like_Post");

                    FenrozaApp.onUserAction();
                    // Liking sets the flag, lets updateLikeIcons hide the prompt, then shows and
                    // plays the matching click animation.
                    post.addProperty("liked_by_user", Boolean.TRUE);
                    updateLikeIcons();
                    if (postType.equals(PostType.askRecommendation)) {
                        followIcon.setVisibility(View.VISIBLE);
                        followStaticIcon.setVisibility(View.GONE);
                        unfollowIcon.setVisibility(View.GONE);
                        followIcon.playAnimation();
                        // When the animation ends the static frame replaces it and the listener
                        // removes itself, so repeated taps do not pile up listeners.
                        followIcon.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                followIcon.setVisibility(View.GONE);
                                followIcon.pauseAnimation();
                                followStaticIcon.setVisibility(View.VISIBLE);
                                followIcon.removeAnimatorListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    } else {
                        likeStaticIcon.setVisibility(View.GONE);
                        likeIcon.setVisibility(View.VISIBLE);
                        unlikeIcon.setVisibility(View.GONE);
                        likeIcon.playAnimation();
                        likeIcon.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                likeIcon.setVisibility(View.GONE);
                                likeIcon.pauseAnimation();
                                likeStaticIcon.setVisibility(View.VISIBLE);
                                likeIcon.removeAnimatorListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }

                    // Three seconds after a like, a task runs on the WhatsApp icon, the share
                    // nudge that follows a like.
                    whatsappIcon.postDelayed(new WhatsappAnimationTask(this), 3000);

                    likeCount++;
                    postCardView.setNumberOfLikes(likeCount);

                    if (PostType.askRecommendation.equals(postType)) {
                        String toastMessage = getString(R.string.toast_reask);
                        // Cancels the previous toast so repeated taps don't queue several of them.
                        if (toast != null)
                            toast.cancel();
                        toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    FenrozaApiClient.getApi().likePost(postId, new LikeErrorToastCallback(this));
                }
                break;
        }
    }

    /**
     * Does nothing without a network or a signed-in user; authPassEvent calls it again once
     * sign-in succeeds.
     */
    private void listenViewers() {
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext()))
            return;

        if (SessionState.currentUser == null)
            return;

        // The viewer setup runs only while both viewingRef and viewingKey are null. onPause clears
        // both, so onResume sets it up again; other calls after that point attach nothing new.
        if (viewingRef == null && viewingKey == null) {
            viewingRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/posts/" + postId + "/viewing");
            // push() creates a new unique key, so each registration is a separate entry under the
            // viewing path.
            viewingKey = viewingRef.push().getKey();

            if (!AppPrefs.isBanned()) {
                // The disconnect hook deletes the entry when the connection drops; banned users
                // don't write an entry but still receive the viewer counts.
                viewingRef.child(viewingKey).onDisconnect().setValue(null);
                viewingRef.child(viewingKey).setValue(SessionState.currentUser);
            }

            viewingValueListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot data) {
                    if (data != null) {
                        // Users are keyed by id, so one user with several entries counts once.
                        // With privacy "WOMEN" only female users count; any other value counts
                        // all; while genderPrivacy is still null, before bindPost sets it, nobody
                        // is counted.
                        HashMap<String, User> viewingUsersMap = new HashMap<>();

                        for (DataSnapshot user : data.getChildren()) {
                            User model = new User();
                            model.bindHashMap((HashMap) user.getValue());

                            if (genderPrivacy != null) {
                                if (genderPrivacy.equals("WOMEN")) {
                                    if (model.gender.equals("female"))
                                        viewingUsersMap.put(model.id, model);
                                } else {
                                    model.bindHashMap((HashMap) user.getValue());
                                    viewingUsersMap.put(model.id, model);
                                }
                            }
                        }

                        onlineBar.setOnlineUserCount(viewingUsersMap.size());
                        postCardView.setOnlineUserCount(viewingUsersMap.size());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            viewingRef.addValueEventListener(viewingValueListener);
            // Adds each viewer to the bar and the card as its entry appears, with the same privacy
            // filter as the count above; removals are ignored here.
            viewingChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        User model = new User();
                        model.bindHashMap((HashMap) dataSnapshot.getValue());
                        if (genderPrivacy != null) {
                            if (genderPrivacy.equals("WOMEN")) {
                                if (model.gender.equals("female")) {
                                    postCardView.addOnlineUser(model);
                                    onlineBar.addUser(model);
                                }
                            } else {
                                model.bindHashMap((HashMap) dataSnapshot.getValue());
                                postCardView.addOnlineUser(model);
                                onlineBar.addUser(model);
                            }
                        }
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }
            };
            viewingRef.orderByKey().addChildEventListener(viewingChildListener);
        }
    }

    /**
     * Skips the call during a running slide or when the bar is already in the requested state.
     */
    void setOnlineBarVisible(boolean visible) {
        if (bannerAnimating ||
                (visible && onlineBar.getVisibility() == View.VISIBLE) ||
                (!visible && onlineBar.getVisibility() != View.VISIBLE))
            return;

        float viewHeight = onlineBar.getHeight();
        // Slides over 500 ms between one bar height above its place and its place: for a height of
        // 120, showing animates translationY from -120 to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(onlineBar, "translationY", new float[]{
                visible ? -viewHeight : 0,
                visible ? 0 : -viewHeight
        }).setDuration(500);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The bar becomes visible when a slide-in starts and invisible only after a
                // slide-out ends, so it stays on screen for the whole animation.
                bannerAnimating = true;
                if (visible)
                    onlineBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                bannerAnimating = false;

                if (!visible)
                    onlineBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                bannerAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        objectAnimator.start();
    }

    /**
     * Dims the screen behind the share popup; the backdrop goes away when the popup reports it was
     * dismissed.
     */
    final void sharePost() {
        FenrozaApp.onUserAction();

        final View backdrop = findViewById(R.id.post_details_backdrop_except_footer);
        backdrop.setVisibility(View.VISIBLE);
        final PostSharePopup sp = new PostSharePopup(this, footerView) {
            @Override
            public void onDismissed() {
                backdrop.setVisibility(View.GONE);
            }
        };
        sp.bindPost(post);
        sp.show();
    }

    /**
     * Disabling routes taps on the footer, input and send button to a toast naming the creator,
     * and the hint depends on whether the current user is the creator. Enabling restores them and
     * sends directly through submitComment.
     */
    final void setCommentsDisabled(boolean disable) {
        if (disable) {
            final View.OnClickListener postClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FenrozaApp.showToast(getApplicationContext(), creatorFirstName + " has restricted comments on this post!");
                }
            };

            View footer = findViewById(R.id.post_detail_footer);
            footer.setClickable(true);
            footer.setOnClickListener(postClickListener);

            findViewById(R.id.keyboard_switch_action).setEnabled(false);
            findViewById(R.id.keyboard_switch_action).setAlpha(0.50f);

            commentInput.setOnClickListener(postClickListener);
            commentInput.setFocusableInTouchMode(false);
            commentInput.clearFocus();
            commentInput.setAlpha(0.5f);

            if (AppPrefs.isCurrentUserId(creatorId))
                commentInput.setHint("You have turned off comments");
            else
                commentInput.setHint(creatorFirstName + " has turned off comments");

            sendButton.setOnClickListener(postClickListener);
        } else {
            View footer = findViewById(R.id.post_detail_footer);
            footer.setClickable(false);
            footer.setOnClickListener(null);

            findViewById(R.id.keyboard_switch_action).setAlpha(1f);
            findViewById(R.id.keyboard_switch_action).setEnabled(true);

            commentInput.setOnClickListener(null);
            commentInput.setFocusableInTouchMode(true);
            commentInput.setAlpha(1f);
            commentInput.setHint(R.string.reco_comment_hint);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitComment();
                }
            });
        }
    }

    /**
     * Switches to the expanded footer with the send button enabled, as used when text is
     * prefilled.
     */
    private void showActiveFooter() {
        sendButton = (ImageView) findViewById(R.id.comment_action_send);
        View activeFooter = findViewById(R.id.c_footer_active);
        View normalFooter = findViewById(R.id.c_footer_normal);

        activeFooter.setVisibility(View.VISIBLE);
        normalFooter.setVisibility(View.GONE);

        sendButton.setEnabled(true);
        sendButton.setImageResource(R.drawable.footer_chat_send_normal);
    }

    /**
     * creatorGender starts as an empty string, so the call works before bindPost; postType and
     * topic are sent as they are at that moment.
     */
    final void trackEvent(String eventName) {
        HashMap event = new HashMap<String, String>();
        event.put("post_type", postType);
        event.put("topic", topic);
        event.put("from_gender", AppPrefs.getPreferences().getString("gender", "").toLowerCase());
        event.put("to_gender", creatorGender.toLowerCase());
        event.put("screen", "Post_Details");
        FenrozaApp.logEvent(eventName, event);
    }

    /**
     * Called through the EventBus registration from onCreate; listenViewers adds nothing if this
     * activity is already registered as a viewer.
     */
    @Subscribe
    public void authPassEvent(AuthPassEvent event) {
        listenViewers();
    }

    /**
     * Increments the per-session counter; only when it goes from 0 to 1 does it also increment the
     * sessions-shown counter, for example 4 to 5. Then it marks the intro as shown.
     */
    private static void updateRepostIntro() {
        Handler handler = new Handler();
        int countPerSession = AppPreferences.getPreferences().getInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION", 0) + 1;
        AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION", countPerSession).commit();

        if (countPerSession == 1) {
            int sessionsShown = AppPreferences.getPreferences().getInt("KEY_REPOST_PD_INTRO_COUNT_NUM_SESSIONS_SHOWN", 0) + 1;
            AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_NUM_SESSIONS_SHOWN", sessionsShown).commit();
        }

        AppPreferences.editor.putBoolean("KEY_SHOWN_REPOST_PD_INTRO_POPUP", true).commit();
    }

    /**
     * The page is requested asynchronously; the callback receives the scroll target, a comment id
     * or the top, to apply once the page is in.
     */
    public final void loadComments(int page, final String scrollToCommentId, final boolean scrollToTop) {
        FenrozaApiClient.getApi().getPostComments(postId, page, new CommentsPageCallback(this, scrollToTop, scrollToCommentId));
    }

    /**
     * Shows the toast before the request; the result is only checked and a failure is silently
     * dropped, so the menu item state is not changed here.
     */
    public final void toggleFollow(Boolean follow) {
        if (follow) {
            trackEvent("Follow_User");
            FenrozaApp.showToast(this, "You'll now see more of " + creatorFirstName + "'s posts.");
            FenrozaApiClient.getApi().followUser(creatorId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse status, Response response) {
                    FenrozaApiClient.isPassResponse(status, response);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            return;
        }
        trackEvent("UnFollow_User");
        FenrozaApp.showToast(this, "You'll now stop seeing " + creatorFirstName + "'s posts.");
        FenrozaApiClient.getApi().unfollowUser(creatorId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse status, Response response) {
                FenrozaApiClient.isPassResponse(status, response);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Acts only when the post has no comments. Showing makes the popup visible and slides the
     * suggestions up after a 1 s delay over 300 ms; hiding slides them down and passes the popup
     * to a listener for when the animation ends.
     */
    void showSuggestions(boolean show) {
        final View suggestionLl = findViewById(R.id.comment_suggestion_ll);
        final View suggestionPopup = findViewById(R.id.comment_suggestions_popup);

        if (commentCount == 0) {
            if (show) {
                suggestionPopup.setVisibility(View.VISIBLE);
                Animation slideUpAnimation = AnimationUtils.loadAnimation(PostDetailActivity.this, R.anim.layout_slide_up);
                slideUpAnimation.setStartOffset(1000);
                slideUpAnimation.setDuration(300);
                slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                suggestionLl.startAnimation(slideUpAnimation);
                return;
            }

            Animation slideDownAnimation = AnimationUtils.loadAnimation(PostDetailActivity.this, R.anim.layout_slide_down);
            slideDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            suggestionLl.startAnimation(slideDownAnimation);

            slideDownAnimation.setAnimationListener(new HideViewAnimationListener(this, suggestionPopup));
        }
    }

    /**
     * Searches users for the mention list with the "POST" context, only while mention search is
     * enabled.
     */
    void fetchMentionSuggestions(int page, CharSequence query) {
        if (mentionSearchEnabled) {
            FenrozaApiClient.getApi().getUsersForMentions(page, "POST", query, new MentionSuggestionsCallback(this));
        }
    }

    /**
     * A submission already in flight or a blank input returns at once.
     */
    void submitComment() {
        if (commentSubmitting)
            return;

        String text = commentInput.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }

        // Splits on single spaces; the comment passes if at least one word is neither a mention
        // nor a banned word. For "@amy ok" with "ok" banned, no word qualifies and the dialog asks
        // for more detail instead of sending.
        String[] wordsList = text.trim().split(" ");
        boolean isBoredMeaniful = false;
        for (String word : wordsList) {
            if (!word.startsWith("@") && !bannedWordsLower.containsKey(word.toLowerCase())) {
                isBoredMeaniful = true;
            }
        }

        if (!isBoredMeaniful) {
            OkGotItDialog okDialog = new CommentGotItDialog(this, PostDetailActivity.this);

            okDialog.setHeader("YOU CAN DO BETTER!");
            okDialog.setText("Be more descriptive.\nHelp people make better choices.");
            okDialog.setButtonText("Got it!");
            okDialog.show();
            return;
        }

        String replyId = replyToCommentId;
        int position;
        // A reply edits the comment through editPostComment; onReplySent later clears the reply
        // state and the busy flag.
        if (replyId != null && (position = replyPosition) != -1) {
            List<Mention> mentions = commentInput.getMentions();
            String jsonString = new GsonBuilder().create().toJson(mentions);

            FenrozaApiClient.getApi().editPostComment(replyId, text, jsonString, new ReplyCommentCallback(this, position));
            commentSubmitting = true;
        } else {
            boolean hasCommunityRulesShown = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
            int commentsSubmitted = AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 0);

            // When exactly one comment has been submitted before and the rules have not been
            // shown, the rules dialog opens instead of sending; this text is not sent in that
            // branch.
            if (!hasCommunityRulesShown && commentsSubmitted == 1) {
                new CommunityRulesDialog(PostDetailActivity.this, new CommunityRulesAcceptListener(this)).show();
                AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
                AppPreferences.editor.commit();
            } else {
                FenrozaApp.onUserAction();
                FenrozaApp.initialize(getApplicationContext());
                trackEvent("Add_Comment");

                List<Mention> mentions = commentInput.getMentions();
                String jsonString = new GsonBuilder().create().toJson(mentions);

                FenrozaApiClient.getApi().createPostComment(postId, text, commentSource, jsonString, new AddCommentCallback(this));
                // The source tag is cleared once sent, so a later typed comment is not reported as
                // a suggestion.
                commentSource = "";
                commentSubmitting = true;
            }
        }

        // The spinner replaces the send button only when a request actually went out.
        if (commentSubmitting) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.done_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a post response: copies fields, fills the header card, builds the menu, attaches
     * status and typing listeners, creates a new comments adapter and requests a comment page. It
     * runs again on each reload.
     */
    void bindPost(ApiResponse apiResponse, boolean isFirstLoad) {
        JsonObject data = apiResponse.getAsJsonObject();
        post = data.getAsJsonArray("posts").get(0).getAsJsonObject();
        postId = post.get("id").getAsString();
        genderPrivacy = post.get("gender_privacy").getAsString();
        postType = post.get("type").getAsString();
        boolean showRateUs = data.get("show_rate_us").getAsBoolean();

        if (post.has("comment_suggestion_enabled")) {
            commentSuggestionEnabled = post.get("comment_suggestion_enabled").getAsBoolean();
        }

        JsonObject creator = post.getAsJsonObject("created_by");
        creatorFirstName = creator.get("first_name").getAsString();
        creatorGender = creator.get("gender").getAsString();
        creatorId = creator.get("id").getAsString();

        likeCount = (int) post.get("num_likes").getAsLong();
        commentCount = (int) post.get("num_comments").getAsLong();
        isFollowingOp = post.get("is_following_op").getAsBoolean();

        if (PostType.askRecommendation.equals(postType)) {
            commentInput.setHint(R.string.ask_reco_comment_hint);
            commentsFooterAdapter.setInviteMessage(getString(R.string.share_ask_reco_invite_messsage));
            commentsFooterAdapter.setShareActionMessage("ASK NOW");
        } else {
            postCardView.showRateUsCard(showRateUs);
            commentInput.setHint(R.string.reco_comment_hint);
            commentsFooterAdapter.setInviteMessage(getString(R.string.share_post_reco_invite_messsage));
            commentsFooterAdapter.setShareActionMessage("SHARE");
        }

        boolean commentsEnabled = post.get("comments_enabled").getAsBoolean();
        // A non-empty blocked_by or disabled comments turns the input off; this method only
        // disables, it never turns comments back on.
        if (post.get("blocked_by").getAsString().length() > 0 || !commentsEnabled) {
            setCommentsDisabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        String commentId;
        int commentPage;
        // Only on the first load may the extras point at a specific comment; later reloads start
        // at page 1.
        if (isFirstLoad && bundle != null && bundle.containsKey("commentIndex") && bundle.containsKey("commentId")) {
            int commentIndex = bundle.getInt("commentIndex");
            int count = commentCount;
            if (commentIndex <= count) {
                // pages hold 10 comments each, counted from the newest
                commentPage = 1;
                // Walks down in steps of 10 until the index fits: with 25 comments and index 12,
                // (15,25] fails so the page becomes 2, then (5,15] holds, giving page 2. An index
                // above the count falls back to page 1.
                while (true) {
                    int previousCount = count - 10;
                    if (commentIndex > previousCount && commentIndex <= count)
                        break;
                    commentPage++;
                    count = previousCount;
                }
            } else {
                commentPage = 1;
            }
            commentId = bundle.getString("commentId");
        } else {
            commentId = null;
            commentPage = 1;
        }

        PostDetailCardView cardView = postCardView;
        JsonObject cardPost = post;
        boolean isNewPost = getIntent().getBooleanExtra("isNewPost", false);
        cardView.postData = cardPost;
        cardView.isNewPost = isNewPost;
        cardView.postId = cardPost.get("id").getAsString();
        cardView.genderPrivacy = cardPost.get("gender_privacy").getAsString();
        cardView.postType = cardPost.get("type").getAsString();
        cardView.category = cardPost.getAsJsonObject("topic").get("topic").getAsString();
        JsonObject cardCreator = cardPost.getAsJsonObject("created_by");
        cardView.userId = cardCreator.get("id").getAsString();
        cardView.creatorGender = cardCreator.get("gender").getAsString();
        String title = cardView.postData.get("title").getAsString();
        // The text is normalized and HTML-decoded before hashtags are found, so the span ranges
        // match the characters actually shown.
        String text = TextFormatter.normalizeText(cardView.postData.get("urlized_text").getAsString().trim());
        ArrayList textLinks = HashtagSpan.findHashtags(TextFormatter.fromHtml(text).toString());
        SpannableString styledText = new SpannableString(TextFormatter.fromHtml(text));
        for (int i = 0; i < textLinks.size(); i++) {
            int[] range = (int[]) textLinks.get(i);
            styledText.setSpan(new HashtagSpan(cardView.context), range[0], range[1], 0);
        }
        SpannableString mentionedText = MentionSpan.applyMentionSpans(cardView.getContext(), styledText, " post ",
                cardView.postData.get("id").getAsString(), cardView.postData.getAsJsonArray("user_mentions"));
        // Without body text the detail view is hidden and the title is enlarged to 16 dp.
        if (!text.trim().equals("")) {
            ViewUtils.setLinkedText(cardView.context, cardView.detailText, mentionedText);
            cardView.detailText.setVisibility(View.VISIBLE);
        } else {
            cardView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            cardView.detailText.setVisibility(View.GONE);
        }
        cardView.titleText.setVisibility(View.GONE);
        // The title is shown only for posts that are not ask-recommendation, with its hashtags
        // linked.
        if (!PostType.askRecommendation.equals(cardView.postType)) {
            if (title.trim().length() > 0) {
                ArrayList titleLinks = HashtagSpan.findHashtags(title);
                SpannableString styledTitle = new SpannableString(title);
                for (int i = 0; i < titleLinks.size(); i++) {
                    int[] range = (int[]) titleLinks.get(i);
                    styledTitle.setSpan(new HashtagSpan(cardView.getContext()), range[0], range[1], 0);
                }
                cardView.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                cardView.titleText.setText(styledTitle);
            }
            cardView.titleText.setVisibility(View.VISIBLE);
        }
        cardView.postData.getAsJsonObject("created_by").get("id").getAsString();
        if (PostType.askRecommendation.equals(cardView.postType)) {
            cardView.likesLabel.setText("Followers");
        } else {
            cardView.likesLabel.setText("Likes");
        }
        Long numLikes = cardView.postData.get("num_likes").getAsLong();
        cardView.likesCountText.setText(numLikes.toString());
        Long.valueOf(cardView.postData.get("num_comments").getAsLong());
        String image = cardView.postData.get("image").getAsString();
        String previewLink = cardView.postData.get("preview_link").getAsString();
        String previewImage = cardView.postData.get("preview_image").getAsString();
        JsonArray images = cardView.postData.getAsJsonArray("images");
        View largeImageLayout = cardView.findViewById(R.id.framelayout_post_details_post_image_layout_large);
        View imageLayout = cardView.findViewById(R.id.framelayout_post_details_psot_image_layout);
        imageLayout.setVisibility(View.GONE);
        largeImageLayout.setVisibility(View.GONE);
        imageLayout.setOnClickListener(cardView);
        largeImageLayout.setOnClickListener(cardView);
        // Book posts use the smaller image layout with a 160 to 240 height range; their large
        // image, top-crop image and play icons are reset first.
        if ("BOOKS".equals(cardView.category.toUpperCase())) {
            ProportionalLayout layout = (ProportionalLayout) cardView.findViewById(R.id.proportion_layout_post_image_container);
            layout.setMinHeight(160);
            layout.setMaxHeight(240);
            ((TextView) cardView.findViewById(R.id.post_details_link_preview_source_large)).setVisibility(View.GONE);
            ImageView largeImage = (ImageView) cardView.findViewById(R.id.imageview_post_details_post_image_large);
            TopCropImageView topCropImage = (TopCropImageView) cardView.findViewById(R.id.topcrop_imageview_post_details_post_image_large);
            largeImage.setVisibility(View.GONE);
            topCropImage.setVisibility(View.GONE);
            ImageView postImage = (ImageView) cardView.findViewById(R.id.imageview_post_details_post_image);
            ImageView playIcon = (ImageView) cardView.findViewById(R.id.imageview_post_details_video_play_icon);
            playIcon.setOnClickListener(cardView);
            TextView previewSourceText = (TextView) cardView.findViewById(R.id.post_details_link_preview_source);
            ImageView largePlayIcon = (ImageView) cardView.findViewById(R.id.imageview_post_details_video_play_icon_large);
            largePlayIcon.setOnClickListener(cardView);
            largePlayIcon.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            previewSourceText.setText("");
            postImage.setImageResource(android.R.color.transparent);
            previewSourceText.setVisibility(View.GONE);
            if (!image.isEmpty()) {
                float imageHeight = cardView.postData.get("image_height").getAsFloat();
                float imageWidth = cardView.postData.get("image_width").getAsFloat();
                if (imageHeight != 0.0F && imageWidth != 0.0F) {
                    // aspect is width over height: above 3 the ratio is 0, above 1 it is 1 /
                    // aspect, otherwise 1.25. For 1200 x 600, aspect 2 gives 0.5; a zero dimension
                    // also gives 1.25.
                    float aspect = imageWidth / imageHeight;
                    if (aspect > 3.0F) {
                        layout.setRatio(0.0F);
                    } else if (aspect > 1.0F) {
                        layout.setRatio(1.0F / aspect);
                    } else if (aspect > 3.0F) {
                        layout.setRatio(1.1F);
                    } else {
                        layout.setRatio(1.25F);
                    }
                } else {
                    layout.setRatio(1.25F);
                }
                layout.requestLayout();
                largeImageLayout.setVisibility(View.VISIBLE);
                largeImage.setVisibility(View.VISIBLE);
                ImageUtils.loadUrlSimple(cardView.getContext(), image, largeImage);
                ImageUtils.loadUrlSimple(cardView.getContext(), image, postImage);
                largeImage.setOnClickListener(new PostImageClickListener(cardView, image, postImage));
            } else if (!previewImage.isEmpty()) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageUtils.loadUrlSimple(cardView.getContext(), previewImage, postImage);
                String previewSource = cardView.postData.get("preview_source").getAsString();
                if (previewSource.length() > 0) {
                    previewSourceText.setText(previewSource);
                    previewSourceText.setVisibility(View.VISIBLE);
                }
                if (cardView.postData.get("is_video").getAsBoolean()) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            } else if (!previewLink.isEmpty()) {
                cardView.showNoPreviewImage();
            }
        } else if (images != null && images.size() > 0) {
            largeImageLayout.setVisibility(View.VISIBLE);
            ProportionalLayout layout = (ProportionalLayout) cardView.findViewById(R.id.proportion_layout_post_multiple_image_container);
            layout.setVisibility(View.VISIBLE);
            layout.setMinHeight(160);
            layout.setMaxHeight(240);
            ImageView largeImage = (ImageView) cardView.findViewById(R.id.imageview_post_details_post_image_large);
            largeImage.setVisibility(View.VISIBLE);
            TopCropImageView topCropImage = (TopCropImageView) cardView.findViewById(R.id.topcrop_imageview_post_details_post_image_large);
            largeImage.setVisibility(View.GONE);
            topCropImage.setVisibility(View.GONE);
            ImageView largePlayIcon = (ImageView) cardView.findViewById(R.id.imageview_post_details_video_play_icon_large);
            largePlayIcon.setOnClickListener(cardView);
            TextView largePreviewSourceText = (TextView) cardView.findViewById(R.id.post_details_link_preview_source_large);
            largePlayIcon.setVisibility(View.GONE);
            largePreviewSourceText.setText("");
            largeImage.setImageResource(android.R.color.transparent);
            topCropImage.setImageResource(android.R.color.transparent);
            largePreviewSourceText.setVisibility(View.GONE);
            MultipleImageView multipleImageView = (MultipleImageView) cardView.findViewById(R.id.multipleImageView);
            multipleImageView.setUsedForFeed(ImageViewerAdapter.KEY_ON_POST_DETAILS_NAME);
            multipleImageView.setImages(0, null, images);
            multipleImageView.setMultipleImageViewListener(new PostImagesListener(cardView, images));
        } else {
            // Other posts use the single large image; the preview source logo is loaded when one
            // is given.
            ProportionalLayout layout = (ProportionalLayout) cardView.findViewById(R.id.proportion_layout_post_image_container);
            layout.setMinHeight(160);
            layout.setMaxHeight(240);
            ImageView largeImage = (ImageView) cardView.findViewById(R.id.imageview_post_details_post_image_large);
            largeImage.setVisibility(View.VISIBLE);
            TopCropImageView topCropImage = (TopCropImageView) cardView.findViewById(R.id.topcrop_imageview_post_details_post_image_large);
            largeImage.setVisibility(View.GONE);
            topCropImage.setVisibility(View.GONE);
            ImageView largePlayIcon = (ImageView) cardView.findViewById(R.id.imageview_post_details_video_play_icon_large);
            largePlayIcon.setOnClickListener(cardView);
            TextView largePreviewSourceText = (TextView) cardView.findViewById(R.id.post_details_link_preview_source_large);
            largePlayIcon.setVisibility(View.GONE);
            largePreviewSourceText.setText("");
            largeImage.setImageResource(android.R.color.transparent);
            topCropImage.setImageResource(android.R.color.transparent);
            largePreviewSourceText.setVisibility(View.GONE);
            ImageView sourceLogo = (ImageView) cardView.findViewById(R.id.source_logo);
            String previewSourceIcon = cardView.postData.get("preview_source_icon").getAsString();
            if (!TextUtils.isEmpty(previewSourceIcon)) {
                ImageUtils.loadUrlSimple(cardView.getContext(), previewSourceIcon, sourceLogo);
            }
            if (!image.isEmpty()) {
                float imageHeight = cardView.postData.get("image_height").getAsFloat();
                float imageWidth = cardView.postData.get("image_width").getAsFloat();
                if (imageHeight != 0.0F && imageWidth != 0.0F) {
                    float aspect = imageWidth / imageHeight;
                    if (aspect > 3.0F) {
                        layout.setRatio(0.0F);
                    } else if (aspect > 1.0F) {
                        layout.setRatio(1.0F / aspect);
                    } else if (aspect > 3.0F) {
                        layout.setRatio(1.1F);
                    } else {
                        layout.setRatio(1.25F);
                    }
                } else {
                    layout.setRatio(1.25F);
                }
                layout.requestLayout();
                largeImageLayout.setVisibility(View.VISIBLE);
                largeImage.setVisibility(View.VISIBLE);
                // Uses loadOptimalUrl here, while the book branch uses loadUrlSimple.
                ImageUtils.loadOptimalUrl(cardView.getContext(), image, largeImage);
                largeImage.setOnClickListener(new LargeImageClickListener(cardView, image, largeImage));
            } else if (!previewImage.isEmpty()) {
                // Preview images get ratio 0.5625; movie posts show them in the top-crop view and
                // other posts in the large image view.
                layout.setRatio(0.5625F);
                layout.requestLayout();
                largeImageLayout.setVisibility(View.VISIBLE);
                if ("MOVIES".equals(cardView.category.toUpperCase())) {
                    ImageUtils.loadUrlWithListener(cardView.getContext(), previewImage, topCropImage, new TopCropPreviewCallback(cardView));
                    largeImage.setVisibility(View.GONE);
                    topCropImage.setVisibility(View.VISIBLE);
                } else {
                    ImageUtils.loadUrlWithListener(cardView.getContext(), previewImage, largeImage, new PreviewImageCallback(cardView));
                    largeImage.setVisibility(View.VISIBLE);
                    topCropImage.setVisibility(View.GONE);
                }
                String previewSource = cardView.postData.get("preview_source").getAsString();
                if (previewSource.length() > 0) {
                    largePreviewSourceText.setText(previewSource);
                    largePreviewSourceText.setVisibility(View.VISIBLE);
                }
                if (cardView.postData.get("is_video").getAsBoolean()) {
                    largePlayIcon.setVisibility(View.VISIBLE);
                }
            } else if (!previewLink.isEmpty()) {
                cardView.showNoPreviewImage();
            }
        }
        JsonObject cardCreatorData = cardView.postData.getAsJsonObject("created_by");
        JsonObject workplace = cardCreatorData.getAsJsonObject("workplace");
        // Workplace and education objects may lack a name, in which case the card keeps its
        // earlier value.
        if (workplace.has("name")) {
            cardView.company = workplace.get("name").getAsString();
        }
        cardView.jobTitle = cardCreatorData.get("designation").getAsString();
        JsonObject education = cardCreatorData.getAsJsonObject("education");
        if (education.has("name")) {
            cardView.school = education.get("name").getAsString();
        }
        String profilePicture = cardCreatorData.get("profile_picture").getAsString();
        float matchPercentage = cardView.postData.get("percentage_match_with_op").getAsFloat();
        cardView.profilePic.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        cardView.opNameText.setText(cardCreatorData.get("first_name").getAsString());
        cardView.profilePic.setCircumferenceParameters(matchPercentage);
        ImageUtils.loadUrlSimple(cardView.getContext(), profilePicture, cardView.profilePic);
        cardView.showLocation();
        TextView bookAuthorText = (TextView) cardView.findViewById(R.id.textview_post_details_book_author);
        bookAuthorText.setVisibility(View.GONE);
        bookAuthorText.setText("");
        // Only book posts show the author, as "by" followed by the name, and only when it isn't
        // blank.
        if ("BOOKS".equals(cardView.category.toUpperCase())) {
            String bookAuthor = cardView.postData.get("book_author").getAsString();
            if (bookAuthor.trim().length() > 0) {
                bookAuthorText.setText("by ".concat(String.valueOf(bookAuthor)));
                bookAuthorText.setVisibility(View.VISIBLE);
            }
        }
        Long.valueOf(cardPost.get("num_comments").getAsLong()).intValue();
        cardView.getMatchDetails();

        // An unliked post plays the like or follow prompt after its delay to invite a tap.
        if (!post.get("liked_by_user").getAsBoolean()) {
            if (postType.equals(PostType.askRecommendation)) {
                playFollowPrompt();
            } else {
                playUnlikePrompt();
            }
        }
        updateLikeIcons();

        ImageView menuButton = (ImageView) findViewById(R.id.imageview_post_detail_menu);
        ContextThemeWrapper menuWrapper = new ContextThemeWrapper(this, R.style.MenuStyle);
        PopupMenu popupMenu = new PopupMenu(menuWrapper, menuButton);
        popupMenu.inflate(R.menu.menu_post_details_options);
        Menu menuItems = popupMenu.getMenu();
        MenuItem editItem = menuItems.findItem(R.id.edit_post);
        MenuItem saveItem = menuItems.findItem(R.id.save_post);
        MenuItem savedItem = menuItems.findItem(R.id.saved_post);
        MenuItem deleteItem = menuItems.findItem(R.id.delete_post);
        MenuItem reportItem = menuItems.findItem(R.id.report_post);
        MenuItem viewProfileItem = menuItems.findItem(R.id.view_profile);
        MenuItem shareItem = menuItems.findItem(R.id.share_post);
        MenuItem stopCommentsItem = menuItems.findItem(R.id.stop_comments);
        MenuItem followPostItem = menuItems.findItem(R.id.follow_post);
        MenuItem suggestChangesItem = menuItems.findItem(R.id.suggest_changes);
        MenuItem followItem = menuItems.findItem(R.id.follow);
        MenuItem unfollowItem = menuItems.findItem(R.id.unfollow);
        followItem.setTitle("Follow " + creatorFirstName);
        unfollowItem.setTitle("Unfollow " + creatorFirstName);
        // Follow and unfollow are titled with the creator's name and only the one that matches
        // isFollowingOp is shown.
        if (isFollowingOp) {
            followItem.setVisible(false);
            unfollowItem.setVisible(true);
        } else {
            followItem.setVisible(true);
            unfollowItem.setVisible(false);
        }
        // The creator sees stop-comments but not profile, report, suggest-changes or follow items;
        // others lose edit, delete and stop-comments.
        if (currentUserId.equals(creatorId)) {
            viewProfileItem.setVisible(false);
            reportItem.setVisible(false);
            stopCommentsItem.setVisible(true);
            suggestChangesItem.setVisible(false);
            followItem.setVisible(false);
            unfollowItem.setVisible(false);
        } else {
            editItem.setVisible(false);
            deleteItem.setVisible(false);
            stopCommentsItem.setVisible(false);
        }
        if (post.get("is_saved").getAsBoolean()) {
            savedItem.setVisible(true);
            saveItem.setVisible(false);
        } else {
            savedItem.setVisible(false);
            saveItem.setVisible(true);
        }
        // The share item's title depends on the post type, with "Invite to post" for any other
        // type.
        String menuPostType = post.get("type").getAsString();
        if (menuPostType.equals(PostType.discuss)) {
            shareItem.setTitle(getResources().getString(R.string.post_option_invite_discussion));
        } else if (menuPostType.equals(PostType.askRecommendation)) {
            shareItem.setTitle(getResources().getString(R.string.post_option_invite_ask_recommendation));
        } else if (menuPostType.equals(PostType.recommend)) {
            shareItem.setTitle(getResources().getString(R.string.post_option_share_recommendtaion));
        } else if (menuPostType.equals(PostType.share)) {
            shareItem.setTitle(getResources().getString(R.string.post_option_share_opinion));
        } else if (menuPostType.equals(PostType.lookingToMeet)) {
            shareItem.setTitle(getResources().getString(R.string.post_option_share_meet));
        } else {
            shareItem.setTitle("Invite to post");
        }
        popupMenu.setOnMenuItemClickListener(new PostMenuItemClickListener(this, menuPostType, savedItem, saveItem, followItem, unfollowItem));
        popupMenu.setOnDismissListener(new PostMenuDismissListener(this, menuButton));
        menuButton.setOnClickListener(new PostMenuButtonClickListener(this, followPostItem, stopCommentsItem, menuButton, popupMenu));

        // The old status listener is removed before a new one is attached, so repeated binds don't
        // stack listeners on the creator's status.
        if (AppPrefs.isShowUserOnlineStatus()) {
            if (creatorStatusRef != null) {
                if (statusListener != null)
                    creatorStatusRef.removeEventListener(statusListener);
            }
            String creatorUserId = post.getAsJsonObject("created_by").get("id").getAsString();
            creatorStatusRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/users/" + creatorUserId + "/status");
            statusListener = new UserStatusListener(this);
            creatorStatusRef.addValueEventListener(statusListener);
        } else {
            PostDetailCardView statusCard = postCardView;
            if (statusCard != null) {
                statusCard.setOnlieStatus(false);
            }
        }

        typingUsers = new HashMap<>();
        typingRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/posts/" + postId + "/typing");
        typingValueListener = new TypingValueListener(this);
        // Typing users are read once here as a single value event, not watched continuously by
        // this listener.
        typingRef.addListenerForSingleValueEvent(typingValueListener);

        String currentPostType = postType;
        // A new adapter is built on each bind with the post card as header, the rate-us card for
        // qualifying ask-recommendation posts, and the comments footer; item animations are off.
        commentsAdapter = new PostFeedAdapter(PostDetailActivity.this, new JsonArray(), postId, creatorId, new CommentsFeedListener(this));
        commentsAdapter.postType = currentPostType;
        JsonObject topicData = post.getAsJsonObject("topic");
        PostFeedAdapter adapter = commentsAdapter;
        adapter.postTopic = topicData;
        adapter.addHeader(postCardView);
        if (PostType.askRecommendation.equals(postType) && showRateUs) {
            commentsAdapter.addFooter(rateUsCard);
        }
        commentsAdapter.addFooter(commentsFooterAdapter);
        commentsList.setItemAnimator(null);
        commentsList.setAdapter(commentsAdapter);
        // The comment request is asynchronous, so the empty list set just below is in place before
        // its page arrives.
        loadComments(commentPage, commentId, true);

        commentsAdapter.setItems(new JsonArray());
        commentsAdapter.notifyDataSetChanged();
        findViewById(R.id.loading_page).setVisibility(View.GONE);

        int numComments = AppPrefs.getPreferences().getInt("KEY_NUM_COMMENTS", 3);

        // Applies to recommend posts by other users once the user has at least 3 comments, or when
        // the count is missing. Users with no posts get the counters updated up to 3 times a
        // session and for fewer than 10 sessions; otherwise only until the intro is marked shown.
        if (postType.equals(PostType.recommend) && !currentUserId.equals(creatorId) && numComments >= 3) {
            int repostCount = AppPreferences.getPreferences().getInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION", 0);
            int postCount = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
            int numSessionsShown = AppPreferences.getPreferences().getInt("KEY_REPOST_PD_INTRO_COUNT_NUM_SESSIONS_SHOWN", 0);
            Boolean shownIntro = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_REPOST_PD_INTRO_POPUP", false);

            if (postCount <= 0 && repostCount < 3 && numSessionsShown < 10) {
                updateRepostIntro();
                return;
            }

            if (!shownIntro)
                updateRepostIntro();
        }
    }

    void setTopLinkVisible(boolean visible) {
        View topLink = topLinkView;
        if (topLink != null) {
            if (visible) {
                topLink.setVisibility(View.VISIBLE);
                return;
            }
            topLink.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a reply edit: clears the reply state, restores the send button and scrolls to the
     * edited comment, offset by the header rows; with 1 header and position 4 it scrolls to 5.
     */
    void onReplySent(int position) {
        replyPosition = -1;
        replyToCommentId = null;
        hideKeyboard();
        findViewById(R.id.comment_action_send).setVisibility(View.VISIBLE);
        findViewById(R.id.done_progress_bar).setVisibility(View.GONE);
        commentSubmitting = false;
        commentsList.smoothScrollToPosition(commentsAdapter.getHeaderCount() + position);
    }

    /**
     * Shows "1 New Comment" or "N New Comments" in place of the typing banner; the fade-in and its
     * 10 s auto-hide start only when the banner is fully transparent.
     */
    void showNewCommentsBanner() {
        TextView newCommentsText = (TextView) findViewById(R.id.textview_new_comments);
        int count = newCommentCount;
        if (count > 0) {
            if (count == 1) {
                newCommentsText.setText(newCommentCount + " New Comment");
            } else {
                newCommentsText.setText(newCommentCount + " New Comments");
            }
            typingBanner.setVisibility(View.GONE);
            newCommentsBanner.setVisibility(View.VISIBLE);
            if (0.0F == newCommentsBanner.getAlpha()) {
                typingBanner.removeCallbacks(hideBannersRunnable);
                newCommentsBanner.removeCallbacks(hideBannersRunnable);
                newCommentsBanner.postDelayed(hideBannersRunnable, 10000L);
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(600L);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new NewCommentsBannerAnimator(this));
                animator.start();
            }
            // Adds the current unseen count to the total on each call; the count is reset only
            // when the banner is tapped.
            commentCount += newCommentCount;
            postCardView.setCommentsCount(commentCount);
        }
    }

    /**
     * With anyone typing it starts the frame animation and shows the typing banner in place of the
     * new-comments one, fading in and hiding after 10 s when it was transparent; with nobody
     * typing a visible typing banner is hidden.
     */
    void updateTypingBanner() {
        ImageView typingFrame = (ImageView) findViewById(R.id.imageview_typing_frame);
        if (typingUsers.size() > 0) {
            typingFrame.setBackgroundResource(R.drawable.typing_frame_purple_animation);
            ((AnimationDrawable) typingFrame.getBackground()).start();
            newCommentsBanner.setVisibility(View.GONE);
            typingBanner.setVisibility(View.VISIBLE);
            if (0.0F == typingBanner.getAlpha()) {
                newCommentsBanner.removeCallbacks(hideBannersRunnable);
                typingBanner.removeCallbacks(hideBannersRunnable);
                typingBanner.postDelayed(hideBannersRunnable, 10000L);
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(600L);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new TypingBannerAnimator(this));
                animator.start();
            }
            return;
        }
        if (typingBanner.getVisibility() == View.VISIBLE) {
            hideBanners();
        }
    }

    void onCommentsPageLoaded(JsonObject data, int page) {
        // Pages hold 10 comments, so 25 comments give 3 pages, 30 give 3 and 0 give 0; it is
        // computed once per activity.
        if (totalPages == 0) {
            int count = commentCount;
            if (count % 10 != 0) {
                totalPages = count / 10 + 1;
            } else {
                totalPages = count / 10;
            }
        }
        if (!data.get("has_next_page").getAsBoolean()) {
            postCardView.setPreviousCommentsVisible(false);
        } else {
            postCardView.setPreviousCommentsVisible(true);
        }
        // Away from the newest page the pagination footer replaces the comments footer;
        // load-latest appears only on the page just below the last, so with 3 pages it shows on
        // page 2.
        if (page != 1 && minPosition != 1) {
            commentsAdapter.removeFooter(commentsFooterAdapter);
            commentsAdapter.addFooter(paginationAdapter);
            if (page == totalPages - 1) {
                paginationAdapter.setLoadLatestVisible(true);
                return;
            }
            paginationAdapter.showLoadNext();
            paginationAdapter.setLoadLatestVisible(false);
            return;
        }
        // On the newest page the comments footer returns with a message chosen by post type and by
        // whether any comments exist.
        commentsAdapter.addFooter(commentsFooterAdapter);
        commentsAdapter.removeFooter(paginationAdapter);
        if (PostType.askRecommendation.equals(postType)) {
            if (commentCount > 0) {
                commentsFooterAdapter.setNoMoreCommentsMessage(R.string.no_more_answers);
                return;
            }
            commentsFooterAdapter.setNoMoreCommentsMessage(R.string.no_answers_yet);
            return;
        }
        if (commentCount > 0) {
            commentsFooterAdapter.setNoMoreCommentsMessage(R.string.no_more_comments);
            return;
        }
        commentsFooterAdapter.setNoMoreCommentsMessage(R.string.no_comments_yet);
    }

    /**
     * Both listeners stay on the comments path until onDestroy removes them.
     */
    void listenComments() {
        commentsRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/posts/" + postId + "/comment");
        commentsRef.getParent();
        commentsChildListener = new CommentsChildListener(this);
        commentsRef.addChildEventListener(commentsChildListener);
        commentsValueListener = new CommentsValueListener(this);
        commentsRef.addValueEventListener(commentsValueListener);
    }

    /**
     * The first loaded page starts the live comment listeners, once per activity.
     */
    void onCommentsLoaded() {
        // Nothing here resets commentsLoaded, so reloads through retry or reloadPost keep the
        // listeners from the first load.
        if (!commentsLoaded) {
            commentsLoaded = true;
            listenComments();
        }
    }

    void showLoadingFooter() {
        commentsFooterAdapter.setNoMoreCommentsMessage("Loading comments...");
    }

    void reloadPost() {
        minPosition = 0;
        maxPosition = 0;
        loadPost(false);
    }

    /**
     * Widens the loaded page range: from 0/0, page 2 sets both to 2; page 3 then raises the max to
     * 3 and page 1 lowers the min to 1.
     */
    void updatePositions(int page) {
        if (minPosition == 0 && maxPosition == 0) {
            maxPosition = page;
            minPosition = page;
            return;
        }
        if (page > maxPosition) {
            maxPosition = page;
            return;
        }
        if (page < minPosition) {
            minPosition = page;
        }
    }

    /**
     * Flips is_saved locally right after sending the request, so the next tap reverses it without
     * waiting for the server.
     */
    void toggleSavePost() {
        boolean saved;
        if (!post.get("is_saved").getAsBoolean()) {
            FenrozaApp.showToast(getApplicationContext(), R.string.toast_save_post);
            FenrozaApp.initialize(getApplicationContext());
            trackEvent("Save_Post");
            FenrozaApiClient.getApi().savePost(postId, new SavePostCallback(this));
            saved = true;
        } else {
            FenrozaApp.showToast(getApplicationContext(), R.string.toast_unsave_post);
            FenrozaApiClient.getApi().unsavePost(postId, new UnsavePostCallback(this));
            saved = false;
        }
        post.addProperty("is_saved", Boolean.valueOf(saved));
    }

    /**
     * The toast shows before the request; the callback handles the result.
     */
    void disableComments() {
        FenrozaApp.showToast(getApplicationContext(), "Comments disabled on this post.");
        FenrozaApiClient.getApi().turnOffComments(postId, new DisableCommentsCallback(this));
    }

    void enableComments() {
        FenrozaApp.showToast(getApplicationContext(), "Comments enabled on this post.");
        FenrozaApiClient.getApi().turnOnComments(postId, new EnableCommentsCallback(this));
    }

    /**
     * Copies the share text followed by the link on a new line, the same message the WhatsApp
     * share sends.
     */
    void copyPostLink() {
        PostData postData = new PostData(post);
        String shareLink = postData.getShareLink();
        String shareMessage = postData.getShareText() + "\n" + shareLink;
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("URL", shareMessage));
        Toast.makeText(getApplicationContext(), "Post link copied!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the toast and sends the request at once; the callback handles the result.
     */
    void mutePostNotifications() {
        trackEvent("Mute_Post_Notification");
        FenrozaApp.showToast(getApplicationContext(), R.string.toast_notif_turend_off);
        FenrozaApiClient.getApi().mutePost(postId, new MuteNotificationsCallback(this));
    }

    void unmutePostNotifications() {
        FenrozaApp.showToast(getApplicationContext(), R.string.toast_notif_turend_on);
        FenrozaApiClient.getApi().unmutePost(postId, new UnmuteNotificationsCallback(this));
    }
}
