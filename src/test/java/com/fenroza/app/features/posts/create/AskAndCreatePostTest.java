/*
 * Robolectric tests that edit or create posts against a stub server. In the edit tests, posts are
 * seeded for the signed-in user, a row of the account or profile list is bound by hand, and its
 * menu's edit item is chosen. The test then checks which screen the started intent names and
 * builds that screen from the intent. Edits are verified on the JsonObjects FeedRoutes.addPost
 * returned, which the server changes in place, and on the store's post list, whose size shows
 * whether a post was sent.
 */
package com.fenroza.app.features.posts.create;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.fenroza.app.CreatePostActivity;
import com.fenroza.app.UserPostsAdapter;
import com.fenroza.app.PostType;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.meetups.AskRecomendationActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Editing my own posts: a question from my account opens the ask screen, a discussion from my profile the older create screen. */
@RunWith(RobolectricTestRunner.class)
public class AskAndCreatePostTest {

    @Test
    public void myQuestionIsEditedOnTheAskScreenAndTooShortATextIsRefused() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        // The recommendation is made first so that the question is the second post made.
        FeedRoutes.addPost(server, me, PostType.recommend, "Movies", "Watch this one");
        JsonObject question = FeedRoutes.addPost(server, me, PostType.question, "Movies", "Which thriller should I watch?");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        RecyclerView list = account.findViewById(R.id.fragment_user_account_posts_list_view);
        // Three items are the banner ad plus the two seeded posts.
        waitFor(() -> list.getAdapter() != null && ((UserPostsAdapter) list.getAdapter()).items.size() == 3);
        // After the banner ad, in the order made: the question is row 2.
        UserPostsAdapter posts = (UserPostsAdapter) list.getAdapter();
        // The row is created and bound directly, so it exists without laying out the list.
        RecyclerView.ViewHolder row = posts.createViewHolder(list, posts.getItemViewType(2));
        posts.bindViewHolder(row, 2);
        row.itemView.findViewById(R.id.post_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called with the edit item, as a tap on that item would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_post));
        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(AskRecomendationActivity.class.getName(), open.getComponent().getClassName());

        AskRecomendationActivity ask = Robolectric.buildActivity(AskRecomendationActivity.class, open).setup().get();
        EditText text = ask.findViewById(R.id.activity_create_post_edit_text);
        // The screen loads the post from the server, so the text appears asynchronously.
        waitFor(() -> "Which thriller should I watch?".equals(text.getText().toString()));

        // "Which?" has 6 characters, under the 10 the screen asks for, so it shows a toast and the
        // post is not sent.
        text.setText("Which?");
        ask.findViewById(R.id.header_submit_button).performClick();
        assertEquals("Type at least 10 characters to continue...", ShadowToast.getTextOfLatestToast());

        text.setText("Which thriller should I watch tonight?");
        ask.findViewById(R.id.header_submit_button).performClick();
        waitFor(() -> "Edited Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server updated the question's store object in place, so the new text is read
        // from it.
        assertEquals("Which thriller should I watch tonight?", question.get("text").getAsString());
        // The edit keeps the question type.
        assertEquals(PostType.question, question.get("type").getAsString());
        Intent detail = shadowOf(ask).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After the edit, the screen opens the post's detail with the post id as an extra.
        assertEquals(question.get("id").getAsString(), detail.getStringExtra("argPostId"));
    }

    @Test
    public void aNewQuestionWithoutATopicIsNotSent() {
        StubServer server = server();
        signIn("Asha", "female", true);
        AskRecomendationActivity ask = Robolectric.buildActivity(AskRecomendationActivity.class).setup().get();
        ((EditText) ask.findViewById(R.id.activity_create_post_edit_text)).setText("Which thriller should I watch?");
        // The store's post count before the tap; an unchanged count afterwards means nothing was
        // sent.
        int before = server.login.posts.size();
        ask.findViewById(R.id.header_submit_button).performClick();
        assertEquals(before, server.login.posts.size());
        // With no topic picked, the screen stays open.
        assertFalse(ask.isFinishing());
    }

    @Test
    public void myDiscussionIsEditedFromMyProfileOnTheOlderCreateScreen() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        FeedRoutes.addPost(server, me, PostType.share, "Movies", "Old films age well");
        JsonObject discussion = FeedRoutes.addPost(server, me, PostType.discuss, "Movies", "Are sequels ever better?");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", me);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        RecyclerView list = profile.findViewById(R.id.fragment_user_profile_posts_list_view);
        // At least two items are awaited, since the list may hold rows besides the two seeded
        // posts.
        waitFor(() -> list.getAdapter() != null && ((UserPostsAdapter) list.getAdapter()).getItemCount() >= 2);
        UserPostsAdapter posts = (UserPostsAdapter) list.getAdapter();
        // The discussion was added second, so it is the last item.
        int at = posts.items.size() - 1; // the last made
        RecyclerView.ViewHolder row = posts.createViewHolder(list, posts.getItemViewType(at));
        posts.bindViewHolder(row, at);
        row.itemView.findViewById(R.id.post_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_post));
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), open.getComponent().getClassName());

        // Its layout listener relays out without end once attached, so it is only created and resumed.
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, open).create().start().resume().get();
        EditText text = create.findViewById(R.id.activity_create_post_edit_text);
        waitFor(() -> "Are sequels ever better?".equals(text.getText().toString()));
        // A post type tile in the topic popup picks no topic, and the edit goes on.
        create.findViewById(R.id.activity_create_post_topic_image).performClick();
        // The ask-question tile in the topic popup is tapped; it picks no topic and does not stop
        // the edit.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.p_create_post_ask_question).performClick();
        text.setText("Are sequels ever better than the first film?");
        create.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(create::isFinishing);
        assertEquals("Are sequels ever better than the first film?", discussion.get("text").getAsString());
        // The discussion keeps its type after the edit.
        assertEquals(PostType.discuss, discussion.get("type").getAsString());
    }
}
