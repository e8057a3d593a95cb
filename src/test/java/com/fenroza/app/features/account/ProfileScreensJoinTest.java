/*
 * Follows a path from the home screen's feed to the older account page and back. A tap on the feed
 * card's user picture starts the account page for request 99, which lists the user's posts. Its
 * friends button finishes with RESULT_OK, and passing that result to home switches home to the
 * friends tab. The feed's view is measured and laid out by hand inside the wait, so the card
 * exists to be tapped.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.CommentsAdapter;
import com.fenroza.app.FeedPagerAdapter;
import com.fenroza.app.FriendsTabScreen;
import com.fenroza.app.GroupChatTabScreen;
import com.fenroza.app.PostType;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Profile screens that the home reaches: my older account page, opened for request 99. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensJoinTest {

    @Test
    public void feedCardPictureOpensMyAccountPageWhoseFriendsButtonReturnsHomeToContent() {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        // A session count of 2 is written to the app preferences before home is built.
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        FeedRoutes.addPost(server, me, PostType.recommend, "Movies", "Watch this one");
        FeedRoutes.addPost(server, me, PostType.recommend, "Books", "Read this one");
        // Home opens with `keyWhichTab` set to 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();

        // The All feed's first card carries my picture; a tap opens my account page for request 99.
        FeedPagerAdapter feeds = (FeedPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        // The pager's current fragment and its view must both exist before the feed list can be
        // searched.
        waitFor(() -> feeds.currentFragment != null && feeds.currentFragment.getView() != null);
        View list = feeds.currentFragment.getView().findViewById(R.id.my_feed_player_container);
        // Each poll measures and lays out the list at 1080x1920 px, so the RecyclerView binds its
        // children until the card's picture appears.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewById(R.id.circular_imageview_feed_fenroza_it_userpic) != null;
        });
        list.findViewById(R.id.circular_imageview_feed_fenroza_it_userpic).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code must be 99, which home uses to recognise the result that comes back.
        assertEquals(99, started.requestCode);
        assertEquals(UserAccountActivity.class.getName(), started.intent.getComponent().getClassName());

        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, started.intent).setup().get();
        TextView posts = account.findViewById(R.id.textview_total_posts);
        waitFor(() -> "2".equals(posts.getText().toString()));
        // Its posts tab lists my two posts.
        RecyclerView myPosts = account.findViewById(R.id.fragment_user_account_posts_list_view);
        // Two items: this page's adapter holds only the two posts, with no leading banner.
        waitFor(() -> myPosts.getAdapter() != null && ((CommentsAdapter) myPosts.getAdapter()).items.size() == 2);
        assertFalse(account.findViewById(R.id.no_posts).isShown());

        // Its friends button hands "friends" back, and the home, on whichever tab, shows the content tab.
        account.findViewById(R.id.action_friends).performClick();
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        // Home is moved to the group chat tab first, so the switch to the friends tab can only
        // come from the returned result.
        home.findViewById(R.id.tab_group_chat).performClick();
        assertTrue(home.currentTabScreen instanceof GroupChatTabScreen);
        // The account page's own result intent is delivered to home under the intent it was
        // started with.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        assertTrue(home.currentTabScreen instanceof FriendsTabScreen);
    }
}
