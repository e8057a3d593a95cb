/*
 * Shows the stored user's own profile screen: a stats card, a tabbed posts pager, friend
 * suggestions, a remove-ads entry and a daily top-ten banner with a countdown to the next 10:00
 * local reset. onViewCreated wires the views and listeners, caches a user-plus-posts record in
 * preferences and starts a one-second countdown timer. onResume refetches the user's counters each
 * time the screen comes back, stores them in preferences and fills the card once per instance. In
 * offline mode the card is filled from those stored counters, and the top-ten and suggestion
 * sections are hidden. Camera, suggestion and picker results return through onActivityResult, and
 * cash and top-ten updates arrive as EventBus events.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.AddaCashUpdatedEvent;
import com.fenroza.app.AdsManager;
import com.fenroza.app.AllDailyTopTenSeenEvent;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BitmapHelper;
import com.fenroza.app.Blurry;
import com.fenroza.app.EnlargedProfilePhotoDialog;
import com.fenroza.app.FeedPost;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HomeEvent;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.ShowUserHolder;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ChatSelectionActivity;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.feed.cardview.FriendsSuggestionsCard;
import com.fenroza.app.features.improvenetwork.ImproveNetworkActivity;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.app.features.sticker.StickerCropperActivity;
import com.fenroza.app.features.userprofile.SettingsActivity;
import com.makefriends.status.video.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountFragment extends BaseFragment {

    /**
     * Loaded with the profile-screen native banner only when the fragment was started inside its
     * own activity.
     */
    public NativeBannerAdView adView;
    TextView dailyVideoTimer;
    /**
     * Filled from the user-details response in onResume; kept as strings exactly as the server
     * sends them.
     */
    String totalLikes, totalThanks, totalFavourites;
    /**
     * Lifetime cash total, used only in the shared snapshot; currentAddaCash is the value shown on
     * screen.
     */
    int totalAddaCash;
    TextView addaCashText;
    int currentAddaCash;
    /**
     * Boxed so they stay null until the first onResume response arrives; captureProfileSnapshot
     * prints them with String.valueOf, which writes "null" for a null Integer.
     */
    Integer numFollowers, numPosts, viewsCount;
    UserProfileCardView userProfileCard;
    private FriendsSuggestionsCard friendsSuggestionsCard;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    private String userId;
    private boolean isOffline;
    boolean isVerified;
    private ImageView backButton;

    Context context;

    private LinearLayout removeAdLayout;

    public QuickReturnFragment postsFragment;

    /**
     * Page index the pager opens on, taken from the "SHOW_TAB" argument; 0 selects the posts tab.
     */
    public int initialTab = 0;
    private ImageView settingButton;

    /**
     * Target of the camera capture; saved in onSaveInstanceState and restored in onViewCreated,
     * because onActivityResult for request 25413 rebuilds the image path from it.
     */
    Uri cameraImageUri;
    private TextView viewButton;

    /**
     * Created in every onViewCreated and cancelled in onDestroyView, so at most one countdown runs
     * per view.
     */
    private Timer resetTimer;

    private RelativeLayout dailyTopTenLayout;

    private TextView dailyTopTenText;

    private Toolbar toolbar;

    /**
     * Last user object from onResume; the profile-picture listeners open the enlarged photo only
     * once this is non-null.
     */
    JsonObject userData;

    /**
     * Set after the first successful onResume fill, so later resumes do not call setData on the
     * card again.
     */
    boolean cardInitialized = false;
    boolean startedInActivity = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores state through super.onCreate with the saved bundle before any views are
        // touched.
        super.onCreate(savedInstanceState);
        // onViewCreated can run several times for one fragment instance, while unregistering
        // happens only in onDestroy; the isRegistered check keeps a second register call from
        // failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        FenrozaApp.init(getContext());
        context = getContext();

        backButton = view.findViewById(R.id.back_button);
        toolbar = (Toolbar) view.findViewById(com.facebook.ads.R.id.toolbar);
        settingButton = view.findViewById(R.id.setting_button);

        // Read once per view creation; it decides below whether the card is filled from cached
        // preference counters.
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
        userProfileCard = view.findViewById(R.id.user_card);
        friendsSuggestionsCard = view.findViewById(R.id.suggestion_card);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("argUserID")) {
                userId = bundle.getString("argUserID");
            }
            if (bundle.containsKey("SHOW_TAB")) {
                initialTab = bundle.getInt("SHOW_TAB");
            }
            if (bundle.containsKey("STARTED_IN_ACTIVITY")) {
                if (bundle.getBoolean("STARTED_IN_ACTIVITY")) {
                    startedInActivity = true;
                    backButton.setOnClickListener(v -> getActivity().finish());
                    // Posted so the layout params are changed after the buttons have been attached
                    // to their RelativeLayout parent.
                    settingButton.post(this::alignSettingButtonRight);
                    backButton.post(this::alignBackButtonLeft);
                }
            }
        }

        viewButton = (TextView) view.findViewById(R.id.view_button);
        dailyTopTenText = view.findViewById(R.id.text_view_daily_top_ten);
        dailyTopTenLayout = view.findViewById(R.id.daily_top_ten_layout);
        dailyVideoTimer = view.findViewById(R.id.daily_video_timer);

        addaCashText = view.findViewById(R.id.textview_current_adda_cash);
        // This listener and the one on the whole banner below do the same thing: log the tap and
        // open UserStoryActivity in top-videos mode with a reveal origin of (0, 0).
        viewButton.setOnClickListener(v12 -> {
            FenrozaApp.logEvent("Clicked on Top 10 on Profile Page");
            Intent intent = new Intent(getContext(), UserStoryActivity.class);
            intent.putExtra("top_videos", true);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
            ActivityCompat.startActivity(getContext(), intent, null);
        });

        dailyTopTenLayout.setOnClickListener(v13 -> {
            FenrozaApp.logEvent("Clicked on Top 10 on Profile Page");
            Intent intent = new Intent(getContext(), UserStoryActivity.class);
            intent.putExtra("top_videos", true);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", 0);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", 0);
            ActivityCompat.startActivity(getContext(), intent, null);
        });

        // Overwrites any argUserID value with the id from the stored user info map, so both this
        // request and the one in onResume always fetch that user; the map must contain an "id"
        // entry.
        userId = AppPrefs.getUserInfoMap().get("id").toString();

        Gson jsonMapper = new Gson();

        // Builds a User from the "user" object, adds each element of the "posts" array as a
        // FeedPost, and stores the whole record as Gson JSON under KEY_SINGLE_USER_DATA; both keys
        // must be present in a passing response. Failures are ignored.
        FenrozaApiClient.getApi().getUserDetailsWithNetwork(userId, "", new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonObject, Response response) {
                if (FenrozaApiClient.isPassResponse(jsonObject, response)) {
                    JsonObject jsonObj = jsonObject.getAsJsonObject();
                    JsonArray postsArray = jsonObj.getAsJsonArray("posts");
                    User mUserData = new User(jsonObj.getAsJsonObject("user"));
                    for (int i = 0; i < postsArray.size(); i++) {
                        mUserData.getStoryModels().add(new FeedPost(postsArray.get(i).getAsJsonObject()));
                    }
                    AppPrefs.editor.putString("KEY_SINGLE_USER_DATA", jsonMapper.toJson(mUserData)).commit();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.tabs_screen_pager);

        // The child fragment manager scopes the tab fragments to this fragment instead of the host
        // activity.
        viewPager.setAdapter(new TabsAdapter(AccountFragment.this.getChildFragmentManager()));
        viewPager.getAdapter().notifyDataSetChanged();

        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(4);

        // Selected before setViewPager so the tab strip starts on the same page.
        viewPager.setCurrentItem(initialTab);

        tabLayout.setCustomTabView(R.layout.tab_view_even, R.id.tab_text);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.follow_tabs_bg));
        tabLayout.setTabTitleTextColor(getResources().getColor(R.color.follow_tabs_text));

        tabLayout.setViewPager(viewPager);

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

        // Re-tapping a tab scrolls its list to the top; only tab 0 maps to a fragment, and
        // postsFragment stays null until TabsAdapter.getItem has created it, so taps on other tabs
        // or before that do nothing.
        tabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int tab) {
                QuickReturnFragment fragment = null;
                switch (tab) {
                    case 0:
                        fragment = postsFragment;
                        break;
                }

                if (fragment != null) {
                    fragment.scrollToTop();
                }
            }
        });

        // Replaces the finish listener set earlier in the argument block; when the fragment is
        // hosted in MainActivity the back button posts a HomeEvent instead.
        if (startedInActivity) {
            backButton.setOnClickListener(this::closeScreen);
        } else {
            backButton.setOnClickListener(AccountFragment::postHomeEvent);
        }

        // Same theme-based styling as onAllDailyTopTenVideoSeen: a grey background with black text
        // in dark theme, a green background with white text otherwise.
        if (AppPrefs.isDarkTheme()) {
            setHeaderStyle(R.drawable.rounded_grey_color, "#000000");
        } else {
            setHeaderStyle(R.drawable.rounded_green_colour, "#ffffff");
        }

        View preferenceDot = view.findViewById(R.id.imageview_set_preference_dot);
        // The dot is decided only from the second session on; in the first session its visibility
        // stays as the layout defines it. It shows when fewer than 10 people-to-meet are stored
        // and the dot has not been dismissed.
        if (AppPrefs.getAppSessionCount() > 1) {
            int numPeopleToMeet = AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0);
            boolean seenDot = AppPrefs.getPreferences().getBoolean("KEY_SEEN_PREFERENCE_DOT", false);
            if (numPeopleToMeet < 10 && !seenDot) {
                preferenceDot.setVisibility(View.VISIBLE);
            } else {
                preferenceDot.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.action_improve_network).setOnClickListener(v14 -> {
            FenrozaApp.trackImproveNetworkTap();
            preferenceDot.setVisibility(View.GONE);
            startActivity(new Intent(getActivity(), ImproveNetworkActivity.class));
            // Persisting the seen flag keeps the dot hidden on every later view creation.
            AppPrefs.editor.putBoolean("KEY_SEEN_PREFERENCE_DOT", true).commit();
        });

        // Settings opens from onInterstitialFinished, so the ad flow runs first and the screen
        // opens when AdsManager reports it finished.
        view.findViewById(R.id.setting_button).setOnClickListener(v -> AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onAdFailed() {

            }

            @Override
            public void onInterstitialShown() {
                AdsManager.trackAdLocation("Setting Button");
            }

            @Override
            public void onInterstitialFinished() {
                FenrozaApp.logEvent("Clicked on Settings");
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }

            @Override
            public void onBannerLoaded() {

            }
        }));

        removeAdLayout = view.findViewById(R.id.linearlayout_remove_ad_button);
        // Same visibility rule as refreshRemoveAdButton, which onResume calls again to pick up ad
        // state changes.
        if (!AdsManager.isAdsDisabled())
            removeAdLayout.setVisibility(View.VISIBLE);
        else
            removeAdLayout.setVisibility(View.GONE);

        removeAdLayout.setOnClickListener(this::openGetAddaGold);

        AppPrefs.getPreferences().getBoolean("KEY_SHOW_SETTINGS_DOT", false);
        AppPreferences.getPreferences().getBoolean("KEY_AUTO_START_SETTING_SET", false);

        // Computes how long until 10:00:00 local time. Example at 08:30:00: the target is today,
        // 90 minutes ahead, so millisUntilReset is 5,400,000. At 14:00:00 the target has passed,
        // one day is added, and the gap to tomorrow's 10:00 is 72,000,000.
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        Date dateSpecified = cal.getTime();

        if (currentLocalTime.before(dateSpecified)) {
            millisUntilReset = dateSpecified.getTime() - currentLocalTime.getTime();
        } else if (currentLocalTime.after(dateSpecified)) {
            // Past the reset hour the first-session flag ends up false whichever branch is taken.
            if (AppPrefs.getPreferences().getBoolean("first_session_of_the_day", false)) {
                AppPrefs.setFirstSessionOfDay(false);
            } else if (!AppPrefs.isDarkTheme()) {
                AppPrefs.setFirstSessionOfDay(false);
            }
            cal.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrowReset = cal.getTime();
            millisUntilReset = tomorrowReset.getTime() - currentLocalTime.getTime();
        }

        adView = view.findViewById(R.id.adView);

        if (startedInActivity) {
            adView.load(getResources().getString(R.string.native_banner_ad_unit_profile_screen), null, "My Profile Screen");
        }

        // Whole seconds until the reset; the 5,400,000 ms example gives 5400.
        int diffTime = (int) millisUntilReset / 1000;

        // Counts down to the next daily reset once per second
        resetTimer = new Timer();
        // Runs immediately and then every 1000 ms on the Timer's background thread; the body is
        // posted to dailyVideoTimer, so time is changed and the label is written only on the main
        // thread.
        resetTimer.scheduleAtFixedRate(new TimerTask() {
            int time = diffTime;

            @Override
            public void run() {
                dailyVideoTimer.post(new Runnable() {
                    public void run() {
                        // The first tick already decrements, so at 5400 seconds the first text is
                        // 01:29:59: hours 5399 / 3600 = 1, minutes (5399 / 60) % 60 = 29, seconds
                        // 5399 % 60 = 59.
                        time--;
                        // On reaching zero the count restarts at a full day of 86,400 seconds and
                        // the daily top-ten listeners are notified; onAllDailyTopTenVideoSeen
                        // restyles the banner.
                        if (time == 0) {
                            time = resetSeconds;
                            AppPrefs.setFirstSessionOfDay(false);
                            EventBus.getDefault().post(new AllDailyTopTenSeenEvent());
                            EventBus.getDefault().post(new ShowUserHolder(true));
                        }
                        int seconds = time % 60;
                        int minutes = (time / 60) % 60;
                        int hours = time / 3600;
                        String timeString = "";
                        // Hours are left out when zero, so under an hour the label reads MM:SS,
                        // for example 45 seconds shows as 00:45.
                        if (hours != 0) {
                            if (hours < 10) {
                                timeString += "0" + hours;
                            } else {
                                timeString += hours;
                            }
                            timeString += ":";
                        }

                        if (minutes < 10) {
                            timeString += "0" + minutes;
                        } else {
                            timeString += minutes;
                        }

                        timeString += ":";

                        if (seconds < 10) {
                            timeString += "0" + seconds;
                        } else {
                            timeString += seconds;
                        }

                        dailyVideoTimer.setText(String.valueOf(timeString));
                    }
                });
            }
        }, 0, 1000);

        // A tapped suggestion opens SendRosesActivity with its list position; the result for
        // request 494 removes that position from the suggestions adapter.
        friendsSuggestionsCard.setFriendSuggestionCardListener((userId, userName, isFollowing, position) ->
                openSendRoses(userId, userName, isFollowing, position));
        friendsSuggestionsCard.getFriendSuggestions();

        // Offline mode fills the card from counters stored by an earlier onResume, and hides the
        // sections that need network data.
        if (isOffline) {
            View.OnClickListener openUserProfile = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FenrozaApp.logEvent("My Profile Picture Click");
                    if (userData != null) {
                        EnlargedProfilePhotoDialog photoDialog = new EnlargedProfilePhotoDialog(getActivity(), userData);
                        photoDialog.show();
                    }
                }
            };


            View.OnClickListener shareCardListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renders an off-screen snapshot of the profile; a null bitmap means rendering
                    // failed and only a toast is shown.
                    Bitmap waBitmap = captureProfileSnapshot();
                    if (waBitmap == null) {
                        FenrozaApp.showToast(getContext(), "Oops something wrong happened!");
                        return;
                    }

                    Uri shareUri = ImageUtils.saveShareImage(getContext(), waBitmap);
                    ShareHelper.share(context, "Join Adda within 24 hours and participate in Valentines Day offer to win up to ₹1000 PayTM cash. Adda is the best #MadeInIndia app for Desi GIFs, stickers & new WhatsApp status. https://share.example?utm_source="+ AppPrefs.getPreferences().getString("nick_name", "") +"&utm_medium=Referral", shareUri);
                    FenrozaApp.logEvent("Clicked on Share Profile Card");
                }
            };

            View.OnClickListener selfieClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View eventView) {
                    FenrozaApp.logEvent("Clicked on Create Selfie Sticker");
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a non-zero sum means
                    // at least one of the two is missing; both are then requested with request
                    // code 8 and the camera is not opened.
                    int storagePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    int cameraPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                    if (storagePermission + cameraPermission != 0) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{

                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        }, 8);
                        return;
                    }

                    // A fresh timestamp-named temp uri for each capture, so repeated selfies do
                    // not reuse the same file.
                    cameraImageUri = ImagePickerUtils.getPrefixedTempImageUri(context, String.valueOf(System.currentTimeMillis()));
                    Intent cameraPickerReturnIntent = ImagePickerUtils.getPrimaryCaptureIntent(getContext(), cameraImageUri);
                    startActivityForResult(cameraPickerReturnIntent, 25413);
                }
            };

            // Counts come from the preference keys that onResume writes, defaulting to 0 when none
            // have been stored yet.
            userProfileCard.setData(String.valueOf(AppPrefs.getPreferences().getInt("NUM_FOLLOWERS", 0)), String.valueOf(AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0)), String.valueOf(AppPrefs.getPreferences().getInt("total_adda_cash", 0)), AppPrefs.getPreferences().getInt("KEY_NUM_FRIENDS", 0), shareCardListener, selfieClickListener, openUserProfile);

            view.findViewById(R.id.daily_top_ten_layout_root).setVisibility(View.GONE);
            friendsSuggestionsCard.setVisibility(View.GONE);
        }

    }

    /**
     * Method reference target for the back button when the fragment is hosted in its own activity.
     */
    private void closeScreen(View view) {
        getActivity().finish();
    }

    /**
     * Posts on FenrozaApp.bus, not EventBus.getDefault(). A subscriber must be registered on that
     * bus to receive it.
     */
    private static void postHomeEvent(View view) {
        FenrozaApp.bus.post(new HomeEvent());
    }

    /**
     * showInfo is not used; the extra is always sent as true. The position is returned in the
     * result so onActivityResult can drop that suggestion.
     */
    private void openSendRoses(String userId, String fullName, boolean showInfo, int position) {
        Intent intent = new Intent(getContext(), SendRosesActivity.class);
        intent.putExtra(SendRosesActivity.userIdKey, String.valueOf(userId));
        intent.putExtra(SendRosesActivity.userNameKey, fullName);
        intent.putExtra(SendRosesActivity.showInfoKey, true);
        intent.putExtra("event_properties", "Friends_Suggestion");
        intent.putExtra("selected_object_position", position);
        startActivityForResult(intent, 494);
    }

    /**
     * Started from the context rather than startActivityForResult, so this fragment gets no result
     * back; the button state is refreshed on the next onResume.
     */
    private void openGetAddaGold(View view) {
        Intent intent = new Intent(getContext(), GetAddaGoldActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Public so callers outside this fragment can update the button after ad state changes;
     * onResume calls it as well.
     */
    public void refreshRemoveAdButton() {
        if (!AdsManager.isAdsDisabled())
            removeAdLayout.setVisibility(View.VISIBLE);
        else
            removeAdLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every handled request needs RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 25413) {
                Intent intent = new Intent(getContext(), StickerCropperActivity.class);
                // The image path is rebuilt as getCacheDir() plus the uri's last path segment, so
                // the capture uri must name a file directly in the cache directory; cameraImageUri
                // must also be non-null here, which the saved-state round trip provides.
                intent.putExtra(StickerCropperActivity.imagePathKey, new File(getContext().getCacheDir(), cameraImageUri.getLastPathSegment()).getPath());
                startActivity(intent);
            } else if (requestCode == 80) {
                // Returns when either card view is not available; otherwise both the rounded
                // avatar and the blurred background are redrawn from the profile bitmap stored in
                // AppPrefs.
                if (userProfileCard.profileImage == null || userProfileCard.blurBackground == null) {
                    return;
                }
                Bitmap resultBitmap = ImageUtils.toRoundedCorners(AppPrefs.getProfileBitmap(), PixelUtils.toPixels(userProfileCard.getContext(), 2));
                Blurry.with(userProfileCard.getContext()).radius(5).from(AppPrefs.getProfileBitmap()).into(userProfileCard.blurBackground);
                userProfileCard.profileImage.setImageBitmap(resultBitmap);
            } else if (requestCode == 71) {
                // The picked image uri is passed on to ChatSelectionActivity under the "imageUri"
                // extra.
                Uri imageUri = ImagePickerUtils.getImageUriFromResult(getContext(), data);
                Intent intent = new Intent(getActivity(), ChatSelectionActivity.class);
                intent.putExtra("imageUri", imageUri);
                startActivity(intent);
            } else if (requestCode == 494) {
                // -1 is the default when the extra is missing, and then nothing is removed.
                int removeId = data.getIntExtra("selected_object_position", -1);
                if (removeId != -1) {
                    if (friendsSuggestionsCard != null) {
                        friendsSuggestionsCard.adapter.removeItem(removeId);
                    }
                }
            }
        }
    }

    /**
     * Seconds in a day (86,400); the countdown restarts from this value each time it reaches zero.
     */
    int resetSeconds = 24 * 60 * 60;
    /**
     * Set in onViewCreated to the milliseconds until the next 10:00 reset.
     */
    long millisUntilReset;

    @Override
    public void onResume() {
        super.onResume();

        View.OnClickListener openUserProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.logEvent("My Profile Picture Click");
                if (userData != null) {
                    EnlargedProfilePhotoDialog photoDialog = new EnlargedProfilePhotoDialog(getActivity(), userData);
                    photoDialog.show();
                }
            }
        };

        // Refetches the user on every resume so the counters stay current after returning from
        // other screens; failures are ignored and the previous values stay in place.
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse likeResponse, Response response) {
                JsonObject jsonObject = likeResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(likeResponse, response)) {
                    JsonArray userArray = jsonObject.getAsJsonArray("users");

                    // An empty users array leaves every field and the card unchanged.
                    if (userArray.size() <= 0) {
                        return;
                    }

                    JsonObject userDataObj = userArray.get(0).getAsJsonObject();
                    userData = userDataObj;

                    totalThanks = userDataObj.get("total_thanks").getAsString();
                    totalLikes = userDataObj.get("total_likes").getAsString();
                    totalFavourites = userDataObj.get("total_favourites").getAsString();
                    numPosts = userDataObj.get("num_posts").getAsInt();
                    // The followers count is read from the "total_favourites_count" field.
                    numFollowers = userDataObj.get("total_favourites_count").getAsInt();
                    viewsCount = userDataObj.get("views_count").getAsInt();

                    totalAddaCash = userDataObj.get("total_adda_cash").getAsInt();
                    currentAddaCash = userDataObj.get("current_adda_cash").getAsInt();

                    Integer numFriends = userDataObj.get("num_friends").getAsInt();

                    // These keys feed the offline branch of onViewCreated, which fills the card
                    // from them when no network data is loaded.
                    AppPrefs.editor.putInt("KEY_NUM_POSTS", numPosts).commit();
                    AppPrefs.editor.putInt("KEY_NUM_FRIENDS", numFriends).commit();
                    AppPrefs.editor.putInt("NUM_FOLLOWERS", numFollowers).commit();


                    // The cash label is refreshed on every resume, while the card below is filled
                    // only on the first successful one.
                    addaCashText.setText(String.valueOf(currentAddaCash));

                    // Stores the profile picture through AppPrefs; the snapshot and the request-80
                    // result read it back with getProfileBitmap.
                    AppPrefs.downloadProfilePicture(userDataObj.get("profile_picture").getAsString());

                    View.OnClickListener shareCardListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap waBitmap = captureProfileSnapshot();
                            if (waBitmap == null) {
                                FenrozaApp.showToast(getContext(), "Oops something wrong happened!");
                                return;
                            }
                            Uri shareUri = ImageUtils.saveShareImage(getContext(), waBitmap);
                            ShareHelper.share(context, "Join Adda within 24 hours and participate in Valentines Day offer to win up to ₹1000 PayTM cash. Adda is the best #MadeInIndia app for Desi GIFs, stickers & new WhatsApp status. https://share.example?utm_source="+ AppPrefs.getPreferences().getString("nick_name", "") +"&utm_medium=Referral", shareUri);
                            FenrozaApp.logEvent("Clicked on Share Profile Card");
                        }
                    };

                    View.OnClickListener selfieClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View eventView) {
                            FenrozaApp.logEvent("Clicked on Create Selfie Sticker");

                            int storagePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            int cameraPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                            if (storagePermission + cameraPermission != 0) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{

                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                }, 8);
                                return;
                            }

                            cameraImageUri = ImagePickerUtils.getPrefixedTempImageUri(context, String.valueOf(System.currentTimeMillis()));
                            Intent cameraPickerReturnIntent = ImagePickerUtils.getPrimaryCaptureIntent(getContext(), cameraImageUri);

                            startActivityForResult(cameraPickerReturnIntent, 25413);
                        }
                    };


                    // Guarded so later resumes do not replace the card's data and listeners;
                    // counts shown in the card after that come from onAddaCashEventUpdate or a new
                    // fragment instance.
                    if (!cardInitialized) {
                        // The card shows current cash, while the shared snapshot shows the
                        // lifetime total.
                        userProfileCard.setData(TextFormatter.formatCount(numFollowers), TextFormatter.formatCount(numPosts), TextFormatter.formatCount(Integer.valueOf(currentAddaCash)), numFriends, shareCardListener, selfieClickListener, openUserProfile);
                        cardInitialized = true;
                    }


                    String age = userDataObj.get("age").getAsString();
                    String gender = userDataObj.get("gender").getAsString();
                    // Stored on the fragment for the screen's later use.
                    isVerified = userDataObj.get("is_verified").getAsBoolean();

                    boolean isDob = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
                    if (isDob && !gender.isEmpty()) {
                        if ("male".equals(gender)) {
                            age.equals("0");
                        } else if ("female".equals(gender)) {
                            age.equals("0");
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // Runs on every resume, even when the request is still pending or fails.
        refreshRemoveAdButton();
    }

    /**
     * The cast requires the button's parent to be a RelativeLayout; the left rule is removed first
     * so the two alignments do not conflict.
     */
    private void alignSettingButtonRight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingButton.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingButton.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors alignSettingButtonRight for the back button, and setRotation(0) clears any rotation
     * the layout gives it.
     */
    private void alignBackButtonLeft() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(layoutParams);
        backButton.setRotation(0);
    }

    /**
     * Tab titles come from the user_account_tab_names string array, and the page count follows its
     * length.
     */
    final class TabsAdapter extends FragmentPagerAdapter {

        String[] tabNames;


        public TabsAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
            tabNames = getResources().getStringArray(R.array.user_account_tab_names);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        /**
         * Only position 0 creates a fragment, an AccountPostsFragment kept in postsFragment so tab
         * re-taps can scroll it; every other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    //Posts tab
                    postsFragment = new AccountPostsFragment();
                    return postsFragment;
            }
            return null;
        }
    }

    /**
     * Reads the current cash from AppPrefs after a 200 ms delay rather than taking it from the
     * event; the earnings label must exist on the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddaCashEventUpdate(AddaCashUpdatedEvent event) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (userProfileCard.earningsText != null) {
                    userProfileCard.earningsText.setText(TextFormatter.formatCount(Integer.valueOf(AppPrefs.getCurrentAddaCash())));
                }
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in onViewCreated; unregistering here rather than in
        // onDestroyView keeps the handlers active between view recreations.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so its posted runnables no longer update the destroyed view; the
        // next onViewCreated starts a new timer.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a camera result arriving after the fragment is recreated can still find the
        // captured file.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /**
     * Inflates user_profile_snapshot with no parent, fills it from preferences and from the
     * counters loaded in onResume, and renders it through BitmapHelper.fromView. Returns null when
     * rendering fails; callers then show a toast.
     */
    public Bitmap captureProfileSnapshot() {

        // Instantiate layout
        View viewLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.user_profile_snapshot, null);

        if (viewLayout == null) {
            Log.e("AccountFragment", "viewLayout is null !!");
        }

        ImageView userDp = viewLayout.findViewById(R.id.user_dp);
        ImageView blurBackground = viewLayout.findViewById(R.id.blur_background);
        TextView numberOfPosts = viewLayout.findViewById(R.id.num_posts);
        TextView followers = viewLayout.findViewById(R.id.num_followers);
        TextView totalEarnings = viewLayout.findViewById(R.id.total_earnings);
        TextView userName = viewLayout.findViewById(R.id.user_name);
        TextView nickName = viewLayout.findViewById(R.id.nick_name);

        // Loads the bold asset font and applies it to the name and the three counter labels.
        Typeface typeSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");

        userName.setTypeface(typeSemibold);
        numberOfPosts.setTypeface(typeSemibold);
        followers.setTypeface(typeSemibold);
        totalEarnings.setTypeface(typeSemibold);

        // Names longer than 10 characters are cut to 10 followed by "..": "Christopher" (11
        // characters) becomes "Christophe..".
        if (AppPrefs.getFirstName().length() > 10) {
            userName.setText(AppPrefs.getFirstName().substring(0, 10) + "..");
        } else {
            userName.setText(AppPrefs.getFirstName());
        }

        // The same profile bitmap gives the blurred background at radius 5 and the avatar with 2
        // dp rounded corners.
        Blurry.with(context).radius(5).from(AppPrefs.getProfileBitmap()).into(blurBackground);
        userDp.setImageBitmap(ImageUtils.toRoundedCorners(AppPrefs.getProfileBitmap(), PixelUtils.toPixels(context, 2)));

        // These counters are set by onResume's response; until it arrives they print as "null".
        followers.setText(String.valueOf(numFollowers));
        numberOfPosts.setText(String.valueOf(numPosts));
        // Shows the lifetime total followed by "coins" with no space, for example 250coins.
        totalEarnings.setText(String.valueOf(totalAddaCash) + "coins");
        nickName.setText("@" + AppPrefs.getPreferences().getString("nick_name", ""));

        // Capture as bitmap
        assert viewLayout != null;
        Bitmap bitmapView = BitmapHelper.fromView(viewLayout);

        if (bitmapView == null) {
            Log.e("AccountFragment", "loadBitmapFromView error !!, bitmapView is null");
            return null;
        }

        Bitmap waBitmap = bitmapView;
        if (waBitmap == null) {
            Log.e("AccountFragment", "addWaterMark error !!, waBitmap is null");
            return null;
        }

        return waBitmap;
    }

    /**
     * Posted by the countdown each time it reaches zero, and reapplies the theme-based banner
     * style.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllDailyTopTenVideoSeen(AllDailyTopTenSeenEvent event) {
        if (AppPrefs.isDarkTheme()) {
            setHeaderStyle(R.drawable.rounded_grey_color, "#000000");
        } else {
            setHeaderStyle(R.drawable.rounded_green_colour, "#ffffff");
        }
    }

    /**
     * colorCode must be a format Color.parseColor accepts, such as "#000000"; the same color goes
     * to the view button, the banner text and the countdown label.
     */
    private void setHeaderStyle(int resource, String colorCode) {
        dailyTopTenLayout.setBackground(getContext().getDrawable(resource));
        viewButton.setTextColor(Color.parseColor(colorCode));
        dailyTopTenText.setTextColor(Color.parseColor(colorCode));
        dailyVideoTimer.setTextColor(Color.parseColor(colorCode));
    }
}
