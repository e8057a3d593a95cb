/*
 * Tests that a link on the clipboard when the home screen opens becomes a PostFromLinkView card at
 * the top of the All feed. The card's domain and title come from the server's preview. Pressing
 * recommend starts CreatePostRecoActivity with the link and a has-preview flag, and the card
 * leaves the feed.
 */
package com.fenroza.app.features.feed;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FeedPagerAdapter;
import com.fenroza.app.PostFromLinkView;
import com.fenroza.app.PostType;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A link copied before opening the app becomes a card atop the All feed, with its preview, that starts a post. */
@RunWith(RobolectricTestRunner.class)
public class PostFromLinkTest {

    @Test
    public void copiedLinkShowsItsPreviewAndStartsARecommendation() throws Exception {
        // Signs in the viewer, who also writes both posts below.
        JsonObject me = signIn("Asha", "female", true);
        // The same session count FeedTabsTest sets before it opens the home feed.
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        // Two posts give the All feed content to show under the card.
        FeedTabsTest.post(me, PostType.recommend, "17", "text");
        FeedTabsTest.post(me, PostType.recommend, "17", "text 2");
        Context app = RuntimeEnvironment.getApplication();
        // The clip text wraps this URL in other words; the intent later must carry only the URL.
        String link = "https://www.example.com/films/the-lunchbox";
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "Watch this " + link));
        // Opens the home screen on the tab index 2, as the feed tests do.
        Intent intent = new Intent(app, HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        FeedViewPager pager = (FeedViewPager) home.findViewById(R.id.viewpager);
        // The card sits in the All fragment's currentView, so the wait ends only once both the
        // fragment and the card are shown.
        waitFor(() -> pager.getAdapter() != null && ((FeedPagerAdapter) pager.getAdapter()).currentFragment instanceof AllFeedFragment
                && ((AllFeedFragment) ((FeedPagerAdapter) pager.getAdapter()).currentFragment).currentView instanceof PostFromLinkView);
        AllFeedFragment all = (AllFeedFragment) ((FeedPagerAdapter) pager.getAdapter()).currentFragment;
        PostFromLinkView card = (PostFromLinkView) all.currentView;

        // The preview from the server takes the plain link's place.
        waitFor(() -> card.findViewById(R.id.recommend_domain) != null);
        assertEquals("example.com", ((TextView) card.findViewById(R.id.recommend_domain)).getText().toString());
        assertEquals("the lunchbox", ((TextView) card.findViewById(R.id.reccomend_preview_title_1)).getText().toString());

        // Recommending opens the post screen with the link and its preview, and the card leaves the feed.
        card.findViewById(R.id.recommend_post_button).performClick();
        // Robolectric records the started Intent instead of opening the activity, so its extras
        // can be read here.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreatePostRecoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("argPostURL"));
        assertTrue(next.getBooleanExtra("argPostHasPreview", false));
        // After the click, currentView no longer holds the link card.
        assertTrue(!(all.currentView instanceof PostFromLinkView));
    }
}
