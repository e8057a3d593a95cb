/*
 * Shows the signed-in user's own account screen: a pager of posts, polls and saved-posts tabs
 * under a header with photo, name, status, counters and profile-state markers. onCreate reads the
 * starting tab from the intent and wires up the pager, the tab bar, the online-status switch and
 * the navigation buttons. onResume redraws the photo and name from AppPrefs, then asks the API for
 * the user's details; that callback fills the counters and decides which of the incomplete,
 * unverified and verified markers show. The user JSON from that response is kept in a field, and
 * the inner adapter stores each tab fragment in a field so tab taps can reach it.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.BirthdateDialog;
import com.fenroza.app.EnlargedProfilePhotoDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ThanksLikesIntroDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.SlidingTabLayout;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.improvenetwork.ImproveNetworkActivity;
import com.fenroza.app.features.improvenetwork.PollsFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserAccountActivity extends MainActivity {

    private String userId;
    ViewPager viewPager;
    /**
     * Index of the page shown first. It defaults to 0, and a SHOW_TAB extra in onCreate can
     * replace it.
     */
    public int selectedTab = 0;
    /**
     * Details object from the last successful details response. It stays null until then, so a tap
     * on the photo does nothing before the first response.
     */
    JsonObject user;
    SlidingTabLayout tabLayout;
    ImageView verifiedTag;
    View unverifiedDot;
    /**
     * Set only by the details callback in onResume. The birthdate dialog callback reads it, so
     * before any response arrives it is false.
     */
    boolean isVerified;
    private View profileIncompleteDot;
    private View profileIncompleteText;
    TextView userDetailsText;
    /**
     * Counter strings copied from the details response. The thanks and likes values go into the
     * following and followers text views.
     */
    String totalThanks;
    String totalLikes;
    String totalFavourites;
    String totalPosts;
    /**
     * Filled in by TabsAdapter.getItem when the pager creates each page. These stay null until
     * then, which is why the tab click handler checks for null.
     */
    QuickReturnFragment postsFragment;
    QuickReturnFragment savedPostsFragment;
    QuickReturnFragment pollsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.initialize(getApplicationContext());
        setContentView(R.layout.activity_user_account);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("argUserID")) {
                userId = extras.getString("argUserID");
            }
            if (extras.containsKey("SHOW_TAB")) {
                selectedTab = extras.getInt("SHOW_TAB");
            }
        }

        // Whatever the argUserID extra held, userId is then set to the id in the stored user info
        // map. The details request in onResume therefore always uses that id.
        userId = AppPrefs.getUserInfoMap().get("id").toString();

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabs_screen_pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TabsAdapter) viewPager.getAdapter()).notifyDataSetChanged();
        // Keeps up to four pages on each side of the current one attached. Swiping between tabs
        // then does not destroy the fragments that the fields above point to.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(selectedTab);
        tabLayout.setCustomTabView(R.layout.tab_view_even, R.id.tab_text);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.follow_tabs_bg));
        tabLayout.setTabTitleTextColor(getResources().getColor(R.color.follow_tabs_text));
        tabLayout.setViewPager(viewPager);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public final int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabs_indicator);
            }

            @Override
            public final int getDividerColor(int position) {
                return getResources().getColor(R.color.tabs_divider);
            }
        });

        // A tap on a tab scrolls the fragment held for that position back to the top. A position
        // outside 0 to 2, or a page not yet created, leaves fragment null and the tap does
        // nothing.
        tabLayout.setOnTabClickListener(new SlidingTabLayout.OnTabClickListener() {
            @Override
            public final void onTabClicked(int position) {
                QuickReturnFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = postsFragment;
                        break;
                    case 1:
                        fragment = savedPostsFragment;
                        break;
                    case 2:
                        fragment = pollsFragment;
                        break;
                }
                if (fragment != null) {
                    fragment.scrollToTop();
                }
            }
        });

        ImageView editStatus = (ImageView) findViewById(R.id.user_account_edit_status);
        editStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserAccountActivity.this, UpdateUserStatusActivity.class);
                startActivity(intent);
            }
        });

        View back = findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SwitchButton showStatusSwitch = (SwitchButton) findViewById(R.id.show_online_staus_switch);
        final TextView onlineStatusText = (TextView) findViewById(R.id.online_status_text);
        // The switch and its label only appear when online-status display is enabled; otherwise
        // both are hidden. A stored KEY_GO_OFFLINE of true means offline, so the switch starts
        // checked when the flag is false. For example, a false flag shows "Online" with the switch
        // on.
        if(AppPrefs.isShowUserOnlineStatus()) {
            boolean showStatus = AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false);
            onlineStatusText.setText(showStatus ? "Offline" : "Online");
            showStatusSwitch.setChecked(!showStatus);
            showStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    FenrozaApp.recordUserAction();
                    // The label changes at once, before the server replies. The stored
                    // KEY_GO_OFFLINE flag is inverted only in the success callback, and only when
                    // the response passes; the failure callback does nothing.
                    if(isChecked) {
                        FenrozaApiClient.getApi().setGoOffline("Online", new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    boolean showStatus = AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false);
                                    AppPrefs.editor.putBoolean("KEY_GO_OFFLINE", !showStatus);
                                    AppPrefs.editor.commit();
                                }
                            }
                            @Override
                            public void failure(RetrofitError retrofitError) {

                            }
                        });
                        FenrozaApp.logEvent("Go_Online");
                        onlineStatusText.setText("Online");
                    } else {
                        FenrozaApiClient.getApi().setGoOffline("Offline", new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    boolean showStatus = AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false);
                                    AppPrefs.editor.putBoolean("KEY_GO_OFFLINE", !showStatus);
                                    AppPrefs.editor.commit();
                                }
                            }
                            @Override
                            public void failure(RetrofitError retrofitError) {

                            }
                        });
                        FenrozaApp.logEvent("Go_Offline");
                        onlineStatusText.setText("Offline");
                    }
                }
            });
        } else {
            showStatusSwitch.setVisibility(View.GONE);
            onlineStatusText.setVisibility(View.GONE);
        }

        // setStatusBarColor exists only from API level 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#7800c2"));
        }

        findViewById(R.id.action_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.recordUserAction();
                // When the caller set launchedFromHome, the screen returns RESULT_OK with a
                // friends flag and closes, leaving the caller to switch tabs. Otherwise it opens
                // the home tab screen directly with keyWhichTab 2.
                if (getIntent().getBooleanExtra("launchedFromHome", false)) {
                    Intent data = new Intent();
                    data.putExtra("friends", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    startActivity(new Intent(UserAccountActivity.this, HomeTabScreenActivity.class).putExtra("keyWhichTab", 2));
                }
            }
        });

        final View preferenceDot = findViewById(R.id.imageview_set_preference_dot);
        long userId = AppPrefs.getNumericUserId();
        // The preference dot is only decided for numeric ids above 1; for any other id it keeps
        // its layout visibility. For example, a stored count of 7 with the dot not yet seen shows
        // it, and a count of 10 or more hides it.
        if (userId > 1) {
            int otherPeopleCount = AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0);
            boolean seenDot = AppPrefs.getPreferences().getBoolean("KEY_SEEN_PREFERENCE_DOT", false);
            if (otherPeopleCount < 10 && !seenDot) {
                preferenceDot.setVisibility(View.VISIBLE);
            } else {
                preferenceDot.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.action_improve_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.recordUserAction();
                preferenceDot.setVisibility(View.GONE);
                startActivity(new Intent(UserAccountActivity.this, ImproveNetworkActivity.class));
                // Setting the seen flag keeps the dot hidden on later visits, because the check
                // above needs that flag to be false.
                AppPrefs.editor.putBoolean("KEY_SEEN_PREFERENCE_DOT", true).commit();
            }
        });

        findViewById(R.id.account_setting_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserAccountActivity.this, UserAccountSettingActivity.class));
                // Opening settings hides the settings dot for this screen's lifetime. The next
                // onCreate decides again from the preferences below.
                findViewById(R.id.imageview_settings_pink_dot).setVisibility(View.GONE);
            }
        });

        boolean showSettingsDot = AppPrefs.getPreferences().getBoolean("KEY_SHOW_SETTINGS_DOT", false);
        // The settings dot shows in two cases: when the auto-start setting has not been recorded
        // on devices from one particular manufacturer, or when KEY_SHOW_SETTINGS_DOT is true. In
        // every other case it is hidden.
        if (!AppPreferences.getPreferences().getBoolean("KEY_AUTO_START_SETTING_SET", false) &&
                "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            findViewById(R.id.imageview_settings_pink_dot).setVisibility(View.VISIBLE);
        } else  if (showSettingsDot) {
            findViewById(R.id.imageview_settings_pink_dot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imageview_settings_pink_dot).setVisibility(View.GONE);
        }

        // The following, followers and posts counter views all share this one listener, so each
        // opens the same intro dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ThanksLikesIntroDialog(UserAccountActivity.this).show();
            }
        };
        findViewById(R.id.view_following).setOnClickListener(onClickListener);
        findViewById(R.id.view_followers).setOnClickListener(onClickListener);
        findViewById(R.id.view_posts).setOnClickListener(onClickListener);

        userDetailsText = (TextView) findViewById(R.id.activity_user_details);
        profileIncompleteDot = findViewById(R.id.imageview_profile_incomplete_dot);
        profileIncompleteText = findViewById(R.id.textview_profile_incomplete);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveDetails hides both incomplete-profile markers and rebuilds the details line.
                // For example, female with age 30 gives ", F 30", and a gender other than male or
                // female gives ", 30".
                BirthdateDialog dialog = new BirthdateDialog(UserAccountActivity.this) {
                    @Override
                    public void saveDetails(int age, String gender) {
                        profileIncompleteDot.setVisibility(View.GONE);
                        profileIncompleteText.setVisibility(View.GONE);
                        String details = ",";
                        if("male".equals(gender)) {
                            details += " M";
                        } else if("female".equals(gender)) {
                            details += " F";
                        }
                        details += " " + age;
                        userDetailsText.setText(details);
                        // unverifiedDot is looked up at the end of onCreate, so it is set before
                        // any click can reach this callback.
                        if(!isVerified) {
                            unverifiedDot.setVisibility(View.GONE);
                        }
                    }
                };
                dialog.show();
            }
        };
        profileIncompleteDot.setOnClickListener(clickListener);
        profileIncompleteText.setOnClickListener(clickListener);
        unverifiedDot = findViewById(R.id.imageview_profile_unverified_dot1);
        verifiedTag = (ImageView) findViewById(R.id.imageview_profile_verified_tag);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // Only request code 80 with RESULT_OK is handled; other codes and cancelled
                // results are ignored. It redraws the photo view from the bitmap AppPrefs
                // currently holds.
                case 80:
                    CircularImageView profilePicture = (CircularImageView) findViewById(R.id.activity_user_account_profile_picture);
                    profilePicture.setBorderWidth(3);
                    profilePicture.setImageBitmap(AppPrefs.getProfileBitmap());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs in onResume rather than onCreate, so the photo, name and details refresh each
        // time the screen comes back to the front. The view is final so the details callback can
        // load into it.
        final CircularImageView profilePicture = (CircularImageView) findViewById(R.id.activity_user_account_profile_picture);
        profilePicture.setBorderWidth(3);
        profilePicture.setImageBitmap(AppPrefs.getProfileBitmap());

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user != null) {
                    EnlargedProfilePhotoDialog myCustomDialog = new EnlargedProfilePhotoDialog(UserAccountActivity.this, user);
                    myCustomDialog.show();
                }
            }
        });

        Object firstName = AppPrefs.getUserInfoMap().get("first_name");
        Object lastName = AppPrefs.getUserInfoMap().get("last_name");

        // trim drops the joining space when one part is empty. For example, "A" and "" give "A"
        // rather than "A ".
        String fullName = (firstName + " " + lastName).trim();

        ((TextView) findViewById(R.id.activity_user_account_full_name)).setText(fullName);
        // A failed request leaves the header as drawn from preferences. The user field and the
        // counters then keep their previous values.
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

                JsonObject jsonObject = apiResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray list = jsonObject.getAsJsonArray("users");

                    // Only the first element of users is used. An empty list leaves all fields and
                    // views unchanged.
                    if (list.size() > 0) {
                        user = list.get(0).getAsJsonObject();
                        EmojiconTextView statusTextView = (EmojiconTextView) findViewById(R.id.user_account_user_status);
                        statusTextView.setMovementMethod(new ScrollingMovementMethod());
                        String status = user.getAsJsonPrimitive("status").getAsString().trim();
                        statusTextView.setText(status);

                        TextView totalFollowingText = (TextView) findViewById(R.id.textview_total_following);
                        TextView totalFollowersText = (TextView) findViewById(R.id.textview_total_followers);
                        TextView totalPostsText = (TextView) findViewById(R.id.textview_total_posts);
                        totalThanks = user.getAsJsonPrimitive("total_thanks").getAsString();
                        totalLikes = user.getAsJsonPrimitive("total_likes").getAsString();
                        totalFavourites = user.getAsJsonPrimitive("total_favourites").getAsString();
                        totalPosts = user.getAsJsonPrimitive("num_posts").getAsString();
                        // The three counter views show total_thanks, total_likes and num_posts,
                        // read as strings straight from the response.
                        totalFollowingText.setText(totalThanks);
                        totalFollowersText.setText(totalLikes);
                        totalPostsText.setText(totalPosts);
                        String imageUrl = user.getAsJsonPrimitive("profile_picture").getAsString();
                        // The picture URL is handed to AppPrefs.downloadProfilePicture. If
                        // AppPrefs still holds no bitmap right after that call, the URL is loaded
                        // straight into the photo view.
                        AppPrefs.downloadProfilePicture(imageUrl);
                        if(AppPrefs.getProfileBitmap() == null) {
                            ImageUtils.loadUrlSafe(UserAccountActivity.this, imageUrl, profilePicture);
                        }
                        String age = user.getAsJsonPrimitive("age").getAsString();
                        String gender = user.getAsJsonPrimitive("gender").getAsString();
                        isVerified = user.getAsJsonPrimitive("is_verified").getAsBoolean();

                        boolean isDobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
                        View profileIncompleteDot = findViewById(R.id.imageview_profile_incomplete_dot);
                        View profileIncompleteText = findViewById(R.id.textview_profile_incomplete);
                        boolean isComplete = true;
                        // The profile counts as complete only when the date-of-birth flag is set
                        // and gender is non-empty. For example, male with age 25 gives ", M 25",
                        // and age "0" gives ", M " with the age left out.
                        if(!isDobSet || gender.isEmpty()) {
                            isComplete = false;
                        } else {
                            String userDetails = "";
                            if("male".equals(gender)) {
                                userDetails += ", M ";
                                if(!age.equals("0")) {
                                    userDetails += age;
                                }
                            } else if("female".equals(gender)) {
                                userDetails += ", F ";
                                if(!age.equals("0")) {
                                    userDetails += age;
                                }
                            }

                            ((TextView) findViewById(R.id.activity_user_details)).setText(userDetails);
                        }
                        // The tag starts visible, and the incomplete-profile text is shown only
                        // when the profile is incomplete. For example, an incomplete, unverified
                        // profile ends with the text shown and the dot and tag hidden. A complete,
                        // verified profile ends with only the tag shown, using the verified image.
                        verifiedTag.setVisibility(View.VISIBLE);
                        if(!isComplete) {
                            profileIncompleteDot.setVisibility(View.VISIBLE);
                            profileIncompleteText.setVisibility(View.VISIBLE);
                            verifiedTag.setVisibility(View.GONE);
                            if(!isVerified) {
                                unverifiedDot.setVisibility(View.GONE);
                                profileIncompleteDot.setVisibility(View.GONE);
                            } else {
                                unverifiedDot.setVisibility(View.GONE);
                            }
                        }
                        // A verified user gets the verified image on the tag; an unverified one
                        // has the tag hidden whatever the completeness check decided.
                        if(isVerified) {
                            verifiedTag.setImageResource(R.drawable.profile_verification_tag_verified);
                        } else {
                            verifiedTag.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

    }

    /**
     * Supplies the account tabs. Titles come from a string array resource, and the count equals
     * that array's length. getItem builds fragments only for positions 0 to 2 and stores each in
     * the activity's matching field.
     */
    final class TabsAdapter extends FragmentPagerAdapter {

        String[] tabTitles;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.user_account_tab_names);
        }

        @Override
        public final int getCount() {
            return tabTitles.length;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return tabTitles[position];
        }

        @Override
        public final Fragment getItem(final int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
            // for that position yet, so each field is assigned when its page is first created.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = postsFragment = new UserAccountPostsFragment();
                    break;

                case 1:
                    fragment = pollsFragment = new PollsFragment();
                    break;

                case 2:
                    fragment = savedPostsFragment = new UserAccountSavedPostsFragment();
                    break;
            }
            return fragment;
        }
    }

}
