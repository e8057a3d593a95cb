/*
 * Robolectric tests for the lists of people tied to a post: the likers popup on a feed card, the
 * full likers list, and the list of users viewing a post. Sign-in, the stub server and polling
 * come from LoginTestSupport. The helper cardLikedBy builds a feed with one post by another user
 * and a chosen number of likers. It returns the bound card, and hands back the post and home
 * activity through one-element arrays. Popups are found by taking the newest view registered with
 * Robolectric's window manager shadow.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.posts.details.ListUserFollowingPostActivity;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StoryRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** The people around a post: who likes it (the feed card's popup and the full list) and who is viewing it. */
@RunWith(RobolectricTestRunner.class)
public class PostPeopleTest {

    /** Signs in Asha, opens the All feed holding a post by Ravi that the given number of others like, and returns its card. */
    private static FeedPostCardView cardLikedBy(int others, JsonObject[] post, HomeTabScreenActivity[] home) {
        // The post and the home activity are returned through the one-element arrays post[0] and
        // home[0], alongside the card returned directly.
        StubServer server = server();
        signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        JsonObject ravi = server.store.createUser("en");
        // The author is a different user from the signed-in Asha, so her click on the card is a
        // like of someone else's post.
        post[0] = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.recommend, "His", "a post by Ravi");
        for (int i = 0; i < others; i++) {
            JsonObject liker = server.store.createUser("en");
            liker.addProperty("first_name", "Liker" + i);
            // Each liker gets a distinct name, Liker0, Liker1 and so on, so the popup's name slots
            // can be checked by index.
            server.stories.like(post[0].get("id").getAsString(), liker.get("id").getAsString(), true);
        }
        // The stored num_likes is set to match the number of likes recorded above.
        post[0].addProperty("num_likes", others);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        home[0] = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        HomeTabScreenActivity activity = home[0];
        // Waits until the feed list exists, has an adapter and holds at least one content item.
        // Only then can the adapter bind the post below.
        waitFor(() -> activity.findViewById(R.id.my_feed_player_container) != null
                && ((RecyclerView) activity.findViewById(R.id.my_feed_player_container)).getAdapter() != null
                && ((MainFeedAdapter) ((RecyclerView) activity.findViewById(R.id.my_feed_player_container)).getAdapter()).getContentCount() >= 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_feed_player_container);
        MainFeedAdapter feed = (MainFeedAdapter) list.getAdapter();
        // The holder is created and bound by hand at the first content position, after any header
        // rows, rather than taken from the list's own layout.
        RecyclerView.ViewHolder holder = feed.createViewHolder(list, feed.getItemViewType(feed.getHeaderCount()));
        feed.bindViewHolder(holder, feed.getHeaderCount());
        // The card as it lies on the screen (the feed's pager is not laid out under Robolectric).
        activity.addContentView(holder.itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling lets the newly attached card run its queued layout and setup work before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return (FeedPostCardView) holder.itemView;
    }

