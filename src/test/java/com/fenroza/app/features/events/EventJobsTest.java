/*
 * Exercises the event screens and related flows against the stub server: creating and editing
 * events, RSVPs, the place events list with paging and check-in, search, a post-edit notification,
 * event comments, and the pickers that feed the create form. Helpers build server data while
 * holding the store lock; hostedEvent makes an event by a new host at place-7, timed with
 * hoursFromNow. Screens are built with Robolectric, each follow-on activity from the intent its
 * predecessor started, and results go back through receiveResult. waitFor covers the asynchronous
 * server calls. Checks read both the views and the server's JSON, which the tests expect the
 * routes to update in place.
 */
package com.fenroza.app.features.events;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapRow;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.DatePickerDialog;
import com.fenroza.app.EventCardView;
import com.fenroza.app.LocationRefreshEvent;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.ImageCropperActivity;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.checkin.BusinessPlaceActivity;
import com.fenroza.app.features.events.create.CreateEventActivity;
import com.fenroza.app.features.events.create.LocationPickerActivity;
import com.fenroza.app.features.events.create.ThemePhotoPickerActivity;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.fenroza.app.features.events.details.EventFollowersListActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.mcp.EditMCPActivity;
import com.fenroza.app.features.people.PeopleListActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.fenroza.app.features.sticker.StickerCropperTest;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.service.FCMService;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Creating an event, RSVP on its page, the events list and search. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    @Before
    public void startServer() {
        // Only the side effect of the call is needed; its result is dropped.
        server();
    }

    /** A time as the server sends it: "yyyy-MM-dd HH:mm:ss" in GMT. */
    private static String hoursFromNow(int hours) {
        // The hour count is multiplied as a long, so large counts cannot overflow int. Negative
        // counts give past times: hoursFromNow(-48) is two days ago.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    /** An event of another user, made on the server. */
    private static String hostedEvent(String title, int startInHours, int endInHours) {
        // Each call makes a new male host whose location is place-7, the place id that the
        // events-list test opens.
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
        // The extras preset the event's topic with id "3", shown as "Sports". The test later
        // expects topic_id 3 to survive a tap in the topic popup.
        Intent start = new Intent().putExtra("interestId", "3").putExtra("interestName", "Sports").putExtra("interestColor", "7800c2");
        CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class, start).setup().get();
        EditText title = activity.findViewById(R.id.c_event_edit_what_activity);
        View done = activity.findViewById(R.id.event_create_done);
        assertFalse(done.isEnabled());

        // A 70-character string is cut to 60 by the field. The count in the title label then reads
        // 60 - 60 = 0.
        title.setText(new String(new char[70]).replace('\0', 'x'));
        assertEquals(60, title.getText().length());
        assertEquals("WHAT'S THE ACTIVITY (0)", ((TextView) activity.findViewById(R.id.c_event_what_activity_title)).getText().toString());
        // Clearing the title disables done again.
        title.setText("");
        assertFalse(done.isEnabled());

        title.setText("Sunday cricket");
        ((EditText) activity.findViewById(R.id.c_event_edit_description)).setText("Bring a bat");
        ((EditText) activity.findViewById(R.id.event_location_edit)).setText("Shivaji Park");
        // Tomorrow, picked in the date picker; the time keeps the default and the end follows.
        activity.findViewById(R.id.c_event_start_day).performClick();
        // Casting the latest dialog to the app's own DatePickerDialog reaches its datePicker
        // field, which is set before OK is pressed.
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        dates.datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.picker_ok).performClick();
        // The duration picker opens on the default two hours, and OK without moving it keeps them.
        activity.findViewById(R.id.c_event_duration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_ok).performClick();
        // With title, date and duration set, done becomes enabled.
        assertEquals("2 Hours", ((TextView) activity.findViewById(R.id.c_event_duration)).getText().toString());
        assertTrue(done.isEnabled());
        // A post type tapped in the topic popup picks no topic, so the event keeps its own.
        activity.findViewById(R.id.event_interest_edit_action).performClick();
        // The topic popup is found as the application's latest PopupWindow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.p_create_post_ask_question).performClick();
        done.performClick();

        // Done creates the event asynchronously and opens EventDetailActivity. Its event_id extra
        // is the key of the event in the server's events map.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        JsonObject event = server().events.events.get(opened.getStringExtra("event_id"));
        assertEquals("Sunday cricket", event.get("title").getAsString());
        assertEquals("Bring a bat", event.get("description").getAsString());
        assertEquals("Shivaji Park", event.get("location").getAsString());
        assertEquals("3", event.get("topic_id").getAsString());
        Calendar startDay = Calendar.getInstance();
        // Only the day of year is compared, after TimeUtils parses the start back, because the
        // time of day keeps its default.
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

        // The going box shows its selected toast at once. The rsvp entry reaches the server only
        // later, hence the wait.
        page.findViewById(R.id.event_going_box_button).performClick();
        assertEquals(page.getString(R.string.toast_rsvp_selected), ShadowToast.getTextOfLatestToast());
        JsonObject rsvp = server().events.events.get(eventId).getAsJsonObject("rsvp");
        waitFor(() -> rsvp.has(guest.get("id").getAsString()));
        assertEquals("GOING", rsvp.get(guest.get("id").getAsString()).getAsString());

        // An event that ended 46 hours ago: tapping attend shows the expired message, and its rsvp
        // map stays empty.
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
        // Two events at place-7, one starting in 30 hours and one that ended 29 hours ago. The
        // wait needs more items than the headers plus one.
        hostedEvent("Street food walk", 30, 32);
        hostedEvent("Morning yoga", -30, -29);
        EventsListActivty activity = Robolectric.buildActivity(EventsListActivty.class,
                new Intent().putExtra("KEY_PLACE_ID", "place-7")).setup().get();
        ListView list = activity.findViewById(R.id.fragment_events_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);

        ListAdapter adapter = list.getAdapter();
        boolean sawEnded = false;
        boolean sawFuture = false;
        // Loops over data positions only, skipping header and footer views. Each row must be an
        // EventCardView, and an ended event shows "Ended" where the date would be.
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
    public void aPlaceWithoutEventsPagesOnThroughTheWorldwideFeed() {
        signIn("Meera", "female", true);
        // Eleven future events, all at place-7. The list opens place-none, which has none of them.
        for (int i = 0; i < 11; i++) {
            hostedEvent("Open mic " + i, 30, 32);
        }
        EventsListActivty activity = Robolectric.buildActivity(EventsListActivty.class,
                new Intent().putExtra("KEY_PLACE_ID", "place-none")).setup().get();
        ListView list = activity.findViewById(R.id.fragment_events_list_view);
        // The no-event marker and the first page of ten, then more as the list nears its end.
        waitFor(() -> activity.getEventsAdapter() != null && activity.getEventsAdapter().getCount() >= 11);
        // Selecting the last item requests the next page. The count must then rise above 11, which
        // can only happen through the eleventh event.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> activity.getEventsAdapter().getCount() > 11);
    }

    /** The search screen as the side pane of the events list opens it, with that query sent. */
    private static SearchActivity searchFor(String query) {
        // The events list is built with no place extra. Its search_menu click starts
        // SearchActivity, and IME_ACTION_SEARCH submits the query as the keyboard's search key
        // would.
        EventsListActivty events = Robolectric.buildActivity(EventsListActivty.class).setup().get();
        events.findViewById(R.id.search_menu).performClick();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(events).getNextStartedActivity()).setup().get();
        EditText field = activity.findViewById(R.id.search_field);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    @Test
    public void searchingANameListsThePeopleFound() {
        signIn("Meera", "female", true);
        StubServer server = server();
        synchronized (server.store) {
            // Both first names start with "Zo", and the lower-case query "zo" must list both, so
            // the search has to match regardless of case.
            server.store.createUser("en").addProperty("first_name", "Zoravar");
            server.store.createUser("en").addProperty("first_name", "Zoya");
        }
        SearchActivity activity = searchFor("zo");
        ListView results = activity.findViewById(R.id.search_results_list);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount() - results.getHeaderViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_results_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.search_field)).setText("   ");
        // Text of only spaces, then clear, must show the placeholder and leave the field empty.
        activity.findViewById(R.id.search_clear).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_placeholder_layout).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.search_field)).getText().toString());
    }

    @Test
    public void aHashtagWithPostsButNoPeopleIsAResultAndNothingFoundSaysSo() {
        JsonObject me = signIn("Meera", "female", true);
        StubServer server = server();
        synchronized (server.store) {
            // One post carries the hashtag and no user matches it. The results layout must still
            // show, without the no-results view.
            server.login.addPost(me.get("id").getAsString(), "1", "Opening night #qawwali", "imdb.com");
        }
        SearchActivity found = searchFor("#qawwali");
        waitFor(() -> found.findViewById(R.id.search_results_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.findViewById(R.id.search_no_results).getVisibility());

        // A hashtag with no posts still shows the results layout, this time with the no-results
        // view visible.
        SearchActivity nothing = searchFor("#xylophonists");
        waitFor(() -> nothing.findViewById(R.id.search_results_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, nothing.findViewById(R.id.search_no_results).getVisibility());
    }

    @Test
    public void theFavouritePostIsEditedFromItsNotification() {
        JsonObject user = signIn("Meera", "female", true);
        StubServer server = server();
        String postId;
        synchronized (server.store) {
            postId = server.login.addPost(user.get("id").getAsString(), "1", "The Lunchbox", "imdb.com");
        }
        JsonObject args = new JsonObject();
        // Each notification field is filled with its own key name. Only post_id is read back by
        // the test.
        for (String key : new String[]{"image", "title", "msg", "additional_msg", "cta", "from_user_profile_picture"}) {
            args.addProperty(key, key);
        }
        args.addProperty("post_id", postId);
        // The bundle sets type PUSH, targets UpdateMCP, and carries the arguments as a JSON
        // string. RemoteMessage wraps the bundle before it is handed to the service.
        Bundle push = new Bundle();
        push.putString("type", "PUSH");
        push.putString("intent_activity", "UpdateMCP");
        push.putString("intent_arg", args.toString());
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = null;
        // Every posted notification is scanned for a content intent carrying this post id and
        // launched_from_notification. The last match wins, and no match leaves tapped null.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent target = shadowOf(shown.contentIntent).getSavedIntent();
            if (postId.equals(target.getStringExtra("argPostId")) && target.getBooleanExtra("launched_from_notification", false)) {
                tapped = target;
            }
        }
        assertEquals(EditMCPActivity.class.getName(), tapped.getComponent().getClassName());

        EditMCPActivity activity = Robolectric.buildActivity(EditMCPActivity.class, tapped).setup().get();
        TextView title = activity.findViewById(R.id.textview_editmcp_title);
        waitFor(() -> "The Lunchbox".equals(title.getText().toString()));
        View post = activity.findViewById(R.id.linearlayout_editmcp_post_action);
        // The post action stays disabled until new text is typed.
        assertFalse(post.isEnabled());

        ((EditText) activity.findViewById(R.id.edittext_editmcp_post_text)).setText("A letter, a lunchbox, a city");
        assertTrue(post.isEnabled());
        post.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Posting returns to HomeTabScreenActivity, and the server's post then holds the new text.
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

        // Going and then can't go must turn the same rsvp entry from GOING into NOT_GOING.
        page.findViewById(R.id.event_going_box_button).performClick();
        waitFor(() -> rsvp.has(me) && rsvp.get(me).getAsString().equals("GOING"));
        page.findViewById(R.id.event_cant_go_box_button).performClick();
        waitFor(() -> rsvp.get(me).getAsString().equals("NOT_GOING"));
    }

    /** Opens the event page's menu and picks the item. */
    private static void pickFromTheMenu(EventDetailActivity page, int item) {
        page.findViewById(R.id.header_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The assertion makes every call also check that the menu offers the item at that moment.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void aGuestMutesAndUnmutesTheEventSharesItAndReachesItsHostFromTheMenu() {
        JsonObject guest = signIn("Meera", "female", true);
        String eventId = hostedEvent("Pottery class", 50, 52);
        JsonObject event = server().events.events.get(eventId);
        String me = guest.get("id").getAsString();
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        waitFor(() -> page.findViewById(R.id.header_menu).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.event_going_box_button).performClick();
        waitFor(() -> event.getAsJsonObject("rsvp").has(me));

        // Going follows the event: the menu offers to mute it, then to unmute it again.
        pickFromTheMenu(page, R.id.menu_action_mute_event);
        // Muting finishes asynchronously, so the menu is reopened on each poll until unmute is
        // offered.
        waitFor(() -> {
            page.findViewById(R.id.header_menu).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_action_unmute_event).isVisible();
        });
        pickFromTheMenu(page, R.id.menu_action_unmute_event);
        // Unmuting must put the user back among the event's followers.
        waitFor(() -> event.getAsJsonObject("followers").has(me));

        pickFromTheMenu(page, R.id.menu_action_share_event);
        // Sharing shows the shadow overlay. Message host must open ChatActivity with the host's
        // id, and view host profile must open ProfileActivity.
        assertEquals(View.VISIBLE, page.findViewById(R.id.shadow).getVisibility());
        String host = event.get("host_id").getAsString();
        pickFromTheMenu(page, R.id.menu_action_message_host);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(host, chat.getStringExtra("argUserID"));
        pickFromTheMenu(page, R.id.menu_action_view_host_profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHostEditsAndDeletesTheEventFromItsMenu() {
        JsonObject host = signIn("Meera", "female", true);
        String eventId;
        synchronized (server().store) {
            // The signed-in user hosts this event, so the menu offers edit and delete.
            host.addProperty("location", "place-7");
            eventId = server().events.addEvent(host.get("id").getAsString(), "Pottery class", hoursFromNow(50), hoursFromNow(52));
        }
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        waitFor(() -> page.findViewById(R.id.header_menu).getVisibility() == View.VISIBLE);

        pickFromTheMenu(page, R.id.menu_action_edit_event);
        // Edit starts CreateEventActivity for a result with editEvent set. Delete, once confirmed,
        // removes the event on the server and finishes with event_deleted.
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CreateEventActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("editEvent", false));

        pickFromTheMenu(page, R.id.menu_action_delete_event);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(page::isFinishing);
        assertFalse(server().events.events.containsKey(eventId));
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("event_deleted", false));
    }

    /** Kabir is checked in at a new Cafe Mocha and has said something there. */
    private static JsonObject cafeWithKabir() {
        // The place id is "cafe-" plus the new user's id, so each call makes a separate place. The
        // user is checked in and has said one CHAT line, so the conversation starts with one
        // entry.
        StubServer server = server();
        synchronized (server.store) {
            JsonObject other = server.store.createUser("en");
            other.addProperty("first_name", "Kabir");
            JsonObject place = server.events.place("cafe-" + other.get("id").getAsString(), "Cafe Mocha");
            place.getAsJsonObject("checked_in").addProperty(other.get("id").getAsString(), true);
            server.events.say(place, other.get("id").getAsString(), "CHAT", "Good coffee here");
            return place;
        }
    }

    /** The events list of the place; tapping its name checks in. */
    public static Intent checkInFromThePlacesEvents(JsonObject place) {
        // The name label shows the place once it has loaded. Tapping it checks in and starts the
        // place screen, whose intent is returned without being started.
        EventsListActivty events = Robolectric.buildActivity(EventsListActivty.class,
                new Intent().putExtra("KEY_PLACE_ID", place.get("id").getAsString())).setup().get();
        TextView placeName = events.findViewById(R.id.textview_events_list_checkin_place_name);
        waitFor(() -> "Cafe Mocha".equals(placeName.getText().toString()));
        placeName.performClick();
        waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
        return shadowOf(events).getNextStartedActivity();
    }

    @Test
    public void checkingInAtAPlaceTalkingThereAndCheckingOut() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        JsonObject place = cafeWithKabir();
        Intent opened = checkInFromThePlacesEvents(place);
        assertEquals(BusinessPlaceActivity.class.getName(), opened.getComponent().getClassName());
        // After check-in, the server lists the user and AppPrefs holds the place as current.
        assertTrue(place.getAsJsonObject("checked_in").has(me));
        assertEquals(place.get("id").getAsString(), AppPrefs.getCurrentPlaceId());

        BusinessPlaceActivity activity = Robolectric.buildActivity(BusinessPlaceActivity.class, opened).setup().get();
        ListView feed = activity.findViewById(R.id.list_view_place_checkin_feed);
        // Two feed items follow the headers: the other user's message, then the user's check-in.
        // Item view type 2 at the second position marks the check-in card.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() - feed.getHeaderViewsCount() == 2);
        // Kabir's message, then Meera's check-in as a check-in card.
        assertEquals(2, feed.getAdapter().getItemViewType(feed.getHeaderViewsCount() + 1));
        // Past the character limit the counter goes negative and send is off.
        EditText input = activity.findViewById(R.id.edittext_place_checkin_conversation);
        TextView left = activity.findViewById(R.id.char_limit_info);
        // The text is one character longer than the label's count. A label reading 100, for
        // example, gives 101 characters and then reads -1.
        input.setText(new String(new char[Integer.parseInt(left.getText().toString()) + 1]).replace('\0', 'x'));
        assertFalse(activity.findViewById(R.id.imageview_place_checkin_conv_send_action).isEnabled());
        assertEquals("-1", left.getText().toString());
        input.setText("Anyone for chess?");
        activity.findViewById(R.id.imageview_place_checkin_conv_send_action).performClick();
        // The conversation grows from two entries to three, with the sent text at index 2.
        waitFor(() -> place.getAsJsonArray("conversation").size() == 3);
        assertEquals("Anyone for chess?", place.getAsJsonArray("conversation").get(2).getAsJsonObject().get("text").getAsString());

        waitFor(() -> "Cafe Mocha".equals(((TextView) activity.findViewById(R.id.textview_placecheckin_name)).getText().toString()));
        activity.findViewById(R.id.linearlayout_placecheckin_people_checkin).performClick();
        PeopleListActivity people = Robolectric.buildActivity(PeopleListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView count = people.findViewById(R.id.checked_in_count);
        // The count reads "2": the other user and the signed-in user.
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals(people.getString(R.string.all_checked_into), ((TextView) people.findViewById(R.id.textview_checked_in_place_name_label)).getText().toString());

        // Back on a first visit asks to check out.
        activity.onBackPressed();
        // Confirming checkout removes the user from the place on the server and clears the active
        // check-in place id to null.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(activity::isFinishing);
        assertFalse(place.getAsJsonObject("checked_in").has(me));
        assertEquals(null, AppPrefs.getActiveCheckinPlaceId());
    }

    @Test
    public void aCheckInLapsesAfterTheThresholdHours() {
        signIn("Meera", "female", true);
        JsonObject place = cafeWithKabir();
        checkInFromThePlacesEvents(place);
        // The threshold defaults to 6 hours when unset. The check-in time is set to (hours - 1) *
        // 3600000 + 3599000 ms ago, one second short of the threshold (21,599 s for 6 hours), so
        // the place is still current.
        int hours = AppPrefs.getPreferences().getInt("KEY_CHECKOUT_THRESHOLD_TIME", 6);
        AppPrefs.editor.putLong("KEY_CHECKIN_TIME", System.currentTimeMillis() - (hours - 1) * 3600000L - 3599000L).commit();
        assertEquals(place.get("id").getAsString(), AppPrefs.getCurrentPlaceId());

        // Exactly the threshold ago, the check-in has lapsed. A new events list opened without a
        // place then shows "Worldwide".
        AppPrefs.editor.putLong("KEY_CHECKIN_TIME", System.currentTimeMillis() - hours * 3600000L).commit();
        EventsListActivty events = Robolectric.buildActivity(EventsListActivty.class).setup().get();
        assertEquals("Worldwide", ((TextView) events.findViewById(R.id.textview_events_list_checkin_place_name)).getText().toString());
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
        // Sending spaces alone adds nothing. After the real comment, the label reads "1 Comments",
        // and the server holds exactly one comment for the event with that text.
        page.findViewById(R.id.comment_action_send).performClick();
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("Count me in");
        page.findViewById(R.id.comment_action_send).performClick();

        waitFor(() -> "1 Comments".equals(((TextView) page.findViewById(R.id.meta_count_text)).getText().toString()));
        assertEquals(1, server().events.forEvent(server().events.comments, eventId).size());
        assertEquals("Count me in", server().events.forEvent(server().events.comments, eventId).get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void aPlacePickedOnTheMapAndAThemePhotoComeBackIntoTheEvent() throws Exception {
        signIn("Meera", "female", true);
        Intent start = new Intent().putExtra("interestId", "3").putExtra("interestName", "Sports").putExtra("interestColor", "7800c2");
        CreateEventActivity form = Robolectric.buildActivity(CreateEventActivity.class, start).setup().get();
        ((EditText) form.findViewById(R.id.c_event_edit_what_activity)).setText("Board games");

        form.findViewById(R.id.pick_location).performClick();
        // The location picker is started for a result, and its activity is built from that intent.
        ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, toPicker.intent).setup().get();
        // No Play services here: the fix arrives as the app's own location refresh does.
        FenrozaApp.bus.post(new LocationRefreshEvent());
        RecyclerView places = picker.findViewById(R.id.places_list);
        // Three places are expected. Tapping row 2, the third, finishes the picker, and its result
        // fills the form's location with that place's label.
        waitFor(() -> places.getAdapter().getItemCount() == 3);
        tapRow(places, 2);
        waitFor(picker::isFinishing);
        shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Third Wave, 200 m from the pin", ((EditText) form.findViewById(R.id.event_location_edit)).getText().toString());

        form.findViewById(R.id.c_event_edit_photo).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing from themes starts ThemePhotoPickerActivity. Its second of three photos is
        // tapped and the result goes back to the form; theme_id 302 is expected later.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_pick_from_theme));
        ShadowActivity.IntentForResult toThemes = shadowOf(form).getNextStartedActivityForResult();
        ThemePhotoPickerActivity themes = Robolectric.buildActivity(ThemePhotoPickerActivity.class, toThemes.intent).setup().get();
        GridView grid = themes.findViewById(R.id.theme_picker_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.theme_photo).performClick();
        shadowOf(form).receiveResult(toThemes.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());

        // A photo then picked and cropped fails to upload: the error is shown and the theme stays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // Besides the CAMERA grant, the media provider from StickerCropperTest is registered so
        // the choose-photo path can go on.
        Robolectric.setupContentProvider(StickerCropperTest.Scanner.class, "media");
        form.findViewById(R.id.c_event_edit_photo).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_choose_photo));
        ShadowActivity.IntentForResult toGallery = shadowOf(form).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 76 by 40 PNG is written to a temp file and returned as the gallery result. The
            // cropper's first touchable view is then clicked to produce its result.
            Bitmap.createBitmap(76, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult toCropper = shadowOf(form).getNextStartedActivityForResult();
        ImageCropperActivity cropper = Robolectric.buildActivity(ImageCropperActivity.class, toCropper.intent).setup().get();
        cropper.getWindow().getDecorView().getTouchables().get(0).performClick();
        // The upload route is marked down before the cropped result arrives, so the upload fails.
        // It is marked up again once done is re-enabled, so the create request can succeed.
        server().down.add("POST /upload_image");
        shadowOf(form).receiveResult(toCropper.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> form.findViewById(R.id.event_create_done).isEnabled());
        server().down.remove("POST /upload_image");
        assertEquals(form.getString(R.string.photo_upload_error_msg), ShadowToast.getTextOfLatestToast());

        // The pickers may have started screens of their own: the new event is the server's newest.
        int before = server().events.events.size();
        form.findViewById(R.id.event_create_done).performClick();
        waitFor(() -> server().events.events.size() > before);
        // Index `before` picks the first event added after the count was taken. This needs the
        // events map to iterate in insertion order.
        JsonObject event = new java.util.ArrayList<>(server().events.events.values()).get(before);
        assertEquals("302", event.get("theme_id").getAsString());
        assertEquals("Third Wave, 200 m from the pin", event.get("location").getAsString());
        // The latitude is stored as a string, so it is parsed and compared with 0.002 within 1e-6.
        assertEquals(0.002, Double.parseDouble(event.get("latitude").getAsString()), 1e-6);
    }
}
