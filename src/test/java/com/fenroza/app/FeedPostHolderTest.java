package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.openFeed;
import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A YouTube post in the All feed gets the video card: play, like, unlike and an inline comment. */
@RunWith(RobolectricTestRunner.class)
public class FeedPostHolderTest {

    @Test
    public void aVideoPostInTheFeedIsLikedAndCommentedOn() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        SessionState.currentUser = new User(me);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        JsonObject text = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.recommend, "Read", "a post without a video");
        JsonObject video = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.recommend, "Watch", "the trailer");
        video.addProperty("preview_link", "https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        video.addProperty("is_video", true);
        RecyclerView list = openFeed(2);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();

        // Only the video post gets the video card, at its place in the feed (newest first).
        int position = feed.getHeaderCount();
        assertEquals(11, feed.getItemViewType(position));
        assertEquals(1, feed.getItemViewType(position + 1));
        RecyclerView.ViewHolder holder = feed.createViewHolder(list, feed.getItemViewType(position));
        feed.bindViewHolder(holder, position);
        FeedPostHolder card = (FeedPostHolder) holder;
        TextView likes = (TextView) card.itemView.findViewById(R.id.textview_feed_post_like_count);

        // The play button swaps the thumbnail for the player.
        card.itemView.findViewById(R.id.play_icon).performClick();
        assertEquals(View.GONE, card.itemView.findViewById(R.id.thumbnail).getVisibility());

        // Like, then unlike: the count on the card and on the server.
        card.itemView.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        assertEquals("1", likes.getText().toString());
        waitFor(() -> video.get("num_likes").getAsInt() == 1);
        card.itemView.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        assertEquals("0", likes.getText().toString());
        waitFor(() -> video.get("num_likes").getAsInt() == 0);

        // Too short a comment is refused; a longer one reaches the post.
        card.itemView.findViewById(R.id.linearlayout_write_comment_section).performClick();
        ((EditText) card.itemView.findViewById(505)).setText("Wow");
        card.itemView.findViewById(R.id.send_comment).performClick();
        assertEquals("Enter at least 3 character", ShadowToast.getTextOfLatestToast());
        ((EditText) card.itemView.findViewById(505)).setText("Great trailer, booking tickets");
        card.itemView.findViewById(R.id.send_comment).performClick();
        waitFor(() -> video.get("num_comments").getAsInt() == 1);
        assertEquals(0, text.get("num_comments").getAsInt());
    }

    /** Liking a recommendation offers it again a few cards down; a video post below it still shows itself. */
    @Test
    public void aVideoPostBelowAnOfferedRepostShowsItself() {
        StubServer server = server();
        signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        String ravi = server.store.createUser("en").get("id").getAsString();
        JsonObject video = FeedRoutes.addPost(server, ravi, PostType.recommend, "Watch", "the trailer");
        video.addProperty("preview_link", "https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        video.addProperty("is_video", true);
        for (int i = 1; i <= 5; i++) {
            FeedRoutes.addPost(server, ravi, PostType.recommend, "Film " + i, "text " + i);
        }
        RecyclerView list = openFeed(7);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();
        RecyclerView.ViewHolder first = feed.createViewHolder(list, feed.getItemViewType(feed.getHeaderCount()));
        feed.bindViewHolder(first, feed.getHeaderCount());
        first.itemView.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();

        // The repost card goes in four places down, so the video moves from row 5 to row 6.
        int position = feed.getHeaderCount() + 6;
        assertEquals(11, feed.getItemViewType(position));
        RecyclerView.ViewHolder holder = feed.createViewHolder(list, 11);
        feed.bindViewHolder(holder, position);
        assertEquals("Watch", ((TextView) holder.itemView.findViewById(R.id.textview_feed_post_title)).getText().toString());
    }
}
