package com.fenroza.app.features.posts.create;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.FeedPagerAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.features.feed.FeedTabsTest;
import com.fenroza.app.features.feed.FeedViewPager;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.sticker.StickerCropperTest;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A post made from the feed's end card: no title is refused, then a titled post with a photo, tapped twice, reaches the server once and shows in its feeds; the second waits for Yes on the community rules. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    /** The list of the pager's current feed tab, once shown. */
    private static RecyclerView list(FeedViewPager pager) {
        Fragment tab = ((FeedPagerAdapter) pager.getAdapter()).currentFragment;
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.my_feed_player_container);
    }

    /** Picks the first topic the server offers, as a tap on its row does, and types the title. */
    private static void chooseFirstTopicAndTitle(CreatePostRecoActivity screen, String title) throws Exception {
        RecyclerView choices = screen.topicSelectionLayout.preferenceRecyclerView;
        waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() > 2);
        RecyclerView.ViewHolder row = choices.getAdapter().createViewHolder(choices, choices.getAdapter().getItemViewType(0));
        choices.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        ((android.widget.EditText) screen.findViewById(R.id.edittext_search)).setText(title);
    }

    @Test
    public void emptyTitleIsRefusedThenAPostWithTopicAndPhotoIsCreated() throws Exception {
        StubServer server = server();
        signIn("Asha", "female", true);
        AppPrefs.editor.putLong("key_app_session_count", 2).commit();
        FeedTabsTest.call(done -> FenrozaApiClient.getApi().setPeopleToMeetOption(Arrays.asList("17", "86"), "", done));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Robolectric.setupContentProvider(StickerCropperTest.Scanner.class, "media");
        // The end-of-feed card's button opens the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EndOfFeedCreatePostCard card = new EndOfFeedCreatePostCard(host);
        card.setEntryPointTag("FEED_END");
        card.findViewById(R.id.tv_create_post).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        CreatePostRecoActivity screen = Robolectric.buildActivity(CreatePostRecoActivity.class, open).setup().get();

        // Nothing typed: the post is refused with the screen's message.
        screen.headerFragment.headerView.findViewById(R.id.header_submit_button).performClick();
        assertEquals("Add more to the title", ShadowToast.getTextOfLatestToast());

        // The topics to post under, and the people to meet, come from the server; the first (Music) gives the topic.
        RecyclerView topics = screen.topicSelectionLayout.topicRecyclerView;
        waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 8);
        chooseFirstTopicAndTitle(screen, "The best thriller of the year");
        screen.descriptionEditText.setText("Watch it on a big screen");

        // A photo through the picker is uploaded before the post.
        screen.findViewById(R.id.image_upload_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Beside the gallery, the camera is offered a content uri it may write.
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !screen.uploadingImage && !screen.imageUrl.isEmpty());

        int before = server.login.posts.size();
        // Two quick taps, before the server answers, send the post once.
        screen.headerFragment.headerView.findViewById(R.id.header_submit_button).performClick();
        screen.headerFragment.headerView.findViewById(R.id.header_submit_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(before + 1, server.login.posts.size());
        JsonObject post = server.login.posts.get(before);
        assertEquals("The best thriller of the year", post.get("title").getAsString());
        assertEquals("Watch it on a big screen", post.get("text").getAsString());
        assertEquals(screen.imageUrl, post.get("image_url").getAsString());
        assertEquals(screen.topic.id, post.getAsJsonObject("topic").get("id").getAsString());

        // The new post heads the All feed, its card bound as the list binds it, and its topic's tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2);
        FeedViewPager pager = Robolectric.buildActivity(HomeTabScreenActivity.class, intent).setup().get().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6 && list(pager) != null
                && ((MainFeedAdapter) list(pager).getAdapter()).getContentCount() > 0);
        RecyclerView list = list(pager);
        MainFeedAdapter all = (MainFeedAdapter) list.getAdapter();
        RecyclerView.ViewHolder top = all.createViewHolder(list, all.getItemViewType(all.getHeaderCount()));
        all.bindViewHolder(top, all.getHeaderCount());
        assertEquals("The best thriller of the year", ((TextView) top.itemView.findViewById(R.id.textview_feed_post_title)).getText().toString());
        pager.setCurrentItem(5);
        assertEquals("MUSIC", pager.getAdapter().getPageTitle(5));
        // The topic's tab: the new post alone, then the rate-us card the server adds to a first page.
        waitFor(() -> list(pager) != list && ((MainFeedAdapter) list(pager).getAdapter()).getContentCount() == 2);
        assertEquals(post.get("id").getAsString(), ((MainFeedAdapter) list(pager).getAdapter()).feedItems.get(0)
                .getAsJsonObject().getAsJsonObject("post").get("id").getAsString());

        // The second post first shows the community rules; Yes on them posts it, once.
        CreatePostRecoActivity second = Robolectric.buildActivity(CreatePostRecoActivity.class, open).setup().get();
        chooseFirstTopicAndTitle(second, "A second look at the thriller");
        second.headerFragment.headerView.findViewById(R.id.header_submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        waitFor(second::isFinishing);
        assertEquals(before + 2, server.login.posts.size());
    }
}
