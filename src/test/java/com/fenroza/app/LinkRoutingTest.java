package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenroza.app.common.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A link tapped in a post or a chat opens in the app's browser, the post screen or the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkRoutingTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent open(String url) {
        ViewUtils.openUrl(activity, url, "");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksGoWhereTheyBelong() {
        Intent page = open("https://news.example/story");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://news.example/story", page.getStringExtra("webURL"));

        Intent post = open("https://fenroza.com/post/abc?p_id=42");
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("42", post.getStringExtra("argPostId"));

        Intent store = open("https://play.google.com/store/apps/details?id=x");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
    }
}
