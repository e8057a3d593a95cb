package com.fenroza.app.features.feed;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FeedPagerAdapter;
import com.fenroza.app.MultiImagePostView;
import com.fenroza.app.PostType;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.service.CreatePostIntentService;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The home's feed tabs: pages of the All feed from the server, its end, pull to refresh, the women-only tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {

    /** The pager's current feed page. */
    private static BaseFeedFragment current(FeedViewPager pager) {
        return (BaseFeedFragment) ((FeedPagerAdapter) pager.getAdapter()).currentFragment;
    }

    private static String text(BaseFeedFragment feed, int position) {
        return feed.feedAdapter.feedItems.get(position).getAsJsonObject().getAsJsonObject("post").get("text").getAsString();
    }

    private static void scrollToEnd(BaseFeedFragment feed) {
        View list = feed.playerContainer;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        feed.playerContainer.scrollBy(0, 100000);
    }

    @Test
    public void allFeedPagesToItsEndRefreshesAndWomenOnlyKeepsWomensPosts() throws Exception {
        StubServer server = server();
        String me = signIn("Asha", "female", true).get("id").getAsString();
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("gender", "male");
        for (int i = 1; i <= 12; i++) {
            FeedRoutes.addPost(server, i % 3 == 0 ? me : ravi.get("id").getAsString(), PostType.recommend, "Post " + i, "text " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        FeedViewPager pager = (FeedViewPager) home.findViewById(R.id.viewpager);

        // The All tab's first page: the newest ten posts, then the rate-us card.
        waitFor(() -> pager.getAdapter() != null && current(pager) instanceof AllFeedFragment
                && current(pager).feedAdapter.getContentCount() == 11);
        BaseFeedFragment all = current(pager);
        assertEquals("text 12", text(all, 0));
        int footers = all.feedAdapter.getFooterCount();
        // Scrolling down brings the last two, and the next, empty, page ends the feed.
        scrollToEnd(all);
        waitFor(() -> all.feedAdapter.getContentCount() == 13);
        assertEquals("text 1", text(all, 12));
        scrollToEnd(all);
        waitFor(() -> all.feedAdapter.getFooterCount() == footers + 1);

        // Pull to refresh, once allowed, starts again from the newest post.
        FeedRoutes.addPost(server, me, PostType.recommend, "Post 13", "text 13");
        waitFor(() -> all.canRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(all.swipeRefresh)).onRefresh();
        waitFor(() -> all.feedAdapter.getContentCount() == 11 && text(all, 0).equals("text 13"));
        assertEquals(footers, all.feedAdapter.getFooterCount());

        // The women-only tab, third for a woman, holds only the posts by women (and the rate-us card).
        pager.setCurrentItem(2);
        waitFor(() -> current(pager) instanceof WomensOnlyFragment
                && current(pager).feedAdapter.getContentCount() == 6);
        BaseFeedFragment women = current(pager);
        assertEquals("text 13", text(women, 0));
        assertEquals("text 3", text(women, 4));
    }

    @Test
    public void aPhotoPostWhoseUploadFailedIsOfferedAgainOnTheAllFeed() throws Exception {
        StubServer server = server();
        signIn("Asha", "female", true);
        FeedRoutes.addPost(server, server.store.createUser("en").get("id").getAsString(), PostType.recommend, "Post 1", "text 1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        FeedViewPager pager = (FeedViewPager) home.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && current(pager) instanceof AllFeedFragment
                && current(pager).feedAdapter.getContentCount() > 0);
        AllFeedFragment all = (AllFeedFragment) current(pager);

        // The upload service shows the post on the All feed; its photo can't be sent.
        HashMap<String, String> postInfo = new HashMap<>();
        postInfo.put("title", "Two cafes worth the walk");
        postInfo.put("postText", "Both near the lake");
        postInfo.put("selectedTopicID", "4");
        postInfo.put("gender_privacy", "ALL");
        ArrayList<ImageData> images = new ArrayList<>(Arrays.asList(new ImageData(0, "gone.jpg", "/gone/gone.jpg")));
        Intent upload = new Intent().putExtra("image_list", new Gson().toJson(images)).putExtra("post_info", postInfo)
                .putExtra("map", new HashMap<String, String>()).putStringArrayListExtra("people_to_meet", new ArrayList<>(Arrays.asList("4")));
        Robolectric.buildService(CreatePostIntentService.class).create().get().handleIntent(upload);
        waitFor(() -> all.currentView instanceof MultiImagePostView
                && all.currentView.findViewById(R.id.linearlayout_retry_layout).hasOnClickListeners());
        assertEquals("Two cafes worth the walk", ((TextView) all.currentView.findViewById(R.id.textview_post_title)).getText().toString());

        // Retry queues the upload again.
        all.currentView.findViewById(R.id.linearlayout_retry_layout).performClick();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(CreatePostIntentService.class.getName(), jobs.getPendingJob(1003).getService().getClassName());
    }
}
