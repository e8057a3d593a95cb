package com.fenroza.app.service;

import static com.fenroza.app.features.login.LoginTestSupport.server;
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
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class StoreTabImagesServiceTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** The user's people-to-meet tabs as the server lists them, each with its tab image on the CDN. */
    private static JsonArray tabs(String... idsAndNames) {
        JsonArray tabs = new JsonArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            server().cdn.put("/tab_images/" + idsAndNames[i] + ".png", Base64.getDecoder().decode(PNG));
            tabs.add(JsonParser.parseString("{id: '" + idsAndNames[i] + "', name: '" + idsAndNames[i + 1]
                    + "', is_following: true, is_gif_enabled: false, is_parent_pref: false, tab_image: '"
                    + server().baseUrl() + "/cdn/tab_images/" + idsAndNames[i] + ".png'}"));
        }
        return tabs;
    }

    private static void store(JsonArray tabs) {
        ArrayList<SuggestionToMeet> list = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            list.add(new SuggestionToMeet((JsonObject) tabs.get(i)));
        }
        Robolectric.setupService(StoreTabImagesService.class).handleIntent(new Intent().putParcelableArrayListExtra("preferenceList", list));
    }

    @Test
    public void theHomeTabsQueueTheirImagesWhichAreStoredForEachTab() {
        JsonObject me = signIn("Asha", "female", true);
        me.addProperty("people_to_meet", "4,13");
        Robolectric.buildActivity(HomeTabScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeTabScreenActivity.class).putExtra("keyWhichTab", 2)).setup();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> jobs.getPendingJob(1010) != null);
        assertEquals(StoreTabImagesService.class.getName(), jobs.getPendingJob(1010).getService().getClassName());

        JsonArray followed = tabs("4", "Food", "13", "Dance");
        SessionState.secondaryCache = followed;
        store(followed);
        assertNotNull(TextFormatter.findTabImage("4"));
        assertNotNull(TextFormatter.findTabImage("13"));
        assertTrue(AppPrefs.getPreferences().getBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false));
    }

    @Test
    public void theTabsCountAsSyncedOnlyWhenEveryFollowedTopicHasItsImage() {
        signIn("Asha", "female", true);
        SessionState.secondaryCache = tabs("4", "Food", "22", "Books");
        store(tabs("4", "Food"));
        assertNotNull(TextFormatter.findTabImage("4"));
        assertFalse(AppPrefs.getPreferences().getBoolean("KEY_ARE_TAB_IMAGES_SYNCED", false));
    }
}
