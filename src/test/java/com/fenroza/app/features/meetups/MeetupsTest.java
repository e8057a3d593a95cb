/*
 * Drives the meetup screens under Robolectric against the in-process stub server. Each test seeds
 * meetup JSON straight into the server's meetup map, opens the create form or the list, acts on
 * their views by hand, and then checks toasts, started intents and the JSON the server holds.
 * setUp must run first: it signs in the current user, adds a second user who hosts the meetups to
 * be joined, and empties the meetup map, so each test sees only the meetups it seeds. The static
 * builder takes the server as an argument, so it can be called without a test instance.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.MeetupCardView;
import com.fenroza.app.features.events.create.LocationPickerActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.posts.create.TopicSubSelectionLayout;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Meetups: editing one with the form's checks, the list, joining from a card (not when expired) and the countdown. */
@RunWith(RobolectricTestRunner.class)
public class MeetupsTest {
    /**
     * Taken from LoginTestSupport after signIn; its store and chat.meetups map are both read and
     * changed by the tests.
     */
    StubServer server;
    /**
     * Id of the signed-in user, who is the creator of the edited meetup and the suffix of every
     * seeded meetup id ("e" + me, "a" + me and so on).
     */
    String me;
    /**
     * Id of the second user, created in setUp and given the first name Asha, who creates the
     * meetups that the signed-in user joins.
     */
    String host;

    @Before
    public void setUp() {
        me = signIn("Mira", "female", true).get("id").getAsString();
        server = LoginTestSupport.server();
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        host = user.get("id").getAsString();
        // Cleared so that the list counts waited for below (2 or 3 meetups) and the empty check
        // after the failed create count only what the current test seeds.
        server.chat.meetups.clear();
    }

    /**
     * Instance shortcut that passes the test's own server to the static builder.
     */
    private JsonObject meetup(String id, String creator, String title) {
        return meetup(server, id, creator, title);
    }

    /** A walk meetup of that creator, kept by the server. */
    public static JsonObject meetup(StubServer server, String id, String creator, String title) {
        // Every seeded meetup starts from this fixed walk meetup: not expired, not online, topic
        // Walks and nobody requested; id, title and creator are then set, and going holds only the
        // creator. The object put in the map is the one returned, so a later addProperty by the
        // caller, such as is_expired on "Old picnic", changes what the server serves.
        JsonObject meetup = Store.object("{text: 'walk', image: '', is_expired: false, is_online: false, lat: '18.5', long: '73.8',"
                + " topic: {id: '7', title: '', topic: 'Walks', image: '', color_code: '', unique_id: 'walks'}, post_activity: {id: '3', name: 'Walk', image: '', image_color: ''}, requested: []}");
        meetup.addProperty("id", id);
        meetup.addProperty("title", title);
        meetup.addProperty("creator_id", creator);
        JsonArray going = new JsonArray();
        going.add(creator);
        meetup.add("going", going);
        server.chat.meetups.put(id, meetup);
        return meetup;
    }

