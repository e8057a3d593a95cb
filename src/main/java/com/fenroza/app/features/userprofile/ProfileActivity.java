/*
 * Shows another user's profile screen. It fetches that user's details from the server, fills the
 * header, stats, tabs and menu, and lets the viewer follow, chat, send friend requests, block,
 * unfriend or report. Most actions change the screen and the local userJson first, then call the
 * server, and undo the change when the reply fails. The fields userJson, notifyMe, blockedById and
 * favouritesCount are shared by the click handlers and the network callbacks. Views must be bound
 * before loadProfile runs, and refreshChatButton needs the userJson that a successful loadProfile
 * sets.
 */
package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AdsManager;
import com.fenroza.app.AppBarStateChangeListener;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BlockStatusChangedEvent;
import com.fenroza.app.CommunityRulesDialog;
import com.fenroza.app.EnlargedProfilePhotoDialog;
import com.fenroza.app.FeedPost;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.LikeListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.NotifyUserPopup;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ThanksLikesIntroDialog;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.UnseenCounter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.FollowerListActivity;
import com.fenroza.app.features.account.FriendListActivity;
import com.fenroza.app.features.account.VerifyAccountActivity;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.Subscribe;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The profile activity. A user id arrives through the "argUserID" extra, read in onCreate and
 * onNewIntent. Every server-driven redraw goes through loadProfile's success callback, which also
 * rebuilds the menu.
 */
public class ProfileActivity extends MainActivity {


    ImageView profilePicture;

    ImageView goldBadge;

    ImageView backgroundImage;

    SlidingTabLayout tabLayout;

    ViewPager viewPager;

    ImageView verifiedTag;

    TextView cashView;

    /**
     * Shows the follower count. It is assigned only inside a successful loadProfile, so it is null
     * before the first reply; setFollowing checks for that. It shows favouritesCount, but
     * updateFollowerCount also writes likesCount into this same view.
     */
    TextView followersView;

    TextView postsView;

    TextView friendsView;

    private NativeBannerAdView adBannerView;

    private TextView directChatText;

    View notifyMeContainer;

    private ImageView notifyMeIcon;

    private TextView followButton;

    private LinearLayout chatActionContainer;

    private ImageView chatActionIcon;

    private LinearLayout directChatLayout;

    private LinearLayout notifyMeLayout;

    private AppBarLayout appBarLayout;

    private View footerBlockButton;

    private View blockContainer;

    TextView headerTitle;

    private ImageView backButton;

    /**
     * First name from the last successful load. Toasts, dialog titles, menu titles and the verify
     * screen use it, so it is null if any of them run before the first reply.
     */
    String firstName;


    /**
     * These point to items of the most recent PopupMenu built by loadProfile, so each reload
     * repoints them. They are null until the first successful load, which is why the follow toggle
     * checks them before use.
     */
    MenuItem blockMenuItem;
    MenuItem followMenuItem;
    MenuItem unfollowMenuItem;

    /**
     * Created lazily by the pager adapter or by the tab click listener. Both check for null first,
     * so they share one instance, and loadProfile pushes the loaded User into it.
     */
    ProfilePostsFragment postsFragment;
    UserProfileInterestFragment interestFragment;

    /**
     * Id of the user who blocked the chat, or "" when there is none. The block banner shows only
     * when this id is the current viewer's id, so a block placed by the other user does not show
     * it.
     */
    String blockedById;
    /**
     * Whether the viewer follows this user. It is set from "notify_me" on load and changed by
     * setFollowing only after the server confirms, so between a tap and the reply it still holds
     * the old value.
     */
    boolean notifyMe;

    /**
     * The user object from the last successful load. Handlers write "chat_status" and "notify_me"
     * into it to show an optimistic state before the server answers, and refreshChatButton reads
     * it to redraw the chat button.
     */
    JsonObject userJson;

    /**
     * Page the pager opens on. It starts from the static selectedTabIndex and is replaced by a
     * "whichTab" extra in onCreate.
     */
    int whichTab = selectedTabIndex;
    public static int defaultTabIndex = 1, selectedTabIndex;

    private Context activityContext;

    /**
     * Stat counts parsed in loadProfile. favouritesCount drives the follower number and gates
     * opening the follower list; friendsCount gates opening the friend list.
     */
    int friendsCount;
    String totalFavourites;
    Integer totalLikes, viewsCount;
    int likesCount, favouritesCount, totalAddaCash;
    /**
     * Handed to the posts fragment as its likeListener in loadProfile. It forwards each true or
     * false to updateFollowerCount.
     */
    LikeListener booleanCallback;
    /**
     * If a listener was attached to this reference, onDestroy removes it so it does not outlive
     * the activity.
     */
    private DatabaseReference databaseRef;
    private ValueEventListener valueListener;

    /**
     * Opens the profile of userId from any context by putting the id in the "argUserID" extra,
     * which is the key onCreate and onNewIntent read.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("argUserID", userId);
        context.startActivity(intent);
    }


    /**
     * Holds true until loadProfile overwrites it from "is_verified", which also decides whether
     * the verified tag shows.
     */
    boolean isVerified = true;

    /**
     * Handles a new intent sent to an existing instance. It swaps the intent, takes a new user id
     * when one is given and reloads the profile. The tab index is not applied again here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            // Without the extra the earlier userId stays, so the reload shows the same user again.
            if (args.containsKey("argUserID")) {
                userId = args.getString("argUserID");
            }
        }
        loadProfile();
    }


    /**
     * Starts as "" and is filled from the extras. Every API call on this screen targets this id.
     */
    String userId = "";

