/*
 * Lets the user choose a place or a spot on a map and hands the choice back as the activity
 * result. Once the Google API client connects, the last known position seeds selectedLocation, a
 * reverse-address lookup runs through AddressService, and the map is centred. Each new map centre
 * reported to mapListener updates selectedLocation, starts a nearby-places query whose callback
 * refills the RecyclerView, and asks for a fresh address. The search box sends autocomplete
 * queries, and tapping a suggestion loads that place's details and moves the map. Tapping a place
 * row returns pickType 0 with place_data, while tapping the address bar returns pickType 1 with
 * lat, lng and address.
 */
package com.fenroza.app.features.events.create;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiClients;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AutosuggestPeopleAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.NearbyPlacesFetcher;
import com.fenroza.app.LocationRefreshEvent;
import com.fenroza.app.datamodel.GooglePlaceData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationPickerActivity extends MainActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Text returned under "address". AddressReceiver stores the raw address here, while
     * fetchPlaceDetails stores name plus address. The address_container click returns nothing
     * while it is null.
     */
    String selectedAddress;
    private Handler handler;
    /**
     * Built once in onCreate and connected in onStart. It is reconnected on suspension and after
     * the location-settings result, and disconnected in onStop and onDestroy.
     */
    private GoogleApiClient googleApiClient2;
    /**
     * Sent with every requestAddress intent. Its Handler is created on the main thread in
     * onCreate, so results arrive there and may touch views.
     */
    private AddressReceiver addressReceiver;
    /**
     * Device position, either from getLastLocation or from the stored preferences in
     * readPlaceEvent. The locate-me button recentres the map on it.
     */
    private Location currentLocation;
    /**
     * A separate copy of currentLocation, so moving the map or picking a suggestion changes the
     * selection without altering the device position. It is first assigned in onConnected or
     * readPlaceEvent and is then mutated in place.
     */
    Location selectedLocation;
    TextView selectedPlaceView;
    TextView selectedAddressView;
    private RecyclerView placesList;
    private PlacesAdapter placesAdapter;
    /**
     * Replaced as a whole by the placesLoader callback; PlacesAdapter reads it on every bind and
     * count.
     */
    private List<GooglePlaceData> places;
    private View searchContainer;
    private AppBarLayout appBarLayout;
    EditText searchView;
    ImageView headerSearchIcon;
    MapsFragment mapFragment;
    /**
     * Receives the map centre each time MapsFragment reports a position.
     */
    final MapsFragment.PositionListener mapListener = new MapsFragment.PositionListener() {
        @Override
        public void onPositionChanged(LatLng latLng) {
            // When offline, only a toast is shown; the selection, list and address stay as they
            // were.
            if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(LocationPickerActivity.this, "error in connection", Toast.LENGTH_SHORT).show();
                return;
            }
            if (latLng != null) {
                selectedLocation.setLatitude(latLng.latitude);
                selectedLocation.setLongitude(latLng.longitude);
                // Hidden again by onResults or onFailure of placesLoader.
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                // Query places near the new map centre, cancelling any request still pending
                NearbyPlacesFetcher fetcher = placesLoader;
                double latitude = selectedLocation.getLatitude();
                double longitude = selectedLocation.getLongitude();
                // For a centre of 12.5, 77.25 the query holds location=12.5,77.25, then the
                // fetcher's placeType, with results ranked by distance.
                StringBuilder url = new StringBuilder(ApiClients.mapsUrl + "/maps/api/place/nearbysearch/json?")
                        .append("location=" + latitude + "," + longitude).append("&types=" + fetcher.placeType)
                        .append("&sensor=true").append("&rankby=distance")
                        .append("&key=YOUR_GOOGLE_API_KEY");
                // Cancels a query for an older centre that is still running before starting the
                // new one.
                if (fetcher.listener != null && !fetcher.listener.isCancelled()) {
                    fetcher.listener.cancel(true);
                }
                // A fresh task is needed each time because an AsyncTask instance can execute only
                // once. SERIAL_EXECUTOR runs queued tasks one after another.
                fetcher.listener = fetcher.new NearbyPlacesTask();
                fetcher.listener.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, url.toString());
                // Set by fetchPlaceDetails, so the move it causes still refreshes nearby places
                // but keeps the picked place's name and address instead of reverse-geocoding over
                // them. The flag is cleared so later moves geocode again.
                if (skipNextSearch) {
                    skipNextSearch = false;
                    return;
                }
                requestAddress();

            }
        }
    };
    /**
     * Created in onCreate; its listener field holds the task currently running.
     */
    private NearbyPlacesFetcher placesLoader;
    ListView suggestionsList;
    boolean skipNextSearch;
    private ImageView mapMarker;
    private final String tag = "LocationPickerActivity";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_location_picker);
        findViewById(R.id.hamburger_main).setVisibility(View.GONE);
        handler = new Handler();
        addressReceiver = new AddressReceiver(handler);
        TextView headerLabel = ((TextView) findViewById(R.id.label_header));
        // Defaults to 0. Only the values 12 and 13 replace the header text; any other value leaves
        // the layout's own text.
        final int locationType = getIntent().getIntExtra("location_type", 0);
        if (12 == locationType) {
            headerLabel.setText("RECOMMENDED PLACES NEAR YOU");
        } else if (13 == locationType) {
            headerLabel.setText("PLACES NEAR YOU");
        }
        selectedPlaceView = (TextView) findViewById(R.id.selected_place);
        selectedAddressView = (TextView) findViewById(R.id.selected_address);
        placesList = ((RecyclerView) findViewById(R.id.places_list));
        placesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        places = new ArrayList<>();
        placesAdapter = new PlacesAdapter();
        // Blank view of recyclerview_fake_header_height that pads the top of the list through the
        // adapter's header slot.
        View fakeHeader = new View(this);
        fakeHeader.setMinimumHeight((int) getResources().getDimension(R.dimen.recyclerview_fake_header_height));
        placesAdapter.addHeader(fakeHeader);
        ((TextView) findViewById(R.id.headerTextView)).setText(R.string.title_activity_location_picker);
        mapFragment = (MapsFragment) getSupportFragmentManager().findFragmentById(R.id.maps_fragment);
        // Request the map; the fragment itself receives the map callback
        MapsFragment fragment = this.mapFragment;
        // Throws unless called on the main thread, which getMapAsync requires.
        Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
        // The fragment is passed as its own map-ready callback.
        fragment.getMapAsync(fragment);
        mapFragment.listener = this.mapListener;
        searchContainer = findViewById(R.id.search_container);
        findViewById(R.id.search_close).setOnClickListener(this);
        placesList.setAdapter(placesAdapter);
        buildGoogleApiClient();

        if (!LocationUtils.isLocationEnabled(this)) {
            requestLocationPermission(true);
        }
        mapMarker = ((ImageView) findViewById(R.id.map_marker));
        // Posted so it runs after layout, when getHeight is no longer 0. Raising the marker by
        // half its height puts its bottom edge on the centre point; for example, a 48 px marker
        // moves up 24 px.
        mapMarker.post(new Runnable() {
            @Override
            public void run() {
                mapMarker.setTranslationY(-mapMarker.getHeight() / 2);
            }
        });
        // Results replace the list and scroll it back to the top; both outcomes hide the progress
        // bar.
        placesLoader = new NearbyPlacesFetcher(new NearbyPlacesFetcher.NearbyPlacesCallback() {
            @Override
            public void onResults(List<GooglePlaceData> data) {
                places = data;
                placesAdapter.notifyDataSetChanged();
                placesList.smoothScrollToPosition(0);
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
        searchView = (EditText) findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        // The Done action searches with the trimmed text; the Enter key below does the same and
        // also hides the keyboard.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchPlaces(searchView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchPlaces(searchView.getText().toString().trim());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        // Every text change sends an autocomplete request; searchPlaces drops responses whose
        // query no longer matches the box.
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchPlaces(searchView.getText().toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        suggestionsList = (ListView) findViewById(R.id.listview_location_auto_suggest);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String id1;
                // Indexes the activity's suggestions array, which is the same array searchPlaces
                // hands to the visible adapter, so list positions line up.
                id1 = ((JsonObject) suggestions.get(position)).get("reference").getAsString();
                fetchPlaceDetails(id1);
            }
        });
        findViewById(R.id.address_container).setOnClickListener(this);
        headerSearchIcon = ((ImageView) findViewById(R.id.header_search));
        headerSearchIcon.setVisibility(View.VISIBLE);
        headerSearchIcon.setSelected(false);
        headerSearchIcon.setOnClickListener(this);
        View leftHeaderIcon = findViewById(R.id.header_back_button);
        leftHeaderIcon.setVisibility(View.VISIBLE);
        leftHeaderIcon.setOnClickListener(this);
        findViewById(R.id.map_locate_me).setOnClickListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // A behaviour whose canDrag returns false stops the user from dragging the app bar;
        // showSearch still expands it in code.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior =
                new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        lp.setBehavior(behavior);
    }

    /**
     * Registers this activity for both connection callbacks and for LocationServices, so
     * onConnected can read the fused last location.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient2 = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reconnects, which runs onConnected again and refreshes the location.
        googleApiClient2.connect();
    }

    /**
     * when the Activity is no longer visible disconnect the GoogleApiClient
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient2.isConnected()) {
            googleApiClient2.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient2.isConnected()) {
            googleApiClient2.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1234, a reconnect is scheduled 500 ms later if location is now enabled.
        // Otherwise the activity closes with no result and no transition.
        if (requestCode == 1234) {
            if (LocationUtils.isLocationEnabled(this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        googleApiClient2.connect();
                    }
                }, 500);
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel; only when it is closed does it leave the screen.
        if (headerSearchIcon.isSelected()) {
            showSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation may return null, in which case nothing is selected and the map is not
        // moved.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient2);
        if (currentLocation != null) {
            selectedLocation = new Location(currentLocation);
            // Without a Geocoder only a toast is shown: no address is requested and the map is not
            // centred.
            if (!Geocoder.isPresent()) {
                Toast.makeText(this, "unknow location", Toast.LENGTH_LONG).show();
            } else {
                // After 300 ms, requests the address and then centres the map on the device
                // position.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAddress();
                        mapFragment.updateLocation(currentLocation);
                    }
                }, 300);

            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once.
        googleApiClient2.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close:
                showSearch(false);
                return;
            case R.id.header_back_button:
                onBackPressed();
                return;
            case R.id.header_search:
                showSearch(!headerSearchIcon.isSelected());
                return;
            case R.id.map_locate_me:
                // Does nothing until a device position is known.
                if (currentLocation != null) {
                    mapFragment.updateLocation(currentLocation);
                }
                return;
            case R.id.address_container:
                // Returns the free map point only when both a location and a resolved address
                // exist, so pickType 1 always carries lat, lng and address.
                if (selectedLocation != null && selectedAddress != null) {
                    Intent data = new Intent();
                    data.putExtra("pickType", 1);
                    data.putExtra("lat", selectedLocation.getLatitude());
                    data.putExtra("lng", selectedLocation.getLongitude());
                    data.putExtra("address", selectedAddress);
                    finishWithResult(data);
                }
                return;
        }
    }

    /**
     * Starts AddressService with the receiver and the current selectedLocation. The answer comes
     * back to AddressReceiver.onReceiveResult under the result keys it reads, so the extra keys
     * here must match the service.
     */
    protected final void requestAddress() {
        Intent addressIntent = new Intent(this, AddressService.class);
        addressIntent.putExtra("com.fenroza.app.RECEIVER", addressReceiver);
        addressIntent.putExtra("com.fenroza.app.LOCATION_DATA_EXTRA", selectedLocation);
        AddressService.start(this, addressIntent);
    }

    /**
     * Returns RESULT_OK with the given data and closes without a transition animation.
     */
    private void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The bound place is set in onBindContentViewHolder. A tap returns it as pickType 0 under
     * place_data.
     */
    final class PlaceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        GooglePlaceData place;
        TextView nameView;
        TextView vicinityView;
        ImageView iconView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            nameView = ((TextView) itemView.findViewById(R.id.name));
            vicinityView = ((TextView) itemView.findViewById(R.id.vicinity));
            iconView = ((ImageView) itemView.findViewById(R.id.place_icon));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Before the first bind, place is null and a tap does nothing.
            if (place != null) {
                Intent data = new Intent();
                data.putExtra("pickType", 0);
                data.putExtra("place_data", place);
                finishWithResult(data);
            }
        }
    }

    final class PlacesAdapter extends HeaderFooterRecyclerAdapter {

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlaceViewHolder placeHolder = (PlaceViewHolder) holder;
            // Reads places directly at the content position the base adapter passes in.
            GooglePlaceData data = places.get(position);
            placeHolder.place = data;
            placeHolder.nameView.setText(data.name);
            placeHolder.vicinityView.setText(data.vicinity);
            // Uses a 400×400 place photo when the place has a photo reference; otherwise uses the
            // place's icon URL.
            if (data.hasPlacePhoto()) {
                ImageUtils.loadUrlSafe(placeHolder.iconView.getContext(),
                        "https://maps.googleapis.com/maps/api/place/photo?&maxwidth=400&maxheight=400"
                                + "&photoreference=" + data.photoReference + "&key=YOUR_GOOGLE_API_KEY",
                        placeHolder.iconView);
            } else {
                ImageUtils.loadUrlSafe(LocationPickerActivity.this, data.icon, placeHolder.iconView);
            }
        }

        @Override
        public int getContentItemViewType(int position) {
            // All content rows share one view type, so every holder is a PlaceViewHolder.
            return 0;
        }

        @Override
        public int getContentCount() {
            return places.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
                                                                     int viewType) {
            // Inflating without a parent drops the layout's own params, so full width and wrap
            // height are set here.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_place, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PlaceViewHolder(v);
        }
    }

    class AddressReceiver extends android.os.ResultReceiver {
        public AddressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 0 updates the views; other codes keep the previous address.
            if (resultCode == 0) {
                String address = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS");
                String cityName = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME");
                selectedPlaceView.setText(cityName);
                // Line breaks are flattened for one-line display, while selectedAddress keeps the
                // raw text.
                selectedAddressView.setText(address.replace("\n", " ").replace("\r", " "));
                selectedAddress = address;
            }
        }
    }

    /**
     * Does nothing when the panel is already in the requested state; for example, showSearch(true)
     * while it is visible returns at once.
     */
    final void showSearch(boolean show) {
        boolean isRequestVisible = searchContainer.getVisibility() == View.VISIBLE;
        if ((show && isRequestVisible) || (!show && !isRequestVisible)) {
            return;
        }
        if (show) {
            appBarLayout.setExpanded(true, true);
        }
        headerSearchIcon.setImageResource(show ? R.drawable.search_icon_red : R.drawable.left_menu_search_selected );
        // The selected flag is what onBackPressed and the header search click test to know whether
        // search is open.
        headerSearchIcon.setSelected(show);
        if (show) {
            searchView.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchView, 0);
            suggestionsList.setVisibility(View.VISIBLE);
        } else {
            // On hide, the text and focus are cleared and the list gets an empty adapter, so old
            // suggestions are gone when search reopens.
            searchView.setText("");
            hideKeyboard();
            searchView.clearFocus();
            suggestionsList.setVisibility(View.GONE);
            suggestionsList.setAdapter(new AutosuggestPeopleAdapter(this, new JsonArray()));
        }
        // On API 22 and later the panel slides. It becomes visible when a show starts and goes
        // GONE only when a hide ends, so it stays on screen while sliding out. Older versions
        // switch visibility at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            searchContainer.animate().translationY(show ? 0 : -searchContainer.getHeight())
                    .setInterpolator(show ? new AccelerateInterpolator() : new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (show) {
                                searchContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!show) {
                                searchContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).setDuration(300)
                    .start();
        } else {
            searchContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * EventBus subscriber that builds the device position from the stored latitude and longitude
     * (0.0 when a key is missing). It then copies it into selectedLocation and, after 300 ms,
     * requests the address and recentres the map, as onConnected does but without the Geocoder
     * check.
     */
    @Subscribe
    public void readPlaceEvent(LocationRefreshEvent event){

        currentLocation = new Location(LocationManager.GPS_PROVIDER);
        currentLocation.setLatitude(AppPrefs.getPreferences().getFloat("latitude",0.0f));
        currentLocation.setLongitude(AppPrefs.getPreferences().getFloat("longitude",0.0f));
        if (currentLocation != null) {
            selectedLocation = new Location(currentLocation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAddress();
                        mapFragment.updateLocation(currentLocation);
                    }
                }, 300);

        }
    }

    /**
     * Biases autocomplete with the stored preference coordinates rather than the map centre.
     * Stored values 12.5 and 77.25 give the location string "12.5,77.25".
     */
    private void searchPlaces(final String query) {


        Float latitude = AppPrefs.getPreferences().getFloat("latitude",0.0f);
        Float longitude = AppPrefs.getPreferences().getFloat("longitude",0.0f);

        ApiClients.getMapsApi().autocompletePlaces(query, latitude.toString() +","+longitude.toString(),
                new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        // Ignore results for a query the user has already changed
                        if (query.equals(searchView.getText().toString().trim())) {
                            JsonObject all = apiResponse.getAsJsonObject();
                    // An error message is reported, but the predictions are still read and shown.
                    if (all.has("error_message")) {
                        FenrozaApiClient.reportIssue("AUTO_COMPLETE_API_FAIL", all.toString());
                    }
                    // Replaces the shared suggestions field so the item click listener reads the
                    // same array this adapter displays.
                    suggestions = all.getAsJsonArray("predictions");
                    PlaceSuggestionAdapter adapter =
                            new PlaceSuggestionAdapter(LocationPickerActivity.this, suggestions);
                    suggestionsList.setAdapter(adapter);
                        }
                    }

                    // Failures are ignored and the list keeps its previous suggestions.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Looks up a place by the "reference" string of a tapped prediction and makes it the current
     * selection.
     */
    private void fetchPlaceDetails(final String placeId) {
        ApiClients.getMapsApi().placeDetails(placeId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject object = apiResponse.getAsJsonObject();
                // A status other than OK is only reported. Parsing stops when result is missing,
                // and otherwise expects geometry, formatted_address and name to be present.
                if (object.has("status") && !"OK".equals(object.get("status").getAsString())) {
                    FenrozaApiClient.reportIssue("PLACE_DETAILS_API_FAIL", object.toString());
                }
                JsonObject result = apiResponse.getAsJsonObject().getAsJsonObject("result");
                if (result == null) {
                    return;
                }
                JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
                Double latitude = location.get("lat").getAsDouble();
                Double longitude = location.get("lng").getAsDouble();
                String address = result.get("formatted_address").getAsString();
                String name = result.get("name").getAsString();
                selectedPlaceView.setText(name);
                selectedAddressView.setText(address.replace("\n", " ").replace("\r", " "));
                // The returned address joins the name and the formatted address, as in "Cafe, 1
                // Main St".
                selectedAddress = name + ", " + address;
                showSearch(false);
                if (selectedLocation != null) {
                    selectedLocation.setLatitude(latitude);
                    selectedLocation.setLongitude(longitude);
                    // The flag is set before updateLocation so the next position reported to
                    // mapListener keeps these details rather than geocoding again.
                    skipNextSearch = true;
                    mapFragment.updateLocation(selectedLocation);
                }

            }

            // Failures are ignored; the selection and search panel stay unchanged.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Latest autocomplete predictions, shared by searchPlaces and the suggestion click listener.
     * It starts empty.
     */
    JsonArray suggestions = new JsonArray();
    /**
     * Shows each prediction's "description" text in a reused row view.
     */
    final class PlaceSuggestionAdapter extends BaseAdapter {
        private Context context;
        public JsonArray suggestions;

        public PlaceSuggestionAdapter(Context context, JsonArray locations) {
            this.context = context;
            this.suggestions = locations;
        }

        @Override
        public int getCount() {
            return this.suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return (JsonObject) suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks rely on position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            JsonObject location = (JsonObject) getItem(position);
            // A row is inflated only when no recycled view is offered.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.cardview_location_picker_autosuggest, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.textview_autosuggest_location);
            textView.setText(location.get("description").getAsString());
            return view;
        }
    }

}
