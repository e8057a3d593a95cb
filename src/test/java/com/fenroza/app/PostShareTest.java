/*
 * Robolectric tests for two actions on a post's detail screen: sharing it with chosen friends, and
 * suggesting an edit to another user's post. Each test seeds the stub server, opens
 * PostDetailActivity, and follows the intent it starts into a real ShareActivity or
 * SuggestChangesActivity. Failure paths are driven by adding a route string to server.down and
 * later clearing it. Each test then checks that the screen stays usable and that a resend reaches
 * the stub's share or feedback store.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.posts.details.ShareActivity;
import com.fenroza.app.features.posts.details.SuggestChangesActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

/** Sharing a post from its detail screen with friends picked in the in-app share screen, and suggesting a change. */
@RunWith(RobolectricTestRunner.class)
public class PostShareTest {

    @Test
    public void questionIsSharedWithThePickedFriends() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        String myId = me.get("id").getAsString();
        SessionState.currentUser = new User(me);
        String[] friends = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject friend = server.store.createUser("en");
            friend.addProperty("first_name", "Friend" + i);
            friends[i] = friend.get("id").getAsString();
            // Each friend gets an APPROVED entry in the stub's chats map under the key
            // "myId>friendId". With the header row, the share list is then expected to reach at
            // least four rows.
            server.people.chats.put(myId + ">" + friends[i], "APPROVED");
        }
        String postId = FeedRoutes.addPost(server, myId, PostType.question, "Best cafe?", "In town").get("id").getAsString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.commentsAdapter != null && detail.post != null);
        // sharePost is called directly, and one idle lets the share sheet attach as the newest
        // window.
        detail.sharePost();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View sheet = windows.get(windows.size() - 1);
        // A question asks friends for answers.
        assertEquals(detail.getString(R.string.fenroza_share_popup_ask_answer_from),
                ((TextView) sheet.findViewById(R.id.textview_share_title)).getText().toString());
        sheet.findViewById(R.id.linearlayout_share_fenroza).performClick();
        Intent shareIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        RecyclerView list = share.findViewById(R.id.activity_share_listview);
        View button = share.findViewById(R.id.textview_share_action);
        assertEquals("Ask now", ((TextView) button).getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        // The list is measured and laid out at 1080×1920 by hand so that findViewByPosition
        // returns real row views. Without a layout it returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The header is row 0; pick the first and third friend, then the second and drop it again.
        for (int row : new int[]{1, 3, 2, 2}) {
            list.getLayoutManager().findViewByPosition(row).findViewById(R.id.c_checkbox_image).performClick();
        }
        assertEquals("2", ((TextView) share.findViewById(R.id.activity_share_count)).getText().toString());
        // A failed share keeps the screen open, says so, and can be sent again.
        server.down.add("POST /share_post_req");
        button.performClick();
        waitFor(() -> "Share failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        server.down.clear();
        assertFalse(share.isFinishing());
        button.performClick();
        waitFor(() -> server.stories.shares.containsKey(postId));
        // The server receives exactly the two picked friends, in list order: friends[0] then
        // friends[2].
        assertEquals(Arrays.asList(friends[0], friends[2]), server.stories.shares.get(postId));
        waitFor(share::isFinishing);
    }

    @Test
    public void changeSuggestedToAFriendsPostReachesTheServer() {
        StubServer server = server();
        JsonObject friend = server.store.createUser("en");
        friend.addProperty("first_name", "Meera");
        String friendId = friend.get("id").getAsString();
        // The post is created by Meera before Asha signs in, so Asha views it as someone else's
        // post. The suggest item is expected to be visible in that case.
        String postId = FeedRoutes.addPost(server, friendId, PostType.recommend, "Best cafe", "Blue Dor in town").get("id").getAsString();
        SessionState.currentUser = new User(signIn("Asha", "female", true));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.commentsAdapter != null && detail.post != null);
        detail.findViewById(R.id.imageview_post_detail_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem suggest = menu.getMenu().findItem(R.id.suggest_changes);
        assertTrue(suggest.isVisible());
        // The shadow's stored listener is called directly with the menu item, standing in for a
        // tap on the popup entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(suggest);
        Intent suggestIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SuggestChangesActivity.class.getName(), suggestIntent.getComponent().getClassName());

        SuggestChangesActivity screen = Robolectric.buildActivity(SuggestChangesActivity.class, suggestIntent).setup().get();
        EditText text = screen.findViewById(R.id.user_feedback_edit_text);
        View send = screen.findViewById(R.id.send_feedback_button);
        // The post's own text is offered; nothing is sent until it is changed, nor when emptied.
        assertEquals("Blue Dor in town", text.getText().toString());
        // The send button is disabled both for the unchanged original text and for an empty field.
        // It enables only for an edited, non-empty text.
        assertFalse(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        text.setText("Blue Door in town");
        // A failed send brings the button back, so it can be sent again.
        server.down.add("POST /write_feedback");
        send.performClick();
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        server.down.clear();
        send.performClick();
        waitFor(screen::isFinishing);
        // The last stored feedback entry is the one just sent. Its text holds a "Post id - " label
        // with the author's id, a blank line, and then the edited body.
        JsonObject sent = server.login.feedback.get(server.login.feedback.size() - 1);
        assertEquals("Post id - " + friendId + " \n\nBlue Door in town", sent.get("feedback").getAsString());
        assertEquals("POST_CHANGE_SUGGESTION", sent.get("issue").getAsString());
    }
}
