/*
 * Robolectric tests that sign in against a stub server, seed polls, votes and events through
 * FeedRoutes and the store, then walk from one screen to the next. Each step builds a screen, uses
 * waitFor until the asynchronous server data reaches an adapter or a view, clicks a view, takes
 * the intent that click started from the shadow activity, and builds the next activity from that
 * intent. The card and laidOut helpers force measure and layout, because nothing lays the views
 * out in these tests. Asserts read the store's JsonObjects directly, since the stub server updates
 * them in place when a vote arrives.
 */
package com.fenroza.app.features.polls;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.PollCardView;
import com.fenroza.app.UserMatchView;
import com.fenroza.app.features.events.details.EventCommentsActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The poll screens started from a poll card, a profile's topic row and the like. */
@RunWith(RobolectricTestRunner.class)
public class PollScreensTest {

    /**
     * Returns the option object at that index of the poll's "options" array, which is what
     * FeedRoutes.vote takes; an index past the array's end throws.
     */
    private static JsonObject option(JsonObject poll, int index) {
        return poll.getAsJsonArray("options").get(index).getAsJsonObject();
    }

    /** The poll card at that content position of a list with one header, laid out. */
    private static PollCardView card(RecyclerView list, int position) {
        // An exact 1080 by 9000 size lets the RecyclerView attach enough rows; findViewByPosition
        // only returns attached children, so without measure and layout it would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        // The one header shifts content positions by one: content row 0 is adapter position 1. The
        // cast fails if that row is not a poll card.
        return (PollCardView) list.getLayoutManager().findViewByPosition(position + 1);
    }

    @Test
    public void aPollsVoteCountListsTheUsersWhoAnsweredIt() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        JsonObject other = server.store.createUser("en");
        JsonObject poll = FeedRoutes.addPoll("Rain or sun?", "Rain", "Sun");
        FeedRoutes.vote(option(poll, 0), me.get("id").getAsString());
        FeedRoutes.vote(option(poll, 1), other.get("id").getAsString());
        // The poll's content row is its id minus one, so the poll with id 3 is content row 2.
        int row = poll.get("id").getAsInt() - 1;

        PollsActivity polls = Robolectric.buildActivity(PollsActivity.class).setup().get();
        // The list fills from the server asynchronously, so the test waits until the row exists
        // before laying it out.
        waitFor(() -> polls.questionAdapter.items.size() > row);
        // Tapping the card's vote count starts the answered-users screen; the next line takes that
        // intent.
        card(polls.findViewById(R.id.question_list), row).findViewById(R.id.opinion_count_view).performClick();
        Intent started = shadowOf(polls).getNextStartedActivity();
        ListUserAnsweredPollActivity screen = Robolectric.buildActivity(ListUserAnsweredPollActivity.class, started).setup().get();