    /**
     * Binds all views and listeners, starts the loads and sets up the tabs. The header fill waits
     * for loadProfile's asynchronous reply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.initialize(getApplicationContext());
        setContentView(R.layout.user_profile);

        activityContext = this;
        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            if (args.containsKey("argUserID")) {
                userId = args.getString("argUserID");
            }

            // The page index is overridden only when the extra is present, so the default from
            // selectedTabIndex stays otherwise.
            if (args.get("whichTab") != null) {
                whichTab = args.getInt("whichTab");
            }
        }

        setFullScreenFlags();
        Gson mapper = new Gson();
        // Separate request that caches the user together with their posts. On a passing reply each
        // post becomes a FeedPost in the user's story models, and the whole User is stored as Gson
        // JSON under "KEY_SINGLE_USER_DATA". A failure stores nothing.
        FenrozaApiClient.getApi().getUserDetailsWithNetwork(userId, "", new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonObject body = apiResponse.getAsJsonObject();
                    JsonArray posts = body.getAsJsonArray("posts");
                    User user = new User(body.getAsJsonObject("user"));
                    for (int i = 0; i < posts.size(); i++) {
                        FeedPost feedPost = new FeedPost(posts.get(i).getAsJsonObject());
                        user.getStoryModels().add(feedPost);
                    }
                    // commit() writes the preference synchronously on this callback's thread
                    // before returning.
                    AppPrefs.editor.putString("KEY_SINGLE_USER_DATA", mapper.toJson(user)).commit();
                }

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabs_screen_pager);
        // The adapter is set before setCurrentItem, because a ViewPager can only select a page
        // once it has an adapter supplying pages.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(whichTab);

        tabLayout.setCustomTabView(R.layout.view_tabview_purple, R.id.tab_text);

        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

        tabLayout.setBackgroundColor(getResources().getColor(R.color.tabs_bg));
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabs_indicator);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.tabs_divider);
            }
        });

        // A tap on a tab scrolls that tab's fragment to the top. Only position 0 maps to a
        // fragment; it reuses postsFragment or creates it with the user id, the same way the
        // adapter does. Other positions leave fragment null and nothing happens.
        tabLayout.setOnTabClickListener(position -> {
            Bundle args = new Bundle();
            args.putString("argUserID", userId);

            QuickReturnFragment fragment = null;

            if (position == 0) {
                if (postsFragment == null) {
                    postsFragment = new ProfilePostsFragment();
                    postsFragment.setArguments(args);
                }

                fragment = postsFragment;

            }
            if (fragment != null) {
                fragment.scrollToTop();
            }
        });

        verifiedTag = (ImageView) findViewById(R.id.imageview_profile_verified_tag);
        // Branches on AppPrefs.isVerified(), not on this profile's isVerified field. When that is
        // false the verify screen opens with this profile's firstName; otherwise a toast shows
        // near the top.
        verifiedTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppPrefs.isVerified()) {
                    Intent intent = new Intent(ProfileActivity.this, VerifyAccountActivity.class);
                    intent.putExtra("USER_NAME", firstName);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(ProfileActivity.this, "This is a Facebook verified account", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                }
            }
        });

        notifyMeContainer = findViewById(R.id.ll_notify_me);
        notifyMeIcon = (ImageView) findViewById(R.id.imageview_notify_me);
        followButton = (TextView) findViewById(R.id.textview_follow_button);
        chatActionContainer = (LinearLayout) findViewById(R.id.linearlayout_account_chat_action);
        notifyMeLayout = (LinearLayout) findViewById(R.id.linearlayout_notify_me);
        directChatLayout = (LinearLayout) findViewById(R.id.linearlayout_direct_chat);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        headerTitle = (TextView) findViewById(R.id.header_title);
        // Fades the header title in when the app bar collapses and out otherwise
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarStateChangeListener.State state) {
                // Matches on the enum constant's name as a string, so renaming a State constant
                // quietly moves it to the default branch. The alpha checks run the fade only from
                // a fully hidden or fully shown title, so a tap during a half-finished fade starts
                // no new animation.
                switch (state.name()) {
                    case "COLLAPSED":
                        if (headerTitle.getAlpha() == 0.0F) {
                            headerTitle.animate().alpha(1.0F);
                        }
                        break;
                    case "IDLE":
                        if (headerTitle.getAlpha() == 1.0F) {
                            headerTitle.animate().alpha(0.0F);
                        }
                        break;
                    case "EXPANDED":
                        if (headerTitle.getAlpha() == 1.0F) {
                            headerTitle.animate().alpha(0.0F);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        goldBadge = (ImageView) findViewById(R.id.imageview_gold_badge);
        profilePicture = (ImageView) findViewById(R.id.activity_user_profile_profile_picture);
        ImageUtils.loadResourceCircleInto(this, com.facebook.R.drawable.com_facebook_profile_picture_blank_square, profilePicture);

        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The follow button toggles on notifyMe. Because notifyMe changes only after the server
        // confirms, a second tap before the reply repeats the same action. The menu items are null
        // until the first load, hence the checks.
        notifyMeLayout.setOnClickListener(v -> {
            if (notifyMe) {
                setFollowing(false, true);
                if (followMenuItem != null) {
                    followMenuItem.setVisible(true);
                }
                if (unfollowMenuItem != null) {
                    unfollowMenuItem.setVisible(false);
                }

            } else {

                setFollowing(true, true);
                if (followMenuItem != null) {
                    followMenuItem.setVisible(false);
                }
                if (unfollowMenuItem != null) {
                    unfollowMenuItem.setVisible(true);
                }
            }
        });

        // The direct chat button opens the roses screen instead of a chat; refreshChatButton hides
        // it once the chat status is APPROVED.
        directChatLayout.setOnClickListener(view -> onRoseClick(view));

        backgroundImage = (ImageView) findViewById(R.id.background_profile_image);
        chatActionIcon = (ImageView) findViewById(R.id.imageview_chat_action);
        directChatText = (TextView) findViewById(R.id.textview_direct_chat);

        TypefaceHelper.applyFont(this, directChatText, "LATO_BOLD");

        blockContainer = findViewById(R.id.ll_block_view);
        footerBlockButton = findViewById(R.id.ll_footer_block_action);
        // The footer unblock keeps the old blockedById in a local copy, so a failed call restores
        // exactly that value and redraws the banner.
        footerBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking from the footer clears the state and hides the banner before the
                // request is sent. A failed request restores the block.
                final String previousBlockedById = blockedById;
                blockedById = "";
                refreshChatButton();
                FenrozaApp.showToast(ProfileActivity.this, getString(R.string.you_have_unblocked) + firstName + "!");
                FenrozaApiClient.getApi().unblockChat(userId, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        blockedById = previousBlockedById;
                        refreshChatButton();
                        FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                    }
                });
            }
        });

        // Runs after every view used by its callback is found, because the reply calls
        // refreshChatButton and touches the header, footer and stat views.
        loadProfile();
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        bindBackButton();

        View.OnClickListener thanksListener = v -> new ThanksLikesIntroDialog(ProfileActivity.this).show();
        // Turns a like or unlike from the posts fragment into a change of the shown follower
        // number through updateFollowerCount.
        booleanCallback = aBoolean -> updateFollowerCount(aBoolean);

        // Wires the four stat cells. Posts and views only log an event; followers and friends may
        // open a list.
        findViewById(R.id.view_posts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostsClick(v);
            }
        });

        findViewById(R.id.view_followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowersClick(v);
            }
        });

        findViewById(R.id.view_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendsClick(v);
            }
        });

        findViewById(R.id.view_views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewsClick(v);
            }
        });

        // Loads the native banner with the profile screen's ad unit string and a tracking label.
        adBannerView = (NativeBannerAdView) findViewById(R.id.adView);
        adBannerView.load(getResources().getString(R.string.native_banner_ad_unit_profile_screen), null, "Profile Screen Stats");

    }


    /**
     * Opens the roses screen for this user with firstName and a source label, then logs the click.
     */
    private void onRoseClick(View view) {
        SendRosesActivity.start(this, userId, firstName, true, "Send_Rose_Profile");
        FenrozaApp.logEvent("Clicked on Chat (Rose) in Profile Page");
    }

