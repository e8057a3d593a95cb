/*
 * Checks, through a user's profile activity list, what a viewer can do to comments shown there,
 * against the stub server. Each test seeds a post and its comments through FeedRoutes and sets
 * SessionState.currentUser to the signed-in account. It then opens ProfileActivity with
 * openActivity, which waits for enough rows and lays the list out so its children exist. row finds
 * one laid-out child by its body text, and chooseMenuItem fires an item from that row's popup
 * menu. Assertions read both the rendered views and the same JsonObject instances FeedRoutes
 * returned, and the tests expect the server's routes to update those objects in place.
 */
package com.fenroza.app.features.comments;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Comments in a user's activity on their profile: liked, reported, and deleted by their author. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    /** The profile of that user, with its activity list laid out. */
    private static RecyclerView openActivity(String userId, int rows) {
        // The profile to open is chosen only by the "argUserID" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", userId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda store the view it finds, because a lambda can only
        // capture effectively final locals. waitFor keeps polling until the list exists and its
        // adapter reports at least `rows` items.
        waitFor(() -> {
            list[0] = profile.findViewById(R.id.fragment_user_profile_posts_list_view);
            return list[0] != null && list[0].getAdapter().getItemCount() >= rows;
        });
        // The list is measured and laid out by hand at a fixed 1080 by 8000 size. The tall height
        // lets RecyclerView create a child view for every row, and those children are what row()
        // scans.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 8000);
        return list[0];
    }

    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, not adapter positions, so a row that was never laid
        // out is not found. A match needs the body text to be exactly equal.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = list.getChildAt(i).findViewById(R.id.fragment_user_profile_post_text);
            if (body != null && body.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // Failing with the text in the message shows which row was missing.
        throw new AssertionError("No row " + text);
    }

    private static void chooseMenuItem(View row, int itemId) {
        // Clicks the row's own menu button, then takes whichever popup was shown last. The item
        // must be visible or the assertion fails before anything is chosen. The listener is called
        // directly through the shadow instead of by a click inside the menu.
        row.findViewById(R.id.post_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void anotherUsersCommentIsLikedUnlikedAndReported() {
        // The signed-in user owns the post and the friend wrote both comments, so on the friend's
        // profile both comments belong to someone else.
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        SessionState.currentUser = new User(me);
        JsonObject friend = server.store.createUser("en");
        friend.addProperty("first_name", "Meera");
        String friendId = friend.get("id").getAsString();
        String postId = FeedRoutes.addPost(server, me.get("id").getAsString(), PostType.question, "Best cafe?", "In town").get("id").getAsString();
        JsonObject first = FeedRoutes.addComment(server, postId, friendId, "Blue Door");
        JsonObject second = FeedRoutes.addComment(server, postId, friendId, "Corner Cafe");

        // Waits for two rows, one for each of the friend's comments.
        RecyclerView list = openActivity(friendId, 2);
        View card = row(list, "Corner Cafe");
        // The first tap likes the comment: on the server liked_by_user turns true, num_likes
        // reaches 1, and the row shows "1". The second tap undoes both. The first comment staying
        // unliked proves the tap touched only its own row.
        card.findViewById(R.id.fragment_user_profile_post_like).performClick();
        waitFor(() -> second.get("liked_by_user").getAsBoolean());
        assertEquals(1, second.get("num_likes").getAsInt());
        assertEquals("1", ((TextView) card.findViewById(R.id.fragment_user_profile_post_num_likes)).getText().toString());
        card.findViewById(R.id.fragment_user_profile_post_like).performClick();
        waitFor(() -> !second.get("liked_by_user").getAsBoolean());
        assertEquals(0, second.get("num_likes").getAsInt());
        assertFalse(first.get("liked_by_user").getAsBoolean());

        // Someone else's comment can be reported, not deleted.
        card.findViewById(R.id.post_menu).performClick();
        // The menu is opened here only to check that delete is hidden; chooseMenuItem opens it
        // again to pick report.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete_post).isVisible());
        chooseMenuItem(card, R.id.report_post);
        // Reporting waits for a Yes in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> "Comment reported for moderation".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps reports in a list per reporter id, and the first entry must be the
        // second comment's id.
        assertEquals(second.get("id").getAsString(), server.stories.reportedComments.get(me.get("id").getAsString()).get(0));
    }

    @Test
    public void ownCommentIsDeleted() {
        StubServer server = server();
        JsonObject me = signIn("Ravi", "male", true);
        SessionState.currentUser = new User(me);
        String myId = me.get("id").getAsString();
        String postId = FeedRoutes.addPost(server, myId, PostType.question, "Best book?", "Any").get("id").getAsString();
        // The user wrote the post and both comments, so openActivity below waits for three rows:
        // the post and its two comments.
        FeedRoutes.addComment(server, postId, myId, "Dune");
        FeedRoutes.addComment(server, postId, myId, "Emma");

        RecyclerView list = openActivity(myId, 3);
        // The count is taken before the delete so the wait can expect exactly one row fewer.
        int rows = list.getAdapter().getItemCount();
        chooseMenuItem(row(list, "Dune"), R.id.delete_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == rows - 1);
        // Deleting one of the two comments must also bring the post's num_comments on the server
        // down from 2 to 1.
        waitFor(() -> server.login.post(postId).get("num_comments").getAsInt() == 1);
    }
}
