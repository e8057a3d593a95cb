/*
 * Runs one group chat room. It fetches the group's details over REST, then binds them, connects
 * the app-wide socket and loads history in pages keyed by the oldest message it holds, putting
 * each page in front. Text and media you send get a random uuid and show at once as local copies.
 * When the server echoes a message with the same uuid, the echo takes the copy's place. Handlers
 * for messages, deletions, typing, removal and presence sit on the shared socket until onDestroy;
 * onResume joins the room and onPause leaves it. A GIF popup, a selection menu, and media share
 * and download complete the screen.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.core.CrashlyticsCore;
import com.esafirm.imagepicker.model.Image;
import com.zenrizo.sdk.ui.Container;


import com.esafirm.imagepicker.features.ImagePicker;
import com.fenroza.app.Language;
import com.fenroza.app.GifItem;
import com.fenroza.app.MainActivity;
import com.fenroza.app.EndlessScrollListenerBase;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.MembershipStatus;
import com.fenroza.app.SessionState;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.MeetupMessage;
import com.fenroza.app.MessageStatus;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.FeedPost;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.AddaBillingManager;
import com.fenroza.app.MeetupChatAdapter;
import com.fenroza.app.BitmapHelper;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.ChatClient;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LiveChatGuidelinesDialog;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.AdsManager;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.DownloadHelper;
import com.fenroza.app.custom.OnlineUsersTopBar;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.ContextMenuTopBar;
import com.fenroza.app.custom.widgets.ExtendedLinearLayout;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.AddCaptionActivity;
import com.fenroza.app.features.NewsFeedCallback;
import com.fenroza.app.features.NewsFeedCardView;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.inapppurchase.addagold.MeetupUsersCallback;
import com.fenroza.app.features.inapppurchase.addagold.PremiumGroupDialog;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.userprofile.ReportUserActivity;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.SocketClient;
import com.fenroza.app.SocketEvents;
import com.fenroza.app.MeetupImageBuilder;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.service.FCMService;
import com.bumptech.glide.Glide;
import com.makefriends.status.video.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class LiveMeetupActivity extends MainActivity implements Container.ContentListener {
    /**
     * Read once, when the class loads, so banned words saved to preferences later apply only in a
     * new process. An empty preference splits into a one-element list holding an empty string,
     * which the input watcher in onCreate skips.
     */
    private static String bannedWords = AppPrefs.getPreferences().getString("KEY_BANNED_WORDS", "");
    private static String[] bannedWordList = bannedWords.split(",");
    private static HashMap bannedWordMap = new HashMap();

    static {
        for (String bannedWord : bannedWordList) {
            bannedWordMap.put(bannedWord.toLowerCase(), bannedWord.toLowerCase());
        }
    }

    private static String TAG = "LiveMeetupActivity";
    public Context context;
    @BindView(R.id.root_view) public RelativeLayout rootView;
    @BindView(R.id.onlineUsersTopBar) OnlineUsersTopBar onlineUsersTopBar;
    @BindView(R.id.messagesListView) ListView messagesListView;
    @BindView(R.id.chatFooter) View chatFooter;
    @BindView(R.id.main_background_loading_page) LoadingPage loadingPage;
    @BindView(R.id.chatInputView) EmojiconEditText chatEditText;
    @BindView(R.id.sendButton) ImageView sendButton;
    @BindView(R.id.sendButtonView) View sendActionButtonView;
    @BindView(R.id.view_latest_button) RelativeLayout viewLatestButton;

    @BindView(R.id.contextMenuTopBar) ContextMenuTopBar contextMenuTopBar;
    @BindView(R.id.backIcon) ImageView backIcon;
    @BindView(R.id.meet_up_title_text) TextView meetupTitleText;
    @BindView(R.id.meet_up_subtext_tv) TextView meetupSubTextTV;
    @BindView(R.id.communityForumPhoto) ImageView communityForumPhoto;
    @BindView(R.id.newsfeedEmojiKeyboardSwitch) KeyBoardSwitchButton keyBoardSwitchButton;
    @BindView(R.id.timer_counter) TextView timerCounter;
    @BindView(R.id.timer_text) TextView timerText;
    @BindView(R.id.expiring_time_header) FrameLayout expiringTimeHeader;
    @BindView(R.id.time_text_rl) LottieAnimationView timerImageView;
    @BindView(R.id.chat_header) LinearLayout chatHeader;
    @BindView(R.id.empty_chat_layout) RelativeLayout emptyChatLayout;
    @BindView(R.id.gifdownloadbutton) ImageView gifUploadButton;
    @BindView(R.id.rl_dowload_view) RelativeLayout videoDownloadView;
    @BindView(R.id.previewDownloadPercentageText) TextView downloadPercentageText;
    @BindView(R.id.download_progress_bar) ProgressBar progressBar;
    @BindView(R.id.search_bar_layout) LinearLayout mSearchLayout;
    @BindView(R.id.et_search_gif) EditText mSearchBarEditText;
    @BindView(R.id.ib_clear_search_bar) ImageButton mClearSearchImageButton;
    @BindView(R.id.ib_back_space) ImageButton mBackSpaceImageButton;
    @BindView(R.id.iv_reply_message) ImageView replyImage;
    @BindView(R.id.image_upload_button) ImageView imageUpload;

    @BindView(R.id.nativeAdLayout) NativeBannerAdView nativeBannerAdView;

    /**
     * Found by id rather than bound; bindMeetupData fills it with the group's pinned topic, and
     * toggleQuestionsBar slides it in and out.
     */
    LiveChatQuestionsBar chatQuestionsBar;
    String meetupId;
    String roomId;
    /**
     * Unread count from the intent. loadOlderMessages caps it at 30, and getMessagesAdapter hands
     * the current value to the adapter when it first builds it.
     */
    int unreadCount;
    /**
     * Soft keyboard height in pixels, measured by watchRootLayout. It stays 0 until a keyboard
     * taller than 100 px has been seen, and it sizes the GIF popup.
     */
    int keyboardHeight = 0;
    protected boolean isVideoShare = false;
    /**
     * Media kind from the intent or the caption screen. sendMediaMessage uploads a video for 0,
     * and onActivityResult reads 5 when the caption result carries none.
     */
    int mediaType = 5;
    String mediaFolder;

    @BindView(R.id.typingFrameRL) RelativeLayout typingFrameRL;
    @BindView(R.id.typingAnimation) LottieAnimationView typingAnimation;
    @BindView(R.id.user_typing_image) CircularImageView user_typing_image;
    private ImageView inviteButton;
    DownloadManager downloadManager;
    long lastSentTime = 1L;
    String mediaFilePath;
    String mediaFileName;
    private String mediaUrl;
    private String postId;
    private String mediaCaption;
    private Uri mediaUri;
    private float cornerRadius = 0.0F;
    private String gifUrl = "";

    private boolean isPremiumGroup = false;
    MeetupData meetupData;
    /**
     * requestSeq and appliedSeq let only one history request run at a time. loadOlderMessages goes
     * ahead only when they are equal and bumps requestSeq; its callback bumps appliedSeq on
     * success or failure.
     */
    int requestSeq = 0;
    int appliedSeq = 0;
    EndlessScrollListenerBase scrollListener;
    SocketClient socketClient;
    /**
     * Keeps repeated typing events from reloading the avatar. resetTypingFlag clears it 3 s after
     * the indicator shows, and a stop_typing event clears it too.
     */
    private boolean typingShown = false;
    private Handler handler;
    boolean pendingFlag = false;
    /**
     * Set by the first history response, pass or fail. Until then onMessageReceived drops every
     * live message.
     */
    boolean connected = false;
    /**
     * True while the questions bar slides, so toggleQuestionsBar ignores calls made mid-animation.
     */
    boolean questionsBarAnimating;
    public Gson jsonMapper = new Gson();
    /**
     * Sent again by onActivityResult when the chat request screen returns under request code 202.
     */
    public MeetupMessage pendingChatRequestMessage;
    PremiumGroupDialog premiumGroupDialog;
    /**
     * Chat summary that arrives as JSON in the intent, or is built by bindMeetupData when none
     * came. It goes back out as JSON to the caption screen.
     */
    ChatSummary messageSummaryModel;

    private boolean isHashtagCreated = false;

    /**
     * Message being answered. Its id goes out as reply_msg_id with the next text or media message,
     * and that send closes the reply bar and clears this field.
     */
    private MeetupMessage replyTarget = null;
    @BindView(R.id.premium_group) TextView premiumTag;

    /**
     * Window holding the GIF panel. watchRootLayout sets its width to match the parent and its
     * height to keyboardHeight once a keyboard has been measured.
     */
    PopupWindow popupWindow;
    Container gifContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_meetup);
        // Must come right after setContentView: every @BindView field stays null until this binds
        // it to the inflated layout.
        ButterKnife.bind(this);

        context = LiveMeetupActivity.this;

        NewsFeedCardView newsFeedCard = (NewsFeedCardView) this.findViewById(R.id.news_feed_card);
        // Without extras, meetupId, roomId and the media fields keep their defaults.
        Bundle b = getIntent().getExtras();

        if (b != null) {
            meetupId = b.getString("ARG_MEETUP_ID");

            // Asks for page 1 of this group's feed; the callback gets the card it should fill.
            FenrozaApiClient.getApi().getNews(1, meetupId, new NewsFeedCallback(newsFeedCard));

            // Every socket handler compares incoming room ids against this value; for example,
            // meetup id 42 gives meetup_42.
            roomId = "meetup_" + meetupId;

            unreadCount = b.getInt("ARG_UNREAD_COUNT");
            isHashtagCreated = b.getBoolean("ARG_IS_HASHTAG_CREATED");
            mediaCaption = b.getString("ARG_MEDIA_CAPTION");
            mediaUri = b.getParcelable("ARG_POST_URI");
            mediaType = b.getInt("ARG_MEDIA_TYPE");
            // Gson returns null for a missing extra. bindMeetupData later replaces a null summary
            // with a fresh one.
            messageSummaryModel = new Gson().fromJson(b.getString("messageSummaryModel"), ChatSummary.class);
        }

        String nativeBannerAddUnitId = getResources().getString(R.string.native_banner_ad_unit_chat_activity);
        // Ad events need no handling on this screen; the empty listener only satisfies the load
        // call.
        nativeBannerAdView.load(nativeBannerAddUnitId,
            new AdsManager.AdEventListener() {
                @Override
                public void onBannerLoaded() {
                }

                @Override
                public void onInterstitialShown() {
                }

                @Override
                public void onInterstitialFinished() {
                }

                @Override
                public void onAdFailed() {
                }
            }, "Group Chat Screen");

        // 3 dp in pixels; on a screen of density 2.75 this is 8.25.
        cornerRadius = getResources().getDisplayMetrics().density * 3;

        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_all_empty, null);
        emptyView.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        chatQuestionsBar = (LiveChatQuestionsBar) findViewById(R.id.top_questions_bar);

        timerImageView.setAnimation("chat_expiring_timer_animation.json");
        timerImageView.playAnimation();
        // A repeat count of -1 loops the Lottie animation without end.
        timerImageView.setRepeatCount(-1);

        // Added before any adapter is set, since ListView before API 19 refused headers added
        // after setAdapter. The header also makes the list wrap its adapter, which
        // getMessagesAdapter unwraps.
        this.messagesListView.addHeaderView(emptyView);

        inviteButton = (ImageView) this.findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url, an empty post id and false for video together choose the
                // invite-share path in prepareMediaShare.
                shareMedia("", "", false);
            }
        });

        typingAnimation.setAnimation("typing_animator_new_onlydots.json");
        typingAnimation.playAnimation();
        typingAnimation.setRepeatCount(-1);

        user_typing_image.setBorderWidth(2);
        user_typing_image.setBorderColor(Color.parseColor("#EAEAEA"));
        // Each load-more signal from the scroll listener asks for an older page. loadOlderMessages
        // drops the request while one is still pending.
        this.scrollListener = new EndlessScrollListenerBase() {
            @Override
            public void onLoadMore() {
                LiveMeetupActivity.this.loadOlderMessages();
            }
        };

        this.loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            public void onRetry() {
                // A retry from the error page runs the details fetch again, and a failure shows
                // the page once more.
                LiveMeetupActivity.this.fetchMeetupDetails();
            }
        });

        this.viewLatestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Row 0 of the list is the header, so with 10 messages the rows run 0 to 10 and
                // position 10 is the newest message.
                LiveMeetupActivity.this.messagesListView.setSelection(getMessagesAdapter().getCount());
                LiveMeetupActivity.this.viewLatestButton.setVisibility(View.GONE);
            }
        });
        // Input starts enabled; updateInputState turns it off once the details show the user has
        // left the group.
        this.chatEditText.setEnabled(true);
        this.chatEditText.setClickable(true);
        this.chatEditText.setFocusable(true);
        this.chatEditText.setFocusableInTouchMode(true);

        registerKeyboardListener(rootView, new MainActivity.KeyboardVisibilityListener() {
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    LiveMeetupActivity.this.messagesListView.setSelection(getMessagesAdapter().getCount());
                }
            }
        });
        this.chatEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int lengthAfterEditing = s.length();
                // Send stays disabled for empty input; sendTextMessage also rejects text that is
                // only whitespace.
                LiveMeetupActivity.this.sendButton.setEnabled(lengthAfterEditing > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        chatFooter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs when the footer's right or bottom edge changes, as when the reply bar
                // appears or the input grows by a line. The post defers the jump to the newest row
                // until after the current layout pass.
                if (oldRight != right || oldBottom != bottom) {
                    messagesListView.postDelayed(new Runnable() {
                        public void run() {
                            messagesListView.setSelection(getMessagesAdapter().getCount());
                        }
                    }, 3);
                }
            }
        });

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        ImageUtils.loadResourceInto(context, R.drawable.ic_gif_button, gifUploadButton);
        KeyboardHelper keyboardHelper = new KeyboardHelper(LiveMeetupActivity.this, rootView);
        keyboardHelper.init();
        keyboardHelper.attach(chatEditText, keyBoardSwitchButton);
        keyBoardSwitchButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the keyboard switch first closes an open GIF panel. Returning false
                // lets the button still handle the touch.
                if (popupWindow.isShowing()) {
                    toggleGifPanel();
                }
                return false;
            }
        });

        watchRootLayout();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.popup, null);
        // Built once here; toggleGifPanel and toggleSearchView show and dismiss it, anchored at
        // the bottom of the window.
        popupWindow = new PopupWindow
                (popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        gifUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGifPanel();
            }
        });

        mSearchBarEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search field hides the GIF panel before it focuses the field.
                popupWindow.dismiss();
                mSearchBarEditText.requestFocus();
            }
        });

        mSearchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on the IME action, not on each keystroke; returning true
                // consumes the action.
                gifContainer.setSearchKeyword(v.getText().toString());
                return true;
            }
        });

        mClearSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchBarEditText.setText("");
            }
        });

        mBackSpaceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the search bar leaves search mode and reopens the GIF panel
                // through toggleSearchView(false).
                toggleSearchView(false);
            }
        });

        gifContainer = (Container) popupView.findViewById(R.id.zenrizoUISDK);
        // keyboardHeight is still 0 at this point; showGifPanel and toggleSearchView pass the
        // measured value before each show.
        gifContainer.setKeyboardHeight(keyboardHeight);

        gifContainer.initData();
        Language gifLanguage;
        String currentLanguage = AppPrefs.getLanguageCode();
        // Maps the saved language name to the GIF library's language; any name not listed falls
        // back to Hindi.
        switch (currentLanguage){
            case "Hindi" : gifLanguage =  Language.hindi;
                break;
            case "Tamil" : gifLanguage =  Language.tamil;
                break;
            case "Bangla" : gifLanguage =  Language.bengali;
                break;
            case "Kannada" : gifLanguage =  Language.kannada;
                break;
            case "Malayalam" : gifLanguage =  Language.malayalam;
                break;
            case "Marathi" : gifLanguage =  Language.marathi;
                break;
            case "Gujarati" : gifLanguage =  Language.gujarati;
                break;
            case "Telugu" : gifLanguage =  Language.telugu;
                break;
            default: gifLanguage =  Language.hindi;
                break;
        }
        gifContainer.setLanguage(gifLanguage);
        fetchMeetupDetails();

        // History loads now only when a summary came in and the group is free or the user has the
        // premium tier. In the other cases bindMeetupData, or the premium dialog's result under
        // request code 6516, starts the load.
        if (messageSummaryModel != null && ((messageSummaryModel.getMeetupData() == null || !messageSummaryModel.getMeetupData().isPaidGroup()) || AppPrefs.isAddaGoldUser())) {
            loadOlderMessages();
        }

        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        chatEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction2(v, actionId, event));
        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int cursor = chatEditText.getSelectionStart(); // Cursor position
                String text = chatEditText.getText().toString(); // Entire text in the edittext

                // Drop a banned word as soon as it has been typed before the cursor
                for (String banWord : bannedWordList) {
                    // For example, with banned word "bad", text "so bad" and the cursor at 6: the
                    // prefix ends with the word in any letter case, so characters 3 to 6 are cut,
                    // leaving "so " with the cursor at 3. Only a word that ends at the cursor is
                    // checked, and at most one is removed per change.
                    if (!banWord.isEmpty() && cursor >= banWord.length() && text.length() >= cursor
                            && text.substring(0, cursor).toLowerCase().endsWith(banWord.toLowerCase())) {
                        StringBuilder stringBuilder = new StringBuilder(text);
                        text = stringBuilder.replace(cursor - banWord.length(), cursor, "").toString();
                        // setText runs this watcher again on the shorter text. That pass removes
                        // something only if another banned word now ends at the new cursor.
                        chatEditText.setText(text);
                        chatEditText.setSelection(cursor - banWord.length());
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chatEditText.setOnClickListener(v -> onChatInputClicked(v));

        if (contextMenuTopBar != null) {
            final int listOffset = PixelUtils.toPixels(context, 35);

            contextMenuTopBar.setContextMenuTopBarListener(new ContextMenuTopBar.ContextMenuTopBarListener() {
                @Override
                public void onCopyMessageClicked() {
                    copySelectedMessages();
                }

                @Override
                public void onDeleteMessageClicked() {
                    MeetupChatAdapter adapter = getMessagesAdapter();
                    ArrayList<String> messageIds = new ArrayList<>();
                    // Every selected message, yours or others', goes into one delete request. The
                    // top bar shows Delete to a non-moderator only when none of the selected
                    // messages are from other users.
                    for (Integer position : adapter.selectedPositions) {
                        messageIds.add(adapter.getItem(position).getId());
                    }
                    deleteMessages(meetupId, messageIds);
                }

                @Override
                public void onReportUserClicked() {
                    MeetupChatAdapter adapter = getMessagesAdapter();
                    if (adapter.selectedPositions.isEmpty()) {
                        return;
                    }
                    // Report and Remove act on the first selected message. The top bar offers them
                    // only when one message from another user is selected.
                    MeetupMessage message = adapter.getItem(adapter.selectedPositions.get(0));
                    ArrayList<String> userInfo = new ArrayList<>();
                    userInfo.add(message.getFromUserId());
                    userInfo.add(message.getFromUserFirstName());
                    openReportUser(context, userInfo);
                }

                @Override
                public void onRemoveUserClicked() {
                    MeetupChatAdapter adapter = getMessagesAdapter();
                    if (adapter.selectedPositions.isEmpty()) {
                        return;
                    }
                    MeetupMessage message = adapter.getItem(adapter.selectedPositions.get(0));
                    removeUser(meetupId, message.getFromUserId());
                }

                @Override
                public void onReplyMessageClicked() {
                    MeetupChatAdapter adapter = getMessagesAdapter();
                    if (adapter.selectedPositions.isEmpty()) {
                        return;
                    }
                    // Hides the top bar itself here; replyToMessage then clears the selection.
                    replyToMessage(adapter.selectedPositions.get(0));
                    contextMenuTopBar.hide();
                }
            });
        }

        ImageView menuImageView = (ImageView) findViewById(R.id.iv_menu);
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuStyle);
        // The themed wrapper styles the popup menu, which is built once and reused on every tap of
        // the menu icon.
        PopupMenu popup = new PopupMenu(ctw, menuImageView);
        popup.inflate(R.menu.menu_live_meetup_options);

        Menu menu2 = popup.getMenu();
        MenuItem muteItem = menu2.findItem(R.id.mute);

        // Members, Leave and Exit-and-replace are hidden from the start, which leaves Guidelines
        // and Mute. handleMenuItem still has cases for the hidden ids.
        MenuItem contactAdmin = popup.getMenu().findItem(R.id.view_members);
        contactAdmin.setVisible(false);

        MenuItem viewItem = menu2.findItem(R.id.leave);
        viewItem.setVisible(false);

        viewItem = menu2.findItem(R.id.exit_and_replace);
        viewItem.setVisible(false);
        popup.setOnMenuItemClickListener(item -> handleMenuItem(item));
        popup.setOnDismissListener(menu -> resetMenuIcon(menuImageView, menu));
        menuImageView.setOnClickListener(v -> onMenuButtonClicked(muteItem, menuImageView, popup, v));

        // Presence uses the app-wide socket and a room id made from the saved language code. With
        // no code saved, presence and the online-bar fetch are both skipped and onUserAdded stays
        // null.
        String language = AppPrefs.getPreferences().getString("language_code", "");
        if (!language.isEmpty()) {
            final String languageRoomID = "adda_lang_".concat(String.valueOf(language));
            try {
                SocketClient presenceSocket = ((FenrozaApp) getApplication()).getSocketClient();

                if (presenceSocket != null) {
                    // The lambda captures the language room, so onUserAddedOnline can drop events
                    // for other rooms.
                    onUserAdded = (args) -> onUserAddedOnline(languageRoomID, args);
                    presenceSocket.on("add_to_online", onUserAdded);
                    presenceSocket.on("remove_from_online", onUserRemoved);
                    presenceSocket.connect();
                    // Announces this user only when session user JSON exists; the two handlers
                    // above are registered either way.
                    if (SessionState.getUserJson() != null) {
                        JSONObject data = new JSONObject();
                        data.put("room_id", languageRoomID);
                        data.put("user_id", AppPrefs.getUserId());
                        data.put("user_obj", SessionState.getUserJson());
                        if (presenceSocket != null) {
                            presenceSocket.emit("add_to_online", data);
                        }
                    }
                }
            } catch (JSONException e) {
                CrashlyticsCore.getInstance().logException(e);
                e.printStackTrace();
            }

            // Fills the online bar with page 1 of users already in the language room; later socket
            // events add or remove users. A user row that fails to parse is skipped, and a failed
            // fetch leaves the bar unchanged.
            ChatClient.getChatApi().getOnlineUsers(languageRoomID, 1, new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse data = (ApiResponse) o;
                    if (!FenrozaApiClient.isPassResponse(data, response)) {
                        return;
                    }
                    JsonArray onlineUsers = data.getAsJsonObject().getAsJsonArray("users");
                    for (int i = 0; i < onlineUsers.size(); i++) {
                        try {
                            User user = new User();
                            user.bindJsonData(new JSONObject(onlineUsers.get(i).getAsJsonObject().get("user_obj").toString()));
                            onlineUsersTopBar.addOrUpdateUser(user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

        // When the selection bar appears, the questions bar slides away.
        contextMenuTopBar.setOnExtendedLinearLayoutListener(new ExtendedLinearLayout.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    toggleQuestionsBar(false);
                }
            }
        });

        imageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission it asks for it and returns without opening the picker.
                // A later tap opens the picker once permission is granted.
                if (ActivityCompat.checkSelfPermission(LiveMeetupActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LiveMeetupActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                    return;
                }
                ImagePickerUtils.launchImagePicker(LiveMeetupActivity.this);
                FenrozaApp.logEvent("Click on Add Image in Group Chat");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 15323 pairs with the caption screen started here and in getURL; 202 pairs
        // with ChatRequestScreen, started by sendChatRequest.
        if (resultCode == RESULT_OK && data != null) {
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                Image image = ImagePicker.getFirstImageOrNull(data);

                if (image == null) {
                    return;
                }
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Uri uri = Uri.fromFile(new File(image.getPath()));
                Intent intent = new Intent(this, AddCaptionActivity.class);
                String modelJson = (new Gson()).toJson(this.messageSummaryModel);
                intent.putExtra("messageSummaryModel", modelJson);
                intent.putExtra("imageUri", uri);
                intent.putExtra("callingActivity", "LiveMeetupActivity");
                // The picked image goes to the caption screen first. Its result comes back through
                // the 15323 branch below, which sends it.
                this.startActivityForResult(intent, 15323);
                return;
            } else if (requestCode == 15323) {
                mediaCaption = data.getStringExtra("ARG_MEDIA_CAPTION");
                mediaUri = data.getParcelableExtra("ARG_POST_URI");
                gifUrl = data.getStringExtra("ARG_GIF_URL");
                mediaType = data.getIntExtra("ARG_MEDIA_TYPE", 5);
                // Sends only if the caption screen returned a Uri or a GIF url; when both are
                // empty, nothing is sent.
                if (mediaUri != null || (!TextUtils.isEmpty(gifUrl))) {
                    sendMediaMessage();
                    return;
                }
            } else if (requestCode == 202) {
                // The result action records whether the user chose to watch a video or spend
                // coins, and sendChatRequest passes that choice on.
                boolean isWatchVideo = data.getAction().equals(ChatRequestScreen.watchVideoAction);
                sendChatRequest(pendingChatRequestMessage, isWatchVideo);
                return;
            }
        } else if (resultCode == RESULT_OK && requestCode == 6516) {
            PremiumGroupDialog dialog = this.premiumGroupDialog;
            if (dialog != null && dialog.isShowing()) {
                this.premiumGroupDialog.dismiss();
                MeetupImageBuilder.refresh(this.rootView);
                this.loadOlderMessages();
            }
        }
    }

    /**
     * Opens the reply bar for the adapter item at this index. It fades the online bar, then fills
     * the sender's avatar, the name in the sender's own color, the text and, for post_image
     * messages, the post picture. Finally it clears the selection. replyTarget keeps the message
     * until a send or the close button clears it.
     */
    public void replyToMessage(int adapterItemIndex) {
        fadeOnlineUsersBar(true);
        View replyButtonView = LiveMeetupActivity.this.findViewById(R.id.ll_reply_to_view);
        replyTarget = getMessagesAdapter().getItem(adapterItemIndex);
        replyButtonView.setVisibility(View.VISIBLE);

        CircularImageView replyUserImage = (CircularImageView) findViewById(R.id.iv_reply_user);
        ImageUtils.loadUrlSafe(LiveMeetupActivity.this, replyTarget.getFromUserProfilePic(), replyUserImage);

        TextView replyUserName = (TextView) findViewById(R.id.tv_reply_user_name);
        replyUserName.setTypeface(replyUserName.getTypeface(), Typeface.BOLD);
        replyUserName.setText(replyTarget.getFromUserFirstName());
        replyUserName.setTextColor(Color.parseColor(replyTarget.getUserNameColor()));

        TextView replyMessage = (TextView) findViewById(R.id.tv_reply_to_msg);
        replyMessage.setTypeface(replyMessage.getTypeface(), Typeface.BOLD);
        replyMessage.setText(replyTarget.getText());

        if(replyTarget.getType().equals("post_image")){
            replyImage.setVisibility(View.VISIBLE);
            ImageUtils.loadUrlWithPlaceholder(LiveMeetupActivity.this, replyTarget.getPostData().imageUrl, replyImage);
        }else{
            replyImage.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_close_reply_to_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeReplyBar();
            }
        });
        getMessagesAdapter().clearSelection();
    }

    /**
     * Undoes replyToMessage: the online bar fades back in and replyTarget becomes null, so the
     * next message carries no reply id.
     */
    private void closeReplyBar() {
        fadeOnlineUsersBar(false);
        findViewById(R.id.ll_reply_to_view).setVisibility(View.GONE);
        replyTarget = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears this user's typing state for others even when the screen is only hidden.
        emitStopTyping();
    }

    /**
     * Takes this screen's handlers off the app-wide socket; other screens keep theirs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        emitStopTyping();
        SocketClient socket = ((FenrozaApp) getApplication()).getSocketClient();
        socket.off("connect", onMeetupConnect);
        socket.off("disconnect", onMeetupDisconnect);
        socket.off("connect_error", onMeetupConnectError);
        socket.off("meetup_message", onMessageReceived);
        socket.off("delete_meetup_message", onMeetupMessageDelete);
        socket.off("typing", onRemoteTypingStart);
        socket.off("stop_typing", onRemoteTypingStop);
        socket.off("remove_meetup_user", onMeetupRemovedUser);
        if (onUserAdded != null)
            socket.off("add_to_online", onUserAdded);
        socket.off("remove_from_online", onUserRemoved);
    }

    /**
     * Back has three outcomes. With the premium dialog open, it leaves the screen. With messages
     * selected, it only clears the selection and hides the top bar. Otherwise it leaves.
     */
    @Override
    public void onBackPressed() {
        if (this.premiumGroupDialog != null && this.premiumGroupDialog.isShowing()) {
            this.emitStopTyping();
            this.exitMeetup();
        }
        else if (getMessagesAdapter().selectedTotal > 0) {
            getMessagesAdapter().clearSelection();
            if (LiveMeetupActivity.this.contextMenuTopBar != null) {
                LiveMeetupActivity.this.contextMenuTopBar.hide();
            }
        } else {
            emitStopTyping();
            this.exitMeetup();
        }
    }

    /**
     * Leaving the screen leaves the room and stops typing. It disconnects the chat socket, saves
     * the draft and resets the unread count; onResume reconnects through connectSocket.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject data = new JSONObject();
            data.put("room_id", roomId);
            data.put("user_id", AppPrefs.getUserId());
            if (socketClient != null)
                socketClient.emit("leave_meetup", data);
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }

        emitStopTyping();
        disconnectSocket();
        // The draft is stored under the room id; onResume restores it if it holds more than
        // whitespace.
        AppPrefs.saveChatDraft(roomId, chatEditText.getText().toString());
        // Tells the server this room has been read; the outcome is not used.
        ChatApiClient.getApi().resetUnreadCount(AppPrefs.getUserId(), roomId, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects after onPause. Before the details arrive isMember returns true, so this
        // connects and joins at once.
        connectSocket();

        String text = AppPrefs.getChatDraft(roomId);
        if (text != null && text.trim().length() > 0) {
            chatEditText.setText(text);
            FenrozaApp.debugTrace();
        }

        // Clears message notifications on return.
        FCMService.clearMessageNotification(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3011 is the code requestStoragePermission uses. On a grant, the share is retried with
        // the arguments prepareMediaShare stored.
        if (requestCode == 3011 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareMediaShare(mediaUrl, postId, isVideoShare);
        }
    }

    /**
     * Tells the room this user stopped typing. Nothing is sent before connectSocket has set
     * socketClient.
     */
    final void emitStopTyping() {
        JSONObject data = new JSONObject();
        try {
            data.put("room_id", roomId);
            data.put("from_user_id", AppPrefs.getUserId());
            data.put("from_user_name", AppPrefs.getFirstName());
            if (socketClient != null)
                socketClient.emit("stop_typing", data);
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Joins roomId on the socket. connectSocket calls it, and so does every socket connect event
     * through rejoinMeetup, so a reconnect joins again.
     */
    private void emitJoinMeetup() {
        try {
            JSONObject data = new JSONObject();
            data.put("room_id", roomId);
            data.put("user_id", AppPrefs.getUserId());
            if (socketClient != null)
                socketClient.emit("join_meetup", data);
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves the action to the view's default handling as well.
     */
    private boolean onEditorAction2(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.KEYCODE_ENTER) {
            sendTextMessage();
        }
        return false;
    }

    private void onChatInputClicked(View view) {
        // Waits 100 ms, then focuses the input and closes an open GIF panel.
        this.chatEditText.postDelayed(() -> focusChatInput(), 100);
    }

    private void focusChatInput() {
        this.chatEditText.requestFocus();
        if(popupWindow.isShowing()) toggleGifPanel();
    }

    /**
     * Builds the adapter on the first call, wiring the selection callbacks and the load-more
     * scroll listener. Every call returns the inner MeetupChatAdapter, including when ListView has
     * wrapped it because of the header view.
     */
    final MeetupChatAdapter getMessagesAdapter() {
        if (this.messagesListView.getAdapter() == null) {
            ArrayList<MeetupMessage> prevData = new ArrayList<>();
            MeetupChatAdapter messagesAdapter = new MeetupChatAdapter(this, prevData, unreadCount);
            messagesAdapter.listener = new MeetupChatAdapter.ChatMessageListener() {
                @Override
                public void onSelectionStateChanged(boolean active) {
                    if (active) {
                        LiveMeetupActivity.this.contextMenuTopBar.show();
                    } else {
                        LiveMeetupActivity.this.contextMenuTopBar.hide();
                    }
                }

                @Override
                public void onSelectionCountsChanged(int numSelected, int numSelectedOthers, int numSelectedMine) {
                    // Counts of zero change nothing here; onSelectionStateChanged hides the bar
                    // when the selection ends. For example, a non-moderator who picks one own and
                    // one other message has 2 selected, 1 from others and 1 of their own, so the
                    // bar hides. One message from another user alone shows Copy, Report and Reply,
                    // with Delete and Remove hidden.
                    if (numSelected != 0) {
                        if (numSelectedOthers > 0 && numSelectedMine > 0 && numSelected > 1) {
                            LiveMeetupActivity.this.contextMenuTopBar.hide();
                        } else {
                            LiveMeetupActivity.this.contextMenuTopBar.show();
                        }

                        // Copy is offered only when none of the selected messages are the user's
                        // own.
                        if (numSelected > 0 && numSelectedMine == 0) {
                            LiveMeetupActivity.this.contextMenuTopBar.setCopyMessageVisible(true);
                        } else {
                            LiveMeetupActivity.this.contextMenuTopBar.setCopyMessageVisible(false);
                        }

                        if (!AppPrefs.isModerator() && numSelectedOthers > 0) {
                            LiveMeetupActivity.this.contextMenuTopBar.setDeleteMessageVisible(false);
                        } else {
                            LiveMeetupActivity.this.contextMenuTopBar.setDeleteMessageVisible(true);
                        }

                        // Report goes to non-moderators and Remove to moderators, each only for
                        // one selected message from another user.
                        if (numSelected <= 1 && numSelectedOthers == 1 && !AppPrefs.isModerator()) {
                            LiveMeetupActivity.this.contextMenuTopBar.setReportUserVisible(true);
                        } else {
                            LiveMeetupActivity.this.contextMenuTopBar.setReportUserVisible(false);
                        }

                        if (numSelected <= 1 && numSelectedOthers == 1 && AppPrefs.isModerator()) {
                            LiveMeetupActivity.this.contextMenuTopBar.setRemoveUserVisible(true);
                        } else {
                            LiveMeetupActivity.this.contextMenuTopBar.setRemoveUserVisible(false);
                        }
                        contextMenuTopBar.replyMessageButton.setVisibility(numSelected > 1 ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onMessageClicked(MeetupMessage message) {
                    // Tapping a message opens its sender's profile.
                    ProfileActivity.start(context, message.getFromUserId());
                }
            };
            this.messagesListView.setAdapter(messagesAdapter);
            this.messagesListView.setOnScrollListener(this.scrollListener);
        }

        ListAdapter listAdapter1 = this.messagesListView.getAdapter();
        if (listAdapter1 instanceof HeaderViewListAdapter) {
            ListAdapter listAdapter2 = ((HeaderViewListAdapter) listAdapter1).getWrappedAdapter();
            return (MeetupChatAdapter) listAdapter2;
        }

        return (MeetupChatAdapter) listAdapter1;
    }

    final void disconnectSocket() {
        if (socketClient != null)
            socketClient.disconnect();
    }

    /**
     * Sends the media in mediaUri or gifUrl with mediaCaption. It shows a local message and a
     * story post at once, then uploads by kind, tagging the upload with the same uuid so the
     * server's echo replaces the local copy. Nothing happens until meetupData has loaded;
     * bindMeetupData calls this again for a mediaUri from the intent. When gifUrl is empty,
     * mediaUri must be set.
     */
    private void sendMediaMessage() {
        if (this.meetupData == null) {
            return;
        }
        emptyChatLayout.setVisibility(View.GONE);

        String text = mediaCaption;
        String status = MessageStatus.SENT;
        // Without network the local copy is marked ERROR, but it is still shown and the upload is
        // still tried.
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            status = MessageStatus.ERROR;
        }

        String uuid = null;
        try {
            JSONObject sentMessageData = new JSONObject();
            sentMessageData.put("room_id", roomId);

            sentMessageData.put("message", text);
            sentMessageData.put("from_user_id", AppPrefs.getUserId());
            sentMessageData.put("first_name", AppPrefs.getFirstName());
            sentMessageData.put("profile_pic", AppPrefs.getProfilePicture());
            sentMessageData.put("is_moderator", AppPrefs.isModerator());
            if (mediaUri != null) {
                sentMessageData.put("mediaUri", mediaUri.toString());
            }
            // When both are set, the GIF url overwrites the mediaUri key.
            if (!TextUtils.isEmpty(gifUrl)) {
                sentMessageData.put("mediaUri", gifUrl);
            }
            if(replyTarget != null) {
                sentMessageData.put("reply_msg_id", replyTarget.getId());
                // A reply id goes out with the message, and the reply bar closes before the send.
                closeReplyBar();
            }
            sentMessageData.put("status", status);
            uuid = UUID.randomUUID().toString();
            // Saved per room under the room id before the message is built.
            AppPrefs.saveChatMessageUuid(roomId, uuid);
            sentMessageData.put("uuid", uuid);

            sentMessageData.put("notify_user", false);
            MeetupMessage newMesageObject = MeetupMessage.createNewMessage(sentMessageData);
            MeetupChatAdapter adapter = getMessagesAdapter();
            // The local message and the story post are added before the upload starts, so they
            // appear whatever the upload's outcome.
            adapter.messages.add(newMesageObject);
            FeedPost post = new FeedPost();
            post.setTotalLikes(0);
            post.likedByUser = false;
            User user = new User();
            user.firstName = AppPrefs.getPreferences().getString("first_name", "");
            user.lastName = AppPrefs.getPreferences().getString("last_name", "");
            user.id = AppPrefs.getUserInfoMap().get("id").toString();
            user.profilePicture = AppPrefs.getPreferences().getString("profile_picture", "");
            post.setUser(user);
            post.setCreatedTime(TimeUtils.currentTimestampIso());
            // A GIF post keeps its remote url; any other post shows the local Uri and is flagged
            // as one.
            if(TextUtils.isEmpty(gifUrl)){
                post.setImage(mediaUri.toString());
                post.isMediaUri = true;
            }else {
                post.setImage(gifUrl);
            }

            post.setStoryCaption(text);

            meetupData.storyModels.add(post);
            adapter.notifyDataSetChanged();
            try {
                messagesListView.setSelection(adapter.messages.size() - 1);
            } catch (Exception e) {
            }
            trackEvent("New_Meetup_Message");
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
        // mediaType 0 uploads the file as a video. A mini-size frame thumbnail goes with it,
        // stored in the cache file from saveThumbnailFile.
        if (mediaType == 0) {
            File videoFile = new File(mediaUri.getPath());
            final TypedFile video = new TypedFile("video/*", videoFile);
            Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(mediaUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

            File thumbnail = saveThumbnailFile(thumbnailBitmap);
            TypedFile thumbnailFile = new TypedFile("image/*", thumbnail);

            FenrozaApiClient.getApi().createAddaVideoPost(video, thumbnailFile, meetupId, mediaCaption, uuid, "", new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else if (!TextUtils.isEmpty(gifUrl)) {
            // A GIF is sent by its url as an external image; no file is uploaded.
            FenrozaApiClient.getApi().createAddaPost("external_image_url", meetupId, gifUrl, mediaCaption, uuid, new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });

        } else {
            final String finalUuid = uuid;
            // Other media are first turned into a file path from the picked Uri. The upload starts
            // in the listener once that path is ready, reusing the uuid captured here.
            ImagePickerUtils.loadImageAsync(this, mediaUri, new ImagePickerUtils.ImageLoadListener() {
                @Override
                public void onImageLoadComplete(String path) {
                    FenrozaApiClient.getApi().createAddaPost("image", meetupId, path, mediaCaption, finalUuid, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            });
        }

        // Clears the input even for media, whose caption came from the caption screen.
        chatEditText.setText("");
    }

    /**
     * Sends the trimmed input as a room message. It adds a local copy with a fresh uuid, emits it
     * when a socket exists, then clears the input. Nothing happens before meetupData loads or for
     * blank text such as "  ".
     */
    final void sendTextMessage() {
        if (this.meetupData == null) {
            return;
        }
        String text = this.chatEditText.getText().toString().trim();
        if (text.trim().length() == 0) {
            return;
        }
        emptyChatLayout.setVisibility(View.GONE);
        String status = MessageStatus.SENT;
        // Without network the copy is marked ERROR, but it still shows and the emit is still
        // tried.
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            status = MessageStatus.ERROR;
        }

        try {
            JSONObject sentMessageData = new JSONObject();
            sentMessageData.put("room_id", roomId);
            // message, text and org_text all carry the same trimmed string here.
            sentMessageData.put("message", text);
            sentMessageData.put("text", text);
            sentMessageData.put("org_text", text);
            sentMessageData.put("from_user_id", AppPrefs.getUserId());
            sentMessageData.put("first_name", AppPrefs.getFirstName());
            sentMessageData.put("profile_pic", AppPrefs.getProfilePicture());
            sentMessageData.put("is_moderator", AppPrefs.isModerator());
            sentMessageData.put("hidden", false);
            sentMessageData.put("is_deleted", false);
            sentMessageData.put("is_removed", false);
            sentMessageData.put("is_system_generated", false);

            if(replyTarget != null) {
                sentMessageData.put("reply_msg_id", replyTarget.getId());
                closeReplyBar();
            }
            sentMessageData.put("status", status);

            String uuid = UUID.randomUUID().toString();
            // onMessageReceived looks for this uuid among recent messages and puts the server's
            // copy in the local one's place.
            AppPrefs.saveChatMessageUuid(roomId, uuid);
            sentMessageData.put("uuid", uuid);
            sentMessageData.put("notify_user", false);
            MeetupMessage newMessageObject = MeetupMessage.createNewMessage(sentMessageData);
            MeetupChatAdapter adapter = getMessagesAdapter();
            adapter.messages.add(newMessageObject);
            adapter.notifyDataSetChanged();
            try {
                messagesListView.setSelection(adapter.messages.size() - 1);
            } catch (Exception e) {
            }
            if (socketClient != null) {
                // Records the time of the last emitted text message; media sends do not update it.
                lastSentTime = System.currentTimeMillis();
                socketClient.emit("meetup_message", sentMessageData);
            }
            trackEvent("New_Meetup_Message");
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);
            e.printStackTrace();
        }
        this.chatEditText.setText("");
    }

    /**
     * When shouldNavigateBack is set, the home screen opens on tab 1 before this screen finishes.
     */
    private void exitMeetup() {
        if (shouldNavigateBack) {
            startActivity(new Intent(this, HomeTabScreenActivity.class).putExtra("keyWhichTab", 1));
        }
        finish();
    }

    /**
     * Asks for the page before the oldest message held. For example, with both counters at 0, a
     * call sets requestSeq to 1; a second call made while the first is pending sees 0 against 1
     * and returns. The callback then raises appliedSeq to 1, on success or failure, and the next
     * call may run.
     */
    final void loadOlderMessages() {
        int seq = this.requestSeq;
        if (seq != appliedSeq) {
            return;
        }

        seq++;
        this.requestSeq = seq;
        final long t0 = System.currentTimeMillis();
        MeetupChatAdapter adapter = getMessagesAdapter();
        // For example, 45 unread becomes 30; if this call is the one that builds the adapter, the
        // adapter gets the capped value.
        if(this.unreadCount > 30) {
            this.unreadCount = 30;
        }

        // The id of message 0, the oldest held, marks where the next page ends; an empty list
        // sends "" for the first page.
        String before_message = adapter != null && adapter.messages != null && adapter.messages.size() > 0
                ? adapter.messages.get(0).getId() : "";
        ChatApiClient.getApi().getMeetupMessages(AppPrefs.getUserId(), before_message, roomId, this.requestSeq, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse data = (ApiResponse) o;
                if (FenrozaApiClient.isPassResponse(data, response)) {
                    JsonArray messageList = data.getAsJsonObject().getAsJsonArray("message_list");
                    MeetupChatAdapter messagesAdapter = getMessagesAdapter();
                    ArrayList<MeetupMessage> olderMessages = new ArrayList<>();
                    for (int i = 0; i < messageList.size(); i++) {
                        try {
                            olderMessages.add(new MeetupMessage(new JSONObject(messageList.get(i).toString())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each page is inserted at index 0 in the order received, while socket
                    // messages are added at the end.
                    messagesAdapter.messages.addAll(0, olderMessages);
                    messagesAdapter.notifyDataSetChanged();
                }
                // Set even when the response fails isPassResponse, so live messages are accepted
                // after any reply.
                connected = true;
                appliedSeq++;
            }

            @Override
            public void failure(RetrofitError error) {
                appliedSeq++;
            }
        });
    }

    /**
     * Adds a layout listener that measures the soft keyboard as screen height minus visible frame
     * height minus the status bar. For example, a screen of 1920 px with a visible frame from 0 to
     * 1100 and a status bar of 63 px gives 1920 − 1100 − 63 = 757. That value is stored and sizes
     * the popup.
     */
    private void watchRootLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                    display.getMetrics(realDisplayMetrics);
                    screenHeight = realDisplayMetrics.heightPixels;
                } else {
                    screenHeight = rootView.getRootView().getHeight();
                }

                int keyboardHeight = screenHeight - (r.bottom - r.top);
                // The status bar height is read from the platform dimension when one exists;
                // otherwise it counts as 0.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                keyboardHeight -= statusBarHeight;
                // 100 px or less counts as no keyboard, so a hidden keyboard keeps the last
                // measured height for the GIF panel.
                if (keyboardHeight > 100) {
                    LiveMeetupActivity.this.keyboardHeight = keyboardHeight;

                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(LiveMeetupActivity.this.keyboardHeight);
                }
                String tag = TAG;
                new StringBuilder("onClick:: ").append(LiveMeetupActivity.this.keyboardHeight);
            }
        });
    }

    /**
     * If the GIF panel is open, this clears its search, closes it and restores the GIF icon.
     * Otherwise it hides the keyboard, adds another layout listener and opens the panel after a
     * delay.
     */
    final void toggleGifPanel() {
        if (popupWindow.isShowing()) {
            gifContainer.setSearchKeyword("");
            popupWindow.dismiss();
            ImageUtils.loadResourceInto(context, R.drawable.ic_gif_button, gifUploadButton);
            return;
        }
        keyBoardSwitchButton.resetToSoftKeyboard();
        hideKeyboard();
        watchRootLayout();
        // The 250 ms delay places the show after the keyboard hide has been requested and the
        // layout has had time to change.
        new Handler().postDelayed(() -> showGifPanel(), 250L);
    }

    /**
     * Passes the latest keyboard height, asks for a random category, reloads the content and shows
     * the panel at the window's bottom; backIcon only supplies the window. Any exception from the
     * show is swallowed, leaving the GIF icon as it was.
     */
    private void showGifPanel() {
        new StringBuilder("onClick: ").append(keyboardHeight);
        gifContainer.setKeyboardHeight(keyboardHeight);
        gifContainer.setRandomCategory(true);
        gifContainer.initData();
        try {
            popupWindow.showAtLocation(backIcon, Gravity.BOTTOM, 0, 0);
            gifUploadButton.setImageResource(R.drawable.keyboard_switch);
        } catch (Exception e) {
        }
    }

    private void onSocketConnect(Object[] args) {
        // Every socket handler here runs its work through runOnUiThread, so state and views are
        // touched on the main thread.
        this.runOnUiThread(LiveMeetupActivity.this::rejoinMeetup);
    }
    private void rejoinMeetup(){
        emitJoinMeetup();
    }

    private void onSocketDisconnect(Object[] args) {
        this.runOnUiThread(LiveMeetupActivity::noOp);
    }

    private void onSocketConnectError(Object[] args) {
        this.runOnUiThread(LiveMeetupActivity::refreshApp);
    }

    private static void refreshApp(){
        FenrozaApp.debugTrace();
    }

    /**
     * Handlers are kept in fields so onDestroy can pass the same instances to off.
     */
    private SocketEvents.EventCallback onMeetupConnect = (args) -> onSocketConnect(args);

    private SocketEvents.EventCallback onMeetupDisconnect = (args) -> onSocketDisconnect(args);

    private SocketEvents.EventCallback onMeetupConnectError = (args) -> onSocketConnectError(args);

    private SocketEvents.EventCallback onMessageReceived = new SocketEvents.EventCallback() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> handle(args));
        }

        private void handle(Object[] args) {
            // The first event argument is the message JSON; a null payload is ignored.
            JSONObject data = (JSONObject) args[0];
            if (data == null) {
                return;
            }

            // Live messages are dropped until the first history response has set connected.
            if (connected == false) {
                return;
            }
            MeetupMessage message = new MeetupMessage(data);
            // Events for other rooms on the shared socket are ignored.
            if (!roomId.equals(message.getRoomId())) {
                return;
            }

            // A message with an empty uuid is neither matched nor appended.
            if (message.getUuid().length() > 0) {
                MeetupChatAdapter adapter = getMessagesAdapter();
                boolean appendMessage = true;
                int size = adapter.messages.size();
                // only the latest 50 messages are checked for an own message echoed back
                for (int i = size - 1; i > Math.max(-1, size - 50); i--) {
                    MeetupMessage oldMsg = adapter.messages.get(i);
                    if(oldMsg.getUuid().equals(message.getUuid())) {
                        adapter.messages.set(i, message);
                        adapter.notifyDataSetChanged();
                        appendMessage = false;
                        break;
                    }
                }
                if (appendMessage) {
                    FenrozaApp.debugTrace();
                    adapter.messages.add(message);
                    adapter.notifyDataSetChanged();
                    // Only the user's own messages pull the list to the newest row, so others'
                    // messages do not move someone reading older ones.
                    if(AppPrefs.isCurrentUserId(message.getFromUserId())) {
                        messagesListView.setSelection(adapter.messages.size());
                    }
                }
            }
        }
    };
    private SocketEvents.EventCallback onMeetupMessageDelete = new SocketEvents.EventCallback() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> handle(args));
        }

        private void handle(Object[] args) {
            JSONObject data = (JSONObject) args[0];
            // A deletion is matched by uuid across the whole list, not by message id.
            MeetupMessage message = new MeetupMessage(data);
            if (!roomId.equals(message.getRoomId())) {
                return;
            }
            if (message.getUuid().length() > 0) {
                MeetupChatAdapter adapter = getMessagesAdapter();
                for (int i = 0; i < adapter.messages.size(); i++) {
                    MeetupMessage oldMsg = adapter.messages.get(i);
                    if(oldMsg.getUuid().equals(message.getUuid())) {
                        // The user's own deleted message disappears, while another user's is
                        // replaced by the received copy.
                        if(AppPrefs.isCurrentUserId(message.getFromUserId())) {
                            adapter.messages.remove(i);
                        } else{
                            adapter.messages.set(i, message);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    private SocketEvents.EventCallback onMeetupRemovedUser = new SocketEvents.EventCallback() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(() -> handle(args));
        }

        private void handle(Object[] args) {
            try {
                JSONObject data = (JSONObject) args[0];
                String meetupRoomId = data.getString("room_id");
                if (!LiveMeetupActivity.this.roomId.equals(meetupRoomId)) {
                    return;
                }
                String removeUserId = data.getString("remove_user_id");
                // Only the removed user's screen reacts: it posts an UnseenCounter to the bus and
                // finishes; other members stay.
                if (AppPrefs.isCurrentUserId(removeUserId)) {
                    FenrozaApp.bus.post(new UnseenCounter(true));
                    LiveMeetupActivity.this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private SocketEvents.EventCallback onRemoteTypingStart = (args) -> onRemoteTypingStart(args);

    private SocketEvents.EventCallback onRemoteTypingStop = (args) -> onRemoteTypingStop(args);

    /** Set in onCreate when presence is on, for the app language's room. */
    private SocketEvents.EventCallback onUserAdded;

    private SocketEvents.EventCallback onUserRemoved = (args) -> onUserRemovedOnline(args);

    private void onRemoteTypingStart(Object[] args) {
        this.runOnUiThread(() -> handleRemoteTyping(args));
    }

    /**
     * Shows the typing frame for the room, loading the typist's avatar when the event carries one.
     */
    private void handleRemoteTyping(Object[] args) {
        try {
            JSONObject data = (JSONObject) args[0];
            String typingRoomId = data.getString("room_id");
            if (!roomId.equals(typingRoomId)) {
                return;
            }
            // While the flag is set, further typing events change nothing.
            if (!this.typingShown) {
                this.typingShown = true;
                if (data.has("from_user_profile_picture")) {
                    final String profilepic = data.getString("from_user_profile_picture");
                    ImageUtils.loadUrlSafe(context, profilepic, user_typing_image);
                }
                showTypingIndicator(true);
                // After 3 s only the flag resets. The frame stays visible until a stop_typing
                // event hides it, and a later typing event can then reload the avatar.
                this.chatEditText.postDelayed(LiveMeetupActivity.this::resetTypingFlag, 3000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetTypingFlag() {
        this.typingShown = false;
    }

    private void onRemoteTypingStop(Object[] args) {
        this.runOnUiThread(() -> handleRemoteTypingStop(args));
    }

    private void handleRemoteTypingStop(Object[] args) {
        try {
            JSONObject data = (JSONObject) args[0];
            String typingRoomId = data.getString("room_id");
            if (!roomId.equals(typingRoomId)) {
                return;
            }
            // Resets the flag at once, so the next typing event shows the frame again.
            this.typingShown = false;
            showTypingIndicator(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this screen's handlers on the app-wide socket, connects and joins roomId;
     * non-members skip all of it. onResume, bindMeetupData and the join action call it.
     */
    final void connectSocket() {
        if (!isMember()) {
            return;
        }

        socketClient = ((FenrozaApp) getApplication()).getSocketClient();
        socketClient.on("connect", onMeetupConnect);
        socketClient.on("disconnect", onMeetupDisconnect);
        socketClient.on("connect_error", onMeetupConnectError);
        socketClient.on("meetup_message", onMessageReceived);
        socketClient.on("delete_meetup_message", onMeetupMessageDelete);
        socketClient.on("typing", onRemoteTypingStart);
        socketClient.on("stop_typing", onRemoteTypingStop);
        socketClient.on("remove_meetup_user", onMeetupRemovedUser);
        socketClient.connect();
        emitJoinMeetup();
    }

    /**
     * Loads the group once. On success it removes the loading page and binds the first group
     * returned, unless the screen is finishing. On failure it shows the error page, whose retry
     * calls this again.
     */
    final void fetchMeetupDetails() {
        FenrozaApiClient.getApi().getSingleMeetup(meetupId, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse data = (ApiResponse) o;
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(data, response)) {
                    JsonArray meetups = data.getAsJsonObject().getAsJsonArray("meetups");
                    // An empty list leaves meetupData null, so sending, the menu and media stay
                    // inert.
                    if (meetups.size() > 0) {
                        final MeetupData meetup = new MeetupData(meetups.get(0).getAsJsonObject());
                        if (!isFinishing()) {
                            bindMeetupData(meetup);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingPage.setVisibility(View.VISIBLE);
                loadingPage.showError(LiveMeetupActivity.this.getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Stores the group and applies it. It settles the premium lock, makes a summary if none came
     * in, styles paid groups, shows the join dialog when locked, connects the socket, fills the
     * header and input state, and sends any media the intent carried.
     */
    private void bindMeetupData(MeetupData meetup) {
        meetupData = meetup;
        boolean paidGroup = meetupData.isPaidGroup();
        // For example, a paid group opened by a non-premium user is locked, while the same group
        // for a premium user is only styled.
        isPremiumGroup = paidGroup && !AppPrefs.isAddaGoldUser();
        // Most callers open the group by its id alone and hand on no summary: the details make it, and
        // the history loads once they show the group is open to this user.
        if (messageSummaryModel == null) {
            messageSummaryModel = new ChatSummary();
            messageSummaryModel.setMeetupId(meetupId);
            if (!isPremiumGroup) {
                loadOlderMessages();
            }
        }
        // A paid group gets its background image, plus header and status bar colors from its CTA
        // color, whether or not the user has the premium tier.
        if (paidGroup) {
            Glide.with(this).asBitmap().load(meetupData.getBackgroundImage()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    rootView.setBackground(new BitmapDrawable(getResources(), resource));
                }
            });
            chatHeader.setBackgroundColor(Color.parseColor(meetupData.getCtaColor()));
            getWindow().setStatusBarColor(Color.parseColor(meetupData.getCtaColor()));
            premiumTag.setVisibility(View.VISIBLE);
        }
        if (isPremiumGroup) {
            premiumGroupDialog = new PremiumGroupDialog(this);
            PremiumGroupDialog dialog = premiumGroupDialog;
            MeetupData groupData = meetupData;
            if (groupData != null) {
                dialog.textViewMeetupTitle.setText(groupData.getTitle());
                dialog.textViewMeetupDescription.setText(groupData.getText());
                String priceWholePart = AddaBillingManager.getPriceWholePart("adda_gold_two");
                // When billing has no price yet, a fixed label is shown instead.
                String premiumKey = TextUtils.isEmpty(priceWholePart) ? "\u20b925" : priceWholePart;
                dialog.textViewJoinButton.setText("JOIN FOR ".concat(String.valueOf(premiumKey)));
            }
            // The dialog's member list comes from page 1 of the group's attendees, filled by
            // MeetupUsersCallback.
            FenrozaApiClient.getApi().getUsersGoingToMeetup(groupData.getId(), 1, new MeetupUsersCallback(dialog));
            if (!isFinishing()) {
                premiumGroupDialog.show();
            }
        }
        // Connects whether or not the group is locked; connectSocket checks only membership.
        connectSocket();

        meetupTitleText.setText(meetup.getTitle());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/LATO-MEDIUM.ttf");
        meetupTitleText.setTypeface(typeface);
        meetupSubTextTV.setText(meetup.getText());
        ImageUtils.loadUrlWithFallback(LiveMeetupActivity.this, meetup.getImage(), com.facebook.R.drawable.com_facebook_profile_picture_blank_square, communityForumPhoto);
        chatQuestionsBar.setQuestions(meetup.getPinnedTopic());
        updateInputState();

        // Media from the intent waited here, since sendMediaMessage does nothing while meetupData
        // is null.
        if (mediaUri != null) {
            sendMediaMessage();
        }
    }

    private void showTypingIndicator(boolean show) {
        if (this.typingFrameRL != null) {
            if (show) {
                this.typingFrameRL.setVisibility(View.VISIBLE);
            } else {
                this.typingFrameRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every event carries the user, the room, the current title and the screen name. Before the
     * details load, the title is whatever the layout holds.
     */
    private void trackEvent(String event) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("user_id", AppPrefs.getUserId());
        props.put("room_id", roomId);
        props.put("ROOM NAME", this.meetupTitleText.getText().toString());
        props.put("screen", "Live_Meetup");

        FenrozaApp.logEvent(event, props);
    }

    /**
     * Runs the chosen option from the three-dot menu. Returning false leaves the menu's own
     * handling in place.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.group_guidelines:
                trackEvent("View_Group_Guideline");
                LiveChatGuidelinesDialog guidelinesDialog = new LiveChatGuidelinesDialog(context);
                guidelinesDialog.show();
                break;
            case R.id.mute:
                // The toast reflects the state being switched to, so it is chosen before the flag
                // flips.
                if (this.isMuted()) {
                    FenrozaApp.showToast(this, getString(R.string.group_unmuted));
                    FenrozaApp.logEvent("Unmuted Group");
                } else {
                    FenrozaApp.showToast(this, getString(R.string.group_muted));
                    FenrozaApp.logEvent("Muted Group");
                }

                // For example, a group that is not muted gives newMute 1 and becomes muted; the
                // socket is told the new value.
                int newMute = !this.isMuted() ? 1 : 0;
                meetupData.setMuted(!this.isMuted());

                try {
                    JSONObject mute = new JSONObject();
                    mute.put("room_id", this.roomId);
                    mute.put("user_id", AppPrefs.getUserId());
                    mute.put("is_muted", newMute);
                    if (socketClient != null)
                        socketClient.emit("mute_meetup", mute);
                } catch (JSONException e) {
                }
                break;

            case R.id.view_members:
                Intent viewMemebersIntent = new Intent(this, LiveMeetupMembersActivity.class);
                viewMemebersIntent.putExtra("KEY_MEETUP_ID", meetupId);
                startActivity(viewMemebersIntent);
                break;
            case R.id.leave:
                // Leaving marks the group LEFT locally once the user confirms, which disables
                // input through updateInputState.
                if (isMember()) {
                    // already part of group. Exit action
                    trackEvent("Leave_Group");
                    YesNoDialog alert = new YesNoDialog(this){
                        @Override
                        public void onYesClicked() {
                            if (meetupData != null) {
                                meetupData.setMeetupRequestStatus(MembershipStatus.LEFT.value);
                                updateInputState();
                            }
                        }

                        @Override
                        public void onNoClicked() {
                        }
                    };
                    alert.setIconResource(R.drawable.delete_account);
                    alert.setTitleText(getString(R.string.want_to_leave_the_group));
                    alert.setMessageText(getString(R.string.not_able_to_send_recieve_message));
                    alert.setYesText("LEAVE");
                    alert.setNoText("CANCEL");
                    alert.show();
                } else {
                    // join group
                    meetupData.setGoing(true);
                    FenrozaApp.showToast(LiveMeetupActivity.this, "You have joined this group");
                    meetupData.setMeetupRequestStatus(MembershipStatus.APPROVED.value);
                    updateInputState();
                    connectSocket();
                    FenrozaApiClient.getApi().joinMeetup(meetupId, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
                break;
            case R.id.exit_and_replace: {
                trackEvent("Exit_And_Replace");
                // Exit-and-replace hands a flag back to the caller through the result and closes
                // the screen.
                Intent intent = new Intent();
                intent.putExtra("exit_and_replace", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private static void resetMenuIcon(ImageView menuImageView, PopupMenu menu) {
        menuImageView.setImageResource(R.drawable.header_menu_normal);
    }

    /**
     * Does nothing until the details have loaded. Mute is shown only to members, with a title that
     * matches the current state, and the icon stays in its selected look until the menu is
     * dismissed.
     */
    private void onMenuButtonClicked(MenuItem muteItem, ImageView menuImageView, PopupMenu popup, View v) {
        if (meetupData == null) {
            return;
        }
        FenrozaApp.logEvent("3-dot menu on group chat");

        muteItem.setVisible(isMember());
        muteItem.setTitle(this.isMuted() ? getResources().getString(R.string.unmute_group) : getResources().getString(R.string.mute_group));
        menuImageView.setImageResource(R.drawable.header_menu_selected);
        popup.show();
    }

    private boolean isMuted() {
        if (meetupData != null) {
            return meetupData.isMuted();
        }
        return false;
    }

    /**
     * With no details yet this returns true; after that, any status except LEFT counts as a
     * member.
     */
    private boolean isMember() {
        if (meetupData != null) {
            String status = meetupData.getMeetupRequestStatus();
            return !MembershipStatus.LEFT.value.equals(status);
        }
        return true;
    }

    /**
     * A user who has left gets a disabled send button, input, keyboard switch and image button,
     * plus a hint. A member gets all of them back, with focus in the input.
     */
    final void updateInputState() {
        if (!isMember()) {
            this.sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
            this.sendButton.setEnabled(false);
            this.chatEditText.setEnabled(false);
            this.chatEditText.setFocusable(false);
            this.findViewById(R.id.keyboard_switch_action).setEnabled(false);
            this.findViewById(R.id.image_upload_button).setEnabled(false);
            this.chatEditText.setHint("You left this group");
        } else {
            this.sendButton.setImageResource(R.drawable.footer_chat_send_normal);
            this.sendButton.setEnabled(true);
            this.findViewById(R.id.keyboard_switch_action).setEnabled(true);
            this.findViewById(R.id.image_upload_button).setEnabled(true);

            this.chatEditText.setHint(getResources().getString(R.string.type_here_chat_hint));

            this.chatEditText.setClickable(true);
            this.chatEditText.setFocusable(true);
            this.chatEditText.setEnabled(true);
            this.chatEditText.setFocusableInTouchMode(true);
            this.chatEditText.requestFocus();
        }
    }

    private static void noOp() {
    }

    /**
     * A picked GIF goes to the caption screen under request code 15323; onActivityResult sends it
     * when that screen returns a url.
     */
    @Override
    public void getURL(GifItem gifItem) {
        FenrozaApp.logEvent("Picked a GIF");

        Intent intent = new Intent(this, AddCaptionActivity.class);
        String modelJson = (new Gson()).toJson(this.messageSummaryModel);
        intent.putExtra("messageSummaryModel", modelJson);
        intent.putExtra("callingActivity", "LiveMeetupActivity");
        intent.putExtra("gifurl", gifItem.getUrl());
        this.startActivityForResult(intent, 15323);
    }

    /**
     * true closes the GIF panel and opens the search bar. false clears and hides the search, hides
     * the keyboard and reopens the panel at the measured height.
     */
    @Override
    public void toggleSearchView(boolean value) {
        if (value) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            mSearchLayout.setVisibility(View.VISIBLE);
            mSearchBarEditText.requestFocus();
        } else {
            mSearchBarEditText.setText("");
            gifContainer.setSearchKeyword("");
            mSearchLayout.setVisibility(View.GONE);

            hideKeyboard();
            gifContainer.setKeyboardHeight(keyboardHeight);
            popupWindow.showAtLocation(backIcon, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Copies the invite GIF from app resources, byte by byte, into a fixed file on external
     * storage, replacing it on each call. Returns that file's Uri, or null if any step throws.
     */
    private Uri createInviteImageUri() {
        try {
            final File imagePath = new File(Environment.getExternalStorageDirectory() + "/adda/invite/");
            imagePath.mkdirs();
            File newFile = new File(imagePath, "invite_image.gif");

            Resources resources = getResources();

            Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + resources.getResourcePackageName(R.drawable.invite_gif)
                    + '/' + resources.getResourceTypeName(R.drawable.invite_gif) + '/' + resources.getResourceEntryName(R.drawable.invite_gif) );
            InputStream gifInputStream = getContentResolver().openInputStream(imageUri);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(gifInputStream);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int result = bufferedInputStream.read();
            while (result != -1) {
                byte b = (byte) result;
                buf.write(b);
                result = bufferedInputStream.read();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            fileOutputStream.write(buf.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            gifInputStream.close();

            return Uri.fromFile(newFile);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the file even when writing failed, so it may be empty. A null bitmap, as for a video
     * with no readable frame, leaves it empty too.
     */
    private File saveThumbnailFile(Bitmap bitmap) {
        // Uses the same cache file name on every call, so each video thumbnail overwrites the one
        // before.
        File videoThumbnailFile = new File(context.getCacheDir(), "VIDEO_THUMBNAIL");
        try {
            videoThumbnailFile.createNewFile();
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (bitmap != null)
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] thumbnailBitmapData = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(videoThumbnailFile);
            fos.write(thumbnailBitmapData);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return videoThumbnailFile;
    }

    public final void shareMedia(String mediaUrl, String postId, boolean isVideo) {
        prepareMediaShare(mediaUrl, postId, isVideo);
    }

    @Override
    public final boolean checkStoragePermission() {
        // Without storage permission this asks for it and returns false; the 3011 result in
        // onRequestPermissionsResult then runs the share again.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return false;
        }
        return true;
    }

    @Override
    public final void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3011);
    }

    /**
     * Stores the arguments so a share paused for permission can resume, then takes one of three
     * paths. Empty url and post id without video share an invite. A video is shared from its saved
     * file or downloaded first. Anything else is fetched as a bitmap, watermarked and shared as an
     * image.
     */
    public final void prepareMediaShare(String mediaUrl, String postId, boolean isVideoShare) {
        this.mediaUrl = mediaUrl;
        this.postId = postId;
        this.isVideoShare = isVideoShare;

        if (!checkStoragePermission()) {
            return;
        }

        if (mediaUrl.equals("") && postId.equals("") && !isVideoShare) {
            String invite_text = getString(R.string.invite_friends_requests);
            ShareHelper.share(context, invite_text, createInviteImageUri());
        } else {
            String shareUrl = "https://share.example/post/".concat(String.valueOf(postId));

            // A url with a gif extension maps to GIF_<postId>.gif in the Gifs folder, and every
            // other url to VIDEO_<postId>.mp4 in Videos; for example, post 42 with an mp4 url
            // gives VIDEO_42.mp4.
            if (TextFormatter.getFileExtension(mediaUrl).equals("gif")) {
                mediaFileName = "GIF_" + postId + ".gif";
                mediaFolder = "/Adda/Gifs/";
            } else {
                mediaFileName = "VIDEO_" + postId + ".mp4";
                mediaFolder = "/Adda/Videos/";
            }
            mediaFilePath = Environment.getExternalStoragePublicDirectory(mediaFolder) + "/" + mediaFileName;
            File file = new File(mediaFilePath);

            if (isVideoShare) {
                // A file already downloaded is shared directly; otherwise downloadMedia fetches
                // it, and onComplete shares it when the download ends.
                if (file.isFile()) {
                    String shareText = getString(R.string.video_share) + " " + shareUrl;
                    Uri shareUri = Uri.parse(mediaFilePath);
                    ShareHelper.share(context, shareText, shareUri);
                } else {
                    downloadMedia(mediaUrl, postId);
                }
            } else {
                String shareText = getString(R.string.image_share) + " " + shareUrl;

                ImageUtils.loadBitmapCallback(this.context, mediaUrl, new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object data, Transition error) {
                        Bitmap bitmap = (Bitmap) data;
                        BitmapHelper helper = new BitmapHelper(context);
                        Bitmap shareBitmap = helper.applyWatermark(bitmap);
                        Uri uri = ImageUtils.saveShareImage(context, shareBitmap);

                        ShareHelper.share(context, shareText, uri);
                    }
                });
            }
        }
    }

    /**
     * Runs on a download-complete broadcast. It hides the progress view and shares the file at
     * mediaFilePath with text built from postId, both set by the last share or download.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            videoDownloadView.setVisibility(View.GONE);
            String shareUrl = "https://share.example/post/" + postId;
            String shareText = getString(R.string.video_share) + " " + shareUrl;
            Uri shareUri = Uri.parse(mediaFilePath);
            ShareHelper.share(context, shareText, shareUri);
        }
    };

    /**
     * Works out the same file name and folder as prepareMediaShare. An existing file only gets a
     * notification. Otherwise the system download manager saves it to that public folder while a
     * background thread reports progress, and onComplete shares the file when it ends.
     */
    private void downloadMedia(String mediaUrl, final String postId) {
        if (TextFormatter.getFileExtension(mediaUrl).equals("gif")) {
            mediaFileName = "GIF_" + postId + ".gif";
            mediaFolder = "/Adda/Gifs/";
        } else {
            mediaFileName = "VIDEO_" + postId + ".mp4";
            mediaFolder = "/Adda/Videos/";
        }
        mediaFilePath = Environment.getExternalStoragePublicDirectory(mediaFolder) + "/" + mediaFileName;
        File file = new File(mediaFilePath);
        if (file.isFile()) {
            showDownloadNotification(mediaFilePath);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaUrl));
            request.setDescription("Preparing Download...");
            request.setTitle("ADDA");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            DownloadHelper.vibrate(this);
            request.setDestinationInExternalPublicDir(mediaFolder, mediaFileName);

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered for download-complete broadcasts each time a new download
            // starts.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // enqueue puts the download request in the queue.
            final long downloadId = downloadManager.enqueue(request);
            Random rand = new Random();
            // start with a small fake percentage in [2, 10]
            final int randomUpdatePercentage = 2 + rand.nextInt(9);

            downloadPercentageText.setText(String.format("%s %%", String.valueOf(randomUpdatePercentage)));
            videoDownloadView.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;
                    // Polls the download by id until it succeeds, fails or its row disappears; a
                    // null cursor ends the thread at once.
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(q);
                        if (cursor == null) {
                            return;
                        }
                        if (cursor.moveToFirst()) {
                            int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL || downloadStatus == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }
                            // For example, 300 of 1000 bytes gives 30 percent. Until the total is
                            // known the column holds -1, giving a negative value that the check
                            // below keeps off screen.
                            final int dl_percent = (int) ((bytes_downloaded * 100L) / bytes_total);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress shows only once it passes the random starting
                                    // figure, so the bar never moves backward from it.
                                    if (dl_percent > randomUpdatePercentage) {
                                        progressBar.setProgress(dl_percent);
                                        downloadPercentageText.setText(String.format("%s %%", String.valueOf(dl_percent)));
                                    }
                                }
                            });
                            cursor.close();
                        } else {
                            // the download entry is gone
                            downloading = false;
                            cursor.close();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the media scanner to index the file, then posts a notification whose tap opens it as
     * video/mp4.
     */
    private void showDownloadNotification(String path) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        final Uri contentUri = Uri.fromFile(file);
        intent.setData(contentUri);
        sendBroadcast(intent);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "video/mp4");
        // 5 serves as the request code here and as the notification id below, so a newer download
        // notification replaces the older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(LiveMeetupActivity.this, 5,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notification = new Notification.Builder(LiveMeetupActivity.this);
        notification.setSmallIcon(R.drawable.fenroza_small_logo_3x)
                .setContentTitle("ADDA")
                .setContentText("Downloaded successfully to gallery")
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText("Downloaded successfully to gallery"))
                .setContentIntent(pendingIntent);
        notification.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131689506"));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        // On Android O and later a notification channel is required, so one is created and
        // attached before the build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("1", getResources().getString(R.string.app_name)+" Notificaitons" , NotificationManager.IMPORTANCE_HIGH);
            notification.setChannelId("1");
            notification.setAutoCancel(true);
            manager.createNotificationChannel(mChannel);
        }
        Notification notificationFinal = notification.build();
        notificationFinal.priority = Notification.PRIORITY_MAX;
        manager.notify(5, notificationFinal);
    }

    /**
     * Adds or updates a user in the online bar, but only for events from the captured language
     * room; events with a null payload or bad JSON are skipped.
     */
    private void onUserAddedOnline(String languageRoomID, Object[] args) {
        JSONObject data = (JSONObject) args[0];
        if (data == null) {
            return;
        }

        try {
            String addRoomId = data.getString("room_id");
            if (!addRoomId.equals(languageRoomID)) { // if some other room is emitting the event, just do not execute it
                return;
            }

            JSONObject userObj = data.getJSONObject("user_obj");
            User user = new User();
            user.bindJsonData(userObj);
            onlineUsersTopBar.addOrUpdateUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the user with the event's id from the online bar on the main thread; a null payload
     * is ignored.
     */
    private void onUserRemovedOnline(Object[] args) {
        JSONObject data = (JSONObject) args[0];
        if (data == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = data.getString("user_id");
                    onlineUsersTopBar.removeOnlineUser(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fades the online bar out over 500 ms while the reply bar is shown, and back in over 300 ms.
     */
    private void fadeOnlineUsersBar(boolean fade) {
        if(onlineUsersTopBar == null) return;
        if(fade) {
            onlineUsersTopBar.animate().alpha(0).setDuration(500);
        } else {
            onlineUsersTopBar.animate().alpha(1).setDuration(300);
        }
    }

    /**
     * Sends a private chat request to the message's sender, paid either by watching a video or in
     * coins, and shows the outcome on that message's chat status.
     */
    public final void sendChatRequest(MeetupMessage chatRequestMessage, boolean watchVideo) {
        // The two flags are opposites: true for watchVideo means a video request, false means a
        // coin request.
        FenrozaApiClient.getApi().requestAddaChat(chatRequestMessage.getFromUserId(), "", watchVideo, !watchVideo, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    chatRequestMessage.chatStatus = JoinRequestStatus.REQUESTED.value;
                    getMessagesAdapter().notifyDataSetChanged();
                    if(!watchVideo) {
                        FenrozaApp.showToast(LiveMeetupActivity.this, "Sent request for 5 coins");
                    }
                } else if (apiResponse != null && apiResponse.getAsJsonObject().has("error")) {
                    JsonObject responseJson = apiResponse.getAsJsonObject();
                    String errorCode = responseJson.get("error").getAsString();
                    // Lacking coins opens the payment screen; its result comes back under request
                    // code 202 and resends through pendingChatRequestMessage.
                    if(errorCode.equals("NO_ADDA_CASH")) {
                        Intent intent = new Intent(LiveMeetupActivity.this, ChatRequestScreen.class);
                        intent.putExtra("userName", chatRequestMessage.getFromUserFirstName());
                        intent.putExtra("id", chatRequestMessage.getFromUserId());
                        LiveMeetupActivity.this.startActivityForResult(intent, 202);
                    } else if(errorCode.equals("ALREADY_REQUSTED")) {
                        // An earlier request's status is copied onto the message; a REJECT status
                        // is shown as REQUESTED.
                        String requestStatus = responseJson.get("request_status").getAsString();
                        if(requestStatus.equals("REQUESTED")) {
                            chatRequestMessage.chatStatus = JoinRequestStatus.REQUESTED.value;
                        } else if (requestStatus.equals("APPROVED")) {
                            chatRequestMessage.chatStatus = JoinRequestStatus.APPROVED.value;
                        } else if (requestStatus.equals("REJECT")) {
                            chatRequestMessage.chatStatus = JoinRequestStatus.REQUESTED.value;
                        }
                        getMessagesAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(LiveMeetupActivity.this, "Something went wrong! Please try again.");
                // On a network failure the message goes back to BLANK, so the request can be made
                // again.
                chatRequestMessage.chatStatus = JoinRequestStatus.BLANK.value;
                getMessagesAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Slides the questions bar in or out, acting only when no slide is running and the bar is not
     * already in the target state. If the selection bar is visible, the bar is simply made
     * invisible, with no animation.
     */
    void toggleQuestionsBar(final boolean show) {
        if (!questionsBarAnimating && (!show || chatQuestionsBar.getVisibility() != View.VISIBLE)
                && (show || chatQuestionsBar.getVisibility() == View.VISIBLE)) {
            if (contextMenuTopBar.getVisibility() == View.VISIBLE) {
                chatQuestionsBar.setVisibility(View.INVISIBLE);
                return;
            }
            float dy = (float) chatQuestionsBar.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(chatQuestionsBar, "translationY",
                    new float[]{show ? -dy : 0.0F, !show ? -dy : 0.0F}).setDuration(250L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    questionsBarAnimating = true;
                    if (show) {
                        chatQuestionsBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    questionsBarAnimating = false;
                    if (!show) {
                        chatQuestionsBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * The list holds the sender id and then the first name, as onReportUserClicked builds it.
     */
    static void openReportUser(Context context, ArrayList<String> userInfo) {
        Intent intent = new Intent(context, ReportUserActivity.class);
        intent.putStringArrayListExtra("user_info", userInfo);
        context.startActivity(intent);
    }

    /**
     * Removes the user through REST and also emits remove_meetup_user. Other clients'
     * onMeetupRemovedUser then closes the removed user's screen. A null meetupId sends nothing.
     */
    private void removeUser(String meetupId, String userId) {
        if (meetupId != null) {
            FenrozaApiClient.getApi().removeMeetupUser(meetupId, userId, new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    getMessagesAdapter().clearSelection();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            JSONObject data = new JSONObject();
            try {
                data.put("room_id", roomId);
                data.put("moderator_user_id", AppPrefs.getUserId());
                data.put("is_moderator", AppPrefs.isModerator());
                data.put("remove_user_id", userId);
                if (socketClient != null) {
                    socketClient.emit("remove_meetup_user", data);
                }
            } catch (JSONException e) {
                CrashlyticsCore.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes through one REST call, then emits one socket event per message id; the selection
     * clears only when the REST call succeeds. A null meetupId sends nothing.
     */
    private void deleteMessages(String meetupId, ArrayList<String> messageIds) {
        if (meetupId != null) {
            FenrozaApiClient.getApi().removeMeetupMessages(meetupId, messageIds, new ArrayList<String>(), new retrofit.Callback() {
                @Override
                public void success(Object o, Response response) {
                    getMessagesAdapter().clearSelection();
                    contextMenuTopBar.hide();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            for (String messageId : messageIds) {
                JSONObject data = new JSONObject();
                try {
                    data.put("room_id", roomId);
                    data.put("from_user_id", AppPrefs.getUserId());
                    data.put("is_moderator", AppPrefs.isModerator());
                    data.put("message_id", messageId);
                    if (socketClient != null) {
                        socketClient.emit("delete_meetup_message", data);
                    }
                } catch (JSONException e) {
                    CrashlyticsCore.getInstance().logException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the text of the selected messages that are not deleted, one per line, in selection
     * order, and copies the result to the clipboard. If nothing is left, it shows a toast instead.
     * The selection is cleared either way.
     */
    private void copySelectedMessages() {
        MeetupChatAdapter adapter = getMessagesAdapter();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            MeetupMessage selectedItem = adapter.getItem(adapter.selectedPositions.get(i).intValue());
            if (!selectedItem.isDeleted()) {
                stringBuilder.append(selectedItem.getText());
                stringBuilder.append(System.getProperty("line.separator"));
            }
        }
        String copiedText = stringBuilder.toString();
        if (TextUtils.isEmpty(copiedText)) {
            Toast.makeText(this, R.string.nothing_copied, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", copiedText);
            assert clipboard != null;
            clipboard.setPrimaryClip(clip);
        }
        getMessagesAdapter().clearSelection();
    }
}
