/*
 * Walks another user's profile screen against the stub server. The person helper makes a male user
 * with a Pune location and hometown and with messaging from anyone turned off. The first test
 * gives him two followers, opens his profile, and checks the shared-hometown line, the counts, a
 * post request and a follow. It goes on to a reopened profile's follower list, a friend request
 * paid for by a watched video, the enlarged photo, and block and report. The second test follows
 * from the popup menu and unfollows from the footer, expecting the menu's follow item back with
 * the user's name.
 */
package com.fenroza.app.features.userprofile;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EnlargedProfilePhotoDialog;
import com.fenroza.app.features.account.FollowerListActivity;
import com.fenroza.app.features.inapppurchase.ChatRequestScreen;
import com.fenroza.app.features.meetups.LiveMeetupTest;
import com.fenroza.stubserver.Store;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;

/** Another user's profile: follow, friend request, block, report and the enlarged photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Builds a user in the stub store with first and last name, male gender, a Pune location, a
     * hometown object made by Store.object, and allow_anyone_to_message false.
     */
    private static JsonObject person(StubServer server, String name) {
        JsonObject user = server.store.createUser("en");
        user.addProperty("first_name", name);
        user.addProperty("last_name", "Rao");
        user.addProperty("gender", "male");
        user.addProperty("location", "Pune");
        user.addProperty("allow_anyone_to_message", false);
        user.add("hometown", Store.object("{name: 'Pune'}"));
        return user;
    }

    @Test
    public void aProfileIsFollowedRequestedBlockedAndReported() throws Exception {
        JsonObject me = signIn("Asha", "female", true);
        // The home town saved for the signed-in user matches the person's, which the common-things
        // line checks later.
        AppPrefs.editor.putString("HOME_TOWN_NAME", "Pune").commit();
        StubServer server = server();
        String myId = me.get("id").getAsString();
        JsonObject ravi = person(server, "Ravi");
        String raviId = ravi.get("id").getAsString();
        // Two more users each follow only the profile's user, giving him 2 followers before the
        // screen opens.
        for (String name : new String[]{"Meera", "Kiran"}) {
            LinkedHashSet<String> follows = new LinkedHashSet<>();
            follows.add(raviId);
            server.people.following.put(person(server, name).get("id").getAsString(), follows);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", raviId);
        // the screen draws its first frame before the server answers, as on a phone
        ActivityController<ProfileActivity> opening;
        // Holding the store's lock while setup runs and the looper idles for 100 ms holds back any
        // server handler that also locks the store, so the first frame is drawn before the data.
        synchronized (server.store) {
            opening = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ProfileActivity profile = opening.get();
        TextView name = profile.findViewById(R.id.activity_user_profile_user_name);
        // The full name shown is the first and last name joined by a space.
        waitFor(() -> "Ravi Rao".equals(name.getText().toString()));
        // what we have in common: both from Pune
        TextView hometown = profile.findViewById(R.id.tv_common_things_hometown);
        waitFor(() -> hometown.getText().toString().equals("you both are from Pune"));
        TextView followers = profile.findViewById(R.id.textview_total_followers);
        // The 2 comes from the two follows set up above.
        assertEquals("2", followers.getText().toString());
        assertEquals("Male from Pune, Speaks English", ((TextView) profile.findViewById(R.id.activity_user_profile_nickname)).getText().toString());
        // tapping the Posts tab scrolls the posts grid back to its top
        ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        // asking Ravi for a post notifies him, and the button says so
        TextView ask = profile.findViewById(R.id.tv_request_post);
        ask.performClick();
        // The post request goes through the server, so the test waits until a notification is
        // stored for the user before reading its type.
        waitFor(() -> !server.stories.notificationsOf(raviId).isEmpty());
        assertEquals("REQUEST_TO_POST", server.stories.notificationsOf(raviId).get(0).get("type").getAsString());
        assertEquals("Post requested", ask.getText().toString());

        // follow: the count goes up and the server notifies me of Ravi's posts
        profile.findViewById(R.id.linearlayout_notify_me).performClick();
        // The count goes from 2 to 3 within the click itself; only the server's notify list is
        // awaited on the next line.
        assertEquals("3", followers.getText().toString());
        waitFor(() -> server.people.notifyLists.containsKey(myId) && server.people.notifyLists.get(myId).contains(raviId));
        assertEquals("Following", ((TextView) profile.findViewById(R.id.textview_follow_button)).getText().toString());
        // reopened, the profile counts the follow, and its followers list holds the three it counts
        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        TextView counted = reopened.findViewById(R.id.textview_total_followers);
        waitFor(() -> "3".equals(counted.getText().toString()));
        reopened.findViewById(R.id.view_followers).performClick();
        Intent followersList = shadowOf(reopened).getNextStartedActivity();
        // taken, it is no longer the next start: the friend request's screen below is
        shadowOf(reopened).clearNextStartedActivities();
        RecyclerView list = Robolectric.buildActivity(FollowerListActivity.class, followersList)
                .setup().get().findViewById(R.id.activity_post_following_listview);
        // Three followers: the two set up earlier plus the signed-in user.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // friend request without coins: the screen offering a video opens, and a watched video sends it
        TextView chatStatus = profile.findViewById(R.id.textview_user_profile_chat_status);
        assertEquals("Add as Friend", chatStatus.getText().toString());
        profile.findViewById(R.id.linearlayout_account_chat_action).performClick();
        // The offer screen starts some time after the click, so the test peeks, which leaves it
        // queued, until it appears, and only then takes it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult offer = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ChatRequestScreen.class.getName(), offer.intent.getComponent().getClassName());
        // The status text stays unchanged until the video has been watched.
        assertEquals("Add as Friend", chatStatus.getText().toString());
        LiveMeetupTest.watchVideoFor(profile, offer);
        assertEquals("Cancel Request", chatStatus.getText().toString());
        // Chat requests are kept by a requester>target id key, with the state as a string.
        waitFor(() -> "REQUESTED".equals(server.people.chats.get(myId + ">" + raviId)));
        waitFor(() -> "Friend request sent!".equals(ShadowToast.getTextOfLatestToast()));

        // the photo opens full screen
        profile.findViewById(R.id.activity_user_profile_profile_picture).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EnlargedProfilePhotoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // block from the menu, after saying yes
        profile.findViewById(R.id.imageview_user_details_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's own click listener is called with the block item, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.block));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Nothing is blocked until Yes is clicked in the confirm dialog.
        confirm.findViewById(R.id.btnYes).performClick();
        // Blocks are kept as requester>target id strings.
        waitFor(() -> server.people.blocks.contains(myId + ">" + raviId));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_block_view).getVisibility());

        // report from the menu
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report));
        Intent report = shadowOf(profile).getNextStartedActivity();
        assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
        // The report intent carries the signed-in user's id as blocked_by_id.
        assertEquals(myId, report.getStringExtra("blocked_by_id"));
    }

    @Test
    public void aProfileFollowedFromTheMenuAndUnfollowedFromTheFooterOffersFollowAgain() {
        signIn("Asha", "female", true);
        JsonObject ravi = person(server(), "Ravi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", ravi.get("id").getAsString());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The test waits for the profile's followMenuItem field to be set before opening the menu.
        waitFor(() -> profile.followMenuItem != null);
        profile.findViewById(R.id.imageview_user_details_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.follow));
        // The notifyMe field turns true once the follow chosen from the menu has taken effect.
        waitFor(() -> profile.notifyMe);
        profile.findViewById(R.id.linearlayout_notify_me).performClick();
        // Unfollowing from the footer must make the follow item visible again in the same menu,
        // with the user's first name in its title.
        assertTrue(menu.getMenu().findItem(R.id.follow).isVisible());
        assertEquals("Follow Ravi", menu.getMenu().findItem(R.id.follow).getTitle().toString());
    }
}
