/*
 * Each test starts with the same state, built in signIn before it runs. A second user, a group
 * chat made through the app's own API call, and one message from that user sent over a separate
 * socket client give the chat list two summaries: the group and the one-to-one chat. Each test
 * builds the home screen, waits until the chat list's adapter holds those two items, and binds
 * rows by hand at adapter positions. It then drives row actions or raw socket events and checks
 * both the adapter's items and the summaries the stub server stores.
 */
package com.fenroza.app.features.hometabscreens;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.MeetupAdapter;
import com.fenroza.app.MessageSummaryCard;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.stubserver.ChatRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;


/** The chat list tab: group and one-to-one summaries from the chat server, and what a selected row does. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * Shared by every test and set again by signIn before each one.
     */
    StubServer server;
    String me;

    /**
     * The other user's id; room is the one-to-one room derived from both ids, and groupRoom is the
     * meetup id behind a "meetup_" prefix.
     */
    String friend;
    String room;
    String groupRoom;

    @Before
    public void signIn() throws Exception {
        me = LoginTestSupport.signIn("Mira", "female", true).get("id").getAsString();
        server = LoginTestSupport.server();
        // The signed-in user's record from the server's store becomes the app's current user
        // before any screen is built.
        SessionState.currentUser = new User(server.store.users.get(me));
        JsonObject other = server.store.createUser("en");
        other.addProperty("first_name", "Asha");
        friend = other.get("id").getAsString();
        room = ChatRoutes.roomId(me, friend);
        // The group is made with the app's call, and the friend's first message makes the chat.
        String[] meetupId = new String[1];
        // The one-element array lets the anonymous callback write a result that the enclosing
        // method then polls; a failure writes nothing, so the slot stays null and the wait below
        // does not end on an id.
        FenrozaApiClient.getApi().createMeetup("Hikers", "walks", "7", "", "MEETUP", "", "18.5", "73.8", null, null, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse response, Response r) {
                meetupId[0] = response.getAsJsonObject().get("meetup_id").getAsString();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> meetupId[0] != null);
        // A later test strips this same prefix again to find the meetup in the server's map.
        groupRoom = "meetup_" + meetupId[0];
        Socket socket = socketOf(friend);
        try {
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "hi").put("uuid", "u-1"));
            // The summary exists on the server once the room holds the message, so the home screen
            // built later loads both rows.
            waitFor(() -> server.chat.room(room).size() == 1);
        } finally {
            // Disconnecting in finally drops this extra client even when the wait throws.
            socket.disconnect();
        }
    }

    /** Another client of the chat server, signed in as the user. */
    private Socket socketOf(String userId) {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection, so a second client for the same or another
        // user is not merged with an open one.
        options.forceNew = true;
        // The query carries the user id and that user's socketio_token, both read from the
        // server's store.
        options.query = "user_id=" + userId + "&token=" + server.store.users.get(userId).get("socketio_token").getAsString();
        return IO.socket(URI.create(server.sockets.url()), options).connect();
    }

    /**
     * A fresh holder is created and bound on each call, detached from the list, so a card reflects
     * adapter state only as of this call and has to be bound again after a change.
     */
    private static MessageSummaryCard bind(MeetupAdapter adapter, RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (MessageSummaryCard) holder.itemView;
    }

    @Test
    public void summariesLoadAndASelectedGroupIsMutedThenDeleted() throws Exception {
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.chatTab.findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 2);
        final MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        // With no location stored, the first row asks for it and the summaries follow.
        int prompt = adapter.getHeaderCount();
        RecyclerView.ViewHolder promptRow = adapter.createViewHolder(list, adapter.getItemViewType(prompt));
        assertTrue(promptRow.itemView.findViewById(R.id.join_button) != null);
        int group = prompt + 1;
        // Adapter items carry no header or prompt offset: item 0 is the row at position group.
        assertEquals("Hikers", adapter.items.get(0).getTitle());
        assertEquals(friend, adapter.items.get(1).getPartnerUserId());

        // A long press selects the row, which then shows its actions.
        MessageSummaryCard card = bind(adapter, list, group);
        assertEquals(View.GONE, card.findViewById(R.id.summary_actions).getVisibility());
        card.findViewById(R.id.summary_row).performLongClick();
        // The selection is kept as an adapter position, not an item index.
        assertEquals(group, adapter.selectedPosition);
        // The card bound before the long press still shows the old state, so the row is bound
        // again.
        card = bind(adapter, list, group);
        assertEquals(View.VISIBLE, card.findViewById(R.id.summary_actions).getVisibility());

        // Muting is stored by the chat server and clears the selection.
        card.findViewById(R.id.summary_mute).performClick();
        // The selection is cleared only once the mute call has come back, so the test waits for it
        // rather than asserting at once.
        waitFor(() -> adapter.selectedPosition == -1);
        assertTrue(server.chat.summary(me, groupRoom).get("muted").getAsBoolean());
        assertTrue(adapter.items.get(0).isMuted());

        // Deleting the group removes it on the server and from the list.
        card.findViewById(R.id.summary_delete).performClick();
        waitFor(() -> adapter.items.size() == 1);
        // Summaries on the server are keyed by user id and room joined with a colon.
        assertFalse(server.chat.summaries.containsKey(me + ":" + groupRoom));
    }

    @Test
    public void unfriendRemovesTheChatAndClearEmptiesIt() throws Exception {
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.chatTab.findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 2);
        final MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        // The one-to-one chat is the second item, one position below the group.
        int chat = adapter.getHeaderCount() + 2;

        MessageSummaryCard card = bind(adapter, list, chat);
        // A one-to-one chat offers clear and unfriend, not mute or delete.
        assertEquals(View.GONE, card.findViewById(R.id.summary_mute).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.summary_unfriend).getVisibility());
        card.findViewById(R.id.summary_clear).performClick();
        // Clearing has to empty the last message both on the server and in the adapter's item
        // before the test goes on.
        waitFor(() -> !server.chat.summary(me, room).has("last_message") && adapter.items.get(1).getLastMessage() == null);

        card.findViewById(R.id.summary_unfriend).performClick();
        waitFor(() -> adapter.items.size() == 1);
        // The server records an unfriend as the pair of ids, mine first.
        assertEquals(me + ":" + friend, server.chat.unfriended.get(0));
        assertEquals("Hikers", adapter.items.get(0).getTitle());
    }

    @Test
    public void messagesArrivingWhileTheListIsOpenShowOnTheirRows() throws Exception {
        // The controller is kept so that the home screen can be paused, stopped and restarted
        // around the chat screen later on.
        ActivityController<HomeTabScreenActivity> homeScreen = Robolectric.buildActivity(HomeTabScreenActivity.class).setup();
        HomeTabScreenActivity home = homeScreen.get();
        final RecyclerView list = (RecyclerView) home.chatTab.findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 2);
        final MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        assertEquals("hi", adapter.items.get(1).getLastMessage().getText());
        // Once the list's socket is in my summary room, the friend writes again and I write in the group.
        waitFor(() -> !server.sockets.server.getRoomOperations("summary_" + me).getClients().isEmpty());
        Socket socket = socketOf(friend);
        // A second client signed in as me, apart from the app's own socket, sends my group
        // message.
        Socket mine = socketOf(me);
        try {
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "Coffee later?").put("uuid", "u-2"));
            // The chat's new message moves its row to item 0, and the group message below moves
            // the group back on top.
            waitFor(() -> adapter.items.get(0).getLastMessage() != null && "Coffee later?".equals(adapter.items.get(0).getLastMessage().getText()));
            mine.emit("meetup_message", new JSONObject().put("room_id", groupRoom).put("from_user_id", me)
                    .put("text", "Hike at 7").put("uuid", "u-3"));
            waitFor(() -> adapter.items.get(0).getMeetupMessage() != null);
        } finally {
            socket.disconnect();
            mine.disconnect();
        }
        // The chat row shows the new last message, as the server keeps it with one more unread.
        MessageSummaryCard card = bind(adapter, list, adapter.getHeaderCount() + 2);
        assertEquals("Coffee later?", ((TextView) card.findViewById(R.id.summary_message)).getText().toString());
        assertEquals("Coffee later?", server.chat.summary(me, room).getAsJsonObject("last_message").get("text").getAsString());
        // Two unread messages: the first "hi" and "Coffee later?".
        assertEquals(2, server.chat.summary(me, room).get("unread_messages").getAsInt());
        assertEquals(View.VISIBLE, card.findViewById(R.id.summary_unread_count).getVisibility());
        // The group's row, on top again, shows my message; the group summary carries the group.
        card = bind(adapter, list, adapter.getHeaderCount() + 1);
        assertEquals("Hike at 7", ((TextView) card.findViewById(R.id.summary_message)).getText().toString());
        assertEquals("Hikers", adapter.items.get(0).getMeetupData().getTitle());
        assertEquals("Hike at 7", server.chat.summary(me, groupRoom).getAsJsonObject("last_message").get("text").getAsString());

        // The chat opened from its row: the friend writes while it is open, which it marks seen, and I send a rose from its banner.
        bind(adapter, list, adapter.getHeaderCount() + 2).findViewById(R.id.summary_row).performClick();
        homeScreen.pause().stop();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Index 1 is "Coffee later?"; the chat must have marked it seen and joined the room before
        // the friend writes again, or the next message could not be marked seen while open.
        waitFor(() -> "SEEN".equals(server.chat.room(room).get(1).get("status").getAsString())
                && !server.sockets.server.getRoomOperations(room).getClients().isEmpty());
        socket = socketOf(friend);
        try {
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "Parking is full").put("uuid", "u-4"));
            // My list is told that the message no longer counts: its row, now on top, has no unread left.
            waitFor(() -> adapter.items.get(0).getLastMessage() != null && "Parking is full".equals(adapter.items.get(0).getLastMessage().getText())
                    && adapter.items.get(0).getUnreadCount() == 0);
        } finally {
            socket.disconnect();
        }
        assertEquals(0, server.chat.summary(me, room).get("unread_messages").getAsInt());
        // One rose is given both on the server and in prefs, so the send screen can spend it.
        server.store.users.get(me).addProperty("num_roses", 1);
        AppPrefs.editor.putInt("num_roses", 1).commit();
        chat.get().findViewById(R.id.linearlayout_send_rose).performClick();
        Robolectric.buildActivity(SendRosesActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.textview_button_send).performClick();
        waitFor(() -> adapter.items.get(0).getLastMessage().getNumRoses() == 1);
        // Back, then the chat pauses, home restarts and resumes, and only then does the chat stop
        // and get destroyed, in the order a return from a covering screen follows.
        chat.get().onBackPressed();
        chat.pause();
        homeScreen.restart().resume();
        chat.stop().destroy();
        // Back on the list, the row reads my rose as mine and shows no unread badge.
        card = bind(adapter, list, adapter.getHeaderCount() + 1);
        // After the rose the chat row is on top again, at position header + 1.
        assertEquals("You sent 1 Rose", ((TextView) card.findViewById(R.id.summary_message)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.summary_unread_count).getVisibility());

        // With the list's socket in my summary room, the friend writes again: the closed chat marks
        // nothing seen, so a second later the row and the server still count it unread.
        waitFor(() -> !server.sockets.server.getRoomOperations("summary_" + me).getClients().isEmpty());
        socket = socketOf(friend);
        try {
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "Are you there?").put("uuid", "u-5"));
            waitFor(() -> "Are you there?".equals(adapter.items.get(0).getLastMessage().getText()));
        } finally {
            socket.disconnect();
        }
        // waitFor is used as a one-second wall-clock pause, giving a late seen mark time to arrive
        // before the unread count is checked.
        long shown = System.nanoTime();
        waitFor(() -> System.nanoTime() - shown > 1_000_000_000L);
        assertEquals(1, server.chat.summary(me, room).get("unread_messages").getAsInt());
        card = bind(adapter, list, adapter.getHeaderCount() + 1);
        assertEquals("1", ((TextView) card.findViewById(R.id.summary_unread_count)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void groupMessagesCountOnceAndNewPeopleAddTheirOwnRows() throws Exception {
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.chatTab.findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 2);
        final MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        waitFor(() -> !server.sockets.server.getRoomOperations("summary_" + me).getClients().isEmpty());
        // The friend is in the group and writes twice; the list registered its listeners after each page it loaded.
        server.chat.meetups.get(groupRoom.substring("meetup_".length())).getAsJsonArray("going").add(friend);
        Socket socket = socketOf(friend);
        try {
            for (String text : new String[]{"Hike at 7", "Bring water"}) {
                // Each message's uuid is its text, so the two are distinct.
                socket.emit("meetup_message", new JSONObject().put("room_id", groupRoom).put("from_user_id", friend)
                        .put("text", text).put("uuid", text));
            }
            waitFor(() -> adapter.items.get(0).getMeetupMessage() != null && "Bring water".equals(adapter.items.get(0).getMeetupMessage().getText()));
        } finally {
            socket.disconnect();
        }
        MessageSummaryCard card = bind(adapter, list, adapter.getHeaderCount() + 1);
        // Two messages give an unread count of 2, each counted once.
        assertEquals("2", ((TextView) card.findViewById(R.id.summary_unread_count)).getText().toString());
        assertEquals(2, server.chat.summary(me, groupRoom).get("unread_messages").getAsInt());

        // The list is told of each new row, so the rows drawn below it move down.
        int[] inserted = {0};
        // The observer counts only insertions, to check that new rows are announced as inserts.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        List<String> titles = new ArrayList<>(Arrays.asList("Hikers", "Asha"));
        // Expected titles and chat partners from the top down; the group row has no partner.
        List<String> partners = new ArrayList<>(Arrays.asList(null, friend));
        // Two people who never wrote to me write, one after the other; each row goes on top.
        for (String name : new String[]{"Leela", "Kabir"}) {
            JsonObject person = server.store.createUser("en");
            person.addProperty("first_name", name);
            String id = person.get("id").getAsString();
            // Each new person's row is expected on top, so it is put first.
            titles.add(0, name);
            partners.add(0, id);
            socket = socketOf(id);
            try {
                socket.emit("new_message", new JSONObject().put("room_id", ChatRoutes.roomId(me, id)).put("from_user_id", id)
                        .put("to_user_id", me).put("message", "Hello").put("uuid", name));
                // Waiting for no pending adapter updates makes sure the rows are laid out before
                // the list is queried.
                waitFor(() -> adapter.items.size() == titles.size() && !list.hasPendingAdapterUpdates());
                // Every row except the first two was inserted: 3 - 2 = 1 after Leela, 4 - 2 = 2
                // after Kabir.
                assertEquals(titles.size() - 2, inserted[0]);
            } finally {
                socket.disconnect();
            }
            // Each drawn row shows and opens its own chat.
            for (int i = 0; i < titles.size(); i++) {
                View row = list.findViewHolderForAdapterPosition(adapter.getHeaderCount() + 1 + i).itemView;
                assertEquals(titles.get(i), ((TextView) row.findViewById(R.id.summary_title)).getText().toString().trim());
                row.findViewById(R.id.summary_row).performClick();
                // Each tap starts a screen whose argUserID is the row's partner; for the group row
                // a null extra is expected.
                assertEquals(partners.get(i), shadowOf(home).getNextStartedActivity().getStringExtra("argUserID"));
            }
        }
    }
}
