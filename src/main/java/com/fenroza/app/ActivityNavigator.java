package com.fenroza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenroza.app.features.college.EditCollegeInfoActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.PickYourLanguageActivity;
import com.fenroza.app.features.login.PreferenceSelectionActivity;
import com.fenroza.app.features.onboarding.CollectBasicUserDetails;
import com.fenroza.app.features.onboarding.CollectLocationActivity;
import com.fenroza.app.features.onboarding.FenrozaIntroActivity;
import com.makefriends.status.video.R;

/**
 * The app's routing: where the splash, the login and each onboarding step go next, from the flags
 * the screens store. A new user picks a language (and logs in there), a logged-in user who is not
 * onboarded goes through the basic details and then the location step, and an onboarded user
 * lands on the home tabs.
 */
public final class ActivityNavigator {

    public static Intent createHomeIntent(Context context) {
        if (!AppPrefs.isLoggedIn()) {
            return new Intent(context, PickYourLanguageActivity.class);
        }
        if (!AppPrefs.isOnboarded()) {
            return getNextIntent(context);
        }
        return new Intent(context, HomeTabScreenActivity.class);
    }

    /**
     * The onboarding step after the current one: the basic details until a gender is stored, then
     * the location step until it marks the user onboarded; then the steps the server's user fields
     * call for: fewer than 5 interests (people to meet) picks them, fewer than 5 followed topics
     * opens the intro to the topics and polls, an unseen college prompt adds the college; then home
     * as a new user.
     */
    public static Intent getNextIntent(Context context) {
        if (!AppPrefs.isOnboarded()) {
            boolean detailsDone = context instanceof CollectBasicUserDetails
                    || AppPrefs.getPreferences().getString("gender", "").length() > 0;
            return new Intent(context, detailsDone ? CollectLocationActivity.class : CollectBasicUserDetails.class);
        }
        if (AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0) < 5) {
            return new Intent(context, PreferenceSelectionActivity.class);
        }
        if (AppPrefs.getPreferences().getInt("number_of_topics", 0) < 5) {
            return new Intent(context, FenrozaIntroActivity.class);
        }
        if (!AppPrefs.getPreferences().getBoolean("seen_college_info", true)) {
            return new Intent(context, EditCollegeInfoActivity.class).putExtra("app_start_flag", true).putExtra("redirectedActivity", true);
        }
        Intent intent = new Intent(context, HomeTabScreenActivity.class);
        intent.putExtra("app_start_flag", true);
        intent.putExtra("NEW_USER_FLAG", true);
        return intent;
    }

    /**
     * Offers the newer version that the version check stored; "update" opens the store page.
     */
    public static void showUpdatePrompt(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.new_update_available)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
