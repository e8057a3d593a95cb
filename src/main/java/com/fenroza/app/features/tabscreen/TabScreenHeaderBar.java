/*
 * Builds the header of the tab screens: a title in a bundled font, an account icon, and a dot
 * whose image and visibility are chosen once, from saved preferences, when the view is built. The
 * dot rules also set needsProfileCompletion. While it is set, the next account tap opens the
 * college, work and hometown form instead of the account screen, and the flag is then cleared.
 * Tapping the dot itself opens the user account screen for a result.
 */
package com.fenroza.app.features.tabscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.account.UserAccountActivity;
import com.fenroza.app.features.account.GetCollegeWorkHometownActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.userprofile.NotificationPopupView;
import com.makefriends.status.video.R;

public class TabScreenHeaderBar extends FrameLayout {
    TextView titleView;
    /**
     * True only when the dot shows yellow because a hometown, college or workplace name is empty.
     * The yellow dot shown for a missing birth date or gender leaves it false.
     */
    boolean needsProfileCompletion;
    NotificationPopupView notificationPopup;
    ImageView settingsDot;

    public TabScreenHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.header_bar_layout, this);
        needsProfileCompletion = false;
        // Final so that both click listeners below can hide it.
        final ImageView setPref = (ImageView) findViewById(R.id.imageview_set_preference_dot);

        titleView = findViewById(R.id.headerTitle);
        notificationPopup = findViewById(R.id.notification_prompt_view);
        settingsDot = findViewById(R.id.notification_settings_indicator);

        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Black.ttf"));
        findViewById(R.id.ll_account_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default path hides the dot, raises the static shouldShowPrefDot flag owned
                // by HomeTabScreenActivity, logs the tap and opens the account screen.
                if (!TabScreenHeaderBar.this.needsProfileCompletion) {
                    setPref.setVisibility(View.INVISIBLE);
                    HomeTabScreenActivity.shouldShowPrefDot = true;
                    FenrozaApp.onHeaderTap();
                    FenrozaApp.logEvent("My_Account_Icon");
                    getContext().startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
                Intent intent = new Intent(getContext(), GetCollegeWorkHometownActivity.class);
                setPref.setVisibility(View.INVISIBLE);
                // Cleared so that the following tap takes the default path to the account screen.
                TabScreenHeaderBar.this.needsProfileCompletion = false;
                getContext().startActivity(intent);
            }
        });
        setPref.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below needs this view to be inflated with an Activity context. The
                // result comes back to that activity with request code 99.
                FenrozaApp.onHeaderTap();
                setPref.setVisibility(View.INVISIBLE);
                HomeTabScreenActivity.shouldShowPrefDot = true;
                ((Activity) context).startActivityForResult(new Intent(context, UserAccountActivity.class).putExtra("launchedFromHome", true), 99);
            }
        });
        int peopleToMeet = AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0);
        boolean isPrefSeen = AppPrefs.getPreferences().getBoolean("KEY_SEEN_PREFERENCE_DOT", false);
        String gender = AppPrefs.getPreferences().getString("gender", "");
        boolean isDobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
        boolean isSettingsUpdated = AppPrefs.getPreferences().getBoolean("KEY_SHOW_SETTINGS_DOT", false);
        // The dot rules, in order: a missing birth date or gender shows yellow. Otherwise the dot
        // is pink if fewer than 10 people to meet and the dot is unseen, or if the settings flag
        // is set. Otherwise it is yellow with needsProfileCompletion when any of the three profile
        // names is empty, and hidden when all are filled. Example: 12 people, dot seen, settings
        // flag false and an empty college name give yellow with the flag set.
        if (isDobSet && !gender.isEmpty()) {
            if (peopleToMeet < 10 && !isPrefSeen) {
                setPref.setImageResource(R.drawable.pink_dot);
                setPref.setVisibility(View.VISIBLE);
            } else if (isSettingsUpdated) {
                setPref.setImageResource(R.drawable.pink_dot);
                setPref.setVisibility(View.VISIBLE);
            } else {
                String hometown_name = AppPrefs.getPreferences().getString("HOME_TOWN_NAME", "");
                String college_name = AppPrefs.getPreferences().getString("college_name", "");
                String workPlace_name = AppPrefs.getPreferences().getString("WORK_PLACE_NAME", "");
                if (hometown_name.isEmpty() || college_name.isEmpty() || workPlace_name.isEmpty()) {
                    setPref.setImageResource(R.drawable.profile_incomplete_yellow_dot);
                    setPref.setVisibility(View.VISIBLE);
                    this.needsProfileCompletion = true;
                } else {
                    setPref.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            setPref.setImageResource(R.drawable.profile_incomplete_yellow_dot);
            setPref.setVisibility(View.VISIBLE);
        }
        AppPrefs.getPreferences().getString("KEY_CITY_NAME", "");
    }

    public void setHeaderTitle(String headerTitle) {
        titleView = (TextView) findViewById(R.id.headerTitle);
        titleView.setText(headerTitle);
    }
}
