/*
 * Runs the share-to-group flow end to end against the stub server. Groups are created through the
 * app's own API. The group picker, caption screen and live group chat are then built in turn, each
 * from the intent the previous screen started. Asynchronous steps are awaited with waitFor on
 * loaded items or server records. The final checks read both what the server stored and what the
 * chat adapter holds.
 */
package com.fenroza.app.features;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.MeetupChatAdapter;
import com.fenroza.app.ChatSelectionAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A picked photo shared into a group: pick the group, write a caption, and it is posted into the group's chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareToGroupTest {

    /** The signed-in user's groups with those titles, made with the app's call; their ids. */
    public static String[] groups(String... titles) {
        // Groups are created one at a time: each callback stores its meetup_id into ids[index],
        // and the loop waits for that slot to be filled before the next call, so ids follow the
        // order of titles.
        String[] ids = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // A per-iteration copy of i, since the anonymous callback can only capture an
            // effectively final variable.
            int index = i;
            FenrozaApiClient.getApi().createMeetup(titles[i], "", "7", "", "MEETUP", "", "18.5", "73.8", null, null, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse response, Response r) {
                    ids[index] = response.getAsJsonObject().get("meetup_id").getAsString();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            waitFor(() -> ids[index] != null);
        }
        return ids;
    }

    @Test
    public void aPhotoGoesIntoTheChosenGroupWithItsCaption() throws Exception {
        signIn("Mira", "female", true);
        StubServer server = LoginTestSupport.server();
        // My two groups; the second is chosen.
        String[] ids = groups("Hikers", "Cooks");
        // A real 40×30 JPEG in the cache directory, so the picker receives a file URI that exists.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The home screen hands the picked photo on to the group picker.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ChatSelectionActivity.class).putExtra("imageUri", Uri.fromFile(photo));
        ChatSelectionActivity selection = Robolectric.buildActivity(ChatSelectionActivity.class, pick).setup().get();
        RecyclerView list = selection.findViewById(R.id.msgListView);
        ChatSelectionAdapter adapter = (ChatSelectionAdapter) list.getAdapter();
        // Both created groups must be loaded before position 1 can be bound.
        waitFor(() -> adapter.items.size() == 2);
        // The second group's card is tapped.
        RecyclerView.ViewHolder card = adapter.onCreateContentViewHolder(list, adapter.getContentItemViewType(1));
        // The card is created and bound through the adapter's own methods rather than by a
        // RecyclerView layout pass; position 1 is the second group, which the checks below expect
        // to be ids[1].
        adapter.onBindContentViewHolder(card, 1);
        card.itemView.findViewById(R.id.c_message_layout).performClick();
        Intent caption = shadowOf(selection).getNextStartedActivity();
        assertEquals(AddCaptionActivity.class.getName(), caption.getComponent().getClassName());

        // The caption screen is built from the intent the card started, so whatever extras the
        // picker passed reach it.
        AddCaptionActivity captionScreen = Robolectric.buildActivity(AddCaptionActivity.class, caption).setup().get();
        ((EditText) captionScreen.findViewById(R.id.chat_edit_text)).setText("Dinner tonight");
        captionScreen.findViewById(R.id.sendBtn).performClick();
        Intent live = shadowOf(captionScreen).getNextStartedActivity();
        assertEquals(LiveMeetupActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(ids[1], live.getStringExtra("ARG_MEETUP_ID"));

        LiveMeetupActivity group = Robolectric.buildActivity(LiveMeetupActivity.class, live).setup().get();
        // Building the chat screen is enough to send the post; the server's group-post list
        // records the group id, the "image" type and the caption.
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals(ids[1], post.get("meetup_id").getAsString());
        assertEquals("image", post.get("type").getAsString());
        assertEquals("Dinner tonight", post.get("text").getAsString());
        ListView list2 = group.findViewById(R.id.messageListView);
        waitFor(() -> list2.getAdapter() != null);
        // The ListView returns a HeaderViewListAdapter wrapper, so the chat adapter is unwrapped
        // to count its messages.
        MeetupChatAdapter messages = (MeetupChatAdapter) ((HeaderViewListAdapter) list2.getAdapter()).getWrappedAdapter();
        // The group's chat shows the photo at once, and the server keeps it as a message of the group.
        waitFor(() -> messages.messages.size() == 1);
        // The room key is "meetup_" followed by the group id; its single message is of type
        // "post_image" and carries the caption.
        java.util.List<JsonObject> room = server.chat.room("meetup_" + ids[1]);
        assertEquals(1, room.size());
        assertEquals("post_image", room.get(0).get("type").getAsString());
        assertEquals("Dinner tonight", room.get(0).get("text").getAsString());
    }
}
