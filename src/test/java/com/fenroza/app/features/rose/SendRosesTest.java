/*
 * Exercises the roses flow from another user's profile against the stub server. The signed-in user
 * is given two roses, and the profile's direct-chat button opens the send-roses screen. Choosing
 * more roses than that opens the purchase view, while sending within the count updates both users
 * on the server and the saved prefs before the chat starts. A second roses screen then opens the
 * gold screen, checks each pack's name and buy button, and taps buy, expecting the billing-error
 * toast, no gold status and the screen still open.
 */
package com.fenroza.app.features.rose;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.fenroza.app.features.login.LoginTestSupport;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Roses from a profile: sent from what I have, more than that asks me to buy; buying refused unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SendRosesTest {

    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void rosesAreSentFromMyCountAndGoldIsRefusedUnpaid() {
        JsonObject me = signIn("Asha", "female", true);
        StubServer server = server();
        // The rose count is set on the server-side user, then a fresh session payload is read back
        // and saved, so the app's stored user holds 2 roses before any screen opens.
        me.addProperty("num_roses", 2);
        AppPrefs.saveUser(new ApiResponse(server.store.session(me.get("id").getAsString())));
        JsonObject ravi = server.store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        ravi.addProperty("gender", "male");
        // The other user is made with allow_anyone_to_message false, and the test then expects the
        // direct-chat tap to start the roses screen.
        ravi.addProperty("allow_anyone_to_message", false);
        String raviId = ravi.get("id").getAsString();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", raviId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.activity_user_profile_user_name);
        // The profile fills in after setup, so the test waits until the name view shows the user
        // before clicking.
        waitFor(() -> name.getText().toString().startsWith("Ravi"));
        profile.findViewById(R.id.linearlayout_direct_chat).performClick();
        // getNextStartedActivity takes the intent off the queue, and the test keeps it to build
        // two separate roses screens below.
        Intent roses = shadowOf(profile).getNextStartedActivity();
        assertEquals(SendRosesActivity.class.getName(), roses.getComponent().getClassName());

        SendRosesActivity screen = Robolectric.buildActivity(SendRosesActivity.class, roses).setup().get();
        assertEquals("2", ((TextView) screen.findViewById(R.id.textview_num_roses_left)).getText().toString());
        // three roses are more than I have: the shop opens and nothing is sent
        screen.findViewById(R.id.imageview_plus).performClick();
        screen.findViewById(R.id.imageview_plus).performClick();
        screen.findViewById(R.id.textview_button_send).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_purchase_view).getVisibility());
        // two are sent, and the chat opens
        screen.findViewById(R.id.imageview_minus).performClick();
        screen.findViewById(R.id.textview_button_send).performClick();
        // The send involves the server, so the test waits for the screen to finish before reading
        // any counts.
        waitFor(screen::isFinishing);
        // Both counts are read from the JsonObjects the test made, after the server's handling:
        // the sender goes from 2 to 0 and the receiver shows 2 received.
        assertEquals(0, me.get("num_roses").getAsInt());
        assertEquals(2, ravi.get("roses_received").getAsInt());
        // The default of -1 makes a missing key fail the check instead of passing as 0.
        assertEquals(0, AppPrefs.getPreferences().getInt("num_roses", -1));
        assertEquals(ChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Gold, with no store on the device, is refused and I stay unpaid
        SendRosesActivity again = Robolectric.buildActivity(SendRosesActivity.class, roses).setup().get();
        again.findViewById(R.id.linearlayout_get_adda_gold).performClick();
        Intent gold = shadowOf(again).getNextStartedActivity();
        assertEquals(GetAddaGoldActivity.class.getName(), gold.getComponent().getClassName());
        GetAddaGoldActivity goldScreen = Robolectric.buildActivity(GetAddaGoldActivity.class, gold).setup().visible().get();
        // each pack shows its name (its price once the store gives one) and its buy button
        int[][] packs = {{R.id.purchase_option_1_container, R.id.buy_product_one},
                {R.id.purchase_option_2_parent, R.id.buy_product_two},
                {R.id.purchase_option_3_container, R.id.buy_product_three}};
        // Names line up with the rows of packs by index, so the container of row i must show
        // names[i].
        String[] names = {"Gold one", "Gold two", "Gold three"};
        for (int i = 0; i < 3; i++) {
            View pack = goldScreen.findViewById(packs[i][0]);
            LoginTestSupport.assertShows(pack, names[i]);
            LoginTestSupport.assertShows(pack.findViewById(packs[i][1]), "Buy");
        }
        // Clearing earlier toasts means the latest-toast check below sees only what the buy tap
        // produced.
        ShadowToast.reset();
        LoginTestSupport.tapCentre(goldScreen.findViewById(R.id.buy_product_two));
        // The expected text is resolved from the app's in_app_billing_error resource, so the check
        // follows any change to that wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.in_app_billing_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isAddaGoldUser());
        // A refused purchase leaves the gold screen open instead of finishing it.
        assertFalse(goldScreen.isFinishing());
    }
}
