/*
 * Robolectric tests for the app's start and account flows, run against the shared stub server.
 * They cover where the splash screen routes: forced update, no network, maintenance, or home for a
 * signed-in user. They also cover picking a language with phone sign-up and the install referrer,
 * changing the language later, the login problem report, the account settings dialogs and
 * sign-out. Each test builds activities, clicks views, reads started intents through shadows, and
 * checks both AppPrefs and the stub server's store. Tests that change the server's store set it
 * back in a finally block. The static selectedLanguage is reset before each test.
 */
package com.fenroza.app.features.login;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.tapRow;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import com.fenroza.app.custom.picker.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainActivity;
import com.fenroza.app.features.account.UserAccountSettingActivity;
import com.fenroza.app.features.onboarding.CollectBasicUserDetails;
import com.fenroza.app.features.userprofile.SettingsActivity;
import com.fenroza.app.service.GoogleAnalyticsCampaignTrackingReceiver;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

/** Start, language, phone sign-up, forced update and the login problem report. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs before each test so the stub server exists before any screen talks to it.
     */
    @Before
    public void startServer() {
        server();
        // Each test starts as a fresh process: no language picked yet.
        com.fenroza.app.MainActivity.selectedLanguage = null;
    }

    /** What the phone login screen hands back once the user has confirmed the code. */
    static final class PhoneLogin implements AccountKitLoginResult {
        /**
         * The token is the key the stub server's account map uses to find the user, as the sign-up
         * test reads back with accounts.get. The refused sign-up test passes an empty token.
         */
        final String token;

        PhoneLogin(String token) {
            this.token = token;
        }

        /**
         * The account id is built from the token, so different tokens give different accounts.
         */
        public AccessToken getAccessToken() {
            return new AccessToken(token, "account-" + token, "app", 3600, new Date());
        }

        public String getAuthorizationCode() {
            return null;
        }

        /**
         * A null error together with wasCancelled returning false lets the screen treat the result
         * as a successful login.
         */
        public AccountKitError getError() {
            return null;
        }

        public String getFinalAuthorizationState() {
            return null;
        }

        public long getTokenRefreshIntervalInSeconds() {
            return 0;
        }

        public boolean wasCancelled() {
            return false;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
        }
    }

    /**
     * The server's minimum version is raised to 330 and set back to 300 in finally, so later tests
     * on the same server are not forced to update.
     */
    @Test
    public void forcedUpdateOnTheLaunchAfterTheServerRaisesTheMinimumVersion() {
        StubServer server = server();
        server.store.minAppVersion = 330;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The first launch only records the forced-update flag; the redirect to the update
            // screen is checked on the next launch.
            waitFor(() -> AppPrefs.getPreferences().getBoolean("key_force_update", false));

            // Drains every intent the first launch queued on the application, so the next started
            // activity read belongs to the relaunch.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // What the first launch opened is not under test here.
            }
            SplashActivity relaunch = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(relaunch).getNextStartedActivity();
            assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());

            ForceUpdateActivity update = Robolectric.buildActivity(ForceUpdateActivity.class, next).setup().get();
            TextView title = update.findViewById(R.id.update_title);
            // The title is filled in after setup, so the test waits for the text rather than
            // reading it at once.
            waitFor(() -> "Update required".equals(title.getText().toString()));
            assertEquals("Update now", ((TextView) update.findViewById(R.id.update_now_btn)).getText().toString());
        } finally {
            server.store.minAppVersion = 300;
        }
    }

    /**
     * The referrer broadcast comes first, so the post and user ids from it are stored before the
     * user signs up and can be sent to the server afterwards.
     */
    @Test
    public void phoneSignUpInThePickedLanguageSavesTheSessionAndMovesOn() {
        // The install referrer of a shared post, as the store hands it to the app.
        new GoogleAnalyticsCampaignTrackingReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "postreferrer_12__userreferrer_34"));
        PickYourLanguageActivity activity = Robolectric.buildActivity(PickYourLanguageActivity.class).setup().get();
        RecyclerView languages = activity.findViewById(R.id.recyclerView_Language_List);
        waitFor(() -> languages.getAdapter().getItemCount() == 4);

        // Row 3 of the four languages is the one the server and prefs later report as "ta".
        tapRow(languages, 3);
        activity.findViewById(R.id.linearlayout_Done).performClick();
        // Done starts the phone login screen for a result; its intent is reused to deliver the
        // result back.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), login.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new PhoneLogin("phone-token-1")));
        // Uses peek so the started activity stays queued for the assertion on the next screen.
        waitFor(() -> AppPrefs.isLoggedIn() && shadowOf(activity).peekNextStartedActivity() != null);

        StubServer server = server();
        String userId = server.store.accounts.get("phone-token-1");
        assertEquals("ta", server.store.users.get(userId).getAsJsonObject("language").get("language_code").getAsString());
        assertEquals(userId, AppPrefs.getUserId());
        assertEquals("ta", AppPrefs.getLanguageCode());
        assertEquals(CollectBasicUserDetails.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The referral fields reach the server after sign-in, so the test waits for them. From
        // "postreferrer_12__userreferrer_34" the post is 12 and the user is 34.
        waitFor(() -> server.store.users.get(userId).has("referred_from_post"));
        assertEquals("12", server.store.users.get(userId).get("referred_from_post").getAsString());
        assertEquals("34", server.store.users.get(userId).get("referred_from_user").getAsString());
    }

    /**
     * A referrer with only the user part, "userreferrer_34", stores user 34 and leaves the post
     * key absent, so the null default comes back.
     */
    @Test
    public void aReferrerWithOnlyAUserPartKeepsNoPost() {
        new GoogleAnalyticsCampaignTrackingReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "userreferrer_34"));
        assertEquals("34", AppPrefs.getPreferences().getString("referred_from_user", null));
        assertEquals(null, AppPrefs.getPreferences().getString("referred_from_post", null));
    }

    @Test
    public void doneDoesNothingBeforeALanguageIsPicked() {
        PickYourLanguageActivity activity = Robolectric.buildActivity(PickYourLanguageActivity.class).setup().get();
        RecyclerView languages = activity.findViewById(R.id.recyclerView_Language_List);
        waitFor(() -> languages.getAdapter().getItemCount() == 4);

        // Without a picked row, Done stays unselected and no login screen is started.
        activity.findViewById(R.id.linearlayout_Done).performClick();
        assertFalse(activity.findViewById(R.id.linearlayout_Done).isSelected());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void changingTheLanguageLaterUpdatesTheServerAndTheApp() {
        JsonObject user = signIn("Meera", "female", true);
        // These extras open the language list in change mode for a signed-in user instead of
        // sign-up.
        Intent change = new Intent().putExtra("KEY_IS_FOR_CHANGE_LANGUAGE", true).putExtra("KEY_SOURCE", "Settings");
        PickYourLanguageActivity activity = Robolectric.buildActivity(PickYourLanguageActivity.class, change).setup().get();
        RecyclerView languages = activity.findViewById(R.id.recyclerView_Language_List);
        waitFor(() -> languages.getAdapter().getItemCount() == 4);

        // Row 1 maps to "hi", which must reach both AppPrefs and the server user's language.
        tapRow(languages, 1);
        activity.findViewById(R.id.linearlayout_Done).performClick();
        waitFor(() -> "hi".equals(AppPrefs.getLanguageCode()));

        assertEquals("hi", user.getAsJsonObject("language").get("language_code").getAsString());
    }

    /**
     * An empty token is refused by the server, so the app stays signed out and opens the problem
     * report screen.
     */
    @Test
    public void aRefusedSignUpOffersTheLoginProblemReportThatReachesTheServer() {
        PickYourLanguageActivity login = Robolectric.buildActivity(PickYourLanguageActivity.class).setup().get();
        RecyclerView languages = login.findViewById(R.id.recyclerView_Language_List);
        waitFor(() -> languages.getAdapter().getItemCount() == 4);
        tapRow(languages, 1);
        login.findViewById(R.id.linearlayout_Done).performClick();
        ShadowActivity.IntentForResult phone = shadowOf(login).getNextStartedActivityForResult();
        // The server refuses a sign-in without a token.
        shadowOf(login).receiveResult(phone.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new PhoneLogin("")));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent reportScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(ReportIssueActivity.class.getName(), reportScreen.getComponent().getClassName());
        assertFalse(AppPrefs.isLoggedIn());

        ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class, reportScreen).setup().get();
        activity.findViewById(R.id.linear_layout_report_issue_no_fb_account).performClick();
        // No email yet: the report cannot be sent.
        assertFalse(activity.findViewById(R.id.activity_report_issue_submit).isEnabled());

        ((EditText) activity.findViewById(R.id.activity_report_issue_email)).setText("meera@mail.example");
        // A free-text option tried first leaves no reason on the fixed one picked after it.
        activity.findViewById(R.id.linear_layout_report_issue_login_failed).performClick();
        activity.findViewById(R.id.linear_layout_report_issue_no_fb_account).performClick();
        assertTrue(activity.findViewById(R.id.activity_report_issue_submit).isEnabled());
        activity.findViewById(R.id.activity_report_issue_submit).performClick();

        StubServer server = server();
        waitFor(() -> activity.findViewById(R.id.activity_report_issue_confirm_view).getVisibility() == android.view.View.VISIBLE);
        // Reads the newest feedback entry the stub server received. The entry must hold the email
        // and the no-account text but not the login-failed text, and it is tagged FB_LOGIN.
        JsonObject report = server.login.feedback.get(server.login.feedback.size() - 1);
        assertTrue(report.get("feedback").getAsString().contains("meera@mail.example"));
        assertTrue(report.get("feedback").getAsString().contains(activity.getString(R.string.report_issue_no_fb_account)));
        assertFalse(report.get("feedback").getAsString().contains(activity.getString(R.string.report_issue_login_failed)));
        assertEquals("FB_LOGIN", report.get("issue").getAsString());
    }

    @Test
    public void aLaunchWithoutNetworkWaitsOnNoConnectionUntilItIsBack() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network and the wifi entry makes the device look offline to the
        // splash screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        // Resets a static flag that another test in the same process may have set.
        MainActivity.isAppVisible = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent waiting = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), waiting.getComponent().getClassName());

        NoConnectionActivity activity = Robolectric.buildActivity(NoConnectionActivity.class, waiting).setup().get();
        // While still offline, a tap keeps the screen open and shows the no-network toast.
        activity.findViewById(R.id.network_error_view).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("No Network connection.", ShadowToast.getTextOfLatestToast());

        // A connected wifi network is installed, so the next tap finishes the screen with
        // RESULT_OK.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.network_error_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Handing that result to the splash makes it start a fresh launch and finish itself.
        shadowOf(splash).receiveResult(waiting, Activity.RESULT_OK, null);
        Intent again = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        SplashActivity relaunch = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
        waitFor(() -> shadowOf(relaunch).peekNextStartedActivity() != null);
        // The fresh launch has no signed-in user, so it goes to language selection.
        assertEquals(PickYourLanguageActivity.class.getName(), shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverMaintenanceScreenWhileTheOpsConfigSaysSo() {
        StubServer server = server();
        // The maintenance flag is read from the ops configuration and set back to "false" in
        // finally.
        server.store.opsConfigurations.addProperty("server_maintenance", "true");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // A one-element array lets the lambda record a match across polls, since captured
            // locals must be effectively final.
            boolean[] shown = {false};
            waitFor(() -> {
                // Each poll drains every queued intent, because the maintenance screen may not be
                // the first one the splash starts.
                for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                    shown[0] |= ServerMaintenanceActivity.class.getName().equals(next.getComponent().getClassName());
                }
                return shown[0];
            });
        } finally {
            server.store.opsConfigurations.addProperty("server_maintenance", "false");
        }
    }

    @Test
    public void aSignedInUserIsTakenFromTheSplashToTheHomeScreen() {
        signIn("Meera", "female", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] opened = {null};
        waitFor(() -> {
            // Keeps the class name of the last intent queued, so the assertion checks where the
            // splash finally sent the user.
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                opened[0] = next.getComponent().getClassName();
            }
            return opened[0] != null;
        });
        assertEquals(com.fenroza.app.features.hometabscreens.HomeTabScreenActivity.class.getName(), opened[0]);
    }
    @Test
    public void theSettingsDialogsSaveTheEmailAndBirthDateAndDeactivateTheAccount() {
        JsonObject user = signIn("Meera", "female", true);
        UserAccountSettingActivity settings = Robolectric.buildActivity(UserAccountSettingActivity.class).setup().get();

        settings.findViewById(R.id.textview_set_email).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.edittext_set_email)).setText("meera@mail");
        email.findViewById(R.id.btnSave).performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());
        ((EditText) email.findViewById(R.id.edittext_set_email)).setText(" meera@mail.co.in ");
        email.findViewById(R.id.btnSave).performClick();
        assertFalse(email.isShowing());
        assertEquals("meera@mail.co.in", ((TextView) settings.findViewById(R.id.textview_email)).getText().toString());
        waitFor(() -> "meera@mail.co.in".equals(AppPrefs.getPreferences().getString("email", "")));
        assertEquals("meera@mail.co.in", user.get("email").getAsString());

        settings.findViewById(R.id.textview_set_dob).performClick();
        Dialog birth = ShadowDialog.getLatestDialog();
        // Saving before a date is picked is refused with a toast.
        birth.findViewById(R.id.btnSave).performClick();
        assertEquals("Please update correct Date of birth", ShadowToast.getTextOfLatestToast());
        ((DatePicker) birth.findViewById(R.id.date_picker)).updateDate(1999, 10, 20);
        birth.findViewById(R.id.btnSave).performClick();
        // updateDate(1999, 10, 20) is stored as 1999-11-20, so the picker takes a zero-based
        // month. The expected age is the count of whole years from that date to today.
        int age = Period.between(LocalDate.of(1999, 11, 20), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), ((TextView) settings.findViewById(R.id.textview_age)).getText().toString());
        waitFor(() -> AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false));
        assertEquals(age, AppPrefs.getPreferences().getInt("age", 0));
        assertEquals("1999-11-20", user.get("dob").getAsString());

        settings.findViewById(R.id.user_account_delete).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        Button confirm = delete.findViewById(R.id.btn_popup_delete_acc_yes);
        // The first tap turns the button into a disabled CONFIRM step that needs a reason.
        confirm.performClick();
        // The second step needs a reason.
        assertEquals("CONFIRM", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
        ((EditText) delete.findViewById(R.id.edittext_popup_delete_acc_feedback)).setText("Too many notifications");
        // Any text in the reason field enables the button.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The second tap deactivates the account: the toast shows, the user is signed out, and the
        // server user gets the flag and the reason.
        assertEquals("Your account will be deactivated in 48 hours", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !AppPrefs.isLoggedIn());
        assertTrue(user.get("is_deactivated").getAsBoolean());
        assertEquals("Too many notifications", user.get("deactivation_feedback").getAsString());
    }

    @Test
    public void signingOutFromTheSettingsEndsTheSessionAndStartsTheAppAgain() {
        signIn("Meera", "female", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_out_acc_yes).performClick();
        // Sign-out takes effect as soon as the dialog's yes is pressed, before the splash is
        // started.
        assertFalse(AppPrefs.isLoggedIn());
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The stored first name is cleared, so the empty default comes back.
        assertEquals("", AppPrefs.getPreferences().getString("first_name", ""));
    }
}
