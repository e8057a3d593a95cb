/*
 * Checks two people lists built from the stub server's following map. The follower list of a user
 * opened by id, and the count on the signed-in user's following screen. `await` idles the main
 * looper between polls for up to 500 rounds of 10 ms.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.features.userprofile.ListUserFollowingActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FollowersTest {

    /**
     * Idles the main looper each round so posted callbacks run, and stops early once the condition
     * holds; it never throws on timeout.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Creates a server user with the given first name and gender, returned so callers can read its
     * id.
     */
    private static JsonObject person(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("gender", "male");
        return user;
    }

    /**
     * Three users each follow the signed-in user, and the follower list must show all three in
     * creation order.
     */
    @Test
    public void theFollowersOfAUserAreListed() throws Exception {
        StubServer server = StubServer.start();
        JsonObject me = person(server, "Asha");
        String id = me.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        // Session, stored user and login hook are set by hand because this test starts its own
        // server.
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());
        // Binding to the ads identifier service action is declared unbindable in Robolectric, so
        // any bind attempt to it fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        for (String name : new String[]{"Ravi", "Meera", "Kiran"}) {
            JsonObject follower = person(server, name);
            LinkedHashSet<String> follows = new LinkedHashSet<>();
            follows.add(id);
            // Each follower's set of followed ids holds only the signed-in user's id.
            server.people.following.put(follower.get("id").getAsString(), follows);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowerListActivity.class);
        intent.putExtra(FollowerListActivity.USER_ID_KEY, id);
        final FollowerListActivity screen = Robolectric.buildActivity(FollowerListActivity.class, intent).setup().get();
        await(() -> screen.users.size() == 3);
        assertEquals(3, screen.users.size());
        // Index 0 is the first follower created, so the list keeps the server's order.
        assertEquals("Ravi", screen.users.get(0).firstName);
    }

    /**
     * The signed-in user follows three new users, so the following screen's count text must read
     * 3.
     */
    @Test
    public void myFollowingListShowsHowManyIFollow() throws Exception {
        String id = signIn("Asha", "female", true).get("id").getAsString();
        StubServer server = server();
        LinkedHashSet<String> follows = new LinkedHashSet<>();
        for (String name : new String[]{"Ravi", "Meera", "Kiran"}) {
            follows.add(person(server, name).get("id").getAsString());
        }
        server.people.following.put(id, follows);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListUserFollowingActivity.class).putExtra("argUserID", id);
        ListUserFollowingActivity screen = Robolectric.buildActivity(ListUserFollowingActivity.class, intent).setup().get();
        TextView count = screen.findViewById(R.id.activity_user_following_count);
        // A non-empty count text is the signal that the server response has been shown.
        await(() -> count.length() > 0);
        assertEquals("3", count.getText().toString());
    }
}