    /**
     * Moves the follower number by one from likesCount. For example, with likesCount 10 and
     * addFollower true the view shows "11" and likesCount becomes 11; false shows "9" and stores
     * 9. addFollower is unboxed, so null would throw.
     */
    private void updateFollowerCount(Boolean addFollower) {

        if (addFollower) {


            followersView.setText(likesCount + 1 + "");
            likesCount++;
        } else {

            followersView.setText(likesCount - 1 + "");
            likesCount--;

        }

    }

    private static void onPostsClick(View view) {
        FenrozaApp.logEvent("UserProfile_Clicked on number of posts");

    }

    /**
     * Opens the follower list after two interstitials in a row. It does nothing when
     * favouritesCount is 0 or less, so a user with no followers gets only the log event.
     */
    private void onFollowersClick(View view) {
        FenrozaApp.logEvent("UserProfile_Clicked on number of followers");

        if (favouritesCount <= 0) {
            return;
        }

        // The second showInterstitial starts from the first listener's onInterstitialFinished, and
        // the list opens only from the second listener's onInterstitialFinished. Only the first
        // ad's onInterstitialShown records a location.
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onInterstitialFinished() {
                AdsManager.showInterstitial(new AdsManager.AdEventListener() {
                    @Override
                    public void onInterstitialFinished() {

                        Intent followerIntent = new Intent(ProfileActivity.this, FollowerListActivity.class);
                        followerIntent.putExtra(FollowerListActivity.USER_ID_KEY, userId);
                        startActivity(followerIntent);
                    }

                    @Override
                    public void onInterstitialShown() {

                    }

                    @Override
                    public void onBannerLoaded() {

                    }

                    @Override
                    public void onAdFailed() {

                    }
                });

            }

            @Override
            public void onInterstitialShown() {
                AdsManager.trackAdLocation("Profile Interstitial");
            }

            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }

