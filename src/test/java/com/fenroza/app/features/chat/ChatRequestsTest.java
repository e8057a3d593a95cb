/*
 * Exercises the incoming chat request list against a stub server. Three users are created, and two
 * of them send requests to the first through the app's own API client while signed in as
 * themselves. The session then switches to the receiver before ChatRequestListActivty opens. Cards
 * are bound by hand from the list's adapter to press accept and ignore, checking both the server's
 * chat keys and the adapter's content count. A last request arriving while the list is open is
 * announced through FCMService and must reload the list. The cookie in AppPrefs decides which user
 * each API call acts as, so every switch must come before the calls it covers.
 */
package com.fenroza.app.features.chat;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatRequestCardView;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.service.FCMService;
import com.fenroza.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;


/** Incoming friend (chat) requests: the list from the server, accept and ignore. */
@RunWith(RobolectricTestRunner.class)
public class ChatRequestsTest {

    /**
     * Creates a female user with the given first name and returns the id; other fields, such as
     * the last name read later, come from createUser.
     */
    private static String user(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("gender", "female");
        return user.get("id").getAsString();
    }

    /** The user sends a friend request from the app, signed in as them. */
    private static void requestFrom(StubServer server, String from, String to) {
        // The cookie stays set to the sender after this returns, so callers must switch back
        // before acting as anyone else.
        AppPrefs.setCookie(server.store.openSession(from));
        // Both callbacks are empty because completion is checked by polling the store below.
        FenrozaApiClient.getApi().requestChatWithForce(to, "", false, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> "REQUESTED".equals(server.people.chats.get(from + ">" + to)));
    }

    @Test
    public void requestsListAndAreAcceptedOrIgnored() throws Exception {
        StubServer server = StubServer.start();
        String me = user(server, "Meera");
        String asha = user(server, "Asha");
        String ravi = user(server, "Ravi");
        requestFrom(server, asha, me);
        requestFrom(server, ravi, me);
        // Acting as the receiver needs all three: the cookie for API calls, the stored id and the
        // in-memory current user.
        AppPrefs.setCookie(server.store.openSession(me));
        AppPrefs.editor.putLong("id", Long.parseLong(me)).commit();
        SessionState.currentUser = new User(server.store.users.get(me));

        // The ad SDK of the list's banners binds a system service; it gets a plain binder here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder());
        final ChatRequestListActivty activity = Robolectric.buildActivity(ChatRequestListActivty.class).setup().get();
        // The list view exists only once the layout is ready, so its lookup waits.
        waitFor(() -> activity.findViewById(R.id.list_view) != null);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_view);
        final HeaderFooterRecyclerAdapter adapter = (HeaderFooterRecyclerAdapter) list.getAdapter();
        // Content count leaves out header and footer rows, so two means exactly the two requests.
        waitFor(() -> adapter.getContentCount() == 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.request_count)).getText().toString());

        // Content starts after the header rows, so the first request card sits at
        // getHeaderCount().
        int first = adapter.getHeaderCount();
        // The card is created and bound directly instead of waiting for the RecyclerView to lay it
        // out; this first card belongs to the first requester.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        ChatRequestCardView card = (ChatRequestCardView) holder.itemView;
        assertEquals("Asha " + server.store.users.get(asha).get("last_name").getAsString(), card.userName.getText().toString());
        // sent moments ago
        assertEquals("30s", card.timeStamp.getText().toString());
        card.findViewById(R.id.accept_chat_request_action).performClick();
        // Accepting must approve both directions on the server and drop the card, leaving one
        // request.
        waitFor(() -> "APPROVED".equals(server.people.chats.get(asha + ">" + me)) && adapter.getContentCount() == 1);
        assertEquals("APPROVED", server.people.chats.get(me + ">" + asha));

        // With the first card gone, the remaining request now occupies the same position, so a
        // fresh card is bound there.
        holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        card = (ChatRequestCardView) holder.itemView;
        card.findViewById(R.id.decline_chat_request_action).performClick();
        // Ignoring removes the requester's key rather than changing its state, and must leave the
        // already approved chat alone.
        waitFor(() -> !server.people.chats.containsKey(ravi + ">" + me) && adapter.getContentCount() == 0);
        assertEquals("APPROVED", server.people.chats.get(asha + ">" + me));

        // A new request's push, while the list is open, reloads it.
        String priya = user(server, "Priya");
        requestFrom(server, priya, me);
        // requestFrom left the cookie on the new sender, so it is switched back before the push
        // triggers a reload.
        AppPrefs.setCookie(server.store.openSession(me));
        Bundle push = new Bundle();
        push.putString("type", "PUSH");
        push.putString("intent_activity", "MessageRequests");
        // The push data carries type PUSH and target MessageRequests, the pair the service must
        // turn into a reload of the open list.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(push));
        waitFor(() -> adapter.getContentCount() == 1);
    }
}
