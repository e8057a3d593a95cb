package com.fenroza.app.features.events;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.DatePickerDialog;
import com.fenroza.app.EventCardView;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.features.checkin.BusinessPlaceActivity;
import com.fenroza.app.features.events.create.CreateEventActivity;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.fenroza.app.features.events.details.EventFollowersListActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.mcp.EditMCPActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Creating an event, RSVP on its page, the events list and search (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    @Before
    public void startServer() {
        server();
    }

    /** A time as the server sends it: "yyyy-MM-dd HH:mm:ss" in GMT. */
    private static String hoursFromNow(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    /** An event of another user, made on the server. */
    private static String hostedEvent(String title, int startInHours, int endInHours) {
        StubServer server = server();
        JsonObject host;
        synchronized (server.store) {
            host = server.store.createUser("en");
            host.addProperty("first_name", "Kabir");
            host.addProperty("gender", "male");
            host.addProperty("location", "place-7");
            return server.events.addEvent(host.get("id").getAsString(), title, hoursFromNow(startInHours), hoursFromNow(endInHours));
        }
    }

    @Test
    public void anEventIsCreatedWithinTheTitleLimitAndOpens() {
        signIn("Meera", "female", true);
        Intent start = new Intent().putExtra("interestId", "3").putExtra("interestName", "Sports").putExtra("interestColor", "7800c2");
        CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class, start).setup().get();
        EditText title = activity.findViewById(R.id.c_event_edit_what_activity);
        View done = activity.findViewById(R.id.event_create_done);
        assertFalse(done.isEnabled());

        title.setText(new String(new char[70]).replace('\0', 'x'));
        assertEquals(60, title.getText().length());
        assertEquals("WHAT'S THE ACTIVITY (0)", ((TextView) activity.findViewById(R.id.c_event_what_activity_title)).getText().toString());
        title.setText("");
        assertFalse(done.isEnabled());

        title.setText("Sunday cricket");
        ((EditText) activity.findViewById(R.id.c_event_edit_description)).setText("Bring a bat");
        ((EditText) activity.findViewById(R.id.event_location_edit)).setText("Shivaji Park");
        // Tomorrow, picked in the date picker; the time keeps the default and the end follows.
        activity.findViewById(R.id.c_event_start_day).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        dates.datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.picker_ok).performClick();
        assertTrue(done.isEnabled());
        done.performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        JsonObject event = server().events.events.get(opened.getStringExtra("event_id"));
        assertEquals("Sunday cricket", event.get("title").getAsString());
        assertEquals("Bring a bat", event.get("description").getAsString());
        assertEquals("Shivaji Park", event.get("location").getAsString());
        assertEquals("3", event.get("topic_id").getAsString());
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(TimeUtils.parseDate(event.get("start_time").getAsString()));
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), startDay.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void goingToAnEventIsRecordedAndAnExpiredOneRefuses() {
        JsonObject guest = signIn("Meera", "female", true);
        String eventId = hostedEvent("Book club", 24, 26);
        EventFollowersListActivity page = Robolectric.buildActivity(EventFollowersListActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        waitFor(() -> page.findViewById(R.id.event_attend_button).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.event_going_box_button).performClick();
        assertEquals(page.getString(R.string.toast_rsvp_selected), ShadowToast.getTextOfLatestToast());
        JsonObject rsvp = server().events.events.get(eventId).getAsJsonObject("rsvp");
        waitFor(() -> rsvp.has(guest.get("id").getAsString()));
        assertEquals("GOING", rsvp.get(guest.get("id").getAsString()).getAsString());

        String pastId = hostedEvent("Last week's hike", -48, -46);
        EventFollowersListActivity past = Robolectric.buildActivity(EventFollowersListActivity.class,
                new Intent().putExtra("event_id", pastId)).setup().get();
        waitFor(() -> past.findViewById(R.id.event_attend_button).getVisibility() == View.VISIBLE);
        past.findViewById(R.id.event_attend_button).performClick();
        assertEquals(past.getString(R.string.event_expired_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().events.events.get(pastId).getAsJsonObject("rsvp").size());
    }

    @Test
    public void theEventsListShowsThePlacesEventsAndMarksEndedOnes() {
        signIn("Meera", "female", true);
        hostedEvent("Street food walk", 30, 32);
        hostedEvent("Morning yoga", -30, -29);
        EventsListActivty activity = Robolectric.buildActivity(EventsListActivty.class,
                new Intent().putExtra("KEY_PLACE_ID", "place-7")).setup().get();
        ListView list = activity.findViewById(R.id.fragment_events_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);

        ListAdapter adapter = list.getAdapter();
        boolean sawEnded = false;
        boolean sawFuture = false;
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            EventCardView card = (EventCardView) adapter.getView(i, null, list);
            String title = card.title.getText().toString();
            sawEnded |= title.equals("Morning yoga") && card.date.getText().toString().equals("Ended");
            sawFuture |= title.equals("Street food walk") && !card.date.getText().toString().equals("Ended");
        }
        assertTrue(sawEnded);
        assertTrue(sawFuture);
    }

    @Test
    public void searchingANameListsThePeopleFound() {
        signIn("Meera", "female", true);
        StubServer server = server();
        synchronized (server.store) {
            server.store.createUser("en").addProperty("first_name", "Zoravar");
            server.store.createUser("en").addProperty("first_name", "Zoya");
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("argQuery", "zo")).setup().get();
        ListView results = activity.findViewById(R.id.search_results_list);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount() - results.getHeaderViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_results_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.search_field)).setText("   ");
        activity.findViewById(R.id.search_clear).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_placeholder_layout).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.search_field)).getText().toString());
    }

    @Test
    public void theFavouritePostIsEditedFromItsNotification() {
        JsonObject user = signIn("Meera", "female", true);
        StubServer server = server();
        String postId;
        synchronized (server.store) {
            postId = server.login.addPost(user.get("id").getAsString(), "1", "The Lunchbox", "imdb.com");
        }
        EditMCPActivity activity = Robolectric.buildActivity(EditMCPActivity.class,
                new Intent().putExtra("argPostId", postId).putExtra("launched_from_notification", true)).setup().get();
        TextView title = activity.findViewById(R.id.textview_editmcp_title);
        waitFor(() -> "The Lunchbox".equals(title.getText().toString()));
        View post = activity.findViewById(R.id.linearlayout_editmcp_post_action);
        assertFalse(post.isEnabled());

        ((EditText) activity.findViewById(R.id.edittext_editmcp_post_text)).setText("A letter, a lunchbox, a city");
        assertTrue(post.isEnabled());
        post.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeTabScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("A letter, a lunchbox, a city", server.login.post(postId).get("text").getAsString());
    }

    @Test
    public void theEventPageTakesAnRsvpAndItsCancellation() {
        JsonObject guest = signIn("Meera", "female", true);
        String eventId = hostedEvent("Pottery class", 50, 52);
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        waitFor(() -> page.findViewById(R.id.event_attend_button).getVisibility() == View.VISIBLE);
        JsonObject rsvp = server().events.events.get(eventId).getAsJsonObject("rsvp");
        String me = guest.get("id").getAsString();

        page.findViewById(R.id.event_going_box_button).performClick();
        waitFor(() -> rsvp.has(me) && rsvp.get(me).getAsString().equals("GOING"));
        page.findViewById(R.id.event_cant_go_box_button).performClick();
        waitFor(() -> rsvp.get(me).getAsString().equals("NOT_GOING"));
    }

    @Test
    public void talkingAtAPlaceAndCheckingOut() {
        JsonObject me = signIn("Meera", "female", true);
        StubServer server = server();
        JsonObject place;
        synchronized (server.store) {
            JsonObject other = server.store.createUser("en");
            other.addProperty("first_name", "Kabir");
            place = server.events.place("place-9", "Cafe Mocha");
            place.getAsJsonObject("checked_in").addProperty(me.get("id").getAsString(), true);
            JsonObject hello = new JsonObject();
            hello.addProperty("id", "m1");
            hello.addProperty("text", "Good coffee here");
            hello.addProperty("type", "CHAT");
            hello.addProperty("timestamp", "2026-12-16 10:00:00");
            hello.add("user", other);
            place.getAsJsonArray("conversation").add(hello);
        }
        BusinessPlaceActivity activity = Robolectric.buildActivity(BusinessPlaceActivity.class,
                new Intent().putExtra("argPlaceId", "place-9")).setup().get();
        ListView feed = activity.findViewById(R.id.list_view_place_checkin_feed);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount() == 1);
        waitFor(() -> "Cafe Mocha".equals(((TextView) activity.findViewById(R.id.textview_placecheckin_name)).getText().toString()));

        ((EditText) activity.findViewById(R.id.edittext_place_checkin_conversation)).setText("Anyone for chess?");
        activity.findViewById(R.id.imageview_place_checkin_conv_send_action).performClick();
        waitFor(() -> place.getAsJsonArray("conversation").size() == 2);
        assertEquals("Anyone for chess?", place.getAsJsonArray("conversation").get(1).getAsJsonObject().get("text").getAsString());

        activity.findViewById(R.id.linearlayout_placecheckin_checkout_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(activity::isFinishing);
        assertFalse(place.getAsJsonObject("checked_in").has(me.get("id").getAsString()));
    }

    @Test
    public void aCommentOnAnEventReachesTheServerAndTheCount() {
        signIn("Meera", "female", true);
        String eventId = hostedEvent("Chess meetup", 20, 22);
        com.fenroza.app.features.events.details.EventCommentsActivity page = Robolectric.buildActivity(
                com.fenroza.app.features.events.details.EventCommentsActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        waitFor(() -> page.findViewById(R.id.comment_edit_text_holder).getVisibility() == View.VISIBLE);
        // Only spaces: nothing is sent.
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("   ");
        page.findViewById(R.id.comment_action_send).performClick();
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("Count me in");
        page.findViewById(R.id.comment_action_send).performClick();

        waitFor(() -> "1 Comments".equals(((TextView) page.findViewById(R.id.meta_count_text)).getText().toString()));
        assertEquals(1, server().events.forEvent(server().events.comments, eventId).size());
        assertEquals("Count me in", server().events.forEvent(server().events.comments, eventId).get(0).getAsJsonObject().get("comment").getAsString());
    }
}
