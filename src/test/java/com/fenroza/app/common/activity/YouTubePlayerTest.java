/*
 * Follows a post's YouTube preview link from its detail screen into YouTubePlayerActivity on the
 * stub server. The player must show the post's title and like and comment counts. A like and a
 * comment sent from it must both reach the server. When a comment is refused because comments were
 * turned off, the send button must come back. Each server-side effect is awaited with waitFor
 * before the matching view text is checked.
 */
package com.fenroza.app.common.activity;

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
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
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

/** A post's YouTube link opens the player screen, where the post is liked and commented on. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest {

    @Test
    public void videoOfAPostIsLikedAndCommentedInThePlayer() {
        StubServer server = server();
        JsonObject me = signIn("Ravi", "male", true);
        // The signed-in user is installed as SessionState.currentUser, and the post below is
        // created as that user.
        SessionState.currentUser = new User(me);
        String myId = me.get("id").getAsString();
        JsonObject post = FeedRoutes.addPost(server, myId, PostType.recommend, "Watch this", "A great song");
        // The preview link and a like count of 4 are set on the object addPost returned, and the
        // detail screen is then expected to show 4 likes.
        post.addProperty("preview_link", "https://www.youtube.com/watch?v=abc123XYZ");
        post.addProperty("num_likes", 4);
        String postId = post.get("id").getAsString();
        // Two comments give the starting comment count of 2.
        FeedRoutes.addComment(server, postId, myId, "first");
        FeedRoutes.addComment(server, postId, myId, "second");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.postCommentsListView);
        // Each poll lays the comment list out at 1080 by 1920 so its rows exist, then looks for
        // the like count among them.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            TextView count = list.findViewById(R.id.activity_post_detail_num_likes);
            return count != null && "4".equals(count.getText().toString());
        });
        // Tapping the link preview starts the player; the started intent is read back and reused
        // to build the player screen.
        list.findViewById(R.id.post_details_link_preview).performClick();
        Intent playerIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), playerIntent.getComponent().getClassName());

        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, playerIntent).setup().get();
        TextView likes = player.findViewById(R.id.tv_num_likes);
        TextView comments = player.findViewById(R.id.tv_num_comments);
        // The like count is awaited before the title and comment count are checked.
        waitFor(() -> "4".equals(likes.getText().toString()));
        assertEquals("Watch this", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", comments.getText().toString());

        player.findViewById(R.id.ll_like_action).performClick();
        // The like is awaited on the server's liked_by_user flag; after that the count reads 5
        // both on screen and on the server.
        waitFor(() -> server.login.post(postId).get("liked_by_user").getAsBoolean());
        assertEquals("5", likes.getText().toString());
        assertEquals(5, server.login.post(postId).get("num_likes").getAsInt());

        // Three letters or fewer cannot be sent.
        EditText input = player.findViewById(R.id.emojicon_edit_text);
        input.setText("ok!");
        // ok! has three characters, so the send button stays disabled; the longer note enables it.
        assertFalse(player.findViewById(R.id.comment_action_send).isEnabled());
        input.setText("Loved the chorus");
        assertTrue(player.findViewById(R.id.comment_action_send).isEnabled());
        player.findViewById(R.id.comment_action_send).performClick();
        waitFor(() -> "3".equals(comments.getText().toString()));
        assertEquals(3, server.login.post(postId).get("num_comments").getAsInt());
        // A sent comment raises the count to 3 and empties the input.
        assertEquals("", input.getText().toString());

        // Comments turned off meanwhile: the refused comment gives the send button back.
        FenrozaApiClient.getApi().turnOffComments(postId, new Callback<ApiResponse>() {
            @Override public void success(ApiResponse apiResponse, Response response) { }
            @Override public void failure(RetrofitError error) { }
        });
        waitFor(() -> !server.login.post(postId).get("comments_enabled").getAsBoolean());
        input.setText("One more thing");
        player.findViewById(R.id.comment_action_send).performClick();
        // The test ends once the send button is visible again after the refused send.
        waitFor(() -> player.findViewById(R.id.comment_action_send).getVisibility() == View.VISIBLE);
    }
}
