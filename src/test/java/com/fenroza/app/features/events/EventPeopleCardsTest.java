/*
 * Robolectric tests that seed a stub server's store with users and events, then drive the event
 * detail page and the main feed adapter against it. Each test signs in through LoginTestSupport,
 * edits the store while holding its lock, then builds the UI and polls with waitFor for
 * asynchronous loads before asserting. Two tests cover an invite-only event: the guest grid with
 * RSVP labels and profile navigation, and a dialog that closes the page for someone not invited.
 * The third fetches meetups through the API client, wraps the ones seeded here in a feed item, and
 * checks the nearby events card's count, collapse and expand, and see-all link.
 */
package com.fenroza.app.features.events;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.CityEventsView;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.InvitedPersonView;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.OkGotItDialog;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.fenroza.app.features.meetups.MeetupsListActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.features.meetups.MeetupsTest;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The people invited to an event on its page, and the events near the user in the feed. */
@RunWith(RobolectricTestRunner.class)
public class EventPeopleCardsTest {

    /**
     * Formats now plus the given hours in GMT as "yyyy-MM-dd HH:mm:ss"; the long literal makes the
     * product long, so 24 becomes 86,400,000 ms with no int overflow for large offsets.
     */
    private static String hoursFromNow(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    /**
     * Creates a store user for locale "en" and sets only its first_name, returning the object
     * createUser gave back.
     */
    private static JsonObject user(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        return user;
    }

    @Test
    public void anInviteOnlyEventShowsItsGuestsAndTheirAnswers() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        StubServer server = server();
        String eventId;
        String anil;
        // Seeding happens inside the store's monitor, so it cannot interleave with other code that
        // synchronizes on the same store.
        synchronized (server.store) {
            eventId = server.events.addEvent(user(server, "Kabir").get("id").getAsString(), "Terrace dinner",
                    hoursFromNow(24), hoursFromNow(27));
            JsonObject event = server.events.events.get(eventId);
            event.addProperty("privacy", "INVITE");
            anil = user(server, "Anil").get("id").getAsString();
            String zoya = user(server, "Zoya").get("id").getAsString();
            // Invited as internal_event_invite records it; then Anil goes and Zoya declines.
            for (String id : new String[]{me, anil, zoya}) {
                event.getAsJsonObject("rsvp").addProperty(id, "INVITED");
                event.getAsJsonObject("invited").addProperty(id, true);
            }
            // These overwrite the INVITED entries set in the loop, so only the signed-in user is
            // left as INVITED.
            event.getAsJsonObject("rsvp").addProperty(anil, "GOING");
            event.getAsJsonObject("rsvp").addProperty(zoya, "NOT_GOING");
        }
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        GridView grid = page.findViewById(R.id.invited_people_grid);
        // The page loads the event asynchronously, so this polls until the grid has an adapter
        // holding all three guests.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.invited_people_container).getVisibility());

        ListAdapter adapter = grid.getAdapter();
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            InvitedPersonView card = (InvitedPersonView) adapter.getView(i, null, grid);
            shown[i] = card.name.getText() + ": " + card.rsvpStatus.getText();
        }
        // Rows follow the invite order me, Anil, Zoya; INVITED reads as "Not responded", and the
        // names of users seeded here end in a space with no surname after it.
        assertEquals("Meera Rao: Not responded", shown[0]);
        assertEquals("Anil : Going", shown[1]);
        assertEquals("Zoya : Not Going", shown[2]);

