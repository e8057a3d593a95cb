/*
 * Keeps the push SDK's switches and state in the private preferences file "NetcorePrefsFile",
 * while the device token goes to a separate file. Incoming payloads go through postJson, which
 * sendPayload simply calls with its return value dropped. postJson first records the push in
 * DbHelper and reports it delivered, and only then builds what is shown. So a push is counted even
 * if showing it later fails.
 */
package com.fenroza.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import in.netcore.smartechfcm.StateListener;
import in.netcore.smartechfcm.carousel.CarouselItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push SDK's gate and entry point: the account state that the registration answer stored
 * (expiredFlag), whether the SDK is switched on, the device token, and the handling of an
 * incoming push payload (stored, reported delivered, then shown as a plain or a carousel
 * notification that opens through StateListener or CarouselEventReceiver).
 */
public final class ConnectionGate {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
    }

    /** 1 when the push panel answered that the account is not active. */
    public static int getState(Context context) {
        // Reads 0 until the key has been written, so a fresh install counts as active.
        return prefs(context).getInt("expiredFlag", 0);
    }

    public static boolean isBlocked(Context context) {
        // The default of true means nothing is blocked until configure(context, false) has been
        // called.
        return !prefs(context).getBoolean("sdkEnabled", true);
    }

    public static void configure(Context context, boolean enabled) {
        // apply() writes to disk in the background, but later reads in the same process see the
        // new value at once.
        prefs(context).edit().putBoolean("sdkEnabled", enabled).apply();
    }

    public static void saveToken(Context context, String token) {
        // The token sits under "regId" in the "ah_firebase" file, not in NetcorePrefsFile, so
        // prefs() never sees it.
        context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives false, and so does a network that is still
        // connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sendPayload(Context context, JSONObject payload, int isAmplified) {
        postJson(context, payload, isAmplified);
    }

    /**
     * Shows a push of this SDK (one that carries a "trid") and returns true; any other payload is
     * left to the app and gives false.
     */
    public static boolean postJson(Context context, JSONObject payload, int isAmplified) {
        // A missing or empty trid returns false before anything is stored or reported, leaving the
        // payload to the app.
        String trid = payload.optString("trid", "");
        if (trid.isEmpty()) {
            return false;
        }
        // init runs before getIdentity, so the stored row gets the identity as read after init.
        Identity.init(context);
        new DbHelper(context).storeNotification(trid, Identity.getIdentity(), payload.toString());
        TrackingHelper.notifyDelivered(context, trid, isAmplified);

        String title = payload.optString("title", "");
        String message = payload.optString("message", "");
        JSONArray carousel = payload.optJSONArray("carousel");
        // The carousel may come as a JSON array or as a string holding one. A string that does not
        // start with "[" or fails to parse leaves carousel null, and the plain notification is
        // shown instead.
        if (carousel == null && payload.optString("carousel", "").startsWith("[")) {
            try {
                carousel = new JSONArray(payload.optString("carousel"));
            } catch (Exception e) {
                carousel = null;
            }
        }
        // An empty array also falls through to the plain notification.
        if (carousel != null && carousel.length() > 0) {
            ArrayList<CarouselItem> items = new ArrayList<CarouselItem>();
            for (int i = 0; i < carousel.length(); i++) {
                JSONObject entry = carousel.optJSONObject(i);
                // Entries that are not objects are skipped, and missing fields become "" instead
                // of null.
                if (entry == null) continue;
                CarouselItem item = new CarouselItem();
                item.title = entry.optString("title", "");
                item.description = entry.optString("message", "");
                item.imageUrl = entry.optString("imageUrl", "");
                item.link = entry.optString("deeplink", "");
                items.add(item);
            }
            // The manager is shared through getInstance, so its fields are overwritten for each
            // push and must all be set before showCarousel reads them.
            CarouselNotificationManager manager = CarouselNotificationManager.getInstance(context);
            manager.items = items;
            manager.setTitle(title);
            manager.message = message;
            manager.extraText = payload.optString("deeplink", "");
            manager.showCarousel(trid);
            return true;
        }

        // The same pushId is used as the PendingIntent request code and as the notification id. A
        // second push with the same trid therefore replaces the shown notification, and
        // FLAG_UPDATE_CURRENT swaps in the new extras.
        int pushId = trid.hashCode();
        Intent intent = new Intent(context, StateListener.class);
        intent.putExtra("trid", trid);
        intent.putExtra("deeplink", payload.optString("deeplink", ""));
        intent.putExtra("pushid", pushId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating an existing channel again keeps it, and
        // older versions ignore the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("smartechFcmNotification", "SdkNotification", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "smartechFcmNotification")
                .setSmallIcon(TrackingHelper.getSmallIconId(context))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Tapping the notification sends the broadcast to StateListener, and setAutoCancel removes
        // the notification on that tap.
        manager.notify(pushId, builder.build());
        return true;
    }
}
