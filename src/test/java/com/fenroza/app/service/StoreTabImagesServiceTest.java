/*
 * Tests the service that stores one image per followed home tab. A signed-in user opens the home
 * screen, which saves the fetched tab list as sorted JSON in preferences and queues a job for the
 * service. The store helper then hands those tabs to the service directly. The tests check the
 * image found for each tab id and the synced flag. The flag is judged against the followed list in
 * SessionState.secondaryCache and stays false when only part of that list has been stored.
 */
package com.fenroza.app.service;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.SessionState;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoreTabImagesServiceTest {
    /** Signs in a user who follows these people-to-meet options, opens home and returns the tabs it fetched and keeps. */
    private static JsonArray homeTabs(String peopleToMeet) {
        // The profile is changed before the activity is built, so home reads the given topic ids;
        // for example "4,13" later yields images for tabs "4" and "13".
        JsonObject me = signIn("Asha", "female", true);
        me.addProperty("people_to_meet", peopleToMeet);
        Robolectric.buildActivity(HomeTabScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2)).setup();
        // Home writes the list in the background, so the preference is polled first; reading it
        // earlier would hand null to the parser.
        waitFor(() -> AppPrefs.getPreferences().getString("KEY_MY_PREF_LIST_SORTED_JSON_V3", null) != null);
        return JsonParser.parseString(AppPrefs.getPreferences().getString("KEY_MY_PREF_LIST_SORTED_JSON_V3", null)).getAsJsonArray();
    }

    private static void store(JsonArray tabs) {
        ArrayList<SuggestionToMeet> list = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab object is wrapped in a SuggestionToMeet so the whole list can travel as a
            // parcelable extra under the key the service reads.
            list.add(new SuggestionToMeet((JsonObject) tabs.get(i)));
        }
        // handleIntent is called directly, so the storing runs here in the test instead of waiting
        // on the scheduled job.
        Robolectric.setupService(StoreTabImagesService.class).handleIntent(new Intent().putParcelableArrayListExtra("preferenceList", list));
    }

    @Test
    public void theHomeTabsQueueTheirImagesWhichAreStoredForEachTab() {
        JsonArray followed = homeTabs("4,13");
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(1010) != null);
        assertEquals(StoreTabImagesService.class.getName(), jobs.getPendingJob(1010).getService().getClassName());

        // Each tab's image is fetched from the server's file host.
        SessionState.secondaryCache = followed;
        // The cache is set first because the synced flag is judged against it; both followed tabs
        // are stored, so the flag turns true.
        store(followed);
        assertNotNull(TextFormatter.findTabImage("4"));
        assertNotNull(TextFormatter.findTabImage("13"));
        assertTrue(AppPrefs.getPreferences().getBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false));
    }

    @Test
    public void theTabsCountAsSyncedOnlyWhenEveryFollowedTopicHasItsImage() {
        JsonArray followed = homeTabs("4,22");
        // The cache names tabs 4 and 22 but only the first is stored, so tab 4 gets its image
        // while 22 has none and the flag stays false.
        SessionState.secondaryCache = followed;
        JsonArray first = new JsonArray();
        first.add(followed.get(0));
        store(first);
        assertNotNull(TextFormatter.findTabImage("4"));
        assertFalse(AppPrefs.getPreferences().getBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false));
    }
}
