/*
 * Tests the story viewer, UserStoryActivity, against the stub server, opening it either directly
 * from an intent or through a notification on the home screen. Each test seeds three picture posts
 * for one user, signs in and sets SessionState.currentUser. It then drives clicks, popup menus and
 * dialogs while waitFor polls the server's stored posts for views, likes, shares, comments,
 * reports and deletion. Helpers build the viewer, check that the picture and its actions lie on
 * screen, and pick popup-menu items through the menu shadow.
 */
package com.fenroza.app.features.Stories;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.fenroza.app.features.hometabscreens.NotificationsTabTest;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** A user's stories, opened from one of their pictures as a post card opens them, or from a notification of their post. */
@RunWith(RobolectricTestRunner.class)
public class UserStoryTest {

    /** Three picture posts by that user; returns their ids. */
    private static String[] stories(StubServer server, String userId) {
        // Posts are added in order with num_likes 0, 1 and 2 and a distinct upload image each, so
        // the likes label tells which story is showing.
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject post = FeedRoutes.addPost(server, userId, PostType.recommend, "", "Story " + i);
            post.addProperty("image", server.baseUrl() + "/uploads/" + (1000 + i));
            post.addProperty("num_likes", i);
            ids[i] = post.get("id").getAsString();
        }
        return ids;
    }

    private static UserStoryActivity open(String userId, String postId) {
        // The extras name the user and the starting post, with an empty image and single_story
        // set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStoryActivity.class)
                .putExtra("user_id", userId).putExtra("image", "").putExtra("argPostId", postId).putExtra("single_story", true);
        UserStoryActivity activity = Robolectric.buildActivity(UserStoryActivity.class, intent).setup().get();
        // The viewer fills its content asynchronously; the wait ends once the like icon exists.
        waitFor(() -> activity.findViewById(R.id.like_icon) != null);
        return activity;
    }

    /** The picture and its action row lie within the screen. */
    private static void assertPictureAndActionsOnScreen(UserStoryActivity activity) {
        // Each listed view must be shown, have nonzero height and lie fully within the decor
        // view's bounds.
        View screen = activity.getWindow().getDecorView();
        for (int id : new int[] {R.id.image, R.id.like_icon, R.id.num_likes, R.id.background_comments, R.id.whatsapp_share, R.id.download_icon}) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.isShown() && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight());
        }
    }

    private static void chooseMenuItem(UserStoryActivity activity, int itemId) {
        activity.findViewById(R.id.three_dot).performClick();
        // The popup is never drawn; the latest one is taken from the shadow, the item must be
        // visible, and its click listener is called directly.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void storiesAreLikedSharedCommentedReportedAndSkippedToTheEnd() {
        StubServer server = server();
        JsonObject friend = server.store.createUser("en");
        friend.addProperty("first_name", "Meera");
        String[] ids = stories(server, friend.get("id").getAsString());
        // Two seeded comments on the first story, so the sheet shows at least two rows and a new
        // comment brings the count to 3.
        FeedRoutes.addComment(server, ids[0], friend.get("id").getAsString(), "Sunset at the lake");
        FeedRoutes.addComment(server, ids[0], friend.get("id").getAsString(), "From the hill");
        JsonObject me = signIn("Asha", "female", true);
        SessionState.currentUser = new User(me);

        UserStoryActivity activity = open(friend.get("id").getAsString(), ids[0]);
        // The first story is seen as it shows.
        waitFor(() -> server.login.post(ids[0]).get("views").getAsInt() == 1);
        assertPictureAndActionsOnScreen(activity);

        activity.findViewById(R.id.like_icon).performClick();
        waitFor(() -> server.login.post(ids[0]).get("liked_by_user").getAsBoolean());
        // The first story was seeded with 0 likes, so one like makes 1.
        assertEquals(1, server.login.post(ids[0]).get("num_likes").getAsInt());

        activity.findViewById(R.id.whatsapp_share).performClick();
        // The share label shows 1 at once, before the server has recorded the share.
        assertEquals("1", ((TextView) activity.findViewById(R.id.num_shares)).getText().toString());
        waitFor(() -> server.login.post(ids[0]).has("share"));
        assertEquals(1, server.login.post(ids[0]).get("share").getAsInt());

        // The comments sheet lists the story's comments and takes a new one.
        activity.findViewById(R.id.background_comments).performClick();
        // A one-element array lets the polling lambda keep the dialog it found; the wait ends once
        // the sheet's list holds both seeded comments.
        Dialog[] sheet = new Dialog[1];
        waitFor(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].findViewById(R.id.commentListView) != null
                && ((android.support.v7.widget.RecyclerView) sheet[0].findViewById(R.id.commentListView)).getAdapter().getItemCount() >= 2);
        TextView input = sheet[0].findViewById(R.id.emojicon_edit_text);
        input.setText("Lovely colours");
        sheet[0].findViewById(R.id.comment_action_send).performClick();
        // 2 seeded comments plus the new one make 3, first on the server and then on the viewer's
        // label.
        waitFor(() -> server.login.post(ids[0]).get("num_comments").getAsInt() == 3);
        waitFor(() -> "3".equals(((TextView) activity.findViewById(R.id.num_comment)).getText().toString()));
        sheet[0].dismiss();

        // A friend's story offers no delete; reporting it needs a yes.
        activity.findViewById(R.id.three_dot).performClick();
        // Opening the menu here only checks that delete is hidden for a friend's story;
        // chooseMenuItem opens it again to report.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete_post).isVisible());
        chooseMenuItem(activity, R.id.report_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> "Post reported for moderation".equals(ShadowToast.getTextOfLatestToast()));
        // Reports are kept per reporting user, so the signed-in user's list holds the first
        // story's id.
        assertEquals(ids[0], server.stories.reportedPosts.get(me.get("id").getAsString()).get(0));

        // Skipping walks the stories, each counted as seen, and past the last one the viewer closes.
        activity.findViewById(R.id.skip).performClick();
        waitFor(() -> server.login.post(ids[1]).get("views").getAsInt() == 1);
        activity.findViewById(R.id.skip).performClick();
        waitFor(() -> server.login.post(ids[2]).get("views").getAsInt() == 1);
        // "2" is the third story's seeded like count, which shows the viewer has moved to it.
        assertEquals("2", ((TextView) activity.findViewById(R.id.num_likes)).getText().toString());
        activity.findViewById(R.id.skip).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void aFriendsPostNotificationOpensTheirStoriesAndCountsALike() {
        StubServer server = server();
        JsonObject friend = server.store.createUser("en");
        friend.addProperty("first_name", "Meera");
        friend.addProperty("last_name", "Iyer");
        String[] ids = stories(server, friend.get("id").getAsString());
        JsonObject me = signIn("Asha", "female", true);
        SessionState.currentUser = new User(me);
        JsonObject post = server.login.post(ids[0]);
        JsonObject row = Store.object("{key: 'n1', type: 'FRIEND_CREATED_POST', count: 1, is_read: false,"
                + " created: '2026-12-16 10:00:00', message_text_urlized: 'Meera shared a story'}");
        // The notification row carries copies of the stored post's creator and of the post itself;
        // Gson's deepCopy keeps later edits of one object from reaching the other.
        row.add("from_user", post.get("created_by").deepCopy());
        row.add("post", post.deepCopy());
        server.stories.notificationsOf(me.get("id").getAsString()).add(row);

        // The notification names the post alone; its author's stories open at the first.
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        // The viewer is built from the intent obtained through the home screen's only
        // notification.
        UserStoryActivity activity = Robolectric.buildActivity(UserStoryActivity.class, NotificationsTabTest.openTheOnlyNotification(home)).setup().get();
        waitFor(() -> activity.findViewById(R.id.like_icon) != null);
        // The expected name joins the seeded first and last names.
        assertEquals("Meera Iyer", ((TextView) activity.findViewById(R.id.story_user_name)).getText().toString());
        waitFor(() -> server.login.post(ids[0]).get("views").getAsInt() == 1);
        assertPictureAndActionsOnScreen(activity);

        activity.findViewById(R.id.like_icon).performClick();
        // The likes label shows 1 at once, before the server's count catches up.
        assertEquals("1", ((TextView) activity.findViewById(R.id.num_likes)).getText().toString());
        waitFor(() -> server.login.post(ids[0]).get("num_likes").getAsInt() == 1);
    }

    @Test
    public void thePictureTimerShowsTheLastStoryBeforeMovingOn() {
        StubServer server = server();
        JsonObject friend = server.store.createUser("en");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 4×4 PNG is served from the stub CDN and every story points to it, so each story
        // has a picture that decodes.
        server.cdn.put("/story.png", png.toByteArray());
        String[] ids = stories(server, friend.get("id").getAsString());
        for (String id : ids) {
            server.login.post(id).addProperty("image", server.baseUrl() + "/cdn/story.png");
        }
        SessionState.currentUser = new User(signIn("Asha", "female", true));

        // Closing the first story's sticker hint moves on to the second; its timer alone then
        // shows the third, the last.
        UserStoryActivity activity = open(friend.get("id").getAsString(), ids[0]);
        // The close icon is polled until it is shown before it is tapped.
        waitFor(() -> activity.findViewById(R.id.callout_cross_icon).isShown());
        activity.findViewById(R.id.callout_cross_icon).performClick();
        waitFor(() -> server.login.post(ids[1]).get("views").getAsInt() == 1);
        waitFor(() -> server.login.post(ids[2]).get("views").getAsInt() == 1);
    }

    @Test
    public void ownStoryIsDeleted() {
        StubServer server = server();
        JsonObject me = signIn("Ravi", "male", true);
        SessionState.currentUser = new User(me);
        String[] ids = stories(server, me.get("id").getAsString());

        UserStoryActivity activity = open(me.get("id").getAsString(), ids[0]);
        // The signed-in user owns these stories, so delete is offered; chooseMenuItem asserts that
        // it is visible.
        chooseMenuItem(activity, R.id.delete_post);
        // Deletion removes the first post from the server's store while the second one remains.
        waitFor(() -> server.login.post(ids[0]) == null);
        assertEquals(ids[1], server.login.post(ids[1]).get("id").getAsString());
    }
}
