/*
 * Opens another user's profile with twelve approved friends, follows the friends count to the
 * friend list, and scrolls it to load the second page. The first load holds 10 friends and the
 * scroll brings the total to 12. Names are compared as sets, so the order is not checked.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** Another user's friends, from the friends count on the profile, one page at a time. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Test
    public void theFriendsOfAUserAreListedPageByPage() {
        signIn("Asha", "female", true);
        StubServer server = server();
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        String raviId = ravi.get("id").getAsString();
        Set<String> names = new HashSet<>();
        // Twelve friends are created, each joined to the profile owner through an approved chat
        // keyed `friendId>ownerId`.
        for (int i = 1; i <= 12; i++) {
            JsonObject friend = server.store.createUser("en");
            friend.addProperty("first_name", "Friend" + i);
            friend.addProperty("gender", "male");
            names.add("Friend" + i);
            server.people.chats.put(friend.get("id").getAsString() + ">" + raviId, "APPROVED");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", raviId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView friendsCount = profile.findViewById(R.id.textview_total_friends);
        // The profile's friends count must reach 12 before the friends view is tapped.
        waitFor(() -> "12".equals(friendsCount.getText().toString()));
        profile.findViewById(R.id.view_friends).performClick();

        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), started.getComponent().getClassName());
        FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class, started).setup().get();
        // The first page holds 10 of the 12 friends.
        waitFor(() -> list.friends.size() == 10);
        RecyclerView recycler = list.findViewById(R.id.activity_post_following_listview);
        // Scrolling by 100000 px reaches the bottom of any realistic list, which triggers the next
        // page; 12 − 10 leaves 2 to load.
        recycler.scrollBy(0, 100000);
        waitFor(() -> list.friends.size() == 12);
        Set<String> shown = new HashSet<>();
        for (com.fenroza.app.datamodel.User user : list.friends) {
            shown.add(user.firstName);
        }
        // Every created name appears in the list, and sets make duplicates or order irrelevant.
        assertEquals(names, shown);
    }
}
