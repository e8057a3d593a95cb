/*
 * Activity with protected hooks for subclasses, bundling several shared behaviours: a header that
 * slides with scrolling, keyboard detection, one-shot location lookup and upload, Firebase
 * presence, runtime permission results, launch and deep-link handling, and per-app language.
 * Location flows from requestLocationPermission through handleLocationRequest to either the fused
 * client in setupLocationClient, whose fix reaches locationCallback, or LocationManager's cached
 * fix. Every fix ends in sendLocationToServer or a LocationFailedEvent. Presence is written as
 * Online in onCreate and onResume, and as Offline a second after onPause or on disconnect; the
 * static isResumed flag coordinates the two. key_is_offline and the audio state are refreshed at
 * most lifecycle steps.
 */
package com.fenroza.app;

import android.support.v4.app.ActivityCompat;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.ads.InterstitialAd;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.HeaderFragment;
import com.fenroza.app.features.invite.InviteActivity;
import com.fenroza.app.features.login.ForceUpdateActivity;
import com.fenroza.app.features.login.PickYourLanguageActivity;
import com.fenroza.app.features.login.ServerMaintenanceActivity;
import com.fenroza.app.service.FCMService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;
import com.makefriends.status.video.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Scroll callbacks come from the Scrollable given to initScrollView, and media callbacks come from
 * contentObserver; both media handlers are empty here.
 */
public class MainActivity extends BaseActivity2 implements ScrollViewCallbacks, MediaContentObserver.Listener {

    /**
     * The realtime database that holds each user's online status; a setting points it elsewhere.
     */
    static final String FIREBASE_URL = System.getProperty("fenroza.firebase.url", "https://chat-app.example");

    public static boolean isAppVisible, isSyncPending;
    protected String appAdId = "YOUR_ADMOB_APP_ID";
    protected boolean isDataLoaded;
    /**
     * Points at the /users/<id>/status node and holds Online or Offline. It stays null when the
     * stored user id is "0" or KEY_GO_OFFLINE is set, and each write below checks for that.
     */
    public DatabaseReference statusRef;
    /**
     * Kept so that onDestroy can remove the same listener from the connection-state node.
     */
    private DatabaseReference connectedRef;
    private ValueEventListener connectionListener;
    private String bannerAdId = "YOUR_TEST_ADMOB_APP_ID";
    /**
     * Read by InterstitialLoadListener, which shows this ad once it has loaded.
     */
    public InterstitialAd interstitialAd;
    public static boolean isLocationEnabled;
    /**
     * Set in onCreate for notification, deep-link and share launches; it makes onBackPressed also
     * open the home screen.
     */
    public boolean shouldNavigateBack = false;
    private Context context;
    /**
     * Static, so it is shared by every instance. A resume of any screen within the second cancels
     * the delayed Offline write queued by another screen's onPause.
     */
    public static boolean isResumed;

    // Location Params
    private Double latitude, longitude;
    /**
     * Both are replaced on each setupLocationClient call; stopLocationUpdates and the permission
     * result always use the current pair.
     */
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    public static String PRIORITY_HIGH = "HIGH";
    public static String PRIORITY_MEDIUM = "MEDIUM";
    /**
     * Compared with equals in sendLocationToServer, where HIGH selects the detailed upload;
     * useHighAccuracyLocation switches to it.
     */
    public String priority = PRIORITY_MEDIUM;
    /**
     * Static selection read by applyLanguageChange and ChangeLanguageRunnable; applyLanguageChange
     * does nothing while it is null.
     */
    public static LanguageModel selectedLanguage;
    private AudioManager audioManager;

    @Override
    public void onMediaAdded() {
    }

    @Override
    public void onMediaStoreReset() {
    }

    // Called when the write storage permission has been granted
    protected void onWriteStoragePermissionGranted() {
    }

