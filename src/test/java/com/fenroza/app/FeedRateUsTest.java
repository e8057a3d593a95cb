package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.features.feed.cardview.FeedRateUsCardView;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The feed's rate-us card: "enjoying?" leads to the store rating or to feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedRateUsTest {


    @Test
    public void enjoyingLeadsToRatingOrFeedback() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.init(activity);
        JsonObject user = server.store.createUser("en");
        AppPrefs.setCookie(server.store.openSession(user.get("id").getAsString()));
        JsonArray items = JsonParser.parseString("[{type: 'SHOW_RATE_US'}, {type: 'WORLDWIDE_DIVIDER'}, {type: 'SHOW_RATE_US'}]")
                .getAsJsonArray();
        MainFeedAdapter adapter = new MainFeedAdapter(activity, items, false, false, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // "Yes, enjoying" shows the rating step; rating opens this app's store page.
        FeedRateUsCardView first = (FeedRateUsCardView) list.getChildAt(0);
        assertEquals(View.VISIBLE, first.enjoyingLayout.getVisibility());
        assertEquals(View.GONE, first.ratingLayout.getVisibility());
        first.findViewById(R.id.textview_rate_us_enjoying_yes).performClick();
        assertEquals(View.VISIBLE, first.ratingLayout.getVisibility());
        assertEquals(View.GONE, first.feedbackLayout.getVisibility());
        LoginTestSupport.waitFor(() -> user.has("likes_the_app")); // the body-less POST reaches the server
        first.findViewById(R.id.textview_rate_us_rating_yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.makefriends.status.video", store.getDataString());

        // "No" on the other card asks for feedback instead.
        FeedRateUsCardView second = (FeedRateUsCardView) list.getChildAt(2);
        second.findViewById(R.id.textview_rate_us_enjoying_no).performClick();
        assertEquals(View.VISIBLE, second.feedbackLayout.getVisibility());
        assertEquals(View.GONE, second.ratingLayout.getVisibility());
        second.findViewById(R.id.textview_rate_us_feedback_yes).performClick();
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Declining hides the card.
        second.findViewById(R.id.textview_rate_us_feedback_no).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.framelayout_rate_us_parent_layout).getVisibility());
    }
}
