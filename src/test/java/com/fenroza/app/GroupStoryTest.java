/*
 * Opens the home screen on tab 2, clicks the first row of the content posts list and follows it
 * into UserStoryActivity as a group story. One other user's three image posts are made before
 * signing in, and their ids are kept to read views and likes from the stub server. The list is
 * measured 1080 by 4000 on every poll so that at least three rows are laid out. After the first
 * story is viewed and liked, the skip button moves the pager on one group and the next post is
 * viewed.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture post on the home content tab opens the group stories, liked and skipped to the next group. */
@RunWith(RobolectricTestRunner.class)
public class GroupStoryTest {

    @Test
    public void contentPostOpensItsGroupStoryAndSkipsToTheNextGroup() {
        StubServer server = server();
        JsonObject friend = server.store.createUser("en");
        friend.addProperty("first_name", "Meera");
        // ids keeps the posts in the order they are made, so ids[2] is the newest and ids[1] comes
        // next.
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonObject post = FeedRoutes.addPost(server, friend.get("id").getAsString(), PostType.recommend, "", "Story " + i);
            // Each post gets its own image url on the stub server.
            post.addProperty("image", server.baseUrl() + "/uploads/" + (1000 + i));
            ids[i] = post.get("id").getAsString();
        }
        JsonObject me = signIn("Asha", "female", true);
        // The signed-in user's JSON also becomes the app's current user.
        SessionState.currentUser = new User(me);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();

        Intent homeIntent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, homeIntent).setup().get();
        RecyclerView posts = home.findViewById(R.id.fragment_user_account_posts_list_view);
        // The measure and layout run inside each poll because rows appear only after the adapter
        // has data and the list is laid out again.
        waitFor(() -> {
            posts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            posts.layout(0, 0, 1080, 4000);
            return posts.getAdapter() != null && posts.getAdapter().getItemCount() >= 3 && posts.getChildCount() >= 3;
        });
        // The newest post is first; it opens the discover group it was dealt to.
        posts.getLayoutManager().findViewByPosition(0).performClick();
        Intent storyIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserStoryActivity.class.getName(), storyIntent.getComponent().getClassName());
        // The story screen is told to open group stories, not a single user's.
        assertTrue(storyIntent.getBooleanExtra("is_group_story", false));

        UserStoryActivity stories = Robolectric.buildActivity(UserStoryActivity.class, storyIntent).setup().get();
        // Opening the story records one view on the newest post, the one clicked.
        waitFor(() -> server.login.post(ids[2]).get("views").getAsInt() == 1);
        stories.findViewById(R.id.like_icon).performClick();
        // The like is read back from the server's copy of the same post.
        waitFor(() -> server.login.post(ids[2]).get("liked_by_user").getAsBoolean());

        // Past the group's only story the next group opens with the next post.
        ViewPager pager = stories.findViewById(R.id.vpPager);
        // The group index is read before skipping so that the move to the next one can be checked.
        int group = pager.getCurrentItem();
        stories.findViewById(R.id.skip).performClick();
        waitFor(() -> pager.getCurrentItem() == group + 1);
        // The next group's story is the next-newest post, which now has one view.
        waitFor(() -> server.login.post(ids[1]).get("views").getAsInt() == 1);
    }
}
