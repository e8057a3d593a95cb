/*
 * Checks that roses sent either way between two approved friends appear in the open chat as rose
 * cards, in the chat list's summary and in the server's room. The signed-in user starts with three
 * roses and the friend with two, and the chat opens visible on a fixed screen size so its list has
 * real bounds. The friend's send goes through the app's own API client with the cookie switched to
 * the friend's session and then back. The reply goes through the received card's button and
 * SendRosesActivity. roseCards forces a layout of the list before collecting cards, since new rows
 * become children only after a layout pass.
 */
package com.fenroza.app.features.chat;

import static com.fenroza.app.features.login.LoginTestSupport.assertShows;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatMessageAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MeetupAdapter;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.stubserver.ChatRoutes;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Roses sent between two friends go into their chat and show there as rose cards with their count. */
@RunWith(RobolectricTestRunner.class)
public class RoseMessageTest {

    /** The rose cards of the chat's list, laid out where the window shows it. */
    private static List<RoseMessageCardView> roseCards(ListView list) {
        // Measures at the list's current size and lays it out in place, so its children reflect
        // the adapter's latest rows without waiting for the main loop.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<RoseMessageCardView> roses = new ArrayList<>();
        // Only rose card children are collected; any other row type is skipped, so indexes count
        // rose cards only.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RoseMessageCardView) {
                roses.add((RoseMessageCardView) list.getChildAt(i));
            }
        }
        return roses;
    }

    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void rosesSentEitherWayShowInTheOpenChatAsRoseCards() {
        JsonObject mira = signIn("Mira", "female", true);
        String me = mira.get("id").getAsString();
        StubServer server = LoginTestSupport.server();
        // The count is set on the server's object and the session is saved locally, so both sides
        // see three roses before sending.
        mira.addProperty("num_roses", 3);
        AppPrefs.saveUser(new ApiResponse(server.store.session(me)));
        JsonObject other = server.store.createUser("en");
        other.addProperty("first_name", "Asha");
        other.addProperty("num_roses", 2);
        String friend = other.get("id").getAsString();
        server.people.chats.put(me + ">" + friend, "APPROVED");
        server.people.chats.put(friend + ">" + me, "APPROVED");
        String room = ChatRoutes.roomId(me, friend);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("argUserID", friend);
        // visible() attaches the window, so the list is laid out with a size that roseCards
        // reuses.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        ChatMessageAdapter messages = chat.getMessageAdapter();
        // Waiting for the chat's socket in the room makes sure the rose message the server pushes
        // reaches this chat.
        waitFor(() -> chat.user != null && !server.sockets.server.getRoomOperations(room).getClients().isEmpty());

        // Asha sends me a rose from her app (the same call, in her session).
        AppPrefs.setCookie(server.store.openSession(friend).split(";")[0]);
        boolean[] sent = new boolean[1];
        // Sends one rose to the signed-in user; the flag records the callback's success, and the
        // wait also requires the row in the open chat.
        FenrozaApiClient.getApi().sendRoses(1, me, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse response, Response r) {
                sent[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> sent[0] && messages.messages.size() == 1);
        // The cookie returns to the signed-in user before any further calls act for them.
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        List<RoseMessageCardView> roses = roseCards(chat.messageListView);
        assertEquals(1, roses.size());
        assertEquals("Asha sent you 1 Rose", ((TextView) roses.get(0).findViewById(R.id.textview_message)).getText().toString());
        // The button container shows on received cards; the signed-in user's own card later has it
        // GONE.
        assertEquals(View.VISIBLE, roses.get(0).findViewById(R.id.linearlayout_button_container).getVisibility());
        // the received card shows its rose, with "Say thanks" and "Send a rose" under it
        assertShows(roses.get(0).findViewById(R.id.textview_say_thanks), "Say thanks");
        assertShows(roses.get(0).findViewById(R.id.linearlayout_direct_chat), "Send a rose");
        // The chat list's row reads the same rose, without its tags.
        RecyclerView list = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get().findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 1);
        MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        // Last content position is header rows plus content rows minus one; for example, one
        // header and one chat give position 1.
        int row = adapter.getHeaderCount() + adapter.getContentCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        assertEquals("Asha sent you 1 Rose", ((TextView) holder.itemView.findViewById(R.id.summary_message)).getText().toString());

        // I send three back from the card's rose button.
        LoginTestSupport.tapCentre(roseCards(chat.messageListView).get(0).findViewById(R.id.linearlayout_direct_chat));
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendRosesActivity.class.getName(), back.getComponent().getClassName());
        SendRosesActivity screen = Robolectric.buildActivity(SendRosesActivity.class, back).setup().get();
        // Two taps on plus raise the count to three, so the count starts at one.
        screen.findViewById(R.id.imageview_plus).performClick();
        screen.findViewById(R.id.imageview_plus).performClick();
        screen.findViewById(R.id.textview_button_send).performClick();
        // The send comes back through the server into the open chat as its second row.
        waitFor(() -> messages.messages.size() == 2);
        roses = roseCards(chat.messageListView);
        assertEquals("You sent 3 Roses", ((TextView) roses.get(1).findViewById(R.id.textview_message)).getText().toString());
        assertEquals(View.GONE, roses.get(1).findViewById(R.id.linearlayout_button_container).getVisibility());
        // my own card offers neither thanks nor a rose back
        assertShows(roses.get(1), "You sent 3 Roses");
        assertFalse(roses.get(1).findViewById(R.id.textview_say_thanks).isShown());
        assertFalse(roses.get(1).findViewById(R.id.linearlayout_direct_chat).isShown());
        // The server keeps the reply as a ROSE_MESSAGE with its count and sender, at index 1 after
        // the received rose.
        JsonObject stored = server.chat.room(room).get(1);
        assertEquals("ROSE_MESSAGE", stored.get("type").getAsString());
        assertEquals(3, stored.get("num_roses").getAsInt());
        assertEquals(me, stored.get("from_user_id").getAsString());
    }
}
