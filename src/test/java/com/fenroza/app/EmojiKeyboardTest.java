/*
 * Builds a message box and a keyboard switch button in a plain activity and wires them to
 * KeyboardHelper. It then taps the first smiley through the panel's grid adapter to check where
 * the emoji lands and that RecentEmojis records it. A second test compares footers: the smileys
 * panel keeps one, and the recents page has none.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenroza.app.custom.emoji.Emojicon;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The emoji keyboard of the message boxes: a tapped emoji is typed at the cursor and kept as recent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiKeyboardTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tappedEmojiIsTypedAtTheCursorAndKeptAsRecent() {
        LinearLayout root = new LinearLayout(activity);
        EditText message = new EditText(activity);
        KeyBoardSwitchButton switchButton = new KeyBoardSwitchButton(activity, null);
        root.addView(message);
        root.addView(switchButton);
        activity.setContentView(root);
        message.setText("hi there");
        // The cursor sits at index 2, between hi and the space, so the emoji should land there.
        message.setSelection(2);

        KeyboardHelper keyboard = new KeyboardHelper(activity, root);
        keyboard.init();
        keyboard.attach(message, switchButton);
        EmojiPopupView recents = new EmojiPopupView(activity, keyboard);
        EmojiPanel smileys = new EmojiPanel(activity, EmojiLists.SMILEYS, recents, keyboard);

        Emojicon first = EmojiLists.SMILEYS[0];
        // getView builds the grid cell for position 0, and performClick stands for the user's tap
        // on it.
        smileys.gridView.getAdapter().getView(0, null, smileys.gridView).performClick();

        assertEquals("hi" + first.emoji + " there", message.getText().toString());
        assertEquals(first.emoji, RecentEmojis.getInstance(activity).get(0).emoji);
    }

    @Test
    public void recentsPageDropsThePanelFooter() {
        KeyboardHelper keyboard = new KeyboardHelper(activity, new LinearLayout(activity));
        EmojiPanel smileys = new EmojiPanel(activity, EmojiLists.SMILEYS, null, keyboard);
        EmojiPopupView recents = new EmojiPopupView(activity, keyboard);

        assertEquals(1, smileys.gridView.footerViewInfos.size());
        assertTrue(recents.gridView.footerViewInfos.isEmpty());
        // The recents grid must have no footer, either in its own list or in the wrapping
        // HeaderViewGridAdapter.
        assertTrue(((GridViewWithHeaderAndFooter.HeaderViewGridAdapter) recents.gridView.getAdapter()).footers.isEmpty());
    }
}