    /** On a phone's screen density the like button lies far enough down the card for the popup above it. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void likingAPopularPostShowsItsLikersAndTheRestOpenTheList() {
        JsonObject[] post = new JsonObject[1];
        HomeTabScreenActivity[] home = new HomeTabScreenActivity[1];
        // Seven others like the post. The popup names five of them, so 7 − 5 = 2 remain, or 3 if
        // Asha's own like is already counted.
        FeedPostCardView card = cardLikedBy(7, post, home);
        // The popup preference is written after the card is built and before the click that is
        // expected to open it.
        AppPrefs.editor.putBoolean("KEY_SHOW_LIKES_POPUP", true).commit();
        card.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        // The newest window is taken as the popup, and the wait lasts until it contains the count
        // link.
        waitFor(() -> windows(home[0]).get(windows(home[0]).size() - 1).findViewById(R.id.tv_total_liked_user_count) != null);
        View popup = windows(home[0]).get(windows(home[0]).size() - 1);
        // Five of the others show; the link counts the rest (with or without this like, which is
        // sent beside the popup's fetch).
        assertEquals("Liker0", ((TextView) popup.findViewById(R.id.tv_post_liker_name1)).getText().toString());
        assertEquals("Liker4", ((TextView) popup.findViewById(R.id.tv_post_liker_name5)).getText().toString());
        TextView rest = popup.findViewById(R.id.tv_total_liked_user_count);
        assertTrue(Arrays.asList("+2", "+3").contains(rest.getText().toString()));
        rest.performClick();
        // Clicking the remainder link must start the likers list for this post, read back as the
        // next activity the home screen started.
        Intent next = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(ListUserFollowingPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post[0].get("id").getAsString(), next.getStringExtra("postId"));
    }

    @Test
    public void theLikeCountListsEveryLiker() {
        JsonObject[] post = new JsonObject[1];
        HomeTabScreenActivity[] home = new HomeTabScreenActivity[1];
        // Two others like the post. Asha's like below brings the server's likers for it to three.
        FeedPostCardView card = cardLikedBy(2, post, home);
        StubServer server = server();
        String postId = post[0].get("id").getAsString();
        card.findViewById(R.id.imageview_feed_post_like_icon_click).performClick();
        // Waiting on the server's liker list ensures the like has been stored before the list
        // screen fetches likers.
        waitFor(() -> server.stories.likers.get(postId).size() == 3);
        card.findViewById(R.id.textview_feed_post_like_count).performClick();
        Intent intent = shadowOf(home[0]).getNextStartedActivity();

        // The started intent is fed into a real ListUserFollowingPostActivity so its own fetch and
        // rendering are exercised.
        ListUserFollowingPostActivity likers = Robolectric.buildActivity(ListUserFollowingPostActivity.class, intent).setup().get();
        RecyclerView list = likers.findViewById(R.id.activity_post_following_listview);
        // Waits for at least four rows for the three likers. The heading must then read "(3)", and
        // the title settles to the post_following_title string.
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        assertEquals("(3)", ((TextView) likers.findViewById(R.id.activity_post_following_count)).getText().toString());
        waitFor(() -> likers.getString(R.string.post_following_title).equals(
                ((TextView) likers.findViewById(R.id.activity_post_following_title)).getText().toString()));
    }

    @Test
    public void theViewersBarOfAPostListsWhoIsInItsRoom() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        SessionState.currentUser = new User(me);
        JsonObject ravi = server.store.createUser("en");
        String postId = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.question, "Best cafe?", "In town").get("id").getAsString();
        // A LinkedHashMap keeps insertion order, which is why Ravi and then Meena are expected as
        // the first two rows.
        LinkedHashMap<String, JsonObject> room = new LinkedHashMap<>();
        for (String name : new String[]{"Ravi", "Meena"}) {
            JsonObject viewer = server.store.createUser("en");
            viewer.addProperty("first_name", name);
            room.put(viewer.get("id").getAsString(), viewer);
        }
        // The room is registered under "post_" followed by the post id. The same map object is
        // shared with the stub, so the test can watch it change.
        StoryRoutes.ROOMS.put("post_" + postId, room);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // The viewers bar is clicked only once the screen has loaded its post.
        waitFor(() -> detail.post != null);
        detail.findViewById(R.id.online_users_top_bar).performClick();
        Intent viewing = shadowOf(detail).getNextStartedActivity();
        assertEquals(postId, viewing.getStringExtra("KEY_ARG_POST_ID"));

        ListUserViewingPostActivity list = Robolectric.buildActivity(ListUserViewingPostActivity.class, viewing).setup().get();
        // Opening the list joins this user to the post's room over the socket.
        waitFor(() -> room.containsKey(me.get("id").getAsString()));
        RecyclerView users = list.findViewById(R.id.activity_post_following_listview);
        PeopleRecyclerAdapter adapter = (PeopleRecyclerAdapter) users.getAdapter();
        // At least two users are needed before the first two rows can be checked by name.
        waitFor(() -> adapter.users.size() >= 2);
        assertEquals("Ravi", adapter.users.get(0).firstName);
        assertEquals("Meena", adapter.users.get(1).firstName);
        assertEquals("People currently viewing this post", ((TextView) list.findViewById(R.id.activity_post_following_title)).getText().toString());
    }

    /**
     * Returns every view Robolectric's window manager shadow holds for this context. Callers take
     * the last one as the most recently shown popup or sheet.
     */
    private static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
