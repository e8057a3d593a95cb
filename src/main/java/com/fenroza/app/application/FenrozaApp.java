/*
 * Application class whose onCreate runs the startup steps in a fixed order and whose static
 * members serve the rest of the app. onCreate publishes the instance first, then opens both
 * preference stores, saves the tracking icon before starting tracking, starts billing and builds
 * the component last. Most static hooks below only log their own name at info level under one tag.
 * connectFacebook does real work: it registers a login callback and then starts the sign-in from
 * the current activity.
 */
package com.fenroza.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenroza.app.AddaBillingManager;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppComponent;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.SocketClient;
import com.fenroza.app.TrackingHelper;
import com.makefriends.status.video.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Application: it opens the settings store, starts the push SDK and billing, holds the event bus, the screen tracker and the
 * socket.io connection, and gives the toast and alert helpers. There is no analytics service: the
 * analytics hooks write their event to the log.
 */
public class FenrozaApp extends Application {
    /**
     * Log tag for every message in this class, including the EventBusException text logged by
     * AppBus.
     */
    private static final String TAG = "FenrozaApp";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application has been
     * created.
     */
    public static FenrozaApp instance;
    /**
     * Created when the class loads, so the bus exists even before onCreate runs.
     */
    public static AppBus bus = new AppBus();
    /**
     * Null until onCreate builds it.
     */
    public static AppComponent appComponent;
    /**
     * Starts as the platform default typeface. It is a public mutable static, so any code may
     * replace it.
     */
    public static Typeface defaultTypeface = Typeface.DEFAULT;
    /** Takes the Facebook sign-in's result, which comes back to the screen that asked for it. */
    public static final CallbackManager facebookCallbacks = CallbackManager.Factory.create();

