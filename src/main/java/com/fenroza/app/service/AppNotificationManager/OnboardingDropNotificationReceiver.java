/*
 * Posts a single fixed-text reminder when three things hold: the screen name saved under
 * KEY_USER_DROP_SCREEN is one of six onboarding screens, the user is logged in, and
 * KEY_ONBOARDING_NOTIF_SHOWN is still false. Tapping it opens HomeTabScreenActivity on the tab
 * index stored as text under KEY_NEW_USER_LANDING_SCREEN. The screen name comes from
 * AppPreferences, while the login state and the shown flag come from AppPrefs. Once the
 * notification is posted, the flag is committed as true, so later broadcasts post nothing.
 */
package com.fenroza.app.service.AppNotificationManager;

import android.support.v4.app.NotificationCompat;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.util.Arrays;

/**
 * Posts a one-time reminder when a signed-in user, the only one UserDropHelper schedules it for,
 * left during one of the listed onboarding screens.
 */
public class OnboardingDropNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Names must match exactly, including case. Any other value, including the empty default
        // when no screen was saved, ends the broadcast with no notification.
        String[] onboardingScreens = {"ONBRD_PREFERENCE_SCREEN", "ONBRD_CHOSE_5_PREFERENCE", "SET_BIRTHDATE", "SET_GENDER",
                "SET_PROFILE_PIC", "SET_CITY"};

        String screen = AppPreferences.getPreferences().getString("KEY_USER_DROP_SCREEN", "");

        if (Arrays.asList(onboardingScreens).contains(screen)) {

            boolean isDropNotifShown = AppPrefs.getPreferences().getBoolean("KEY_ONBOARDING_NOTIF_SHOWN", false);
            if (AppPrefs.isLoggedIn() && !isDropNotifShown) {

                // Stays 0 when the stored text is not an integer: for "3" the tab is 3, while for
                // "abc" the parse exception is swallowed and tab 0 is used.
                int keyWhichTab = 0;
                try {
                    keyWhichTab = Integer.parseInt(AppPrefs.getPreferences().getString("KEY_NEW_USER_LANDING_SCREEN", "0"));
                } catch (Exception e) {
                    // do nothing
                }

                Intent notificationIntent = new Intent(context, HomeTabScreenActivity.class);
                notificationIntent.putExtra("notification", true);
                notificationIntent.putExtra("app_start_flag", true);
                notificationIntent.putExtra("NEW_USER_FLAG", true);
                notificationIntent.putExtra("keyWhichTab", keyWhichTab);
                // If HomeTabScreenActivity is already in the task, the activities above it are
                // closed rather than another copy being stacked on top.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationIntent.putExtra("launched_from_notification", true);
                notificationIntent.putExtra("KEY_NOTIF_EVENT_NAME", "ONBOARD_PUSH_NOTIF");
                notificationIntent.putExtra("KEY_NOTIF_EVENT_LABEL", "ONBOARD_PUSH_NOTIF");
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenroza_logo);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT));

                // UserDropNotificationReceiver also uses id 0, so either receiver's notification
                // replaces the other's if both are showing.
                nm.notify(0, builder.setContentTitle("Fenroza").setContentText("Your feed is now ready. Tap to open and meet people like you!").setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.fenroza_small_logo_3x).setLargeIcon(bm)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Your feed is now ready. Tap to open and meet people like you!"))
                        .setWhen(System.currentTimeMillis()).build());
                FenrozaApp.refreshNotificationCount();
                // Set only after the notification is posted. commit writes synchronously, so the
                // flag is stored before onReceive returns.
                AppPrefs.editor.putBoolean("KEY_ONBOARDING_NOTIF_SHOWN", true);
                AppPrefs.editor.commit();
            }
        }

    }
}
