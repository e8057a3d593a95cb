/*
 * Tests ChatActivity against a stub server seeded with an approved two-way chat that already holds
 * two history messages. setUp signs in, starts the server, creates the friend, marks both
 * directions APPROVED and fills the room. openChat then launches the activity with the friend's id
 * and waits until both history rows and the friend's profile have loaded. The tests cover live
 * socket messages and presence across a pause, sending with the server's echo, the rose banner,
 * clearing, row layout under native graphics, blocking, and day headers. Row indexes in the
 * assertions rely on the two seeded messages coming first.
 */
package com.fenroza.app.features.chat;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.ChatMessageAdapter;
import com.fenroza.app.ChatMessageRtolView;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.stubserver.ChatRoutes;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** A one-to-one chat: history, live messages, sending, roses, clear and block. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Filled in by setUp before each test: the server, both user ids and the room id derived from
     * them.
     */
    StubServer server;
    String me;
    String friend;
    String room;
    /**
     * Set by openChat so a test can pause, stop and restart the same activity later.
     */
    ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        me = signIn("Mira", "female", true).get("id").getAsString();
        server = StubServer.start();
        JsonObject other = server.store.createUser("en");
        other.addProperty("first_name", "Asha");
        other.addProperty("last_name", "Rao");
        friend = other.get("id").getAsString();
        // Approval is stored per direction as sender>receiver, so both keys are needed for the
        // chat to be open.
        server.people.chats.put(me + ">" + friend, "APPROVED");
        server.people.chats.put(friend + ">" + me, "APPROVED");
        // The room id comes from the stub's own rule for a pair of users, so the history lands in
        // the room the activity will load.
        room = ChatRoutes.roomId(me, friend);
        // Insertion order is display order: index 0 is the friend's greeting, index 1 the
        // signed-in user's reply.
        server.chat.room(room).add(message("h1", friend, me, "Hi Mira"));
        server.chat.room(room).add(message("h2", me, friend, "Hello Asha"));
    }

    /**
     * Builds a stored message in the server's shape, marked SEEN and dated 16 Dec at 09:00 UTC,
     * then fills in id, room, sender, receiver and text; it reads room, so setUp must set that
     * first.
     */
    private JsonObject message(String id, String from, String to, String text) {
        JsonObject message = Store.object("{status: 'SEEN', createdAt: '2026-12-16T09:00:00.000Z'}");
        message.addProperty("_id", id);
        message.addProperty("room_id", room);
        message.addProperty("from_user_id", from);
        message.addProperty("to_user_id", to);
        message.addProperty("text", text);
        return message;
    }

    /** Opens the chat as a friend's row, card or profile does: with the friend's id. */
    private ChatActivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("argUserID", friend);
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        ChatMessageAdapter messages = chat.getMessageAdapter();
        // History loads asynchronously; waiting for both rows and the loaded user keeps tests from
        // racing the first requests.
        waitFor(() -> messages.messages.size() == 2 && chat.user != null);
        return chat;
    }

    @Test
    public void historyLiveMessagesSendingRosesAndClear() throws Exception {
        ChatActivity chat = openChat();
        ChatMessageAdapter adapter = chat.getMessageAdapter();
        assertEquals("Hi Mira", adapter.messages.get(0).getText());
        assertEquals("Hello Asha", adapter.messages.get(1).getText());

        // Once the chat's socket is in the room, the friend writes over the socket, and the message shows at once.
        waitFor(() -> !server.sockets.server.getRoomOperations(room).getClients().isEmpty());
        IO.Options options = new IO.Options();
        // forceNew gives the friend a separate connection instead of a shared manager, and the
        // query authenticates with the friend's socket token from the store.
        options.forceNew = true;
        options.query = "user_id=" + friend + "&token=" + server.store.users.get(friend).get("socketio_token").getAsString();
        Socket socket = IO.socket(server.sockets.url(), options).connect();
        try {
            // The friend joins the same room before sending; the uuid tags each sent message.
            socket.emit("join_chat", new JSONObject().put("room_id", room).put("user_id", friend));
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "Coffee later?").put("uuid", "u-1"));
            waitFor(() -> adapter.messages.size() == 3);
            assertEquals("Coffee later?", adapter.messages.get(2).getText());

            // Left for another app and come back: the friend is told at once that Mira left the chat,
            // and what the friend wrote meanwhile shows once, as the last row.
            List<Object> presence = new java.util.concurrent.CopyOnWriteArrayList<>();
            socket.on("user_room_presence", args -> presence.add(args[0]));
            // Pausing and stopping sends the chat to the background, which must announce is_online
            // false to the room.
            controller.pause().stop();
            waitFor(() -> presence.toString().contains("\"is_online\":false"));
            socket.emit("new_message", new JSONObject().put("room_id", room).put("from_user_id", friend)
                    .put("to_user_id", me).put("message", "Still there?").put("uuid", "u-2"));
            // Four stored messages confirms the server kept the message sent while the chat was
            // stopped, before the restart reloads.
            waitFor(() -> server.chat.room(room).size() == 4);
            controller.restart().resume();
            waitFor(() -> adapter.messages.size() == 4);
            assertEquals("Still there?", adapter.messages.get(3).getText());
        } finally {
            // Disconnecting in finally keeps the friend's socket from outliving a failed
            // assertion.
            socket.disconnect();
        }

        // Sending: the server keeps the message and its echo replaces the local row.
        EditText input = chat.findViewById(R.id.chat_edit_text);
        input.setText("Sure, at 5");
        chat.findViewById(R.id.sendBtn).performClick();
        List<JsonObject> stored = server.chat.room(room);
        // A non-empty id on the fifth row means the server's echo has replaced the local row,
        // whose id stays empty until then.
        waitFor(() -> stored.size() == 5 && !adapter.messages.get(4).getId().isEmpty());
        assertEquals("Sure, at 5", stored.get(4).get("text").getAsString());
        assertEquals(me, stored.get(4).get("from_user_id").getAsString());
        assertEquals(5, adapter.messages.size());
        assertEquals("", input.getText().toString());

        // The rose banner of the first chat screen opens the rose screen for this friend.
        chat.findViewById(R.id.linearlayout_send_rose).performClick();
        Intent roses = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendRosesActivity.class.getName(), roses.getComponent().getClassName());
        assertEquals(friend, roses.getStringExtra(SendRosesActivity.userIdKey));

        // Clearing asks first; yes empties the chat here and on the server.
        chat.findViewById(R.id.imageview_delete_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The local list empties at once on yes, while the server's copy is cleared asynchronously
        // and awaited.
        assertEquals(0, adapter.messages.size());
        waitFor(() -> stored.isEmpty());
    }

    /**
     * NATIVE graphics mode gives real measured sizes, so row heights and screen positions are
     * meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesAreShortRowsWithTheirTimes() {
        ChatActivity chat = openChat();
        // Idling the main looper lets pending layout passes finish before any size is read.
        ShadowLooper.idleMainLooper();
        int screen = chat.getWindow().getDecorView().getHeight();
        int width = chat.getWindow().getDecorView().getWidth();
        int rows = 0;
        int[] list = new int[2];
        chat.messageListView.getLocationOnScreen(list);
        for (int i = 0; i < chat.messageListView.getChildCount(); i++) {
            View row = chat.messageListView.getChildAt(i);
            TextView time = row.findViewById(R.id.message_timestamp);
            // Children without a timestamp view, such as the list's header, are not message rows
            // and are skipped.
            if (time == null) {
                continue;
            }
            rows++;
            // One short line and its time; the friend's bubble starts at the left, mine ends at the right.
            assertTrue(row.getHeight() > 0 && row.getHeight() < screen / 5);
            assertTrue(time.isShown() && time.getText().length() > 0);
            int[] at = new int[2];
            row.findViewById(R.id.messageLayout).getLocationOnScreen(at);
            // Sides are told apart by x position: a ChatMessageRtolView row is the signed-in
            // user's and must start past a third of the width.
            assertTrue(row instanceof ChatMessageRtolView ? at[0] > width / 3 : at[0] < width / 3);
            // and it is on screen, in the list
            assertTrue(at[1] >= list[1] && at[1] < list[1] + chat.messageListView.getHeight());
        }
        // Exactly two message rows matches the two seeded history messages.
        assertEquals(2, rows);
        // Above the messages, the list's header is bare space: it holds no button.
        ViewGroup header = (ViewGroup) chat.messageListView.getAdapter().getView(0, null, chat.messageListView);
        assertEquals(0, header.getChildCount());
    }

    @Test
    public void blockAsksFirstAndThenClosesTheInput() {
        ChatActivity chat = openChat();
        chat.findViewById(R.id.imageview_block_user).performClick();
        // No keeps the chat open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(chat.findViewById(R.id.chat_edit_text).isEnabled());
        // An empty blocks set shows that answering No sent nothing to the server.
        assertTrue(server.people.blocks.isEmpty());

        chat.findViewById(R.id.imageview_block_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> !chat.findViewById(R.id.chat_edit_text).isEnabled());
        // Blocks are keyed blocker>blocked, like chats.
        assertTrue(server.people.blocks.contains(me + ">" + friend));
        assertFalse(chat.findViewById(R.id.sendBtn).isEnabled());
        // The disabled input shows the blocked-chat hint from the string resources.
        assertEquals(chat.getString(R.string.you_have_blocked_this_chat), ((EditText) chat.findViewById(R.id.chat_edit_text)).getHint().toString());
    }

    @Test
    public void aMessageSentTodayIsDatedToday() {
        ChatActivity chat = openChat();
        ChatMessageAdapter adapter = chat.getMessageAdapter();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("See you tonight");
        chat.findViewById(R.id.sendBtn).performClick();
        // Index 2 follows the two seeded messages; waiting for its id makes sure the row is the
        // server's copy, with the server's time.
        waitFor(() -> adapter.messages.size() == 3 && !adapter.messages.get(2).getId().isEmpty());
        // The server's copy follows the history of 16 Dec under a day header: the day it was sent.
        View row = adapter.getView(2, null, chat.messageListView);
        // The expected text uses the default locale and time zone with the same pattern, so it
        // must match whatever day the test runs on.
        assertEquals(new SimpleDateFormat("EEE, MMM dd, yyyy").format(new Date()),
                ((TextView) row.findViewById(R.id.day_timeStamp)).getText().toString());
    }
}
