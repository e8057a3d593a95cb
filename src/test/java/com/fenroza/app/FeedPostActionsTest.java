/*
 * Drives the home screen's All feed against a stub server under Robolectric, acting on post cards
 * and checking both the card's views and the server's stored JSON. card builds and binds a row's
 * holder straight through the adapter, and menu fires one item of a card's popup menu. The first
 * test creates one post by the signed-in user and one by another user, waits for the feed, then
 * runs like, unlike, likers, comment, share, follow, report and delete in order. The second test
 * gives a post a second topic and checks which topic the card shows.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.openFeed;
import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.features.feed.FeedViewPager;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.posts.details.ListUserFollowingPostActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Acting on posts of the All feed: like and unlike, likers, inline comment, WhatsApp, follow, report, delete own. */
@RunWith(RobolectricTestRunner.class)
public class FeedPostActionsTest {

    /** The All feed's card at that row, bound as the list binds it. */
    private static FeedPostCardView card(MainFeedAdapter feed, RecyclerView list, int row) {
        // Header rows come before the posts in the adapter, so a post row is offset by the header
        // count; with one header, row 0 is adapter position 1.
        int position = feed.getHeaderCount() + row;
        // The holder is created and bound by hand rather than laid out by the RecyclerView, so a
        // card is available for any row without scrolling.
        RecyclerView.ViewHolder holder = feed.createViewHolder(list, feed.getItemViewType(position));
        feed.bindViewHolder(holder, position);
        // The cast holds only for post rows; a row of another view type would throw
        // ClassCastException here.
        return (FeedPostCardView) holder.itemView;
    }

    /**
     * Clicks the card's menu icon and then calls the shown popup's item listener directly with the
     * item found by id, so the click must have shown a popup for getLatestPopupMenu to return it.
     */
    private static void menu(FeedPostCardView card, int item) {
        card.findViewById(R.id.imageview_feed_post_report_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void likeCommentShareFollowReportAndDeleteFromTheFeed() throws Exception {
        StubServer server = server();
        // The signed-in user's id is kept to look up the follow and report records the server
        // files under it.
        String me = signIn("Asha", "female", true).get("id").getAsString();
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        String raviId = ravi.get("id").getAsString();
        // The user's own post is added first and the other user's second, so with the newest first
        // the other user's post is row 0 and the own post is row 1.
        JsonObject mine = FeedRoutes.addPost(server, me, PostType.recommend, "Mine", "my own post");
        JsonObject his = FeedRoutes.addPost(server, raviId, PostType.recommend, "His", "a post by Ravi");
        // Tab extra 2 opens the home screen on the All feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        // The list, its adapter and the first page all arrive after setup, so each is checked for
        // null before the content count is read.
        waitFor(() -> home.findViewById(R.id.my_feed_player_container) != null
                && ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter() != null
                && ((MainFeedAdapter) ((RecyclerView) home.findViewById(R.id.my_feed_player_container)).getAdapter()).getContentCount() == 3);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.my_feed_player_container);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();
        // Row 0 is the other user's post, which the like, comment, share, follow and report steps
        // all act on.
        FeedPostCardView card = card(feed, list, 0);
        TextView likes = (TextView) card.findViewById(R.id.textview_feed_post_like_count);

        // Like, then unlike: the count on the card and on the server.
        card.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        // The card's count changes at once, while the server's count is polled afterwards because
        // the request completes later.
        assertEquals("1", likes.getText().toString());
        // The post object returned by addPost is the one the server updates, so its counters can
        // be polled directly.
        waitFor(() -> his.get("num_likes").getAsInt() == 1);
        // A second click on the same icon undoes the like, taking both counts back to zero.
        card.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        assertEquals("0", likes.getText().toString());
        waitFor(() -> his.get("num_likes").getAsInt() == 0);
        // The count opens the list of likers.
        likes.performClick();
        // getNextStartedActivity consumes the intent it returns, so the share step below sees only
        // the intent that sharing starts.
        Intent likers = shadowOf(home).getNextStartedActivity();
        assertEquals(ListUserFollowingPostActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals(his.get("id").getAsString(), likers.getStringExtra("postId"));

        // A comment written under the post reaches it.
        card.findViewById(R.id.linearlayout_write_comment_section).performClick();
        ((EditText) card.findViewById(505)).setText("Great pick, watching it tonight");
        card.findViewById(R.id.send_comment).performClick();
        waitFor(() -> his.get("num_comments").getAsInt() == 1);

        // Sharing goes to WhatsApp with the post's link.
        card.findViewById(R.id.imageview_feed_post_whatsap_icon).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        // The package is set on the intent so that it goes to WhatsApp rather than to a chooser.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\n"));

        // Another's post: follow its creator, report it.
        menu(card, R.id.follow_user);
        // following maps a follower's id to the ids they follow; the containsKey check comes first
        // because get returns null until the first follow.
        waitFor(() -> server.people.following.containsKey(me) && server.people.following.get(me).contains(raviId));
        menu(card, R.id.report_post);
        // Reporting waits for a confirmation dialog, and its yes button sends the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> server.stories.reportedPosts.containsKey(me));
        // reportedPosts maps a reporter's id to a list, and the first entry must be the reported
        // post's id.
        assertEquals(his.get("id").getAsString(), server.stories.reportedPosts.get(me).get(0));

        // My own post: delete it.
        FeedPostCardView own = card(feed, list, 1);
        // The delete item is used on row 1, the user's own post.
        menu(own, R.id.delete_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The server's lookup returns null once the post is removed, which ends the wait.
        waitFor(() -> server.login.post(mine.get("id").getAsString()) == null);
        assertNull(server.login.post(mine.get("id").getAsString()));
    }

    /** A recommendation for more than one kind of people shows in the feed under its topic. */
    @Test
    public void aPostForSeveralKindsOfPeopleShowsItsTopic() throws Exception {
        StubServer server = server();
        signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        JsonObject post = FeedRoutes.addPost(server, server.store.createUser("en").get("id").getAsString(), PostType.recommend, "Dune", "a long read");
        // The copy of the first topic entry is changed and appended, so the post carries two kinds
        // of people while the first entry stays as it was.
        JsonObject books = post.getAsJsonArray("people_to_meet").get(0).getAsJsonObject().deepCopy();
        books.addProperty("id", "22");
        books.addProperty("name", "Books");
        post.getAsJsonArray("people_to_meet").add(books);
        RecyclerView list = openFeed(2);
        FeedPostCardView card = card((MainFeedAdapter) list.getAdapter(), list, 0);
        // The card shows the first entry's topic, "Movies", not the appended "Books".
        assertEquals("Movies", ((TextView) card.findViewById(R.id.textview_feed_post_topic)).getText().toString());
        // The other case here counts the feed's posts.
        server.login.posts.remove(post);
    }
}
