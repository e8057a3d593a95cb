/*
 * Checks the side drawer on the followers screen. The signed-in user's record gets credit counts
 * and a people-to-meet count and is saved as the session. Two other users are made the user's
 * followers on the server, and the screen opens for the user's own id. The test waits for the
 * credits badge, checks the stored total and the marked entry, and checks that the drawer's last
 * entry fits in the window. It then checks the follower list and taps two drawer controls to see
 * which screens start.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.improvenetwork.ImproveNetworkActivity;
import com.fenroza.app.features.userprofile.ListUserFollowerActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;

/** The side drawer of the list screens: the credits badge from the server and its entries. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    @Test
    public void theDrawerShowsMyCreditsAndOpensItsScreens() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = server();
        String myId = me.get("id").getAsString();
        // The counts are set on the signed-in user's record before the session is built from the
        // store, so the app starts from these values.
        me.addProperty("credits", 12);
        me.addProperty("remaining_credits", 7);
        // Fewer than five people to meet chosen: the drawer marks the entry that adds more.
        me.addProperty("num_people_to_meet", 2);
        // The server store builds a session for this id and the app saves it, which is how the
        // edited counts reach the screen.
        AppPrefs.saveUser(new ApiResponse(server.store.session(myId)));
        // Each new user follows only me. The entry goes into the server's following map, keyed by
        // the follower's id, and two names give a follower count of 2.
        for (String name : new String[]{"Ravi", "Kiran"}) {
            JsonObject follower = server.store.createUser("en");
            follower.addProperty("first_name", name);
            LinkedHashSet<String> follows = new LinkedHashSet<>();
            follows.add(myId);
            server.people.following.put(follower.get("id").getAsString(), follows);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListUserFollowerActivity.class).putExtra("argUserID", myId);
        ListUserFollowerActivity screen = Robolectric.buildActivity(ListUserFollowerActivity.class, intent).setup().get();
        TextView credits = screen.findViewById(R.id.credits_count_view);
        // The badge shows remaining_credits, which is 7, while credits, 12, is what goes into
        // preferences under KEY_TOTAL_CREDITS.
        waitFor(() -> "7".equals(credits.getText().toString()));
        assertEquals(12, AppPrefs.getPreferences().getInt("KEY_TOTAL_CREDITS", 0));
        // With num_people_to_meet at 2, the unseen marker on the drawer entry is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.left_menu_num_unseen_preference).getVisibility());
        // Opened, the side pane shows its last entry within the screen.
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Idling lets the drawer finish opening and laying out before the entry's position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View last = screen.findViewById(R.id.notificationsTextView);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // The entry's bottom edge, its y in the window plus its height, must not pass the decor
        // view's height, so the last item is not cut off.
        assertTrue(last.isShown() && at[1] + last.getHeight() <= screen.getWindow().getDecorView().getHeight());
        // The follower list fills from the server in the background, so the test waits for both
        // entries before reading them.
        PeopleListAdapter list = (PeopleListAdapter) ((RecyclerView) screen.findViewById(R.id.activity_user_follower_listview)).getAdapter();
        waitFor(() -> list.items.size() >= 2);
        // Index 1 is Kiran, the second follower created above.
        assertEquals("Kiran", list.items.get(1).getAsJsonObject().get("first_name").getAsString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.activity_user_follower_count)).getText().toString());

        // Each tap starts a screen. Peeking waits without consuming the intent, and
        // getNextStartedActivity then takes it, so the second check sees only the second start.
        screen.findViewById(R.id.follow_menu).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ImproveNetworkActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.sidepane_settings_icon).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
