/*
 * Tests place lookup against the maps service whose address is in the fenroza.maps.url system
 * property; a StubServer is started before each test. Autocomplete cases wire a PlaceSearchHelper
 * to a LocationAutoCompleteTextView with a text watcher and an item listener. Typing then fills
 * the field's adapter with suggestions, and picking one reports coordinates. The nearby-search
 * cases run NearbyPlacesFetcher's task on a URL built by hand and collect its callback. Two cases
 * point at a closed loopback port, to show that suggestions stay empty and that the fetcher
 * reports a failure.
 */
package com.fenroza.app;

import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenroza.app.custom.widgets.LocationAutoCompleteTextView;
import com.fenroza.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** Searching a place by name and picking one, through the stand-in maps service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaceSearchTest {

    @Before
    public void startServer() throws IOException {
        // The returned server is not kept; the cases only need it answering maps requests.
        StubServer.start();
    }

    @Test
    public void aTypedPlaceIsSuggestedAndPickingItGivesItsCoordinates() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationAutoCompleteTextView input = new LocationAutoCompleteTextView(activity);
        // Wired the way the event form wires it.
        PlaceSearchHelper helper = new PlaceSearchHelper();
        helper.context = activity;
        helper.autocompleteView = input;
        // NaN means not yet set. The listener fills both values from the chosen place, and the
        // wait below watches the first.
        double[] resolved = {Double.NaN, Double.NaN};
        helper.listener = (lat, lng) -> {
            resolved[0] = lat;
            resolved[1] = lng;
        };
        input.addTextChangedListener(new PlaceSearchTextWatcher(helper));
        input.setOnItemClickListener(new PlaceSearchItemClickListener(helper));

        // Waits until the adapter holds the two suggestions the server returns for the typed text.
        input.setText("Pu");
        waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 2);
        // Each suggestion is a Map whose description key holds the text that is shown.
        assertEquals("Pune, Maharashtra, India", ((java.util.Map) input.getAdapter().getItem(0)).get("description"));

        // A ListView over the same adapter, laid out at 1080 by 1920, supplies a real row view at
        // position 1 to hand to the click listener.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(input.getAdapter());
        dropDown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        dropDown.layout(0, 0, 1080, 1920);
        // Picks the second suggestion; its coordinates arrive later through the listener, hence
        // the wait.
        input.getOnItemClickListener().onItemClick(dropDown, dropDown.getChildAt(1), 1, 1);
        waitFor(() -> !Double.isNaN(resolved[0]));
        assertEquals(11.94, resolved[0], 0.001);
        assertEquals(79.81, resolved[1], 0.001);
    }

    @Test
    public void anUnreachablePlacesServiceLeavesTheSuggestionsEmpty() throws InterruptedException {
        // Saves the current URL so the finally block can restore it for the other tests, then
        // points the property at port 1 on loopback.
        String mapsUrl = System.getProperty("fenroza.maps.url");
        System.setProperty("fenroza.maps.url", "http://127.0.0.1:1");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LocationAutoCompleteTextView input = new LocationAutoCompleteTextView(activity);
            PlaceSearchHelper helper = new PlaceSearchHelper();
            helper.context = activity;
            helper.autocompleteView = input;
            input.addTextChangedListener(new PlaceSearchTextWatcher(helper));

            input.setText("Pu");
            // After the failed lookup the adapter is still set, but empty.
            waitFor(() -> input.getAdapter() != null);
            assertEquals(0, input.getAdapter().getCount());
        } finally {
            System.setProperty("fenroza.maps.url", mapsUrl);
        }
    }

    @Test
    public void placesNearThePinAreListedNearestFirst() throws InterruptedException {
        java.util.List<com.fenroza.app.datamodel.GooglePlaceData> found = new java.util.ArrayList<>();
        boolean[] failed = {false};
        // The callback collects results or flags failure, and the test checks both, so a failure
        // cannot pass as an empty result.
        NearbyPlacesFetcher fetcher = new NearbyPlacesFetcher(new NearbyPlacesFetcher.NearbyPlacesCallback() {
            public void onResults(java.util.List<com.fenroza.app.datamodel.GooglePlaceData> results) {
                found.addAll(results);
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        // The task is an inner class of the fetcher and is stored in the fetcher's listener field
        // before it runs.
        fetcher.listener = fetcher.new NearbyPlacesTask();
        // The request URL combines the property, a fixed location and the fetcher's own placeType.
        fetcher.listener.execute(System.getProperty("fenroza.maps.url")
                + "/maps/api/place/nearbysearch/json?location=18.52,73.86&types=" + fetcher.placeType);
        // Two places come back nearest first: Blue Tokai at latitude 18.521, then a place whose
        // first type is cafe.
        waitFor(() -> found.size() == 2);
        assertEquals("Blue Tokai", found.get(0).name);
        assertEquals(18.521, found.get(0).latitude, 0.0001);
        assertEquals("cafe", found.get(1).placeTypes.get(0));
        assertEquals(false, failed[0]);
    }

    @Test
    public void anUnreachablePlacesServiceIsReportedAsAFailure() throws InterruptedException {
        boolean[] failed = {false};
        NearbyPlacesFetcher fetcher = new NearbyPlacesFetcher(new NearbyPlacesFetcher.NearbyPlacesCallback() {
            public void onResults(java.util.List<com.fenroza.app.datamodel.GooglePlaceData> results) {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        // Only the failure path is checked here; the wait ends when onFailure sets the flag.
        fetcher.new NearbyPlacesTask().execute("http://127.0.0.1:1/maps/api/place/nearbysearch/json?location=0,0");
        waitFor(() -> failed[0]);
    }
}
