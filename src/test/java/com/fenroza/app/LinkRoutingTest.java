/*
 * Checks where the app sends a URL. The first case hands each link to ViewUtils.openUrl from a
 * bare activity. It then reads back the intent Robolectric recorded as started and compares its
 * target class, extras or action. The second case runs under FenrozaApp and signs in and posts
 * through the login test support, so the server holds a post. It then resolves a shared post link
 * through the package manager and opens the resolved screen with that link.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.WebViewActivity;
import com.fenroza.app.features.feed.FeedTabsTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A link tapped in a post or a chat opens in the app's browser, the post screen or the store; a shared post link opens the post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkRoutingTest {

    /**
     * A new instance is built for each test, because JUnit creates a fresh test object per test
     * method, so started intents do not carry over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * getNextStartedActivity also consumes the intent, so each call sees only what its own URL
     * started; it returns null if nothing was started, and the asserts would then fail on a null
     * intent.
     */
    private Intent open(String url) {
        ViewUtils.openUrl(activity, url, "");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksGoWhereTheyBelong() {
        Intent page = open("https://news.example/story");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example/story", page.getStringExtra("webURL"));

        // The post id comes from the p_id query parameter and is passed on as a string extra: here
        // 42 becomes "42".
        Intent post = open("https://fenroza.com/post/abc?p_id=42");
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("42", post.getStringExtra("argPostId"));

        // Only the action is checked for a store link, not a target class.
        Intent store = open("https://play.google.com/store/apps/details?id=x");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }

    @Test
    @Config(application = FenrozaApp.class)
    public void aSharedPostLinkOpensThePost() {
        JsonObject me = signIn("Asha", "female", true);
        FeedTabsTest.post(me, PostType.recommend, "17", "Watch it on a big screen");
        // Takes the last entry of the server's post list as the post just created.
        JsonObject post = server().login.posts.get(server().login.posts.size() - 1);

        // The link a post is shared by, as the system hands it to the screen its manifest names.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/post/" + post.get("unique_url").getAsString()));
        // Resolving through the package manager tests the manifest's intent filter for this host
        // and path, not only the activity class.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(PostDetailActivity.class.getName(), target.activityInfo.name);
        PostDetailActivity screen = Robolectric.buildActivity(PostDetailActivity.class, link).setup().get();
        // Loading is asynchronous, so this polls until the screen has taken the post id from the
        // link and bound non-empty text; asserting earlier would race the load.
        waitFor(() -> post.get("id").getAsString().equals(screen.postId) && screen.postCardView.detailText.getText().length() > 0);
        assertEquals("Watch it on a big screen", screen.postCardView.detailText.getText().toString());
    }
}
