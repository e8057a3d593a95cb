package com.fenroza.app.features.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The home screen's All feed: pages of posts from the server, newest first, and the end of the feed. */
@RunWith(RobolectricTestRunner.class)

public class FeedReadTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void allFeedPagesNewestFirst() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AppPrefs.init(app);
        AppPreferences.init(app);
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        user.addProperty("gender", "female");
        user.addProperty("is_onboarded", true);
        String userId = user.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(userId).split(";")[0]);
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).putBoolean("IsLoggedIn", true).putBoolean("is_onboarded", true).commit();
        SessionState.currentUser = new User(user);
        for (int i = 1; i <= 12; i++) {
            FeedRoutes.addPost(server, userId, PostType.recommend, "Post " + i, "text " + i);
        }

        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        waitFor(() -> find(home.getSupportFragmentManager(), AllFeedFragment.class) != null);
        AllFeedFragment feed = find(home.getSupportFragmentManager(), AllFeedFragment.class);
        waitFor(() -> feed.feedAdapter != null && feed.feedAdapter.feedItems.size() == 10);
        assertEquals("Post 12", feed.feedAdapter.feedItems.get(0).getAsJsonObject().getAsJsonObject("post").get("title").getAsString());
        feed.loadFeed();
        waitFor(() -> feed.feedAdapter.feedItems.size() == 12);
        assertEquals("Post 1", feed.feedAdapter.feedItems.get(11).getAsJsonObject().getAsJsonObject("post").get("title").getAsString());
    }
}
