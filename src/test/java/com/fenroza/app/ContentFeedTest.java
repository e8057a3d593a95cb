/*
 * Seeds the stub server with a signed-in, onboarded user and four posts by that user, opens the
 * home screen on its content tab and waits until the tab's adapter holds the three posts that
 * carry a picture. The first and last items then show that the posts are listed newest first.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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


/** The home screen's content tab: the feed's posts from the server, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedTest {

    @Test
    public void contentTabShowsPostsWithPicturesNewestFirst() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Declares the ad identifier action unbindable, so the ad SDK's lookup finds no service to
        // bind to.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AppPrefs.init(app);
        AppPreferences.init(app);
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        user.addProperty("gender", "female");
        user.addProperty("is_onboarded", true);
        String userId = user.get("id").getAsString();
        // The session string is cut at its first semicolon, so only its name=value pair is stored
        // as the cookie.
        AppPrefs.setCookie(server.store.openSession(userId).split(";")[0]);
        // Writes the login, onboarding and user id values into the preferences the app reads when
        // it starts.
        AppPrefs.editor.putLong("id", Long.parseLong(userId)).putBoolean("IsLoggedIn", true)
                .putBoolean("is_onboarded", true).putLong("key_app_session_count", 2).commit();
        SessionState.currentUser = new User(user);
        // Post 3 is added last, so it is the newest and is expected at index 0; each of these
        // posts gets an image url under the server's uploads path.
        for (int i = 1; i <= 3; i++) {
            FeedRoutes.addPost(server, userId, PostType.recommend, "Post " + i, "caption " + i)
                    .addProperty("image", server.baseUrl() + "/uploads/" + i);
        }
        // A post without a picture is not content.
        FeedRoutes.addPost(server, userId, PostType.recommend, "Plain", "no picture");

        Intent intent = new Intent(app, HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get();
        FriendsTabScreen tab = (FriendsTabScreen) home.currentTabScreen;
        // Waits for exactly three items, which holds only if the plain post was left out.
        waitFor(() -> tab.postsAdapter != null && tab.postsAdapter.items.size() == 3);
        assertEquals("caption 3", tab.postsAdapter.items.get(0).getStoryCaption());
        assertEquals("caption 1", tab.postsAdapter.items.get(2).getStoryCaption());
    }
}
