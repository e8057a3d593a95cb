/*
 * Asks the server for sign-up reminder text tied to the screen saved under KEY_USER_DROP_SCREEN,
 * then posts it as a notification that opens SplashActivity. The request is sent only when
 * AppPrefs.isPushEnabled() is false. Everything after it runs in the asynchronous Retrofit
 * callback, after onReceive has returned. In that callback the notification is posted only if the
 * user is logged out and KEY_SIGN_UP_NOTIF_SHOWN is false in AppPreferences, after which the flag
 * is committed as true.
 */
package com.fenroza.app.service.AppNotificationManager;

import com.google.gson.JsonObject;
import android.support.v4.app.NotificationCompat;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.login.SplashActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserDropNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Sent to the server as is. When no screen was saved, the request still goes out with an
        // empty string.
        final String screen = AppPreferences.getPreferences().getString("KEY_USER_DROP_SCREEN", "");

        if (!AppPrefs.isPushEnabled()) {
            // The callback captures context and uses it after this method has already returned.
            FenrozaApiClient.getApi().fetchUserDrop(screen, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                        JsonObject json = apiResponse.getAsJsonObject();
                        // If the response lacks "title" or "message", getAsJsonPrimitive returns
                        // null and the next call throws, so no notification is posted.
                        String title = json.getAsJsonPrimitive("title").getAsString();
                        String message = json.getAsJsonPrimitive("message").getAsString();

                        final boolean isDropNotifShown = AppPreferences.getPreferences().getBoolean("KEY_SIGN_UP_NOTIF_SHOWN", false);
                        // Login is checked when the response arrives, not when the broadcast came
                        // in. This is the reverse of the onboarding reminder, which needs a
                        // logged-in user.
                        if (!AppPrefs.isLoggedIn() && !isDropNotifShown) {

                            Intent notificationIntent = new Intent(context, SplashActivity.class);
                            notificationIntent.putExtra("notification", true);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            notificationIntent.putExtra("launched_from_notification", true);
                            notificationIntent.putExtra("KEY_NOTIF_EVENT_NAME", "SIGNUP_PUSH_NOTIF");
                            notificationIntent.putExtra("KEY_NOTIF_EVENT_LABEL", "SIGNUP_PUSH_NOTIF");
                            NotificationManager nm = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.fenroza_logo);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true);
                            builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT));

                            // The server-supplied title and message fill both the collapsed text
                            // and the expanded BigTextStyle text. Id 0 replaces any other
                            // notification this app posted with id 0.
                            nm.notify(0, builder.setContentTitle(title).setContentText(message).setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setSmallIcon(R.drawable.fenroza_small_logo_3x).setLargeIcon(bm)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                    .setWhen(System.currentTimeMillis()).build());
                            FenrozaApp.refreshNotificationCount();
                            AppPreferences.editor.putBoolean("KEY_SIGN_UP_NOTIF_SHOWN", true);
                            AppPreferences.editor.commit();
                        }
                    }
                }

                // Errors are ignored with no retry. The shown flag stays false, so a later
                // broadcast asks again.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

    }
}
