/*
 * Records app analytics and account events and hands them to the Registration service as intents.
 * initialize saves the application id, routes activity lifecycle events into the in-app engine,
 * then registers the app and reports an app open. sendLogin, logout, pushProfile and trackEvent
 * first write their fields to the shared preferences file, then, unless ConnectionGate reports
 * state 1 or a block, read those fields back into an intent and enqueue it. The static appId and
 * currentActivity are shared by every call, and appId stays empty until initialize runs.
 */
package com.fenroza.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.makefriends.status.video.R;

import in.netcore.smartechfcm.Registration;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class TrackingHelper {
    /**
     * Set each time any activity starts, and handed to the engine by trackEvent; it is null until
     * the first activity starts.
     */
    public static Activity currentActivity;
    /**
     * Becomes true only after the engine is obtained, so a failed engine lookup leaves later
     * initialize calls free to retry.
     */
    private static boolean initialized = false;
    public static String appId = "";
    /**
     * Every enqueue in this class uses this same request code, and the shown code never changes
     * it.
     */
    private static int requestCode = 1000;

    /**
     * Callers get the lifecycle hooks, registration and app-open event only on the first
     * successful call, but each call still overwrites the stored application id.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    synchronized public static void initialize(android.app.Application application, String applicationId) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("applicationId", applicationId);
        // commit writes synchronously, so trackEvent, which reads applicationId back from MyPref,
        // sees it even when it runs right after.
        prefsEditor.commit();
        appId = applicationId;
        Application smartechApplication = application;
        StringBuilder append = new StringBuilder().append("NetcoreSDK getAdId ");
        append.append(AdIdReader.getAdId(smartechApplication.getBaseContext()));
        // Lifecycle callbacks need API 14, so older devices stop here with only the id saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || initialized) {
            return;
        }
        InAppRuleEngine engine;
        try {
            engine = InAppRuleEngine.getInstance(application.getApplicationContext());
        } catch (Exception unused) {
            // initialized stays false here, so nothing is registered and a later call can try
            // again.
            return;
        }
        initialized = true;
        final InAppRuleEngine engine2 = engine;
        // Every callback below works on the same engine2 instance, and most wrap their work so
        // that a throw never reaches the framework.
        application.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                try {
                    engine2.lastResumeTime = System.currentTimeMillis();
                    InAppRuleEngine.lastSessionTime = System.currentTimeMillis();
                } catch (Throwable th) {

                }
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                // The started activity becomes the one trackEvent passes to the engine.
                setCurrentActivity(activity);
                InAppRuleEngine.setInForeground(true);
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                try {
                    // Counts resumes since the last activity destroy; onActivityDestroyed sets it
                    // back to 0 rather than decrementing.
                    InAppRuleEngine.pendingCount = InAppRuleEngine.pendingCount + 1;
                    engine2.onActivityResumed(activity);
                } catch (Throwable th) {

                }
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                try {
                    InAppRuleEngine instance = engine2;
                    // The popup is dismissed first, so if that throws, the rest of the pause
                    // handling is skipped by the catch.
                    instance.popupWindow.dismiss();
                    InAppRuleEngine.setInForeground(false);
                    InAppRuleEngine.setCurrentActivity(activity);
                    instance.lastPauseTime = System.currentTimeMillis();
                    // The runnable is made once and reused; removing it before posting keeps at
                    // most one timeout queued, so each pause restarts a 30-minute wait of
                    // 1,800,000 ms.
                    if (instance.pendingRunnable == null) {
                        instance.pendingRunnable = new ResumeTimeoutRunnable(instance);
                    }
                    InAppRuleEngine.getMainHandler().removeCallbacks(instance.pendingRunnable);
                    InAppRuleEngine.getMainHandler().postDelayed(instance.pendingRunnable, TimeUnit.MINUTES.toMillis(30));
                } catch (Throwable th) {

                }
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                // Any single destroyed activity zeroes the count, even while others remain alive.
                InAppRuleEngine.pendingCount = 0;
            }
        });

        // Registration runs before the app-open event, and ConnectionGate is configured only after
        // both have tried to send.
        registerApp(application.getApplicationContext());

        trackAppOpen(application.getApplicationContext());
        ConnectionGate.configure(application.getApplicationContext(), true);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Writes event 25 and a session id equal to the current time; this is the only place sessionid
     * is written here, so every later event intent carries the value from the most recent
     * registration.
     */
    synchronized private static void registerApp(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        long sessionid = System.currentTimeMillis();

        // With a null or empty appId nothing is stored or sent and only an error is logged.
        if (appId != null && !appId.equalsIgnoreCase("")) {
            mEditor.putString("app_id", appId);
            SharedPreferences prefs = context.getSharedPreferences(
                    "MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEd = prefs.edit();
            // The user agent is cached in MyPref on each registration.
            String userAgent = InAppRuleEngine.getUserAgent(context);
            mEd.putString("userAgent", userAgent);
            mEd.commit();
            mEditor.putString("registeredapppkg", context.getPackageName());
            mEditor.putString("registeredappclass", context.getClass().toString());
            mEditor.putString("eventid", "25");
            mEditor.putString("sessionid", String.valueOf(sessionid));
            mEditor.putString("tx", String.valueOf(System.currentTimeMillis()));
            // apply updates the in-memory preferences at once, so sendRegistrationAction reads
            // these values even before they reach disk.
            mEditor.apply();
            sendRegistrationAction(context, "com.netcore.registration.register");
        } else {
            Log.e("NetcoreSDK", "Configuration invalid");
        }
    }

    /**
     * Stores event 22 and sends it as a login; it writes no sessionid, so the intent carries
     * whatever the last registration stored.
     */
    synchronized public static void sendLogin(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("app_id", appId);
        mEditor.putString("tx", String.valueOf(System.currentTimeMillis()));
        mEditor.putString("eventid", "22");
        mEditor.apply();
        // When ConnectionGate is in state 1 or blocked, the event fields stay stored but nothing
        // is enqueued.
        if (ConnectionGate.getState(context) == 1 || ConnectionGate.isBlocked(context)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Boolean flagKey = prefs.getBoolean("flag", false);
        Intent intent = new Intent(context, Registration.class);
        intent.putExtra("appid", appId);
        Identity.init(context);
        final String identity = Identity.getIdentity();
        intent.putExtra("identity", identity);
        intent.putExtra("eventid", preferences.getString("eventid", ""));
        intent.putExtra("tx", preferences.getString("tx", ""));
        intent.putExtra("sessionid", preferences.getString("sessionid", ""));
        intent.putExtra("payload", preferences.getString("payload", ""));
        intent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
        intent.setAction("com.netcore.registration.login");
        try {
            // Enqueue failures are only printed; the caller gets no signal.
            BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * firstrun defaults to true, so the very first launch sends event 20 and clears the flag;
     * every later launch sends 21.
     */
    synchronized private static void trackAppOpen(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (preferences.getBoolean("firstrun", true)) {
            trackEvent(context, 20, "");
            context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        } else {
            trackEvent(context, 21, "");
        }
    }

    /**
     * profileDetails must not be null, since toString on it would throw before anything is stored.
     */
    synchronized public static void pushProfile(Context context, JSONObject profileDetails) {
        SharedPreferences mPrefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("app_id", appId);
        mEditor.putString("profileDetails", profileDetails.toString());
        mEditor.apply();

        if (ConnectionGate.getState(context) == 1 || ConnectionGate.isBlocked(context)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, Registration.class);
        intent.putExtra("appid", appId);
        intent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
        Identity.init(context);
        final String identity = Identity.getIdentity();
        intent.putExtra("identity", identity);
        // The profile is round-tripped through preferences as text, so the intent gets the JSON
        // string, not the object.
        intent.putExtra("profileDetails", preferences.getString("profileDetails", ""));
        intent.setAction("com.netcore.analytics.profilePush");
        try {
            BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets flag to true, which trackEvent clears again when event 20 is tracked, then stores event
     * 23 and sends it as a logout.
     */
    synchronized public static void logout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEd = prefs.edit();
        mEd.putBoolean("flag", true);
        mEd.commit();

        SharedPreferences sharedPreferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString("app_id", appId);
        prefsEditor.putString("tx", String.valueOf(System.currentTimeMillis()));
        prefsEditor.putString("eventid", "23");
        prefsEditor.apply();
        sendRegistrationAction(context, "com.netcore.registration.logout");
    }

    /**
     * Event 20 forces the engine's show mode and clears the logout flag; event 21 marks an event
     * pending; every event enables the popup and sets the engine's type and payload before the
     * engine is re-run on the current activity.
     */
    synchronized public static void trackEvent(Context context, int eventId, String payload) {
        if (eventId == 20) {
            InAppRuleEngine.enableForcedShow();
            SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEd = prefs.edit();
            mEd.putBoolean("flag", false);
            mEd.commit();
        }
        if (eventId == 21) {
            InAppRuleEngine.enableEventPending();
        }
        InAppRuleEngine.enablePopup();
        InAppRuleEngine.setEventType(eventId);
        InAppRuleEngine.setPayload(payload);

        final Activity sTopActivity = currentActivity;

        try {
            // currentActivity may be null or stale here; any throw from the engine is swallowed so
            // tracking still proceeds.
            InAppRuleEngine.getInstance(context).onActivityResumed(sTopActivity);
        } catch (Throwable th) {
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The stored app_id comes from MyPref as saved by initialize, while the intent's appid
        // extra below uses the static field.
        final String applicationId = sharedPreferences.getString("applicationId", "");
        SharedPreferences mPrefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("app_id", applicationId);
        mEditor.putString("eventid", String.valueOf(eventId));
        mEditor.putString("tx", String.valueOf(System.currentTimeMillis()));
        mEditor.putString("payload", payload);
        mEditor.apply();

        // Engine state and stored fields are updated even when this gate stops the network intent.
        if (ConnectionGate.getState(context) == 1 || ConnectionGate.isBlocked(context)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, Registration.class);
        intent.putExtra("appid", appId);
        intent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
        Identity.init(context);
        final String identity = Identity.getIdentity();
        intent.putExtra("identity", identity);
        intent.putExtra("eventid", preferences.getString("eventid", ""));
        intent.putExtra("tx", preferences.getString("tx", ""));
        intent.putExtra("sessionid", preferences.getString("sessionid", ""));
        intent.putExtra("payload", preferences.getString("payload", ""));
        intent.setAction("com.netcore.analytics.eventTracking");
        try {
            BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivery reports carry no deeplink, so null is passed.
     */
    protected static void notifyDelivered(Context context, String trid, int isAmplified) {
        dispatchNotificationAction(context, "com.netcore.notification.delivered", trid, null, isAmplified);
    }

    /**
     * Marks every row with this tr_id as read, which touches zero rows when none match; the row is
     * updated even when ConnectionGate later stops the opened event from being sent.
     */
    public static void markNotificationOpened(Context context, String trid, String deeplink) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase wdb = dbHelper.openHelper.getWritableDatabase();
        final String whereClause = "tr_id = ?";
        ContentValues values = new ContentValues();
        String[] selectionArgs = {trid};
        values.put("status", "read");
        wdb.update("smt_notification", values, whereClause, selectionArgs);
        wdb.close();
        dispatchNotificationAction(context, "com.netcore.notification.opened", trid, deeplink, 0);
    }

    /**
     * Chooses the intent by action string; any other action does nothing, and a null action
     * throws, as a string switch does.
     */
    private static void dispatchNotificationAction(Context context, String action, String trid, String deeplink, int flag) {
        SharedPreferences prefs;
        switch (action) {
            case "com.netcore.notification.delivered":
                if (ConnectionGate.getState(context) == 1 || ConnectionGate.isBlocked(context)) {
                    return;
                } else {
                    Intent intent = new Intent(context, Registration.class);
                    intent.putExtra("isAmplified", flag);
                    intent.putExtra("trid", trid);
                    intent.setAction(action);
                    try {
                        BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            case "com.netcore.notification.opened":
                if (ConnectionGate.getState(context) == 1 || ConnectionGate.isBlocked(context)) {
                    return;
                } else {
                    // deeplink must be non-null here, because Uri.parse throws on null.
                    prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("attributionParams", Uri.parse(deeplink).toString());
                    // Stores the deeplink and the open time for attribution, before the intent is
                    // enqueued.
                    editor.putLong("attributionSession", System.currentTimeMillis());
                    editor.commit();
                    Intent intent = new Intent(context, Registration.class);
                    intent.putExtra("trid", trid);
                    intent.putExtra("deeplink", deeplink);
                    intent.setAction(action);
                    try {
                        BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            // Unlike the two cases above, this one enqueues without consulting ConnectionGate.
            case "com.netcore.notification.replied":
                Intent intent = new Intent(context, Registration.class);
                intent.putExtra("trid", trid);
                intent.putExtra("actionReply", (String) null);
                intent.setAction(action);
                try {
                    BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A block stops every action, while state 1 stops all but register: in state 1, logout sends
     * nothing but register is still enqueued.
     */
    private static void sendRegistrationAction(Context context, String action) {
        if (ConnectionGate.isBlocked(context)) {
            return;
        }
        if (!action.equals("com.netcore.registration.register") && ConnectionGate.getState(context) == 1) {
            return;
        }
        // Reads back the fields the caller just stored, so callers must write eventid, tx and
        // related keys before calling.
        SharedPreferences preferences = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, Registration.class);
        intent.putExtra("appid", appId);
        intent.putExtra("pushid", PushIdProvider.getInstance().getPushId(context));
        Identity.init(context);
        final String identity = Identity.getIdentity();
        intent.putExtra("identity", identity);
        intent.putExtra("eventid", preferences.getString("eventid", ""));
        intent.putExtra("tx", preferences.getString("tx", ""));
        intent.putExtra("sessionid", preferences.getString("sessionid", ""));
        intent.putExtra("payload", preferences.getString("payload", ""));
        intent.setAction(action);
        try {
            BaseIntentService.enqueue(context, Registration.class, requestCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a compiled resource id, so the value is only meaningful for the build that saved it.
     */
    public static void saveSmallIcon(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("icon_id", R.drawable.fenroza_small_logo_3x);
        prefsEditor.apply();
    }

    /**
     * Falls back to the app's own icon when no id has been saved.
     */
    public static int getSmallIconId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
        return prefs.getInt("icon_id", c.getApplicationInfo().icon);
    }

    /**
     * The map becomes a flat JSON object of string values; the result is whatever
     * ConnectionGate.postJson returns.
     */
    public static boolean sendMapData(Context c, Map<String, String> json) {
        return ConnectionGate.postJson(c, new JSONObject(json), 0);
    }

    /**
     * Sets the new identity, then assigns it to stored notification rows.
     */
    public static void updateIdentity(Context c, String newId) {
        Identity.init(c);
        Identity.setIdentity(newId);

        DbHelper db = new DbHelper(c);
        SQLiteDatabase wdb = db.openHelper.getWritableDatabase();

        // Assign the new identity to stored notifications that have none
        final String whereClause = "identity = ?";

        ContentValues values = new ContentValues();
        // Rows whose identity is SQL NULL don't match an equality test, so they are left
        // unchanged.
        String[] selectionArgs = {""};
        values.put("identity", newId);
        wdb.update("smt_notification", values, whereClause, selectionArgs);
        wdb.close();
    }

    /**
     * Only the in-memory identity is cleared; stored notification rows keep the identity they
     * already had.
     */
    public static void clearIdentity(Context c) {
        Identity.init(c);
        Identity.setIdentity("");
    }
}
