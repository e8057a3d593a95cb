/*
 * Opens the signed-in user's account page after seeding the stub server with two posts, one
 * follower and one approved chat. It checks the counts shown in the header, then the posts tab: a
 * banner ad first, then the posts. It then checks that the first post begins within the first
 * screen, and that the photo edit and settings buttons start their activities.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.UserPostsAdapter;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.userprofile.SettingsActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashSet;

/** My account page: my counts from the server, my posts in the posts tab, and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Seeds two posts and a second user who both follows the signed-in user and has an approved
     * chat with them. It then checks the counts and navigation on the account page.
     */
    @Test
    public void myAccountShowsMyCountsAndPostsAndOpensSettings() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = server();
        String myId = me.get("id").getAsString();
        FeedRoutes.addPost(server, myId, "RECOMMENDATION", "Movies", "Watch this one");
        FeedRoutes.addPost(server, myId, "RECOMMENDATION", "Books", "Read this one");
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        LinkedHashSet<String> follows = new LinkedHashSet<>();
        follows.add(myId);
        // The following map goes from a follower's id to the set of ids they follow; here the
        // second user follows the signed-in user.
        server.people.following.put(ravi.get("id").getAsString(), follows);
        // The chat key is `"from>to"`; one APPROVED entry makes the friends count read 1.
        server.people.chats.put(myId + ">" + ravi.get("id").getAsString(), "APPROVED");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView posts = account.findViewById(R.id.num_posts);
        // The post count is awaited first because the counts arrive from the server after setup.
        waitFor(() -> "2".equals(posts.getText().toString()));
        assertEquals("1", ((TextView) account.findViewById(R.id.num_followers)).getText().toString());
        assertEquals("Followers", ((TextView) account.findViewById(R.id.textView51)).getText().toString());
        assertEquals("1", ((TextView) account.findViewById(R.id.total_friends)).getText().toString());
        RecyclerView list = account.findViewById(R.id.fragment_user_account_posts_list_view);
        // my two posts, after the banner ad that leads the tab while ads are on
        waitFor(() -> list.getAdapter() != null && ((UserPostsAdapter) list.getAdapter()).items.size() == 3);
        assertEquals(UserPostsAdapter.BANNER_AD_TYPE, ((UserPostsAdapter) list.getAdapter()).items.get(0).getAsJsonObject().get("type").getAsString());

        // the header leaves the first screen room for the posts: the first post starts on it
        int[] firstPost = new int[2];
        // Child 0 is the banner, so child 1 is the first post; its top y must fall inside the
        // window height.
        list.getChildAt(1).getLocationOnScreen(firstPost);
        assertTrue(firstPost[1] < account.getWindow().getDecorView().getHeight());

        // my enlarged photo offers its edit, which opens the photo editor
        account.findViewById(R.id.imageview_edit_picture).performClick();
        // Tapping the photo edit icon opens the enlarged photo as a dialog, so it is read from the
        // latest dialog.
        Dialog photo = ShadowDialog.getLatestDialog();
        View edit = photo.findViewById(R.id.edit_profile_picture_layout);
        // A laid-out close button means the dialog has been measured before its edit area is
        // tapped.
        waitFor(() -> photo.findViewById(R.id.p_enlarged_profile_close).getHeight() > 0);
        LoginTestSupport.assertShows(edit, "Edit");
        LoginTestSupport.tapCentre(edit);
        assertEquals(EditProfilePicActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        account.findViewById(R.id.setting_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
