package com.fenroza.app.features.hometabscreens;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.NotificationAdapter;
import com.fenroza.app.NotificationCardView;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The notifications tab: the list and its unread count from the server, opening a card, marking all read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest {
    StubServer server;
    List<JsonObject> stored;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        String me = server.store.createUser("en").get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        AppPrefs.editor.putLong("id", Long.parseLong(me)).commit();
        SessionState.currentUser = new User(server.store.users.get(me));
        stored = server.stories.notificationsOf(me);
        stored.clear();
    }

    private static JsonObject notification(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }


    private static NotificationCardView bind(NotificationAdapter adapter, RecyclerView list, int row) {
        int position = adapter.getHeaderCount() + row;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (NotificationCardView) holder.itemView;
    }

    @Test
    public void listCountsUnreadOpensTargetsAndMarksAllRead() throws Exception {
        String from = server.store.createUser("en").get("id").getAsString();
        stored.add(notification("{key: 'n1', type: 'FOLLOW', count: 1, is_read: false, created: '2026-12-16 10:00:00',"
                + " message_text_urlized: 'Asha follows you', from_user: {id: '" + from + "'}}"));
        stored.add(notification("{key: 'n2', type: 'UNKNOWN_KIND', count: 1, is_read: false, created: '2026-12-16 10:00:00'}"));
        stored.add(notification("{key: 'n3', type: 'COMMENT_ON_POST', count: 2, is_read: false, created: '2026-12-16 09:00:00',"
                + " message_text_urlized: 'Ravi commented', from_user: {id: '" + from + "', profile_picture: '', first_name: 'Ravi',"
                + " last_name: 'K', is_online: true}, post: {id: '77', is_video: false, title: 'Trip', text: 'Goa', image: '',"
                + " preview_image: '', is_notification_on: true}}"));
        stored.add(notification("{key: 'n4', type: 'FOLLOW', count: 1, is_read: true, created: '2026-12-15 10:00:00',"
                + " message_text_urlized: 'Old', from_user: {id: '" + from + "'}}"));

        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        home.findViewById(R.id.notification_button).performClick();
        final RecyclerView list = (RecyclerView) home.notificationTab.findViewById(R.id.notification_listView);
        waitFor(() -> list.getAdapter() != null && ((NotificationAdapter) list.getAdapter()).notifications.size() == 3);
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        TextView count = (TextView) home.notificationTab.findViewById(R.id.new_notif_count);
        // Three unread on the server, the unsupported one dropped from the list.
        assertEquals("3 ", count.getText().toString());
        NotificationCardView card = bind(adapter, list, 1);
        assertEquals("Trip: Goa", ((TextView) card.findViewById(R.id.quoteTV)).getText().toString());

        // Opening the comment notification shows its post, marks it read here and on the server.
        card.findViewById(R.id.notification_layout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserStoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("argPostId"));
        assertEquals("2 ", count.getText().toString());
        waitFor(() -> stored.get(2).get("is_read").getAsBoolean());

        // The follow notification opens the follower's profile.
        bind(adapter, list, 0).findViewById(R.id.notification_layout).performClick();
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(from, opened.getStringExtra("argUserID"));

        // Mark all read: the row hides and the server has none unread.
        View markAll = home.notificationTab.findViewById(R.id.activity_notifications_mark_all_read);
        markAll.performClick();
        assertEquals(View.GONE, markAll.getVisibility());
        waitFor(() -> stored.get(1).get("is_read").getAsBoolean());
    }

    @Test
    public void noNotificationsShowsTheEmptyView() throws Exception {
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        home.findViewById(R.id.notification_button).performClick();
        final View empty = home.notificationTab.findViewById(R.id.no_notifications);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
