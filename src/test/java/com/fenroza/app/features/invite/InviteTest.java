/*
 * Checks the referral offer screen and how it checks the user's payout phone number. The test
 * signs a female user into the stub server by hand: it creates the user, opens a session, stores
 * the cookie and user, and runs the login hook. It then adds two users referred by her. After the
 * screen loads the referral count, a missing number and a five-digit number are each refused with
 * a toast. A ten-digit number, once confirmed in a dialog, reaches both the server user and the
 * preferences.
 */
package com.fenroza.app.features.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Tries the condition up to 500 times, idling the main looper and sleeping 10 ms between
     * tries, so it waits roughly five seconds at most. It returns quietly on timeout, which is why
     * each call is followed by an assertion on the same value.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theReferralOfferShowsAndThePaytmNumberIsCheckedThenSaved() throws Exception {
        StubServer server = StubServer.start();
        final JsonObject me = server.store.createUser("en");
        me.addProperty("gender", "female");
        String id = me.get("id").getAsString();
        AppPrefs.setCookie(server.store.openSession(id));
        AppPrefs.saveUser(new ApiResponse(server.store.session(id)));
        AppPrefs.onLogin(RuntimeEnvironment.getApplication());
        // Two users created with referred_by set to this id are what make num_referrals equal 2
        // below.
        for (int i = 0; i < 2; i++) {
            server.store.createUser("en").addProperty("referred_by", id);
        }

        // this machine has no Play services to give the ad SDK an advertising id
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        InviteActivity screen = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The default of -1 keeps "not loaded yet" apart from a real count of zero.
        await(() -> AppPrefs.getPreferences().getInt("num_referrals", -1) == 2);
        assertEquals(2, AppPrefs.getPreferences().getInt("num_referrals", -1));

        EditText phone = screen.findViewById(R.id.edittext_phone_number);
        screen.findViewById(R.id.button_participate).performClick();
        assertEquals("Enter phone number", ShadowToast.getTextOfLatestToast());
        // Five digits pass the empty check but fail the length check, giving the second toast.
        phone.setText("98765");
        screen.findViewById(R.id.button_participate).performClick();
        assertEquals("Phone number incorrect", ShadowToast.getTextOfLatestToast());

        phone.setText("9876543210");
        screen.findViewById(R.id.button_participate).performClick();
        // A valid number first opens a confirmation dialog; nothing is sent until its OK button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        await(() -> me.has("paytm_number"));
        assertEquals("9876543210", me.get("paytm_number").getAsString());
        // The number is stored locally only after the server call, hence the second wait.
        await(() -> "9876543210".equals(AppPrefs.getPreferences().getString("paytm_phone_number", "")));
        assertEquals("9876543210", AppPrefs.getPreferences().getString("paytm_phone_number", ""));
    }
}
