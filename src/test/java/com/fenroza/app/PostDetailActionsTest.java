/*
 * Tests PostDetailActivity against the StubServer from the login test support. Posts and comments
 * are added through FeedRoutes, and the screen opens on a post id and is left to settle. The tests
 * then drive its popup menu, reply and send buttons, report and delete dialogs, and mention
 * suggestions. Menu items are picked by calling the popup's click listener directly, after
 * checking that the item is visible. Results are read from the server's records and from the
 * screen's post, comment input and comments adapter, with waits because each action goes to the
 * server and back.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The post screen's own actions: its menu (save, mute, comments off, report, delete), replies and mentions. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActionsTest {

    /**
     * Opens the post screen for the id, waits until its comments adapter holds exactly that many
     * comments, then waits for the screen to settle.
     */
    static PostDetailActivity open(String postId, int comments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("argPostId", postId);
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.commentsAdapter != null && activity.commentsAdapter.getContentCount() == comments);
        // The first page starts the comments watch, whose first callback loads the post again, at
        // once or a little later: wait until the page has stood for a second, so that a post
        // fetched before an action is not bound after it and undoes it on screen.
        PostFeedAdapter[] shown = {activity.commentsAdapter};
        // shown holds the adapter last seen and since the time it last changed; both are
        // one-element arrays so the lambda can update them.
        long[] since = {System.nanoTime()};
        // Restarts the one-second clock whenever the adapter is replaced or its count changes, and
        // returns only after a full second with neither.
        waitFor(() -> {
            if (activity.commentsAdapter != shown[0] || activity.commentsAdapter.getContentCount() != comments) {
                shown[0] = activity.commentsAdapter;
                since[0] = System.nanoTime();
            }
            return System.nanoTime() - since[0] > 1_000_000_000L;
        });
        return activity;
    }

    /** The comment row at that position, bound as the list binds it. */
    private static PostCommentView row(PostDetailActivity activity, int comment) {
        PostFeedAdapter adapter = activity.commentsAdapter;
        // Comment rows come after the adapter's header rows, so a comment's list position adds the
        // header count: with one header, comment 0 is position 1.
        int position = adapter.getHeaderCount() + comment;
        // A fresh holder is created and bound outside the RecyclerView, so the row exists even if
        // the list has not laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.commentsList, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (PostCommentView) holder.itemView;
    }

    /** Opens the post's menu with its button and picks the item; returns the item as it showed. */
    private static MenuItem choose(PostDetailActivity activity, int item) {
        // Each call opens a new popup from the button, so the latest popup is this one; the
        // visibility assert keeps the test from picking an item the user could not see.
        activity.findViewById(R.id.imageview_post_detail_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().findItem(item);
        assertTrue(menuItem.isVisible());
        // Calls the listener directly instead of showing and tapping the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        // The returned item keeps the title it had when picked, which describes the state before
        // the action.
        return menuItem;
    }

    @Test
    public void ownerSavesMutesAndTurnsCommentsOffThenBackOn() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        // The signed-in user's own post, with two of her own comments.
        JsonObject post = FeedRoutes.addPost(server, me, PostType.recommend, "Best movie", "Watch it");
        String postId = post.get("id").getAsString();
        FeedRoutes.addComment(server, postId, me, "first");
        FeedRoutes.addComment(server, postId, me, "second");
        PostDetailActivity activity = open(postId, 2);

        choose(activity, R.id.save_post);
        // post is the server's record, so the wait sees the server's change.
        waitFor(() -> post.get("is_saved").getAsBoolean());
        // The latest popup is the one just used; after saving, its save item is hidden and its
        // saved item is shown.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.saved_post).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.save_post).isVisible());
        choose(activity, R.id.saved_post);
        waitFor(() -> !post.get("is_saved").getAsBoolean());
        // Picking saved unsaves the post, and save shows again in the same menu.
        assertTrue(menu.getMenu().findItem(R.id.save_post).isVisible());

        // Notifications start on, so the title offers to turn them off; the wait checks both the
        // server's record and the screen's copy.
        assertEquals("Turn off notifications", choose(activity, R.id.follow_post).getTitle().toString());
        waitFor(() -> !post.get("is_notification_on").getAsBoolean() && !activity.post.get("is_notification_on").getAsBoolean());
        assertEquals("Turn on notifications", choose(activity, R.id.follow_post).getTitle().toString());
        waitFor(() -> post.get("is_notification_on").getAsBoolean() && activity.post.get("is_notification_on").getAsBoolean());

        assertEquals("Turn off comments", choose(activity, R.id.stop_comments).getTitle().toString());
        // With comments off, the input is no longer focusable by touch, the switch button is
        // disabled and the hint gives the reason; turning them on again undoes both.
        waitFor(() -> !post.get("comments_enabled").getAsBoolean() && !activity.commentInput.isFocusableInTouchMode());
        assertFalse(activity.findViewById(R.id.keyboard_switch_action).isEnabled());
        assertEquals("You have turned off comments", activity.commentInput.getHint().toString());
        assertEquals("Turn on comments", choose(activity, R.id.stop_comments).getTitle().toString());
        waitFor(() -> post.get("comments_enabled").getAsBoolean() && activity.commentInput.isFocusableInTouchMode());
        assertTrue(activity.findViewById(R.id.keyboard_switch_action).isEnabled());
    }

    @Test
    public void replyToACommentMentionsItsAuthor() {
        StubServer server = server();
        signIn("Asha", "female", true);
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        JsonObject mira = server.store.createUser("en");
        mira.addProperty("first_name", "Mira");
        // Ravi's post gets a comment by Mira and then one by Ravi, so comment 0 is Mira's.
        String postId = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.recommend, "Best book", "Read it").get("id").getAsString();
        FeedRoutes.addComment(server, postId, mira.get("id").getAsString(), "Loved it");
        FeedRoutes.addComment(server, postId, ravi.get("id").getAsString(), "Thanks all");
        PostDetailActivity activity = open(postId, 2);

        // The reply button fills the input with @, the author's first name and a space.
        row(activity, 0).findViewById(R.id.activity_post_detail_comment_reply).performClick();
        assertEquals("@Mira ", activity.commentInput.getText().toString());
        activity.commentInput.getText().append("me too");
        activity.findViewById(R.id.comment_action_send).performClick();
        // Waits for a third comment whose text joins the mention and the typed words.
        waitFor(() -> activity.commentsAdapter.getContentCount() == 3
                && "@Mira me too".equals(activity.commentsAdapter.getItem(2).get("text").getAsString()));
        // The server's comment count on the post rises to 3.
        assertEquals(3, server.login.post(postId).get("num_comments").getAsInt());
        assertEquals(1, activity.commentsAdapter.getItem(2).getAsJsonArray("user_mentions").size());
        JsonObject mention = activity.commentsAdapter.getItem(2).getAsJsonArray("user_mentions").get(0).getAsJsonObject();
        assertEquals(mira.get("id").getAsString(), mention.get("id").getAsString());
        // A length of 5 covers "@Mira", the first five characters, and the shown row carries
        // exactly one MentionSpan over them.
        assertEquals(5, mention.get("length").getAsInt());
        Spanned shown = (Spanned) row(activity, 2).commentText.getText();
        assertEquals(1, shown.getSpans(0, 5, MentionSpan.class).length);
        // Sending clears the input.
        assertEquals("", activity.commentInput.getText().toString());
    }

    @Test
    public void othersReportAPostAndItsCreatorDeletesIt() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        String his = FeedRoutes.addPost(server, ravi.get("id").getAsString(), PostType.recommend, "His", "a post by Ravi").get("id").getAsString();
        FeedRoutes.addComment(server, his, me, "nice");
        PostDetailActivity other = open(his, 1);
        choose(other, R.id.report_post);
        // Delete is hidden in the menu for another user's post.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete_post).isVisible());
        // Reporting asks for confirmation in a dialog, and yes sends the report.
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btnYes).performClick();
        // The server keeps reports by reporter id; getOrDefault keeps the check false rather than
        // failing on null while none is stored.
        waitFor(() -> server.stories.reportedPosts.getOrDefault(me, Collections.emptyList()).contains(his));
        waitFor(() -> "Post reported for moderation".equals(ShadowToast.getTextOfLatestToast()));

        // A post of the user's own, with two comments, for the delete path.
        JsonObject mine = FeedRoutes.addPost(server, me, PostType.recommend, "Mine", "my own post");
        String mineId = mine.get("id").getAsString();
        FeedRoutes.addComment(server, mineId, me, "first");
        FeedRoutes.addComment(server, mineId, me, "second");
        PostDetailActivity activity = open(mineId, 2);
        choose(activity, R.id.delete_post);
        // Confirming deletes the post on the server, and the screen finishes with RESULT_OK and
        // the action user_post_deleted as its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(activity::isFinishing);
        // The server returns null for a post id it no longer stores.
        assertEquals(null, server.login.post(mineId));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("user_post_deleted", shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void typedMentionSuggestsMatchingPeopleAndPicksOne() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        String[] ids = new String[3];
        // Zoya and Zorawar start with Zo and Ravi does not, so a search for zo should offer the
        // first two and leave Ravi out.
        String[] names = {"Zoya", "Zorawar", "Ravi"};
        for (int i = 0; i < 3; i++) {
            JsonObject user = server.store.createUser("en");
            user.addProperty("first_name", names[i]);
            ids[i] = user.get("id").getAsString();
        }
        String postId = FeedRoutes.addPost(server, me, PostType.recommend, "Best song", "Hear it").get("id").getAsString();
        // Ravi comments on the post, yet the check expects him to be left out of the zo
        // suggestions.
        FeedRoutes.addComment(server, postId, ids[2], "Nice");
        PostDetailActivity activity = open(postId, 1);

        // Inserted one character at a time at the cursor, so the input sees each keystroke; the
        // lower-case zo still matches the capitalised names.
        for (char c : "Ask @zo".toCharArray()) {
            activity.commentInput.getText().insert(activity.commentInput.getSelectionEnd(), String.valueOf(c));
        }
        // Waits for at least two suggestions, then gathers their ids into a set, because the check
        // does not depend on their order.
        waitFor(() -> activity.commentInput.mentionAdapter.getCount() >= 2);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < activity.commentInput.mentionAdapter.getCount(); i++) {
            shown.add(((User) activity.commentInput.mentionAdapter.getItem(i)).id);
        }
        assertTrue(shown.contains(ids[0]) && shown.contains(ids[1]) && !shown.contains(ids[2]));
        // Finds Zorawar's position among the suggestions; the assert above has shown he is there.
        int zorawar = 0;
        while (!ids[1].equals(((User) activity.commentInput.mentionAdapter.getItem(zorawar)).id)) {
            zorawar++;
        }
        // Picking a suggestion replaces @zo with @Zorawar and a space, and records a mention
        // carrying his user id.
        activity.commentInput.getPopupWindow().performItemClick(zorawar);
        assertEquals("Ask @Zorawar ", activity.commentInput.getText().toString());
        assertEquals(ids[1], activity.commentInput.getMentions().get(0).userId);
    }
}
