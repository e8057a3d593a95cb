/*
 * Records the screen where a user dropped off. It saves the screen name in preferences, schedules
 * a reminder notification alarm, and reports the drop to the server together with the device's
 * ANDROID_ID. saveUserDropScreen is the entry point, and scheduleDropNotifications picks the alarm
 * from the login state and two preference flags.
 */
package com.fenroza.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.fenroza.app.service.AppNotificationManager.OnboardingDropNotificationReceiver;
import com.fenroza.app.service.AppNotificationManager.UserDropNotificationReceiver;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helper class for user drop analytics and notification scheduling.
 */
public final class UserDropHelper {

    /**
     * Logged-out users without the sign-up flag get an alarm to UserDropNotificationReceiver in 15
     * minutes (15*60*1000 = 900000 ms). Logged-in users without the onboarding flag get one to
     * OnboardingDropNotificationReceiver in 3 minutes (180000 ms).
     */
    private static void scheduleDropNotifications(Context context) {
        boolean isSignedUp = AppPreferences.getPreferences().getBoolean("KEY_SIGN_UP_NOTIF_SHOWN", false);
        if (!AppPrefs.isLoggedIn()) {
            if (!isSignedUp) {
                Intent intent = new Intent(context, UserDropNotificationReceiver.class);
                // FLAG_CANCEL_CURRENT and the cancel call drop any earlier alarm for this
                // receiver, so repeated drops reschedule the alarm instead of stacking more.
                PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.cancel(servicePendingIntent);
                // From KitKat on, set() may be deferred by the system, so setExact is used to fire
                // close to the chosen time; RTC_WAKEUP wakes the device if it is asleep.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 60 * 1000), servicePendingIntent);
                else mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (15 * 60 * 1000), servicePendingIntent);
            }
        }

        boolean onBoardingShown = AppPrefs.getPreferences().getBoolean("KEY_ONBOARDING_NOTIF_SHOWN", false);
        if (AppPrefs.isLoggedIn()) {
            if (!onBoardingShown) {
                Intent intent = new Intent(context, OnboardingDropNotificationReceiver.class);
                PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.cancel(servicePendingIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 60 * 1000), servicePendingIntent);
                else mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 60 * 1000), servicePendingIntent);
            }
        }
    }

    public static void saveUserDropScreen(Context context, String userId, String screenName) {

        String u_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AppPreferences.getPreferences().getBoolean("KEY_NEW_USER", true);
        // commit writes synchronously, so the screen name is stored before the alarm is set and
        // before the request is sent.
        AppPreferences.editor.putString("KEY_USER_DROP_SCREEN", screenName);
        AppPreferences.editor.commit();

        scheduleDropNotifications(context);

        // The callback does nothing with the outcome, so a failed report is neither retried nor
        // surfaced.
        FenrozaApiClient.getApi().sendUserDrop(u_id, userId, screenName, new Callback() {
            @Override
            public final void success(Object o, Response response) {
                AppPreferences.getPreferences().getBoolean("KEY_NEW_USER", true);
            }

            @Override
            public final void failure(RetrofitError error) {

            }
        });
    }
}
