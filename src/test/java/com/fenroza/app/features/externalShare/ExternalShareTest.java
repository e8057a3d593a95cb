/*
 * Tests sharing a link, a photo or a video from another app into one of two groups through
 * ExternalShareActivity, and checks the post the stub server receives. Each test builds a share
 * Intent, starts the activity, waits until the group list shows both groups, picks the second one
 * and presses post. serverWithTwoGroups signs a user in and fills the static groupIds before any
 * share starts, and pickSecondGroup selects position 1. MediaFiles and the shadowed metadata
 * retriever supply a video's file path, size and frame, so the upload and its thumbnail can be
 * compared with the clip.
 */
package com.fenroza.app.features.externalShare;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.SessionState;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ShareToGroupTest;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** Sharing a link, a photo or a video from another app into one of the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class ExternalShareTest {

    @Test
    public void sharedLinkIsPostedIntoTheChosenGroupButNotWithoutOne() throws Exception {
        // Also resets groupPosts, so the size checks below count only this test's posts.
        final StubServer server = serverWithTwoGroups();
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ExternalShareActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://news.example/story");
        final ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        final RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groups_list);
        // The list must hold both groups before position 1 can be bound and clicked.
        waitFor(() -> groups.getAdapter().getItemCount() == 2);

        // Posting before a group is chosen asks for one.
        activity.findViewById(R.id.activity_create_post_button).performClick();
        // Without a selected group the button only shows this toast and sends nothing.
        assertEquals(activity.getString(R.string.select_group), ShadowToast.getTextOfLatestToast());
        assertTrue(server.chat.groupPosts.isEmpty());

        pickSecondGroup(groups);
        activity.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        // The post targets index 1, the group pickSecondGroup chose.
        assertEquals(groupIds[1], post.get("meetup_id").getAsString());
        assertEquals("link", post.get("type").getAsString());
        // A link post carries the shared URL in its image field, with type "link".
        assertEquals("https://news.example/story", post.get("image").getAsString());
        waitFor(() -> activity.getString(R.string.external_share_posted_adda).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedPhotoIsPostedAfterAPauseOnTheChosenGroup() throws Exception {
        final StubServer server = serverWithTwoGroups();
        // The photo is written to the app's cache dir and shared as a file Uri under EXTRA_STREAM.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // This gives a real 40 by 30 JPEG, so the posted data can later be decoded as a
            // bitmap.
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
        // After a second of idling, the sheet's height equals its parent's, so it fills the
        // screen.
        assertEquals(((View) sheet.getParent()).getHeight(), sheet.getHeight());

        activity.findViewById(R.id.activity_create_post_button).performClick();
        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals(groupIds[1], post.get("meetup_id").getAsString());
        assertEquals("image", post.get("type").getAsString());
        // A photo post sends the image inline as Base64; decoding must yield a readable bitmap.
        byte[] jpeg = Base64.decode(post.get("image").getAsString(), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** The device's media store: a shared video's row names the file it lies in. */
    public static final class MediaFiles extends ContentProvider {
        /**
         * Set by the test before the provider is registered; each query answers with it.
         */
        static String path;
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(projection);
            // One row whose single value is the path, under whatever projection the caller asked
            // for.
            rows.addRow(new Object[]{path});
            return rows;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedVideoIsUploadedWithItsThumbnailIntoTheChosenGroup() throws Exception {
        final StubServer server = serverWithTwoGroups();
        // A camera app shares a clip; the device reads its size and a frame for the thumbnail.
        File clip = File.createTempFile("clip", ".mp4");
        // Only the file's bytes matter here; the upload is compared with them byte for byte, while
        // size, duration and frame come from the shadow metadata below.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MediaFiles.path = clip.getAbsolutePath();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame is at 500000 microseconds, half of the 1000 ms duration; the test checks only
        // that the thumbnail keeps the 320 width.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ExternalShareActivity.class).setAction(Intent.ACTION_SEND)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
        final ExternalShareActivity activity = Robolectric.buildActivity(ExternalShareActivity.class, share).setup().get();
        final RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groups_list);
        waitFor(() -> groups.getAdapter().getItemCount() == 2);
        pickSecondGroup(groups);
        ((EditText) activity.findViewById(R.id.description_edit_text)).setText("Our trek");
        activity.findViewById(R.id.activity_create_post_button).performClick();

        waitFor(() -> server.chat.groupPosts.size() == 1);
        JsonObject post = server.chat.groupPosts.get(0);
        assertEquals(groupIds[1], post.get("meetup_id").getAsString());
        assertEquals("Our trek", post.get("text").getAsString());
        assertEquals("video", post.get("type").getAsString());
        // The video field holds a URL; fetching it must return exactly the clip's bytes.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(post.get("video").getAsString()));
        byte[] thumbnail = fetch(post.get("image").getAsString());
        assertEquals(320, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
        // The last message in the group's chat room "meetup_<id>" must have type post_video.
        assertEquals("post_video", server.chat.room("meetup_" + groupIds[1]).get(server.chat.room("meetup_" + groupIds[1]).size() - 1).get("type").getAsString());
        waitFor(() -> "Video successfully uploaded to Adda!".equals(ShadowToast.getTextOfLatestToast()));

        // The day's top videos, opened as the profile's top ten does, show it on their one page.
        UserStoryActivity topVideos = Robolectric.buildActivity(UserStoryActivity.class,
                new Intent(activity, UserStoryActivity.class).putExtra("top_videos", true)).setup().get();
        final ViewPager pager = (ViewPager) topVideos.findViewById(R.id.vpPager);
        // The top-videos screen must end up with exactly one page, the video just uploaded.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    /**
     * Reads the whole body at the URL; readAllBytes needs Java 9 or later.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The ids of the two groups the user made to share into. */
    private static String[] groupIds;

    /** A signed-in user with two groups, made with the app's call, to share into. */
    private static StubServer serverWithTwoGroups() throws Exception {
        // The returned server is the one the tests inspect for posts and chat rooms.
        final StubServer server = StubServer.start();
        JsonObject user = server.store.createUser("en");
        user.addProperty("gender", "female");
        String me = user.get("id").getAsString();
        // Gives the app's calls this user's session cookie.
        AppPrefs.setCookie(server.store.openSession(me));
        // commit writes the id and logged-in flag synchronously, before the activity reads them.
        AppPrefs.editor.putLong("id", Long.parseLong(me)).putBoolean("IsLoggedIn", true).commit();
        // The in-memory current user must match the stored id and carry the gender set above.
        SessionState.currentUser = new User(user);
        server.chat.groupPosts.clear();
        // Kept in the static field so each test can compare a post's meetup_id with groupIds[1].
        groupIds = ShareToGroupTest.groups("Group 0", "Group 1");
        return server;
    }

    private static void pickSecondGroup(RecyclerView groups) {
        // Creates and binds a holder for position 1 directly instead of relying on the list's
        // laid-out children, so the click works whether or not that row is on screen.
        RecyclerView.ViewHolder holder = groups.getAdapter().createViewHolder(groups, groups.getAdapter().getItemViewType(1));
        groups.getAdapter().bindViewHolder(holder, 1);
        // Clicking the bound row is what marks the second group as the post's target.
        holder.itemView.performClick();
    }
}
