/*
 * Checks which screen the launcher starts next, against a server whose store each test shapes
 * before launching: the minimum app version, the maintenance flag in the ops configurations, or a
 * user with an open session whose cookie and login flags go straight into the app's preferences.
 * Each test builds the splash activity and hands it to nextStarted, which pumps the main looper
 * until a start intent appears, and target turns that intent into a class name. The forced-update
 * tests launch the splash twice: the first launch stores the force-update flag, and the second
 * routes on it.
 */
package com.fenroza.app.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The launcher's routing, with the stand-in server answering the version, session and ops calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    /**
     * Set again before every test; the tests change its store directly rather than through app
     * calls.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // 300 keeps the default routing clear of the forced update, which the test raising this to
        // 325 shows a higher value triggers.
        server.store.minAppVersion = 300;
        // Stored as the string "false", not a boolean; the maintenance test replaces it with
        // "true".
        server.store.opsConfigurations.addProperty("server_maintenance", "false");
        // A static flag, reset here so it does not carry whatever an earlier test in the same
        // process left in it.
        MainActivity.isAppVisible = false;
    }

    /** Runs the main looper, while the server answers, until the activity starts another one. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // 300 rounds move the looper clock 30 s in 100 ms steps, with 10 ms of real sleep per
        // round for the server threads; null after that lets a test assert that nothing opened.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taking the intent removes it, so a later call sees only screens started after this
            // one.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    static String target(Intent intent) {
        // Fails with a message instead of a NullPointerException on the next line.
        assertNotNull("no screen was started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void newUserGoesToTheLanguagePicker() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PickYourLanguageActivity.class.getName(), target(nextStarted(splash)));
    }

    @Test
    public void minAppVersionAbove324OpensForcedUpdate() throws Exception {
        server.store.minAppVersion = 325;
        // Only the stored flag matters after this first launch; whatever screen it started is
        // dropped.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(AppPrefs.getPreferences().getBoolean("key_force_update", false));

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ForceUpdateActivity.class.getName(), target(nextStarted(next)));
        // The splash finishes itself behind the update screen.
        assertTrue(next.isFinishing());
    }

    @Test
    public void forcedUpdateHoldsASignedInUser() throws Exception {
        signInStoredUser();
        server.store.minAppVersion = 325;
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ForceUpdateActivity.class.getName(), target(nextStarted(next)));
        // The version answer and the delayed redirect still arrive; neither may open home.
        assertNull(nextStarted(next));
    }

    @Test
    public void maintenanceFlagOpensMaintenanceScreen() throws Exception {
        // Replaces the "false" set before the test.
        server.store.opsConfigurations.addProperty("server_maintenance", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ServerMaintenanceActivity.class.getName(), target(nextStarted(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSessionGoesHome() throws Exception {
        String userId = signInStoredUser();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeTabScreenActivity.class.getName(), target(nextStarted(splash)));
        // The app saves the user id it learns from the session call, which must match the stored
        // user.
        assertEquals(userId, AppPrefs.getUserId());
    }

    private String signInStoredUser() {
        String userId = server.store.createUser("en").get("id").getAsString();
        server.store.users.get(userId).addProperty("is_onboarded", true);
        server.store.users.get(userId).addProperty("gender", "female");
        // Only the part before the first ";" is kept, the name=value pair without the cookie's
        // attributes.
        AppPrefs.setCookie(server.store.openSession(userId).split(";")[0]);
        // commit writes synchronously, so both flags are in the preferences before the splash
        // reads them.
        AppPrefs.editor.putBoolean("IsLoggedIn", true).putBoolean("is_onboarded", true).commit();
        return userId;
    }
}
