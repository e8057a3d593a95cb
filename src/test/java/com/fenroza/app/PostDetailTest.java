/*
 * Robolectric tests of the post detail screen against an in-process stub server. Each test signs a
 * user in by writing the server session cookie and user id into the app preferences and setting
 * SessionState.currentUser, then seeds a post, comments or likes. Only then does it launch
 * PostDetailActivity. The private waitFor helper carries every check that depends on async work:
 * it alternates short sleeps with draining the main looper, so server replies and posted UI
 * updates get a chance to land before the assertion.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.os.Looper;

import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** A post opened from the feed: its newest comments, and a comment the user adds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostDetailTest {

    /**
     * Polls the condition up to 3000 times, 20 ms apart, which is at most about 60 seconds. Each
     * round idles the main looper so callbacks queued by background replies run. The final
     * assertTrue turns a timeout into a test failure instead of a silent return.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * NATIVE graphics mode makes text measure at real sizes, so the card's height and the list
     * offsets checked below are meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // sizes text as drawn, for the card's height
    public void postShowsNewestCommentsAndTakesANewOne() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        user.addProperty("gender", "female");
        String userId = user.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(userId));
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).commit();
        SessionState.currentUser = new User(user);
        // Twelve comments are added in order 1 to 12, so "comment 12" is the newest. A ten-item
        // page then starts at "comment 3", which is 12 − 10 + 1.
        String postId = FeedRoutes.addPost(server, userId, PostType.recommend, "Best movie", "Watch it").get("id").getAsString();
        for (int i = 1; i <= 12; i++) {
            FeedRoutes.addComment(server, postId, userId, "comment " + i);
        }

        Intent intent = new Intent(app, PostDetailActivity.class).putExtra("argPostId", postId);
        final PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // Page 1 is the newest ten of the twelve comments, oldest of them first.
        waitFor(() -> activity.commentsAdapter != null && activity.commentsAdapter.getContentCount() == 10);
        assertEquals("comment 3", activity.commentsAdapter.getItem(0).get("text").getAsString());
        assertEquals("comment 12", activity.commentsAdapter.getItem(9).get("text").getAsString());
        // The post's card leaves the first comment on the first screen.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.postCommentsListView);
        // Position getHeaderCount() is the first comment row, after the post card header. Its view
        // must exist and its top must lie above the list's bottom edge, meaning it is visible
        // without scrolling.
        waitFor(() -> list.getLayoutManager().findViewByPosition(activity.commentsAdapter.getHeaderCount()) != null
                && list.getLayoutManager().findViewByPosition(activity.commentsAdapter.getHeaderCount()).getTop() < list.getHeight());

        // Blank input sends nothing.
        activity.commentInput.setText("   ");
        activity.submitComment();
        // A single idle, not waitFor, is used because the expected outcome is that nothing
        // changes. The server count stays at the 12 seeded above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, server.login.post(postId).get("num_comments").getAsInt());

        // The new comment shows last (the comments watch may reload the page meanwhile).
        activity.commentInput.setText("Loved the ending");
        activity.submitComment();
        // The newest comment is looked up at index getContentCount() − 1 each time rather than at
        // a fixed index, because a page reload can change the count while waiting.
        waitFor(() -> activity.commentsAdapter.getContentCount() > 0 && "Loved the ending".equals(activity.commentsAdapter
                .getItem(activity.commentsAdapter.getContentCount() - 1).get("text").getAsString()));
        // The twelve seeded comments plus the one just sent give 13.
        assertEquals(13, server.login.post(postId).get("num_comments").getAsInt());
    }

    @Test
    public void likeThenUnlikeCountsOnScreenAndOnServer() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Ravi");
        user.addProperty("gender", "male");
        String userId = user.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(userId));
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).commit();
        SessionState.currentUser = new User(user);
        JsonObject post = FeedRoutes.addPost(server, userId, PostType.recommend, "Best book", "Read it");
        String postId = post.get("id").getAsString();
        // The card is expected to start from this count of 2. After one like it should read 3, and
        // after unlike it should read 2 again.
        post.addProperty("num_likes", 2);
        FeedRoutes.addComment(server, postId, userId, "first");
        FeedRoutes.addComment(server, postId, userId, "second");

        final PostDetailActivity activity = PostDetailActionsTest.open(postId, 2);
        assertEquals("2", activity.postCardView.likesCountText.getText().toString());

        View like = activity.postCardView.findViewById(R.id.imageview_feed_post_like_icon_click);
        like.performClick();
        // The wait keys on the server's liked_by_user flag. The screen text and the server count
        // are then both checked, so the on-screen count and the stored count must agree.
        waitFor(() -> server.login.post(postId).get("liked_by_user").getAsBoolean());
        assertEquals("3", activity.postCardView.likesCountText.getText().toString());
        assertEquals(3, server.login.post(postId).get("num_likes").getAsInt());

        like.performClick();
        waitFor(() -> !server.login.post(postId).get("liked_by_user").getAsBoolean());
        assertEquals("2", activity.postCardView.likesCountText.getText().toString());
        assertEquals(2, server.login.post(postId).get("num_likes").getAsInt());
    }

    @Test
    public void anotherUsersCommentShowsOnTheOpenPost() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        String userId = server.store.createUser("en").get("id").getAsString();
        // Asha's cookie is kept so it can be put back after Ravi's request below.
        String cookie = server.store.openSession(userId);
        AppPrefs.setCookie(cookie);
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).commit();
        SessionState.currentUser = new User(server.store.users.get(userId));
        String postId = FeedRoutes.addPost(server, userId, PostType.recommend, "Best song", "Hear it").get("id").getAsString();
        FeedRoutes.addComment(server, postId, userId, "first");
        final PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(app, PostDetailActivity.class).putExtra("argPostId", postId)).setup().get();
        waitFor(() -> activity.commentsAdapter != null && activity.commentsAdapter.getContentCount() == 1);

        // Ravi comments from his own app, with his session.
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        // Swapping the stored cookie makes the following API call go out under Ravi's session. The
        // callbacks are empty because the test observes the result through the open screen
        // instead.
        AppPrefs.setCookie(server.store.openSession(ravi.get("id").getAsString()));
        FenrozaApiClient.getApi().createPostComment(postId, "On repeat here", "", "[]", new retrofit.Callback<ApiResponse>() {
            public void success(ApiResponse body, retrofit.client.Response response) {
            }

            public void failure(retrofit.RetrofitError error) {
            }
        });
        AppPrefs.setCookie(cookie);
        // The test never reloads the screen. The second comment appearing therefore shows that the
        // open post picks up comments made elsewhere.
        waitFor(() -> activity.commentsAdapter.getContentCount() == 2);
        assertEquals(2, server.login.post(postId).get("num_comments").getAsInt());
        JsonObject shown = activity.commentsAdapter.getItem(1);
        assertEquals("On repeat here", shown.get("text").getAsString());
        // The author's name comes from the first_name set on Ravi's user, so the comment must
        // carry its creator's profile.
        assertEquals("Ravi", shown.getAsJsonObject("created_by").get("first_name").getAsString());
    }
}
