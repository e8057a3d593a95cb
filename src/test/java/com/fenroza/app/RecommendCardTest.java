/*
 * Drives the home feed on the stub server. After a like on a recommendation, a repost card for it
 * appears four rows further down. Sending that card with a note puts the signed-in user's repost
 * in its place. bind creates and binds holders directly on the adapter, so rows can be clicked
 * without a laid-out list.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

/** Liking a recommendation in the feed offers it again a few cards down, to repost with a note of one's own. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCardTest {

    /**
     * Content rows are counted after the adapter's headers, so row 0 is the first content item,
     * not adapter position 0.
     */
    private static RecyclerView.ViewHolder bind(MainFeedAdapter feed, RecyclerView list, int row) {
        int position = feed.getHeaderCount() + row;
        RecyclerView.ViewHolder holder = feed.createViewHolder(list, feed.getItemViewType(position));
        feed.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void likedRecommendationIsRepostedWithANote() throws Exception {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        String ravi = server.store.createUser("en").get("id").getAsString();
        // A second user makes seven recommendations in all; the one added last is the one liked
        // below.
        for (int i = 1; i <= 6; i++) {
            FeedRoutes.addPost(server, ravi, PostType.recommend, "Film " + i, "text " + i);
        }
        JsonObject liked = FeedRoutes.addPost(server, ravi, PostType.recommend, "The Lunchbox", "A quiet film");
        // The home screen is opened with its keyWhichTab extra set to 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        // Polls until the feed list exists and has an adapter, and that adapter reports eight
        // content items.
        waitFor(() -> home.findViewById(R.id.my_feed_player_container) != null
                && ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter() != null
                && ((MainFeedAdapter) ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter()).getContentCount() == 8);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.my_feed_player_container);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();

        // The like puts the post's repost card four places down; the feed keeps all its posts.
        ((FeedPostCardView) bind(feed, list, 0).itemView).findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        assertEquals(9, feed.getContentCount());
        // Content view type 0 at row 4 is the type the inserted card is checked for.
        assertEquals(0, feed.getContentItemViewType(4));
        RecommendCardView card = (RecommendCardView) bind(feed, list, 4).itemView;
        assertEquals("The Lunchbox", card.titleTextView.getText().toString());

        ((EditText) card.findViewById(R.id.description_edit_text)).setText("Saw it twice, still lovely");
        // Sending is asynchronous, so the test waits until row 4 of feedItems becomes a FEED_POST.
        card.findViewById(R.id.post_action_send).performClick();
        // The repost is mine, with my note, and takes the card's place in the feed.
        waitFor(() -> feed.feedItems.get(4).getAsJsonObject().get("type").getAsString().equals("FEED_POST"));
        JsonObject repost = feed.feedItems.get(4).getAsJsonObject().getAsJsonObject("post");
        assertEquals("Saw it twice, still lovely", repost.get("text").getAsString());
        assertEquals(me, repost.getAsJsonObject("created_by").get("id").getAsString());
        // The title is read from the server's copy of the repost, and the image must be the liked
        // post's own.
        assertEquals("The Lunchbox", server.login.post(repost.get("id").getAsString()).get("title").getAsString());
        assertEquals(liked.get("image").getAsString(), repost.get("image").getAsString());
    }
}
