/*
 * Checks that the add button inside a friend-suggestion notification sends a friend request. A
 * push built from a Bundle goes through FCMService, and the notification it posts is looked up
 * under id 1000. That notification's custom view is inflated and its button clicked. The broadcast
 * this delivers is then handed straight to FriendRequestService. The test finally reads the stub
 * server's chat map, the latest toast and the notification manager to confirm the request went out
 * and the notification was removed.
 */
package com.fenroza.app.service;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A friend-suggestion push; answers the notification once it shows. */
    private static Notification suggestionShown() {
        Bundle data = new Bundle();
        data.putString("type", "PUSH");
        data.putString("title", "Friends");
        data.putString("body", "Someone you may know");
        data.putString("intent_activity", "friend_suggestion");
        // setupService builds a fresh service on each call. The data keys mirror a push as the
        // service reads them, with intent_activity selecting the friend-suggestion kind.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
        waitFor(() -> shadowOf(notifications()).getNotification(1000) != null);
        return shadowOf(notifications()).getNotification(1000);
    }

    /** Taps the notification's add button; answers the intent the system handed to the receiver. */
    private static Intent tapAdd(Notification shown) {
        Application app = RuntimeEnvironment.getApplication();
        // Applying the notification's RemoteViews to a throwaway FrameLayout builds the actual
        // button, whose click sends its pending intent as a tap in the shade would.
        shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.add_action).performClick();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Handling the tap ends with the work queued as job 1008. Waiting for that job shows the
        // tap was processed before its intent is picked up below.
        waitFor(() -> jobs.getPendingJob(1008) != null);
        assertEquals(FriendRequestService.class.getName(), jobs.getPendingJob(1008).getService().getClassName());
        // Broadcasts are recorded in send order, so the last entry is the intent that the tap
        // delivered.
        Intent delivered = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // Robolectric drops JobIntentService work: run the queued request as the job would
        Robolectric.setupService(FriendRequestService.class).handleIntent(delivered);
        return delivered;
    }

    @Test
    public void theAddButtonOfAFriendSuggestionSendsTheRequest() {
        server();
        // Two other users are signed in first so that someone exists to suggest. The last signIn
        // leaves the third user as the current one.
        signIn("Meera", "female", true);
        signIn("Ravi", "male", true);
        JsonObject me = signIn("Asha", "female", true);
        Notification shown = suggestionShown();
        String suggested = shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("argUserID");
        assertEquals(ProfileActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent delivered = tapAdd(shown);
        assertEquals(suggested, delivered.getStringExtra("argUserID"));
        // The stub server records each request in its chat map under the key sender id, then '>',
        // then receiver id, with the request status as the value.
        String key = me.get("id").getAsString() + ">" + suggested;
        waitFor(() -> server().people.chats.containsKey(key));
        assertEquals("REQUESTED", server().people.chats.get(key));
        waitFor(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the request also cancels the suggestion, so id 1000 holds no notification
        // afterwards.
        assertNull(shadowOf(notifications()).getNotification(1000));
    }
}
