/*
 * Shows how a live group renders its system messages and what a tap on one opens. A group keyed
 * "s" plus the signed-in user's id is stored in the server's chat state with the user as creator
 * and a second user going, and its room gets a creation note, a join note and one ordinary
 * message. After the screen loads all three, the list is measured and laid out by hand so its rows
 * exist as children, and only the rows that are system-message views are kept, in list order. A
 * touch built at the centre of a note's text is dispatched to the note, and the looper is idled so
 * the guidelines dialog can show.
 */
package com.fenroza.app.features.meetups;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenroza.app.MeetupChatAdapter;
import com.fenroza.app.LiveChatGuidelinesDialog;
import com.fenroza.app.MeetupSystemMessageView;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A live group's system messages: who joined or created it, as the reader sees it, and the guidelines they open. */
@RunWith(RobolectricTestRunner.class)
public class GroupSystemMessageTest {

    @Test
    public void systemMessagesNameTheMemberOrYouAndOpenTheGuidelines() {
        // The user signed in here is the one the screen treats as the reader.
        String me = signIn("Mira", "female", true).get("id").getAsString();
        StubServer server = LoginTestSupport.server();
        // A second user, the member whose join note is checked.
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", "Asha");
        String member = user.get("id").getAsString();
        JsonObject meetup = Store.object("{title: 'Hikers', text: 'weekend walks', image: '', is_expired: false, lat: '18.5', long: '73.8',"
                + " topic: {id: '7', title: '', topic: 'Walks', image: '', color_code: '', unique_id: 'walks'}, requested: []}");
        meetup.addProperty("id", "s" + me);
        meetup.addProperty("creator_id", me);
        JsonArray going = new JsonArray();
        going.add(me);
        going.add(member);
        meetup.add("going", going);
        server.chat.meetups.put("s" + me, meetup);
        // Each row is sender, type, text and the system flag as a string parsed below; the last
        // row is an ordinary message, not a note.
        String[][] history = {{me, "USER_CREATED", "User created the meetup", "true"}, {member, "USER_JOINED", "User joined the meetup", "true"},
                {member, "", "Hello all", "false"}};
        for (String[] line : history) {
            // Every message carries the first name Asha, so the "You" on the creation note can
            // only come from its sender id matching the signed-in user.
            JsonObject message = Store.object("{from_user_first_name: 'Asha', from_user_profile_pic: '', createdAt: '2026-12-16T09:00:00.000Z'}");
            // Ids come from the room's size before the add, giving s0, s1 and s2 for the three
            // rows.
            message.addProperty("_id", "s" + server.chat.room("meetup_s" + me).size());
            message.addProperty("uuid", "u-s" + server.chat.room("meetup_s" + me).size());
            message.addProperty("room_id", "meetup_s" + me);
            message.addProperty("from_user_id", line[0]);
            message.addProperty("type", line[1]);
            message.addProperty("text", line[2]);
            message.addProperty("is_system_generated", Boolean.parseBoolean(line[3]));
            server.chat.room("meetup_s" + me).add(message);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMeetupActivity.class).putExtra("ARG_MEETUP_ID", "s" + me);
        LiveMeetupActivity group = Robolectric.buildActivity(LiveMeetupActivity.class, intent).setup().get();
        MeetupChatAdapter adapter = group.getMessagesAdapter();
        // Both the history and the group's own data must be loaded before the rows are built.
        waitFor(() -> adapter.messages.size() == 3 && group.meetupData != null);

        ListView list = group.findViewById(com.makefriends.status.video.R.id.messageListView);
        // 4000 px is tall enough for all three rows, since a ListView only makes children for rows
        // that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<MeetupSystemMessageView> notes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MeetupSystemMessageView) {
                notes.add((MeetupSystemMessageView) list.getChildAt(i));
            }
        }
        // The ordinary message is not a system-message view, so two notes remain.
        assertEquals(2, notes.size());
        assertEquals("You created the meetup", notes.get(0).title.getText().toString());
        assertEquals("Asha joined the meetup", notes.get(1).title.getText().toString());

        // A finger on the note's text opens the chat's guidelines.
        MeetupSystemMessageView note = notes.get(1);
        // The centre of the text is moved into the note's coordinates by adding the left and top
        // of each view from the text up to, but not including, the note: a 200 by 40 text at 16,8
        // inside a child at 0,10 gives 116,38.
        float x = note.title.getWidth() / 2f;
        float y = note.title.getHeight() / 2f;
        for (View v = note.title; v != note; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        note.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        note.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the posted click so the dialog is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveChatGuidelinesDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
