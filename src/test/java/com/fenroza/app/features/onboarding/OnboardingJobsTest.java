package com.fenroza.app.features.onboarding;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.WhomToMeetTile;
import com.fenroza.app.features.college.SearchCollegeActivity;
import com.fenroza.app.features.college.SuggestCollegeActivity;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.login.PreferenceSelectionActivity;
import com.fenroza.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Name and gender, interests, and college search and suggestion (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void startServer() {
        server();
    }

    @Test
    public void nameAndGenderGoToTheServerAndOnToTheNextStep() {
        JsonObject user = signIn(null, null, false);
        CollectBasicUserDetails activity = Robolectric.buildActivity(CollectBasicUserDetails.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.edittext_last_name)).setText("Verma");
        activity.findViewById(R.id.ll_gender_female).performClick();
        activity.findViewById(R.id.ll_next).performClick();

        assertEquals(CollectLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "female".equals(user.get("gender").isJsonNull() ? null : user.get("gender").getAsString()));
        assertEquals("Asha", user.get("first_name").getAsString());
        assertEquals("Verma", user.get("last_name").getAsString());
        assertEquals("female", AppPrefs.getPreferences().getString("gender", ""));
    }

    @Test
    public void aNameOfTwoLettersIsRefused() {
        signIn(null, null, false);
        CollectBasicUserDetails activity = Robolectric.buildActivity(CollectBasicUserDetails.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_first_name)).setText(" Al ");
        activity.findViewById(R.id.ll_gender_male).performClick();
        activity.findViewById(R.id.ll_next).performClick();

        assertEquals(activity.getString(R.string.name_need_to_be_at_least_3_characters_long), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCityPickedFromTheSuggestionsIsSavedAndTheGroupsTabOpens() {
        JsonObject user = signIn("Asha", "female", true);
        CollectLocationActivity activity = Robolectric.buildActivity(CollectLocationActivity.class,
                new Intent().putExtra("location", true)).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_city_search_box)).setText("Pu");
        ((EditText) activity.findViewById(R.id.edittext_city_search_box)).setText("Pun");
        ListView suggestions = activity.findViewById(R.id.listview_autosuggestion_results);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);

        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        assertEquals("Pune", ((EditText) activity.findViewById(R.id.edittext_city_search_box)).getText().toString());
        activity.findViewById(R.id.ll_next).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent groups = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeTabScreenActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals(1, groups.getIntExtra("keyWhichTab", 0));
        assertEquals("city-pune", user.getAsJsonObject("city_place").get("place_id").getAsString());
        assertEquals("Pune", user.getAsJsonObject("city_place").get("name").getAsString());
    }

    private static List<WhomToMeetTile> tiles(View root) {
        List<WhomToMeetTile> found = new ArrayList<>();
        if (root instanceof WhomToMeetTile) {
            found.add((WhomToMeetTile) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(tiles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static void tap(WhomToMeetTile tile) {
        tile.findViewById(R.id.linearlayout_whom_to_meet_tile).performClick();
    }

    @Test
    public void fiveToFifteenInterestsAreSavedAndTheHomeScreenOpens() {
        JsonObject user = signIn("Asha", "male", false);
        PreferenceSelectionActivity activity = Robolectric.buildActivity(PreferenceSelectionActivity.class).setup().get();
        View next = activity.findViewById(R.id.linearlayout_whom_to_meet_next);
        List<WhomToMeetTile> tiles = tiles(activity.findViewById(R.id.flowlayout_whom_to_meet_top_intersets));
        tiles.addAll(tiles(activity.findViewById(R.id.flowlayout_whom_to_meet_other_intersets)));
        for (int i = 0; i < 4; i++) {
            tap(tiles.get(i));
        }
        assertFalse(next.isEnabled());
        assertEquals("CHOOSE 1 MORE", ((TextView) activity.findViewById(R.id.textview_whom_to_meet_next)).getText().toString());
        for (int i = 4; i < 16; i++) {
            tap(tiles.get(i));
        }
        // The 16th pick is refused.
        assertEquals(activity.getString(R.string.max_interest_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(tiles.get(15).getIsChosen());
        assertTrue(next.isEnabled());

        next.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeTabScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("NEW_USER_FLAG", false));
        assertTrue(AppPrefs.isOnboarded());
        waitFor(() -> user.has("people_to_meet"));
        assertEquals(15, user.get("people_to_meet").getAsString().split(",").length);
        assertEquals(tiles.get(0).getSuggestionToMeet().id, user.get("people_to_meet").getAsString().split(",")[0]);
    }

    @Test
    public void searchingCollegesListsTheMatchesAndPickingOneKeepsIt() {
        signIn("Asha", "female", true);
        SearchCollegeActivity activity = Robolectric.buildActivity(SearchCollegeActivity.class).setup().get();
        ListView results = activity.findViewById(R.id.search_college_list_view);
        ((EditText) activity.findViewById(R.id.activity_search_college_name)).setText("IIT");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 2);

        View row = null;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View candidate = results.getAdapter().getView(i, null, results);
            String text = ((TextView) candidate.findViewById(R.id.search_college_text)).getText().toString();
            assertTrue(text.startsWith("IIT "));
            if (text.equals("IIT Bombay, Mumbai")) {
                row = candidate;
            }
        }
        row.findViewById(R.id.search_college_layout).performClick();
        assertEquals("IIT Bombay", AppPrefs.getPreferences().getString("college_name", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingCollegeCanBeSuggestedOnceNameAndCityAreGiven() {
        signIn("Asha", "female", true);
        SuggestCollegeActivity activity = Robolectric.buildActivity(SuggestCollegeActivity.class).setup().get();
        View send = activity.findViewById(R.id.activity_suggest_send_button);
        ((EditText) activity.findViewById(R.id.activity_suggest_college_name_edittext)).setText("NIT Trichy");
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.activity_suggest_college_city_edittext)).setText("Tiruchirappalli");
        assertTrue(send.isEnabled());
        send.performClick();

        StubServer server = server();
        waitFor(() -> server.login.colleges.values().stream().anyMatch(c -> c.get("name").getAsString().equals("NIT Trichy")));
        assertEquals(activity.getString(R.string.college_suggest_success_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFirstFavouritePostGoesOutWithThePickedResult() {
        JsonObject user = signIn("Asha", "female", true);
        JsonObject picked = new JsonObject();
        picked.addProperty("id", "tt2350496");
        picked.addProperty("title", "The Lunchbox");
        picked.addProperty("source", "imdb.com");
        picked.addProperty("url", "https://www.imdb.com/title/tt2350496/");
        Intent start = new Intent().putExtra("mcp", picked.toString()).putExtra("title", "Movies")
                .putExtra("interest", "17").putExtra("search", "lunchbox").putExtra("image", "");
        OnboardingMCPPostActivity activity = Robolectric.buildActivity(OnboardingMCPPostActivity.class, start).setup().get();
        StubServer server = server();
        int postsBefore = server.login.posts.size();

        // With no text, the first tap only asks for it.
        activity.findViewById(R.id.ll_next).performClick();
        assertEquals("POST", ((TextView) activity.findViewById(R.id.button_text)).getText().toString());
        assertEquals(postsBefore, server.login.posts.size());

        ((EditText) activity.findViewById(R.id.description_edit_text)).setText("Letters that change two lives");
        activity.findViewById(R.id.ll_next).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeTabScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject post = server.login.posts.get(server.login.posts.size() - 1);
        assertEquals("The Lunchbox", post.get("preview_text").getAsString());
        assertEquals("Letters that change two lives", post.get("text").getAsString());
        assertEquals(user.get("id").getAsString(), post.getAsJsonObject("created_by").get("id").getAsString());
    }
}
