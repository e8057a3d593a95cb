/*
 * Tests the SDK's in-app rules. After initialization, the rules for an app id are fetched from the
 * rules host and saved in default preferences under InAppRuleList. Tracking an event number then
 * picks a rule that is live for that event and shows its page in a WebView popup held by the
 * InAppRuleEngine singleton. setUp resets the statics of TrackingHelper and the engine, points the
 * engine at the host named by a system property, and loads three rules dated around now. The tests
 * read the popup through reflection and check which rule's address it loaded, or check that
 * nothing is fetched or shown while ConnectionGate is closed.
 */
package in.netcore.smartechfcm;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fenroza.app.ConnectionGate;
import com.fenroza.app.InAppRuleEngine;
import com.fenroza.app.TrackingHelper;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppRulesTest {
    private Application app;

    /**
     * Passing null as the target works only because each field written here is static.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        // the SDK keeps its state, and the rules host it read, in statics that outlive an earlier test
        setStatic(TrackingHelper.class, "initialized", false);
        setStatic(TrackingHelper.class, "currentActivity", null);
        setStatic(InAppRuleEngine.class, "instance", null);
        setStatic(InAppRuleEngine.class, "rulesFetched", false);
        setStatic(InAppRuleEngine.class, "fetchAllowed", true);
        setStatic(InAppRuleEngine.class, "eventPending", false);
        setStatic(InAppRuleEngine.class, "rulesBaseUrl", System.getProperty("netcore.rules.url") + "/inappactivity/");
        // Dates are written in UTC with no zone suffix, so each bound lies a whole day or week
        // from now whatever the local zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yesterday = utc.format(new Date(System.currentTimeMillis() - 86400000L));
        String lastWeek = utc.format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        String tomorrow = utc.format(new Date(System.currentTimeMillis() + 86400000L));
        // Format arguments are id, event number, rule number for whatTo, fromDate and toDate; rule
        // 5 for event 21 runs from a week ago to tomorrow, making it the only live rule for event
        // 21.
        String rule = "{\"id\":\"%d\",\"whereTo\":\"3\",\"whomTo\":{\"everyone\":\"everyone\",\"eventList\":\"%d\"},"
                + "\"whatTo\":\"rule=%d\",\"fromDate\":\"%s\",\"toDate\":\"%s\"}";
        // rule 7 is for the same event but has ended; rule 3 is for another event
        server.netcore.inAppRules.put("app-1", JsonParser.parseString("[" + String.format(rule, 5, 21, 5, lastWeek, tomorrow)
                + "," + String.format(rule, 7, 21, 7, lastWeek, yesterday)
                + "," + String.format(rule, 3, 22, 3, lastWeek, tomorrow) + "]").getAsJsonArray());
        // Initialization comes last so the SDK starts after its statics are reset and the server
        // holds the rules.
        TrackingHelper.initialize(app, "app-1");
    }

    private PopupWindow popup() throws Exception {
        java.lang.reflect.Field field = InAppRuleEngine.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        // Reads the private popup from the singleton; the tests expect null here before any event
        // has been tracked.
        return (PopupWindow) field.get(InAppRuleEngine.getInstance(app));
    }

    /** Waits for the rule's popup and gives the address its page loaded. */
    private String shownUrl() throws Exception {
        // The reflective read throws checked exceptions, which the condition cannot pass on, so
        // they are rethrown unchecked.
        waitFor(() -> {
            try {
                return popup() != null && popup().isShowing();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The popup's content is the WebView, and the loaded address ends in the rule's whatTo
        // query, such as rule=5.
        return shadowOf((WebView) popup().getContentView()).getLastLoadedUrl();
    }

    @Test
    public void aTrackedEventShowsTheLiveRuleForItInAPopup() throws Exception {
        // An activity is started before waiting for the rules to be saved, and nothing may show
        // until an event is tracked.
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("InAppRuleList"));
        assertNull(popup());

        TrackingHelper.trackEvent(app, 21, "");
        String url = shownUrl();
        assertTrue(url, url.endsWith("/inapp?rule=5"));
    }

    @Test
    public void rulesForAnEventNameOrAnotherDayDoNotHideTheLiveRule() throws Exception {
        // listed first: a rule for an event name, which has no event number, and a campaign for event 22 on tomorrow only
        String tomorrow = new SimpleDateFormat("EEEE", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // Rule 9 has only an event name and rule 8 runs only on tomorrow's weekday; both sit ahead
        // of setUp's rules in the list.
        JsonArray rules = JsonParser.parseString("[{\"id\":\"9\",\"whereTo\":\"3\",\"whomTo\":{\"everyone\":\"everyone\",\"eventName\":\"opened\"},\"whatTo\":\"rule=9\"},"
                + "{\"id\":\"8\",\"whereTo\":\"3\",\"whomTo\":{\"everyone\":\"everyone\",\"eventList\":\"22\"},\"whatTo\":\"rule=8\","
                + "\"whenTo\":{\"campaign\":{\"days\":\"" + tomorrow + "\"}}}]").getAsJsonArray();
        // setUp's rules are appended after the new ones and the list is put back before the
        // activity starts, so the fetch sees all five rules.
        rules.addAll(StubServer.start().netcore.inAppRules.get("app-1"));
        StubServer.start().netcore.inAppRules.put("app-1", rules);
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("InAppRuleList"));

        TrackingHelper.trackEvent(app, 21, "");
        String url = shownUrl();
        assertTrue(url, url.endsWith("/inapp?rule=5"));
    }

    @Test
    public void aClosedGateFetchesAndShowsNothing() throws Exception {
        // With the gate closed, no rules are saved and no popup exists, even after event 21 is
        // tracked.
        ConnectionGate.configure(app, false);
        Robolectric.buildActivity(Activity.class).setup();
        TrackingHelper.trackEvent(app, 21, "");
        // as long as a fetch from the server takes when it is made
        for (int i = 0; i < 10; i++) {
            // Both the main looper and real time are advanced, so background work has about a
            // second to run before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("InAppRuleList"));
        assertNull(popup());
    }
}
