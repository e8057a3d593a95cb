/*
 * Drives the settings screen end to end against a stub server. It signs a user in through the
 * app's preferences and opens the screen. It then checks the location row, the adult-content row,
 * the remove-ads row and the feedback form in one pass. await pumps the main looper between
 * checks, so work posted to the main thread runs while a condition is polled.
 */
package com.fenroza.app.features.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.onboarding.CollectLocationActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Polls the condition up to 500 times, idling the main looper and sleeping 10 ms each round,
     * so it gives up after roughly 5 seconds or more. It returns quietly either way, so the
     * assertion that follows is what reports a condition that never came true.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void adultContentIsSavedRemoveAdsIsRefusedAndFeedbackIsSent() throws Exception {
        StubServer server = StubServer.start();
        final JsonObject me = server.store.createUser("en");
        me.addProperty("first_name", "Asha");
        me.addProperty("gender", "female");
        String id = me.get("id").getAsString();
        // Stores the cookie of a freshly opened server session, then that session's user record,
        // then runs the login hook, so the screen starts already signed in as this user.
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());
        // this machine has no Play services to give the ad SDK an advertising id
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        // visible() attaches the window, so the rows are laid out with a size and position that
        // tapCentre can aim at.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // no city yet: the location row shows its own label, and a tap opens the city picker
        View location = screen.findViewById(R.id.ll_change_location);
        LoginTestSupport.assertShows(location, "Change location");
        LoginTestSupport.tapCentre(location);
        // getNextStartedActivity removes the oldest recorded start from the queue, so the picker
        // launch is consumed here and the feedback check further down sees its own intent first.
        assertEquals(CollectLocationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ll_adult_content).performClick();
        // The local preference is set by the click itself and is checked before any looping. The
        // server's copy of the user is polled next, because that update goes out as a request.
        assertTrue(AppPrefs.getPreferences().getBoolean("KEY_ADULT_CONTENT_MODE", false));
        await(() -> me.has("allow_adult_content") && me.get("allow_adult_content").getAsBoolean());
        assertTrue(me.get("allow_adult_content").getAsBoolean());

        // billing answers unpaid here: no store service is bound
        screen.findViewById(R.id.ll_remove_ads).performClick();
        assertEquals(screen.getString(R.string.in_app_billing_error), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ll_share_feedback).performClick();
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Taking the count before the form opens makes the final check mean that exactly one
        // feedback reached the server, with none from the empty attempt.
        int before = server.login.feedback.size();
        UserFeedbackActivity form = Robolectric.buildActivity(UserFeedbackActivity.class, feedback).setup().get();
        form.findViewById(R.id.send_feedback_button).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) form.findViewById(R.id.user_feedback_edit_text)).setText("Love the meetups");
        form.findViewById(R.id.send_feedback_button).performClick();
        // The form finishing marks the send as done, and the count and the thank-you toast are
        // checked only after it.
        await(form::isFinishing);
        assertEquals(before + 1, server.login.feedback.size());
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
    }
}
