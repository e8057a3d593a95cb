/*
 * Sends friend requests from people cards against a stub server, with a session set up through
 * AppPrefs instead of a sign-in helper. Each card is bound to a copy of another user's JSON. The
 * test waits for the button to read "+ FRIEND", clicks it, and then checks either the server's
 * chat record or the refusal toast, with the button unchanged after a refusal. The cases run in
 * order: a plain request, a user who accepts only verified senders, and a daily limit of one.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Polls up to 500 times, idling the main looper so posted callbacks run and then sleeping 10
     * ms, about five seconds at most; when time runs out it returns without failing and the next
     * assertion reports the failure.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Each person made here is female and has messages from anyone turned off.
     */
    private static JsonObject person(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("gender", "female");
        user.addProperty("allow_anyone_to_message", false);
        return user;
    }

    @Test
    public void aFriendRequestIsSentOrRefusedWithTheServersReason() throws Exception {
        StubServer server = StubServer.start();
        JsonObject me = person(server, "Asha");
        String id = me.get("id").getAsString();
        // The session cookie is set, then the session's user is saved, then onLogin runs, so the
        // app holds both before any card sends a request.
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());
        JsonObject ravi = person(server, "Ravi");
        JsonObject meera = person(server, "Meera");
        meera.addProperty("accept_verified_only", true);
        JsonObject kiran = person(server, "Kiran");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        PeopleCardView card = new PeopleCardView(host, "");
        // Each card binds a deep copy, so changes the card makes to its user do not reach the
        // server's stored user.
        card.bind(ravi.deepCopy());
        final TextView button = card.findViewById(R.id.textview_chat_request_status);
        await(() -> "+ FRIEND".equals(button.getText().toString()));
        button.performClick();
        // The button shows the pending state at once, before the request reaches the server.
        assertEquals("PENDING", button.getText().toString());
        // chats is keyed by the requester's id and the target's id joined with ">".
        final String key = id + ">" + ravi.get("id").getAsString();
        await(() -> server.people.chats.containsKey(key));
        assertEquals("REQUESTED", server.people.chats.get(key));

        // Meera takes requests only from verified users
        PeopleCardView verifiedOnly = new PeopleCardView(host, "");
        verifiedOnly.bind(meera.deepCopy());
        final TextView button2 = verifiedOnly.findViewById(R.id.textview_chat_request_status);
        await(() -> "+ FRIEND".equals(button2.getText().toString()));
        button2.performClick();
        // Waits for any toast, relying on none having been shown before this step.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("+ FRIEND", button2.getText().toString());
        assertEquals("Meera accepts request only from verified users. Connect with Facebook to verify your profile now.",
                ShadowToast.getTextOfLatestToast());

        // the day's limit is reached after one request
        server.people.dailyRequestLimit = 1;
        PeopleCardView limited = new PeopleCardView(host, "");
        limited.bind(kiran.deepCopy());
        final TextView button3 = limited.findViewById(R.id.textview_chat_request_status);
        await(() -> "+ FRIEND".equals(button3.getText().toString()));
        // The earlier refusal toast is cleared so that the wait below can only end on this
        // request's toast.
        ShadowToast.reset();
        button3.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("+ FRIEND", button3.getText().toString());
        assertEquals("You've exceeded your friend request limit for today. Try again tomorrow.", ShadowToast.getTextOfLatestToast());
        // Sets the limit back above one after the refusal has been checked.
        server.people.dailyRequestLimit = 10;
    }
}
