/*
 * Runs the create-post screen against the stub server's media list. For books, food photos and
 * dance GIFs, it picks a topic tile, searches, taps the first result and checks what the
 * selected-result view shows; a last search checks the empty-result message. pick and search poll
 * with waitFor and lay the lists out by hand each time, because RecyclerView only makes child
 * views after a layout pass and results arrive asynchronously.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.mcp.SelectedSearchResultView;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Books, photos and GIFs found by search in the create-post screen, one of each attached. */
@RunWith(RobolectricTestRunner.class)
public class SearchAttachmentTest {

    /**
     * A fixed 1080 by 4000 pixel layout gives RecyclerView room to create child views for its
     * rows; without a layout pass getChildCount stays 0.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Picks the people-to-meet tile with that name, opening the list first after a pick. */
    private static void pick(CreatePostRecoActivity screen, String name) {
        RecyclerView tiles = screen.findViewById(R.id.recycler_view_preference_list);
        // The topic list is hidden after a pick; clicking the selected-topic bar opens it again.
        if (screen.findViewById(R.id.topic_list_container).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.selected_topic_container).performClick();
        }
        View[] tile = new View[1];
        // Layout is redone on every poll because the tiles may still be loading. The loop does not
        // stop at a match, so the last tile with that title wins.
        waitFor(() -> {
            lay(tiles);
            for (int i = 0; i < tiles.getChildCount(); i++) {
                TextView title = tiles.getChildAt(i).findViewById(R.id.title);
                if (title != null && name.equals(title.getText().toString())) {
                    tile[0] = tiles.getChildAt(i);
                }
            }
            return tile[0] != null;
        });
        tile[0].performClick();
    }

    /** Searches for the query and taps the first result once the given number has come. */
    private static RecyclerView.Adapter search(CreatePostRecoActivity screen, String query, int results, int cellId) {
        EditText title = screen.findViewById(R.id.edittext_search);
        title.setText(query);
        // Sending IME_ACTION_DONE to the field starts the search, as pressing done on the keyboard
        // would.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = screen.findViewById(R.id.listview_search_results);
        // Waits until the adapter holds exactly the expected number of results and the results
        // container is visible.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == results
                && screen.findViewById(R.id.linearlayout_results).getVisibility() == View.VISIBLE);
        lay(list);
        // The tap goes to the given cell id inside the first row, and the adapter is returned so
        // the caller can check which adapter class served the search.
        list.getChildAt(0).findViewById(cellId).performClick();
        return list.getAdapter();
    }

    private static void media(StubServer server, String id, String kind, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("kind", kind);
        item.addProperty("title", title);
        // Each item gets a distinct upload URL numbered from 9000 plus the list's current size:
        // the first added ends in /uploads/9000, the ninth in /uploads/9008.
        item.addProperty("url", server.baseUrl() + "/uploads/" + (9000 + server.stories.media.size()));
        server.stories.media.add(item);
    }

    @Test
    public void bookPhotoAndGifFoundBySearchAreAttached() {
        StubServer server = server();
        JsonObject me = signIn("Asha", "female", true);
        // The people_to_meet value is set on the user, and the user is installed as
        // SessionState.currentUser, before the screen is built.
        me.addProperty("people_to_meet", "22,4,13");
        SessionState.currentUser = new User(me);
        // There are three items of each kind, and for each query exactly two titles contain the
        // search word. That gives the count of 2 each search waits for.
        media(server, "b1", "book", "Dune");
        media(server, "b2", "book", "Dune Messiah");
        media(server, "b3", "book", "Emma");
        media(server, "p1", "photo", "Masala dosa");
        media(server, "p2", "photo", "Dosa platter");
        media(server, "p3", "photo", "Idli");
        media(server, "g1", "gif", "Salsa dance");
        media(server, "g2", "gif", "Dance party");
        media(server, "g3", "gif", "Sleepy cat");

        CreatePostRecoActivity screen = Robolectric.buildActivity(CreatePostRecoActivity.class).setup().get();
        SelectedSearchResultView selected = screen.findViewById(R.id.selected_result);

        pick(screen, "Books");
        // A book search is served by McpResultAdapter, and its row is tapped through R.id.layout.
        assertEquals(McpResultAdapter.class, search(screen, "dune", 2, R.id.layout).getClass());
        // A book is picked half a second after the tap.
        waitFor(() -> "Dune".equals(selected.titleEditText.getText().toString()));

        pick(screen, "Food");
        // Photo and GIF results share the photo_view cell id but come from different adapters.
        assertEquals(BingPhotoAdapter.class, search(screen, "dosa", 2, R.id.photo_view).getClass());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.info_container).getVisibility());

        pick(screen, "Dance");
        assertEquals(GifSearchGridAdapter.class, search(screen, "dance", 2, R.id.photo_view).getClass());
        // After a GIF pick, the title field holds the query text rather than the GIF's title.
        assertEquals("dance", selected.titleEditText.getText().toString());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.large_image_container).getVisibility());

        // Nothing found: the screen says so and shows no results.
        pick(screen, "Books");
        EditText title = screen.findViewById(R.id.edittext_search);
        title.setText("zebra");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> screen.getString(R.string.list_header_no_results)
                .equals(((TextView) screen.findViewById(R.id.textview_tap_select_card)).getText().toString()));
        // The results container is hidden while the no-results text shows.
        assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_results).getVisibility());
    }
}
