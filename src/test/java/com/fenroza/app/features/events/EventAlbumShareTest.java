/*
 * Covers an event's photo album and inviting people from the event page, against the shared stub
 * server. The helpers seed data while holding the server store's lock. user creates a named user,
 * hostedEvent adds an event by a separate host starting a day ahead, photoUrl publishes a small
 * PNG on the server's CDN, and eventPage opens the event page and waits for it to load. Each test
 * clicks through the page into AlbumViewActivity or the share screen. It builds each next activity
 * from the intent the previous one started, then compares the views with the server's records.
 */
package com.fenroza.app.features.events;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.fenroza.app.AlbumSlideView;
import com.fenroza.app.common.fragment.BaseFenrozaShareFragment;
import com.fenroza.app.custom.widgets.HorizontalListView;
import com.fenroza.app.features.events.details.AlbumViewActivity;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.fenroza.app.features.posts.details.FenrozaShareActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** An event's photo album and inviting people to an event from its page. */
@RunWith(RobolectricTestRunner.class)
public class EventAlbumShareTest {

    @Before
    public void startServer() {
        // Only the side effect of the call is needed here; its result is dropped.
        server();
    }

    /** A user of the server with that name. */
    private static JsonObject user(String name) {
        StubServer server = server();
        // Locks server.store, the same object every helper and test here locks before changing
        // server data, while the user is created and named.
        synchronized (server.store) {
            JsonObject user = server.store.createUser("en");
            user.addProperty("first_name", name);
            user.addProperty("last_name", "Rao");
            return user;
        }
    }

    /** An event of another user, starting tomorrow. */
    private static String hostedEvent(String title) {
        // Times use the "yyyy-MM-dd HH:mm:ss" format in GMT. The event starts 24 hours from now
        // and ends 26 hours from now, so it lasts two hours. Its host is a new user, so the
        // signed-in user is only a guest.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        StubServer server = server();
        synchronized (server.store) {
            return server.events.addEvent(user("Kabir").get("id").getAsString(), title,
                    format.format(new Date(System.currentTimeMillis() + 24 * 3600000L)),
                    format.format(new Date(System.currentTimeMillis() + 26 * 3600000L)));
        }
    }

