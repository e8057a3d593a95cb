/*
 * Follows the onboarding favourite post from a push to the post the server stores. The messaging
 * service handles a push bundle and posts a notification; the saved intent of the notification
 * aimed at the favourite screen opens it, and a search is run through the keyboard's done action.
 * In the first test three photos are seeded, two titled with the query, and the search starts the
 * post screen, whose next button sends the post and opens home; the stored post must carry the
 * typed text, the query as title and the first match's URL. The second test expects a toast and no
 * new screen for a query that matches nothing.
 */
package com.fenroza.app.features.mcp;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.onboarding.OnboardingMCPChooseFavoriteActivity;
import com.fenroza.app.features.onboarding.OnboardingMCPPostActivity;
import com.fenroza.app.service.FCMService;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first favourite post of onboarding, from its notification to the post the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class FavouritePostTest {

    /**
     * Each URL ends in 9100 plus the number of items already held, so calls get distinct URLs:
     * with an empty list the first is /uploads/9100 and the next /uploads/9101.
     */
    private static void photo(StubServer server, String id, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("kind", "photo");
        item.addProperty("title", title);
        item.addProperty("url", server.baseUrl() + "/uploads/" + (9100 + server.stories.media.size()));
        server.stories.media.add(item);
    }

    /** The favourite screen as the "MCPActivity" push opens it, with the movie searched for. */
    private static OnboardingMCPChooseFavoriteActivity searchFromPush(String query) {
        // intent_activity picks the notification's target; intent_arg carries the JSON fields the
        // notification is built from.
        Bundle push = new Bundle();
        push.putString("type", "PUSH");
        push.putString("intent_activity", "MCPActivity");
        push.putString("intent_arg", "{\"image\": \"i\", \"title\": \"t\", \"msg\": \"Share your favourite\", \"additional_msg\": \"\", \"cta\": \"c\", \"from_user_profile_picture\": \"p\"}");
        // setupService creates the service through its lifecycle, and the message is delivered by
        // calling its handler directly.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = null;
        // Every shown notification is scanned and the last one aimed at the favourite screen wins;
        // if none is, tapped stays null and the screen is built with a null intent.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent target = shadowOf(shown.contentIntent).getSavedIntent();
            if (target.getComponent() != null && OnboardingMCPChooseFavoriteActivity.class.getName().equals(target.getComponent().getClassName())) {
                tapped = target;
            }
        }
        OnboardingMCPChooseFavoriteActivity screen = Robolectric.buildActivity(OnboardingMCPChooseFavoriteActivity.class, tapped).setup().get();
        EditText search = screen.findViewById(R.id.edittext_search);
        search.setText(query);
        // The done action is what starts the search, as the keyboard's done key would.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return screen;
    }

    @Test
    public void theFavouriteFoundBySearchIsPosted() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", false);
        photo(server, "lunchbox-1", "The Lunchbox poster");
        // Read before the other photos are added, so this is the first match's URL.
        String poster = server.stories.media.get(server.stories.media.size() - 1).get("url").getAsString();
        photo(server, "lunchbox-2", "The Lunchbox still");
        photo(server, "sholay-1", "Sholay poster");
        OnboardingMCPChooseFavoriteActivity screen = searchFromPush("Lunchbox");
        // peek leaves the intent in place, so the next line can still take it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chosen = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnboardingMCPPostActivity.class.getName(), chosen.getComponent().getClassName());

        OnboardingMCPPostActivity post = Robolectric.buildActivity(OnboardingMCPPostActivity.class, chosen).setup().get();
        ((EditText) post.findViewById(R.id.description_edit_text)).setText("Letters in a lunchbox");
        post.findViewById(R.id.ll_next).performClick();
        waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
        assertEquals(HomeTabScreenActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        JsonObject saved = null;
        // The post created by the signed-in user is found by comparing its created_by id with the
        // user's; a later match replaces an earlier one.
        for (JsonObject p : server.login.posts) {
            if (p.getAsJsonObject("created_by").get("id").equals(me.get("id"))) {
                saved = p;
            }
        }
        assertEquals("Letters in a lunchbox", saved.get("text").getAsString());
        assertEquals("Lunchbox", saved.get("title").getAsString());
        assertEquals("17", saved.getAsJsonObject("topic").get("id").getAsString());
        assertEquals(poster, saved.get("image_url").getAsString());
    }

    @Test
    public void aSearchThatFindsNothingIsRefused() {
        // Called for its setup of the ad services and system properties; the returned server is
        // not needed here.
        server();
        signIn("Asha", "female", false);
        OnboardingMCPChooseFavoriteActivity screen = searchFromPush("Qwzx nothing");
        // The looper is pumped until this exact text is the latest toast.
        waitFor(() -> "Search for something which belongs to this planet!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
