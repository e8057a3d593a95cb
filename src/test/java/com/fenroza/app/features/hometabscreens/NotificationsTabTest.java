/*
 * Before each test, a fresh stub server is started and a user is created on it. That user's
 * session cookie and id are stored in AppPrefs, and the server's live list of that user's
 * notifications is kept so read flags can be checked. Notifications come from real API calls made
 * as other users through a helper that switches the session cookie. The tests open the home
 * screen's notification tab, bind rows by hand at positions offset by the header count, and check
 * each tap through the activity it starts. A static helper lets the hashtag groups test reach its
 * screen by tapping a lone notification.
 */
package com.fenroza.app.features.hometabscreens;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NotificationAdapter;
import com.fenroza.app.NotificationCardView;
import com.fenroza.app.PostType;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.meetups.MeetupRequestsListActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.FeedRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The notifications tab: the list and its unread count from the server, opening a card, marking all read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest {
    StubServer server;
    String me;
    /**
     * The server's own list for this user, so read flags set by the server show here without a
     * reload.
     */
    List<JsonObject> stored;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start();
        // A bind to the ads identifier service action fails at once under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        me = server.store.createUser("en").get("id").getAsString();
        // Only the name=value pair before the first semicolon of the session string is kept as the
        // cookie.
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        // The id is stored as a long, so it must be numeric.
        AppPrefs.editor.putLong("id", Long.parseLong(me)).commit();
        SessionState.currentUser = new User(server.store.users.get(me));
        stored = server.stories.notificationsOf(me);
    }

    /** A call made from another user's app, with that user's session; returns once the server has it. */
    private void from(String userId, Consumer<Callback<ApiResponse>> call) {
        // Saves the user's cookie, issues the call under the other user's session, then puts the
        // saved cookie back as soon as the call is issued, before any answer. Both success and
        // failure set the flag, so the wait ends on either outcome.
        String mine = AppPrefs.getCookie();
        AppPrefs.setCookie(server.store.openSession(userId).split(";")[0]);
        AtomicBoolean answered = new AtomicBoolean();
        call.accept(new Callback<ApiResponse>() {
            public void success(ApiResponse body, Response response) {
                answered.set(true);
            }

            public void failure(RetrofitError error) {
                answered.set(true);
            }
        });
        AppPrefs.setCookie(mine);
        waitFor(answered::get);
    }

    /** Opens home's notifications tab, which lists one row, and taps it; returns the screen it starts. */
    public static Intent openTheOnlyNotification(HomeTabScreenActivity home) {
        home.findViewById(R.id.notification_button).performClick();
        RecyclerView inbox = home.findViewById(R.id.notification_listView);
        // Waits until the adapter holds exactly one notification, so row 0 is that notification.
        waitFor(() -> inbox.getAdapter() != null && ((NotificationAdapter) inbox.getAdapter()).notifications.size() == 1);
        bind((NotificationAdapter) inbox.getAdapter(), inbox, 0).findViewById(R.id.notification_layout).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static NotificationCardView bind(NotificationAdapter adapter, RecyclerView list, int row) {
        // Rows are counted from the first position after the headers.
        int position = adapter.getHeaderCount() + row;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (NotificationCardView) holder.itemView;
    }

    @Test
    public void othersActionsAreListedCountedOpenTheirTargetsAndAreMarkedRead() throws Exception {
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        ravi.addProperty("last_name", "K");
        String from = ravi.get("id").getAsString();
        String postId = FeedRoutes.addPost(server, me, PostType.recommend, "Trip", "Goa").get("id").getAsString();
        // Ravi follows me, then comments on my post.
        from(from, answer -> FenrozaApiClient.getApi().followUser(me, answer));
        from(from, answer -> FenrozaApiClient.getApi().createPostComment(postId, "Lovely beach", "", "[]", answer));
        // He asks to join my meetup.
        from(me, answer -> FenrozaApiClient.getApi().createMeetup("Chess", "Sunday noon", "1", "", "MEETUP", "", "0", "0",
                Collections.emptyList(), Collections.emptyList(), answer));
        // Keeps the last key in the meetups map's iteration order.
        String meetupId = server.chat.meetups.keySet().stream().reduce((a, b) -> b).get();
        from(from, answer -> FenrozaApiClient.getApi().joinMeetup(meetupId, answer));

        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        home.findViewById(R.id.notification_button).performClick();
        final RecyclerView list = (RecyclerView) home.notificationTab.findViewById(R.id.notification_listView);
        waitFor(() -> list.getAdapter() != null && ((NotificationAdapter) list.getAdapter()).notifications.size() == 3);
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        TextView count = (TextView) home.notificationTab.findViewById(R.id.new_notif_count);
        // Three unread, shown with a trailing space.
        assertEquals("3 ", count.getText().toString());

        // The newest, the join request, opens the meetup's requests.
        NotificationCardView card = bind(adapter, list, 0);
        assertEquals("Chess: Sunday noon", ((TextView) card.findViewById(R.id.quoteTV)).getText().toString());
        card.findViewById(R.id.notification_layout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MeetupRequestsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(meetupId, opened.getStringExtra("meetupId"));

        card = bind(adapter, list, 1);
        assertEquals("Ravi K commented on your post", ((TextView) card.findViewById(R.id.notification_message)).getText().toString());
        assertEquals("Trip: Goa", ((TextView) card.findViewById(R.id.quoteTV)).getText().toString());

        // Opening the comment notification shows its post, marks it read here and on the server.
        card.findViewById(R.id.notification_layout).performClick();
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserStoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, opened.getStringExtra("argPostId"));
        // Two notifications have now been opened, the join request and the comment, so 3 unread
        // drop to 1.
        assertEquals("1 ", count.getText().toString());
        waitFor(() -> stored.get(1).get("is_read").getAsBoolean());

        // The follow notification opens the follower's profile.
        bind(adapter, list, 2).findViewById(R.id.notification_layout).performClick();
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(from, opened.getStringExtra("argUserID"));

        // Mark all read: the row hides and the server has none unread.
        View markAll = home.notificationTab.findViewById(R.id.activity_notifications_mark_all_read);
        markAll.performClick();
        // The mark-all-read control hides right after the tap; the server's flag is then awaited.
        assertEquals(View.GONE, markAll.getVisibility());
        waitFor(() -> stored.get(2).get("is_read").getAsBoolean());
    }

    @Test
    public void noNotificationsShowsTheEmptyView() throws Exception {
        // No notification is created in this test, so the tab has to show its empty view.
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        home.findViewById(R.id.notification_button).performClick();
        final View empty = home.notificationTab.findViewById(R.id.no_notifications);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
