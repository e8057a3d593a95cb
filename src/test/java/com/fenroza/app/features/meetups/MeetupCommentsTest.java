/*
 * Robolectric tests drive the meetup screens against the stub server, with each API call running
 * as whoever signed in last. `call` makes an asynchronous Retrofit call blocking by polling until
 * its success callback has stored the answer. `row` forces a scroll, measure and layout so that a
 * RecyclerView position has a bound view, and `text` reads a TextView in a normalized form. The
 * first test builds a comment thread as three users and edits one stored comment in place. It then
 * opens the details screen as a fourth user and sends a comment. The second test builds a feed
 * item from fetched meetups and follows its last nested card to the meetups list.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.CityEventsView;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.MeetupCardView;
import com.fenroza.app.MeetupPlanCard;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MeetupAutomatedCard;
import com.fenroza.app.MeetupCommentAdapter;
import com.fenroza.app.MeetupCommentCard;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A meetup's comment thread (the server's comments as cards, a new one sent and shown), and the feed's meetup row. */
@RunWith(RobolectricTestRunner.class)
public class MeetupCommentsTest {

    /** Runs one call of the app's API as the signed-in user and waits for the server's answer. */
    private static JsonObject call(java.util.function.Consumer<Callback<ApiResponse>> request) {
        // A one-element array lets the anonymous callback hand its result back, since it can only
        // capture effectively final locals.
        final JsonObject[] answer = new JsonObject[1];
        request.accept(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse response, Response r) {
                answer[0] = response.getAsJsonObject();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed call raises an AssertionError carrying the RetrofitError rather than
                // leaving the answer empty.
                throw new AssertionError(error);
            }
        });
        // The answer stays null until `success` runs, so this returns only after the server has
        // replied.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The row at that adapter position once the list is laid out with it on screen. */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the row: the layout manager only knows views it has laid
        // out, so the list is measured to a fixed 1080×1920 and laid out before the lookup.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    @Test
    public void commentsFromTheServerShowAndANewOneIsSentAndShown() {
        StubServer server = LoginTestSupport.server();
        signIn("Asha", "female", true);
        // The returned `meetup_id` is the only handle on the meetup and is used by every later
        // call and by the intent.
        final String meetupId = call(cb -> FenrozaApiClient.getApi().createMeetup("Sunday hike", "walk", "7", "", "MEETUP", "",
                "18.5", "73.8", null, null, cb)).get("meetup_id").getAsString();
        // Switching user before each comment sets its author, which the assertions below check by
        // displayed name.
        signIn("Ravi", "male", true);
        call(cb -> FenrozaApiClient.getApi().createMeetupComment(meetupId, "[]", "Bring water", cb));
        signIn("Lena", "female", true);
        // The server's own note of a join stands in the thread as a system comment.
        String noteId = call(cb -> FenrozaApiClient.getApi().createMeetupComment(meetupId, "[]", "Lena joined the meetup", cb))
                .getAsJsonObject("comment").get("id").getAsString();
        // The flag is set on the stub's stored copy after creation, so the next fetch returns the
        // note as system-generated.
        for (JsonObject comment : server.chat.comments) {
            if (comment.get("id").getAsString().equals(noteId)) {
                comment.addProperty("is_system_generated", true);
            }
        }
        signIn("Mira", "female", true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetupDetailsActivity.class).putExtra("meetupId", meetupId);
        MeetupDetailsActivity activity = Robolectric.buildActivity(MeetupDetailsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.meetup_details_list);
        MeetupCommentAdapter adapter = (MeetupCommentAdapter) list.getAdapter();
        // The two comments sit at adapter positions 1 and 2, one past their index in `comments`,
        // because position 0 holds another row.
        waitFor(() -> adapter.comments.size() == 2);

        View ravi = row(list, 1);
        assertTrue(ravi instanceof MeetupCommentCard);
        assertEquals("Ravi Rao", text(ravi, R.id.textview_place_conv_user_name));
        assertEquals("Bring water", text(ravi, R.id.textview_place_conv_message));
        View joined = row(list, 2);
        assertTrue(joined instanceof MeetupAutomatedCard);
        assertEquals("Lena joined the meetup", text(joined, R.id.textview_place_conv_message));

        ((EditText) activity.findViewById(R.id.meetup_comment_input)).setText("See you at 7");
        activity.findViewById(R.id.meetup_comment_send).performClick();
        // The count reaching three shows the sent comment was added to the adapter, and the stub's
        // newest stored comment must be that same message for this meetup.
        waitFor(() -> adapter.comments.size() == 3);
        JsonObject sent = server.chat.comments.get(server.chat.comments.size() - 1);
        assertEquals(meetupId, sent.get("meetup_id").getAsString());
        assertEquals("See you at 7", sent.get("text").getAsString());
        // Position 3 is the third comment plus the one-row offset, and it carries the viewer's
        // name because Mira is signed in.
        View mine = row(list, 3);
        assertTrue(mine instanceof MeetupCommentCard);
        assertEquals("Mira Rao", text(mine, R.id.textview_place_conv_user_name));
        assertEquals("See you at 7", text(mine, R.id.textview_place_conv_message));
    }

    @Test
    public void theFeedsMeetupRowEndsWithThePlanCardThatOpensTheList() {
        signIn("Asha", "female", true);
        // These meetups are created as Asha, so Mira later fetches meetups she did not create.
        for (String title : new String[]{"Lake walk", "Chai and chess"}) {
            call(cb -> FenrozaApiClient.getApi().createMeetup(title, "walk", "7", "", "MEETUP", "", "18.5", "73.8", null, null, cb));
        }
        signIn("Mira", "female", true);
        // The feed item that carries the meetups, as the app fetches them.
        JsonObject item = new JsonObject();
        item.addProperty("type", "FEED_MEETUPS");
        // The `meetups` array from the API reply is copied into the feed item unchanged.
        item.add("meetups", call(cb -> FenrozaApiClient.getApi().getMeetups(1, cb)).getAsJsonArray("meetups"));
        item.addProperty("show_in_feed", true);
        JsonArray items = new JsonArray();
        items.add(item);
        // A plain Activity hosts a feed list built by hand, so only the adapter's rendering of
        // this one item is under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView feed = new RecyclerView(activity);
        feed.setLayoutManager(new LinearLayoutManager(activity));
        feed.setAdapter(new MainFeedAdapter(activity, items, false, false, null));
        activity.setContentView(feed);

        // Feed position 0 is the meetups row, and its nested `eventsList` holds the cards.
        RecyclerView meetups = ((CityEventsView) row(feed, 0)).eventsList;
        int count = item.getAsJsonArray("meetups").size();
        // The fetch may return more than the two meetups created here, so only a lower bound is
        // checked.
        assertTrue(count >= 2);
        assertTrue(row(meetups, count - 1) instanceof MeetupCardView);
        // With `count` meetups at positions 0 to count−1, the plan card is the extra row at
        // position `count`; for example, two meetups put it at position 2.
        View plan = row(meetups, count);
        assertTrue(plan instanceof MeetupPlanCard);
        plan.performClick();
        // The plan card's click starts its activity through the hosting Activity, so that
        // Activity's shadow records the intent.
        assertEquals(MeetupsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
