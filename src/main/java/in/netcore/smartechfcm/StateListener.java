/*
 * Handles a tap on a pushed notification. Unless the trid is "smartech_test_pn", it reports the
 * open through TrackingHelper, then launches either the deeplink as an ACTION_VIEW intent or the
 * app's own launch activity. It does nothing when the registered package or class is missing from
 * "NetcorePrefsFile". It cancels the notification only when the extras carry a non-empty action.
 */
package in.netcore.smartechfcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.fenroza.app.TrackingHelper;

public class StateListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        String registeredapppkg = prefs.getString("registeredapppkg", "");
        String registeredappclass = prefs.getString("registeredappclass", "");

        if (registeredapppkg.equalsIgnoreCase("") || registeredappclass.equalsIgnoreCase("")) {
            return;
        }
        intent.getBundleExtra("com.netcore.notification.intent.data");
        Bundle data = intent.getExtras();
        Intent pnIntent = new Intent();

        pnIntent.setComponent(
                new ComponentName(registeredapppkg, registeredappclass));
        // A missing deeplink or trid defaults to an empty string; a missing pushid leaves
        // notification id 0.
        String deepLink = data.getString("deeplink", "");
        String strTrid = data.getString("trid", "");
        String action_id = "";
        if(data.containsKey("action")){
            action_id = data.getString("action");
        }
        int notification_id = 0;
        if(data.containsKey("pushid")){
            notification_id = data.getInt("pushid");
        }

        if (!strTrid.equals("smartech_test_pn")) {
            TrackingHelper.markNotificationOpened(context, strTrid, deepLink);
        }

        try {
            Intent i;
            // A blank deeplink (whitespace counts as blank) opens the app's launch activity; if
            // the package has none, addFlags below throws and the catch only prints the trace.
            if (deepLink.trim().isEmpty()) {
                i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            } else {
                i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
            }
            // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP and
            // CLEAR_TOP bring an existing instance of the target forward instead of stacking a new
            // one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!action_id.trim().isEmpty()) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notification_id);
        }

        return;
    }
}
