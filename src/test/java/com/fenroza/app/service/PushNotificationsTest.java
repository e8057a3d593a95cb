/*
 * Sends Firebase pushes and a sign-up reminder broadcast through the app's handlers, then inspects
 * what the notification manager holds. setUp gives each test a fresh stub server and a user who
 * exists only on the server. The push tests call signIn first, while the reminder test stays
 * signed out. push turns key/value pairs into the data Bundle of a RemoteMessage and hands it to a
 * newly set-up FCMService. await pumps the main looper while polling, so notifications built on
 * other threads are posted before the checks run.
 */
package com.fenroza.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.features.login.SplashActivity;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.service.AppNotificationManager.UserDropNotificationReceiver;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)

public class PushNotificationsTest {
    /**
     * Reassigned by setUp before every test, so each test works with its own server and user
     * record.
     */
    private Application app;
    private StubServer server;
    private JsonObject me;

    /**
     * Both preference stores are initialised before the user is created. The user is only added to
     * the server's store here, not signed in, which is what the signed-out reminder test depends
     * on.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        me = server.store.createUser("en");
        me.addProperty("gender", "female");
        me.addProperty("first_name", "Asha");
    }

    /**
     * Same order as a real login: the session cookie first, then the session's user record, then
     * the login hook.
     */
    private void signIn() {
        AppPrefs.setCookie(server.store.openSession(me.get("id").getAsString()));
        AppPrefs.saveUser(new ApiResponse(server.store.session(me.get("id").getAsString())));
        AppPrefs.onLogin(app);
    }

    /**
     * Up to 500 rounds of idling the looper and sleeping 10 ms. A condition that is never true, as
     * in await(() -> false), runs every round, which gives late work a few seconds to post before
     * anything is counted.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments alternate key and value; for example, push("type", "PUSH", "title", "x") yields
     * two entries. An odd count throws ArrayIndexOutOfBoundsException when the last value is read.
     */
    private void push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aTopVideosPushOpensTheStories() throws Exception {
        signIn();
        push("type", "PUSH", "title", "Top videos", "body", "Today's top ten", "intent_activity", "top_videos");
        await(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Top videos", shadowOf(shown).getContentTitle().toString());
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UserStoryActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("top_videos", false));

        // Leaving the stories (Back ends with finishAfterTransition) opens the home screen once.
        UserStoryActivity stories = Robolectric.buildActivity(UserStoryActivity.class, target).setup().get();
        // Calling finishAfterTransition directly stands in for pressing Back. Every start it
        // caused is then drained from the queue, and only home-screen starts are counted, which
        // must total exactly one.
        stories.finishAfterTransition();
        await(stories::isFinishing);
        int homes = 0;
        for (Intent started; (started = shadowOf(stories).getNextStartedActivity()) != null; ) {
            homes += HomeTabScreenActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void aCashCreditIsAddedOnceThoughTheServiceTakesMorePushes() {
        signIn();
        FCMService service = Robolectric.setupService(FCMService.class);
        // Both pushes go to the same service instance. The first carries the friend-joined credit
        // type in its intent_arg JSON and the second an empty object. The balance must end at 5,
        // so the second push adds nothing.
        for (String arg : new String[]{"{\"type\":\"ADDA_CASH_CREDIT_ON_FRIEND_JOINS\"}", "{}"}) {
            Bundle data = new Bundle();
            data.putString("type", "PUSH");
            data.putString("intent_arg", arg);
            service.onMessageReceived(new RemoteMessage(data));
        }
        assertEquals(5, AppPrefs.getPreferences().getInt("current_adda_cash", 0));
    }

    @Test
    public void aPostDescriptionPushShowsItsOwnNotificationOnly() throws Exception {
        signIn();
        push("type", "PUSH", "intent_activity", "UpdateMCP", "intent_arg", "{\"post_id\":\"p-1\"}");
        // Waits out every round instead of stopping on a condition, so a second notification
        // posted late would still be counted against the expected single one.
        await(() -> false);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertTrue(shown.contentView != null);
        assertEquals("1", shown.getChannelId());
    }

    @Test
    public void aSignedOutUserGetsTheReminderForTheScreenTheyLeft() throws Exception {
        JsonObject reminder = new JsonObject();
        reminder.addProperty("title", "Your people are waiting");
        reminder.addProperty("message", "Finish signing up to meet them");
        // The stub server serves one reminder per drop screen. LANGUAGE is given one here, and the
        // preference names LANGUAGE as the screen the user left. commit() writes synchronously, so
        // the receiver reads the new value.
        server.people.dropReminders.put("LANGUAGE", reminder);
        AppPreferences.editor.putString("KEY_USER_DROP_SCREEN", "LANGUAGE").commit();

        // The receiver is called directly with an empty Intent. It takes the screen from
        // preferences and the reminder text from the server.
        new UserDropNotificationReceiver().onReceive(app, new Intent());
        await(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Your people are waiting", shadowOf(shown).getContentTitle().toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(AppPreferences.getPreferences().getBoolean("KEY_SIGN_UP_NOTIF_SHOWN", false));

        // a screen with no reminder on the server shows nothing more
        AppPreferences.editor.putBoolean("KEY_SIGN_UP_NOTIF_SHOWN", false).putString("KEY_USER_DROP_SCREEN", "OTHER").commit();
        notifications().cancelAll();
        new UserDropNotificationReceiver().onReceive(app, new Intent());
        await(() -> false);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
