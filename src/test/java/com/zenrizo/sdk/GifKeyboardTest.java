package com.zenrizo.sdk;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The GIF SDK's own screens: the GIF keyboard over the soft keyboard, and a tapped GIF opening full size. */
@RunWith(RobolectricTestRunner.class)
public class GifKeyboardTest {

    @Before
    public void startServer() throws IOException {
        StubServer.start();
    }


    private static RecyclerView openKeyboard(MainActivity activity) {
        activity.findViewById(R.id.emoji_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (RecyclerView) popup.getContentView().findViewById(R.id.CONTENT_RECYCLER_VIEW);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reopenedKeyboardReadsCachedCategoriesWhenNoneCameBack() throws IOException {
        JsonArray categories = StubServer.start().chat.categories;
        JsonArray saved = categories.deepCopy();
        while (categories.size() > 0) {
            categories.remove(0);
        }
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first fetch finds no categories and caches just TRENDING; the keyboard then opens from that cache.
            waitFor(() -> activity.getSharedPreferences("zenrizo_prefs", 0).contains("getGifCategoryTimehindi"));
            RecyclerView content = openKeyboard(activity);
            waitFor(() -> content.getAdapter().getItemCount() == 3);
        } finally {
            categories.addAll(saved);
        }
    }

    @Test
    public void searchedGifOpensFullSizeAndEmptySearchChangesNothing() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView content = openKeyboard(activity);
        // The keyboard opens on a category of the server's GIFs.
        waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() > 0);
        // Lets the opening requests (first and random category) settle before searching.
        settle();
        EditText search = (EditText) activity.findViewById(R.id.SEARCH_BAR_EDIT_TEXT);

        // An empty query is consumed and changes nothing.
        int shown = content.getAdapter().getItemCount();
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, content.getAdapter().getItemCount());

        // Two of the server's three GIFs are tagged "dance"; the "cat" search still in flight is not shown.
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.setText("dance");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> content.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(2, content.getAdapter().getItemCount());

        RecyclerView.Adapter adapter = content.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(content, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIFActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://gif.example/g2.gif", started.getStringExtra("gif"));
        assertEquals("https://gif.example/g2.gif", started.getStringExtra("gifFull"));
        GIFActivity gif = Robolectric.buildActivity(GIFActivity.class, started).setup().get();
        assertTrue(gif.findViewById(R.id.gifFullImageView) != null);
    }
}
