package com.fenroza.app.features.hometabscreens;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.ChatSelectionActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.esafirm.imagepicker.features.ImagePicker;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** The home screen: its tabs switched through the tab views, the online users, the create button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void tabsSwitchOnlineUsersShowAndCreateButtonSharesAPhoto() throws Exception {
        StubServer server = server();
        signIn("Asha", "female", true);
        for (String name : new String[]{"Ravi", "Meena"}) {
            JsonObject other = server.store.createUser("en");
            other.addProperty("first_name", name);
            server.store.openSession(other.get("id").getAsString());
        }
        ActivityController<HomeTabScreenActivity> controller = Robolectric.buildActivity(HomeTabScreenActivity.class).setup();
        HomeTabScreenActivity home = controller.get();
        // The three signed-in users fill the online bar.
        waitFor(() -> home.onlineUsersBar.getOnLineUserViewCount() == 3);
        ViewGroup queue = home.onlineUsersBar.findViewById(R.id.online_users_queue);
        assertEquals(3, queue.getChildCount());
        // A refresh that finds no one online leaves none of their avatars.
        home.onlineUsersBar.updateOnlineUsers(new ArrayList<>());
        assertEquals(0, queue.getChildCount());

        home.findViewById(R.id.tab_friends).performClick();
        assertSame(home.friendsTab, home.currentTabScreen);
        home.findViewById(R.id.profile_icon).performClick();
        assertSame(home.profileTab, home.currentTabScreen);
        // From the profile, the chat tab's tap opens the chats.
        home.findViewById(R.id.tab_group_chat).performClick();
        assertSame(home.chatTab, home.currentTabScreen);
        home.findViewById(R.id.notification_button).performClick();
        assertSame(home.notificationTab, home.currentTabScreen);
        // Back from notifications returns to the content tab.
        home.headerBar.findViewById(R.id.back_button).performClick();
        assertSame(home.friendsTab, home.currentTabScreen);
        home.findViewById(R.id.tab_group_chat).performClick();
        assertSame(home.chatTab, home.currentTabScreen);

        // The create button's picked photo goes on to the choice of a group chat.
        home.findViewById(R.id.create_post_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE, picker.requestCode);
        File photo = File.createTempFile("photo", ".jpg");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), next.getParcelableExtra("imageUri"));

        // Recreated, as after a rotation, the screen leaves only its new instance's online handler on the app's socket.
        HomeTabScreenActivity again = controller.recreate().get();
        waitFor(() -> again.onlineUsersBar.getOnLineUserViewCount() == 3);
        assertEquals(1, ((FenrozaApp) again.getApplication()).getSocketClient().listeners("add_to_online").size());
    }
}
