/*
 * The tests cover the host's management screens for a meetup that `setUp` writes straight into the
 * stub's store. That meetup's id is "m" plus the signed-in user's id and its creator is Mira. Her
 * id and Kiran's are in `going`, and Asha's and Ravi's are in `requested`. Each test opens the
 * details screen, then builds each following screen from the intent the previous one started,
 * waiting for its adapter to fill. The `meetup` field is the stored object itself, so server-side
 * changes can be checked through it and edits to it reach the server.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host's side of a group: join requests (approve, reject, remove), who is going, and its moderators. */
@RunWith(RobolectricTestRunner.class)
public class MeetupMembersTest {
    StubServer server;
    String me;
    String[] others = new String[3];
    JsonObject meetup;

    @Before
    public void setUp() {
        // `signIn` returns the signed-in user's JSON, and its id becomes the host id and part of
        // the meetup id.
        me = signIn("Mira", "female", true).get("id").getAsString();
        server = LoginTestSupport.server();
        for (int i = 0; i < 3; i++) {
            JsonObject user = server.store.createUser("en");
            // The name at index i goes with `others[i]`: Asha is 0, Ravi is 1 and Kiran is 2.
            user.addProperty("first_name", new String[]{"Asha", "Ravi", "Kiran"}[i]);
            others[i] = user.get("id").getAsString();
        }
        // Store.object parses this relaxed, single-quoted JSON into the meetup's base fields.
        meetup = com.fenroza.stubserver.Store.object("{title: 'Sunday hike', text: 'walk', image: '', is_expired: false, lat: '18.5', long: '73.8',"
                + " topic: {id: '7', title: '', topic: 'Walks', image: '', color_code: '', unique_id: 'walks'}}");
        meetup.addProperty("id", "m" + me);
        meetup.addProperty("creator_id", me);
        meetup.add("going", ids(me, others[2]));
        meetup.add("requested", ids(others[0], others[1]));
        // The meetup is stored by reference, so this test and the stub share one object.
        server.chat.meetups.put("m" + me, meetup);
    }

    private static JsonArray ids(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private MeetupDetailsActivity openDetails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetupDetailsActivity.class).putExtra("meetupId", "m" + me);
        MeetupDetailsActivity details = Robolectric.buildActivity(MeetupDetailsActivity.class, intent).setup().get();
        waitFor(() -> details.meetup != null);
        return details;
    }

    @Test
    public void theHostApprovesRejectsAndRemoves() {
        MeetupDetailsActivity details = openDetails();
        details.card.findViewById(R.id.meetup_manage).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        MeetupRequestsListActivity requests = Robolectric.buildActivity(MeetupRequestsListActivity.class, next).setup().get();
        MeetupRequestsListActivity.RequestsAdapter adapter = requests.adapter;
        // `going` holds two ids but `acceptedUsers` is waited on at one entry, so the host is not
        // listed among the accepted.
        waitFor(() -> adapter.pendingUsers.size() == 2 && adapter.acceptedUsers.size() == 1);
        ListView list = requests.findViewById(R.id.list_view);

        // Rows: REQUESTS, Asha, Ravi, ACCEPTED, Kiran, invite card.
        assertEquals(6, adapter.getCount());
        // Row 1 is Asha's request. Approving her moves her id into `going` on the stub and leaves
        // one entry in `requested`.
        adapter.getView(1, null, list).findViewById(R.id.op_action).performClick();
        waitFor(() -> meetup.getAsJsonArray("going").contains(new JsonPrimitive(others[0])));
        assertEquals(1, meetup.getAsJsonArray("requested").size());

        // `pendingUsers` shrinks as soon as the reject is clicked. The stub's `requested` array
        // empties only later, so that change is awaited rather than asserted at once.
        adapter.getView(2, null, list).findViewById(R.id.action_remove).performClick();
        assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.pendingUsers.size());
        waitFor(() -> meetup.getAsJsonArray("requested").size() == 0);

        // Kiran is now the last accepted row before the invite card.
        adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.action_remove).performClick();
        assertEquals("User removed", ShadowToast.getTextOfLatestToast());
        // After Kiran is removed, `going` holds the host and Asha, hence two.
        waitFor(() -> !meetup.getAsJsonArray("going").contains(new JsonPrimitive(others[2])));
        assertEquals(2, meetup.getAsJsonArray("going").size());
    }

    @Test
    public void goingListAndModerators() {
        MeetupDetailsActivity details = openDetails();
        // Tapping the attendee area passes the host's id along as `meetupHostId`.
        details.card.findViewById(R.id.meetup_attendee_container).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(me, next.getStringExtra("meetupHostId"));
        UsersJoiningMeetupActivity going = Robolectric.buildActivity(UsersJoiningMeetupActivity.class, next).setup().get();
        // The list is ready once it holds at least two items and the header shows the count of
        // two. Kiran is the item at index 1.
        waitFor(() -> going.adapter.items.size() >= 2 && going.headerText.getText().toString().equals("People joining (2)"));
        assertEquals(others[2], going.adapter.items.get(1).getAsJsonObject().get("id").getAsString());

        // The members screen (the group menu's "Members") lists them with the moderators card above.
        Intent members = new Intent(RuntimeEnvironment.getApplication(), LiveMeetupMembersActivity.class).putExtra("KEY_MEETUP_ID", "m" + me);
        LiveMeetupMembersActivity list = Robolectric.buildActivity(LiveMeetupMembersActivity.class, members).setup().get();
        // The members screen is opened directly with the meetup id under `KEY_MEETUP_ID`.
        waitFor(() -> list.membersAdapter.items.size() >= 2);
        list.moderatorsCard.findViewById(R.id.see_all).performClick();
        Intent all = shadowOf(list).getNextStartedActivity();
        ModeratorsActivity moderators = Robolectric.buildActivity(ModeratorsActivity.class, all).setup().get();
        waitFor(() -> moderators.adapter.items.size() >= 1);
        // The host is the first moderator in the list.
        assertEquals(me, moderators.adapter.items.get(0).getAsJsonObject().get("id").getAsString());
        // my own card says it is me
        moderators.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        moderators.recyclerView.layout(0, 0, 1080, 1920);
        TextView caption = moderators.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.likeminded_in_topic);
        assertEquals(moderators.getString(R.string.activity_follow_user_loggedin_user_text), caption.getText().toString());
    }

    @Test
    public void anExpiredMeetupCannotBeManaged() {
        // Expiry is set on the shared stored object before the details screen loads, so the screen
        // sees the meetup as expired.
        meetup.addProperty("is_expired", true);
        MeetupDetailsActivity details = openDetails();
        details.card.findViewById(R.id.meetup_manage).performClick();
        assertEquals(details.getString(R.string.toast_meetup_expired), ShadowToast.getTextOfLatestToast());
        // The expired toast shows and no management screen is started.
        assertTrue(shadowOf(details).getNextStartedActivity() == null);
    }
}
