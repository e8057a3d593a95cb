/*
 * Downloads a JSON list of in-app message rules, flattens each rule into a map of strings and
 * saves the set in default shared preferences under "InAppRuleList". On a pending trigger it reads
 * that list back, walks the rules from highest id to lowest, and shows the first rule that passes
 * every check in a WebView popup. The checks are event, date window, audience filter, time spent,
 * weekday and hour window, control-group sample and frequency cap. Static flags set by outside
 * callers steer when fetching and matching happen. Frequency counts persist as Gson JSON under
 * "InAppHash", and the popup's JavaScript bridge reports clicks and closes as tracking events.
 */
package com.fenroza.app;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppRuleEngine {

    /**
     * Handler bound to the main looper, handed out by getMainHandler so callers can post work onto
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "SmartechEngage";
    /**
     * A weak reference, so holding the current activity here does not keep a finished Activity in
     * memory; checkPauseTimeout sets it to null after a long stay in the background.
     */
    private static WeakReference<Activity> currentActivityRef;
    /**
     * Rule ids recorded by markRuleShown; fetchRuleJson creates a fresh list before each download,
     * and markRuleShown needs that list to exist.
     */
    private static List<Integer> shownRuleIds;
    /**
     * Lazily created singleton; getInstance sets it once and then returns the same engine to every
     * caller.
     */
    private static InAppRuleEngine instance = null;
    /**
     * Fields from whereTo to campaign are scratch slots that fetchRuleJson fills for one rule at a
     * time. Only spentTime, campaign, toTime, fromTime and days are reset per rule, so the others
     * keep the previous rule's value when a rule omits the key.
     */
    private String whereTo;
    private String everyone;
    private String eventList;
    private String eventName;
    private String filter;
    private String operator;
    private String value;
    private String whatTo;
    private String toDate;
    private String fromDate;
    private String spentTime;
    private String toTime;
    private String fromTime;
    private String days;
    private String ruleId;
    private String campaign;
    /**
     * frequency, frequencyType and modifiedDate are copied from the rule under test just before
     * checkFrequencyCap, which reads them along with buildFrequencyKey and the save helpers.
     */
    String frequency;
    String frequencyType;
    String modifiedDate;
    /**
     * Rule id to flattened rule map, built by fetchRuleJson and written to preferences as JSON by
     * onPostExecute.
     */
    HashMap<String, HashMap> rulesById;
    ArrayList<HashMap<String, String>> ruleList;
    /**
     * lastResumeTime is set when a fetch completes and drives the one-hour refetch window in
     * checkResumeTimeout; lastPauseTime drives the thirty-minute timeout in checkPauseTimeout.
     */
    long lastPauseTime;
    long lastResumeTime;
    /**
     * Start point, in epoch milliseconds, for the spentTime check: a rule with spentTime N only
     * passes once N milliseconds have passed since this value.
     */
    static long lastSessionTime;
    static boolean inForeground = false;
    /**
     * Per-rule random sample in 0..99, kept so a rule's control-group outcome stays the same until
     * the next fetch replaces the map.
     */
    private static HashMap<Integer, Integer> controlGroupSamples;
    /**
     * Control-group state from the most recent isInControlGroup call: whether the rule has a
     * control group, whether this user fell into it (1) or not (0), and which rule it was.
     */
    protected static boolean controlGroupActive = false;
    protected static int controlGroupResult = 0;
    protected static int controlGroupRuleId = 0;
    /**
     * The host can be overridden through the "netcore.rules.url" system property; the full URL is
     * this base plus the application id plus ".json".
     */
    private static String rulesBaseUrl = System.getProperty("netcore.rules.url", "https://pnrules.netcoresmartech.com") + "/inappactivity/";
    Runnable pendingRunnable;
    /**
     * When set, onActivityResumed evaluates rules even without a pending event; a matching rule
     * for event type 20 clears it again.
     */
    private static boolean forceShow;
    /**
     * Read when the popup runnable runs, not when it is posted, so a value changed in between
     * still takes effect.
     */
    static boolean popupEnabled = true;
    /**
     * Cleared once a fetch completes and set again by checkResumeTimeout after an hour, which caps
     * downloads at one per hour of resumes.
     */
    private static boolean fetchAllowed = true;
    final Context appContext;
    /**
     * User attributes as a JSON string under the "payload" key. matchPayloadFilter reads that key
     * as an array of objects, while matchFilterPayload reads it as a single object.
     */
    static String userPayload;
    /**
     * Results of the current rule's checks. They are static and shared between the match steps, so
     * a value not reset for a rule carries over from the rule checked before it.
     */
    static boolean spentTimeOk = true;
    static boolean audienceMatched = false;
    static boolean campaignMatched = false;
    /**
     * Set to false when the rule download returns nothing, which stops onActivityResumed from
     * evaluating rules until a later download succeeds.
     */
    private static boolean triggerEnabled = true;
    /**
     * Page loaded into the popup; the rule's whatTo text is appended after "?" as the query
     * string.
     */
    static String inAppUrl = System.getProperty("netcore.rules.url", "https://pnrules.netcoresmartech.com") + "/inapp";
    PopupWindow popupWindow;
    /**
     * Numeric event id; showMatchingRule only considers rules whose eventList parses to this
     * number.
     */
    private static int currentEventType = 0;
    private static boolean eventPending = false;
    private static final Object lock = new Object();
    private static boolean initialized = false;
    /**
     * Compared case-insensitively with each rule's eventName in showMatchingEventRule; its empty
     * default matches rules that have no eventName.
     */
    static String currentEventName = "";
    static int retryCount = 0;
    SharedPreferences prefs = null;
    static int pendingCount = 0;
    /**
     * timestampFormat (yyMMddHHmmss) holds frequency timestamps and expiry keys, dayFormat trims
     * one to its day, and fullDateFormat reads rule dates already converted by convertUtcDate. All
     * three use the default time zone.
     */
    SimpleDateFormat timestampFormat;
    SimpleDateFormat dayFormat;
    SimpleDateFormat fullDateFormat;
    /**
     * Rule id to [remaining shows, period key, frequency type, modifiedDate]; rebuilt from
     * preferences on each checkFrequencyCap call and written back whole.
     */
    private HashMap<Integer, ArrayList> frequencyCache;

    /**
     * Makes fetchRuleJson return at once; cleared by checkResumeTimeout when the hourly window
     * reopens.
     */
    private static boolean rulesFetched = false;

    /**
     * Always returns true.
     */
    static boolean markRulesFetched() {
        InAppRuleEngine.rulesFetched = true;
        return true;
    }

    static void setCurrentActivity(final Activity currentActivity) {
        InAppRuleEngine.currentActivityRef = currentActivity == null ? null : new WeakReference<Activity>(currentActivity);
    }

    /**
     * Returns null when no activity was set or the activity has been garbage collected.
     */
    private static String getCurrentActivityName() {
        Activity currentActivity;
        if (InAppRuleEngine.currentActivityRef == null) {
            currentActivity = null;
        } else {
            currentActivity = InAppRuleEngine.currentActivityRef.get();
        }
        if (currentActivity != null) {
            return currentActivity.getLocalClassName();
        }
        return null;
    }

    static Handler getMainHandler() {
        return InAppRuleEngine.mainHandler;
    }

    /**
     * Sets defaults that match the per-rule defaults in fetchRuleJson: spentTime "0" (no wait) and
     * campaign "no" (no weekday or time window).
     */
    private InAppRuleEngine(final Context appContext) {
        this.whereTo = "";
        this.everyone = "";
        this.eventList = "";
        this.eventName = "";
        this.filter = "";
        this.operator = "";
        this.value = "";
        this.whatTo = "";
        this.toDate = "";
        this.fromDate = "";
        this.spentTime = "0";
        this.toTime = "";
        this.fromTime = "";
        this.days = "";
        this.ruleId = "";
        this.campaign = "no";
        this.frequency = "";
        this.frequencyType = "";
        this.modifiedDate = "";
        this.pendingRunnable = null;
        this.timestampFormat = new SimpleDateFormat("yyMMddHHmmss");
        this.dayFormat = new SimpleDateFormat("yyMMdd");
        this.fullDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        this.appContext = appContext;
    }

    public static void setInForeground(final boolean inForeground) {
        InAppRuleEngine.inForeground = inForeground;
    }

    public static void enablePopup() {
        InAppRuleEngine.popupEnabled = true;
    }

    public static void disableRuleFetch() {
        InAppRuleEngine.fetchAllowed = false;
    }

    public static void setPayload(final String userPayload) {
        InAppRuleEngine.userPayload = userPayload;
    }

    public static void setEventType(final int currentEventType) {
        InAppRuleEngine.currentEventType = currentEventType;
    }

    public static void enableForcedShow() {
        InAppRuleEngine.forceShow = true;
    }

    public static void enableEventPending() {
        InAppRuleEngine.eventPending = true;
    }

    public static void setTriggerEnabled(final boolean triggerEnabled) {
        InAppRuleEngine.triggerEnabled = triggerEnabled;
    }

    /**
     * Synchronized so concurrent first calls create only one engine. It keeps the application
     * context rather than the caller's, so no Activity is retained. A first call with a null
     * context returns null and creates nothing.
     */
    public static synchronized InAppRuleEngine getInstance(final Context context) {
        if (InAppRuleEngine.instance == null && context != null) {
            InAppRuleEngine.instance = new InAppRuleEngine(context.getApplicationContext());
        }
        return InAppRuleEngine.instance;
    }

    /**
     * Builds and shows the popup on the main looper. A WebView with JavaScript, DOM storage and
     * the "jse" bridge loads inAppUrl with the rule's whatTo as the query. The PopupWindow is
     * sized and placed from position, the impression is tracked, and the window behind is dimmed.
     */
    private void showPopup(final Activity activity, final int position, final JSONObject jsonObject) {
        new Handler(this.appContext.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (InAppRuleEngine.popupEnabled) {
                    try {
                        final WindowManager displayWindowManager = (WindowManager) InAppRuleEngine.this.appContext.getSystemService(Context.WINDOW_SERVICE);
                        displayWindowManager.getDefaultDisplay().getWidth();
                        displayWindowManager.getDefaultDisplay().getHeight();
                        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final int identifier = InAppRuleEngine.this.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (identifier > 0) {
                            InAppRuleEngine.this.appContext.getResources().getDimensionPixelSize(identifier);
                        }
                        if (Build.VERSION.SDK_INT >= 17) {
                            final DisplayMetrics displayMetrics = new DisplayMetrics();
                            final WindowManager metricsWindowManager = (WindowManager) InAppRuleEngine.this.appContext.getSystemService(Context.WINDOW_SERVICE);
                            metricsWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
                            final int heightPixels = displayMetrics.heightPixels;
                            metricsWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                            final int realHeightPixels = displayMetrics.heightPixels;
                        }
                        final WebView webView = new WebView(activity);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        // Page scripts reach intentAction and closeAction through the name "jse";
                        // the bridge keeps the rule JSON so each callback can report the rule id.
                        webView.addJavascriptInterface(new WebActionBridge(activity, webView, jsonObject, activity), "jse");
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public final void onPageFinished(final WebView view, final String url) {
                                super.onPageFinished(view, url);
                                // Any page whose title is not exactly this string gets the popup
                                // dismissed when loading finishes. The popupWindow field is read
                                // at that moment, so it dismisses whichever popup the field then
                                // holds.
                                if (!view.getTitle().equals("Smartech InAppEngage")) {
                                    InAppRuleEngine.this.popupWindow.dismiss();
                                }
                            }
                        });
                        // A rule without whatTo throws here, and the catch below ends the call
                        // before any window is shown.
                        final String string = jsonObject.getString("whatTo");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                webView.loadUrl(InAppRuleEngine.inAppUrl + "?" + string);
                            }
                        });
                        final DisplayMetrics displayMetrics2 = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
                        final int heightPixels3 = displayMetrics2.heightPixels;
                        final int widthPixels = displayMetrics2.widthPixels;
                        // Positions: 1 is a full-width top banner and 2 (and any unlisted value) a
                        // bottom banner, both one fifth of the height. 3 is centred at 90% width
                        // and 90% height, 4 centred at 90% width and half height, 5 fills the
                        // screen. On a 1080x1920 display, banners are 384 px high, 3 is 972x1728
                        // and 4 is 972x960.
                        switch (position) {
                            default: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, heightPixels3 / 5, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                                break;
                            }
                            case 1: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, heightPixels3 / 5, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.TOP, 0, 0);
                                break;
                            }
                            case 2: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, heightPixels3 / 5, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                                break;
                            }
                            case 3: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, widthPixels - widthPixels / 10, heightPixels3 - heightPixels3 / 10, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
                                break;
                            }
                            case 4: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, widthPixels - widthPixels / 10, heightPixels3 / 2, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
                                break;
                            }
                            case 5: {
                                InAppRuleEngine.this.popupWindow = new PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                InAppRuleEngine.this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                InAppRuleEngine.this.popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
                                break;
                            }
                        }
                        // Reports the impression as tracking event 41 once the window is on
                        // screen.
                        InAppRuleEngine.this.trackRuleShown(jsonObject);
                        final PopupWindow popupWindow = InAppRuleEngine.this.popupWindow;
                        // The decor view that holds the popup depends on the background and the API level
                        View anchor;
                        // A ColorDrawable background is always set above, so the branches that
                        // apply are the background-wrapper ones: the content view's grandparent on
                        // API 23 and up, its parent below.
                        if (popupWindow.getBackground() == null) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                anchor = (View) popupWindow.getContentView().getParent();
                            }
                            else {
                                anchor = popupWindow.getContentView();
                            }
                        }
                        else if (Build.VERSION.SDK_INT >= 23) {
                            anchor = (View) popupWindow.getContentView().getParent().getParent();
                        }
                        else {
                            anchor = (View) popupWindow.getContentView().getParent();
                        }
                        final WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) anchor.getLayoutParams();
                        // The dim flag and amount must be pushed through updateViewLayout on the
                        // window manager that owns the popup's view. A dimAmount of 0.5 darkens
                        // the activity behind by half.
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        layoutParams.dimAmount = 0.5f;
                        windowManager.updateViewLayout(anchor, layoutParams);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called on each resume. It may reopen the hourly fetch window, starts a background fetch if
     * allowed and ConnectionGate does not block, and, when a trigger is enabled and an event is
     * pending or a show is forced, evaluates rules 100 ms later. The fetch is asynchronous, so the
     * evaluation can read the list saved by an earlier fetch.
     */
    public final void onActivityResumed(final Activity activity) {
        InAppRuleEngine.inForeground = true;
        this.checkResumeTimeout();
        if (InAppRuleEngine.fetchAllowed && !ConnectionGate.isBlocked(activity.getApplicationContext())) {
            this.fetchRules();
        }
        if (InAppRuleEngine.triggerEnabled && (InAppRuleEngine.eventPending || InAppRuleEngine.forceShow) && !ConnectionGate.isBlocked(activity.getApplicationContext())) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // Fixed at false, so this runnable always calls showMatchingRule.
                private final boolean useEventPath = false;

                @Override
                public final void run() {
                    if (this.useEventPath) {
                        InAppRuleEngine.showMatchingEventRule(InAppRuleEngine.this, activity);
                        return;
                    }
                    InAppRuleEngine.this.showMatchingRule(activity);
                }
            }, 100L);
        }
        final String currentActivityName = getCurrentActivityName();
        if (currentActivityName != null) {
            currentActivityName.equals(activity.getLocalClassName());
        }
    }

    /**
     * Clears ruleList and starts a RuleFetchTask; AsyncTask.execute has to be called from the main
     * thread, as it is from onActivityResumed.
     */
    private void fetchRules() {
        this.ruleList = new ArrayList<HashMap<String, String>>();
        new RuleFetchTask().execute(new Void[0]);
    }

    /**
     * Reopens fetching one hour (3,600,000 ms) after the last completed fetch: a resume 59 minutes
     * later changes nothing, while one 61 minutes later clears rulesFetched and sets fetchAllowed.
     * Resetting lastResumeTime here keeps the next reopen an hour away.
     */
    private void checkResumeTimeout() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (!InAppRuleEngine.fetchAllowed && currentTimeMillis - this.lastResumeTime > 3600000L) {
            this.lastResumeTime = currentTimeMillis;
            InAppRuleEngine.rulesFetched = false;
            InAppRuleEngine.fetchAllowed = true;
        }
    }

    /**
     * Reads the saved rule list, sorts the ids in descending numeric order so higher ids win, and
     * runs every check on each rule. It shows the first rule that passes all checks and returns,
     * so at most one popup results per call. A missing list makes parsing fail, and the outer
     * catch ends the call without a popup.
     */
    public final void showMatchingRule(final Activity activity) {
        final long currentTimeMillis = System.currentTimeMillis();
        final String ruleList = PreferenceManager.getDefaultSharedPreferences(this.appContext).getString("InAppRuleList", null);
        final Calendar calendar = Calendar.getInstance();
        // Current local time as HH:mm, the form isWithinTimeWindow compares against a rule's from
        // and to.
        final String currentTime = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        calendar.getTimeZone();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Now is formatted and parsed again with the same pattern as the converted rule dates, so
        // all three dates compare at one-second precision.
        final String format = dateFormat.format(calendar.getTime());
        try {
            final JSONObject jsonObject = new JSONObject(ruleList);
            final Iterator<String> keys = jsonObject.keys();
            final ArrayList<Integer> list = new ArrayList<Integer>();
            while (keys.hasNext()) {
                list.add(Integer.parseInt(keys.next()));
            }
            Collections.sort(list, Collections.reverseOrder());
            for (int i = 0; i < list.size(); ++i) {
                final int intValue = list.get(i);
                try {
                    final JSONObject rule = new JSONObject(jsonObject.get(String.valueOf(intValue)).toString());
                    // A non-numeric eventList throws NumberFormatException, which the per-rule
                    // catch turns into skipping this rule only.
                    if (InAppRuleEngine.currentEventType != Integer.parseInt(rule.getString("eventList"))) {
                        continue;
                    }
                    // A type-20 rule that reaches this point consumes the forced-show flag,
                    // whatever the later checks decide.
                    if (InAppRuleEngine.currentEventType == 20) {
                        InAppRuleEngine.forceShow = false;
                    }
                    // Rule dates arrive as UTC "yyyy-MM-dd'T'HH:mm:ss" and are turned into local
                    // "dd-MM-yyyy HH:mm:ss" so they can be compared with now.
                    final String convertedToDate = convertUtcDate(rule.getString("toDate"));
                    final String convertedFromDate = convertUtcDate(rule.getString("fromDate"));
                    final Date endDate = dateFormat.parse(convertedToDate);
                    final Date startDate = dateFormat.parse(convertedFromDate);
                    final Date currentDate = dateFormat.parse(format);
                    // Full weekday name in the device locale, later matched as a substring of the
                    // rule's days text.
                    final String dayName = DateFormat.format("EEEE", calendar).toString();
                    // Both ends are excluded: a rule is live only when its start is strictly
                    // before now and its end strictly after. An everyone value other than
                    // "everyone" or "new" leaves audienceMatched as the previous rule set it.
                    if (startDate.compareTo(currentDate) < 0 && endDate.compareTo(currentDate) > 0) {
                        if (rule.getString("everyone").equals("everyone")) {
                            InAppRuleEngine.audienceMatched = true;
                        }
                        else if (rule.getString("everyone").equals("new")) {
                            // The previous audienceMatched is passed in as the result to return
                            // when no payload item carries the filter key.
                            InAppRuleEngine.audienceMatched = matchPayloadFilter(rule.getString("filter"), rule.getString("operator"), rule.getString("value"), InAppRuleEngine.audienceMatched);
                        }
                    }
                    else {
                        InAppRuleEngine.audienceMatched = false;
                    }
                    // spentTime is in milliseconds. With spentTime 30000 and lastSessionTime 10
                    // seconds ago, 10000 < 30000 fails the check, while spentTime 0 always passes.
                    final int requiredSpentTime = Integer.parseInt(rule.getString("spentTime"));
                    if (requiredSpentTime > 0 && currentTimeMillis - InAppRuleEngine.lastSessionTime < requiredSpentTime) {
                        InAppRuleEngine.spentTimeOk = false;
                    }
                    else {
                        InAppRuleEngine.spentTimeOk = true;
                    }
                    // Cleared for every rule, so a campaign match never leaks from one rule to the
                    // next.
                    InAppRuleEngine.campaignMatched = false;
                    if (InAppRuleEngine.audienceMatched && InAppRuleEngine.spentTimeOk) {
                        if (rule.getString("campaign").equals("yes")) {
                            // With campaign "yes": listed weekday and time inside the window
                            // matches; a non-empty days text that misses today or the hour does
                            // not; an empty days text matches at any time. For example, days
                            // "Monday,Friday" on a Friday at 10:00 with from 09:00 and to 18:00
                            // matches.
                            if (rule.getString("days").contains(dayName) && isWithinTimeWindow(currentTime, rule.getString("to"), rule.getString("from"))) {
                                InAppRuleEngine.campaignMatched = true;
                            }
                            else if (rule.getString("days") != null && !rule.getString("days").equals("")) {
                                InAppRuleEngine.campaignMatched = false;
                            }
                            else {
                                InAppRuleEngine.campaignMatched = true;
                            }
                        }
                        else if (rule.getString("campaign").equals("no")) {
                            InAppRuleEngine.campaignMatched = true;
                        }
                    }
                    // A user drawn into the control group has audienceMatched turned false, so the
                    // rule is held back instead of shown.
                    if (InAppRuleEngine.audienceMatched && InAppRuleEngine.campaignMatched) {
                        InAppRuleEngine.audienceMatched = isInControlGroup(intValue, Integer.parseInt(rule.getString("controlGroup")));
                    }
                    // A rule held back by its control group is still reported as shown when a
                    // control group is active, so both groups produce impression events.
                    if (InAppRuleEngine.campaignMatched) {
                        if (InAppRuleEngine.audienceMatched) {
                            this.frequencyType = rule.getString("frequencyType");
                            // An empty frequency becomes "0", which checkFrequencyCap treats as no
                            // cap.
                            this.frequency = (rule.getString("frequency").equals("") ? "0" : rule.getString("frequency"));
                            this.modifiedDate = rule.getString("modifiedDate");
                            // The cap check also records this show in preferences, so the count is
                            // spent before the popup is built.
                            if (this.checkFrequencyCap(String.valueOf(intValue), convertedToDate)) {
                                new StringBuilder("Rule ").append(list.get(i)).append(" matched ");
                                this.showPopup(activity, Integer.parseInt(rule.getString("whereTo")), rule);
                                jsonObject.remove(String.valueOf(intValue));
                                return;
                            }
                            // A capped rule falls through to the next lower id, so an older rule
                            // can still be shown.
                            new StringBuilder("Rule ").append(intValue).append(" not matched : ").append(Integer.parseInt(rule.getString("whereTo"))).append("   ");
                            continue;
                        }
                        if (InAppRuleEngine.controlGroupActive) {
                            this.trackRuleShown(rule);
                        }
                    }
                }
                catch (JSONException ex) {
                    new StringBuilder("Fetching Value for Key ").append(intValue).append(" Failed ");
                }
                catch (NumberFormatException ex) {
                    new StringBuilder("Fetching Value for Key ").append(intValue).append(" Failed ");
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            new StringBuilder("JSON Fetching failed: ").append(ex2.getMessage());
        }
    }

    /**
     * Sends event 41 with the body {"payload":[{"i^mid":<rule id>}]}; a rule without a numeric id
     * is printed and not reported.
     */
    final void trackRuleShown(final JSONObject jsonObject) {
        final JSONObject obj = new JSONObject();
        final JSONArray array = new JSONArray();
        final JSONObject obj2 = new JSONObject();
        try {
            obj.put("i^mid", jsonObject.getInt("id"));
            array.put(obj);
            obj2.put("payload", array);
            TrackingHelper.trackEvent(this.appContext, 41, obj2.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 1 when the id was already recorded and 0 after recording it for the first time, so
     * repeated calls with one id give 0 once and then 1.
     */
    public static int markRuleShown(int n) {
        if (InAppRuleEngine.shownRuleIds.contains(n)) {
            n = 1;
        }
        else {
            InAppRuleEngine.shownRuleIds.add(n);
            n = 0;
        }
        return n;
    }

    /**
     * Parses the user payload's "payload" array and tests every item that has filterKey. Each such
     * item overwrites the result, so the last one decides. Keys starting with "s^" compare as
     * text, case-insensitively, and other keys compare as numbers through compareNumeric. With no
     * matching item, or a JSON error, the current value passed in is returned.
     */
    private static Boolean matchPayloadFilter(final String filterKey, final String operator, final String value, final Boolean current) {
        final String payload = InAppRuleEngine.userPayload;
        Boolean result = current;
        try {
            final JSONArray payloadArray = new JSONObject(payload).getJSONArray("payload");
            for (int i = 0; i < payloadArray.length(); ++i) {
                final JSONObject item = payloadArray.getJSONObject(i);
                if (item.has(filterKey)) {
                    final String fieldValue = item.getString(filterKey);
                    // Only the key's "s^" prefix decides the comparison type; every other key is
                    // treated as numeric.
                    final String filterType = Pattern.matches("^s\\^.*$", filterKey) ? "String" : "Integer";
                    if (filterType.equals("String")) {
                        final String lowerCase = fieldValue.toLowerCase();
                        final String lowerCaseValue = value.toLowerCase();
                        boolean matched;
                        // "!" means the field must not contain the value; for example "delhi" with
                        // value "del" fails.
                        if (operator.equals("!")) {
                            matched = !lowerCase.contains(lowerCaseValue);
                        }
                        else {
                            // Any other operator treats the value as a regular expression. "^abc$"
                            // must match the whole field, "^abc" becomes "^abc.*$" for a prefix,
                            // "abc$" becomes "^.*abc$" for a suffix, and anything else is a plain
                            // substring test. For example "^del" matches the field "Delhi".
                            final boolean anchoredBothEnds = Pattern.matches("^\\^.*.\\$$", lowerCaseValue);
                            final boolean fullMatch = Pattern.matches(lowerCaseValue, lowerCase);
                            if (anchoredBothEnds) {
                                matched = fullMatch;
                            }
                            else if (Pattern.matches("^\\^.*$", lowerCaseValue)) {
                                matched = Pattern.matches(lowerCaseValue + ".*$", lowerCase);
                            }
                            else if (Pattern.matches("^.*\\$$", lowerCaseValue)) {
                                matched = Pattern.matches("^.*" + lowerCaseValue, lowerCase);
                            }
                            else {
                                matched = lowerCase.contains(lowerCaseValue);
                            }
                        }
                        result = matched;
                    }
                    else {
                        // A non-numeric field or value throws NumberFormatException out of this
                        // method; showMatchingRule catches it and skips the rule.
                        result = compareNumeric(operator, fieldValue, value);
                    }
                }
            }
            return result;
        }
        catch (JSONException ex) {
            Log.e(TAG, "Json parsing error: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Reads "payload" as one object and collects candidate values with extractFilterValues. It
     * returns true as soon as any candidate passes, unlike matchPayloadFilter where the last item
     * decides. Prefix, suffix and exact matches here use plain string operations rather than
     * regular expressions. Any error yields false.
     */
    private static boolean matchFilterPayload(final JSONObject obj, final String payload) {
        try {
            final String operator = obj.optString("operator");
            final String value = obj.optString("value");
            final String filter = obj.optString("filter");
            // The lookup path is the text after the first '^'. "s^address.city" gives
            // "address.city", and a filter with no '^' is used whole, since indexOf returns -1.
            final List<String> extractFilterValues = extractFilterValues(new JSONObject(payload).getJSONObject("payload"), filter.substring(filter.indexOf("^") + 1, filter.length()));
            if (Pattern.matches("^s\\^.*$", filter)) {
                for (final String candidate : extractFilterValues) {
                    final String lowerCase = candidate.toLowerCase();
                    final String lowerCaseValue = value.toLowerCase();
                    boolean matched;
                    if (operator.equals("!")) {
                        matched = !lowerCase.contains(lowerCaseValue);
                    }
                    else if (lowerCaseValue.startsWith("^")) {
                        if (lowerCaseValue.endsWith("$")) {
                            matched = lowerCase.equals(lowerCaseValue.substring(1, lowerCaseValue.length() - 1));
                        }
                        else {
                            matched = lowerCase.startsWith(lowerCaseValue.substring(1, lowerCaseValue.length()));
                        }
                    }
                    else if (lowerCaseValue.endsWith("$")) {
                        matched = lowerCase.endsWith(lowerCaseValue.substring(0, lowerCaseValue.length() - 1));
                    }
                    else {
                        matched = lowerCase.contains(lowerCaseValue);
                    }
                    if (matched) {
                        return true;
                    }
                }
                return false;
            }
            // Numeric filters also pass if any one candidate satisfies the operator.
            for (final String candidate : extractFilterValues) {
                if (compareNumeric(operator, candidate, value)) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Supports four path forms. "tags[]" takes every element of array "tags", and "items[].sku"
     * takes field "sku" of each object in "items". "address.city" reads one nested level, and a
     * plain key reads a top-level value. A missing array or object throws inside and returns
     * whatever was collected, an empty list here. Blank values are dropped except in the "tags[]"
     * form.
     */
    private static List<String> extractFilterValues(final JSONObject jsonObject, final String path) {
        final List<String> list = new ArrayList<String>();
        try {
            if (path.endsWith("[]")) {
                final JSONArray optJSONArray = jsonObject.optJSONArray(path.substring(0, path.indexOf("[")));
                for (int n = 0; n < optJSONArray.length(); ++n) {
                    list.add(optJSONArray.optString(n));
                }
            }
            else if (path.contains("[]")) {
                final String arrayKey = path.substring(0, path.indexOf("["));
                // The field name is everything after the first '.', so "items[].sku" reads "sku"
                // from each element.
                final String fieldKey = path.substring(path.indexOf(".") + 1, path.length());
                final JSONArray optJSONArray2 = jsonObject.optJSONArray(arrayKey);
                for (int n2 = 0; n2 < optJSONArray2.length(); ++n2) {
                    final String item = optJSONArray2.getJSONObject(n2).optString(fieldKey);
                    if (!item.trim().isEmpty()) {
                        list.add(item);
                    }
                }
            }
            else if (path.contains(".")) {
                final int index = path.indexOf(".");
                final String objectKey = path.substring(0, index);
                final String fieldKey = path.substring(index + 1, path.length());
                final String item = jsonObject.optJSONObject(objectKey).optString(fieldKey);
                if (!item.trim().isEmpty()) {
                    list.add(item);
                }
            }
            else {
                final String item = jsonObject.optString(path);
                if (!item.trim().isEmpty()) {
                    list.add(item);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Parses both sides as floats and applies "==", "!=", "<", ">", "<=" or ">=". For example "<="
     * with field "4.5" and value "5" is true. An unknown operator gives false, and non-numeric
     * text throws NumberFormatException to the caller.
     */
    private static boolean compareNumeric(final String operator, final String fieldValue, final String value) {
        boolean b = false;
        int n = -1;

        // The cases are String.hashCode values of the operator literals, and the equals check in
        // each case maps the operator to an index, 0 to 5, for the second switch.
        switch (operator.hashCode()) {
            case 60: {
                if (operator.equals("<")) {
                    n = 2;
                    break;
                }
                n = -1;
                break;
            }
            case 62: {
                if (operator.equals(">")) {
                    n = 3;
                    break;
                }
                n = -1;
                break;
            }
            case 1084: {
                if (operator.equals("!=")) {
                    n = 1;
                    break;
                }
                n = -1;
                break;
            }
            case 1921: {
                if (operator.equals("<=")) {
                    n = 4;
                    break;
                }
                n = -1;
                break;
            }
            case 1952: {
                if (operator.equals("==")) {
                    n = 0;
                    break;
                }
                n = -1;
                break;
            }
            case 1983: {
                if (operator.equals(">=")) {
                    n = 5;
                    break;
                }
                n = -1;
                break;
            }
        }
        switch (n) {
            case 0: {
                if (Float.parseFloat(fieldValue) == Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 1: {
                if (Float.parseFloat(fieldValue) != Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 2: {
                if (Float.parseFloat(fieldValue) < Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 3: {
                if (Float.parseFloat(fieldValue) > Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 4: {
                if (Float.parseFloat(fieldValue) <= Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 5: {
                if (Float.parseFloat(fieldValue) >= Float.parseFloat(value)) {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Parses all three as HH:mm on the same day and requires from < time < to, both ends excluded.
     * With from 09:00 and to 18:00, 10:00 passes but 09:00 does not. The window never wraps past
     * midnight, and an unparsable value yields false. Note the argument order: time, to, from.
     */
    static boolean isWithinTimeWindow(final String time, final String to, final String from) {
        boolean b = false;
        try {
            final Date toTime = new SimpleDateFormat("HH:mm").parse(to);
            final Date fromTime = new SimpleDateFormat("HH:mm").parse(from);
            final Date timeOfDay = new SimpleDateFormat("HH:mm").parse(time);
            if (toTime.after(timeOfDay) && fromTime.before(timeOfDay)) {
                b = true;
            }
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Reads an ISO-style UTC timestamp and formats it in the device time zone as "dd-MM-yyyy
     * HH:mm:ss". An unparsable input leaves the date null, and formatting a null date throws to
     * the caller.
     */
    private static String convertUtcDate(final String utcDate) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parse;
        try {
            parse = simpleDateFormat.parse(utcDate);
        }
        catch (ParseException ex) {
            ex.printStackTrace();
            parse = null;
        }
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        simpleDateFormat2.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat2.format(parse);
    }

    /**
     * Uses the label string resource when one is set, otherwise the non-localized label from the
     * manifest.
     */
    public static String getAppLabel(final Context context) {
        final ApplicationInfo applicationInfo;
        if ((applicationInfo = context.getApplicationInfo()).labelRes == 0) {
            return applicationInfo.nonLocalizedLabel.toString();
        }
        return context.getString(applicationInfo.labelRes);
    }

    /**
     * API 17 and up use WebSettings.getDefaultUserAgent. Older releases call the hidden
     * WebSettings constructor by reflection and restore its accessibility afterwards. If either
     * path throws, a throwaway WebView supplies its user agent.
     */
    public static String getUserAgent(final Context context) {
        final String userAgentString;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                userAgentString = WebSettings.getDefaultUserAgent(context);
            }
            else {
                final Constructor<WebSettings> declaredConstructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                declaredConstructor.setAccessible(true);
                try {
                    userAgentString = declaredConstructor.newInstance(context, null).getUserAgentString();
                }
                finally {
                    declaredConstructor.setAccessible(false);
                }
            }
        }
        catch (Exception ex) {
            return new WebView(context).getSettings().getUserAgentString();
        }
        return userAgentString;
    }

    /**
     * Decides whether the current rule may be shown and records the show in "InAppHash". No cap
     * returns true. With no stored data, a fresh record is saved and true returned. Otherwise
     * every stored record is loaded, and an existing record for this rule goes through
     * updateFrequencyRecord while a missing one is created and allowed.
     */
    private boolean checkFrequencyCap(final String ruleKey, final String convertedToDate) {
        boolean b = true;
        final int frequencyLimit = Integer.parseInt(this.frequency);
        this.frequencyCache = new HashMap<Integer, ArrayList>();
        // An empty frequency type or a frequency of 0 means the rule is uncapped and nothing is
        // written.
        if (this.frequencyType.equals("") || Integer.parseInt(this.frequency) == 0) {
            return b;
        }
        // Now as yyMMddHHmmss, the format used for expiry keys and compared by
        // updateFrequencyRecord.
        final String now = this.timestampFormat.format(new Date());
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        final String storedHash = defaultSharedPreferences.getString("InAppHash", null);
        if (storedHash != null && !storedHash.equals("")) {
            // Value returned when capping fails part way through
            b = false;
            try {
                final JSONObject jsonObject = new JSONObject(storedHash);
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    // Each stored record is a JSON array: [remaining shows, period key, frequency
                    // type, modifiedDate], as written by saveFrequencyRecord through Gson.
                    final int storedRuleKey = Integer.parseInt(keys.next());
                    final JSONArray jsonArray = new JSONArray(jsonObject.get(String.valueOf(storedRuleKey)).toString());
                    final int storedRemaining = Integer.parseInt(jsonArray.getString(0));
                    final String storedKey = jsonArray.getString(1);
                    final String storedType = jsonArray.getString(2);
                    final String storedModifiedDate = jsonArray.getString(3);
                    final ArrayList<String> list = new ArrayList<String>();
                    list.add(0, String.valueOf(storedRemaining));
                    list.add(1, storedKey);
                    list.add(2, storedType);
                    list.add(3, storedModifiedDate);
                    this.frequencyCache.put(storedRuleKey, list);
                }
                boolean found = false;
                for (final Map.Entry<Integer, ArrayList> entry : this.frequencyCache.entrySet()) {
                    if (entry.getKey() == Integer.parseInt(ruleKey)) {
                        final ArrayList record = entry.getValue();
                        final int remaining = Integer.parseInt((String) record.get(0));
                        b = this.updateFrequencyRecord(ruleKey, now, convertedToDate, (String) record.get(1), (String) record.get(2), remaining, (String) record.get(3), b, defaultSharedPreferences);
                        found = true;
                    }
                }
                // A rule already on record returns updateFrequencyRecord's decision; otherwise
                // this is the rule's first capped show and it is allowed.
                if (found) {
                    return b;
                }
                b = true;
                this.saveFrequencyRecord(ruleKey, Integer.parseInt(this.frequency), now, convertedToDate, this.modifiedDate, defaultSharedPreferences);
                return b;
            }
            catch (Exception ex) {
                // A stored record that cannot be read leaves the result false, which blocks the
                // popup for this call.
                new StringBuilder("Frequency Capping Failed due to: ").append(ex);
            }
        }
        else {
            // Nothing stored yet, so this rule starts a new record with its full frequency and the
            // show is allowed.
            this.saveFrequencyRecord(ruleKey, frequencyLimit, now, convertedToDate, this.modifiedDate, defaultSharedPreferences);
        }
        return b;
    }

    /**
     * Builds the period key that marks when a frequency count resets. "session" uses the current
     * session id from a separate preferences file, and "day" uses today's date plus "235959", the
     * last second of the day. "campaign" uses the rule's end date in yyMMddHHmmss. Any other type
     * gives an empty key, and a date parse error also leaves the key empty.
     */
    private String buildFrequencyKey(final String sourceText, final String targetText) {
        String format = "";
        try {
            final String frequencyType = InAppRuleEngine.this.frequencyType;
            int n = -1;
            // The cases are String.hashCode values of "day", "campaign" and "session"; the equals
            // checks map them to 1, 2 and 0.
            switch (frequencyType.hashCode()) {
                case 99228: {
                    if (frequencyType.equals("day")) {
                        n = 1;
                        break;
                    }
                    n = -1;
                    break;
                }
                case -139919088: {
                    if (frequencyType.equals("campaign")) {
                        n = 2;
                        break;
                    }
                    n = -1;
                    break;
                }
                case 1984987798: {
                    if (frequencyType.equals("session")) {
                        n = 0;
                        break;
                    }
                    n = -1;
                    break;
                }
            }
            switch (n) {
                case 0: {
                    format = InAppRuleEngine.this.appContext.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).getString("sessionid", null);
                    break;
                }
                case 1: {
                    format = InAppRuleEngine.this.dayFormat.format(InAppRuleEngine.this.timestampFormat.parse(sourceText));
                    format += "235959";
                    break;
                }
                case 2: {
                    format = InAppRuleEngine.this.timestampFormat.format(InAppRuleEngine.this.fullDateFormat.parse(targetText));
                    break;
                }
                default: {
                    format = "";
                    break;
                }
            }
        }
        catch (ParseException ex) {
            new StringBuilder("Date Parsing Exception").append(ex);
        }
        return format;
    }

    /**
     * Stores remaining - 1, counting the current show, along with a new period key, the type and
     * modifiedDate. It then writes the whole cache to "InAppHash" with a synchronous commit. With
     * frequency 3, the first show stores 2.
     */
    private void saveFrequencyRecord(final String ruleKey, final int remaining, final String now, final String convertedToDate, final String modifiedDate, final SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        final ArrayList<String> list = new ArrayList<String>();
        list.add(0, String.valueOf(remaining - 1));
        list.add(1, this.buildFrequencyKey(now, convertedToDate));
        list.add(2, this.frequencyType);
        list.add(3, modifiedDate);
        this.frequencyCache.put(Integer.parseInt(ruleKey), list);
        edit.putString("InAppHash", new Gson().toJson(this.frequencyCache));
        edit.commit();
    }

    /**
     * A changed modifiedDate means the rule was edited, so the count restarts and the show is
     * allowed. For "session", a matching session id spends one show through persistFrequency and a
     * new session restarts the count. For day or campaign caps, a key later than now means the
     * period is still running and one show is spent, while an expired key restarts the count. A
     * parse error returns the fallback.
     */
    private boolean updateFrequencyRecord(final String ruleKey, final String now, final String convertedToDate, final String storedKey, final String storedType, final int remaining, final String storedModifiedDate, final boolean fallback, final SharedPreferences sharedPreferences) {
        if (this.modifiedDate.equals(storedModifiedDate)) {
            try {
                if (storedType.equals("session")) {
                    if (storedKey.equals(this.buildFrequencyKey(now, convertedToDate))) {
                        this.frequencyCache.remove(ruleKey);
                        return this.persistFrequency(ruleKey, now, convertedToDate, remaining, storedModifiedDate, sharedPreferences);
                    }
                }
                else if (this.timestampFormat.parse(storedKey).after(this.timestampFormat.parse(now))) {
                    this.frequencyCache.remove(ruleKey);
                    return this.persistFrequency(ruleKey, now, convertedToDate, remaining, storedModifiedDate, sharedPreferences);
                }
                this.frequencyCache.remove(ruleKey);
                this.saveFrequencyRecord(ruleKey, Integer.parseInt(this.frequency), now, convertedToDate, this.modifiedDate, sharedPreferences);
                return true;
            }
            catch (ParseException ex) {
                new StringBuilder("Parsing failed due to: ").append(ex);
                return fallback;
            }
        }
        this.frequencyCache.remove(ruleKey);
        this.saveFrequencyRecord(ruleKey, Integer.parseInt(this.frequency), now, convertedToDate, this.modifiedDate, sharedPreferences);
        return true;
    }

    /**
     * Allows the show and stores one fewer remaining while any shows are left. At zero it writes
     * the cache back unchanged and returns false. For a daily frequency of 2, the first and second
     * shows of a day pass and the third is refused until the next day.
     */
    private boolean persistFrequency(final String ruleKey, final String now, final String convertedToDate, final int remaining, final String storedModifiedDate, final SharedPreferences sharedPreferences) {
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        final boolean b = false;
        if (remaining > 0) {
            this.saveFrequencyRecord(ruleKey, remaining, now, convertedToDate, storedModifiedDate, sharedPreferences);
            return true;
        }
        edit.putString("InAppHash", new Gson().toJson(this.frequencyCache));
        edit.commit();
        return b;
    }

    /**
     * Draws a sample in 0..99 the first time a rule id is seen and stores it; later calls find and
     * return that stored sample, so one rule keeps its sample until the map is replaced.
     */
    private static int getRandomControlGroup(final int ruleId) {
        int n2 = 0;
        if (!InAppRuleEngine.controlGroupSamples.containsKey(ruleId)) {
            final int nextInt = new Random().nextInt(100);
            InAppRuleEngine.controlGroupSamples.put(ruleId, nextInt);
            return nextInt;
        }
        final Iterator<Map.Entry<Integer, Integer>> iterator = InAppRuleEngine.controlGroupSamples.entrySet().iterator();
        int intValue;
        while (true) {
            intValue = n2;
            if (!iterator.hasNext()) {
                break;
            }
            final Map.Entry<Integer, Integer> entry = iterator.next();
            if (ruleId != entry.getKey()) {
                continue;
            }
            intValue = entry.getValue();
            break;
        }
        return intValue;
    }

    /**
     * A percentage p puts a user in the control group when the rule's sample is below p. With p =
     * 10, sample 7 means held back (returns false) and sample 42 means shown. p = 0 switches the
     * control group off and always returns true.
     */
    private static boolean isInControlGroup(final int ruleId, final int controlGroupPercent) {
        if (controlGroupPercent != 0) {
            InAppRuleEngine.controlGroupActive = true;
            InAppRuleEngine.controlGroupRuleId = ruleId;
            final int randomControlGroup = getRandomControlGroup(ruleId);
            int controlGroupResult = 0;
            if (randomControlGroup < controlGroupPercent) {
                controlGroupResult = 1;
            }
            InAppRuleEngine.controlGroupResult = controlGroupResult;
            return controlGroupResult != 1;
        }
        InAppRuleEngine.controlGroupActive = false;
        return true;
    }

    /**
     * Same flow as showMatchingRule, but rules are picked by a case-insensitive eventName and the
     * audience filter goes through matchFilterPayload with an object payload. It does not touch
     * forceShow. Only JSONException is caught per rule, so a NumberFormatException ends the whole
     * scan in the outer catch.
     */
    static void showMatchingEventRule(final InAppRuleEngine engine, final Activity activity) {
        final long currentTimeMillis = System.currentTimeMillis();
        final String ruleList = PreferenceManager.getDefaultSharedPreferences(engine.appContext).getString("InAppRuleList", null);
        final Calendar calendar = Calendar.getInstance();
        final String currentTime = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        calendar.getTimeZone();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        final String format = dateFormat.format(calendar.getTime());
        try {
            final JSONObject jsonObject = new JSONObject(ruleList);
            final Iterator<String> keys = jsonObject.keys();
            final ArrayList<Integer> list = new ArrayList<Integer>();
            while (keys.hasNext()) {
                list.add(Integer.parseInt(keys.next()));
            }
            Collections.sort(list, Collections.reverseOrder());
            for (int i = 0; i < list.size(); ++i) {
                final int intValue = list.get(i);
                try {
                    final JSONObject rule = new JSONObject(jsonObject.get(String.valueOf(intValue)).toString());
                    // optString gives "" for a missing eventName, so such a rule is considered
                    // only while currentEventName is empty.
                    if (!InAppRuleEngine.currentEventName.equalsIgnoreCase(rule.optString("eventName"))) {
                        continue;
                    }
                    final String convertedToDate = convertUtcDate(rule.getString("toDate"));
                    final String convertedFromDate = convertUtcDate(rule.getString("fromDate"));
                    final Date endDate = dateFormat.parse(convertedToDate);
                    final Date startDate = dateFormat.parse(convertedFromDate);
                    final Date currentDate = dateFormat.parse(format);
                    final String dayName = DateFormat.format("EEEE", calendar).toString();
                    if (startDate.compareTo(currentDate) < 0 && endDate.compareTo(currentDate) > 0) {
                        if (rule.getString("everyone").equals("everyone")) {
                            InAppRuleEngine.audienceMatched = true;
                        }
                        else if (rule.getString("everyone").equals("new")) {
                            InAppRuleEngine.audienceMatched = matchFilterPayload(rule, InAppRuleEngine.userPayload);
                        }
                    }
                    else {
                        InAppRuleEngine.audienceMatched = false;
                    }
                    final int requiredSpentTime = Integer.parseInt(rule.getString("spentTime"));
                    if (requiredSpentTime > 0 && currentTimeMillis - InAppRuleEngine.lastSessionTime < requiredSpentTime) {
                        InAppRuleEngine.spentTimeOk = false;
                    }
                    else {
                        InAppRuleEngine.spentTimeOk = true;
                    }
                    InAppRuleEngine.campaignMatched = false;
                    if (InAppRuleEngine.audienceMatched && InAppRuleEngine.spentTimeOk) {
                        if (rule.getString("campaign").equals("yes")) {
                            if (rule.getString("days").contains(dayName) && isWithinTimeWindow(currentTime, rule.getString("to"), rule.getString("from"))) {
                                InAppRuleEngine.campaignMatched = true;
                            }
                            else if (rule.getString("days") != null && !rule.getString("days").equals("")) {
                                InAppRuleEngine.campaignMatched = false;
                            }
                            else {
                                InAppRuleEngine.campaignMatched = true;
                            }
                        }
                        else if (rule.getString("campaign").equals("no")) {
                            InAppRuleEngine.campaignMatched = true;
                        }
                    }
                    if (InAppRuleEngine.audienceMatched && InAppRuleEngine.campaignMatched) {
                        InAppRuleEngine.audienceMatched = isInControlGroup(intValue, Integer.parseInt(rule.getString("controlGroup")));
                    }
                    if (InAppRuleEngine.campaignMatched) {
                        if (InAppRuleEngine.audienceMatched) {
                            engine.frequencyType = rule.getString("frequencyType");
                            engine.frequency = (rule.getString("frequency").equals("") ? "0" : rule.getString("frequency"));
                            engine.modifiedDate = rule.getString("modifiedDate");
                            if (engine.checkFrequencyCap(String.valueOf(intValue), convertedToDate)) {
                                new StringBuilder("Rule ").append(list.get(i)).append(" matched ");
                                engine.showPopup(activity, Integer.parseInt(rule.getString("whereTo")), rule);
                                jsonObject.remove(String.valueOf(intValue));
                                return;
                            }
                            new StringBuilder("Rule ").append(intValue).append(" not matched : ").append(Integer.parseInt(rule.getString("whereTo"))).append("   ");
                            continue;
                        }
                        if (InAppRuleEngine.controlGroupActive) {
                            engine.trackRuleShown(rule);
                        }
                    }
                }
                catch (JSONException ex) {
                    new StringBuilder("Fetching Value for Key ").append(intValue).append(" Failed ");
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            new StringBuilder("JSON Fetching failed: ").append(ex2.getMessage());
        }
    }

    /**
     * Once the app has been in the background for more than 30 minutes (1,800,000 ms) since
     * lastPauseTime, drops the current activity reference.
     */
    static void checkPauseTimeout(final InAppRuleEngine engine) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (!InAppRuleEngine.inForeground && currentTimeMillis - engine.lastPauseTime > 1800000L) {
            setCurrentActivity(null);
        }
    }

    /**
     * JavaScript bridge for the popup page. Its methods are invoked on a WebView background
     * thread, which is why closeAction moves its work to the UI thread. The rule JSON supplies the
     * id reported with each event.
     */
    final class WebActionBridge
    {
        final JSONObject ruleJson;
        final Activity hostActivity;
        Context context;
        WebView popupWebView;

        WebActionBridge(final Context context, final WebView popupWebView, final JSONObject ruleJson, final Activity hostActivity) {
            this.ruleJson = ruleJson;
            this.hostActivity = hostActivity;
            this.context = context;
            this.popupWebView = popupWebView;
        }

        @JavascriptInterface
        public final void intentAction(final String link, final String s2) {
            final JSONObject obj = new JSONObject();
            final JSONArray array = new JSONArray();
            final JSONObject obj2 = new JSONObject();
            try {
                obj.put("s^smt-c2a", link);
                obj.put("i^mid", this.ruleJson.getInt("id"));
                array.put(obj);
                obj2.put("payload", array);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {
                obj2.put("payload", array);
                TrackingHelper.trackEvent(this.context, 42, obj2.toString());
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            final String target;
            // SMS links carry the body after '&', which the sms: scheme expects after '?'
            if (link.matches("sms:[0-9]*.&body=(?s:.)*")) {
                target = link.replaceAll("\\&body", "\\?body");
            }
            else {
                target = link;
            }
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(target));
            this.hostActivity.startActivity(intent);
        }

        /**
         * On the UI thread, hides the WebView, dismisses the popup held in popupWindow and reports
         * the close as event 43 with the rule id.
         */
        @JavascriptInterface
        public final void closeAction(final String s) {
            this.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final JSONObject obj = new JSONObject();
                    final JSONArray array = new JSONArray();
                    final JSONObject obj2 = new JSONObject();
                    try {
                        obj.put("i^mid", WebActionBridge.this.ruleJson.getInt("id"));
                        array.put(obj);
                        obj2.put("payload", array);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    WebActionBridge.this.popupWebView.setVisibility(View.GONE);
                    InAppRuleEngine.this.popupWindow.dismiss();
                    try {
                        obj2.put("payload", array);
                        TrackingHelper.trackEvent(WebActionBridge.this.context, 43, obj2.toString());
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Downloads and parses rules in doInBackground; onPostExecute runs on the main thread and
     * saves the result and the fetch state.
     */
    final class RuleFetchTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected final Void doInBackground(final Void... params) {
            return fetchRuleJson();
        }

        @Override
        protected final void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // rulesById stays null until a response has been parsed, so a failed first download
            // keeps whatever list preferences already hold.
            if (InAppRuleEngine.this.rulesById != null) {
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(InAppRuleEngine.this.appContext).edit();
                edit.putString("InAppRuleList", new Gson().toJson(InAppRuleEngine.this.rulesById));
                edit.commit();
            }
            // These run whether or not the download succeeded, so fetching stays off until
            // checkResumeTimeout reopens it an hour later.
            InAppRuleEngine.this.lastResumeTime = System.currentTimeMillis();
            InAppRuleEngine.markRulesFetched();
            InAppRuleEngine.disableRuleFetch();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Skips everything once rules were fetched in this window. Otherwise it resets the
         * control-group samples and shown ids, so samples are drawn afresh after each download. It
         * then requests the rules JSON and turns each entry of "InAppRuleList" into a string map
         * keyed by rule id.
         */
        private Void fetchRuleJson() {
            if (InAppRuleEngine.rulesFetched) {
                return null;
            }
            InAppRuleEngine.controlGroupSamples = new HashMap<Integer, Integer>();
            InAppRuleEngine.shownRuleIds = new ArrayList<Integer>();
            new UrlFetcher();
            // An unset application id leaves the request as the base URL plus ".json".
            final String applicationId = InAppRuleEngine.this.appContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("applicationId", "");
            final String response = UrlFetcher.fetchUrl(InAppRuleEngine.rulesBaseUrl + applicationId + ".json");
            Log.e(TAG, "Response from url: " + response);
            // A null response turns triggers off, and any response turns them back on before
            // parsing.
            if (response != null) {
                InAppRuleEngine.setTriggerEnabled(true);
                try {
                    final JSONArray jsonArray = new JSONObject(response).getJSONArray("InAppRuleList");
                    InAppRuleEngine.this.rulesById = new HashMap<String, HashMap>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String ruleFrequency = "";
                        String ruleFrequencyType = "";
                        String ruleModifiedDate = "";
                        // Defaults reapplied for each rule: no wait, no campaign window, empty
                        // hours and days.
                        InAppRuleEngine.this.spentTime = "0";
                        InAppRuleEngine.this.campaign = "no";
                        InAppRuleEngine.this.toTime = "";
                        InAppRuleEngine.this.fromTime = "";
                        InAppRuleEngine.this.days = "";
                        if (jsonObject.has("id")) {
                            InAppRuleEngine.this.ruleId = jsonObject.getString("id");
                        }
                        if (jsonObject.has("toDate")) {
                            InAppRuleEngine.this.toDate = jsonObject.getString("toDate");
                        }
                        if (jsonObject.has("fromDate")) {
                            InAppRuleEngine.this.fromDate = jsonObject.getString("fromDate");
                        }
                        if (jsonObject.has("whereTo")) {
                            InAppRuleEngine.this.whereTo = jsonObject.getString("whereTo");
                        }
                        if (jsonObject.has("whomTo")) {
                            final JSONObject whomTo = jsonObject.getJSONObject("whomTo");
                            if (whomTo.has("everyone")) {
                                InAppRuleEngine.this.everyone = whomTo.getString("everyone");
                            }
                            if (whomTo.has("eventList")) {
                                InAppRuleEngine.this.eventList = whomTo.getString("eventList");
                            }
                            InAppRuleEngine.this.eventName = whomTo.optString("eventName");
                            if (whomTo.has("filter")) {
                                // Only the first entry of the filter array is used.
                                final JSONObject filterJson = whomTo.getJSONArray("filter").getJSONObject(0);
                                if (filterJson.has("filter")) {
                                    InAppRuleEngine.this.filter = filterJson.getString("filter");
                                }
                                if (filterJson.has("operator")) {
                                    InAppRuleEngine.this.operator = filterJson.getString("operator");
                                }
                                if (filterJson.has("value")) {
                                    InAppRuleEngine.this.value = filterJson.getString("value");
                                }
                            }
                            else {
                                InAppRuleEngine.this.filter = "";
                                InAppRuleEngine.this.operator = "";
                                InAppRuleEngine.this.value = "";
                            }
                        }
                        // A missing controlGroup becomes "0", which isInControlGroup treats as no
                        // control group.
                        final String controlGroup = String.valueOf(jsonObject.optInt("controlGroup", 0));
                        if (jsonObject.has("whatTo")) {
                            InAppRuleEngine.this.whatTo = jsonObject.getString("whatTo");
                        }
                        if (jsonObject.has("whenTo")) {
                            final JSONObject whenTo = jsonObject.getJSONObject("whenTo");
                            if (whenTo.has("spentTime")) {
                                InAppRuleEngine.this.spentTime = whenTo.getString("spentTime");
                            }
                            if (whenTo.has("campaign")) {
                                // The presence of a campaign object alone sets campaign to "yes",
                                // even if it has no to, from or days.
                                InAppRuleEngine.this.campaign = "yes";
                                final JSONObject campaignJson = whenTo.getJSONObject("campaign");
                                if (campaignJson.has("to")) {
                                    InAppRuleEngine.this.toTime = campaignJson.getString("to");
                                }
                                if (campaignJson.has("from")) {
                                    InAppRuleEngine.this.fromTime = campaignJson.getString("from");
                                }
                                if (campaignJson.has("days")) {
                                    InAppRuleEngine.this.days = campaignJson.getString("days");
                                }
                            }
                            // Frequency fields are taken only when all three are present;
                            // otherwise the rule is stored uncapped with empty strings.
                            if (whenTo.has("frequency") && whenTo.has("frequencyType") && whenTo.has("modifiedDate")) {
                                ruleFrequency = whenTo.getString("frequency");
                                ruleFrequencyType = whenTo.getString("frequencyType");
                                ruleModifiedDate = whenTo.getString("modifiedDate");
                            }
                        }
                        hashMap.put("id", InAppRuleEngine.this.ruleId);
                        hashMap.put("whereTo", InAppRuleEngine.this.whereTo);
                        hashMap.put("everyone", InAppRuleEngine.this.everyone);
                        hashMap.put("eventList", InAppRuleEngine.this.eventList);
                        hashMap.put("eventName", InAppRuleEngine.this.eventName);
                        hashMap.put("filter", InAppRuleEngine.this.filter);
                        hashMap.put("operator", InAppRuleEngine.this.operator);
                        hashMap.put("value", InAppRuleEngine.this.value);
                        hashMap.put("whatTo", InAppRuleEngine.this.whatTo);
                        hashMap.put("toDate", InAppRuleEngine.this.toDate);
                        hashMap.put("fromDate", InAppRuleEngine.this.fromDate);
                        hashMap.put("spentTime", InAppRuleEngine.this.spentTime);
                        hashMap.put("campaign", InAppRuleEngine.this.campaign);
                        hashMap.put("to", InAppRuleEngine.this.toTime);
                        hashMap.put("from", InAppRuleEngine.this.fromTime);
                        hashMap.put("days", InAppRuleEngine.this.days);
                        hashMap.put("frequency", ruleFrequency);
                        hashMap.put("frequencyType", ruleFrequencyType);
                        hashMap.put("modifiedDate", ruleModifiedDate);
                        hashMap.put("controlGroup", controlGroup);
                        // A later rule with the same id replaces the earlier one in the map.
                        InAppRuleEngine.this.rulesById.put(InAppRuleEngine.this.ruleId, hashMap);
                    }
                }
                catch (JSONException ex) {
                    // A JSON error stops parsing at the failing rule; rules already added stay in
                    // rulesById and are saved.
                    Log.e(TAG, "Json parsing error: " + ex.getMessage());
                }
            }
            else {
                Log.e(TAG, "Couldn't get json from server.");
                InAppRuleEngine.setTriggerEnabled(false);
            }
            return null;
        }
    }
}
