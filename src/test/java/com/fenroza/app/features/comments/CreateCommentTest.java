/*
 * Opens CreateCommentActivity in edit mode for one of two comments on a post. It checks the
 * character counter, when the submit button is enabled, and that submitting changes only the
 * edited comment on the stub server. This test sets up the session by hand: it starts the server,
 * initialises both preference stores, stores the session cookie and user id, and sets a comment
 * limit of 20. All of this happens before the activity is built, so the activity sees those values
 * when it is created.
 */
package com.fenroza.app.features.comments;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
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


/** Editing one of a post's comments, as CommentsAdapter opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class CreateCommentTest {

    @Test
    public void editChangesOnlyThatCommentAndEmptyOrTooLongTextCannotBeSent() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.init(app);
        AppPreferences.init(app);
        JsonObject user = server.store.createUser("en");
        user.addProperty("gender", "female");
        String userId = user.get("id").getAsString();
        // openSession returns a cookie string, and only the part before the first ";" is stored as
        // the cookie.
        AppPrefs.setCookie(server.store.openSession(userId).split(";")[0]);
        // The limit of 20 is what the counter counts against. The prefilled "second" has 6
        // characters, so the counter starts at 20 - 6 = 14.
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).putInt("character_limit_post_comment", 20).commit();
        SessionState.currentUser = new User(user);
        String postId = FeedRoutes.addPost(server, userId, PostType.recommend, "Best movie", "Watch it").get("id").getAsString();
        JsonObject first = FeedRoutes.addComment(server, postId, userId, "first");
        JsonObject second = FeedRoutes.addComment(server, postId, userId, "second");

        // The comment id and its current text put the screen in edit mode for that one comment and
        // prefill the editor.
        Intent intent = new Intent(app, CreateCommentActivity.class).putExtra("referenceId", postId)
                .putExtra("commentId", second.get("id").getAsString()).putExtra("commentText", "second");
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, intent).create().start().resume().get();
        TextView counter = activity.findViewById(R.id.activity_post_create_comment_character_limit);
        assertEquals("14", counter.getText().toString());

        // Empty text disables submit.
        activity.commentEditText.setText("");
        assertFalse(activity.submitButton.isEnabled());
        activity.commentEditText.setText("far too long for the limit");
        // "far too long for the limit" has 26 characters, so the counter reads 20 - 26 = -6, and a
        // negative count also keeps submit off.
        assertEquals("-6", counter.getText().toString());
        assertFalse(activity.submitButton.isEnabled());

        // "second, edited" has 14 characters, within the limit, so submit is enabled.
        activity.commentEditText.setText("second, edited");
        assertTrue(activity.submitButton.isEnabled());
        activity.submitButton.performClick();
        // Submitting finishes the activity with an "edited" result extra. The first comment's text
        // on the server must stay unchanged.
        waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("edited", false));
        assertEquals("second, edited", second.get("text").getAsString());
        assertEquals("first", first.get("text").getAsString());
    }
}
