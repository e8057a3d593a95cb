package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verified badge on a profile explains verification and mails a photo ID for me. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountTest {

    @Test
    public void theVerifiedBadgeOpensVerificationAndMailsMyRequest() {
        signIn("Asha", "female", true);
        JsonObject ravi = server().store.createUser("en");
        ravi.addProperty("first_name", "Ravi");
        ravi.addProperty("gender", "male");
        ravi.addProperty("is_verified", true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("argUserID", ravi.get("id").getAsString());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        View badge = profile.findViewById(R.id.imageview_profile_verified_tag);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        Intent verify = shadowOf(profile).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("Ravi", verify.getStringExtra("USER_NAME"));

        VerifyAccountActivity screen = Robolectric.buildActivity(VerifyAccountActivity.class, verify).setup().get();
        assertEquals("This is a verified Zentro Account", ((TextView) screen.findViewById(com.facebook.R.id.title)).getText().toString());
        screen.findViewById(R.id.tv_send_mail_action).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:verify@support.example", mail.getDataString());
        assertEquals("Asha's Verification Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        screen.findViewById(R.id.imageview_cross_icon).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