    /**
     * Called only when the keyboard state changes, not on every layout pass.
     */
    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Must run before any scrolling, because the scroll callbacks read scrollView, headerView and
     * headerHeight. The height is measured from header, while headerView is the view that moves.
     */
    protected final void initScrollView(Scrollable scrollView, final View headerView, final View header) {
        accumulatedScroll = 0;
        this.scrollView = scrollView;
        this.headerView = headerView;
        // getHeight returns 0 before layout, so the measurement is posted to run after layout;
        // until then headerHeight keeps its old value.
        header.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = header.getHeight();
            }
        });
        // Registration comes last, after every field the callbacks read has been set.
        this.scrollView.setScrollViewCallbacks(this);
    }

    /**
     * Slides headerView back to translation 0 over 200 ms and cancels any running header animation
     * first, so the two do not conflict. It does nothing when the header is already at 0, and it
     * also calls the keyboard hook with true.
     */
    protected void showHeader() {
        onKeyboardVisibilityChanged(true);
        if (headerView != null && headerView.getTranslationY() != 0) {
            headerView.animate().cancel();
            headerView.animate()
                    .translationY(0)
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * Mirror of showHeader that moves the header up by headerHeight and calls the hook with false.
     * headerView is not null-checked here, so initScrollView must have run first.
     */
    protected void hideHeader() {
        onKeyboardVisibilityChanged(false);
        if (headerView.getTranslationY() != -headerHeight) {
            headerView.animate().cancel();
            headerView.animate()
                    .translationY(-headerHeight)
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * Subclass hook, called with each translation set directly during a drag.
     */
    protected void onHeaderOffsetChanged(float headerOffset) {

    }

    /**
     * Subclass hook; showHeader passes true and hideHeader passes false.
     */
    protected void onKeyboardVisibilityChanged(boolean isKeyboardVisible) {

    }

    // Called when the read storage permission has been granted
    public void onReadStoragePermissionGranted() {

    }

    /**
     * Enables the back control on the fragment in R.id.header when one exists; the cast assumes
     * that any fragment there is a HeaderFragment.
     */
    protected final void markHeaderFragmentVisible() {

        if (getFragmentManager().findFragmentById(R.id.header) != null) {
            ((HeaderFragment) getFragmentManager().findFragmentById(R.id.header)).backEnabled = true;
        }
    }

    /**
     * Measures on every global layout of rootView, treating the screen height that the visible
     * window frame does not cover as the keyboard.
     */
    protected final void registerKeyboardListener(final View rootView, final KeyboardVisibilityListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = ViewUtils.getScreenHeight(getBaseContext(), rootView);

                // Example: a 1920 px screen, a visible frame 1100 px tall and a 72 px status bar
                // give 1920 - 1100 - 72 = 748. That is above 100, so the keyboard counts as
                // visible.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                // getIdentifier returns 0 when the system dimen is missing; in that case no status
                // bar height is subtracted.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    keypadHeight -= getResources().getDimensionPixelSize(resourceId);
                }

                if (keypadHeight > 100) {
                    // Only a transition calls the listener, so repeated layouts with the keyboard
                    // open report it just once.
                    if (!isKeyboardVisible) {
                        isKeyboardVisible = true;
                        listener.onVisibilityChanged(isKeyboardVisible);
                    }
                } else {
                    if (isKeyboardVisible) {
                        isKeyboardVisible = false;
                        listener.onVisibilityChanged(isKeyboardVisible);
                    }
                }

            }
        });
    }


    // Stops location updates and disconnects the location client
    private void stopLocationUpdates() {
        // Only a connected client is touched. Removal passes the same weakLocationCallback
        // instance that was registered, because updates are removed by listener.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, weakLocationCallback);
                googleApiClient.disconnect();
            }
        }
    }

    /**
     * Start - Location Code
     */

    boolean useDetailedLocation = false;

    /**
     * Builds a fresh client that asks for one fix, delivered to locationCallback through
     * weakLocationCallback. In parallel it checks the device location settings and, when the
     * platform can fix them, shows a dialog under request code 2. synchronized stops two calls on
     * this activity from replacing googleApiClient at once.
     */
    private synchronized void setupLocationClient(final Activity activity) {

        // Stops and disconnects any earlier client so that its pending request cannot deliver a
        // second fix.
        if (googleApiClient != null) {
            stopLocationUpdates();
            googleApiClient.disconnect();
        }

        locationRequest = LocationRequest.create();

        // 100 is LocationRequest's high-accuracy priority, and a single update ends the request
        // after one fix.
        locationRequest.setPriority(100);
        locationRequest.setNumUpdates(1);

        googleApiClient = new GoogleApiClient.Builder(this.getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Permission is checked on connect because requestLocationUpdates needs
                        // it; either fine or coarse location is enough.
                        if (googleApiClient.isConnected()) {
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Under code 1, onRequestPermissionsResult starts updates on this
                                // same client after a grant, so the client stays connected while
                                // it waits.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                // Recorded so that later unforced calls to
                                // requestLocationPermission do not prompt again.
                                AppPrefs.editor.putBoolean("location_permission_request", true).commit();
                                return;
                            }
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, weakLocationCallback);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .build();

        // connect returns at once and onConnected runs later, while the settings check below is
        // issued right away.
        googleApiClient.connect();

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder();
        if (locationRequest != null) {
            builder.addLocationRequest(locationRequest);
        }
        // Asks for the dialog to be shown whenever the settings need to change.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        googleApiClient,
                        builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case 0:
                        // location settings are already satisfied
                        break;
                    // Code 6 means the user can change the settings; any other status code is
                    // ignored, and no failure event is posted for it.
                    case 6:
                        // settings can be fixed by showing the resolution dialog
                        try {
                            Activity resolvingActivity = MainActivity.this;
                            if (status.hasResolution()) {
                                // The dialog result returns to onActivityResult under code 2. A
                                // send failure is swallowed and posts no failure event.
                                resolvingActivity.startIntentSenderForResult(status.getResolution().getIntentSender(), 2, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Error
                        }
                        break;
                }
            }
        });

        locationRequest = LocationRequest.create();

        locationRequest.setPriority(100);
        locationRequest.setNumUpdates(1);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Ads are shown in onStart and hidden in onStop unless the shared AdLifecycleManager is
        // disabled.
        AdLifecycleManager adLifecycleManager = AdLifecycleManager.getInstance(this);
        if (!adLifecycleManager.isDisabled) {
            adLifecycleManager.show(this);
        }
        // Watches external image media, including descendant URIs, only while the activity is
        // started; onStop unregisters the same observer.
        contentObserver.contextRef.get().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver.observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates end whenever the activity stops, so any fix still pending is dropped.
        stopLocationUpdates();
        AdLifecycleManager adLifecycleManager = AdLifecycleManager.getInstance(this);
        if (!adLifecycleManager.isDisabled) {
            adLifecycleManager.hide();
        }
        contentObserver.contextRef.get().getContentResolver().unregisterContentObserver(contentObserver.observer);
    }

    /**
     * Request codes: 1 resumes the fused updates, 0 reads the last known fix, 8 opens the image
     * picker, 3009 calls onReadStoragePermissionGranted, and 3011 calls
     * onWriteStoragePermissionGranted. The location requests ask only for fine location, but a
     * grant of either fine or coarse is accepted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // In this class only setupLocationClient asks with code 1, so the client and
                    // request here are the ones it built. Updates start only if that client is
                    // still connected.
                    if (googleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, weakLocationCallback);
                    }
                }
            }
        } else if (requestCode == 0) {
            // Code 0 comes from requestLastKnownLocation, which returned early without reading a
            // fix. This repeats its provider lookup and read now that the grant has arrived.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                Criteria crta = new Criteria();
                crta.setAccuracy(Criteria.ACCURACY_FINE);
                crta.setCostAllowed(false);
                String provider = locationManager.getBestProvider(crta, false);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    sendLocationToServer();
                } else {
                    postLocationFailure();
                }
            }
        } else if (requestCode == 8 && grantResults.length > 0) {
            // Code 8 opens the image picker only on a grant; a denial does nothing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) ImagePickerUtils.launchImagePicker(this);
        } else if (requestCode == 3009 && grantResults.length > 0) {
            // Only the first result is checked, since each storage request asks for one
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Read external storage permission has denied", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onReadStoragePermissionGranted();
            }
        } else if (requestCode == 3011 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Write external storage permission has denied", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onWriteStoragePermissionGranted();
            }
        }
    }

    /**
     * Reads the cached fix from the best provider that matches fine accuracy without cost, instead
     * of requesting a new fix. A null fix posts LocationFailedEvent.
     */
    private void requestLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria crta = new Criteria();
        crta.setAccuracy(Criteria.ACCURACY_FINE);
        crta.setCostAllowed(false);
        // enabledOnly is false, so the chosen provider may be one that is disabled.
        String provider = locationManager.getBestProvider(crta, false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Code 0 sends the answer to onRequestPermissionsResult, which finishes this read.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            AppPrefs.editor.putBoolean("location_permission_request", true).commit();
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            sendLocationToServer();
        } else {
            postLocationFailure();
        }
    }

    /**
     * Posts the fix on the app bus at once, then uploads it. HIGH priority selects the detailed
     * call, which also returns the city place; the other call only stores the coordinates after a
     * passing response.
     */
    private void sendLocationToServer() {
        FenrozaApp.bus.post(new LocationHolder(new LatLng(latitude, longitude)));

        // Nothing in this class sets useDetailedLocation back to false, so after one HIGH upload
        // the later uploads also take the detailed path.
        if (priority.equals(PRIORITY_HIGH)) {
            useDetailedLocation = true;
        }

        if (useDetailedLocation) {
            FenrozaApiClient.getApi().updateLastLocation(latitude.toString(), longitude.toString(), useDetailedLocation, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse r, Response response) {
                    // The body is read before the pass check but is used only inside it.
                    final JsonObject body = r.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(r, response)) {
                        // A passing body must carry show_my_feed, because get returns null for a
                        // missing key.
                        AppPrefs.editor.putBoolean("KEY_SHOW_MY_FEED", body.get("show_my_feed").getAsBoolean()).commit();
                        // Read before any write so that the comparison below sees the old id.
                        String previousPlaceId = AppPrefs.getPreferences().getString("KEY_CITY_PLACE_ID", "");
                        // A JSON null place leaves the stored city, id and coordinates untouched
                        // and posts no refresh event.
                        if (!(body.get("place") instanceof JsonNull)) {
                            JsonObject cityObj = body.getAsJsonObject("place");

                            String cityName = cityObj.get("name").getAsString();
                            String cityPlaceId = cityObj.get("id").getAsString();

                            AppPrefs.editor.putString("KEY_CITY_NAME", cityName).commit();
                            // AppPrefs.editor is shared, so these three puts stay pending until
                            // the single commit below writes them together.
                            AppPrefs.editor.putString("KEY_CITY_PLACE_ID", cityPlaceId);
                            // Coordinates are stored as float with about seven significant digits;
                            // for example, 37.7749295 is kept as roughly 37.77493.
                            AppPrefs.editor.putFloat("latitude", latitude.floatValue());
                            AppPrefs.editor.putFloat("longitude", longitude.floatValue());
                            AppPrefs.editor.commit();

                            // Posted on every passing response that carries a place, even when the
                            // place id has not changed.
                            FenrozaApp.bus.post(new LocationRefreshEvent());
                        }

                        // CityUpdatedEvent fires only when the stored place id differs from the
                        // one read before the call. An ApiError "place" leaves the id as it was,
                        // so no event fires.
                        if (!previousPlaceId.equals(AppPrefs.getPreferences().getString("KEY_CITY_PLACE_ID", ""))) {
                            FenrozaApp.bus.post(new CityUpdatedEvent());
                        }

                    } else {
                        // A rejected response and a network failure both post the same
                        // LocationRefreshEvent as a success with a place, plus a toast.
                        if (useDetailedLocation) {
                            FenrozaApp.bus.post(new LocationRefreshEvent());
                            FenrozaApp.showToast(getApplicationContext(), "Failed to updated location.");
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (useDetailedLocation) {
                        FenrozaApp.bus.post(new LocationRefreshEvent());
                        FenrozaApp.showToast(getApplicationContext(), "Failed to updated location. Check network connection.");
                    }
                }
            });
        } else {
            // Basic path: only the coordinates are sent, and they are stored only on a passing
            // response. A failed call leaves the previous values in place.
            FenrozaApiClient.getApi().updateLatLng(latitude.toString(), longitude.toString(), new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse r, Response response) {
                    if (FenrozaApiClient.isPassResponse(r, response)) {
                        AppPrefs.editor.putFloat("latitude", latitude.floatValue());
                        AppPrefs.editor.putFloat("longitude", longitude.floatValue());
                        AppPrefs.editor.commit();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Used for a null fix, a cancelled settings dialog, or location still off after the settings
     * screen.
     */
    private static void postLocationFailure() {
        FenrozaApp.bus.post(new LocationFailedEvent());
    }

    @Override
    public void onBackPressed() {
        // Normal back handling runs first and finishes this screen by default. For notification,
        // deep-link or share launches the home screen then opens with no transition.
        super.onBackPressed();
        if (shouldNavigateBack) {
            startActivity(ActivityNavigator.createHomeIntent(this));
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (audioManager != null) {
            // Audio is enabled only when no other music is playing and the user is unmuted; for
            // example, music already playing forces it off even for an unmuted user.
            if (!audioManager.isMusicActive() && AppPrefs.isUnmuted()) {
                AppPrefs.setAudioState(true);
            } else {
                AppPrefs.setAudioState(false);
            }
        }

        // key_is_offline mirrors current network availability and is rewritten at each lifecycle
        // step.
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            AppPrefs.editor.putBoolean("key_is_offline", true).commit();
        } else{
            AppPrefs.editor.putBoolean("key_is_offline", false).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so that the delayed check below sees false unless a resume follows.
        isResumed = false;
        // Mark the user offline if the app has not come back within a second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a pause followed by a resume 300 ms later sets isResumed back to true,
                // so no Offline is written. A pause with no resume within 1000 ms writes Offline.
                if (!isResumed && statusRef != null) {
                    statusRef.setValue("Offline");
                }
            }
        }, 1000L);
        // AppStateTracker moves to the background at once, unlike the database status, which waits
        // a second.
        AppStateTracker.setForeground(false);
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            AppPrefs.editor.putBoolean("key_is_offline", true).commit();
        } else {
            AppPrefs.editor.putBoolean("key_is_offline", false).commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the new intent for the deep-link read below and for any later
        // reads.
        setIntent(intent);
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            // Any exception while building or sending the deep link is logged to Crashlytics, the
            // link is dropped, and the activity carries on.
            try {
                String param = intentData.toString();
                ((FenrozaApp) getApplication()).getAppComponent().send(
                        new DeepLinkParser.DeepLinkBuilder().withUri(param).build());
            } catch (Exception e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the status write so that the delayed runnable from a recent onPause skips its
        // Offline write.
        isResumed = true;
        DatabaseReference ref = statusRef;
        if (ref != null) {
            // A failed write is logged rather than thrown, so the resume continues.
            try {
                ref.setValue("Online");
            } catch (Exception e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }
        if (audioManager != null) {
            if (!audioManager.isMusicActive() && AppPrefs.isUnmuted()) {
                AppPrefs.setAudioState(true);
            } else {
                AppPrefs.setAudioState(false);
            }
        }
        AppStateTracker.setForeground(true);
        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            AppPrefs.editor.putBoolean("key_is_offline", true).commit();
        } else {
            AppPrefs.editor.putBoolean("key_is_offline", false).commit();
        }
    }


    public final boolean requestLocationPermission(boolean forceRequest) {
        // Forced calls always proceed. Unforced calls proceed when permission is granted, or when
        // it is not granted and location_permission_request is unset. Example: forceRequest false,
        // no permission and the flag set return false without any prompt.
        return (forceRequest) ? handleLocationRequest(forceRequest) :
                (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ?
                        (AppPrefs.getPreferences().getBoolean("location_permission_request", false)) ?
                                false :
                                handleLocationRequest(forceRequest) :
                        handleLocationRequest(forceRequest);
    }

    /**
     * Returns true only when location is enabled; a lookup then starts through the fused client if
     * GPS is on, or through the cached fix otherwise. With location off, a forced call still
     * starts the fused client if GPS is on, or else opens the system location settings under code
     * 1234, and it returns false.
     */
    private boolean handleLocationRequest(boolean forceRequest) {
        boolean isRequested;
        if (LocationUtils.isLocationEnabled(this)) {
            isRequested = true;
            if (LocationUtils.isGpsEnabled(this))
                setupLocationClient(this);
            else
                requestLastKnownLocation();
        } else if (forceRequest) {
            isRequested = false;
            if (LocationUtils.isGpsEnabled(this))
                setupLocationClient(this);
            else
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1234);
        } else
            isRequested = false;
        return isRequested;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the location settings resolution dialog
            case 2:
                // Code 2 is the resolution dialog from setupLocationClient. Accepting rebuilds the
                // client to ask for a fix again, cancelling posts a failure, and any other result
                // does nothing.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setupLocationClient(this);
                        break;
                    case Activity.RESULT_CANCELED:
                        postLocationFailure();
                        break;
                }
                break;
            // result of the system location settings screen
            case 1234:
                // Code 1234 is the settings screen opened by handleLocationRequest. Its result
                // code is ignored and location is checked again directly; when location is on,
                // only the cached fix is read.
                if (LocationUtils.isLocationEnabled(this)) {
                    requestLastKnownLocation();
                } else {
                    postLocationFailure();
                }
                break;
        }
    }

    /**
     * End - Location Code
     */

    private MediaContentObserver contentObserver = new MediaContentObserver(this, this);

    private View headerView;
    /**
     * Stays 0 until the measurement posted in initScrollView runs.
     */
    public int headerHeight;
    /**
     * Last keyboard state reported by registerKeyboardListener, kept so that only changes are
     * reported.
     */
    public boolean isKeyboardVisible;
    /**
     * Taken from the launched_from_notification extra in onCreate, and false when that extra is
     * absent.
     */
    public boolean launchedFromNotification;

    @Override
    public void onDownMotionEvent(int scrollState) {
        // Each touch-down starts a fresh drag baseline.
        accumulatedScroll = 0;
        if (scrollState == ScrollState.UP) {
            showHeader();
        } else if (scrollState == ScrollState.DOWN) {
            // On DOWN the header hides only once the content has scrolled at least its height.
            // Example: with headerHeight 150, scrollY 100 shows it and scrollY 150 hides it.
            if (headerHeight <= scrollView.getCurrentScrollY()) {
                hideHeader();
            } else {
                showHeader();
            }
        }
    }

    /**
     * The scrollY at which the current drag began moving the header; the header offset is measured
     * from it.
     */
    private int accumulatedScroll = 0;

    @Override
    public void onScrollChanged(int scrollY, final boolean firstScroll, boolean dragging) {
        // Only drag callbacks move the header; scroll changes without dragging leave it where it
        // is.
        if (dragging) {
            if (firstScroll) {
                final float translationY = headerView.getTranslationY();
                // The baseline moves to the current position only when the header is not fully
                // hidden; a fully hidden header keeps the old baseline.
                if (-headerHeight < translationY) {
                    accumulatedScroll = scrollY;
                }
            }
            // Example: baseline 400 and scrollY 460 give -(460 - 400) = -60, moving the header up
            // 60 px. ScrollUtils.clamp bounds the value by -headerHeight.
            float headerOffset = ScrollUtils.clamp(-(scrollY - accumulatedScroll), -headerHeight);
            // Cancels any show or hide animation so that it cannot overwrite the position set from
            // the finger.
            headerView.animate().cancel();
            headerView.setTranslationY(headerOffset);
            onHeaderOffsetChanged(headerOffset);
        }


    }

    /**
     * Set in initScrollView; scrollToTop checks its concrete type.
     */
    private Scrollable scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the invite listener, which starts InviteActivity from this context after the
        // ad.
        context = this;
        // Registered here and unregistered in onDestroy.
        FenrozaApp.bus.registerForBus(this);

        AmplitudeClient amplitude = AmplitudeFactory.getInstance().getClient(this, getString(R.string.amplitude_key));

        Application app = getApplication();
        // Lifecycle callbacks are added to the application only when tracking is not already on
        // and the flag is set; registerActivityLifecycleCallbacks needs API 14.
        if (!amplitude.foregroundTrackingEnabled) {
            if (amplitude.hasFlag("enableForegroundTracking()") && Build.VERSION.SDK_INT >= 14) {
                app.registerActivityLifecycleCallbacks(new ForegroundTrackingCallbacks(amplitude));
            }
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // audioManager must be set before the first audio check, which reads isMusicActive.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (!audioManager.isMusicActive() && AppPrefs.isUnmuted()) {
            AppPrefs.setAudioState(true);
        } else {
            AppPrefs.setAudioState(false);
        }

        if (!FenrozaApiClient.isNetworkAvailable(getApplicationContext())) {
            AppPrefs.editor.putBoolean("key_is_offline", true).commit();
        } else{
            AppPrefs.editor.putBoolean("key_is_offline", false).commit();
        }
        Bundle extras = intent.getExtras();

        // A data URI is sent as a deep link before the launch source is examined.
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            try {
                String param = intentData.toString();
                ((FenrozaApp) getApplication()).getAppComponent().send(
                        new DeepLinkParser.DeepLinkBuilder().withUri(param).build());
            } catch (Exception e) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }

        // The launch source is decided by the first match: the notification extra (present even
        // when false), then a data URI, then a typed ACTION_SEND share. Each case sets
        // shouldNavigateBack.
        if (extras != null && extras.get("launched_from_notification") != null) {

            launchedFromNotification = extras.getBoolean("launched_from_notification");

            getClass().getName();

            if (extras.get("KEY_NOTIF_EVENT_NAME") != null) {
                String eventName = extras.getString("KEY_NOTIF_EVENT_NAME");
                if (eventName.length() > 0) {
                    String clickEventName = eventName + "_CLICK";
                }
            }

            if (extras.get("KEY_NOTIF_EVENT_LABEL") != null) {
                String eventLabel = extras.getString("KEY_NOTIF_EVENT_LABEL");
            }

            if (extras.get("KEY_NOTIF_CODE") != null) {
                int notifCode = extras.getInt("KEY_NOTIF_CODE");
            }


            // Only a true flag clears the active push state, its stored flag and the shown
            // notification, and checks the app version. A false flag only sets shouldNavigateBack.
            if (launchedFromNotification) {
                FenrozaApp.clearActivePushState();
                AppPrefs.editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", false);
                AppPrefs.editor.commit();
                FCMService.clearPushNotification(this);
                checkAppVersion();
            }
            shouldNavigateBack = true;
        } else if (intentData != null) {
            checkAppVersion();
            shouldNavigateBack = true;
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            checkAppVersion();
            shouldNavigateBack = true;
        }


        // Clears any translucent status flag that is already set; setTranslucentStatusBar can turn
        // it back on.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The status node is created at most once per instance, and only for a user id other than
        // "0" with KEY_GO_OFFLINE unset.
        if (statusRef == null && !AppPrefs.getUserId().equals("0") && !AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false)) {
            statusRef = FirebaseDatabase.getInstance().getReferenceFromUrl(FIREBASE_URL + "/users/" + AppPrefs.getUserId() + "/status");
            // onDisconnect is registered on the server before the Online write, so a dropped
            // connection turns the status back to Offline even with the app gone.
            statusRef.onDisconnect().setValue("Offline");
            statusRef.setValue("Online");
        }
        //Listen for changes in the connection state
        if (connectedRef == null) {
            // /.info/connected is the database's own connection-state node, and its listener is
            // called with true on each connect or reconnect.
            connectedRef = FirebaseDatabase.getInstance().getReferenceFromUrl(FIREBASE_URL + "/.info/connected");
            connectionListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = CustomClassMapper.convertToCustomClass(
                            snapshot.getValue(),
                            Boolean.class);
                    if (connected) {
                        if (statusRef != null) {
                            // A server-side onDisconnect write is used up when it fires, so each
                            // reconnect queues a new one. Online is restored only while a screen
                            // is resumed.
                            statusRef.onDisconnect().setValue("Offline");
                            if (MainActivity.isResumed)
                                statusRef.setValue("Online");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            };
            connectedRef.addValueEventListener(connectionListener);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty language code keeps the system locale. Otherwise the code stored by
        // applyLanguageChange is applied here, before any resource is loaded.
        String pickedLanguage = AppPrefs.getPreferences().getString("app_language_code", "");
        if (!pickedLanguage.isEmpty()) {
            Resources res = newBase.getResources();
            Configuration configuration = res.getConfiguration();
            Locale locale = new Locale(pickedLanguage);
            // On Android N and later the locale list is set as both the process default and the
            // configuration's list, and a new context is built from it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                newBase = newBase.createConfigurationContext(configuration);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, createConfigurationContext builds a separate context that carries
                // the locale.
                configuration.setLocale(locale);
                newBase = newBase.createConfigurationContext(configuration);
            } else {
                // Before API 17 the shared Resources are updated in place.
                configuration.locale = locale;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }

        // The locale-adjusted context is then wrapped for Calligraphy's font injection, so both
        // changes apply.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate, which always sets connectedRef.
        FenrozaApp.bus.unregisterForBus(this);
        connectedRef.removeEventListener(connectionListener);
        stopLocationUpdates();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume up marks the user as unmuted; the key still goes to super, so the system volume
        // changes as well.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AppPrefs.editor.putBoolean("UNMUTED", true).commit();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void checkAppVersion() {
        // Sends 324 to the authentication check and compares the same number with the response's
        // min_app_version.
        FenrozaApiClient.getApi().checkAuthentication(324, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // A passing response refreshes the push token registration and the saved user,
                    // then posts ConfigUpdatedEvent.
                    FirebaseTokenRegistrar.register(apiResponse);
                    AppPrefs.saveUser(apiResponse);
                    FenrozaApp.bus.post(new ConfigUpdatedEvent());
                }

                // The version gate runs for both passing and failing responses; for example, a
                // min_app_version of 330 opens ForceUpdateActivity and finishes this screen. A
                // failing response whose minimum is not above 324 logs the user out.
                if (324 < apiResponse.getAsJsonObject().get("min_app_version").getAsInt()) {
                    startActivity(new Intent(MainActivity.this, ForceUpdateActivity.class));
                    finish();
                } else if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    AppPrefs.logout(MainActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Registered with the fused location API in place of locationCallback, so the API holds only a
     * weak reference to the real listener. Once that listener is collected, fixes are dropped.
     */
    static final class WeakLocationCallback implements LocationListener {

        private final WeakReference<LocationListener> callbackRef;

        /**
         * Constructs a new wrapper for a LocationCallback.
         */
        WeakLocationCallback(LocationListener locationCallback) {
            callbackRef = new WeakReference<>(locationCallback);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (callbackRef.get() == null) {
            } else {
                callbackRef.get().onLocationChanged(location);
            }
        }
    }

    /**
     * One-shot: the first update, or a null location, is handled and then updates stop through
     * stopLocationUpdates.
     */
    private LocationListener locationCallback = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {
                // latitude and longitude must be set before sendLocationToServer, which reads
                // them.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                sendLocationToServer();
            } else {
                postLocationFailure();
            }
            stopLocationUpdates();
        }
    };

    /**
     * Must stay declared after locationCallback: field initializers run in order, and declaring
     * this first would wrap a null listener.
     */
    private WeakLocationCallback weakLocationCallback = new WeakLocationCallback(locationCallback);

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void showKeyboard(final EditText editTextView) {
        // Focus is requested before showSoftInput, which acts on the focused view.
        editTextView.requestFocus();
        editTextView.setFocusableInTouchMode(true);
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editTextView, 0);
    }

    public void bindBackButton() {
        // Does nothing on layouts without R.id.back_button. Clicks go through goBack to
        // onBackPressed, including its home navigation.
        View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    public void goBack() {
        onBackPressed();
    }

    /**
     * Works depth first: children are cleared before the group removes them, and each background
     * drawable drops its callback to its view.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public final void scrollToTop() {
        showHeader();
        if (scrollView != null && scrollView instanceof AbsListView) {
            // Long jumps are shortened: past row 5 the list is first placed at row 5, so the
            // smooth scroll covers at most 5 rows. Example: a first visible row of 200 jumps to
            // row 5 and then scrolls to 0.
            if (((AbsListView) scrollView).getFirstVisiblePosition() > 5)
                ((AbsListView) scrollView).setSelection(5);
            ((AbsListView) scrollView).smoothScrollToPosition(0);
        }
        // A RecyclerView scrolls smoothly the whole way, with no jump.
        if (scrollView instanceof RecyclerView)
            ((RecyclerView) scrollView).smoothScrollToPosition(0);
    }

    public final void useHighAccuracyLocation() {
        // HIGH priority makes the next upload use the detailed call; the forced request starts a
        // lookup whatever the earlier permission answer.
        this.priority = PRIORITY_HIGH;
        this.requestLocationPermission(true);
    }

    public final void checkServerMaintenance() {
        FenrozaApiClient.getOpsApi().getConfigurations(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse r, Response response) {

                if (FenrozaApiClient.isPassResponse(r, response)) {
                    JsonObject body = r.getAsJsonObject();
                    JsonObject config = body.getAsJsonObject("configurations");
                    // server_maintenance is compared with the string "true". Any other value, a
                    // failing response or a network error leaves the screen open.
                    String state = config.get("server_maintenance").getAsString();
                    if (state.equals("true")) {
                        startActivity(new Intent(MainActivity.this, ServerMaintenanceActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    public final void applyLanguageChange() {
        if (selectedLanguage == null) return;
        // Stored first so that attachBaseContext applies the language to screens created later;
        // setLocale then updates this activity's current resources.
        AppPrefs.editor.putString("app_language_code", selectedLanguage.getLanguageCode()).commit();
        setLocale(selectedLanguage.getLanguageCode());

    }

    public final void setLocale(String localeName) {
        if (!localeName.isEmpty()) {
            Locale myLocale = new Locale(localeName);
            // A fresh Configuration carrying only the locale is applied to the base context's
            // resources; an empty name changes nothing.
            Configuration conf = new Configuration();
            conf.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public final void registerFcmToken() {
        // Registration is skipped unless Play services report SUCCESS, and the server's response
        // is not checked.
        int isGoogleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS ? 1 : 0;
        if (isGoogleAvailable == 1) {
            // The token is read from the KEY_FCM_TOKEN preference, not fetched fresh.
            String token = AppPreferences.getPreferences().getString("KEY_FCM_TOKEN", "");
            FenrozaApiClient.getApi().registerGcmDevice(token, "fcm", new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public final void setTranslucentStatusBar(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // With bits set to FLAG_TRANSLUCENT_STATUS, turning on ORs it into the window
                // flags and turning off ANDs them with its complement, leaving all other flags as
                // they were.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    public final void setFullScreenFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setFlags with the same value and mask turns FLAG_LAYOUT_NO_LIMITS on without
            // touching other flags; nothing here turns it off.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Returns false and starts the request (code 3011) when write storage is not granted. The
     * grant then arrives as onWriteStoragePermissionGranted.
     */
    public boolean checkStoragePermission() {
        boolean result = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            result = false;
        }

        return result;
    }

    /**
     * Code 3011 is answered in onRequestPermissionsResult, with a toast on denial or
     * onWriteStoragePermissionGranted on a grant.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3011);
    }

    public final void openInvite() {
        // ads_on_invite_icon defaults to true. The first invite tap shows an interstitial and
        // opens InviteActivity when it finishes, then clears the flag so later taps open the
        // screen directly.
        if (AppPrefs.getPreferences().getBoolean("ads_on_invite_icon", true)) {
            AdsManager.AdEventListener adEventListener = new AdsManager.AdEventListener() {
                @Override
                public void onBannerLoaded() {

                }

                @Override
                public void onInterstitialShown() {
                    AdsManager.trackAdLocation("Header Invite Icon");
                }

                @Override
                public void onInterstitialFinished() {
                    FenrozaApp.logEvent("Clicked on Invite Icon");
                    Intent intent = new Intent(context, InviteActivity.class);
                    startActivity(intent);
                    AppPrefs.editor.putBoolean("ads_on_invite_icon", false).commit();
                }

                @Override
                public void onAdFailed() {

                }
            };
            AdsManager.showInterstitial(adEventListener);
        } else {
            FenrozaApp.logEvent("Clicked on Invite Icon");
            startActivity(new Intent(MainActivity.this, InviteActivity.class));
        }
    }

    public final void openLanguagePicker(final String source) {
        // Every source other than "Setting Screen" shows an interstitial first and opens the
        // picker when it finishes; the source string is also the ad location that is tracked.
        if (!source.equals("Setting Screen")) {
            AdsManager.AdEventListener adEventListener = new AdsManager.AdEventListener() {
                @Override
                public void onBannerLoaded() {

                }

                @Override
                public void onInterstitialShown() {
                    AdsManager.trackAdLocation(source);
                }

                @Override
                public void onInterstitialFinished() {
                    // The picker receives the change-language flag and the source in both
                    // branches.
                    Intent intent = new Intent(MainActivity.this, PickYourLanguageActivity.class);
                    intent.putExtra("KEY_IS_FOR_CHANGE_LANGUAGE", true);
                    intent.putExtra("KEY_SOURCE", source);
                    startActivity(intent);
                }

                @Override
                public void onAdFailed() {

                }
            };
            AdsManager.showInterstitial(adEventListener);
        } else {
            Intent intent = new Intent(MainActivity.this, PickYourLanguageActivity.class);
            intent.putExtra("KEY_IS_FOR_CHANGE_LANGUAGE", true);
            intent.putExtra("KEY_SOURCE", source);
            startActivity(intent);
        }
    }
}
