/*
 * Covers the status editor and the report screen, with a signed-in user made directly in setUp.
 * setUp creates a user in the stub store, saves its session cookie and user data in AppPrefs, and
 * runs onLogin. The await helper polls a condition, idling the main looper and sleeping between
 * tries. The status test checks that the current status is shown, that the button is disabled for
 * empty text, and that a new status reaches the server. The report test checks the toast and the
 * report the server records.
 */
package com.fenroza.app.features.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.UpdateUserStatusActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    private StubServer server;
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        me = server.store.createUser("en");
        me.addProperty("gender", "female");
        me.addProperty("first_name", "Asha");
        String id = me.get("id").getAsString();
        // openSession gives the cookie saved for the app's requests, and session(id) gives the
        // user payload saved as the signed-in user.
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());
    }

    /**
     * Tries at most 500 times, 10 ms apart, so about 5 seconds plus looper work; it returns
     * quietly on timeout, so each caller follows it with a check that fails instead.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Idling runs the work posted to the main looper between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void statusShowsTheCurrentOneAndSavesTheNewOne() throws Exception {
        // The status is set on the server's user before the screen opens, so the screen can load
        // it as the current one.
        me.addProperty("status", "At the beach");
        ActivityController<UpdateUserStatusActivity> screen = Robolectric.buildActivity(UpdateUserStatusActivity.class).setup();
        final EditText text = screen.get().findViewById(R.id.user_status_edit_text);
        Button update = screen.get().findViewById(R.id.user_status_update_button);
        // The status text arrives after setup, so the test waits for the field to be non-empty.
        await(() -> text.getText().length() > 0);
        assertEquals("At the beach", text.getText().toString());
        assertTrue(update.isEnabled());

        // an empty status cannot be sent
        text.setText("");
        // The button turns off as soon as the text is cleared, with no wait.
        assertFalse(update.isEnabled());

        text.setText("Off to the hills");
        update.performClick();
        await(() -> screen.get().isFinishing());
        // The server's user object now holds the new status.
        assertEquals("Off to the hills", me.get("status").getAsString());
        assertEquals("Successfully updated status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportingAUserSendsTheReport() throws Exception {
        JsonObject other = server.store.createUser("en");
        other.addProperty("gender", "female");
        other.addProperty("first_name", "Ravi");
        // Counting the reports first lets the test find the new one at index before, however many
        // already exist.
        final int before = server.people.reports.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportUserActivity.class);
        intent.putExtra("user_obj", new User(other));
        // No button is clicked: building the screen alone shows the toast and sends the report.
        Robolectric.buildActivity(ReportUserActivity.class, intent).setup();
        // The expected toast is the you_have_reported string, a space, the reported user's first
        // name and an exclamation mark.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_have_reported) + " Ravi!",
                ShadowToast.getTextOfLatestToast());
        await(() -> server.people.reports.size() > before);
        assertEquals(other.get("id").getAsString(), server.people.reports.get(before).get("user_id").getAsString());
    }
}
