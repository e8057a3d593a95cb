package com.fenroza.app.features.feed;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.FeedPagerAdapter;
import com.fenroza.app.MultiImagePostView;
import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.service.CreatePostIntentService;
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
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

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

    /** Makes one of the app's server calls and waits for its answer. */
    public static void call(Consumer<Callback<ApiResponse>> request) {
        boolean[] answered = {false};
        request.accept(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse answer, Response response) {
                answered[0] = FenrozaApiClient.isPassResponse(answer, response);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> answered[0]);
    }

    /** A post by that user through the app's create-post call, on a topic and for its people to meet. */
    public static void post(JsonObject author, String type, String topicId, String text) {
        String viewer = AppPrefs.getCookie();
        AppPrefs.setCookie(server().store.openSession(author.get("id").getAsString()));
        call(done -> FenrozaApiClient.getApi().createPost("", "", topicId, text, type, "ALL", "", "0", "0",
                new ArrayList<>(), Arrays.asList(topicId), done));
        AppPrefs.setCookie(viewer);
    }

    @Test
    public void allFeedPagesToItsEndRefreshesAndWomenOnlyKeepsWomensPosts() throws Exception {
        JsonObject ravi = signIn("Ravi", "male", true);
        JsonObject me = signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        for (int i = 1; i <= 12; i++) {
            post(i % 3 == 0 ? me : ravi, PostType.recommend, "17", "text " + i);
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
        // The end card's message is shown formatted, not as its tags.
        assertTrue(((TextView) all.noPostsView.findViewById(R.id.tv_message)).getText().toString().startsWith("No new posts to show.\n"));

        // Pull to refresh, allowed again a while after a tap on the more-posts link, starts again from the newest post.
        waitFor(() -> all.canRefresh);
        all.morePostsLink.performClick();
        post(me, PostType.recommend, "17", "text 13");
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
        post(signIn("Ravi", "male", true), PostType.recommend, "17", "text 1");
        signIn("Asha", "female", true);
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

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachTabHoldsThePostsItAsksFor() {
        JsonObject ravi = signIn("Ravi", "male", true);
        post(ravi, PostType.question, "86", "Which album should I start with?");
        post(ravi, PostType.recommend, "88", "Goa in June is quiet");
        post(signIn("Kiran", "male", true), PostType.recommend, "86", "This band live is a must");
        signIn("Arun", "male", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        // A new start of the app holds no feed of an earlier test in its session cache.
        SessionState.cacheByKey.clear();
        // I follow Ravi and want to meet people for music and travel, as the app asks.
        call(done -> FenrozaApiClient.getApi().followUser(ravi.get("id").getAsString(), done));
        call(done -> FenrozaApiClient.getApi().setPeopleToMeetOption(Arrays.asList("86", "88"), "", done));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        FeedViewPager pager = (FeedViewPager) home.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);

        // Each tab, by its title, holds the texts of its posts, newest first (before those of earlier tests).
        String[][] tabs = {{"ALL", "This band live is a must", "Goa in June is quiet", "Which album should I start with?"},
                {"QUESTIONS", "Which album should I start with?"}, {"FOLLOWING", "Goa in June is quiet", "Which album should I start with?"},
                {"MUSIC", "This band live is a must", "Which album should I start with?"}, {"TRAVEL", "Goa in June is quiet"}};
        BaseFeedFragment[] shown = {null};
        for (int tab = 0; tab < tabs.length; tab++) {
            String[] expected = tabs[tab];
            pager.setCurrentItem(tab);
            assertEquals(expected[0], pager.getAdapter().getPageTitle(tab));
            waitFor(() -> current(pager) != null && current(pager) != shown[0] && current(pager).firstPageLoaded);
            BaseFeedFragment feed = shown[0] = current(pager);
            waitFor(() -> feed.feedAdapter.getContentCount() >= expected.length - 1);
            for (int i = 1; i < expected.length; i++) {
                assertEquals(expected[i], text(feed, i - 1));
            }
            // With text measured as drawn, the list has room on the first screen and lays out a post's row above the footer.
            waitFor(() -> feed.playerContainer.getHeight() > 0 && feed.playerContainer.getChildCount() > 1);
            int[] row = new int[2], footer = new int[2];
            feed.playerContainer.getChildAt(1).getLocationOnScreen(row);
            home.findViewById(R.id.footer_nav_bar).getLocationOnScreen(footer);
            assertTrue(row[1] < footer[1]);
        }
    }
}