    /** A picture the server's CDN serves. */
    private static String photoUrl() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 ARGB bitmap is compressed to PNG and stored at /album/photo.png. The returned
        // URL reaches those bytes through the server's /cdn path.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server().cdn.put("/album/photo.png", png.toByteArray());
        return server().baseUrl() + "/cdn/album/photo.png";
    }

    /** The event page, once the event has loaded. */
    private static EventDetailActivity eventPage(String eventId) {
        EventDetailActivity page = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", eventId)).setup().get();
        // The attend button becoming visible is taken as the sign that the event has loaded.
        waitFor(() -> page.findViewById(R.id.event_attend_button).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * The qualifiers give this test a 411dp by 914dp screen.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void theAlbumOpensAtTheTappedPhotoAndItsUploaderCanBeVisited() {
        signIn("Meera", "female", true);
        String eventId = hostedEvent("Photo walk");
        JsonObject ravi = user("Ravi");
        JsonObject sara = user("Sara");
        StubServer server = server();
        // Three photos: two by one user, then one by another, all using the same picture.
        String url = photoUrl();
        synchronized (server.store) {
            server.events.addPhoto(eventId, ravi.get("id").getAsString(), url);
            server.events.addPhoto(eventId, ravi.get("id").getAsString(), url);
            server.events.addPhoto(eventId, sara.get("id").getAsString(), url);
        }

        EventDetailActivity page = eventPage(eventId);
        HorizontalListView thumbnails = page.findViewById(R.id.photo_list_view);
        // The strip's first cell is the add-photo cell, then the album.
        waitFor(() -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == 4);
        // Position 2 is the album's second photo, because position 0 is the add-photo cell. The
        // page's started intent is captured rather than followed, and it must be for
        // AlbumViewActivity.
        thumbnails.performItemClick(thumbnails.getAdapter().getView(2, null, thumbnails), 2, 2);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(AlbumViewActivity.class.getName(), opened.getComponent().getClassName());

        AlbumViewActivity album = Robolectric.buildActivity(AlbumViewActivity.class, opened).setup().get();
        FrameLayout container = album.findViewById(R.id.fragment_container);
        // The container's last child is the screen on top. The slide view opens at pager index 1,
        // which is the photo that was tapped.
        AlbumSlideView slides = (AlbumSlideView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(1, slides.photoPager.getCurrentItem());
        assertEquals("3 photos", ((android.widget.TextView) album.findViewById(R.id.photo_count)).getText().toString());

        // The toggle brings the grid of all photos forward; a tap there shows that photo.
        album.findViewById(R.id.toggle).performClick();
        // After the toggle, the grid is the container's last child and holds the three photos with
        // no add cell. Tapping index 2 must put the slide view back on top at page 2, the photo
        // uploaded by the second user.
        GridView grid = container.getChildAt(container.getChildCount() - 1).findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(slides, container.getChildAt(container.getChildCount() - 1));
        assertEquals(2, slides.photoPager.getCurrentItem());
        assertEquals("Sara Rao", ((android.widget.TextView) slides.findViewById(R.id.photo_uploader_name)).getText().toString());

        // A finger on the uploader's row, beside the picture's own listener.
        tapCentre(slides.findViewById(R.id.uploader_info_container));
        // The profile started must be the uploader's, passed in argUserID.
        Intent profile = shadowOf(album).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(sara.get("id").getAsString(), profile.getStringExtra("argUserID"));
    }

    @Test
    public void onlyItsUploaderMayRemoveAPhotoAndTheAlbumStepsBack() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        String eventId = hostedEvent("Kite festival");
        StubServer server = server();
        String url = photoUrl();
        String mine;
        synchronized (server.store) {
            server.events.addPhoto(eventId, user("Ravi").get("id").getAsString(), url);
            mine = server.events.addPhoto(eventId, me, url).get("id").getAsString();
        }
        EventDetailActivity page = eventPage(eventId);
        HorizontalListView thumbnails = page.findViewById(R.id.photo_list_view);
        waitFor(() -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == 3);
        // Position 1 is the first photo, since position 0 is the add cell, so the album opens on
        // the other user's photo.
        thumbnails.performItemClick(thumbnails.getAdapter().getView(1, null, thumbnails), 1, 1);
        AlbumViewActivity album = Robolectric.buildActivity(AlbumViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        FrameLayout container = album.findViewById(R.id.fragment_container);
        AlbumSlideView slides = (AlbumSlideView) container.getChildAt(container.getChildCount() - 1);
        // Opened at the first photo, the slide names its uploader.
        assertEquals("Ravi Rao", ((android.widget.TextView) slides.findViewById(R.id.photo_uploader_name)).getText().toString());

        // Ravi's photo: only a report is offered.
        album.findViewById(R.id.bottom_dots).performClick();
        // On another user's photo the remove item is present in the menu but hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.remove).isVisible());
        // Paging to page 1, the user's own photo, makes remove visible.
        slides.photoPager.setCurrentItem(1);
        album.findViewById(R.id.bottom_dots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.remove).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove));
        // Once the removal toast appears, the server no longer has that photo and the event keeps
        // one. The pager then falls back to page 0, the remaining photo.
        waitFor(() -> "Photo Removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.events.photos.containsKey(mine));
        assertEquals(1, server.events.forEvent(server.events.photos, eventId).size());
        assertEquals(0, slides.photoPager.getCurrentItem());
    }

    @Test
    public void friendsPickedAfterTheInviteShareAreInvitedToTheEvent() {
        String me = signIn("Meera", "female", true).get("id").getAsString();
        String eventId = hostedEvent("Board games night");
        String anil = user("Anil").get("id").getAsString();
        String zoya = user("Zoya").get("id").getAsString();
        StubServer server = server();
        synchronized (server.store) {
            // One chat entry runs from the user to the first friend and the other from the second
            // friend to the user. Both directions must count, because the friends list below waits
            // for two rows.
            server.people.chats.put(me + ">" + anil, "APPROVED");
            server.people.chats.put(zoya + ">" + me, "APPROVED");
        }

        EventDetailActivity page = eventPage(eventId);
        page.findViewById(R.id.invite_friends_button_gray).performClick();
        // The invite button opens a PopupWindow, found as the application's latest one. Its in-app
        // share option starts the share screen asynchronously, hence the wait.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_popup_fenroza).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(FenrozaShareActivity.class.getName(), opened.getComponent().getClassName());

        FenrozaShareActivity share = Robolectric.buildActivity(FenrozaShareActivity.class, opened).setup().get();
        BaseFenrozaShareFragment friends = null;
        // The share screen holds several BaseFenrozaShareFragment instances. The loop keeps the
        // one whose view exists and whose data-type argument is the friend type. With several
        // matches the last one wins; with none, friends stays null.
        for (Fragment fragment : share.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFenrozaShareFragment && ((BaseFenrozaShareFragment) fragment).rootView != null
                    && ((BaseFenrozaShareFragment) fragment).getArguments().getString(BaseFenrozaShareFragment.dataTypeArgKey)
                    .equals(BaseFenrozaShareFragment.friendType)) {
                friends = (BaseFenrozaShareFragment) fragment;
            }
        }
        RecyclerView list = friends.recyclerView;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Laying the list out at 1080 by 1920 creates views for both rows. findViewByPosition
        // returns null for a row that was never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            list.getLayoutManager().findViewByPosition(i).findViewById(R.id.c_checkbox_image).performClick();
        }
        assertEquals("2 selected", ((android.widget.TextView) share.findViewById(R.id.num_users_selected_textview)).getText().toString());
        // Done sends the invitations and finishes the share screen. Both friends must then be
        // INVITED in the event's rsvp map.
        share.findViewById(R.id.done).performClick();

        waitFor(share::isFinishing);
        assertEquals("Invitation sent successfully", ShadowToast.getTextOfLatestToast());
        JsonObject rsvp = server.events.events.get(eventId).getAsJsonObject("rsvp");
        assertEquals("INVITED", rsvp.get(anil).getAsString());
        assertEquals("INVITED", rsvp.get(zoya).getAsString());
    }
}