        // The adapter and the count text arrive separately, so both are waited on. The check uses
        // at least two items because the adapter may hold entries without an id, which the loop
        // below skips.
        waitFor(() -> screen.adapter.items.size() >= 2
                && "2".equals(((TextView) screen.findViewById(R.id.activity_poll_opinions_count)).getText().toString()));
        assertEquals("'Rain or sun?'", ((TextView) screen.findViewById(R.id.activity_poll_text)).getText().toString());
        Set<String> users = new HashSet<>();
        for (JsonElement user : screen.adapter.items) {
            if (user.getAsJsonObject().has("id")) users.add(user.getAsJsonObject().get("id").getAsString());
        }
        // The answers are compared as sets of user ids, so the order the server lists them in does
        // not matter.
        assertEquals(new HashSet<>(java.util.Arrays.asList(me.get("id").getAsString(), other.get("id").getAsString())), users);
    }

    @Test
    public void aPollNobodyAnsweredShowsNoAnswersYet() {
        signIn("Asha", "female", true);
        // The row is again the new poll's id minus one.
        int row = FeedRoutes.addPoll("Tea or coffee?", "Tea", "Coffee").get("id").getAsInt() - 1;
        PollsActivity polls = Robolectric.buildActivity(PollsActivity.class).setup().get();
        waitFor(() -> polls.questionAdapter.items.size() > row);
        card(polls.findViewById(R.id.question_list), row).findViewById(R.id.opinion_count_view).performClick();
        ListUserAnsweredPollActivity screen = Robolectric.buildActivity(ListUserAnsweredPollActivity.class,
                shadowOf(polls).getNextStartedActivity()).setup().get();

        // The empty first page shows the placeholder, though the next page was asked for before it came.
        waitFor(() -> screen.findViewById(R.id.no_following).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTopicRowOfAProfileOpensItsPollsToVoteAndShowsTheMatch() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        JsonObject other = server.store.createUser("en");
        other.addProperty("first_name", "Ravi");
        // Both users follow the same topics, which gives the match view a topic row to show.
        me.addProperty("followed_topics", "1,2");
        other.addProperty("followed_topics", "1,2");
        String otherId = other.get("id").getAsString();
        JsonObject first = FeedRoutes.addPoll("Books or films?", "Books", "Films");
        JsonObject second = FeedRoutes.addPoll("Early or late?", "Early", "Late");
        // The other user picks the first option on the first poll and the second option on the
        // second poll. The later votes are set against these.
        FeedRoutes.vote(option(first, 0), otherId);
        FeedRoutes.vote(option(second, 1), otherId);

        // A plain activity hosts the match view so that its click has an activity to start the
        // next screen from.
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        UserMatchView match = new UserMatchView(profile, otherId);
        profile.setContentView(match);
        // The improve button is only present once the match data has loaded, so it is null until
        // then.
        waitFor(() -> match.findViewById(R.id.fragment_user_profile_interest_improve) != null);
        match.findViewById(R.id.fragment_user_profile_interest_improve).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        UserTopicPollsActivity screen = Robolectric.buildActivity(UserTopicPollsActivity.class, started).setup().get();

        // Only the polls that user answered in the topic are listed.
        waitFor(() -> screen.adapter.items.size() >= 2 && screen.matchPercentView.getText().length() > 0);
        assertEquals(first.get("id").getAsString(), screen.adapter.items.get(0).getAsJsonObject()
                .getAsJsonObject("poll").get("id").getAsString());
        assertEquals(second.get("id").getAsString(), screen.adapter.items.get(1).getAsJsonObject()
                .getAsJsonObject("poll").get("id").getAsString());
        assertEquals("Improve match with Ravi", ((TextView) screen.findViewById(R.id.improve_match_user_title)).getText().toString());
        // No poll answered by both yet; voting on both counts on the server, and the match fetched
        // again is the one poll of the two answered alike.
        assertEquals("0%", screen.matchPercentView.getText().toString());
        // Voting the first option (Books) on the first poll matches the other user's answer.
        card(screen.matchList, 0).<android.view.ViewGroup>findViewById(R.id.opinions_layout).getChildAt(0).findViewById(R.id.opinion_layout).performClick();
        // The vote has reached the server once the store's total for that poll is 2.
        waitFor(() -> first.get("total_votes").getAsInt() == 2);
        // The text is cleared so that the wait below needs a match fetched after the second vote,
        // not the value left from the first.
        screen.matchPercentView.setText("");
        // The first option (Early) on the second poll differs from the other user's Late, so one
        // of the two polls is answered alike: 50%.
        card(screen.matchList, 1).<android.view.ViewGroup>findViewById(R.id.opinions_layout).getChildAt(0).findViewById(R.id.opinion_layout).performClick();
        waitFor(() -> second.get("total_votes").getAsInt() == 2 && screen.matchPercentView.getText().length() > 0);
        assertEquals("50%", screen.matchPercentView.getText().toString());
    }

    /** The view with that id once the screen is laid out, null while it is not there. */
    private static View laidOut(Activity activity, int id) {
        // The whole window is measured and laid out at a fixed 1080 by 1920 so that views attached
        // only on layout, such as list rows, can be found.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity.findViewById(id);
    }

    @Test
    public void anEventsCommentsAskForTheTopicsPollsBeforeAMention() {
        StubServer server = server();
        signIn("Meera", "female", true);
        FeedRoutes.addPoll("Chess or carrom?", "Chess", "Carrom");
        FeedRoutes.addPoll("Indoor or outdoor?", "Indoor", "Outdoor");
        JsonObject host = server.store.createUser("en");
        // A US locale keeps the digits and separators fixed. The event starts in 20 hours and ends
        // in 22.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String eventId = server.events.addEvent(host.get("id").getAsString(), "Board games",
                format.format(new Date(System.currentTimeMillis() + 20 * 3600000L)),
                format.format(new Date(System.currentTimeMillis() + 22 * 3600000L)));
        EventCommentsActivity page = Robolectric.buildActivity(EventCommentsActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        // The comment input shows only once the event page has loaded.
        waitFor(() -> page.findViewById(R.id.comment_edit_text_holder).getVisibility() == View.VISIBLE);
        ((EditText) page.findViewById(R.id.comment_edit_text)).setText("Who else is coming?");
        page.findViewById(R.id.comment_action_send).performClick();
        // The send has reached the server once the count reads "1 Comments".
        waitFor(() -> "1 Comments".equals(((TextView) page.findViewById(R.id.meta_count_text)).getText().toString()));
        // The reply button sits in a comment row, so it exists only after a layout with the
        // comment present.
        waitFor(() -> laidOut(page, R.id.activity_post_detail_comment_reply) != null);

        // The topic's polls are not answered yet: replying offers the polls first.
        page.findViewById(R.id.activity_post_detail_comment_reply).performClick();
        // Yes on the popup starts the topic polls screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cannot_post_popup_yes).performClick();
        ShadowActivity.IntentForResult toPolls = shadowOf(page).getNextStartedActivityForResult();
        // If the extra is missing, left is 0 and the voting loop does not run.
        int left = toPolls.intent.getIntExtra("argPollsLeftToAnswer", 0);
        MinTopicPollsActivity polls = Robolectric.buildActivity(MinTopicPollsActivity.class, toPolls.intent).setup().get();
        // The title view is checked for null because it is set only once the polls screen has the
        // topic.
        waitFor(() -> polls.adapter.items.size() >= left && polls.titleView != null);
        assertEquals("Answer at least " + left + " questions in 'Topic 1'", polls.titleView.getText().toString());
        assertEquals(View.GONE, polls.findViewById(R.id.improve_match_done).getVisibility());
        RecyclerView list = polls.findViewById(R.id.activity_topic_polls_listview);
        // Each pass votes the first option on card i. The remaining count drops by one each time:
        // with left at 3, it shows "2 remaining" after i=0 and "1 remaining" after i=1. No wait
        // follows the last vote, because the counter is then hidden, which the wait after the loop
        // checks.
        for (int i = 0; i < left; i++) {
            card(list, i).<android.view.ViewGroup>findViewById(R.id.opinions_layout).getChildAt(0)
                    .findViewById(R.id.opinion_layout).performClick();
            String remaining = (left - i - 1) + " remaining";
            if (i < left - 1) {
                waitFor(() -> remaining.equals(((TextView) polls.findViewById(R.id.improve_polls_remaining)).getText().toString()));
            }
        }
        waitFor(() -> polls.findViewById(R.id.improve_polls_remaining).getVisibility() == View.GONE);
        assertEquals("Done", ((TextView) polls.findViewById(R.id.improve_match_done)).getText().toString());
        assertEquals(View.VISIBLE, polls.findViewById(R.id.improve_match_done).getVisibility());
        polls.findViewById(R.id.improve_match_done).performClick();
        // A default of -1 tells a missing extra apart from the expected 0 polls left.
        assertEquals(0, shadowOf(polls).getResultIntent().getIntExtra("polls_left_to_answer", -1));

        // Back on the comments, the reply now mentions the author.
        shadowOf(page).receiveResult(toPolls.intent, shadowOf(polls).getResultCode(), shadowOf(polls).getResultIntent());
        page.findViewById(R.id.activity_post_detail_comment_reply).performClick();
        // No new activity for a result means the reply no longer sends the user to the polls.
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
        assertEquals(true, ((EditText) page.findViewById(R.id.comment_edit_text)).getText().toString().contains("Meera"));
    }
}
