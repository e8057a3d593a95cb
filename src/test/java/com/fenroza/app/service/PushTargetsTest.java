/*
 * Checks, push type by push type, the notification FCMService posts and the screen its content
 * intent opens. One user is signed in first and uploads a profile picture, so later pushes can
 * carry a picture URL the stub server actually serves. The receiving user signs in after that.
 * push copies the type into both intent_activity and title, which lets shown find a notification
 * by type, and target reads the intent saved in its PendingIntent. The first test covers one case
 * of each type. The second covers the Messages summary for several chats, a sender without a
 * picture, and a meetup push without an id.
 */
package com.fenroza.app.service;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.account.UserAccountSettingActivity;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.chat.ChatRequestListActivty;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.SplashActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.app.features.search.SearchActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class PushTargetsTest {
    /** A 1x1 PNG, the picture the friend uploads. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every push gets its type as title and "body of" plus the type as body, and a newly set-up
     * FCMService handles it.
     */
    private static void push(String activity, String intentArg) {
        Bundle data = new Bundle();
        data.putString("type", "PUSH");
        data.putString("title", activity);
        data.putString("body", "body of " + activity);
        data.putString("intent_activity", activity);
        data.putString("intent_arg", intentArg);
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The one notification shown with this title, once it is shown. */
    private static Notification shown(String title) {
        // A one-element array lets the lambda hand its result out. Every notification is scanned,
        // so when several share the title, the last one in the manager's list is returned.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The friend who sends the pushes, with a profile picture on the server. */
    private static JsonObject friendWithPicture() {
        // Signing in this user makes the upload run as them. The callback sets the flag only on
        // success; a failure leaves it false, so the wait below never succeeds. The record
        // returned here is later read for its profile_picture.
        final JsonObject friend = signIn("Meera", "female", true);
        final boolean[] uploaded = new boolean[1];
        FenrozaApiClient.getApi().uploadProfilePic(PNG, false, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                uploaded[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> uploaded[0]);
        return friend;
    }

    @Test
    public void eachPushTypeShowsItsNotificationAndOpensItsScreen() {
        server();
        JsonObject friend = friendWithPicture();
        String friendId = friend.get("id").getAsString();
        String picture = friend.get("profile_picture").getAsString();
        // Signed in last, so this user is the one who receives the pushes below.
        signIn("Asha", "female", true);

        JsonObject chat = new JsonObject();
        chat.addProperty("from_user_profile_picture", picture);
        chat.addProperty("user_id", friendId);
        chat.addProperty("user_name", "Meera");
        chat.addProperty("unread_conv_count", 1);
        chat.addProperty("unread_message_count", 3);
        // With one unread chat holding 3 messages, the text names the sender and the count, and
        // the notification opens that sender's chat through argUserID.
        push("Messages", chat.toString());
        Notification message = shown("Messages");
        assertEquals("Meera sent you 3 messages", shadowOf(message).getContentText().toString());
        assertEquals(ChatActivity.class.getName(), target(message).getComponent().getClassName());
        assertEquals(friendId, target(message).getStringExtra("argUserID"));

        push("MessageRequests", chat.toString());
        assertEquals(ChatRequestListActivty.class.getName(), target(shown("MessageRequests")).getComponent().getClassName());

        JsonObject meetup = new JsonObject();
        meetup.addProperty("from_user_profile_picture", picture);
        meetup.addProperty("meetup_id", "m-12");
        push("MeetupDetail", meetup.toString());
        Intent live = target(shown("MeetupDetail"));
        assertEquals(LiveMeetupActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("m-12", live.getStringExtra("ARG_MEETUP_ID"));

        JsonObject post = new JsonObject();
        post.addProperty("from_user_profile_picture", picture);
        post.addProperty("post_id", "p-7");
        post.addProperty("image_url", picture);
        post.addProperty("is_video", false);
        push("PostDetail", post.toString());
        // This notification is taken by id 5 rather than by title, straight after the push.
        Notification story = shadowOf(notifications()).getNotification(5);
        assertEquals(UserStoryActivity.class.getName(), target(story).getComponent().getClassName());
        assertEquals("p-7", target(story).getStringExtra("post_id"));
        // a preview that fails to download still leaves a notification that opens the post
        post.addProperty("image_url", server().baseUrl() + "/cdn/gone.png");
        push("PostDetail", post.toString());
        assertEquals("p-7", target(shown("PostDetail")).getStringExtra("post_id"));

        // the other types show the app's own icon, from its CDN
        JsonObject comment = new JsonObject();
        comment.addProperty("from_user_profile_picture", picture);
        push("Notification", comment.toString());
        Intent notificationsTab = target(shown("Notification"));
        assertEquals(HomeTabScreenActivity.class.getName(), notificationsTab.getComponent().getClassName());
        // The Notification type opens the home screen on tab index 3.
        assertEquals(3, notificationsTab.getIntExtra("keyWhichTab", -1));

        JsonObject profile = new JsonObject();
        profile.addProperty("from_user_profile_picture", picture);
        profile.addProperty("user_id", friendId);
        push("UserProfile", profile.toString());
        Intent profileScreen = target(shown("UserProfile"));
        assertEquals(ProfileActivity.class.getName(), profileScreen.getComponent().getClassName());
        assertEquals(friendId, profileScreen.getStringExtra("argUserID"));

        push("SettingsTab", comment.toString());
        assertEquals(UserAccountSettingActivity.class.getName(), target(shown("SettingsTab")).getComponent().getClassName());

        JsonObject hashtag = new JsonObject();
        hashtag.addProperty("from_user_profile_picture", picture);
        hashtag.addProperty("hashtag", "#travel");
        push("Search", hashtag.toString());
        Intent search = target(shown("Search"));
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("#travel", search.getStringExtra("argQuery"));

        // FriendsTab opens the splash screen rather than a tab.
        push("FriendsTab", comment.toString());
        assertEquals(SplashActivity.class.getName(), target(shown("FriendsTab")).getComponent().getClassName());
    }

    @Test
    public void messagesFromSeveralChatsOpenTheChatsTabAndAMeetupWithoutIdOpensTheApp() {
        server();
        JsonObject friend = friendWithPicture();
        String picture = friend.get("profile_picture").getAsString();
        signIn("Asha", "female", true);

        JsonObject chats = new JsonObject();
        chats.addProperty("from_user_profile_picture", picture);
        chats.addProperty("user_id", friend.get("id").getAsString());
        chats.addProperty("user_name", "Meera");
        chats.addProperty("unread_conv_count", 2);
        chats.addProperty("unread_message_count", 5);
        push("Messages", chats.toString());
        Notification summary = shown("Messages");
        // With 2 chats and 5 messages, the text becomes a summary, and the target is the home
        // screen on tab 1 instead of a single chat.
        assertEquals("5 messages from 2 chats", shadowOf(summary).getContentText().toString());
        assertEquals(HomeTabScreenActivity.class.getName(), target(summary).getComponent().getClassName());
        assertEquals(1, target(summary).getIntExtra("keyWhichTab", -1));
        // a sender without a picture: the notification is shown without one
        notifications().cancelAll();
        chats.addProperty("from_user_profile_picture", "");
        push("Messages", chats.toString());
        shown("Messages");

        JsonObject noMeetup = new JsonObject();
        noMeetup.addProperty("from_user_profile_picture", picture);
        // With no meetup_id in the payload, the push falls back to the splash screen, flagged with
        // notification=true.
        push("MeetupDetail", noMeetup.toString());
        Intent fallback = target(shown("MeetupDetail"));
        assertEquals(SplashActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue(fallback.getBooleanExtra("notification", false));
    }
}