    /**
     * Created lazily by getSocketClient and then kept for the life of the Application.
     */
    private SocketClient socketClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before any other setup, so code reached through the later init calls can
        // already get it from getInstance.
        instance = this;
        AppPrefs.init(this);
        AppPreferences.init(this);
        TrackingHelper.saveSmallIcon(this);
        // The app id is read from string resources at startup. The small icon is saved on the line
        // above, before initialize runs.
        TrackingHelper.initialize(this, getString(R.string.smartech_app_id));
        AddaBillingManager.initBilling(this);
        // Built last, so appComponent is still null while the earlier init steps run.
        appComponent = new AppComponent();
    }

    /**
     * The app's own event bus, beside EventBus.getDefault(). Every screen registers on it when it
     * is created; one with no @Subscribe method has nothing to receive and is not registered.
     */
    public static class AppBus extends EventBus {

        public void registerForBus(Object subscriber) {
            try {
                // register throws EventBusException when the subscriber has no @Subscribe method
                // or is already registered. Both cases are logged at debug level and swallowed, so
                // the caller never sees the exception.
                register(subscriber);
            } catch (EventBusException e) {
                Log.d(TAG, e.getMessage());
            }
        }

        public void unregisterForBus(Object subscriber) {
            // Checking first means unregistering an object that was never registered, or was
            // already removed, is skipped instead of reaching EventBus's unregister.
            if (isRegistered(subscriber)) {
                unregister(subscriber);
            }
        }
    }

    public static FenrozaApp getInstance() {
        return instance;
    }

    /**
     * An instance method over a static field, so every instance returns the same component.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * One socket.io connection, made on first use; the screens connect and disconnect it.
     */
    public synchronized SocketClient getSocketClient() {
        // The method is synchronized on this Application, so two threads calling at once cannot
        // each create a client. The first SocketClient.create result is returned to every later
        // caller.
        if (socketClient == null) {
            socketClient = SocketClient.create();
        }
        return socketClient;
    }

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        // messageId is a string resource id, which Toast resolves against the given context.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(Activity activity, CharSequence message) {
        // Snackbar.make searches upward from this view for a parent to attach to. Starting at the
        // content root keeps the snackbar inside this activity's window.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, CharSequence message) {
        // A null listener on OK means the button only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Object properties) {
        // properties is joined by string concatenation, so null prints as "null" and any object
        // prints through its toString.
        Log.i(TAG, event + " " + properties);
    }

    public static void logTiming(Context context, String category, String name, Object time) {
        // The three values are joined by single spaces. For example, ("feed", "load", 120) logs
        // "feed load 120".
        Log.i(TAG, category + " " + name + " " + time);
    }

    public static void c() {
        logEvent("c");
    }

    /**
     * From here through trackNotificationOpen, each no-argument hook writes only its own name
     * through logEvent(String) and changes no state.
     */
    public static void clearActivePushState() {
        logEvent("clearActivePushState");
    }

    public static void clearCache() {
        logEvent("clearCache");
    }

    public static void debugTrace() {
        logEvent("debugTrace");
    }

    public static void dismissLoader() {
        logEvent("dismissLoader");
    }

    public static void exitApp() {
        logEvent("exitApp");
    }

    public static void flushEvents() {
        logEvent("flushEvents");
    }

    public static void incrementActionCount() {
        logEvent("incrementActionCount");
    }

    public static void logDebug() {
        logEvent("logDebug");
    }

    public static void logFriendRequest() {
        logEvent("logFriendRequest");
    }

    public static void logGuidelinesAction() {
        logEvent("logGuidelinesAction");
    }

    public static void logHistoryLoaded() {
        logEvent("logHistoryLoaded");
    }

    public static void logShareAction() {
        logEvent("logShareAction");
    }

    public static void logSummaryCount() {
        logEvent("logSummaryCount");
    }

    public static void logViewersOpened() {
        logEvent("logViewersOpened");
    }

    public static void markInteraction() {
        logEvent("markInteraction");
    }

    public static void notifyRequestsChanged() {
        logEvent("notifyRequestsChanged");
    }

    public static void onActivityLaunched() {
        logEvent("onActivityLaunched");
    }

    public static void onAppResume() {
        logEvent("onAppResume");
    }

    public static void onAutoStartSettingOpened() {
        logEvent("onAutoStartSettingOpened");
    }

    public static void onCheckOut() {
        logEvent("onCheckOut");
    }

    public static void onCommentLikeToggled() {
        logEvent("onCommentLikeToggled");
    }

    public static void onFeedbackStarted() {
        logEvent("onFeedbackStarted");
    }

    public static void onForceUpdate() {
        logEvent("onForceUpdate");
    }

    public static void onGroupsLoaded() {
        logEvent("onGroupsLoaded");
    }

    public static void onHeaderMenuClicked() {
        logEvent("onHeaderMenuClicked");
    }

    public static void onHeaderTap() {
        logEvent("onHeaderTap");
    }

    public static void onNotificationPromptTap() {
        logEvent("onNotificationPromptTap");
    }

    public static void onOnlineUsersOpened() {
        logEvent("onOnlineUsersOpened");
    }

    public static void onPostShared() {
        logEvent("onPostShared");
    }

    public static void onPreferenceDotClicked() {
        logEvent("onPreferenceDotClicked");
    }

    public static void onTabBackClicked() {
        logEvent("onTabBackClicked");
    }

    /**
     * Writes the same line as onUserAction(Context), so the log cannot tell the two overloads
     * apart.
     */
    public static void onUserAction() {
        logEvent("onUserAction");
    }

    public static void onUserInteraction() {
        logEvent("onUserInteraction");
    }

    public static void onVideoLinkOpened() {
        logEvent("onVideoLinkOpened");
    }

    public static void onWelcomeMessageClicked() {
        logEvent("onWelcomeMessageClicked");
    }

    public static void prepareLaunch() {
        logEvent("prepareLaunch");
    }

    public static void recordContentInteraction() {
        logEvent("recordContentInteraction");
    }

    public static void recordEngagement() {
        logEvent("recordEngagement");
    }

    public static void recordInteraction() {
        logEvent("recordInteraction");
    }

    public static void recordUserAction() {
        logEvent("recordUserAction");
    }

    public static void refreshNotificationCount() {
        logEvent("refreshNotificationCount");
    }

    public static void resetNotificationState() {
        logEvent("resetNotificationState");
    }

    public static void resetSearchState() {
        logEvent("resetSearchState");
    }

    public static void resetSession() {
        logEvent("resetSession");
    }

    public static void resetState() {
        logEvent("resetState");
    }

    public static void trackFeedReviewEvent() {
        logEvent("trackFeedReviewEvent");
    }

    public static void trackImproveNetworkTap() {
        logEvent("trackImproveNetworkTap");
    }

    public static void trackInteraction() {
        logEvent("trackInteraction");
    }

    public static void trackMessageSent() {
        logEvent("trackMessageSent");
    }

    public static void trackNavigation() {
        logEvent("trackNavigation");
    }

    public static void trackNotificationOpen() {
        logEvent("trackNotificationOpen");
    }

    /**
     * attachContext, and the Context hooks after connectFacebook, log only the hook's name. The
     * context does not appear in the message.
     */
    public static void attachContext(Context context) {
        logEvent("attachContext");
    }

    /**
     * Signs in with Facebook from the screen on top, and sends the token and the Facebook id to the
     * server, whose user (now verified) is stored on a pass. A cancelled or failed sign-in changes
     * nothing.
     */
    public static void connectFacebook(Context context) {
        // Logged before the SDK is touched, so the entry appears even when the sign-in later fails
        // or is cancelled.
        logEvent("connectFacebook");
        // Runs on every call, before LoginManager is used.
        FacebookSdk.sdkInitialize(context);
        // The result reaches this callback only if the calling screen forwards its
        // onActivityResult to facebookCallbacks. Without that, none of the three methods below
        // runs.
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // The access token string and the Facebook user id go to the server together in
                // one request.
                FenrozaApiClient.getApi().connectFacebook(token.getToken(), token.getUserId(), new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // A reply that reaches success but fails isPassResponse leaves the saved
                        // user as it was.
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            AppPrefs.saveUser(apiResponse);
                        }
                    }

                    // Network and HTTP errors are dropped without a log entry, unlike Facebook
                    // errors, which onError logs.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            // A cancelled sign-in is neither logged nor reported to the user.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // The exception is appended through string concatenation, so its toString text is
                // what lands in the log.
                logEvent("connectFacebook", error);
            }
        });
        // The activity is read from TrackingHelper at call time, and only the public_profile read
        // permission is requested. The callback was registered above first, so it is in place
        // before the login screen can return.
        LoginManager.getInstance().logInWithReadPermissions(TrackingHelper.currentActivity, Collections.singletonList("public_profile"));
    }

    /**
     * Writes the same line as flushEvents(), so the log cannot tell the two calls apart.
     */
    public static void flushEvents(Context context) {
        logEvent("flushEvents");
    }

    /**
     * init, initContext and initialize are three separate hooks, and each logs only its own name.
     */
    public static void init(Context context) {
        logEvent("init");
    }

    public static void initContext(Context context) {
        logEvent("initContext");
    }

    public static void initialize(Context context) {
        logEvent("initialize");
    }

    public static void onCityUpdated(Context context) {
        logEvent("onCityUpdated");
    }

    public static void onCommentLiked(Context context) {
        logEvent("onCommentLiked");
    }

    public static void onFeedPaged(Context context) {
        logEvent("onFeedPaged");
    }

    public static void onMeetupJoin(Context context) {
        logEvent("onMeetupJoin");
    }

    public static void onMeetupJoinRequested(Context context) {
        logEvent("onMeetupJoinRequested");
    }

    public static void onUserAction(Context context) {
        logEvent("onUserAction");
    }

    public static void onUserInteraction(Context context) {
        logEvent("onUserInteraction");
    }

    /**
     * Same message as recordEngagement(), so the two overloads look identical in the log.
     */
    public static void recordEngagement(Context context) {
        logEvent("recordEngagement");
    }

    public static void refresh(Context context) {
        logEvent("refresh");
    }

    public static void refreshCounters(Context context) {
        logEvent("refreshCounters");
    }

    public static void refreshPostCache(Context context) {
        logEvent("refreshPostCache");
    }

    public static void refreshSession(Context context) {
        logEvent("refreshSession");
    }

    public static void updateContext(Context context) {
        logEvent("updateContext");
    }

    /**
     * Like every Context hook above it, this records only its name.
     */
    public static void updateLastActive(Context context) {
        logEvent("updateLastActive");
    }
}
