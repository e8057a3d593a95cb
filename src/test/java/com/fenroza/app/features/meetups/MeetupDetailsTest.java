/*
 * The tests exercise the meetup details screen against a stub server that is started fresh for
 * each test. `setUp` creates two users directly in the stub's store and uses the first user's
 * session to create the meetup through the API. It then switches the cookie, the stored id and
 * `SessionState.currentUser` to the second user, so every test views a meetup it does not host.
 * `open` starts the screen and waits until it has loaded the meetup before the tests read
 * `activity.meetup` and `activity.card`. The stub's stored meetup and comments are read and edited
 * directly to check what the app sent.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.MeetupCommentAdapter;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** A meetup's page: its card with the join rule, and its comment thread. */
@RunWith(RobolectricTestRunner.class)
public class MeetupDetailsTest {
    StubServer server;
    String meetupId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        String host = server.store.createUser("en").get("id").getAsString();
        String me = server.store.createUser("en").get("id").getAsString();
        // Only the host gets a first name.
        server.store.users.get(host).addProperty("first_name", "Ravi");
        // The host creates the meetup; the test then signs in as another user.
        AppPrefs.setCookie(server.store.openSession(host).split(";")[0]);
        meetupId = createMeetup("Sunday hike");
        // The cookie, the prefs id and `SessionState.currentUser` are set together so that all
        // three name the same viewer. The id must parse as a long.
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        JsonObject user = server.store.users.get(me);
        user.addProperty("gender", "female");
        AppPrefs.editor.putLong("id", Long.parseLong(me)).commit();
        SessionState.currentUser = new User(user);
    }

    private String createMeetup(String title) throws InterruptedException {
        final String[] id = new String[1];
        // The failure callback does nothing, so a failed create leaves `id[0]` null and `waitFor`
        // keeps polling instead of failing at once.
        com.fenroza.app.FenrozaApiClient.getApi().createMeetup(title, "walk", "7", "", "MEETUP", "", "18.5", "73.8",
                null, null, new retrofit.Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse response, retrofit.client.Response r) {
                        id[0] = response.getAsJsonObject().get("meetup_id").getAsString();
                    }

                    @Override
                    public void failure(retrofit.RetrofitError error) {
                    }
                });
        waitFor(() -> id[0] != null);
        return id[0];
    }


    private MeetupDetailsActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetupDetailsActivity.class).putExtra("meetupId", meetupId);
        final MeetupDetailsActivity activity = Robolectric.buildActivity(MeetupDetailsActivity.class, intent).setup().get();
        // `setup()` returns before the meetup's fetch completes. Without this wait, `meetup` and
        // the card's views could still be empty.
        waitFor(() -> activity.meetup != null);
        return activity;
    }

    @Test
    public void joiningSendsARequestButAnExpiredMeetupRefuses() throws Exception {
        MeetupDetailsActivity activity = open();
        assertEquals("Sunday hike", activity.card.titleView.getText().toString());
        activity.card.joinLayout.performClick();
        final JsonObject stored = server.chat.meetups.get(meetupId);
        // The stub's `requested` array gaining one entry shows the join click reached the server.
        // The activity's own copy must also show the status REQUESTED.
        waitFor(() -> stored.getAsJsonArray("requested").size() == 1);
        assertEquals("REQUESTED", activity.meetup.get("meetup_request_status").getAsString());

        // The stored meetup is marked expired and its request cleared, then a new activity is
        // opened so that it loads the changed state.
        stored.addProperty("is_expired", true);
        stored.getAsJsonArray("requested").remove(0);
        MeetupDetailsActivity again = open();
        again.card.joinLayout.performClick();
        assertEquals(again.getString(R.string.toast_meetup_expired), ShadowToast.getTextOfLatestToast());
        // Pending main-looper work runs before the check, so a join request queued by the click
        // would already show in `requested`.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored.getAsJsonArray("requested").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsShowAndAnEmptyCommentIsNotSent() throws Exception {
        final MeetupDetailsActivity activity = open();
        EditText input = (EditText) activity.findViewById(R.id.meetup_comment_input);
        // Sending with an empty input shows the hint text as a toast and stores no comment on the
        // stub.
        activity.findViewById(R.id.meetup_comment_send).performClick();
        assertEquals(activity.getString(R.string.meetup_comment_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.chat.comments.size());

        input.setText("See you at 7");
        activity.findViewById(R.id.meetup_comment_send).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.meetup_details_list);
        final MeetupCommentAdapter adapter = (MeetupCommentAdapter) list.getAdapter();
        // The sent message must appear both in the adapter and as the stub's first stored comment,
        // and the input must then be cleared.
        waitFor(() -> adapter.comments.size() == 1);
        assertEquals("See you at 7", adapter.comments.get(0).getMessage());
        assertEquals("See you at 7", server.chat.comments.get(0).get("text").getAsString());
        assertEquals("", input.getText().toString());
        // The meetup's card leaves room for the first comment on the first screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Two children means the card and the first comment are both laid out. The comment's
        // bottom edge within the list height means it is fully on screen.
        assertTrue(list.getChildCount() == 2 && list.getChildAt(1).getBottom() <= list.getHeight());
    }
}