        // A freshly built card for position 1 is clicked, which must start ProfileActivity with
        // Anil's id under "argUserID".
        adapter.getView(1, null, grid).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anil, profile.getStringExtra("argUserID"));
    }

    @Test
    public void anInviteOnlyEventRefusesWhoIsNotInvited() {
        signIn("Meera", "female", true);
        StubServer server = server();
        String eventId;
        synchronized (server.store) {
            eventId = server.events.addEvent(user(server, "Kabir").get("id").getAsString(), "Private party",
                    hoursFromNow(24), hoursFromNow(27));
            server.events.events.get(eventId).addProperty("privacy", "INVITE");
        }
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        // The refusal dialog appears after the asynchronous load, so this waits until the latest
        // dialog is an OkGotItDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OkGotItDialog && ShadowDialog.getLatestDialog().isShowing());
        OkGotItDialog dialog = (OkGotItDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.event_privacy_not_invited_header), dialog.headerView.getText().toString());
        // Pressing OK on the dialog must finish the event page rather than leave it open.
        dialog.findViewById(R.id.okay_gotit_ok).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theFeedsNearbyEventsCardCountsThemOpensAndLinksToAll() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        StubServer server = server();
        synchronized (server.store) {
            String host = user(server, "Asha").get("id").getAsString();
            // Ids start with "near-" plus the user's id, which keeps them apart from other tests'
            // meetups and lets the filter below pick them out.
            MeetupsTest.meetup(server, "near-a" + me, host, "Lake walk");
            MeetupsTest.meetup(server, "near-b" + me, host, "Chai and chess");
        }
        // The meetups as the app fetches them, in the feed item that carries them.
        AtomicReference<JsonArray> fetched = new AtomicReference<>();
        // Page 1 is requested; a failure leaves fetched unset, so the wait below never sees a
        // result.
        FenrozaApiClient.getApi().getMeetups(1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                fetched.set(apiResponse.getAsJsonObject().getAsJsonArray("meetups"));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> fetched.get() != null);
        JsonArray near = new JsonArray();
        for (int i = 0; i < fetched.get().size(); i++) {
            // Keeps only meetups whose id starts with "near-", so the card should hold exactly the
            // two seeded here.
            if (fetched.get().get(i).getAsJsonObject().get("id").getAsString().startsWith("near-")) {
                near.add(fetched.get().get(i));
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", "FEED_MEETUPS");
        item.add("meetups", near);
        // false asks the card to start collapsed; the expand tap later writes true back into this
        // same object.
        item.addProperty("show_in_feed", false);
        JsonArray items = new JsonArray();
        items.add(item);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new MainFeedAdapter(activity, items, false, false, null));
        activity.setContentView(list);
        // Idling the main looper runs the pending layout, so the RecyclerView has attached its
        // first child before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        CityEventsView card = (CityEventsView) list.getChildAt(0);
        TextView seeAll = card.findViewById(R.id.textview_checkin_events_see_all);
        assertEquals(View.VISIBLE, card.eventsContainer.getVisibility());
        // The two meetups, then the card that plans one.
        assertEquals(3, card.eventsList.getAdapter().getItemCount());
        RecyclerView.Adapter meetups = card.eventsList.getAdapter();
        // Position 1 is created and bound directly through the adapter instead of reading a
        // laid-out child, because the list is GONE while the card is collapsed.
        RecyclerView.ViewHolder second = meetups.createViewHolder(card.eventsList, meetups.getItemViewType(1));
        meetups.bindViewHolder(second, 1);
        assertEquals("Chai and chess", ((TextView) second.itemView.findViewById(R.id.textview_feed_meetup_title)).getText().toString());
        // Collapsed, as the item says: the count and no list.
        assertEquals("02 ", seeAll.getText().toString());
        assertEquals(View.GONE, card.eventsList.getVisibility());

        // A finger on the header, which holds the label, the count and the arrow.
        tapCentre(card.findViewById(R.id.linearlayout_feed_meetup_list_header));
        assertEquals(View.VISIBLE, card.eventsList.getVisibility());
        // Expanding also stores the new state in the feed item, so show_in_feed now reads true.
        assertEquals(true, item.get("show_in_feed").getAsBoolean());

        // The see-all label must start MeetupsListActivity from the host activity.
        seeAll.performClick();
        assertEquals(MeetupsListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