    @Test
    public void editingSavesTheChangesAndAShortTitleIsRefused() {
        // Kept because it is the server's own stored object, so the later title check reads what
        // the save wrote.
        JsonObject stored = meetup("e" + me, me, "Sunday hike");
        // As the host's own posts list opens it: with the meetup's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMeetupActivity.class).putExtra("argPostId", "e" + me);
        CreateMeetupActivity form = Robolectric.buildActivity(CreateMeetupActivity.class, intent).setup().get();
        EditText title = form.findViewById(R.id.create_post_title);
        // The form fills the title from the server's meetup after it opens, so the test waits for
        // "Sunday hike" before changing it.
        waitFor(() -> "Sunday hike".equals(title.getText().toString()));

        // Two characters is under the three-character minimum, so the click below shows the toast
        // and does not save.
        title.setText("ab");
        form.findViewById(R.id.activity_create_post_button).performClick();
        assertEquals("Please add a brief title (min 3 characters)", ShadowToast.getTextOfLatestToast());

        title.setText("Sunday trek");
        form.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> "Sunday trek".equals(stored.get("title").getAsString()));
        // After a good save the form finishes and starts the details screen, whose meetupId extra
        // is the edited meetup's id.
        waitFor(() -> form.isFinishing());
        Intent details = shadowOf(form).getNextStartedActivity();
        assertEquals(MeetupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("e" + me, details.getStringExtra("meetupId"));
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void aNewMeetupNeedsAPlaceThenWhoToMeetThenAnActivity() {
        // visible() attaches the window so views are measured; the place row needs a non-zero
        // width before tapCentre can hit its middle.
        CreateMeetupActivity form = Robolectric.buildActivity(CreateMeetupActivity.class).setup().visible().get();
        ((EditText) form.findViewById(R.id.create_post_title)).setText("Picnic");
        form.findViewById(R.id.activity_create_post_button).performClick();
        // The form checks its fields in a fixed order (place, then people, then activity), and
        // each click with a field missing shows only that field's toast.
        assertEquals("Please add a location for the meetup...", ShadowToast.getTextOfLatestToast());
        // The place row, scrolled to and tapped where it shows, opens the place picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        View row = form.findViewById(R.id.location_layout);
        waitFor(() -> row.getWidth() > 0);
        // Scrolls the whole row into view before tapCentre taps its centre.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tapCentre(row);
        assertEquals(LocationPickerActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The place picker answers with a point and its address.
        Intent place = new Intent().putExtra("pickType", 1).putExtra("lat", 18.52).putExtra("lng", 73.85).putExtra("address", "Pune");
        // The place is handed back by calling onActivityResult directly with request code 80 and
        // the point and address extras, which fills the address label.
        form.onActivityResult(80, Activity.RESULT_OK, place);
        assertEquals("Pune", ((TextView) form.findViewById(R.id.location_address)).getText().toString());
        form.findViewById(R.id.activity_create_post_button).performClick();
        assertEquals("Please chose people who should join the meetup...", ShadowToast.getTextOfLatestToast());

        // Someone to meet, from the server's options, leaves the activity to choose.
        RecyclerView people = ((TopicSubSelectionLayout) form.findViewById(R.id.topic_sub_selection_layout)).preferenceRecyclerView;
        // Waits until the server's who-to-meet options have loaded into the adapter.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 2);
        // The first option's holder is created and bound by hand and its item view clicked, which
        // stands for the user picking that option.
        RecyclerView.ViewHolder person = people.getAdapter().createViewHolder(people, people.getAdapter().getItemViewType(0));
        people.getAdapter().bindViewHolder(person, 0);
        person.itemView.performClick();
        form.findViewById(R.id.activity_create_post_button).performClick();
        assertEquals("Please choose an activity for the meetup...", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server while the form is still refusing to save.
        assertTrue(server.chat.meetups.isEmpty());
    }

    @Test
    public void cardsJoinUnlessExpiredAndCountDownToTheStart() throws Exception {
        meetup("a" + me, host, "Book club");
        // is_expired is set on the stored object after seeding, so the server serves this meetup
        // as expired.
        meetup("b" + me, host, "Old picnic").addProperty("is_expired", true);
        JsonObject soon = meetup("c" + me, host, "Online quiz");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Start and end times are written in GMT with this pattern.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        soon.addProperty("is_online", true);
        // 10 * 60 * 1000 = 600000 ms, so the online meetup starts ten minutes from now and ends an
        // hour later.
        soon.addProperty("start_time", format.format(new Date(System.currentTimeMillis() + 10 * 60 * 1000)));
        soon.addProperty("end_time", format.format(new Date(System.currentTimeMillis() + 70 * 60 * 1000)));

        MeetupsListActivity list = Robolectric.buildActivity(MeetupsListActivity.class).setup().get();
        // The list loads the three meetups from the server asynchronously.
        waitFor(() -> list.adapter.meetups.size() == 3);
        RecyclerView recycler = list.findViewById(R.id.list_view);
        MeetupCardView[] cards = new MeetupCardView[3];
        for (int i = 0; i < 3; i++) {
            // Each card is created and bound by hand through the adapter's content methods rather
            // than by laying out the recycler.
            RecyclerView.ViewHolder holder = list.adapter.onCreateContentViewHolder(recycler, list.adapter.getContentItemViewType(i));
            list.adapter.onBindContentViewHolder(holder, i);
            cards[i] = (MeetupCardView) holder.itemView;
        }
        assertEquals("Book club", ((TextView) cards[0].findViewById(R.id.textview_feed_meetup_title)).getText().toString());

        cards[0].findViewById(R.id.linearlayout_feed_meetup_join).performClick();
        // Joining a meetup that has not expired adds one entry to its requested array on the
        // server.
        waitFor(() -> server.chat.meetups.get("a" + me).getAsJsonArray("requested").size() == 1);

        // An expired meetup is only opened, not joined.
        cards[1].findViewById(R.id.linearlayout_feed_meetup_join).performClick();
        assertEquals(LiveMeetupActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.chat.meetups.get("b" + me).getAsJsonArray("requested").size());

        // Under an hour to go, the online card counts down by the second once it is on screen.
        ((ViewGroup) list.findViewById(android.R.id.content)).addView(cards[2]);
        TextView countdown = cards[2].findViewById(R.id.timestamp_text2);
        // Some seconds pass between seeding and binding, so the text may read 10:00 or 09:59 and
        // below; the actual text is the failure message.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("(09|10):\\d\\d"));
        String first = countdown.getText().toString();
        // A change in the text shows the countdown ticks.
        waitFor(() -> !first.equals(countdown.getText().toString()));
    }

    @Test
    public void aReusedCardOfOwnMeetupsSaysExpiredOnlyOnTheExpiredOne() {
        meetup("a" + me, me, "Old picnic").addProperty("is_expired", true);
        meetup("b" + me, me, "Book club");
        MeetupsListActivity list = Robolectric.buildActivity(MeetupsListActivity.class).setup().get();
        waitFor(() -> list.adapter.meetups.size() == 2);
        // One holder is reused for every bind, so state left by one meetup would show on the next.
        RecyclerView.ViewHolder holder = list.adapter.onCreateContentViewHolder(list.findViewById(R.id.list_view), list.adapter.getContentItemViewType(0));
        // Binding 0, 1 and back to 0 checks both that the label appears and that it goes away
        // again.
        for (int i : new int[] {0, 1, 0}) {
            list.adapter.onBindContentViewHolder(holder, i);
            String title = ((TextView) holder.itemView.findViewById(R.id.textview_feed_meetup_title)).getText().toString();
            String manage = ((TextView) holder.itemView.findViewById(R.id.textview_feed_meetup_manage_action)).getText().toString();
            // The manage label reads EXPIRED exactly when the title is "Old picnic", and the title
            // is the failure message.
            assertEquals(title, "Old picnic".equals(title), "EXPIRED".equals(manage));
        }
    }
}
