package com.fenroza.app.features.externalShare;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;


/** Sharing a link or a photo from another app into one of the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class ExternalShareTest {

    @Test
    public void sharedLinkIsPostedIntoTheChosenGroupButNotWithoutOne() throws Exception {
        final StubServer server = serverWithTwoGroups();
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ExternalShareActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://news.example/story");
        final ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        final RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groups_list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);

        // Posting before a group is chosen asks for one.
        activity.findViewById(R.id.activity_create_post_button).performClick();
        assertEquals(activity.getString(R.string.select_group), ShadowToast.getTextOfLatestToast());
        assertTrue(server.chat.groupPosts.isEmpty());

        pickSecondGroup(groups);
        activity.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals("6", post.get("meetup_id").getAsString());
        assertEquals("link", post.get("type").getAsString());
        assertEquals("https://news.example/story", post.get("image").getAsString());
        assertEquals(activity.getString(R.string.external_share_posted_adda), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedPhotoIsPostedAfterAPauseOnTheChosenGroup() throws Exception {
        final StubServer server = serverWithTwoGroups();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ExternalShareActivity.class)
                .setAction(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        final ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        final RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groups_list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        pickSecondGroup(groups);

        // The user waits: the sheet opens to the whole screen, which is laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View sheet = activity.findViewById(R.id.container);
        assertEquals(((View) sheet.getParent()).getHeight(), sheet.getHeight());

        activity.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals("6", post.get("meetup_id").getAsString());
        assertEquals("image", post.get("type").getAsString());
        byte[] jpeg = Base64.decode(post.get("image").getAsString(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** A signed-in user with two groups, "5" and "6", to share into. */
    private static StubServer serverWithTwoGroups() throws Exception {
        final StubServer server = StubServer.start();
        JsonObject user = server.store.createUser("en");
        user.addProperty("gender", "female");
        String me = user.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(me));
        AppPrefs.editor.putLong("id", Long.parseLong(me)).putBoolean("IsLoggedIn", true).commit();
        SessionState.currentUser = new User(user);
        server.chat.summaries.clear();
        server.chat.groupPosts.clear();
        for (String id : new String[]{"5", "6"}) {
            JsonObject group = JsonParser.parseString("{type: 'MEETUP', title: 'Group " + id + "', muted: false}").getAsJsonObject();
            group.addProperty("user_id", me);
            group.addProperty("room_id", "meetup_" + id);
            group.addProperty("meetup_id", id);
            server.chat.summaries.put("meetup_" + id, group);
        }
        return server;
    }

    private static void pickSecondGroup(RecyclerView groups) {
        RecyclerView.ViewHolder holder = groups.getAdapter().createViewHolder(groups, groups.getAdapter().getItemViewType(1));
        groups.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.performClick();
    }
}
