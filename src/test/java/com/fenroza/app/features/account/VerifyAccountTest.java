/*
 * Drives two journeys through the app under Robolectric against a stub server. Both start on
 * another user's profile, where the verified badge opens the verification screen; from there one
 * test composes a mail request and the other connects Facebook to verify the signed-in user. Each
 * test signs in through LoginTestSupport and seeds the profile user straight into the server's
 * store. It then opens ProfileActivity with that user's id, waits for the badge to show after the
 * profile loads, and replays the started intent into a new VerifyAccountActivity. The second test
 * also shows that, once verified, a chat request reaches a user who accepts only verified senders.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;

/** The verified badge on a profile explains verification and mails a photo ID for me. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest {

    @Test
    public void theVerifiedBadgeOpensVerificationAndMailsMyRequest() {
        signIn("Asha", "female", true);
        // The test relies on the store keeping this object, so properties added below are what the
        // profile request later returns.
        JsonObject ravi = server().store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        ravi.addProperty("gender", "male");
        ravi.addProperty("is_verified", true);
        // The profile screen takes the user's id as a string extra under argUserID.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", ravi.get("id").getAsString());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        View badge = profile.findViewById(R.id.imageview_profile_verified_tag);
        // The badge becomes visible only after the asynchronous profile load, so clicking earlier
        // would hit a hidden view.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        // Robolectric records rather than launches the started activity, so the intent is checked
        // here and replayed into a new activity below.
        Intent verify = shadowOf(profile).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("Ravi", verify.getStringExtra("USER_NAME"));

        VerifyAccountActivity screen = Robolectric.buildActivity(VerifyAccountActivity.class, verify).setup().get();
        // The title view is looked up by a Facebook library resource id, which the verification
        // layout reuses.
        assertEquals("This is a verified Zentro Account", ((TextView) screen.findViewById(com.facebook.R.id.title)).getText().toString());
        screen.findViewById(R.id.tv_send_mail_action).performClick();
        // The click starts a chooser, so the mail itself is the intent wrapped in its
        // EXTRA_INTENT; the subject is built from the signed-in user's name, not the profile's.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:verify@support.example", mail.getDataString());
        assertEquals("Asha's Verification Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Closing with the cross must finish the screen with RESULT_OK.
        screen.findViewById(R.id.imageview_cross_icon).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void connectingFacebookVerifiesMeAndAVerifiedOnlyUserTakesMyRequest() throws Exception {
        String me = signIn("Asha", "female", true).get("id").getAsString();
        JsonObject ravi = server().store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        ravi.addProperty("is_verified", true);
        // Messaging closed to anyone plus verified-only requests means only a verified sender's
        // request should be recorded, which the final step checks.
        ravi.addProperty("allow_anyone_to_message", false);
        ravi.addProperty("accept_verified_only", true);
        String raviId = ravi.get("id").getAsString();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", raviId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        View badge = profile.findViewById(R.id.imageview_profile_verified_tag);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        VerifyAccountActivity screen = Robolectric.buildActivity(VerifyAccountActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();

        // the Facebook sign-in is cancelled: nothing changes
        screen.findViewById(R.id.connect_fb).performClick();
        // The connect button starts FacebookActivity for a result; Robolectric captures the intent
        // so the test can answer it.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Replaying a cancelled result must leave the local verified flag off.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(AppPrefs.isVerified());

        // signed in: Facebook's host hands back a token for the request it was given
        screen.findViewById(R.id.connect_fb).performClick();
        login = shadowOf(screen).getNextStartedActivityForResult();
        // The login request the SDK put into the intent is read back so the result handed in
        // answers that same request.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The user id fb-42 is what the server must later store as the signed-in user's
        // facebook_id.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-42",
                Collections.singleton("public_profile"), null, null, null, null, null);
        // Reflection reaches the SDK's result factory; invoke is called with a null receiver, so
        // the method is static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The result goes under the extra key that Facebook's login fragment reads when the
        // activity returns.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        // Verification completes asynchronously through the server, so the local flag is awaited
        // before the store is checked.
        waitFor(AppPrefs::isVerified);
        JsonObject mine = server().store.users.get(me);
        assertTrue(mine.get("is_verified").getAsBoolean());
        assertEquals("fb-42", mine.get("facebook_id").getAsString());

        // Ravi takes requests only from verified users: mine, paid with the coins I have, now goes through
        server().store.users.get(me).addProperty("current_adda_cash", 5);
        profile.findViewById(R.id.linearlayout_account_chat_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Chats are keyed sender>receiver, so REQUESTED under the signed-in user's key toward the
        // profile user means the request went through.
        waitFor(() -> "REQUESTED".equals(server().people.chats.get(me + ">" + raviId)));
    }
}