    /**
     * Same two-ad chain as the follower list, gated by friendsCount instead, and ending in the
     * friend list.
     */
    private void onFriendsClick(View view) {
        FenrozaApp.logEvent("UserProfile_Clicked on number of friends");

        if (friendsCount <= 0) {
            return;
        }

        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onInterstitialFinished() {
                AdsManager.showInterstitial(new AdsManager.AdEventListener() {
                    @Override
                    public void onInterstitialFinished() {

                        Intent friendIntent = new Intent(ProfileActivity.this, FriendListActivity.class);
                        // The friend list gets the user id under the follower list's key constant,
                        // so both list screens must read the same key.
                        friendIntent.putExtra(FollowerListActivity.USER_ID_KEY, userId);
                        startActivity(friendIntent);
                    }

                    @Override
                    public void onInterstitialShown() {

                    }

                    @Override
                    public void onBannerLoaded() {

                    }

                    @Override
                    public void onAdFailed() {

                    }
                });
            }

            @Override
            public void onInterstitialShown() {
                AdsManager.trackAdLocation("Profile Interstitial");
            }

            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });

    }

    private static void onViewsClick(View view) {

        FenrozaApp.logEvent("UserProfile_Clicked on number of views");
    }

    /**
     * Detaches the value listener only when both the reference and the listener exist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (databaseRef != null) {
            if (valueListener != null) {
                databaseRef.removeEventListener(valueListener);
            }
        }
    }


    /**
     * This method redraws the block banner and the chat action button from
     * blockedById and userJson, and binds a new click handler to the button. userJson must already
     * be set. Every local change to chat_status below is followed by a call here, so the button
     * matches the new status.
     */
    final void refreshChatButton() {

        // The block view replaces the chat icon and the follow button only when the viewer is the
        // one who blocked. blockedById must not be null, since AppPrefs.isCurrentUserId is handed
        // the value whenever it is not "".
        if (!"".equals(blockedById) && AppPrefs.isCurrentUserId(blockedById)) {

            blockContainer.setVisibility(View.VISIBLE);
            chatActionIcon.setVisibility(View.GONE);
            notifyMeContainer.setVisibility(View.GONE);

        } else {

            blockContainer.setVisibility(View.GONE);
            chatActionIcon.setVisibility(View.VISIBLE);
            notifyMeContainer.setVisibility(View.VISIBLE);

        }

        TextView newActionText = (TextView) findViewById(R.id.textview_user_profile_chat_status);
        // "chat_status" and "allow_anyone_to_message" must both exist as primitives in userJson,
        // or these reads throw.
        String newActionValue = userJson.getAsJsonPrimitive("chat_status").getAsString();

        TypefaceHelper.applyFont(this, newActionText, "LATO_BOLD");
        // The tint is cleared on every redraw because only the chat states set it again. Without
        // this, REQUESTED or BLANK would keep the tint from an earlier APPROVED draw.
        chatActionIcon.clearColorFilter();

        // When the user allows anyone to message, the button always shows the chat state whatever
        // chat_status holds, and the direct chat layout's visibility is left as it was.
        if(userJson.getAsJsonPrimitive("allow_anyone_to_message").getAsBoolean()){
            newActionText.setText("Chat Now");
            newActionText.setTextColor(Color.parseColor("#FF4A434E"));
            chatActionContainer.setBackgroundResource(R.drawable.bg_gradient_add_friend_button_profile);
            chatActionIcon.setImageResource(R.drawable.ic_chat_white_color);
            chatActionIcon.setColorFilter(Color.parseColor("#FF00B7D8"));
        }else{
            // An approved friendship hides the roses button and shows the tinted chat icon.
            if (JoinRequestStatus.APPROVED.value.equals(newActionValue)) {
                newActionText.setTextColor(Color.parseColor("#FF4A434E"));
                directChatLayout.setVisibility(View.GONE);
                newActionText.setText("Chat Now");
                chatActionContainer.setBackgroundResource(R.drawable.bg_gradient_add_friend_button_profile);
                chatActionIcon.setImageResource(R.drawable.ic_chat_white_color);
                chatActionIcon.setColorFilter(Color.parseColor("#FF00B7D8"));
            } else if (JoinRequestStatus.REQUESTED.value.equals(newActionValue)) {
                newActionText.setTextColor(Color.parseColor("#ffffff"));
                directChatLayout.setVisibility(View.VISIBLE);
                newActionText.setText("Cancel Request");
                chatActionContainer.setBackgroundResource(R.drawable.circular_bg_light_grey_with_border);
                chatActionIcon.setImageResource(R.drawable.ic_add_friend_white);
            } else if (JoinRequestStatus.REQUEST_RECEIVED.value.equals(newActionValue)) {
                newActionText.setTextColor(Color.parseColor("#FF4A434E"));
                directChatLayout.setVisibility(View.VISIBLE);
                newActionText.setText("Accept Request");
                chatActionContainer.setBackgroundResource(R.drawable.bg_gradient_add_friend_button_profile);
                chatActionIcon.setImageResource(R.drawable.ic_add_friend);
            } else if (JoinRequestStatus.BLANK.value.equals(newActionValue)) {
                directChatLayout.setVisibility(View.VISIBLE);
                newActionText.setText("Add as Friend");
                newActionText.setTextColor(Color.parseColor("#FF4A434E"));
                chatActionContainer.setBackgroundResource(R.drawable.bg_gradient_add_friend_button_profile);
                chatActionIcon.setImageResource(R.drawable.ic_add_friend);
            }
        }


        // A new listener replaces the old one on every redraw. It reads chat_status again at tap
        // time, so it acts on the current local state, including optimistic changes.
        chatActionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newActionStatus = userJson.getAsJsonPrimitive("chat_status").getAsString();
                // allow_anyone_to_message is checked first, matching the drawing order, so such
                // users always open the chat with a User built from userJson.
                if (userJson.getAsJsonPrimitive("allow_anyone_to_message").getAsBoolean()) {
                    Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    User user = new User(userJson);
                    intent.putExtra("user_obj", user);
                    startActivity(intent);
                } else if (JoinRequestStatus.APPROVED.value.equals(newActionStatus)) {
                    Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    User user = new User(userJson);
                    intent.putExtra("user_obj", user);
                    startActivity(intent);
                } else if (JoinRequestStatus.REQUESTED.value.equals(newActionStatus)) {
                    // Cancelling sets BLANK and redraws at once. If the viewer follows, they are
                    // unfollowed without a snackbar. A failed or non-passing cancel restores
                    // REQUESTED; the unfollow is not undone.
                    userJson.addProperty("chat_status", JoinRequestStatus.BLANK.value);
                    refreshChatButton();
                    if (notifyMe) {
                        setFollowing(Boolean.FALSE, false);
                    }

                    FenrozaApp.showToast(ProfileActivity.this, R.string.toast_cancel_friend_request);
                    trackEvent("Connect Request Cancelled");

                    FenrozaApiClient.getApi().cancelChatRequest(userId, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                userJson.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
                                refreshChatButton();
                                FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            userJson.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
                            refreshChatButton();
                            FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                        }
                    });

                } else if (JoinRequestStatus.REQUEST_RECEIVED.value.equals(newActionStatus)) {
                    // Accepting sets APPROVED at once and opens the chat without waiting for the
                    // reply. A passing reply posts an UnseenCounter(true) event on the app bus; a
                    // failure sets REQUEST_RECEIVED back.
                    userJson.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
                    refreshChatButton();
                    trackEvent("Accept_Request");

                    FenrozaApiClient.getApi().approveChat(userId, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                FenrozaApp.bus.post(new UnseenCounter(true));
                            } else {
                                userJson.addProperty("chat_status",
                                        JoinRequestStatus.REQUEST_RECEIVED.value);
                                refreshChatButton();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            userJson.addProperty("chat_status",
                                    JoinRequestStatus.REQUEST_RECEIVED.value);
                            refreshChatButton();
                        }
                    });

                    Intent intent = new Intent(getBaseContext(), ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    User user = new User(userJson);
                    intent.putExtra("user_obj", user);
                    startActivity(intent);

                } else if (JoinRequestStatus.BLANK.value.equals(newActionStatus)) {

                    // For a verified viewer who has not seen the rules, the request is sent only
                    // from the dialog's onAccepted. Otherwise it is sent right away.
                    boolean hasAcceptedRules = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
                    if (AppPrefs.isVerified() && !hasAcceptedRules) {
                        new CommunityRulesDialog(activityContext, new CommunityRulesDialog.CommunityRulesListener() {
                            @Override
                            public void onAccepted() {
                                if (AppPrefs.isAddaGoldUser()) {
                                    sendFriendRequest(true, false);
                                } else {
                                    sendFriendRequest(false, true);
                                }
                            }
                        }).show();
                        // The flag is stored as soon as the dialog is shown, not when it is
                        // accepted, so closing it without accepting stops it from appearing again.
                        AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
                        AppPreferences.editor.commit();
                    } else {

                        // Gold users send with watchedVideo true and no dialog; others send with
                        // watchedVideo false and showDialog true.
                        if (AppPrefs.isAddaGoldUser()) {
                            sendFriendRequest(true, false);
                        } else {
                            sendFriendRequest(false, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the result of the ChatRequestScreen that sendFriendRequest opens when coins run
     * out, and resends the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 202 must match the request code used with startActivityForResult. data and its action
        // must not be null, since the action is compared directly.
        if (requestCode == 202 && resultCode == RESULT_OK) {

            // The watch-video action resends with watchedVideo true and no dialog; any other
            // action resends with showDialog true.
            if (data.getAction().equals(ChatRequestScreen.watchVideoAction)) {
                sendFriendRequest(true, false);
            } else {
                sendFriendRequest(false, true);
            }
        }
    }

    /**
     * Sends a chat request. It follows the user first when not already following, and marks the
     * status REQUESTED before the call. The status goes back to BLANK on a network failure, a
     * daily-limit error or too few coins.
     */
    private void sendFriendRequest(boolean watchedVideo, boolean showDialog) {
        // A request also follows the user, silently, when not already following. That follow is
        // not undone if the request later fails.
        if (!notifyMe) {
            setFollowing(true, false);
        }
        // REQUESTED is set before the call, so the button shows "Cancel Request" while the request
        // is in flight.
        userJson.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
        refreshChatButton();

        // The app cache is cleared and then initialized again in this order before the event and
        // the call.
        FenrozaApp.clearCache();
        FenrozaApp.initialize(getApplicationContext());

        trackEvent("Added as friend");

        // The target id comes from a User built out of userJson rather than from userId.
        FenrozaApiClient.getApi().requestAddaChat(new User(userJson).id, "", watchedVideo, showDialog, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // For a non-gold viewer whose reply carries "remaining_chat_requests", that
                    // number is shown; for example 3 gives "3 free requests remaining for the
                    // day!". Everyone else sees the plain sent message.
                    if (apiResponse.getAsJsonObject().has("remaining_chat_requests") && !AppPrefs.isAddaGoldUser()) {
                        int remainingCount = apiResponse.getAsJsonObject().get("remaining_chat_requests").getAsInt();
                        FenrozaApp.showToast(ProfileActivity.this, remainingCount + " free requests remaining for the day!");
                    } else {
                        FenrozaApp.showToast(ProfileActivity.this, "Friend request sent!");
                    }
                } else if (apiResponse != null && apiResponse.getAsJsonObject().has("error")) {
                    // A failed reply is checked only when it has an "error" field; its string
                    // value picks the branch.
                    String body = apiResponse.getAsJsonObject().get("error").getAsString();
                    // The daily-limit match ignores case, while "NO_ADDA_CASH" must match exactly.
                    if (body.equalsIgnoreCase(ChatRequestScreen.dailyLimitReachedAction)) {
                        userJson.addProperty("chat_status", JoinRequestStatus.BLANK.value);
                        refreshChatButton();
                        // The gold purchase screen opens only for a non-gold viewer who is not on
                        // their own profile.
                        if (!AppPrefs.isAddaGoldUser() && !userId.equals(AppPrefs.getUserId())) {
                            GetAddaGoldActivity.start(ProfileActivity.this);
                        }

                    } else if (body.equals("NO_ADDA_CASH")) {
                        // Without coins ChatRequestScreen opens; its result resends under 202.
                        userJson.addProperty("chat_status", JoinRequestStatus.BLANK.value);
                        refreshChatButton();
                        startActivityForResult(new Intent(ProfileActivity.this, ChatRequestScreen.class)
                                .putExtra("userName", firstName).putExtra("id", userId), 202);
                    } else {
                        // Any other error shows only the toast, and chat_status stays REQUESTED.
                        FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure resets the status to BLANK after the toast.
                FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                userJson.addProperty("chat_status", JoinRequestStatus.BLANK.value);
                refreshChatButton();
            }
        });
    }

    /**
     * Logs eventName with both genders, the screen name and, when "igc" is present, the sender and
     * receiver types. With a null userJson nothing is logged.
     */
    private void trackEvent(String eventName) {
        if (userJson != null) {
            // A JSON null gender becomes "". The viewer's gender comes from preferences with "" as
            // default, and both are lowercased.
            String userGender = userJson.get("gender") instanceof JsonNull ? "" : userJson.getAsJsonPrimitive("gender").getAsString();
            HashMap<String, String> events = new HashMap<>();
            String yourGender = AppPrefs.getPreferences().getString("gender", "").toLowerCase();
            events.put("from_gender", yourGender);
            events.put("to_gender", userGender.toLowerCase());
            events.put("screen", "User_Details");

            // When "igc" is true the receiver type is the G variant, otherwise the A variant.
            // FromType is always the A variant, and both keys are left out when "igc" is absent.
            if (userJson.has("igc")) {
                boolean isGhostChat = userJson.getAsJsonPrimitive("igc").getAsBoolean();
                events.put("FromType", "A-User");
                if (isGhostChat) {
                    events.put("ToType", "G-User");
                } else {
                    events.put("ToType", "A-User");
                }
            }
            FenrozaApp.logEvent(eventName, events);
        }
    }


    /**
     * Only changes the look. The parameter hides the notifyMe field, so the follow state does not
     * change here. true shows "Following" and hides the follow icon; false shows "Follow" and
     * shows it.
     */
    private void styleFollowButton(boolean notifyMe) {

        notifyMeLayout.setBackgroundResource(notifyMe ? R.drawable.circular_bg_white_with_border : R.drawable.bg_gradient_follow);
        notifyMeIcon.setVisibility(notifyMe ? View.GONE : View.VISIBLE);
        followButton.setText(notifyMe ? "Following" : "Follow");

        followButton.setTextColor(Color.parseColor(notifyMe ? "#FF00B7D8" : "#FF4A434E"));
        TypefaceHelper.applyFont(this, followButton, "LATO_BOLD");
    }

    /**
     * Follows (enable true) or unfollows the profile. The button style and follower count change
     * at once. notifyMe itself changes only after a passing reply, so taps before the reply still
     * see the old value. A failed follow call restores the button style and favouritesCount; a
     * failed unfollow restores only the button style. enable is unboxed here, so it must not be null.
     */
    public final void setFollowing(Boolean enable, boolean showMessage) {

        if (enable) {
            trackEvent("Followed User");
            styleFollowButton(true);
            if (followersView != null) {
                // The pre-increment shows the new count. For example, favouritesCount 5 becomes 6
                // and "6" is shown, and a failed call decrements back to 5. When followersView is
                // null the count does not change.
                followersView.setText(++favouritesCount + "");
            }
            if (showMessage) {
                FenrozaApp.showSnackbar(this, getString(R.string.you_will_now_see_more, firstName));
            }

            FenrozaApiClient.getApi().addToNotifyList(userId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                        // A passing reply sets "notify_me" to true in userJson and reads notifyMe
                        // from it. If userJson is null, notifyMe stays as it was and the button
                        // goes back to "Follow".
                        if (userJson != null) {
                            userJson.addProperty("notify_me", Boolean.TRUE);
                            notifyMe = userJson.getAsJsonPrimitive("notify_me").getAsBoolean();
                        } else {
                            styleFollowButton(false);
                        }
                    } else {
                        // A non-passing reply and a network failure both undo the follow: the
                        // button style goes back and the count drops by one.
                        styleFollowButton(false);
                        if (followersView != null) {
                            followersView.setText(--favouritesCount + "");
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    styleFollowButton(false);
                    if (followersView != null) {
                        followersView.setText(--favouritesCount + "");
                    }
                }
            });
        } else {
            trackEvent("Unfollowed a User");
            // The unfollow lowers the count at once. A failed call restores only the button style,
            // so the lowered number stays.
            if (followersView != null) {
                followersView.setText(--favouritesCount + "");
            }

            styleFollowButton(false);

            FenrozaApiClient.getApi().removeFromNotifyList(userId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        // A passing reply stores false under "notify_me" and updates notifyMe; a
                        // non-passing one restores the "Following" style.
                        userJson.addProperty("notify_me", Boolean.FALSE);
                        notifyMe = userJson.getAsJsonPrimitive("notify_me").getAsBoolean();
                    } else {
                        styleFollowButton(true);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    styleFollowButton(true);
                }
            });
        }

    }

    /**
     * EventBus delivers block status changes here, and any such event reloads the whole profile
     * whatever it carries.
     */
    @Subscribe
    public void setBlockMenuItem(BlockStatusChangedEvent event) {
        loadProfile();
    }

    /**
     * This loads the profile from the server and rebinds the whole header, the
     * stats, the menu and their listeners. It runs on create, on a new intent and on block status
     * events. Each call builds a fresh PopupMenu and replaces earlier click listeners. A failed
     * call leaves the screen as it was.
     */
    private void loadProfile() {
        // The online indicator is hidden at the start of every load, and nothing in the reply
        // shows it again.
        ImageView userOnlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
        userOnlineIndicator.setVisibility(View.GONE);
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The body is read before the pass check, so a null apiResponse would throw here
                // even on a failed reply.
                JsonObject body = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray users = body.getAsJsonArray("users");
                    // Only the first entry of "users" is used. It becomes the new userJson, which
                    // the handlers built below read at tap time.
                    userJson = users.get(0).getAsJsonObject();
                    notifyMe = userJson.getAsJsonPrimitive("notify_me").getAsBoolean();
                    blockedById = userJson.getAsJsonPrimitive("blocked_by").getAsString();

                    // Same value as notifyMe. It sets the follow button style and gates the
                    // training popup below.
                    boolean notifyMeEnabled = userJson.getAsJsonPrimitive("notify_me").getAsBoolean() ? true : false;


                    notifyMeContainer.setVisibility(View.VISIBLE);
                    styleFollowButton(notifyMeEnabled);

                    String id = userJson.getAsJsonPrimitive("id").getAsString();
                    String profileImageUrl = userJson.getAsJsonPrimitive("profile_picture").getAsString();

                    // The enlarged photo opens only when the picture is not private or the two
                    // users are friends, judged from chat_status at tap time.
                    profilePicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FenrozaApp.logEvent("Enlarged User profile picture");

                            String chatStatus = userJson.getAsJsonPrimitive("chat_status").getAsString();

                            if (!userJson.getAsJsonPrimitive("is_profile_pic_private").getAsBoolean() || JoinRequestStatus.APPROVED.value.equals(chatStatus)) {
                                if(userJson != null) {
                                    new EnlargedProfilePhotoDialog(ProfileActivity.this, userJson).show();
                                }
                            }
                        }
                    });
                    // The circular picture falls back to the blank profile drawable; the same URL
                    // is also loaded into the header background further down.
                    ImageUtils.loadUrlWithFallback(ProfileActivity.this, profileImageUrl, com.facebook.R.drawable.com_facebook_profile_picture_blank_square, profilePicture);

                    // The key is checked before it is read. A non-gold user gets the badge hidden
                    // and the gradient cleared.
                    if (userJson.has("is_gold_member") && userJson.getAsJsonPrimitive("is_gold_member").getAsBoolean()) {

                        profilePicture.setBackgroundResource(R.drawable.bg_gradient_profile_picture);
                        goldBadge.setVisibility(View.VISIBLE);
                    } else {
                        profilePicture.setBackgroundResource(0);
                        goldBadge.setVisibility(View.GONE);
                    }

                    // Tapping the badge opens the gold purchase screen only for a non-gold viewer
                    // who is not on their own profile.
                    goldBadge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!AppPrefs.isAddaGoldUser() && !userId.equals(AppPrefs.getUserId())) {
                                GetAddaGoldActivity.start(ProfileActivity.this);
                            }
                        }
                    });

                    ImageUtils.loadUrlSafe(ProfileActivity.this, profileImageUrl, backgroundImage);


                    // "first_name" and "last_name" are required. fullName joins them with one
                    // space.
                    firstName = userJson.getAsJsonPrimitive("first_name").getAsString();
                    final String fullName = firstName + " " + userJson.getAsJsonPrimitive("last_name").getAsString();
                    TextView fullNameText = (TextView) findViewById(R.id.activity_user_profile_user_name);
                    fullNameText.setTypeface(fullNameText.getTypeface(), Typeface.BOLD);
                    headerTitle.setTypeface(headerTitle.getTypeface(), Typeface.BOLD);
                    headerTitle.setText(firstName);


                    // The tag shows only for users marked verified in the reply.
                    isVerified = userJson.getAsJsonPrimitive("is_verified").getAsBoolean();
                    verifiedTag.setVisibility(isVerified ? View.VISIBLE : View.GONE);

                    String gender = "";
                    // A gender value of type JsonNull counts as no gender.
                    if (userJson.get("gender") instanceof JsonNull) {
                        gender = "";
                    } else {
                        gender = userJson.getAsJsonPrimitive("gender").getAsString();
                    }
                    String genderText = "";
                    // Only the exact strings "male" and "female" are labeled; any other value, or
                    // a null gender, gives no label.
                    if ("male".equals(gender)) {
                        genderText = "Male";
                    } else if ("female".equals(gender)) {
                        genderText = "Girl";
                    }


                    String age = "";
                    // "age" is read as a string, and "0" counts as unknown.
                    age = userJson.getAsJsonPrimitive("age").getAsString();


                    String locationText = "";
                    if (!genderText.equals("")) {
                        locationText = locationText + genderText;
                    }
                    // Builds the details line from the gender label, age and location. For example
                    // "Girl" with age "23" and location "Paris" gives "Girl 23, Paris", and age
                    // "0" gives "Girl, Paris".
                    if (!age.equals("0")) {
                        locationText = locationText + " " + age + ", " + userJson.getAsJsonPrimitive("location").getAsString();
                    } else {
                        locationText = locationText + ", " + userJson.getAsJsonPrimitive("location").getAsString();
                    }

                    // A non-empty nickname is added to the name as " (@nick)", for example "Sam
                    // Lee (@sam)".
                    final String nickname = userJson.getAsJsonPrimitive("nick_name").getAsString();
                    final TextView nicknameButton = (TextView) findViewById(R.id.activity_user_profile_nickname);
                    String location = userJson.getAsJsonPrimitive("location").getAsString();
                    String language = "";

                    // language is read only when the key exists and its value is not a JsonNull.
                    if (userJson.has("language") && !(userJson.get("language") instanceof JsonNull)) {
                        JsonObject langObj = userJson.getAsJsonObject("language");
                        language = langObj.getAsJsonPrimitive("english_text").getAsString();
                    }

                    if (!nickname.equals("")) {
                        fullNameText.setText(fullName + " (@" + nickname + ")");
                    } else {
                        fullNameText.setText(fullName);
                    }

                    // Builds the subheading from the label, the location and the language's
                    // "english_text". For example "Male", "Paris" and "French" give "Male from
                    // Paris, Speaks French". Empty parts are skipped.
                    String subHeading = "";
                    if (!genderText.equals("")) {
                        subHeading = subHeading + genderText;
                    }

                    if (!location.equals("")) {
                        subHeading = subHeading + " from " + location;
                    }

                    if (!language.equals("")) {
                        subHeading = subHeading + ", Speaks " + language;
                    }


                    // userDetails gets the gender-age-location line, while the view found as the
                    // nickname button gets the subheading.
                    TextView userDetails = (TextView) findViewById(R.id.activity_user_profile_user_details);
                    userDetails.setText(locationText);
                    nicknameButton.setText(subHeading);

                    // The college line is filled only when "college" is a JSON object. Then
                    // "college_dept" must exist, and a non-empty department gives "dept, name".
                    JsonObject college = userJson.get("college") instanceof JsonObject ? userJson.getAsJsonObject("college") : null;
                    if (college != null) {
                        TextView collegeButton = (TextView) findViewById(R.id.activity_user_profile_college_details);
                        String collegeDepartment = userJson.getAsJsonPrimitive("college_dept").getAsString();
                        String collegeName = college.getAsJsonPrimitive("name").getAsString();
                        if (collegeDepartment.length() > 0) {
                            collegeButton.setText(collegeDepartment + ", " + collegeName);
                        } else {
                            collegeButton.setText(collegeName);
                        }
                    }

                    // A negative popularity keeps the count view hidden; zero and above are shown
                    // as plain numbers.
                    int userPop = userJson.getAsJsonPrimitive("popularity").getAsInt();

                    TextView creditsCountView = (TextView) findViewById(R.id.user_credits_count_view);
                    creditsCountView.setVisibility(View.GONE);
                    if (userPop >= 0) {
                        creditsCountView.setText(String.valueOf(userPop));
                        creditsCountView.setVisibility(View.VISIBLE);
                    }

                    if (interestFragment != null) {
                        interestFragment.setUserName(firstName);
                    }

                    // The posts fragment gets the loaded User even before it is attached. Its
                    // texts are set only once it is added, because getString and rootView need an
                    // attached, inflated fragment.
                    if (postsFragment != null) {
                        ProfilePostsFragment fragment = postsFragment;
                        User user = new User(userJson);
                        fragment.user = user;
                        // Updates the empty-posts texts of the posts tab for this user
                        if (fragment.isAdded()) {
                            String emptyPostsText = fragment.getString(R.string.user_profile_empty_posts, user.firstName);
                            ((TextView) fragment.rootView.findViewById(R.id.user_profile_empty_posts)).setText(emptyPostsText);
                            String notSharedText = fragment.getString(R.string.not_shared_anything, user.firstName);
                            ((TextView) fragment.rootView.findViewById(R.id.no_posts)).setText(notSharedText);
                            // A user with posts hides the no-posts message. With zero posts it
                            // keeps whatever visibility it had.
                            if (user.numPosts.longValue() != 0L) {
                                fragment.rootView.findViewById(R.id.no_posts).setVisibility(View.GONE);
                            }
                        }
                        // Links the posts fragment's likes to updateFollowerCount through
                        // booleanCallback.
                        postsFragment.likeListener = booleanCallback;
                    }

                    // The stat views are found here on every load, so they stay null until the
                    // first successful reply.
                    cashView = (TextView) findViewById(R.id.textview_total_cash);
                    followersView = (TextView) findViewById(R.id.textview_total_followers);
                    postsView = (TextView) findViewById(R.id.textview_total_posts);
                    friendsView = (TextView) findViewById(R.id.textview_total_friends);

                    TypefaceHelper.applyFont(ProfileActivity.this, cashView, "LATO_BOLD");
                    TypefaceHelper.applyFont(ProfileActivity.this, followersView, "LATO_BOLD");
                    TypefaceHelper.applyFont(ProfileActivity.this, postsView, "LATO_BOLD");
                    TypefaceHelper.applyFont(ProfileActivity.this, friendsView, "LATO_BOLD");

                    String totalThanks = userJson.getAsJsonPrimitive("total_thanks").getAsString();

                    // All of these count keys are required primitives, so a missing one throws and
                    // stops the rest of the rebind.
                    totalLikes = userJson.getAsJsonPrimitive("total_likes").getAsInt();
                    Integer totalPosts = userJson.getAsJsonPrimitive("num_posts").getAsInt();
                    totalFavourites = userJson.getAsJsonPrimitive("total_favourites").getAsString();
                    likesCount = userJson.getAsJsonPrimitive("total_likes_count").getAsInt();
                    favouritesCount = userJson.getAsJsonPrimitive("total_favourites_count").getAsInt();
                    viewsCount = userJson.getAsJsonPrimitive("views_count").getAsInt();
                    totalAddaCash = userJson.getAsJsonPrimitive("total_adda_cash").getAsInt();
                    friendsCount = userJson.getAsJsonPrimitive("num_friends").getAsInt();


                    // The counts go through TextFormatter.formatCount before display, and the cash
                    // count gets a currency prefix.
                    friendsView.setText(TextFormatter.formatCount(Integer.valueOf(friendsCount)));
                    cashView.setText("\u20b9" + TextFormatter.formatCount(Integer.valueOf(totalAddaCash)));
                    followersView.setText(TextFormatter.formatCount(Integer.valueOf(favouritesCount)));
                    postsView.setText(TextFormatter.formatCount(totalPosts));


                    // The chat button can be drawn only now, once userJson is set.
                    refreshChatButton();

                    // A new themed PopupMenu is built on every load, anchored right of the menu
                    // button, and only the newest one is bound to the button.
                    final ImageView menuButton = (ImageView) findViewById(R.id.imageview_user_details_menu);
                    final ContextThemeWrapper ctw = new ContextThemeWrapper(ProfileActivity.this, R.style.MenuStyle);
                    final PopupMenu popupMenu = new PopupMenu(ctw, menuButton, Gravity.RIGHT);
                    popupMenu.inflate(R.menu.menu_user_details_options);


                    final Menu menu = popupMenu.getMenu();
                    final MenuItem unfriendItem = menu.findItem(R.id.un_friend);
                    blockMenuItem = menu.findItem(R.id.block);
                    followMenuItem = menu.findItem(R.id.follow);
                    unfollowMenuItem = menu.findItem(R.id.unfollow);

                    followMenuItem.setTitle(getString(R.string.follow) + " " + firstName);
                    unfollowMenuItem.setTitle(getString(R.string.unfollow) + " " + firstName);

                    // Shows follow or unfollow from the loaded follow state.
                    if (notifyMe) {
                        followMenuItem.setVisible(false);
                        unfollowMenuItem.setVisible(true);
                    } else {
                        followMenuItem.setVisible(true);
                        unfollowMenuItem.setVisible(false);
                    }

                    // The handler reads firstName, userJson and blockedById when an item is
                    // tapped, so it uses the latest values.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.block:

                                    // Tapping Block while a block holds unblocks at once, with no
                                    // confirmation. Otherwise a dialog asks first, then records
                                    // the viewer's own id as blockedById. A failed block or unblock
                                    // restores the previous state.
                                    if (!"".equals(blockedById) && AppPrefs.isCurrentUserId(blockedById)) {
                                        // The unblock is applied locally before the call. A
                                        // failure sets blockedById to the viewer's own id, not to
                                        // the earlier value.
                                        blockedById = "";
                                        refreshChatButton();
                                        FenrozaApp.showToast(ProfileActivity.this, getString(R.string.you_have_unblocked) + firstName + "!");
                                        FenrozaApiClient.getApi().unblockChat(userId, new Callback<ApiResponse>() {
                                            @Override
                                            public void success(ApiResponse apiResponse, Response response) {

                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                blockedById = AppPrefs.getUserId();
                                                refreshChatButton();
                                                FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                                            }
                                        });
                                    } else {
                                        YesNoDialog blockDialog = new YesNoDialog(ProfileActivity.this) {
                                            @Override
                                            public void onYesClicked() {
                                                trackEvent("Blocked User Successfully");
                                                // The old value is kept so a failed or non-passing
                                                // block restores it exactly. The blocked state is
                                                // drawn right away.
                                                final String previousBlockedById = blockedById;
                                                blockedById = AppPrefs.getUserId();
                                                refreshChatButton();
                                                FenrozaApiClient.getApi().blockChat(userId, new Callback<ApiResponse>() {
                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        blockedById = previousBlockedById;
                                                        refreshChatButton();
                                                        FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                                                    }

                                                    @Override
                                                    public void success(ApiResponse apiResponse, Response response) {
                                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                                            FenrozaApp.showToast(ProfileActivity.this, getString(R.string.you_have_blocked) + firstName + "!");
                                                        } else {
                                                            blockedById = previousBlockedById;
                                                            refreshChatButton();
                                                            FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                                                        }
                                                    }
                                                });
                                                // The dialog closes as soon as the call starts; the
                                                // result comes later by toast.
                                                dismiss();
                                            }

                                            @Override
                                            public void onNoClicked() {
                                                dismiss();
                                            }
                                        };
                                        blockDialog.setIconResource(R.drawable.dialog_block_confirmation);
                                        // The block string is a format pattern that receives
                                        // firstName.
                                        blockDialog.setTitleText(String.format(getResources().getString(R.string.block), firstName));
                                        blockDialog.setMessageText(getString(R.string.onceBlocked_message));
                                        blockDialog.show();

                                        FenrozaApp.logEvent("Block User");
                                    }


                                    break;

                                // After confirmation the friendship is marked BLANK and the local
                                // conversation is deleted before the server call. A failure sets
                                // APPROVED back but does not bring the deleted conversation back.
                                case R.id.un_friend:

                                    YesNoDialog unfriendDialog = new YesNoDialog(ProfileActivity.this) {
                                        @Override
                                        public void onYesClicked() {

                                            trackEvent("UnFriend");
                                            FenrozaApp.showToast(ProfileActivity.this, getString(R.string.you_have_unfriended) + firstName + "!");
                                            userJson.addProperty("chat_status", JoinRequestStatus.BLANK.value);
                                            refreshChatButton();

                                            // The conversation key comes from
                                            // TextFormatter.getRoomId for this user id.
                                            String chatKey = TextFormatter.getRoomId(userId);
                                            TextFormatter.deleteConversation(chatKey);

                                            FenrozaApiClient.getApi().unfriendUser(userId, new Callback<ApiResponse>() {
                                                @Override
                                                public void success(ApiResponse apiResponse, Response response) {
                                                    if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                                        FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                                                        userJson.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
                                                        refreshChatButton();
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    FenrozaApp.showToast(ProfileActivity.this, getString(R.string.something_went_wrong));
                                                    userJson.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
                                                    refreshChatButton();
                                                }
                                            });

                                            dismiss();
                                        }

                                        @Override
                                        public void onNoClicked() {
                                            dismiss();
                                        }
                                    };
                                    unfriendDialog.setIconResource(R.drawable.dialog_block_confirmation);
                                    unfriendDialog.setTitleText(getString(R.string.unfriend));
                                    unfriendDialog.setMessageText(getString(R.string.unfriend_message, firstName));
                                    unfriendDialog.show();

                                    break;

                                // The menu items swap at once, before setFollowing confirms, and
                                // the follow title is set again with the current firstName.
                                case R.id.follow:
                                    followMenuItem.setVisible(false);
                                    unfollowMenuItem.setVisible(true);
                                    setFollowing(true, true);
                                    followMenuItem.setTitle(getString(R.string.follow) + " " + firstName);
                                    FenrozaApp.logEvent("Followed User_3dotmenu");
                                    break;

                                // Mirror of follow: the items swap and setFollowing(false, true)
                                // starts the unfollow with a message.
                                case R.id.unfollow:
                                    followMenuItem.setVisible(true);
                                    unfollowMenuItem.setVisible(false);
                                    setFollowing(false, true);
                                    followMenuItem.setTitle(getString(R.string.follow) + " " + firstName);
                                    FenrozaApp.logEvent("UnFollowed User_3dotmenu");
                                    break;

                                // The report screen receives a User built from userJson and the
                                // current blockedById.
                                case R.id.report:
                                    FenrozaApp.logEvent("Report User");

                                    Intent reportUserIntent = new Intent(ProfileActivity.this, ReportUserActivity.class);
                                    reportUserIntent.putExtra("user_obj", new User(userJson));
                                    reportUserIntent.putExtra("blocked_by_id", blockedById);
                                    startActivity(reportUserIntent);
                                    break;

                                default:
                                    break;
                            }
                            // Returning false tells PopupMenu the click was not consumed, whatever
                            // the branch did.
                            return false;
                        }
                    });

                    // The menu button switches to its selected image while the menu is open, and
                    // closing the menu switches it back.
                    popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

                        @Override
                        public void onDismiss(PopupMenu menu) {
                            menuButton.setImageResource(R.drawable.header_menu_normal);
                        }
                    });

                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FenrozaApp.logEvent("Clicked 3-dot menu on Profile");
                            // Whether Unfriend shows is decided each time the menu opens, and only
                            // an APPROVED chat_status shows it.
                            String newActionValue = userJson.getAsJsonPrimitive("chat_status").getAsString();

                            if (JoinRequestStatus.APPROVED.value.equals(newActionValue)) {
                                unfriendItem.setVisible(true);
                            } else {
                                unfriendItem.setVisible(false);
                            }

                            // Here the block title compares against AppPrefs.getUserId() directly,
                            // while the banner uses AppPrefs.isCurrentUserId; the two checks must
                            // agree for the title to match the banner.
                            if (!"".equals(blockedById) && AppPrefs.getUserId().equals(blockedById)) {
                                blockMenuItem.setTitle(R.string.unblock_user);
                            } else {
                                blockMenuItem.setTitle(getString(R.string.block_user));
                            }

                            menuButton.setImageResource(R.drawable.header_menu_selected);
                            popupMenu.show();
                        }
                    });


                    // The follow hint popup is offered at most twice, counted in preferences
                    // across loads, and only while the viewer does not follow. For example a
                    // stored 0 or 1 shows it and stores one more, and a stored 2 stops it.
                    final int timesShown = AppPrefs.getPreferences().getInt("KEY_USER_NOTIFY_ME_TRAINING", 0);
                    if (!notifyMeEnabled && timesShown < 2) {
                        // The counter goes up before the finishing and visibility checks, so a
                        // load where the footer is hidden still uses up one of the two showings.
                        AppPrefs.editor.putInt("KEY_USER_NOTIFY_ME_TRAINING", timesShown + 1).commit();
                        final NotifyUserPopup popup = new NotifyUserPopup(ProfileActivity.this, firstName);
                        final View backdrop = findViewById(R.id.backdrop);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ViewUtils.fadeOut(backdrop);
                            }
                        });
                        if (!isFinishing()) {
                            View view = findViewById(R.id.linearlayout_user_profile_footer);

                            // The popup needs a shown footer to anchor at the bottom. The dim
                            // backdrop fades in with it and fades out when it is dismissed.
                            if (view != null && view.isShown()) {
                                ViewUtils.fadeIn(backdrop);
                                popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Supplies the profile pages. An inner class, so it can read the activity's resources, userId
     * and postsFragment.
     */
    final class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The tab titles come from a string array resource when the adapter is created, and their
         * count sets the number of pages.
         */
        String[] tabNames = getResources().getStringArray(R.array.user_profile_tab_names);

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        // Only the first tab has a fragment
        @Override
        public Fragment getItem(int position) {

            // Each call builds new arguments, but they are used only when postsFragment is created
            // for the first time.
            Bundle args = new Bundle();
            args.putString("argUserID", userId);

            switch (position) {
                case 0:

                    // Reuses the shared postsFragment when the tab click listener already made it,
                    // so both keep a reference to the same instance.
                    if (postsFragment == null) {
                        postsFragment = new ProfilePostsFragment();
                        postsFragment.setArguments(args);
                    }
                    return postsFragment;
            }
            return null;
        }
    }
}
