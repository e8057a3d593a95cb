/*
 * Tests following from FollowUsersDialog and the notify-me toggle of UserListAdapter, each checked
 * against the stub server's people records. The person helper creates users on the server, and
 * layout forces a RecyclerView to 1080 x 1920 so there are rows to click. The first test follows
 * and unfollows one user by tapping a photo, then taps follow all. The second searches by text and
 * expects two matches in the grid. The third flips the toggle on one row and checks both the
 * server's notify list and that row's JSON.
 */
package com.fenroza.app.features.userprofile;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenroza.app.FollowUsersDialog;
import com.fenroza.app.UserListAdapter;
import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Set;

/** Following people from the follow dialog, and the notify-me toggle of a people list. */
@RunWith(RobolectricTestRunner.class)
public class FollowPeopleTest {

    /**
     * Creates a user in the stub store, sets its first name and gender to male, and returns it.
     */
    private static JsonObject person(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("gender", "male");
        return user;
    }

    /**
     * Measuring with exact 1080 x 1920 specs and then laying out at that size makes the
     * RecyclerView bind the rows that findViewByPosition returns.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void peopleAreFollowedOneByOneOrAllAtOnce() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = server();
        String myId = me.get("id").getAsString();
        ArrayList<User> users = new ArrayList<>();
        for (String name : new String[]{"Ravi", "Kiran", "Meera"}) {
            users.add(new User(person(server, name)));
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FollowUsersDialog dialog = new FollowUsersDialog(host, users);
        dialog.show();
        RecyclerView grid = dialog.findViewById(R.id.users_grid);
        layout(grid);
        // a tap follows, a second tap unfollows
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.user_dp).performClick();
        // Follows are kept per follower id, so the wait checks that the key exists before calling
        // get on it.
        waitFor(() -> server.people.following.containsKey(myId) && server.people.following.get(myId).contains(users.get(0).id));
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.user_dp).performClick();
        // The key is present from the first follow, so this wait only needs the set to become
        // empty after the second tap.
        waitFor(() -> server.people.following.get(myId).isEmpty());
        // follow all, tapped where it shows
        tapCentre(dialog.findViewById(R.id.follow_all));
        // The set is fetched once and its size polled, which depends on the server adding to that
        // same set rather than replacing it.
        Set<String> followed = server.people.following.get(myId);
        // The dialog holds three users, so follow all ends with 3 followed ids.
        waitFor(() -> followed.size() == 3);
    }

    /** A search that finds more people than the grid first held shows them all, unticked. */
    @Test
    public void aSearchShowsItsResultsInTheGrid() {
        signIn("Asha", "female", true);
        StubServer server = server();
        ArrayList<User> users = new ArrayList<>();
        users.add(new User(person(server, "Ravi")));
        // Only one user starts in the grid; the two users whose usernames start with "kiran" exist
        // only on the server, so a count of 2 can only come from the search.
        person(server, "Kiran").addProperty("username", "kiran_a");
        person(server, "Kirti").addProperty("username", "kiran_b");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FollowUsersDialog dialog = new FollowUsersDialog(host, users);
        dialog.show();
        EditText search = dialog.findViewById(R.id.search_edit_text);
        search.performClick();
        search.setText("kiran");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the field's search action, as the
        // keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView grid = dialog.findViewById(R.id.users_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Layout runs after the wait, so the rows bound are those of the two search results and
        // not the original one.
        layout(grid);
        // The second result's tick is GONE, meaning search results show as not yet selected.
        assertEquals(View.GONE, grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.tick_icon).getVisibility());
    }

    @Test
    public void theNotifyMeToggleOfAListIsKeptByTheServer() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = server();
        String myId = me.get("id").getAsString();
        JsonArray people = new JsonArray();
        people.add(person(server, "Ravi"));
        people.add(person(server, "Kiran"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The adapter is placed on a hand-built vertical list set as the host's content, so it is
        // tested outside any app screen.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        UserListAdapter adapter = new UserListAdapter(host, people);
        list.setAdapter(adapter);
        host.setContentView(list);
        layout(list);
        // The ids come from the same JsonArray handed to the adapter, and the test later reads
        // notify_me from these very objects.
        String kiran = people.get(1).getAsJsonObject().get("id").getAsString();
        View row = list.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.follow_action).performClick();
        // The row swaps to the unfollow action right after the click, before any wait on the
        // server.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unfollow_action).getVisibility());
        waitFor(() -> server.people.notifyLists.containsKey(myId) && server.people.notifyLists.get(myId).contains(kiran));
        // has() guards the check while notify_me is still absent from the row's JsonObject.
        waitFor(() -> people.get(1).getAsJsonObject().has("notify_me") && people.get(1).getAsJsonObject().get("notify_me").getAsBoolean());
        row.findViewById(R.id.unfollow_action).performClick();
        // Turning the toggle off removes only this id from the notify list.
        waitFor(() -> !server.people.notifyLists.get(myId).contains(kiran));
        waitFor(() -> !people.get(1).getAsJsonObject().get("notify_me").getAsBoolean());
        // The first person was never toggled, so the notify list must not hold that id.
        assertFalse(server.people.notifyLists.get(myId).contains(people.get(0).getAsJsonObject().get("id").getAsString()));
    }
}
