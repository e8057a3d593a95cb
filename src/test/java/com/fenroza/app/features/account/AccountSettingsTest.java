/*
 * Drives the account settings screen against the stub server and checks the user record the server
 * stores. Each test signs in, builds the activity and acts on its views. It then checks the result
 * on the server's user object (`me`), on toasts, or on the next started activity. The server
 * applies changes asynchronously, so each check comes after a `waitFor` on a condition, never
 * straight after the tap. The third test marks one route as down before the screen is built and
 * clears it once the error toast appears.
 */
package com.fenroza.app.features.account;

import static com.fenroza.app.features.login.LoginTestSupport.assertShows;
import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapCentre;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.custom.picker.DatePicker;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings: notifications, who may message me, age, the referral code and the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Checks that each setting reaches the server: the push toggle, the message switch, the age
     * switch and a referral code. It also checks scroll-to-top from the header bar and the about
     * link.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void settingsAreSavedOnTheServer() {
        // `me` is the server-side user object, so fields that the screen saves appear on it
        // directly.
        JsonObject me = signIn("Asha", "female", true);
        // A second user whose username is later typed as the referral code.
        JsonObject ravi = server().store.createUser("en");
        ravi.addProperty("username", "ravi7");
        UserAccountSettingActivity screen = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().visible().get();
        assertShows(screen.findViewById(R.id.header_bar), "Back to top");
        // A non-null tag on the push row is the signal that the settings have loaded, so later
        // clicks act on loaded state.
        waitFor(() -> screen.findViewById(R.id.user_account_push_notification).getTag() != null);
        // scrolled down the page, a tap on the header bar brings it back to the top
        View page = screen.findViewById(R.id.scroll_view);
        // 400 is checked first so the later zero proves the header tap scrolled back, not that the
        // page never moved.
        page.scrollTo(0, 400);
        assertEquals(400, page.getScrollY());
        tapCentre(screen.findViewById(R.id.header_bar));
        waitFor(() -> page.getScrollY() == 0);
        screen.findViewById(R.id.user_account_push_notification).performClick();
        // The field is absent until saved, so `has` is the completion signal before its value is
        // read.
        waitFor(() -> me.has("push_notification"));
        assertFalse(me.get("push_notification").getAsBoolean());

        ((CompoundButton) screen.findViewById(R.id.allow_anyone_to_message_switch)).setChecked(false);
        // The value is compared through `getAsString`, so the stored `"false"` passes the check.
        waitFor(() -> "false".equals(me.get("allow_anyone_to_message").getAsString()));
        ((CompoundButton) screen.findViewById(R.id.hide_age_switch)).toggle();
        // The condition requires a JSON string primitive, so a boolean or number stored under the
        // key keeps the wait going.
        waitFor(() -> me.has("hide_age") && me.get("hide_age").isJsonPrimitive() && me.get("hide_age").getAsJsonPrimitive().isString());

        // an empty code is not sent; a friend's code is
        EditText code = screen.findViewById(R.id.referral_code_edittext);
        // Toasts are reset so the count below covers only this referral sequence.
        ShadowToast.reset();
        // A click with the code still empty; the final toast count of 1 shows this click raised no
        // toast.
        screen.findViewById(R.id.referral_code_submit_button).performClick();
        code.setText("ravi7");
        screen.findViewById(R.id.referral_code_submit_button).performClick();
        waitFor(() -> me.has("referred_by"));
        // The typed username is resolved to the other user's id, which the server stores as
        // `referred_by`.
        assertEquals(ravi.get("id").getAsString(), me.get("referred_by").getAsString());
        waitFor(() -> "Referral code submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());

        // The about row is expected to start a view intent for the about URL rather than an in-app
        // screen.
        screen.findViewById(R.id.view_about_fenroza).performClick();
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(FenrozaApiClient.ApiUrls.aboutUrl, about.getDataString());
    }

    /**
     * A user signed in with no name or gender opens the gender popup, picks male and a date, and
     * saves.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void aUserWithNoGenderPicksOneInTheBirthdatePopup() {
        JsonObject me = signIn(null, null, true);
        UserAccountSettingActivity screen = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().visible().get();
        screen.findViewById(R.id.textview_set_gender).performClick();
        // The popup is a dialog, so it is fetched from the latest shown dialog rather than from
        // the activity's views.
        Dialog popup = ShadowDialog.getLatestDialog();
        // A non-zero save button height means the popup has been laid out, which the centre taps
        // need.
        waitFor(() -> popup.findViewById(R.id.btnSave).getHeight() > 0);
        assertShows(popup.findViewById(R.id.linearlayout_male_option), "Male");
        assertShows(popup.findViewById(R.id.linearlayout_female_option), "Female");
        tapCentre(popup.findViewById(R.id.linearlayout_male_option));
        ((DatePicker) popup.findViewById(R.id.date_picker)).updateDate(1999, 10, 20);
        popup.findViewById(R.id.btnSave).performClick();
        // Saving sends gender and birth date together; only the gender is checked on the server
        // record.
        waitFor(() -> "male".equals(me.get("gender").getAsString()));
    }

    /**
     * A failing save on the birth date route must surface as an error toast.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void aBirthdateSaveThatTheServerFailsIsReported() {
        signIn(null, null, true);
        // The route is put on the down list before the activity is built, so the save reaches a
        // failing server.
        server().down.add("POST /set_dob_gender");
        UserAccountSettingActivity screen = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().visible().get();
        screen.findViewById(R.id.textview_set_gender).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        waitFor(() -> popup.findViewById(R.id.btnSave).getHeight() > 0);
        tapCentre(popup.findViewById(R.id.linearlayout_female_option));
        ((DatePicker) popup.findViewById(R.id.date_picker)).updateDate(1999, 10, 20);
        popup.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Something went wrong! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        server().down.clear();
    }

    /**
     * Walks the feedback flow for users who don't like the app, from the settings entry to the
     * server's feedback list.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp")
    public void aUserWhoDoesNotLikeTheAppSendsAReason() {
        signIn("Asha", "female", true);
        StubServer server = server();
        // The feedback count is recorded first, so the new entry is read at index `before`
        // regardless of earlier entries.
        int before = server.login.feedback.size();
        UserAccountSettingActivity settings = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().get();
        settings.findViewById(R.id.feedback_action_4).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(DontLikeAppFeedbackActivity.class.getName(), open.getComponent().getClassName());
        DontLikeAppFeedbackActivity form = Robolectric.buildActivity(DontLikeAppFeedbackActivity.class, open).setup().visible().get();
        // Eight option views and eight expected texts are parallel arrays; index i of each belongs
        // together.
        int[] options = {R.id.linear_layout_report_issue_no_fb_account, R.id.linear_layout_report_issue_not_safe_fb_account,
                R.id.linear_layout_report_issue_login_failed, R.id.linear_layout_report_app_slow, R.id.linear_layout_report_battery_drain,
                R.id.linear_layout_fb_login, R.id.ll_too_many_notifications, R.id.linear_layout_report_issue_other};
        String[] words = {"Not enough people near me", "friend requests", "dating app", "App is slow", "Battery drain",
                "Facebook login", "Too many notifications", "Other issue"};
        for (int i = 0; i < options.length; i++) {
            assertShows(form.findViewById(options[i]), words[i]);
        }
        // no reason chosen yet: nothing to send
        assertFalse(form.findViewById(R.id.activity_report_issue_submit).isEnabled());
        // Other, typed in and then cleared: still nothing to send
        tapCentre(form.findViewById(R.id.linear_layout_report_issue_other));
        EditText other = form.findViewById(R.id.edittext_report_issue_other);
        other.setText("x");
        other.setText("");
        // Text typed into Other and then cleared leaves Other with no content, so submit is still
        // disabled.
        assertFalse(form.findViewById(R.id.activity_report_issue_submit).isEnabled());
        tapCentre(form.findViewById(R.id.linear_layout_report_app_slow));
        assertTrue(form.findViewById(R.id.activity_report_issue_submit).isEnabled());
        form.findViewById(R.id.activity_report_issue_submit).performClick();
        waitFor(form::isFinishing);
        // The stored text ends with a period after the option label.
        assertEquals("App is slow.", server.login.feedback.get(before).get("feedback").getAsString());
        assertEquals("Thanks for the feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(server.login.feedback.size() > before);
    }
}
