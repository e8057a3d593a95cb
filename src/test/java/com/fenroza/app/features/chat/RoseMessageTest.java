package com.fenroza.app.features.chat;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.ChatMessageAdapter;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.stubserver.ChatRoutes;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Roses in the chat's history show as rose cards with their count. */
@RunWith(RobolectricTestRunner.class)
public class RoseMessageTest {

    @Test
    public void rosesFromTheHistoryShowAsRoseCardsWithTheirCount() {
        String me = signIn("Mira", "female", true).get("id").getAsString();
        StubServer server = LoginTestSupport.server();
        JsonObject other = server.store.createUser("en");
        other.addProperty("first_name", "Asha");
        String friend = other.get("id").getAsString();
        server.people.chats.put(me + ">" + friend, "APPROVED");
        server.people.chats.put(friend + ">" + me, "APPROVED");
        String room = ChatRoutes.roomId(me, friend);
        String[][] history = {{friend, me, "TEXT", "0", "Hi Mira"}, {friend, me, "ROSE_MESSAGE", "2", "Asha sent you <b>2</b> Roses"},
                {me, friend, "ROSE_MESSAGE", "3", ""}};
        for (String[] line : history) {
            JsonObject message = Store.object("{status: 'SEEN', createdAt: '2026-12-16T09:00:00.000Z'}");
            message.addProperty("_id", "r" + server.chat.room(room).size());
            message.addProperty("room_id", room);
            message.addProperty("from_user_id", line[0]);
            message.addProperty("to_user_id", line[1]);
            message.addProperty("type", line[2]);
            message.addProperty("num_roses", Integer.parseInt(line[3]));
            message.addProperty("text", line[4]);
            server.chat.room(room).add(message);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("argUserID", friend);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ChatMessageAdapter messages = chat.requestLastKnownLocation();
        waitFor(() -> messages.messages.size() == 3);

        ListView list = chat.messageListView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<RoseMessageCardView> roses = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RoseMessageCardView) {
                roses.add((RoseMessageCardView) list.getChildAt(i));
            }
        }
        assertEquals(2, roses.size());
        assertEquals("Asha sent you 2 Roses", ((TextView) roses.get(0).findViewById(R.id.textview_message)).getText().toString());
        assertEquals(View.VISIBLE, roses.get(0).findViewById(R.id.linearlayout_button_container).getVisibility());
        assertEquals("You sent 3 Roses", ((TextView) roses.get(1).findViewById(R.id.textview_message)).getText().toString());
        assertEquals(View.GONE, roses.get(1).findViewById(R.id.linearlayout_button_container).getVisibility());
    }
}
