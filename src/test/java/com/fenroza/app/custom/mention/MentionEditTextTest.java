/*
 * Checks mention entry in MentionEditText. Text is fed one character at a time at the cursor, and
 * every query the field reports is recorded. The results of picking a user from the popup, or of
 * inserting one with mentionUser before typing, are checked against the field's text and its
 * mention records.
 */
package com.fenroza.app.custom.mention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.Mention;
import com.fenroza.app.datamodel.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tagging a person while writing: "@" plus letters asks for people, and a picked one becomes a mention. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MentionEditTextTest {

    @Test
    public void pickedPersonReplacesTheQueryAndIsMentioned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.init(activity);
        MentionEditText input = new MentionEditText(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(input);
        activity.setContentView(root);
        // Collects every query the callback reports, in order, so both the latest query and the
        // whole sequence can be checked.
        List<CharSequence> queries = new ArrayList<>();
        input.setMentionDetectCallback(new MentionEditText.MentionDetectCallback() {
            @Override
            public void onMentionQueryChanged(CharSequence userQuery) {
                queries.add(userQuery.toString());
            }
        });

        // Inserting at the selection end one character at a time mimics keystrokes, so a query can
        // be reported after each change.
        for (char c : "Hi @An".toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("@An", queries.get(queries.size() - 1));

        User ann = new User("77");
        ann.firstName = "Ann";
        input.setUsers(new ArrayList<>(Collections.singletonList(ann)));
        // After setUsers the popup's row 0 is Ann; selecting it is expected to replace the "@An"
        // query.
        input.popupWindow.performItemClick(0);

        // The expected text ends with a space; the mention starts at offset 3, the '@' after "Hi
        // ", and its length 4 covers "@Ann" but not the space.
        assertEquals("Hi @Ann ", input.getText().toString());
        List<Mention> mentions = input.getMentions();
        assertTrue(!mentions.isEmpty());
        assertEquals("77", mentions.get(0).userId);
        assertEquals(3, mentions.get(0).offset);
        assertEquals(4, mentions.get(0).length);
    }

    @Test
    public void afterAReplyMentionOnAnEmptyFieldTypingAnotherStillAsksForPeople() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.init(activity);
        MentionEditText input = new MentionEditText(activity);
        activity.setContentView(input);
        List<CharSequence> queries = new ArrayList<>();
        input.setMentionDetectCallback(new MentionEditText.MentionDetectCallback() {
            @Override
            public void onMentionQueryChanged(CharSequence userQuery) {
                queries.add(userQuery.toString());
            }
        });
        User ann = new User("77");
        ann.firstName = "Ann";
        // Inserting Ann into the empty field yields "@Ann " with the cursor after it, so the typed
        // "@Bo" lands after the space.
        input.mentionUser(ann);

        for (char c : "@Bo".toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("@Ann @Bo", input.getText().toString());
        // The lone "@" reports nothing; queries start once a letter follows it, giving "@B" and
        // then "@Bo".
        assertEquals("[@B, @Bo]", queries.toString());
    }
}
