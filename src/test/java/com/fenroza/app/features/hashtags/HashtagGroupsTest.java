package com.fenroza.app.features.hashtags;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.HashtagAdapter;
import com.fenroza.app.ReplaceHashtagDialog;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Hashtag groups: trending ones listed, one made the user's own on a free slot, one replacing it when no slot is left. */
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
        StubServer server = StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        String me = server.store.createUser("en").get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(me).split(";")[0]);
        AppPrefs.editor.putLong("id", Long.parseLong(me)).putInt("base_slots", 1).putInt("purchased_slots", 0)
                .putInt("num_hashtags_created", 0).commit();
        SessionState.currentUser = new User(server.store.users.get(me));
        server.stories.trending.clear();
        server.stories.trending.add(server.stories.hashtag("#cats", ""));
        server.stories.trending.add(server.stories.hashtag("#travel", ""));
        List<JsonObject> mine = server.stories.hashtagsOf(me);

        HashTagHomeActivity activity = Robolectric.buildActivity(HashTagHomeActivity.class).setup().get();
        HashTagHomeFragment fragment = activity.fragment;
        waitFor(() -> fragment.hashtagAdapter != null && fragment.hashtagAdapter.items.size() == 3);
        HashtagAdapter adapter = fragment.hashtagAdapter;
        RecyclerView list = fragment.recyclerViewHashtag;
        assertEquals("| #cats #travel", titles(adapter));

        // The free slot takes #cats: it moves above the others, on the server too, and the slot is used.
        add(list, adapter, "#cats");
        waitFor(() -> mine.size() == 1 && !adapter.items.get(0).getId().equals("PRE_LOADER"));
        assertEquals("#cats | #travel", titles(adapter));
        assertEquals(0, AppPrefs.getPreferences().getInt("base_slots", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No slot left: adding #travel asks which own group it replaces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        add(list, adapter, "#travel");
        ReplaceHashtagDialog dialog = (ReplaceHashtagDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.hashtag_list);
        shadowOf(Looper.getMainLooper()).idle();
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> mine.get(0).get("title").getAsString().equals("#travel"));
        assertEquals(1, mine.size());
        waitFor(() -> titles(adapter).equals("#travel |"));

        // Typing a group the user already has is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fragment.editTextHashTag.setText("travel");
        fragment.editTextHashTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("You already added this topic", ShadowToast.getTextOfLatestToast());
    }
}
