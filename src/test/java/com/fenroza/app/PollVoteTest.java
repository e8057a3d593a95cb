/*
 * Tests poll voting through PollsAdapter against a StubServer. A poll is added on the server, a
 * deep copy is shown as the only row of a RecyclerView, and taps on option rows of the bound
 * PollCardView send votes. Routes listed in server.down fail, so the test can check that a failed
 * first vote and a failed removal of the earlier vote leave the card unchanged. After each
 * successful tap it waits for a listener event. It then compares the shown poll and the server's
 * poll.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Voting on a poll card, and changing the vote to another option. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PollVoteTest {

    @Test
    public void voteCountsAndAChangedVoteMoves() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preferences are initialised before the session cookie is stored in them, so requests
        // carry the new user's session.
        AppPrefs.init(activity);
        JsonObject user = server.store.createUser("en");
        AppPrefs.setCookie(server.store.openSession(user.get("id").getAsString()));
        JsonObject serverPoll = FeedRoutes.addPoll("Best film of the year?", "Dune", "Oppenheimer");

        JsonArray items = new JsonArray();
        JsonObject row = new JsonObject();
        // A deep copy keeps the shown poll and the server's poll separate, so the asserts can
        // check each one.
        row.add("poll", serverPoll.deepCopy());
        items.add(row);
        final List<String> events = new ArrayList<>();
        PollsAdapter adapter = new PollsAdapter(activity, items, new PollsAdapter.PollListener() {
            @Override
            public void onVoteChanged(Long pollId) {
                events.add("changed " + pollId);
            }

            @Override
            public void onVoteSubmitted(Long pollId) {
                events.add("submitted " + pollId);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling lays out the list and binds its one row, so child 0 is the card.
        shadowOf(Looper.getMainLooper()).idle();
        PollCardView card = (PollCardView) list.getChildAt(0);

        // A first vote that the server fails leaves the poll unvoted with no votes.
        server.down.add("POST /_vote");
        // Option rows are children of optionsLayout in order, so child 1 is the second option.
        card.optionsLayout.getChildAt(1).findViewById(R.id.opinion_layout).performClick();
        // A failed vote sends no event to wait for, so the test waits a fixed second before
        // checking that nothing changed.
        long voteSent = System.nanoTime();
        waitFor(() -> System.nanoTime() - voteSent > 1_000_000_000L);
        // Clears the failing route before the next taps so they reach the server.
        server.down.clear();
        // Both values are read from the card's poll and joined into one string so a single assert
        // checks them together.
        assertEquals("0 false", card.poll.get("total_votes").getAsInt() + " " + card.poll.get("is_voted").getAsBoolean());

        // A first vote for the second option.
        card.optionsLayout.getChildAt(1).findViewById(R.id.opinion_layout).performClick();
        // The first event is the submit.
        waitFor(() -> events.size() == 1);
        JsonObject shown = items.get(0).getAsJsonObject().getAsJsonObject("poll");
        assertEquals(1, shown.get("total_votes").getAsInt());
        assertEquals(1, shown.getAsJsonArray("options").get(1).getAsJsonObject().get("votes").getAsInt());
        // The server's poll counts the vote as well.
        assertEquals(1, serverPoll.get("total_votes").getAsInt());

        // A change whose removal of the earlier vote the server fails keeps that vote and the total.
        server.down.add("POST /_revert");
        // Tapping the other option while already voted is the change path; with removal failing,
        // the card keeps its total of 1 and stays voted.
        card.optionsLayout.getChildAt(0).findViewById(R.id.opinion_layout).performClick();
        long revertSent = System.nanoTime();
        waitFor(() -> System.nanoTime() - revertSent > 1_000_000_000L);
        server.down.clear();
        assertEquals("1 true", card.poll.get("total_votes").getAsInt() + " " + card.poll.get("is_voted").getAsBoolean());

        // Changing to the first option moves the vote; the total stays one.
        card.optionsLayout.getChildAt(0).findViewById(R.id.opinion_layout).performClick();
        waitFor(() -> events.size() == 2);
        String id = serverPoll.get("id").getAsString();
        // Events in order: the submit, then the change, both carrying the poll's id.
        assertEquals("[submitted " + id + ", changed " + id + "]", events.toString());
        shown = items.get(0).getAsJsonObject().getAsJsonObject("poll");
        assertEquals(1, shown.get("total_votes").getAsInt());
        // On screen and on the server, the one vote has moved from the second option to the first.
        assertEquals(1, shown.getAsJsonArray("options").get(0).getAsJsonObject().get("votes").getAsInt());
        assertEquals(0, shown.getAsJsonArray("options").get(1).getAsJsonObject().get("votes").getAsInt());
        assertEquals(1, serverPoll.getAsJsonArray("options").get(0).getAsJsonObject().get("votes").getAsInt());
        assertEquals(0, serverPoll.getAsJsonArray("options").get(1).getAsJsonObject().get("votes").getAsInt());
    }
}
