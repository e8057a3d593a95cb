package com.fenroza.app.features.hashtags;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.HashtagAdapter;
import com.fenroza.app.ReplaceHashtagDialog;
import com.fenroza.app.SessionState;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.fenroza.app.features.hometabscreens.NotificationsTabTest;
import com.makefriends.status.video.R;
import io.socket.emitter.Emitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Hashtag groups, opened from their notification: trending ones listed, a typed one and a trending one made the user's own on the free slots, one replacing it when no slot is left. */
@RunWith(RobolectricTestRunner.class)
public class HashtagGroupsTest {

    private static String titles(HashtagAdapter adapter) {
        StringBuilder titles = new StringBuilder();
        for (ChatSummary item : adapter.items) {
            titles.append(item == adapter.separator ? "|" : item.getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    /** Taps the add button of the row showing the given hashtag. */
    private static void add(RecyclerView list, HashtagAdapter adapter, String title) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (title.equals(adapter.items.get(i).getTitle())) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                holder.itemView.findViewById(R.id.imagebutton_replace_hashtag).performClick();
                return;
            }
        }
    }

    @Test
    public void addOnAFreeSlotThenReplace() throws Exception {
        StubServer server = server();
        JsonObject user = signIn("Asha", "female", true);
        String me = user.get("id").getAsString();
        // Two free slots on the server, read at sign-in.
        user.addProperty("base_slots", 2);
        AppPrefs.saveUser(new ApiResponse(server.store.session(me)));
        SessionState.currentUser = new User(user);
        server.stories.trending.clear();
        server.stories.trending.add(server.stories.hashtag("#cats", ""));
        server.stories.trending.add(server.stories.hashtag("#travel", ""));
        server.stories.media.add(Store.object("{id: 'p1', kind: 'photo', title: 'Carrom board', url: 'https://img.example/carrom.jpg'}"));
        List<JsonObject> mine = server.stories.hashtagsOf(me);

        // The app's hashtag notification opens the groups.
        server.stories.notificationsOf(me).add(Store.object("{key: 'n1', type: 'FENROZA_HASHTAG', count: 1, is_read: false,"
                + " created: '2026-12-16 10:00:00', message_text_urlized: 'Talk about what you love'}"));
        HomeTabScreenActivity home = Robolectric.buildActivity(HomeTabScreenActivity.class).setup().get();
        List<Emitter.Listener> others = ((FenrozaApp) home.getApplication()).getSocketClient().listeners("meetup_message");
        ActivityController<HashTagHomeActivity> controller = Robolectric.buildActivity(HashTagHomeActivity.class, NotificationsTabTest.openTheOnlyNotification(home)).setup();
        HashTagHomeActivity activity = controller.get();
        HashTagHomeFragment fragment = activity.fragment;
        waitFor(() -> fragment.hashtagAdapter != null && fragment.hashtagAdapter.items.size() == 3);
        HashtagAdapter adapter = fragment.hashtagAdapter;
        RecyclerView list = fragment.recyclerViewHashtag;
        assertEquals("| #cats #travel", titles(adapter));
        // a row shows its hashtag's words, not its views' ids
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("#", ((android.widget.TextView) row.findViewById(R.id.textview_hashtag_symbol)).getText().toString());
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.textview_first_name)).getText().toString());

        // A free slot takes #cats: it moves above the others, on the server too.
        add(list, adapter, "#cats");
        waitFor(() -> mine.size() == 1 && !adapter.items.get(0).getId().equals("PRE_LOADER"));
        assertEquals("#cats | #travel", titles(adapter));
        assertEquals(1, user.get("base_slots").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // A typed group takes the other free slot, with the first photo found for it.
        fragment.editTextHashTag.setText("Carrom");
        fragment.editTextHashTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> mine.size() == 2 && !adapter.items.get(0).getId().equals("PRE_LOADER"));
        assertEquals("https://img.example/carrom.jpg", mine.get(0).get("image").getAsString());
        assertEquals("#Carrom #cats | #travel", titles(adapter));

        // A new sign-in finds no slot left.
        AppPrefs.saveUser(new ApiResponse(server.store.session(me)));
        assertEquals(0, AppPrefs.getPreferences().getInt("base_slots", -1));
        assertEquals(2, AppPrefs.getPreferences().getInt("num_hashtags_created", -1));

        // No slot left: adding #travel asks which own group it replaces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        add(list, adapter, "#travel");
        ReplaceHashtagDialog dialog = (ReplaceHashtagDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.hashtag_list);
        shadowOf(Looper.getMainLooper()).idle();
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> mine.get(0).get("title").getAsString().equals("#travel"));
        assertEquals(2, mine.size());
        waitFor(() -> titles(adapter).equals("#travel #cats |"));

        // Typing a group the user already has is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fragment.editTextHashTag.setText("cats");
        fragment.editTextHashTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("You already added this topic", ShadowToast.getTextOfLatestToast());

        // Closed, the groups leave the app's socket with the other screens' message handlers alone.
        controller.pause().stop().destroy();
        assertEquals(others, ((FenrozaApp) home.getApplication()).getSocketClient().listeners("meetup_message"));
    }
}
