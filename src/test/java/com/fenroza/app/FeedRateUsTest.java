/*
 * Checks the rate-us card in the All feed and on a post's detail screen, with the stub server's
 * user JSON recording each answer. The feed test finds the card as the last item of the first page
 * and walks the "not enjoying" branch to feedback and the "enjoying" branch to the store page. It
 * then reopens the feed and expects only posts. openFeed waits for the home's first page, and card
 * forces a layout so the RecyclerView makes the row's real view. The detail tests show the card on
 * a recommendation until a rating is given, and as the first comments footer on a request for
 * recommendations.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.features.feed.cardview.FeedRateUsCardView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The rate-us card, on the feed and on a post, until the user has answered it. */
@RunWith(RobolectricTestRunner.class)
public class FeedRateUsTest {

    /**
     * The two answers run in order on one card, and the final reopening depends on both having
     * reached the server.
     */
    @Test
    public void theFeedOffersTheCardUntilItIsAnswered() throws Exception {
        StubServer server = server();
        JsonObject user = signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        FeedRoutes.addPost(server, server.store.createUser("en").get("id").getAsString(), PostType.recommend, "Post 1", "text 1");
        HomeTabScreenActivity home = openFeed();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.my_feed_player_container);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();
        // The card ends the first page of posts.
        int row = feed.getContentCount() - 1;
        // feedItems holds one JSON object per content item, each with a type; with one post and
        // the card, the count is 2 and the card sits at index 1.
        assertEquals("SHOW_RATE_US", feed.feedItems.get(row).getAsJsonObject().get("type").getAsString());

        // "No, not enjoying" asks for feedback.
        FeedRateUsCardView card = card(list, feed.getHeaderCount() + row);
        // The card starts at the enjoying question.
        assertEquals(View.VISIBLE, card.enjoyingLayout.getVisibility());
        card.findViewById(R.id.textview_rate_us_enjoying_no).performClick();
        assertEquals(View.VISIBLE, card.feedbackLayout.getVisibility());
        // The feedback step's yes opens the feedback screen and records on the server that the
        // user does not like the app.
        card.findViewById(R.id.textview_rate_us_feedback_yes).performClick();
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // has is checked first because get returns null for a missing key and getAsBoolean would
        // then throw.
        waitFor(() -> user.has("likes_the_app") && !user.get("likes_the_app").getAsBoolean());
        // "Yes" shows the rating step instead, which opens this app's store page.
        card = card(list, feed.getHeaderCount() + row);
        card.findViewById(R.id.textview_rate_us_enjoying_yes).performClick();
        // The steps replace one another: the rating step shows and the feedback step is hidden.
        assertEquals(View.VISIBLE, card.ratingLayout.getVisibility());
        assertEquals(View.GONE, card.feedbackLayout.getVisibility());
        // The rating step's yes opens this app's store page and records both that the user likes
        // the app and that they rated it.
        card.findViewById(R.id.textview_rate_us_rating_yes).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.makefriends.status.video",
                shadowOf(home).getNextStartedActivity().getDataString());
        waitFor(() -> user.get("likes_the_app").getAsBoolean() && user.has("play_store_rated"));

        // Answered: the feed opened again holds posts alone.
        feed = (MainFeedAdapter) ((RecyclerView) openFeed().findViewById(R.id.my_feed_player_container)).getAdapter();
        // With the card gone the content count drops by one, from 2 to 1 in the one-post case, so
        // the old card index equals the new count.
        assertEquals(row, feed.getContentCount());
        // The last item is now a post where the card used to be.
        assertEquals("FEED_POST", feed.feedItems.get(row - 1).getAsJsonObject().get("type").getAsString());
    }

    /** The home's All feed, once its first page is in. */
    private static HomeTabScreenActivity openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        // Waits for any content, not a fixed count, so it serves feeds of any size.
        waitFor(() -> home.findViewById(R.id.my_feed_player_container) != null
                && ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter() != null
                && ((MainFeedAdapter) ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter()).getContentCount() > 0);
        return home;
    }

    /** The list's row at that position, laid out in the window. */
    private static FeedRateUsCardView card(RecyclerView list, int position) {
        // A scroll alone does not lay out rows, so the list is measured and laid out in a 1080 by
        // 1920 window to attach the row's view; findViewByPosition returns null for a row that is
        // not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (FeedRateUsCardView) list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * On a recommendation's detail screen the card is visible and is answered with one click, with
     * no steps before the rating.
     */
    @Test
    public void aPostAsksForARatingUntilOneIsGiven() throws Exception {
        StubServer server = server();
        JsonObject user = signIn("Ravi", "male", true);
        String postId = FeedRoutes.addPost(server, server.store.createUser("en").get("id").getAsString(),
                PostType.recommend, "Best book", "Read it").get("id").getAsString();
        // The post is chosen by the argPostId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // The post loads after setup, so the card is read only once post is set.
        waitFor(() -> post.post != null);
        View card = post.postCardView.findViewById(R.id.feedrateuscardview_post_details);
        assertEquals(View.VISIBLE, card.getVisibility());
        // One step at a time: the rating question's answers, not the other steps'.
        waitFor(() -> card.findViewById(R.id.textview_rate_us_rating_yes).isShown());
        assertFalse(card.findViewById(R.id.textview_rate_us_enjoying_yes).isShown() || card.findViewById(R.id.textview_rate_us_feedback_yes).isShown());
        card.findViewById(R.id.textview_rate_us_rating_yes).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.makefriends.status.video",
                shadowOf(post).getNextStartedActivity().getDataString());
        waitFor(() -> user.has("play_store_rated"));

        // Opened again, the post no longer asks.
        PostDetailActivity again = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // A new activity from the same intent loads the post again, and now that the server has
        // the rating, the card is hidden.
        waitFor(() -> again.post != null);
        assertEquals(View.GONE, again.postCardView.findViewById(R.id.feedrateuscardview_post_details).getVisibility());
    }

    /**
     * A request for recommendations places the card as the first footer of its comments list
     * rather than in the post card.
     */
    @Test
    public void aRequestForRecommendationsAsksBelowItsComments() {
        StubServer server = server();
        signIn("Ravi", "male", true);
        String postId = FeedRoutes.addPost(server, server.store.createUser("en").get("id").getAsString(),
                PostType.askRecommendation, "Best book", "Which one next?").get("id").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> post.commentsAdapter != null);
        // commentsAdapter is set only after loading, hence the wait before footers is read.
        assertTrue(post.commentsAdapter.footers.get(0) instanceof FeedRateUsCardView);
    }
}
