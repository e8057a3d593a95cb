package com.fenroza.app.features.hometabscreens;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.MeetupAdapter;
import com.fenroza.app.MessageSummaryCard;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The chat list tab: group and one-to-one summaries from the chat server, and what a selected row does. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    StubServer server;
    String me;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start();
        me = server.store.createUser("en").get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        JsonObject user = server.store.users.get(me);
        user.addProperty("gender", "female");
        AppPrefs.editor.putLong("id", Long.parseLong(me)).commit();
        SessionState.currentUser = new User(user);
        server.chat.summaries.clear();
        server.chat.summaries.put("meetup_5", summary("{type: 'MEETUP', room_id: 'meetup_5', meetup_id: '5', title: 'Hikers',"
                + " muted: false, unread_messages: 2, updatedAt: '2026-12-16T10:00:00.000Z'}"));
        server.chat.summaries.put("1_2", summary("{type: 'USER', room_id: '1_2', partner_user_id: '2', unread_messages: 0,"
                + " updatedAt: '2026-12-16T09:00:00.000Z', partner_user_obj: {user_id: '2', first_name: 'Asha', last_name: 'Rao'},"
                + " last_message: {_id: 'm1', text: 'hi'}}"));
    }

    private JsonObject summary(String json) {
        JsonObject summary = JsonParser.parseString(json).getAsJsonObject();
        summary.addProperty("user_id", me);
        return summary;
    }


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
        assertEquals("Hikers", adapter.items.get(0).getTitle());
        assertEquals("2", adapter.items.get(1).getPartnerUserId());

        // A long press selects the row, which then shows its actions.
        MessageSummaryCard card = bind(adapter, list, group);
        assertEquals(View.GONE, card.findViewById(R.id.summary_actions).getVisibility());
        card.findViewById(R.id.summary_row).performLongClick();
        assertEquals(group, adapter.selectedPosition);
        card = bind(adapter, list, group);
        assertEquals(View.VISIBLE, card.findViewById(R.id.summary_actions).getVisibility());

        // Muting is stored by the chat server and clears the selection.
        card.findViewById(R.id.summary_mute).performClick();
        waitFor(() -> adapter.selectedPosition == -1);
        assertTrue(server.chat.summaries.get("meetup_5").get("muted").getAsBoolean());
        assertTrue(adapter.items.get(0).isMuted());

        // Deleting the group removes it on the server and from the list.
        card.findViewById(R.id.summary_delete).performClick();
        waitFor(() -> adapter.items.size() == 1);
        assertFalse(server.chat.summaries.containsKey("meetup_5"));
    }

    @Test
    public void unfriendRemovesTheChatAndClearEmptiesIt() throws Exception {
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) home.chatTab.findViewById(R.id.msgListView);
        waitFor(() -> list.getAdapter() != null && ((MeetupAdapter) list.getAdapter()).items.size() == 2);
        final MeetupAdapter adapter = (MeetupAdapter) list.getAdapter();
        int chat = adapter.getHeaderCount() + 2;

        MessageSummaryCard card = bind(adapter, list, chat);
        // A one-to-one chat offers clear and unfriend, not mute or delete.
        assertEquals(View.GONE, card.findViewById(R.id.summary_mute).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.summary_unfriend).getVisibility());
        card.findViewById(R.id.summary_clear).performClick();
        waitFor(() -> !server.chat.summaries.get("1_2").has("last_message") && adapter.items.get(1).getLastMessage() == null);

        card.findViewById(R.id.summary_unfriend).performClick();
        waitFor(() -> adapter.items.size() == 1);
        assertEquals(me + ":2", server.chat.unfriended.get(0));
        assertEquals("Hikers", adapter.items.get(0).getTitle());
    }
}
