/*
 * Checks that the people a user picks to meet are saved to the server and to the app's
 * preferences, and that the improve-network screen then lists them. The test signs in and opens
 * the interest selection screen. It taps the first two tiles and presses Next, then checks the
 * server user, the saved count and the saved sorted list. Finally it opens the improve-network
 * screen and checks its first tile. Both screens host the same fragment type, which fragmentOf
 * finds.
 */
package com.fenroza.app.features.improvenetwork;

import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.features.interests.InterestSelectionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking the kinds of people to meet, and the interests screen that lists them. */
@RunWith(RobolectricTestRunner.class)
public class InterestsTest {

    /**
     * Returns the first LikeMindedInterestFragment in the activity's support fragment manager, or
     * null when none is attached; both activities under test are searched the same way.
     */
    private static LikeMindedInterestFragment fragmentOf(android.support.v4.app.FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LikeMindedInterestFragment) {
                return (LikeMindedInterestFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void chosenInterestsAreSavedAndTheNetworkScreenListsThem() {
        JsonObject me = signIn("Asha", "female", true);
        InterestSelectionActivity screen = Robolectric.buildActivity(InterestSelectionActivity.class).setup().get();
        LikeMindedInterestFragment fragment = fragmentOf(screen);
        // The tiles arrive after setup, so the test waits for all eight before tapping; indexes 0
        // and 1 below need the array to exist.
        waitFor(() -> fragment.suggestionItems != null && fragment.suggestionItems.length == 8);
        // Food and Dance
        fragment.suggestionItems[0].findViewById(com.makefriends.status.video.R.id.linearlayout_whom_to_meet_tile).performClick();
        fragment.suggestionItems[1].findViewById(com.makefriends.status.video.R.id.linearlayout_whom_to_meet_tile).performClick();
        assertTrue(fragment.suggestionItems[0].getIsChosen());
        screen.findViewById(com.makefriends.status.video.R.id.linearlayout_whom_to_meet_next).performClick();
        waitFor(() -> me.has("people_to_meet"));
        // The server user gets the ids of the two picked tiles as one comma-separated string.
        assertEquals("4,13", me.get("people_to_meet").getAsString());
        // The count pref equals the number of tiles picked, here 2.
        assertEquals(2, AppPrefs.getPreferences().getInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", 0));
        // The sorted list is written later than the count, so the test waits until it contains the
        // second pick.
        waitFor(() -> AppPrefs.getPreferences().getString("KEY_MY_PREF_LIST_SORTED_JSON_V3", "").contains("Dance"));
        assertTrue(screen.isFinishing());

        // A new screen reads the saved choice back, so its first tile is the first one picked.
        ImproveNetworkActivity network = Robolectric.buildActivity(ImproveNetworkActivity.class).setup().get();
        LikeMindedInterestFragment list = fragmentOf(network);
        waitFor(() -> list.suggestionItems != null && list.suggestionItems.length == 8);
        assertEquals("Food", list.suggestionItems[0].getSuggestionToMeet().name);
    }
}
