/*
 * Checks three rules without a server. isPassResponse stores a reply's cookie and accepts only the
 * exact status PASS. Flags written through AppPreferences are seen by AppPrefs and AdsManager
 * readers. createHomeIntent picks the next screen from the login and onboarding flags. The reply
 * helper wraps parsed JSON in an ApiResponse for the first test.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.PickYourLanguageActivity;
import com.fenroza.app.features.onboarding.CollectBasicUserDetails;
import com.fenroza.app.features.onboarding.CollectLocationActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * The rules the start and every screen rest on: the pass check of a server reply, the one store
 * of settings and the onboarding order.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private static ApiResponse reply(String json) {
        return new ApiResponse(JsonParser.parseString(json));
    }

    @Test
    public void passCheckKeepsCookiesOfEveryReplyAndWantsExactPass() {
        // A 200 response with one Set-Cookie header and no body; passing it along with a FAIL
        // reply shows that the cookie is kept even when the check fails.
        Response raw = new Response("http://x/", 200, "OK",
                Collections.singletonList(new Header("Set-Cookie", "sessionid=abc")), null);
        assertFalse(FenrozaApiClient.isPassResponse(reply("{\"status\":\"FAIL\"}"), raw));
        assertEquals("sessionid=abc", AppPrefs.getCookie());
        // Lower-case pass fails, so the status match is case-sensitive; a null reply also fails
        // instead of throwing.
        assertFalse(FenrozaApiClient.isPassResponse(reply("{\"status\":\"pass\"}"), null));
        assertFalse(FenrozaApiClient.isPassResponse(null, null));
        assertTrue(FenrozaApiClient.isPassResponse(reply("{\"status\":\"PASS\"}"), null));
    }

    @Test
    public void purchaseFlagsWrittenThroughAppPreferencesReachAppPrefsReaders() {
        // Checked before any write, so ads start enabled in this test.
        assertFalse(AdsManager.isAdsDisabled());
        AppPreferences.editor.putBoolean("KEY_IS_ADDA_GOLD_USER", true).commit();
        AppPreferences.editor.putBoolean("KEY_ADS_ENABLED", false).commit();
        assertTrue(AppPrefs.isAddaGoldUser());
        assertTrue(AdsManager.isAdsDisabled());
    }

    @Test
    public void routingFollowsLoginAndOnboardingFlags() {
        Application app = RuntimeEnvironment.getApplication();
        // Each commit below moves routing one step: no login goes to language choice, login alone
        // goes to basic details, a gender goes to location, and is_onboarded goes to the home
        // tabs.
        assertEquals(PickYourLanguageActivity.class.getName(), target(ActivityNavigator.createHomeIntent(app)));
        AppPrefs.editor.putBoolean("IsLoggedIn", true).commit();
        assertEquals(CollectBasicUserDetails.class.getName(), target(ActivityNavigator.createHomeIntent(app)));
        AppPrefs.editor.putString("gender", "female").commit();
        assertEquals(CollectLocationActivity.class.getName(), target(ActivityNavigator.createHomeIntent(app)));
        AppPrefs.editor.putBoolean("is_onboarded", true).commit();
        assertEquals(HomeTabScreenActivity.class.getName(), target(ActivityNavigator.createHomeIntent(app)));
        // With these three values also set, the intent from getNextIntent carries NEW_USER_FLAG as
        // true.
        AppPrefs.editor.putInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 5).putInt("number_of_topics", 5).putBoolean("seen_college_info", true).commit();
        Intent afterOnboarding = ActivityNavigator.getNextIntent(app);
        assertTrue(afterOnboarding.getBooleanExtra("NEW_USER_FLAG", false));
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
