/*
 * Tests the push SDK by feeding push data bundles to its FirebaseMessagingService. The service
 * shows a notification, records it by trid in the smt_notification table, and builds carousels
 * through the CarouselNotificationManager singleton. Taps are replayed by handing saved intents
 * straight to StateListener or CarouselEventReceiver, and the tests check the started activity,
 * the row's status, and the carousel's index and links. Registration and open reports go through
 * the Registration service to the server's report list. The expiredFlag in NetcorePrefsFile
 * decides whether opens are still recorded.
 */
package in.netcore.smartechfcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.fenroza.app.CarouselNotificationManager;
import com.fenroza.app.ConnectionGate;
import com.fenroza.app.DbHelper;
import com.fenroza.app.TrackingHelper;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import in.netcore.smartechfcm.amplifier.PushAmpService;
import in.netcore.smartechfcm.carousel.CarouselEventReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSdkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK keeps its state in statics, which outlive the application of an earlier test
        for (String name : new String[]{"initialized", "instance"}) {
            Class<?> owner = name.equals("initialized") ? TrackingHelper.class : CarouselNotificationManager.class;
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("initialized") ? (Object) Boolean.FALSE : null);
        }
        TrackingHelper.saveSmallIcon(app);
        TrackingHelper.initialize(app, "app-1");
    }

    private void receive(Bundle data) {
        // The service is created through Robolectric, and onMessageReceived is called on it
        // directly rather than being delivered by Firebase.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private String status(String trid) {
        // Returns the status of the row whose tr_id matches, or null when no row was written; the
        // finally block closes the cursor even if reading fails.
        Cursor c = new DbHelper(app).openHelper.getReadableDatabase()
                .query("smt_notification", new String[]{"status"}, "tr_id = ?", new String[]{trid}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void pushIsShownAndTappingItOpensTheDeepLinkAndMarksItRead() {
        Bundle data = new Bundle();
        data.putString("trid", "t-1");
        data.putString("title", "New meetup near you");
        data.putString("message", "Three people joined");
        data.putString("deeplink", "fenroza://post/7");
        receive(data);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New meetup near you", shadowOf(shown).getContentTitle().toString());
        // A shown push is recorded as unread until its tap is handled.
        assertEquals("unread", status("t-1"));

        // The tap is replayed by giving the content intent's saved intent to StateListener, which
        // must start an ACTION_VIEW for the deep link and mark the row read.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        new StateListener().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fenroza://post/7", opened.getDataString());
        assertEquals("read", status("t-1"));

        // the app's own push service hands the SDK's pushes on as well
        data.putString("trid", "t-6");
        // Only the trid changes, so the new unread row for t-6 can only come from the push handed
        // on by the app's FCMService.
        Robolectric.setupService(com.fenroza.app.service.FCMService.class).onMessageReceived(new RemoteMessage(data));
        assertEquals("unread", status("t-6"));
    }

    @Test
    public void aPushWithoutTridIsLeftToTheApp() throws Exception {
        // A payload carrying only a type and no trid yields false, and no notification appears.
        assertFalse(ConnectionGate.postJson(app, new org.json.JSONObject("{\"type\":\"POST\"}"), 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void carouselImagesAreFetchedBeforeItShowsAndOneThatFailsKeepsItsPlaceholder() throws Exception {
        StubServer server = StubServer.start();
        for (String name : new String[]{"/c1.png", "/c2.png"}) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // Each image is a real 8 by 8 PNG so it can be decoded; /gone.png is never put on the
            // server, so that item's download fails.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            server.cdn.put(name, png.toByteArray());
        }
        String cdn = server.baseUrl() + "/cdn";
        Bundle data = new Bundle();
        data.putString("trid", "\"t-3\"");
        data.putString("title", "\"Picks\"");
        data.putString("carousel", "[{\"title\":\"Cafe\",\"imageUrl\":\"" + cdn + "/c1.png\"},"
                + "{\"title\":\"Park\",\"imageUrl\":\"" + cdn + "/gone.png\"},"
                + "{\"title\":\"Museum\",\"imageUrl\":\"" + cdn + "/c2.png\"}]");
        receive(data);

        CarouselNotificationManager manager = CarouselNotificationManager.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only once the image downloads are done, so its id is polled;
        // then only item 1, whose image was missing, has no path.
        com.fenroza.app.features.login.LoginTestSupport.waitFor(() -> shadowOf(nm).getNotification(manager.notificationId) != null);
        assertNotNull(manager.items.get(0).imagePath);
        assertEquals(null, manager.items.get(1).imagePath);
        assertNotNull(manager.items.get(2).imagePath);
    }

    @Test
    public void carouselPagesThroughItsItemsInPairs() {
        Bundle data = new Bundle();
        data.putString("trid", "\"t-2\"");
        data.putString("title", "\"Picks\"");
        data.putString("carousel", "[{\"title\":\"Cafe\",\"deeplink\":\"fenroza://place/1\"},"
                + "{\"title\":\"Park\",\"deeplink\":\"fenroza://place/2\"},"
                + "{\"title\":\"Museum\",\"deeplink\":\"fenroza://place/3\"}]");
        receive(data);

        CarouselNotificationManager manager = CarouselNotificationManager.getInstance(app);
        assertEquals(3, manager.items.size());
        // The first page pairs items 0 and 1 as the left and right links.
        assertEquals("fenroza://place/1", manager.leftLink);
        assertEquals("fenroza://place/2", manager.rightLink);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(manager.notificationId));

        // next: from index 0 with three items the pair is (2, 0)
        Intent next = new Intent(app, CarouselEventReceiver.class);
        next.putExtra("carouselItemClicked", 45);
        // Each event carries the manager's current carouselState under the setup key.
        next.putExtra("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY", manager.carouselState);
        new CarouselEventReceiver().onReceive(app, next);
        // With three items, stepping past the end wraps around: Museum moves to the left and Cafe
        // to the right.
        assertEquals(2, CarouselNotificationManager.currentIndex);
        assertEquals("fenroza://place/3", manager.leftLink);
        assertEquals("fenroza://place/1", manager.rightLink);

        // previous goes back to the first pair
        Intent previous = new Intent(app, CarouselEventReceiver.class);
        previous.putExtra("carouselItemClicked", 44);
        previous.putExtra("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY", manager.carouselState);
        new CarouselEventReceiver().onReceive(app, previous);
        // Previous from index 2 wraps back to index 0, so Cafe is on the left again.
        assertEquals(0, CarouselNotificationManager.currentIndex);
        assertEquals("fenroza://place/1", manager.leftLink);

        // tapping the right item opens its link
        Intent tapRight = new Intent(app, CarouselEventReceiver.class);
        tapRight.putExtra("carouselItemClicked", 47);
        tapRight.putExtra("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY", manager.carouselState);
        new CarouselEventReceiver().onReceive(app, tapRight);
        // At index 0 the right item is Park, so its deep link is the activity that is started.
        assertEquals("fenroza://place/2", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void anExpiredAccountStopsReportingOpens() {
        android.content.SharedPreferences myPref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The flag is written with commit so it is in place before the open is reported; with 1
        // nothing is stored in MyPref, while with 0 the deep link is stored under
        // attributionParams.
        app.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).edit().putInt("expiredFlag", 1).commit();
        TrackingHelper.markNotificationOpened(app, "t-3", "fenroza://post/9");
        assertFalse(myPref.contains("attributionParams"));

        app.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).edit().putInt("expiredFlag", 0).commit();
        TrackingHelper.markNotificationOpened(app, "t-3", "fenroza://post/9");
        assertEquals("fenroza://post/9", myPref.getString("attributionParams", null));
    }

    private void register() {
        // pushid is left empty, yet the report carries the token saved through ConnectionGate.
        Intent intent = new Intent("com.netcore.registration.register");
        intent.putExtra("appid", "app-1");
        intent.putExtra("pushid", "");
        intent.putExtra("identity", "user-7");
        intent.putExtra("eventid", "25");
        intent.putExtra("tx", "1");
        intent.putExtra("sessionid", "1");
        Robolectric.setupService(Registration.class).handleIntent(intent);
    }

    @Test
    public void registrationSendsTheTokenToTheHostAndKeepsWhetherThePanelIsActive() throws Exception {
        StubServer server = StubServer.start();
        ConnectionGate.saveToken(app, "token-1");
        server.netcore.panelActive = true;
        // Reports build up on the shared server across tests, so the count taken before
        // registering marks where this test's reports begin.
        int before = server.netcore.reports.size();
        register();
        com.google.gson.JsonObject sent = server.netcore.reports.get(before);
        assertEquals("pn_register", sent.get("path").getAsString());
        assertEquals("token-1", sent.get("token").getAsString());
        assertEquals("user-7", sent.get("identity").getAsString());
        // An active panel leaves the state at 0; later in the test an inactive panel turns it to
        // 1.
        assertEquals(0, ConnectionGate.getState(app));
        // a '+' in an open report's deeplink reaches the host as sent
        Robolectric.setupService(Registration.class).handleIntent(new Intent("com.netcore.notification.opened")
                .putExtra("trid", "t-5").putExtra("deeplink", "fenroza://search?q=a+b"));
        // before + 1 is the open report, sent right after the register report at index before.
        assertEquals("fenroza://search?q=a+b", server.netcore.reports.get(before + 1).get("deeplink").getAsString());
        // the answer schedules push amplification, whose run switches it off
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(PushAmpService.class.getName(), jobs.getPendingJob(1001).getService().getClassName());
        // onStartJob is called directly with a null job; afterwards pushAmpEnabled reads false
        // even though true is the default.
        Robolectric.setupService(PushAmpService.class).onStartJob(null);
        assertFalse(app.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).getBoolean("pushAmpEnabled", true));

        // an inactive panel marks the account expired, which stops the reports
        server.netcore.panelActive = false;
        register();
        assertEquals(1, ConnectionGate.getState(app));
        // With state 1 the open is not recorded, just as with expiredFlag set in
        // anExpiredAccountStopsReportingOpens.
        TrackingHelper.markNotificationOpened(app, "t-4", "fenroza://post/1");
        assertFalse(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).contains("attributionParams"));
    }
}
