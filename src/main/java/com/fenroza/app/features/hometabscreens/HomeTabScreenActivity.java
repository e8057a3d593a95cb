/*
 * Runs the four-page home screen: a ViewPager serves the views in tabScreens by index (0 profile,
 * 1 chat, 2 content, 3 notifications), and tabItems holds the footer item for each index.
 * selectTab restyles the header, footer, status bar and selection for a tab, then moves the pager
 * and shows the tab; swipes reach it through onPageSelected and selectTabIndex. During a swipe,
 * onPageScrolled blends header backgrounds and slides the header and footer, using the flags that
 * enterContentMode and exitContentMode set. onCreate builds the views, registers with EventBus,
 * caches server config in preferences, joins the online room and starts the ad timer; onDestroy
 * cancels the timers, unregisters and removes the socket listeners.
 */
package com.fenroza.app.features.hometabscreens;

import android.support.v4.view.PagerAdapter;
import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.esafirm.imagepicker.model.Image;
import com.facebook.ads.InterstitialAd;
import com.fenroza.app.AccountBackClickEvent;
import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AddaBillingManager;
import com.fenroza.app.AdsManager;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppComponent;
import com.fenroza.app.DeepLinkParser;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseTabView;
import com.fenroza.app.FriendsTabScreen;
import com.fenroza.app.GroupChatTabScreen;
import com.fenroza.app.NotificationsTabView;
import com.fenroza.app.ProfileHeaderView;
import com.fenroza.app.AppStateTracker;
import com.fenroza.app.AuthPassEvent;
import com.fenroza.app.CalloutEvent;
import com.fenroza.app.AddaCashUpdatedEvent;
import com.fenroza.app.ChatClient;
import com.fenroza.app.ClipboardChecker;
import com.fenroza.app.FenrozaApiClient;
import com.esafirm.imagepicker.features.ImagePicker;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.CreatePostParams;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.InterstitialLoadListener;
import com.fenroza.app.InvalidSessionEvent;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.LogoutEvent;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MeetupMessageNotificationEvent;
import com.fenroza.app.NewUpdateEvent;
import com.fenroza.app.NotificationCount;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.PositionRange;
import com.fenroza.app.PostParams;
import com.fenroza.app.ProfilePictureUpdatedEvent;
import com.fenroza.app.SessionState;
import com.fenroza.app.SocketClient;
import com.fenroza.app.SocketEvents;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.OnlineUsersTopBar;
import com.fenroza.app.custom.widgets.CustomViewPager;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ChatSelectionActivity;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.contactsync.ServiceContactSync;
import com.fenroza.app.features.feed.cardview.FriendsSuggestionsCard;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.service.FCMService;
import com.makefriends.status.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeTabScreenActivity extends MainActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it; when true, selectTab hides the preference dot on each
     * tab switch.
     */
    public static boolean shouldShowPrefDot = false;
    public ProfileHeaderView profileTab;
    /**
     * Points at one entry of tabScreens. It is null until the first selectTab call, which onCreate
     * makes, and getCurrentTab returns null until then.
     */
    public BaseTabView currentTabScreen;
    public HomeTabScreenHeaderBar headerBar;
    public View footerNavBar;
    public Handler uiHandler;
    public OnlineUsersTopBar onlineUsersBar;
    /**
     * Stored at tabScreens[2], the page that selectTab calls Content; package-private so
     * UserListCallback can hand it the loaded users.
     */
    FriendsTabScreen friendsTab;
    /**
     * Package-private so ChatSummaryCallback, in this package, can pass it the parsed summaries.
     */
    GroupChatTabScreen chatTab;
    NotificationsTabView notificationTab;
    Context activityContext;
    ImageView headerShadow;
    LottieAnimationView createPostButton;
    LinearLayout headerContainer;
    FrameLayout calloutLayout;
    View notifCountView;
    TextView msgNotifCountText;
    TranslateAnimation calloutAnimation;
    public View msgNotifView;
    boolean pendingRefresh = false;
    boolean tabsEnabled = true;
    /**
     * Both arrays are indexed by pager position: 0 profile, 1 chat, 2 content, 3 notifications.
     * The adapter's page count is tabItems.length, so the pager always has four pages, and
     * selectTab sets the selected state of all four items by these indices.
     */
    HomeTabItemView[] tabItems = new HomeTabItemView[4];
    BaseTabView[] tabScreens = new BaseTabView[4];
    /**
     * isContentShown and headerInContentMode are the two content-mode flags. enterContentMode and
     * exitContentMode set one or the other depending on isFromButton. onPageScrolled and selectTab
     * read them to pick the header drawable, the shadow visibility and the online bar's alpha.
     */
    boolean isContentShown = false;
    boolean headerInContentMode = false;
    /**
     * Fades msgNotifView from alpha 1 to 0 over 500 ms, then blanks its text and hides it. Android
     * still calls onAnimationEnd after a cancel, so the view ends up hidden either way. The cancel
     * path first puts alpha back to 1, so the badge is not part-transparent the next time it is
     * shown. NewPostsPromptListener posts this on uiHandler 5 s after its own animation ends.
     */
    public Runnable hideMsgNotifRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator anim = ObjectAnimator.ofFloat(msgNotifView, "alpha", 1.0f, 0.0f).setDuration(500);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    msgNotifCountText.setText(" ");
                    msgNotifView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    msgNotifView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim.start();
        }
    };
    /**
     * The same fade-and-hide sequence as hideMsgNotifRunnable, applied to the notification count
     * badge and its text.
     */
    Runnable hideNotifCountRunnable = new Runnable() {
        @Override
        public void run() {


            ObjectAnimator anim = ObjectAnimator.ofFloat(notifCountView, "alpha", 1.0f, 0.0f).setDuration(500);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    notifCountText.setText(" ");
                    notifCountView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    notifCountView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();


        }
    };
    private CustomViewPager viewPager;
    private HomeTabPagerAdapter pagerAdapter;
    private LinearLayout headerBackButton;
    private LinearLayout profileIconLayout;
    private ImageView notificationButton;
    private FrameLayout notificationContainer;
    private TextView notificationCountText;
    private ImageView inviteButton;
    private FrameLayout inviteContainer;
    private View backdrop;
    private ImageView calloutCrossIcon;
    private TextView notifCountText;
    private User user;
    private FriendsSuggestionsCard.FriendsAdapter suggestionCallback;
    private int suggestionPosition;
    /**
     * Opens a 3-second window in onBackPressed; a second back press inside that window sends the
     * task to the background.
     */
    private boolean backPressPending = false;
    /**
     * The create-post animation's end listener sets this to true only when a run finishes while
     * the screen is paused; onResume then replays the animation.
     */
    boolean logoAnimationDone = false;
    boolean isScreenResumed = true;
    /**
     * onDestroy cancels both timers, and a cancelled java.util.Timer rejects any further schedule
     * call.
     */
    private Timer pollTimer = new Timer();
    private Timer interstitialTimer = new Timer();
    /**
     * Matters only in the first app session (stored session count 1). Until the first onStop sets
     * it, onPause and onResume return before doing their work.
     */
    private boolean wasStopped = false;
    private Uri imageUri;

    /**
     * Taken from the launch intent. When true, onCreate opens Chat unless tab 3 was requested, and
     * onNewIntent re-reads the tab index with a default of 1.
     */
    private Boolean afterLanguageChange = false;

    /**
     * Called from the online users bar's alpha listener, so the header shadow fades together with
     * that bar.
     */
    private void setHeaderAlpha(float alpha) {
        headerShadow.setAlpha(alpha);
    }

    private void onInviteButtonClick(View v) {
        openInvite();
    }

    private void onInviteCountClick(View v) {
        openInvite();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops both timers and the shared ad timer so no scheduled task runs against a destroyed
     * activity, and removes its online handlers from the app-wide socket.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        friendsTab.onDetach();
        chatTab.onDetach();
        pollTimer.cancel();
        pollTimer.purge();
        interstitialTimer.cancel();
        interstitialTimer.purge();
        AdsManager.cancelAdTimer();
        // Matches the register call in onCreate; without it the bus would keep delivering events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
        ((FenrozaApp) getApplication()).getSocketClient().off("add_to_online", onlineListener)
                .off("remove_from_online", offlineListener);

    }


    @Override
    public void onStop() {
        super.onStop();
        // In the first session, the first stop only sets wasStopped; from then on onPause and
        // onResume run in full. In later sessions, or when the count key is missing (default 2),
        // this does nothing.
        if (AppPrefs.getPreferences().getLong("key_app_session_count", 2) == 1 && !wasStopped) {
            wasStopped = true;
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When opened from a push, clears the stored message-push flag and the shown message
        // notification. selectTabIndex repeats this for index 2 and for out-of-range indices.
        if (launchedFromNotification) {
            AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", false);
            AppPrefs.editor.commit();
            FCMService.clearMessageNotification(this);
        }

        afterLanguageChange = getIntent().getBooleanExtra("KEY_IS_AFTER_LANGUAGE_CHANGE", false);

        // First session only: opens the intro story on top of this screen with no transition and
        // 0,0 as the reveal origin. This screen keeps being built underneath.
        if (AppPrefs.getPreferences().getLong("key_app_session_count", 2) == 1) {
            Intent i = new Intent(HomeTabScreenActivity.this, UserStoryActivity.class);
            i.putExtra("intro_story", true);
            i.putExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
            i.putExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
            ActivityCompat.startActivity(HomeTabScreenActivity.this, i, null);
            overridePendingTransition(0, 0);
        }


        this.uiHandler = new Handler();

        EventBus.getDefault().register(this);
        this.activityContext = this;

        // The casts unbox directly, so each of these three keys must be present with a Boolean or
        // Integer value, or this throws NullPointerException or ClassCastException.
        HashMap<String, Object> appSettingsMap = AppPrefs.getSettingsMap();
        final Long sessionCounts = AppPrefs.getAppSessionCount();
        boolean isApplicationRated = (boolean) appSettingsMap.get("key_is_app_rated");
        int firstSessionRateApp = (int) appSettingsMap.get("key_first_request_rate_app_session");
        int rateFrequency = (int) appSettingsMap.get("key_request_rate_app_frequency");

        // First session only: rechecks authentication and, when the response passes, saves the
        // returned user to preferences; a failure is ignored.
        if (sessionCounts.intValue() == 1) {
            FenrozaApiClient.getApi().checkAuthentication(324, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse apiResp = (ApiResponse) o;
                    if (!FenrozaApiClient.isPassResponse(apiResp, response)) {
                        return;
                    }
                    AppPrefs.saveUser(apiResp);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

        setContentView(R.layout.activity_home_tab_screen);


        this.viewPager = (CustomViewPager) findViewById(R.id.view_pager);


        // Keeps one page on each side of the current one attached, so neighbouring tab views stay
        // alive during swipes.
        this.viewPager.setOffscreenPageLimit(1);

        headerContainer = (LinearLayout) findViewById(R.id.container_header);
        headerShadow = (ImageView) findViewById(R.id.iv_header_shadow);
        this.headerBar = (HomeTabScreenHeaderBar) findViewById(R.id.header_bar);

        // The title, its arrow and the title layout get identical handlers. On the chat tab they
        // hide the language indicator and set MainActivity.isSyncPending, which stops selectTab's
        // Chat branch from showing the indicator again.
        if (headerBar.titleView != null) {
            headerBar.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTabScreen != null && currentTabScreen.equals(chatTab)) {
                        HomeTabScreenActivity.this.headerBar.setLanguageIndicatorVisibility(false);
                        MainActivity.isSyncPending = true;
                        FenrozaApp.logEvent("Chat Tab Screen");
                    }
                }
            });
        }
        if (headerBar.arrowView != null) {
            headerBar.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTabScreen != null && currentTabScreen.equals(chatTab)) {
                        HomeTabScreenActivity.this.headerBar.setLanguageIndicatorVisibility(false);
                        MainActivity.isSyncPending = true;
                        FenrozaApp.logEvent("Chat Tab Screen");
                    }
                }
            });
        }
        if (headerBar.titleLayout != null) {
            headerBar.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTabScreen != null && currentTabScreen.equals(chatTab)) {
                        HomeTabScreenActivity.this.headerBar.setLanguageIndicatorVisibility(false);
                        MainActivity.isSyncPending = true;
                        FenrozaApp.logEvent("Chat Tab Screen");
                    }
                }
            });
        }
        this.onlineUsersBar = (OnlineUsersTopBar) findViewById(R.id.online_users_top_bar);
        // The online bar reports its alpha, and that value is copied onto the header shadow.
        onlineUsersBar.setAlphaChangeListener(alpha -> setHeaderAlpha(alpha));

        this.footerNavBar = findViewById(R.id.footer_nav_bar);

        this.createPostButton = (LottieAnimationView) findViewById(R.id.create_post_button);

        // The animation is loaded now but first played 30 s later with repeat count 3. The
        // listener is added at that point, so logoAnimationDone reflects only the delayed run and
        // later replays.
        createPostButton.setAnimation("gallery_icon.json");
        createPostButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                createPostButton.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // True only when a run ends while the activity is paused, so onResume
                        // knows to replay; a run that ends while resumed clears it.
                        logoAnimationDone = !isScreenResumed;

                    }
                });
                createPostButton.setAnimation("gallery_icon.json");
                createPostButton.setRepeatCount(3);
                createPostButton.playAnimation();
            }
        }, 30000);


        createPostButton.setOnClickListener(this);
        backdrop = this.findViewById(R.id.backdrop);

        // Both badges are inflated without a parent, so they get explicit WRAP_CONTENT params
        // here. They start invisible and are added to content_view further down.
        notifCountView = LayoutInflater.from(this).inflate(R.layout.notification_count_view, null);
        notifCountText = (TextView) notifCountView.findViewById(R.id.notif_count_text);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notifCountView.setLayoutParams(params);
        notifCountView.setVisibility(View.INVISIBLE);

        msgNotifView = LayoutInflater.from(this).inflate(R.layout.msg_notif_view, null);
        msgNotifCountText = (TextView) msgNotifView.findViewById(R.id.notif_count_text);
        msgNotifView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        msgNotifView.setVisibility(View.INVISIBLE);


        // Each tab view goes into tabScreens at its pager index, and its footer item goes into
        // tabItems at the same index; the footer items tell onClick which TabType they stand for.
        this.chatTab = new GroupChatTabScreen(this);
        this.tabScreens[1] = this.chatTab;

        HomeTabItemView groupChatTab = (HomeTabItemView) this.findViewById(R.id.tab_group_chat);
        groupChatTab.setTab(HomeTabItemView.TabType.Chat);
        this.tabItems[1] = groupChatTab;

        this.friendsTab = new FriendsTabScreen(this);
        this.tabScreens[2] = this.friendsTab;

        HomeTabItemView friendsTab = (HomeTabItemView) this.findViewById(R.id.tab_friends);
        friendsTab.setTab(HomeTabItemView.TabType.Content);
        this.tabItems[2] = friendsTab;
        // No adapter is set yet, so getCurrentItem is 0 and getCurrentTabType falls to its
        // default, Chat. The title starts with Chat's label until selectTab replaces it.
        headerBar.setHeaderTitle(this.getCurrentTabType().style.label);
        this.notificationTab = new NotificationsTabView(this);
        this.tabScreens[3] = this.notificationTab;

        HomeTabItemView notificationTab = (HomeTabItemView) findViewById(R.id.tab_notification);
        notificationTab.setTab(HomeTabItemView.TabType.notification);
        this.tabItems[3] = notificationTab;

        profileTab = new ProfileHeaderView(this);
        tabScreens[0] = profileTab;
        HomeTabItemView profileTab = (HomeTabItemView) findViewById(R.id.tab_profile);
        profileTab.setTab(HomeTabItemView.TabType.profile);
        tabItems[0] = profileTab;


        // The adapter is attached only after all four slots in tabScreens are filled, because
        // instantiateItem reads them by position.
        this.pagerAdapter = new HomeTabPagerAdapter();


        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int lastPosition;
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Position 0 means the swipe is between profile and chat; positionOffset goes from
                // 0 at profile to 1 at chat. The footer is pushed down by its height times (1 −
                // offset), and the header is pulled up by the same share of its own height. For
                // example, a 150 px footer at offset 0.4 sits 150 − 60 = 90 px low. In header
                // content mode, the content drawable's alpha follows the offset, so 0.5 gives 127.
                if (position == 0) {
                    if (headerInContentMode) {
                        headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));
                        headerBar.getBackground().setAlpha((int) (positionOffset * 255));
                        onlineUsersBar.setAlpha(0);
                        headerShadow.setVisibility(View.INVISIBLE);

                    }
                    HomeTabScreenActivity.this.footerNavBar.setTranslationY(HomeTabScreenActivity.this.footerNavBar.getHeight() - (int) (HomeTabScreenActivity.this.footerNavBar.getHeight() * positionOffset));
                    HomeTabScreenActivity.this.headerContainer.setTranslationY(-(headerContainer.getHeight() - (int) (headerContainer.getHeight() * positionOffset)));
                } else if (position == 1) {
                    // Between chat and content, nothing changes when both flags are set. With only
                    // isContentShown, the online bar fades out as the offset grows. From 0.75 to
                    // 0.95 the content drawable is used; below 0.75 the header drawable is used
                    // with alpha (1 − offset)·255, so 0.5 gives 127. An offset of exactly 0 or
                    // 0.75, or of 0.95 and above, leaves the header as it was.
                    if (headerInContentMode && isContentShown) {
                        return;
                    } else if (isContentShown) {
                        onlineUsersBar.setAlpha(1 - positionOffset);
                        if (0.95f > positionOffset && positionOffset > 0.75f) {
                            headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));
                            headerShadow.setVisibility(View.INVISIBLE);
                        } else if (0.75f > positionOffset && positionOffset > 0f) {
                            headerBar.setBackground(getResources().getDrawable(R.drawable.header_animation_drawable));
                            headerBar.getBackground().setAlpha((int) ((1 - positionOffset) * 255));
                            headerShadow.setVisibility(View.INVISIBLE);
                        }
                    } else if (headerInContentMode == true) {
                        // With only headerInContentMode set, the blend runs the other way: the
                        // bar's alpha equals the offset, and the split point is 0.25 instead of
                        // 0.75.
                        onlineUsersBar.setAlpha(0 + positionOffset);
                        if (0.95f > positionOffset && positionOffset > 0.25f) {
                            headerBar.setBackground(getResources().getDrawable(R.drawable.header_animation_drawable));
                            headerShadow.setVisibility(View.INVISIBLE);
                        } else if (0.25f > positionOffset && positionOffset > 0f) {
                            headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));
                            headerShadow.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (position == 2) {
                    // Between content and notifications, the header blends only while
                    // isContentShown is set. From 0.25 to 0.95 it uses the plain header drawable
                    // with alpha offset·255; below 0.25 it uses the content header drawable with
                    // alpha (1 − offset)·255, so 0.1 gives 229.
                    if (!isContentShown) {
                        return;
                    } else if (0.95f > positionOffset && positionOffset > 0.25f) {
                        headerBar.setBackground(getResources().getDrawable(R.drawable.header_bar_drawable));
                        headerBar.getBackground().setAlpha((int) (positionOffset * 255));
                        GradientDrawable anim = new GradientDrawable();
                        headerShadow.setVisibility(View.INVISIBLE);
                    } else if (0.25f > positionOffset && positionOffset > 0f) {
                        headerBar.setBackground(getResources().getDrawable(R.drawable.content_header_drawable));
                        headerBar.getBackground().setAlpha((int) ((1 - positionOffset) * 255));
                        headerShadow.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {

                // Whenever a page settles, whether by swipe or by setCurrentItem, it goes through
                // selectTabIndex, so the header and footer are restyled the same way as for a tap.
                HomeTabScreenActivity.this.selectTabIndex(position);
                lastPosition = position;

            }

        });

        this.profileIconLayout = (LinearLayout) findViewById(R.id.ll_profile_icon);
        // Both the icon layout and the icon move the pager to page 0; selectTab for profile then
        // runs through onPageSelected if the page actually changes.
        this.profileIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeTabScreenActivity.this.openProfileTab();
            }
        });

        findViewById(R.id.profile_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeTabScreenActivity.this.openProfileTab();
            }
        });

        this.notificationContainer = (FrameLayout) headerBar.findViewById(R.id.notification_container);
        this.notificationButton = (ImageView) findViewById(R.id.notification_button);
        this.notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeTabScreenActivity.this.selectTab(HomeTabItemView.TabType.notification);
            }
        });
        this.notificationCountText = (TextView) headerBar.findViewById(R.id.textview_notification_count);

        this.headerBackButton = (LinearLayout) headerBar.findViewById(R.id.back_button);
        // Acts only on the notifications tab, where selectTab shows this button, and returns to
        // Content as onBackPressed does.
        this.headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeTabScreenActivity.this.currentTabScreen == HomeTabScreenActivity.this.notificationTab) {
                    HomeTabScreenActivity.this.selectTab(HomeTabItemView.TabType.Content);
                }
            }
        });

        this.inviteContainer = (FrameLayout) headerBar.findViewById(R.id.invite_container);
        this.inviteButton = (ImageView) findViewById(R.id.invite_button);
        this.inviteButton.setOnClickListener(v -> onInviteButtonClick(v));

        TextView textCount = (TextView) headerBar.findViewById(R.id.textview_invite_count);
        textCount.setOnClickListener(v -> onInviteCountClick(v));

        this.refreshProfilePic();

        // Choosing the start tab: 3 always opens notifications. Content opens only when 2 is
        // requested, the session count is at least 2 and this is not a language-change restart;
        // every other case opens Chat. The session count defaults to 0 here, so a missing key also
        // gives Chat, and tab 2 in session 1 opens Chat.
        int whichTab = getIntent().getIntExtra("keyWhichTab", 0);

        if (whichTab == 3) {

            this.selectTab(HomeTabItemView.TabType.notification);
        } else if (AppPrefs.getPreferences().getLong("key_app_session_count", 0) >= 2 && !afterLanguageChange) {
            if (whichTab == 2) {
                this.selectTab(HomeTabItemView.TabType.Content);
            } else
                this.selectTab(HomeTabItemView.TabType.Chat);
        } else {
            this.selectTab(HomeTabItemView.TabType.Chat);
        }

        // Only the chat and content footer items and the header bar use this activity's onClick;
        // the profile and notification items get no listener here.
        friendsTab.setOnClickListener(this);
        groupChatTab.setOnClickListener(this);
        this.headerBar.setOnClickListener(this);

        Gson jsonMapper = new Gson();

        // Fetches page 1 of meetups, wraps each item in MeetupData in response order, and stores
        // the list as Gson JSON under KEY_GROUP_CHAT_DATA. A non-passing response or a failure
        // leaves the stored value as it was.
        FenrozaApiClient.getApi().getMeetups(1, new Callback() {
            @Override
            public void success(Object o, Response response) {

                if (!FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                    return;
                }
                JsonObject data = ((ApiResponse) o).getAsJsonObject();

                ArrayList<MeetupData> meetupsList = new ArrayList<>();
                JsonArray meetupLst = data.getAsJsonArray("meetups");
                for (int i = 0; i < meetupLst.size(); i++) {

                    meetupsList.add(i, new MeetupData(meetupLst.get(i).getAsJsonObject()));
                }

                String json = jsonMapper.toJson(meetupsList);
                AppPrefs.editor.putString("KEY_GROUP_CHAT_DATA", json).commit();

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        ViewGroup contentRoot = (ViewGroup) findViewById(R.id.content_view);
        contentRoot.addView(notifCountView);
        contentRoot.addView(msgNotifView);
        // Posted so that widths and heights are measured first. The badge is centred over the chat
        // item: x = item x + item width/2 − badge width/2 in integer pixels, so a 180 px item at
        // 200 with a 120 px badge gives 200 + 90 − 60 = 230. It is raised 55 dp plus the count
        // badge's height above the footer's bottom edge.
        contentRoot.post(new Runnable() {
            @Override
            public void run() {
                msgNotifView.setX(tabItems[1].getX() + tabItems[1].getWidth() / 2 - msgNotifView.getWidth() / 2);
                msgNotifView.setY(footerNavBar.getY() + footerNavBar.getHeight() - PixelUtils.toPixels(activityContext, 55) - notifCountView.getHeight());

            }
        });

        // Copies eight credit amounts into preferences. All values are read before any put. A
        // missing key makes getAsJsonPrimitive return null and getAsInt throw, so either all eight
        // are committed together or none are.
        FenrozaApiClient.getApi().getCreditsConfig(new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResp = (ApiResponse) o;
                if (!FenrozaApiClient.isPassResponse(apiResp, response)) {
                    return;
                }

                JsonObject featureCredits = apiResp.getAsJsonObject();

                int SIGN_UP_COINS = featureCredits.getAsJsonPrimitive("sign_up").getAsInt();
                int ACTIVE_USER_COINS = featureCredits.getAsJsonPrimitive("active_user").getAsInt();
                int DAILY_ACTIVE_USER_COINS = featureCredits.getAsJsonPrimitive("daily_active").getAsInt();
                int LIKE_COINS = featureCredits.getAsJsonPrimitive("like").getAsInt();
                int INVITE_FRIEND_COINS = featureCredits.getAsJsonPrimitive("invite_friend").getAsInt();
                int CHAT_REQUEST_COINS = featureCredits.getAsJsonPrimitive("chat_request").getAsInt();
                int CREATE_MEETUP_COINS = featureCredits.getAsJsonPrimitive("create_meetup").getAsInt();
                int JOIN_MEETUP_COINS = featureCredits.getAsJsonPrimitive("join_meetup").getAsInt();

                AppPrefs.editor.putInt("KEY_SIGN_UP_CREDITS", SIGN_UP_COINS);
                AppPrefs.editor.putInt("KEY_ACTIVE_USER_CREDITS", ACTIVE_USER_COINS);
                AppPrefs.editor.putInt("KEY_DAILY_ACTIVE_CREDITS", DAILY_ACTIVE_USER_COINS);
                AppPrefs.editor.putInt("KEY_LIKE_CREDITS", LIKE_COINS);
                AppPrefs.editor.putInt("KEY_INVITE_FREIND_CREDITS", INVITE_FRIEND_COINS);
                AppPrefs.editor.putInt("KEY_CHAT_REQUEST_CREDIT", CHAT_REQUEST_COINS);
                AppPrefs.editor.putInt("KEY_CREATE_MEETUP_CREDITS", CREATE_MEETUP_COINS);
                AppPrefs.editor.putInt("KEY_JOIN_MEETUP_CREDITS", JOIN_MEETUP_COINS);
                AppPrefs.editor.commit();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        FenrozaApiClient.markMessagesReceived();
        // Deferred through the header's message queue, so the unseen-notification refresh runs
        // after onCreate has returned.
        headerBar.post(new Runnable() {
            @Override
            public void run() {
                FenrozaApiClient.refreshUnseenNotifications();
            }
        });
        ServiceContactSync.start(this);
        joinOnlineRoom();

        final HomeTabScreenActivity activity = this;

        // The interval and first delay are stored in seconds and converted to milliseconds here;
        // an interval of 0 turns the scheduled ads off. For example, 120 with the default delay of
        // 30 gives a first run at 30000 ms and then one every 120000 ms.
        int scheduled_ad_interval = AppPrefs.getPreferences().getInt("schedule_interstitial_ad_time", 0);
        int initialDelay = AppPrefs.getPreferences().getInt("schedule_interstitial_ad_time_delay", 30) * 1000;

        scheduled_ad_interval = scheduled_ad_interval * 1000;

        if (scheduled_ad_interval != 0) {
            // A TimerTask runs on the timer's own thread, so the ad work moves to the UI thread.
            // Each run destroys the previous interstitial before loading a new one, and does
            // nothing when AppStateTracker disallows ads.
            interstitialTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        if (AppStateTracker.isAdAllowed()) {
                            if (interstitialAd != null)
                                interstitialAd.destroy();
                            interstitialAd = new InterstitialAd(activity, getResources().getString(R.string.facebook_ad_unit_id_interstitial_scheduled));
                            interstitialAd.setAdListener(new InterstitialLoadListener(activity));
                            interstitialAd.loadAd();
                        }
                    });
                }
            }, initialDelay, scheduled_ad_interval);
        }

        AdsManager.restartAdTimer();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The billing manager sees the result first, and super sees it only when billing did not
        // handle it. The checks below run in both cases.
        if (!AddaBillingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Every branch below needs a successful result that carries data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 99) {

            if (data.getBooleanExtra("friends", false)) {
                this.selectTab(HomeTabItemView.TabType.Content);
            }


        } else if (requestCode == 202) { // chatRequest

            data.getStringExtra("id");

            // The returned intent must carry an action, because equals is called on it. Watching a
            // video and paying with coins are passed as opposite flags, and an empty video id is
            // sent.
            final boolean fromWatchVideo = data.getAction().equals(ChatRequestScreen.watchVideoAction);

            // The target user, list position and adapter are copied from fields now, so the
            // callbacks use the values current at this result even if the fields change in the
            // meantime.
            final User user = this.user;
            final int position = suggestionPosition;
            final FriendsSuggestionsCard.FriendsAdapter callback = suggestionCallback;
            final String videoId = "";

            FenrozaApiClient.getApi().requestAddaChat(user.id, videoId, fromWatchVideo, !fromWatchVideo, new Callback() {

                @Override
                public void failure(RetrofitError error) {

                    FenrozaApp.showToast(activityContext, "Something went wrong! Please try again.");
                    // On failure, the user's chat status is reset to BLANK.
                    user.chatStatus = JoinRequestStatus.BLANK.value;
                }

                @Override
                public void success(Object object, Response response) {

                    ApiResponse apiResp = (ApiResponse) object;
                    // A passing response marks the user REQUESTED, shows a coin toast unless the
                    // request came from a video, and removes the suggestion at the saved position.
                    if (FenrozaApiClient.isPassResponse(apiResp, response)) {
                        user.chatStatus = JoinRequestStatus.REQUESTED.value;
                        if (!fromWatchVideo)
                            FenrozaApp.showToast(activityContext, "Sent request for 5 coins");
                        callback.removeItem(position);
                    } else if (apiResp != null && apiResp.getAsJsonObject().has("error")) {
                        JsonObject user_coins = apiResp.getAsJsonObject();
                        String error = user_coins.getAsJsonPrimitive("error").getAsString();
                        // This error reopens ChatRequestScreen with request code 202, so its
                        // result comes back through this same branch.
                        if (error.equals("NO_ADDA_CASH")) {
                            Intent creditsIntent = new Intent(activityContext, ChatRequestScreen.class);
                            creditsIntent.putExtra("userName", user.firstName);
                            creditsIntent.putExtra("id", user.id);
                            HomeTabScreenActivity.this.startActivityForResult(creditsIntent, 202);
                        } else if (error.equals("ALREADY_REQUSTED")) {
                            // The server's request_status is copied into the user; any value other
                            // than the three listed leaves chatStatus unchanged.
                            String statusString = user_coins.getAsJsonPrimitive("request_status").getAsString();
                            if (statusString.equals("REQUESTED")) {
                                user.chatStatus = JoinRequestStatus.REQUESTED.value;
                            } else if (statusString.equals("APPROVED")) {
                                user.chatStatus = JoinRequestStatus.APPROVED.value;
                            } else if (statusString.equals("REJECT")) {
                                user.chatStatus = JoinRequestStatus.REJECT.value;
                            }
                        }
                    }
                }

            });
        }

        // Runs independently of the request-code branches above. A picked image is sent as a file
        // Uri to ChatSelectionActivity; an empty pick does nothing.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);
            if (image == null) {
                return;
            }
            // Lets the file:// Uri below be handed to another activity.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            this.imageUri = Uri.fromFile(new File(image.getPath()));

            Intent chatIntent = new Intent(this, ChatSelectionActivity.class);
            chatIntent.putExtra("imageUri", imageUri);
            startActivity(chatIntent);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // API 21 and up only; the returned data goes to the friends tab's stories header when that
        // header exists.
        if (Build.VERSION.SDK_INT >= 21) {
            if (!(this.chatTab == null || friendsTab.storiesHeader == null))
                friendsTab.storiesHeader.handleStoryIntent(data);
        }
    }

    @Override
    public void onBackPressed() {

        // Back on notifications returns to Content, and back on profile returns to Chat. On other
        // tabs the first press shows a toast and opens a 3 s window; a second press inside it
        // moves the task to the background instead of finishing the activity.
        if (this.currentTabScreen == this.notificationTab) {
            this.selectTab(HomeTabItemView.TabType.Content);
        } else if (this.currentTabScreen == this.profileTab) {
            this.selectTab(HomeTabItemView.TabType.Chat);
        } else {
            Toast toast = Toast.makeText(this, R.string.doubleback_exit_message, Toast.LENGTH_SHORT);
            if (this.backPressPending) {
                toast.cancel();
                this.moveTaskToBack(true);
                return;
            }
            this.backPressPending = true;
            toast.show();
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    HomeTabScreenActivity.this.backPressPending = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // The same first-session skip as onResume: until wasStopped is set, pausing leaves
        // isDataLoaded, isScreenResumed and the tabs untouched.
        if (AppPrefs.getPreferences().getLong("key_app_session_count", 2) == 1 && !wasStopped) {
            return;
        }

        // Setting isScreenResumed to false here is what lets the create-post animation's end
        // listener set logoAnimationDone.
        isDataLoaded = false;
        isScreenResumed = false;
        this.tabScreens[2].onPause();
        this.tabScreens[1].onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);

        if (intent == null) {
            return;
        }

        // Without a tab extra, the content tab (index 2) is opened.
        int whichTab = 2;

        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("launched_from_notification")) {
                launchedFromNotification = intent.getExtras().getBoolean("launched_from_notification");
            }
            if (intent.getExtras().containsKey("keyWhichTab")) {
                whichTab = intent.getExtras().getInt("keyWhichTab", 2);
            }

            // Reads getIntent(), which setIntent above already points at the new intent. After a
            // language change the index is re-read with a default of 1, so a missing keyWhichTab
            // opens Chat instead of Content.
            afterLanguageChange = getIntent().getBooleanExtra("KEY_IS_AFTER_LANGUAGE_CHANGE", false);
            if (afterLanguageChange == true) {
                whichTab = intent.getExtras().getInt("keyWhichTab", 1);
            }

        }

        this.selectTabIndex(whichTab);
        // Opening notifications posts a count of 1; appNotificationEventReceiver applies it only
        // while the footer tab row is visible.
        if (whichTab == 3) {
            EventBus.getDefault().post(new NotificationCount(1));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped in the first session until the first onStop, matching onPause.
        if (AppPrefs.getPreferences().getLong("key_app_session_count", 2) == 1 && !wasStopped) {
            return;
        }

        isDataLoaded = true;

        // The refresh flag is cleared before recreate so that the new instance does not recreate
        // again; the rest of this method still runs on the old instance.
        if (AppPrefs.isLocaleRefreshRequired()) {
            AppPrefs.editor.putBoolean("refresh_view_to_change_locale", false).commit();
            recreate();
        }
        FenrozaApp.onAppResume();
        // onHidden is called on tabs 2, 0 and 1; the notifications tab is not included.
        if (this.tabScreens[2] != null) {
            this.tabScreens[2].onHidden();
        }
        if (this.tabScreens[0] != null) {
            this.tabScreens[0].onHidden();
        }
        if (this.tabScreens[1] != null) {
            this.tabScreens[1].onHidden();
        }

        // Restores the signed-in user from the cached JSON when the in-memory copy is null and a
        // cached copy exists.
        if (null == SessionState.currentUser) {
            String userData = AppPrefs.getPreferences().getString("KEY_LOGGED_USER_JSON", null);

            if (null != userData) {
                JsonParser jsonParser = new JsonParser();
                SessionState.currentUser = new User(jsonParser.parse(userData).getAsJsonObject());

            }
        }

        // Picks a random period of 100 to 399 seconds, since nextInt(300) gives 0–299; for
        // example, 50 gives 150 s = 150000 ms. Every period the chat item gets its pink dot, and
        // selecting Chat clears it 500 ms later. Each resume adds another such task to pollTimer.
        int minTime = 100;
        int maxTime = minTime + new Random().nextInt(300);
        long interval = maxTime * 1000;
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> tabItems[1].setDotVisibility(true, "PINK_DOT"));

            }
        }, interval, interval);


        // The first resume marks onboarding as done and logs it once.
        if (!AppPrefs.isOnboarded()) {

            AppPrefs.editor.putBoolean("is_onboarded", true).commit();
            FenrozaApp.logEvent("OnBoarded");
        }


        if (this.notificationTab != null) {
            final boolean isConnectedToNetwork = FenrozaApiClient.isNetworkAvailable(getApplicationContext());
            if (!isConnectedToNetwork) {
                this.notificationTab.updatePrompt(false);
            } else {
                this.notificationTab.updatePrompt(true);
            }
        }



        // Reads the first clipboard item's text, or an empty string if there is no clip or no
        // text, and extracts a URL from it when one is present.
        ClipboardChecker.check(this);

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String clipboardText = "";
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence clipboardSequence = clip.getItemAt(0).getText();
            if (clipboardSequence != null) {
                clipboardText = clipboardSequence.toString();
            }
        }
        String text = clipboardText;
        String strippedURL = "";
        if (TextFormatter.containsUrl(text)) {
            strippedURL = TextFormatter.extractUrl(text);
        }

        String lastPostFromLink = (String) AppPreferences.getValue("KEY_LAST_POST_FROM_LINK", "STRING");
        // Offers a post from the link only when a URL was found, it differs from the last one
        // offered, and this is not the first session. Because the URL is stored, copying link X
        // gives true on one resume and false on the next while X is still copied. The show flag is
        // written on every resume, so it also turns false again.
        boolean createPostFromLink = !strippedURL.isEmpty() && !strippedURL.equals(lastPostFromLink) && AppPrefs.getAppSessionCount() != 1;
        if (createPostFromLink) {
            AppPreferences.putValue("KEY_LAST_POST_FROM_LINK", strippedURL, "STRING");
        }
        AppPreferences.putValue("KEY_SHOW_POST_FROM_LINK", createPostFromLink, "BOOLEAN");

        isScreenResumed = true;
        // Replays the create-post animation if its last run finished while the screen was paused.
        if (logoAnimationDone) {
            createPostButton.setRepeatCount(3);
            createPostButton.playAnimation();
        }

    }

    @Override
    public void onClick(View view) {

        // A footer item for a different tab switches to that tab and logs its label when the label
        // is non-empty; tapping the current tab's item scrolls that tab to the top.
        if (view instanceof HomeTabItemView) {

            HomeTabItemView.TabType tabType = ((HomeTabItemView) view).getTabItem();
            if (tabType != this.getCurrentTab()) {
                this.selectTab(tabType);

                if (!TextUtils.isEmpty((CharSequence) tabType.style.label)) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("Tab", tabType.style.label);
                    FenrozaApp.logEvent("Footer Tab", hashMap);
                }
            } else {
                this.currentTabScreen.onScrollToTop();
            }
        } else {
            switch (view.getId()) {
                // Opens the image picker; the pick is handled in onActivityResult's ImagePicker
                // branch.
                case R.id.create_post_button: {
                    ImagePicker.create(this).start();
                    FenrozaApp.logEvent("Clicked on Create Post");
                    break;
                }
                case R.id.header_bar: {
                    this.currentTabScreen.onScrollToTop();
                    break;
                }


            }
        }
    }

    /**
     * Only pager page 2 maps to Content; the profile, chat and notifications pages all report
     * Chat.
     */
    public final HomeTabItemView.TabType getCurrentTabType() {
        switch (this.viewPager.getCurrentItem()) {
            case 2:
                return HomeTabItemView.TabType.Content;
            default:
                return HomeTabItemView.TabType.Chat;

        }
    }

    /**
     * Serves the prebuilt tab views. Each view is its own page key, so isViewFromObject is an
     * identity check and destroyItem just removes the view from the container. An empty slot adds
     * nothing and returns null.
     */
    final class HomeTabPagerAdapter extends PagerAdapter {
        public final Object instantiateItem(ViewGroup container, int position) {
            BaseTabView tabView = HomeTabScreenActivity.this.tabScreens[position];
            if (tabView != null) {
                container.addView(tabView);
            }
            return tabView;
        }

        public final int getCount() {
            return HomeTabScreenActivity.this.tabItems.length;
        }

        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public final CharSequence getPageTitle(int position) {
            return "";
        }
    }


    /**
     * Sets the screen name under the '&cd' field, sends a hit built by DeepLinkBuilder, and
     * flushes queued events.
     */
    private void trackScreen(String screenTitle) {
        AppComponent appComponent = ((FenrozaApp) getApplication()).getAppComponent();
        appComponent.set("&cd", screenTitle);
        appComponent.send(new DeepLinkParser.DeepLinkBuilder().build());
        FenrozaApp.flushEvents(this);
    }

    /**
     * Maps pager indexes to tabs. Index 2 and any index outside 0–3 open Content; when launched
     * from a notification, both first clear the stored message-push flag and the shown
     * notification.
     */
    public final void selectTabIndex(int tabIndex) {
        switch (tabIndex) {
            case 0:
                this.selectTab(HomeTabItemView.TabType.profile);
                break;
            case 1:
                this.selectTab(HomeTabItemView.TabType.Chat);
                break;
            case 2:
                if (launchedFromNotification) {
                    AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", false);
                    AppPrefs.editor.commit();
                    FCMService.clearMessageNotification(this);
                }
                this.selectTab(HomeTabItemView.TabType.Content);
                break;
            case 3:
                this.selectTab(HomeTabItemView.TabType.notification);
                break;
            default:
                if (launchedFromNotification) {
                    AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", false);
                    AppPrefs.editor.commit();
                    FCMService.clearMessageNotification(this);
                }
                this.selectTab(HomeTabItemView.TabType.Content);
                break;
        }
    }


    /**
     * Common setup for every tab: from API 19 the window is laid out full-screen, and on 19–20 the
     * status bar is made translucent. The root view gets status-bar padding here, but every branch
     * below sets it back to 0 and gives that padding to the header bar, so the header draws behind
     * the status bar.
     */
    public final void selectTab(HomeTabItemView.TabType tabType) {

        final Window window = this.getWindow();
        int newTabIndex = 0;

        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setTranslucentStatusBar(true);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        final View rootView = this.findViewById(R.id.root_view);
        int statusBarHeight = TextFormatter.getStatusBarHeight(this);
        rootView.setPadding(0, statusBarHeight, 0, 0);

        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }

        // Resets the header, shadow, footer, header buttons and header translation to the default
        // layout; the profile and notification branches then hide or move the parts they do not
        // use.
        this.headerBar.setVisibility(View.VISIBLE);
        this.headerShadow.setVisibility(View.VISIBLE);

        this.footerNavBar.setVisibility(View.VISIBLE);
        this.headerBar.setVisibility(View.VISIBLE);

        this.profileIconLayout.setVisibility(View.VISIBLE);
        this.notificationContainer.setVisibility(View.VISIBLE);
        this.headerBackButton.setVisibility(View.GONE);

        headerContainer.setTranslationY(0);

        if (shouldShowPrefDot)
            findViewById(R.id.imageview_set_preference_dot).setVisibility(View.INVISIBLE);
        // newTabIndex is the pager page the chosen tab lives on. It starts at 0, so a TabType with
        // no case here would open the profile page.
        switch (tabType) {
            // Chat: the title shows the language label, and the language indicator appears only in
            // the first session of the day while no sync is pending. The header drawable, shadow
            // and online bar follow headerInContentMode, and the pink dot on the chat item is
            // cleared after 500 ms.
            case Chat:
                newTabIndex = 1;

                this.friendsTab.onPause();
                this.updateTabBackground(tabType);

                this.footerNavBar.setVisibility(View.VISIBLE);
                this.headerBar.setHeaderTitle(this.getLanguageLabel());
                this.headerBar.setHeaderTitleBackground(true);
                if (AppPrefs.getPreferences().getBoolean("first_session_of_the_day", false) && !isSyncPending)
                    this.headerBar.setLanguageIndicatorVisibility(true);
                findViewById(R.id.imageview_title_down_arrow).setVisibility(View.VISIBLE);

                this.createPostButton.setAnimation("gallery_icon.json");

                if (headerInContentMode) {
                    headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));
                    headerShadow.setVisibility(View.INVISIBLE);
                    onlineUsersBar.setAlpha(0);
                } else {
                    headerBar.setBackground(getResources().getDrawable(R.drawable.header_animation_drawable));
                    headerShadow.setVisibility(View.VISIBLE);
                    onlineUsersBar.setAlpha(1);
                }

                final Window windows = this.getWindow();
                if (Build.VERSION.SDK_INT >= 21) {
                    windows.setStatusBarColor(getResources().getColor(R.color.transparent));
                }

                rootView.setPadding(0, 0, 0, 0);

                this.headerBar.setPadding(0, statusBarHeight, 0, 0);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabItems[1].setDotVisibility(false, "PINK_DOT");
                    }
                }, 500);

                this.tabItems[1].setSelected(true);
                this.tabItems[2].setSelected(false);
                this.tabItems[3].setSelected(false);
                this.tabItems[0].setSelected(false);


                this.trackScreen("CHAT_TAB_SCREEN");


                break;
            // Content: the same header choice as Chat but driven by isContentShown, with a fixed
            // title and no language indicator; the content item's dot is cleared after 500 ms.
            case Content:
                newTabIndex = 2;

                this.updateTabBackground(tabType);
                this.friendsTab.onHidden();

                findViewById(R.id.imageview_title_down_arrow).setVisibility(View.INVISIBLE);
                uiHandler.postDelayed(() -> showContentDot(), 500);

                String mainTitle = getResources().getString(R.string.content_title);

                this.headerBar.setHeaderTitle(mainTitle);
                this.headerBar.setHeaderTitleBackground(false);
                this.headerBar.setLanguageIndicatorVisibility(false);

                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
                }

                if (isContentShown) {
                    headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));
                    headerShadow.setVisibility(View.INVISIBLE);
                    onlineUsersBar.setAlpha(0);

                } else {
                    headerBar.setBackground(getResources().getDrawable(R.drawable.header_animation_drawable));
                    headerShadow.setVisibility(View.VISIBLE);
                    onlineUsersBar.setAlpha(1);

                }
                rootView.setPadding(0, 0, 0, 0);

                this.headerBar.setPadding(0, statusBarHeight, 0, 0);

                this.tabItems[1].setSelected(false);
                this.tabItems[2].setSelected(true);
                this.tabItems[3].setSelected(false);
                this.tabItems[0].setSelected(false);


                this.trackScreen("CONTENT_TAB_SCREEN");
                break;
            // Profile: refreshes the cash balance, closes any callout, and after layout slides the
            // header container up by its full height. That post runs after the reset to 0 above,
            // so the header stays off screen.
            case profile:

                newTabIndex = 0;
                AppPrefs.refreshAddaCash();
                hideCallout();
                this.friendsTab.onPause();

                headerContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int headerHeight = headerContainer.getHeight();
                        headerContainer.setTranslationY(-headerHeight);
                    }
                });

                this.headerBar.setLanguageIndicatorVisibility(false);
                rootView.setPadding(0, 0, 0, 0);

                this.headerBar.setPadding(0, statusBarHeight, 0, 0);

                if (Build.VERSION.SDK_INT >= 21) {
                    window.setStatusBarColor(getResources().getColor(R.color.transparent));
                }

                msgNotifView.setVisibility(View.GONE);
                this.headerBar.setBackgroundColor(getResources().getColor(R.color.status_bar));

                findViewById(R.id.imageview_title_down_arrow).setVisibility(View.INVISIBLE);
                headerBar.setHeaderTitleBackground(false);

                this.tabItems[1].setSelected(false);
                this.tabItems[2].setSelected(false);
                this.tabItems[3].setSelected(false);
                this.tabItems[0].setSelected(true);


                this.trackScreen("PROFILE_TAB_SCREEN");


                break;
            // Notifications: hides the online bar and footer, shows the back button in place of
            // the profile icon and notification button, and sets the prompt from the current
            // network state.
            case notification:
                newTabIndex = 3;
                this.updateTabBackground(tabType);
                this.friendsTab.onPause();


                onlineUsersBar.setAlpha(0);
                onlineUsersBar.setVisibility(View.GONE);
                footerNavBar.post(() -> HomeTabScreenActivity.this.moveFooterOffscreen());


                final boolean isConnectedToNetwork = FenrozaApiClient.isNetworkAvailable(getApplicationContext());
                if (!isConnectedToNetwork) {
                    this.notificationTab.updatePrompt(false);
                } else {
                    this.notificationTab.updatePrompt(true);
                }
                this.headerBar.setBackground(getResources().getDrawable(R.drawable.header_bar_drawable));
                this.headerShadow.setVisibility(View.VISIBLE);
                rootView.setPadding(0, 0, 0, 0);
                this.headerBar.setPadding(0, statusBarHeight, 0, 0);
                msgNotifView.setVisibility(View.GONE);
                this.footerNavBar.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= 21) {
                    window.setStatusBarColor(getResources().getColor(R.color.transparent));

                }

                this.headerBar.setVisibility(View.VISIBLE);
                this.headerBar.setHeaderTitleBackground(false);
                this.headerBar.setLanguageIndicatorVisibility(false);
                findViewById(R.id.imageview_title_down_arrow).setVisibility(View.INVISIBLE);
                this.profileIconLayout.setVisibility(View.GONE);
                this.headerBackButton.setVisibility(View.VISIBLE);
                this.notificationContainer.setVisibility(View.GONE);
                this.headerBar.setHeaderTitle(this.getString(R.string.notificaiton_tab_screen));


                this.tabItems[1].setSelected(false);
                this.tabItems[2].setSelected(false);
                this.tabItems[3].setSelected(true);
                this.tabItems[0].setSelected(false);


                this.trackScreen("NOTIFICATION_TAB_SCREEN");

                break;
        }

        this.headerBar.showTitle();
        // The pager moves after the styling, with smooth scroll; if the page changes, this also
        // fires onPageSelected. The profile tab gets onResume whenever another tab is chosen, and
        // the online bar is shown again for every tab except notifications.
        this.viewPager.setCurrentItem(newTabIndex, true);
        this.currentTabScreen = this.tabScreens[newTabIndex];
        this.currentTabScreen.setTab(tabType);
        this.currentTabScreen.onShown();
        if (newTabIndex != 0) {
            this.tabScreens[0].onResume();
        }
        if (newTabIndex != 3) {
            onlineUsersBar.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Posted from the notifications branch so the height is measured; shifts the footer by minus
     * its own height.
     */
    private void moveFooterOffscreen() {
        int footerHeight = footerNavBar.getHeight();
        footerNavBar.setTranslationY(-footerHeight);
    }

    /**
     * Passes false, so it clears the pink dot on the content item.
     */
    private void showContentDot() {
        tabItems[2].setDotVisibility(false, "PINK_DOT");
    }

    /**
     * For the code "en", returns the localized English string; otherwise returns the stored native
     * name, or an empty string if none is stored.
     */
    private String getLanguageLabel() {
        String language_code = AppPrefs.getPreferences().getString("app_language_code", "");
        String native_text = AppPrefs.getPreferences().getString("selected_language_native_text", "");

        if (language_code.equals("en")) {
            return getResources().getString(R.string.app_language_english);
        }
        return native_text;
    }

    /**
     * For every tab except profile, puts the header and footer back at translation 0 after layout,
     * undoing offsets left by onPageScrolled or the profile branch.
     */
    private void updateTabBackground(HomeTabItemView.TabType tabType) {
        if (tabType != HomeTabItemView.TabType.profile) {

            headerBar.post(() -> {
                HomeTabScreenActivity.this.resetHeaderPosition();
            });

            footerNavBar.post(() -> {
                HomeTabScreenActivity.this.resetFooterPosition();
            });

        }
    }

    private void resetHeaderPosition() {
        HomeTabScreenActivity.this.headerContainer.setTranslationY(0);
    }

    private void resetFooterPosition() {
        HomeTabScreenActivity.this.footerNavBar.setTranslationY(0);
    }

    /**
     * Moves the pager only; selectTab for profile follows through onPageSelected.
     */
    public final void openProfileTab() {
        this.viewPager.setCurrentItem(0);
        FenrozaApp.logEvent("Clicked on My Profile icon");
    }

    /**
     * Switches to Chat when the account screen reports a back press. Subscribers without a thread
     * mode run on whichever thread posted the event, which is EventBus's default.
     */
    @Subscribe
    public void backButtonClickOnAccountTabScreen(AccountBackClickEvent backAccountScreenClick) {
        this.selectTab(HomeTabItemView.TabType.Chat);

    }

    @Subscribe
    public void updadteProfilePicEvent(ProfilePictureUpdatedEvent event) {

        refreshProfilePic();
    }

    @Subscribe
    public void newUpdateEvent(NewUpdateEvent event) {
        if (!this.isFinishing()) {
            ActivityNavigator.showUpdatePrompt(this);
        }
    }


    /**
     * Passes the auth result on to the chat and content tabs, skipping any empty slot.
     */
    @Subscribe
    public void authPassEvent(AuthPassEvent apiPass) {

        if (this.tabScreens[1] != null) {
            this.tabScreens[1].onDataUpdate(apiPass);
        }
        if (this.tabScreens[2] != null) {
            this.tabScreens[2].onDataUpdate(apiPass);
        }

    }

    /**
     * Ignored while the footer tab row is hidden. Otherwise the count is stored and the header
     * badge is updated on the UI thread, with the badge shown only for counts above 0.
     */
    @Subscribe
    public void appNotificationEventReceiver(NotificationCount event) {

        if (this.findViewById(R.id.ll_footer_tabs).getVisibility() != View.VISIBLE) {
            return;
        }
        AppPrefs.setNotificationUnseenCount(event.unseenNotifs);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.unseenNotifs > 0) {
                    HomeTabScreenActivity.this.headerBar.updateNotificationCount(event, true);
                } else {
                    HomeTabScreenActivity.this.headerBar.updateNotificationCount(event, false);
                }

            }
        });

    }

    @Subscribe
    public void messageNotificationEventReceiver(UnseenCounter event) {
        if (this.findViewById(R.id.ll_footer_tabs).getVisibility() != View.VISIBLE) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {


            }
        });

    }

    /**
     * Puts the pink dot on the content item unless the pager is on the content page. Because
     * getCurrentTabType reports Chat for profile and notifications, the dot is set on those pages
     * too.
     */
    @Subscribe
    public void meetupMessageNotificationEventReceiver(MeetupMessageNotificationEvent event) {

        if (this.findViewById(R.id.ll_footer_tabs).getVisibility() != View.VISIBLE) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HomeTabScreenActivity.this.getCurrentTabType() != HomeTabItemView.TabType.Content) {
                    HomeTabScreenActivity.this.tabItems[2].setDotVisibility(true, "PINK_DOT");
                }
            }
        });
    }

    @Subscribe
    public void invalidSessionEvent(InvalidSessionEvent sessionData) {

        AppPrefs.logout(this);
    }

    @Subscribe
    public void logoutEvent(LogoutEvent event) {

        HomeTabScreenActivity.this.finish();
    }

    /**
     * After a post is created, the chat tab is opened and the post id is re-posted as a tab event
     * with an empty second value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostCreated(PostParams.PostPrivacyParams data) {
        HomeTabScreenActivity.this.selectTab(HomeTabItemView.TabType.Chat);
        EventBus.getDefault().post(new CreatePostParams.PostIdTabParams(data.getPostId(), ""));
    }

    /**
     * An upload in progress also switches to Chat and re-posts the upload data with its tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageUploadStarted(CreatePostParams.CreatePostOngoing data) {
        HomeTabScreenActivity.this.selectTab(HomeTabItemView.TabType.Chat);
        EventBus.getDefault().post(new CreatePostParams.CreatePostTabParams(data.getCreatePostData(), data.getTab()));
    }

    /**
     * The footer tab of the screen on show, or null before one is selected.
     */
    public HomeTabItemView.TabType getCurrentTab() {
        return currentTabScreen != null ? currentTabScreen.getTab() : null;
    }

    /**
     * Uses the cached profile bitmap, or the blank square placeholder when none is cached.
     */
    private void refreshProfilePic() {
        ImageView profileIcon = (ImageView) headerBar.findViewById(R.id.profile_icon);
        Bitmap profileBitmap = AppPrefs.getProfileBitmap();
        if (null != profileBitmap) {
            ImageUtils.loadBitmapNoAnimation(this, profileBitmap, profileIcon);

        } else {
            ImageUtils.loadResourceNoAnimation(this, com.facebook.R.drawable.com_facebook_profile_picture_blank_square, profileIcon);

        }
    }

    /**
     * Does nothing on the notifications tab. On the chat tab, a call that is not from the button
     * only sets isContentShown, with no visual change. Otherwise the online bar fades to alpha 0
     * and the header plays its animation drawable once (500 ms in, 300 ms out). Then the flag for
     * the source is set: headerInContentMode for the button, isContentShown otherwise. The cast
     * requires header_animation_drawable to be an animation list.
     */
    public final void enterContentMode(boolean isFromButton) {

        if (this.currentTabScreen == this.notificationTab) {
            return;
        }
        if (isFromButton || this.currentTabScreen != this.chatTab) {
            this.setOnlineBarVisible(true);
            final View rootView = this.findViewById(R.id.root_view);
            rootView.setPadding(0, 0, 0, 0);

            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
            headerShadow.setVisibility(View.INVISIBLE);

            int statusBarHeight = TextFormatter.getStatusBarHeight(this);

            this.headerBar.setPadding(0, statusBarHeight, 0, 0);
            headerBar.setBackground(getResources().getDrawable(R.drawable.header_animation_drawable));

            AnimationDrawable headerDrawable = (AnimationDrawable) headerBar.getBackground();
            headerDrawable.setEnterFadeDuration(500);
            headerDrawable.setExitFadeDuration(300);
            headerDrawable.setOneShot(true);
            headerDrawable.start();
            if (isFromButton) {
                headerInContentMode = true;
            } else {
                this.isContentShown = true;
            }
            return;
        }
        this.isContentShown = true;

    }

    /**
     * Reverse of enterContentMode: clears the flag for the same source and restores the
     * header shadow after 300 ms.
     */
    public final void exitContentMode(boolean isFromButton) {

        final View rootView = this.findViewById(R.id.root_view);
        int statusBarHeight = TextFormatter.getStatusBarHeight(this);

        if (this.currentTabScreen == this.notificationTab) {
            return;
        }

        // Passing false fades the online bar back to alpha 1 over 300 ms; unlike enterContentMode,
        // there is no chat-tab special case.
        this.setOnlineBarVisible(false);

        headerBar.setBackground(getResources().getDrawable(R.drawable.content_animation_drawable));

        AnimationDrawable headerDrawable = (AnimationDrawable) headerBar.getBackground();
        headerDrawable.setEnterFadeDuration(300);
        headerDrawable.setExitFadeDuration(300);
        headerDrawable.setOneShot(true);
        headerDrawable.start();

        new Handler().postDelayed(() -> showHeaderLogo(), 300);
        if (isFromButton) {
            headerInContentMode = false;
        } else {
            this.isContentShown = false;
        }

    }

    private void showHeaderLogo() {
        headerShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Both fields stay null until the first callout event, hence the checks. Called when the
     * profile tab opens and from the callout's close icon.
     */
    final void hideCallout() {
        if (calloutAnimation != null) {
            calloutAnimation.cancel();
        }
        if (calloutLayout != null) {
            calloutLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeUsers(PositionRange positionRange) {

    }

    /**
     * Refreshes the header's invite count on a cash update event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddaCashEventUpdate(AddaCashUpdatedEvent addaCashEvent) {
        if (headerBar != null) {
            headerBar.updateInviteCount();
        }

    }

    // Kept in fields so a repeated join registers them once and onDestroy can remove them.
    private final SocketEvents.EventCallback onlineListener = os -> onUserOnlineEvent(os);
    private final SocketEvents.EventCallback offlineListener = os -> onUserOfflineEvent(os);

    /**
     * Registers the online and offline handlers, connects, and announces this user in the fixed
     * room when session user JSON is available. The REST list of online users is fetched
     * afterwards whether or not the socket part succeeded.
     */
    public final void joinOnlineRoom() {
        String language_code = AppPrefs.getPreferences().getString("language_code", "");

        try {

            SocketClient mSocket = ((FenrozaApp) getApplication()).getSocketClient();
            if (mSocket != null) {
                mSocket.on("add_to_online", onlineListener);
                mSocket.on("remove_from_online", offlineListener);
                mSocket.connect();
                if (SessionState.getUserJson() != null) {
                    JSONObject object = new JSONObject();
                    object.put("room_id", "adda");
                    object.put("user_id", AppPrefs.getUserId());
                    object.put("user_obj", SessionState.getUserJson());

                    if (mSocket != null) {

                        mSocket.emit("add_to_online", object);
                    }
                }

            }
        } catch (JSONException e) {
            CrashlyticsCore.getInstance().logException(e);

            e.printStackTrace();
        }

        ChatClient.getChatApi().getOnlineUsers("adda", 1, new Callback() {
            @Override
            public void success(Object o, Response response) {

                ApiResponse apiResp = (ApiResponse) o;
                if (!ChatClient.isStatusPass(apiResp)) {
                    return;
                }

                JsonArray users = apiResp.getAsJsonObject().getAsJsonArray("users");
                ArrayList<User> userList = new ArrayList<>();

                // Walks the array from last to first, so the bar receives users in reverse
                // response order. The current user is then added or updated, and
                // setOnlineBarVisible(false) fades the bar in to alpha 1.
                for (int i = users.size() - 1; i >= 0; i--) {
                    final JsonObject user = ((JsonObject) users.get(i));
                    User newUser = new User();
                    newUser.bindJsonData(user.getAsJsonObject("user_obj"));
                    userList.add(newUser);
                }
                onlineUsersBar.updateOnlineUsers(userList);
                onlineUsersBar.addOrUpdateUser(SessionState.currentUser);
                setOnlineBarVisible(false);
                onlineUsersBar.setClickListener(view -> openListUsers("adda", view));

            }

            // Opens the online users list directly when the ad has already been shown once or no
            // interstitial is loaded. Otherwise it shows the interstitial and opens the list when
            // it finishes, storing a flag so later taps skip the ad.
            private void openListUsers(String roomId, View source) {
                if (AppPrefs.getPreferences().getBoolean("KEY_ADS_SHOWN_CURRENTLY_ONLINE", false) || !AdsManager.isInterstitialLoaded()) {
                    FenrozaApp.onOnlineUsersOpened();
                    Intent i = new Intent(HomeTabScreenActivity.this, ListUserViewingPostActivity.class);
                    i.putExtra("KEY_ARG_ROOM_ID", roomId);
                    HomeTabScreenActivity.this.startActivity(i);
                } else {
                    AdsManager.showInterstitial(new AdsManager.AdEventListener() {
                        @Override
                        public void onInterstitialShown() {
                            AdsManager.trackAdLocation("Currently Online Top Bar");

                        }

                        @Override
                        public void onBannerLoaded() {

                        }

                        @Override
                        public void onAdFailed() {

                        }

                        @Override
                        public void onInterstitialFinished() {
                            AppPrefs.editor.putBoolean("KEY_ADS_SHOWN_CURRENTLY_ONLINE", true).commit();
                            FenrozaApp.onOnlineUsersOpened();
                            Intent i = new Intent(HomeTabScreenActivity.this, ListUserViewingPostActivity.class);
                            i.putExtra("KEY_ARG_ROOM_ID", roomId);
                            HomeTabScreenActivity.this.startActivity(i);
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Socket events are handed to the UI thread before the bar is touched; a payload without
     * user_obj is logged and skipped.
     */
    private void onUserOnlineEvent(Object[] args) {
        JSONObject data = (JSONObject) args[0];
        if (data == null) {
            return;
        }

        runOnUiThread(() -> {
            try {
                User newUser = new User();
                newUser.bindJsonData(data.getJSONObject("user_obj"));
                onlineUsersBar.addOrUpdateUser(newUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Removes the user by user_id on the UI thread; a payload without that key is logged and
     * skipped.
     */
    private void onUserOfflineEvent(Object[] args) {
        final JSONObject data = (JSONObject) args[0];
        if (data == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userId = null;
                try {
                    userId = data.getString("user_id");
                    onlineUsersBar.removeOnlineUser(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Passing true fades the bar out to alpha 0 over 500 ms; passing false fades it in to alpha 1
     * over 300 ms. Nothing happens before the bar is bound.
     */
    public final void setOnlineBarVisible(boolean visible) {
        if (onlineUsersBar == null) {
            return;
        }
        if (visible) {
            onlineUsersBar.animate().alpha(0).setDuration(500);
        } else {
            onlineUsersBar.animate().alpha(1).setDuration(300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalloutEvent(CalloutEvent event) {

        // A vertical move from −20 px to 0. With 500 ms per run, repeat count 6 and REVERSE mode,
        // it bounces for 7 runs, about 3.5 s.
        calloutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -20, Animation.ABSOLUTE, 0);

        calloutLayout = (FrameLayout) findViewById(R.id.framelayout_callout);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout_callout_container);
        TextView descriptionTextView = (TextView) findViewById(R.id.callout_description);
        TextView calloutTextView = (TextView) findViewById(R.id.callout_title);
        // num_sessions defaults to 1. The daily-login text replaces the description only when the
        // daily callout flag is set outside the first session.
        int num_sessions = AppPrefs.getPreferences().getInt("num_sessions", 1);
        boolean calloutuToBeShown = AppPrefs.getPreferences().getBoolean("show_daily_cash_earned_callout", false);
        if (calloutuToBeShown && num_sessions != 1) {
            descriptionTextView.setText(getString(R.string.tooltip_text_adda_cash_daily_login));
        }
        TypefaceHelper.applyFont(this, calloutTextView, "LATO_BLACK");
        TypefaceHelper.applyFont(this, descriptionTextView, "LATO_BOLD");
        calloutCrossIcon = (ImageView) findViewById(R.id.callout_cross_icon);
        calloutCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCallout();
            }
        });


        // The callout is shown when num_sessions is 1 or less, or when the daily flag is set. For
        // example, 1 with no flag shows it, 3 with no flag returns here, and 3 with the flag shows
        // the daily text.
        if (num_sessions > 1 && !calloutuToBeShown)
            return;
        else {
            // After 5 s the callout appears and bounces, and tapping it hides it and opens the
            // invite screen. The daily flag is cleared so the callout is not shown for it again.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {

                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    calloutLayout.setVisibility(View.GONE);
                                    openInvite();
                                }
                            });
                            calloutLayout.setVisibility(View.VISIBLE);

                            calloutAnimation.setDuration(500);
                            calloutAnimation.setRepeatCount(6);
                            calloutAnimation.setRepeatMode(TranslateAnimation.REVERSE);
                            calloutAnimation.setInterpolator(new DecelerateInterpolator());
                            calloutLayout.setAnimation(calloutAnimation);
                            calloutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            calloutAnimation.start();
                            AppPrefs.editor.putBoolean("show_daily_cash_earned_callout", false).commit();

                        }
                    }, 5 * 1000);
        }
    }


}
