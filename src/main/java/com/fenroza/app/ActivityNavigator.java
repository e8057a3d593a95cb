package com.fenroza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.PickYourLanguageActivity;
import com.fenroza.app.features.onboarding.CollectBasicUserDetails;
import com.fenroza.app.features.onboarding.CollectLocationActivity;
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
     * the location step until it marks the user onboarded, then home as a new user.
     */
    public static Intent getNextIntent(Context context) {
        if (!AppPrefs.isOnboarded()) {
            boolean detailsDone = context instanceof CollectBasicUserDetails
                    || AppPrefs.getPreferences().getString("gender", "").length() > 0;
            return new Intent(context, detailsDone ? CollectLocationActivity.class : CollectBasicUserDetails.class);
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
