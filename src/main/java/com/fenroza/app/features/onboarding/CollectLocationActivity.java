/*
 * Runs one onboarding step, and the launching intent picks which one: with a "location" extra it
 * asks for a city, otherwise for a profile photo. City text passes through a text watcher that
 * queries place autocomplete. A suggestion tap or an EventBus location event fills cityName and
 * cityPlaceId, and the next or skip tap sends them to updateUserCity before moving on. The photo
 * step runs picker, cropper and a base64 upload through onActivityResult, and enables next once
 * the server accepts the upload. cityName, cityPlaceId and isCitySelected are shared by the
 * watcher, the adapter, both event handlers and the click listeners, while the women-only and
 * private-mode toggles flip their icons at once and store preferences only after a passing reply.
 */
package com.fenroza.app.features.onboarding;

import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ApiResponse;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.ApiClients;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CityUpdatedEvent;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.LocationHolder;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.LocationRefreshEvent;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.ImageCropperActivity;
import com.fenroza.app.custom.picker.DatePicker;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.Switch;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Onboarding screen that collects either the user's city (when the launching intent has a
 * "location" extra) or a profile photo (otherwise). Both paths end in openNextScreen,
 * which starts the next screen and finishes this one.
 */
public class CollectLocationActivity extends MainActivity {
    View cityLayout;
    EditText citySearchBox;
    ListView suggestionsList;
    View photoLayout;
    View addProfilePicFrame;
    String profilePicUrl;
    NativeBannerAdView adView;
    private LinearLayout womenPrivateLayout;
    LinearLayout womenModeLayout;
    private ImageView privateModeImage;
    ImageView womenModeImage;
    FenrozaLoaderView loaderView;
    RelativeLayout loaderContainer;
    private Switch photoPrivacySwitch;
    String screenName;
    ViewFlipper viewFlipper;
    LinearLayout nextButton;
    TextView skipText;
    TextView changeLaterText;
    View dobLayout;
    DatePicker datePicker;
    /**
     * Set true when a GPS or stored-place event fills the box. While it is true, the text watcher
     * neither clears cityName nor queries autocomplete, and only emptying the box sets it back to
     * false.
     */
    boolean isCitySelected = false;
    /**
     * These stay -1 until the date picker reports a change; age is then recomputed in whole years
     * on each change.
     */
    int selectedYear = -1;
    int selectedMonth = -1;
    int selectedDay = -1;
    int age = 0;
    String gender = "";
    /**
     * An empty string means no place. A suggestion tap, the geocode reply or the stored place
     * reference fills these, and the next and skip handlers read them.
     */
    String cityPlaceId = "";
    String cityName = "";
    /**
     * These preference flags are read once, when the activity instance is constructed, so later
     * preference changes are not seen by this instance.
     */
    boolean skipOnboardingDob = AppPrefs.getPreferences().getBoolean("KEY_SKIP_ONBOARDING_DOB", false);
    /**
     * Starts false; showCurrentStep shows the skip link on the photo step only when this is true.
     */
    boolean skipPhotoAllowed = false;
    boolean skipOnboardingLocation = AppPrefs.getPreferences().getBoolean("KEY_SKIP_ONBOARDING_LOCATION", false);
    boolean stopOnboardingDob = AppPrefs.getPreferences().getBoolean("KEY_STOP_ONBOARDING_DOB", false);
    boolean stopOnboardingPhoto = AppPrefs.getPreferences().getBoolean("KEY_STOP_ONBOARDING_PHOTO", false);
    boolean stopOnboardingLocation = AppPrefs.getPreferences().getBoolean("KEY_STOP_ONBOARDING_LOCATION", false);
    boolean stopOnboardingWomenPrivacy = AppPrefs.getPreferences().getBoolean("KEY_STOP_ONBOARDING_WOMEN_PRIVACY", false);
    boolean hasFacebookId = AppPrefs.getPreferences().getString("facebook_id", "").length() > 0;
    boolean isDobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
    boolean isLocationSkip = AppPrefs.getPreferences().getBoolean("KEY_IS_LOCATION_SKIP", false);
    String savedString = AppPrefs.getSavedString();
    /**
     * Counts crop results handed to the upload step, including ones whose image could not be
     * converted. The upload failure paths reveal the skip link once this reaches 2.
     */
    int uploadAttempts = 0;

    /**
     * Lists the "predictions" array of one autocomplete reply, one SuggestionView per prediction.
     * Each reply builds a new adapter rather than updating the array of an existing one.
     */
    public final class PlacesAdapter extends BaseAdapter {
        public JsonArray suggestions;

        /**
         * Row view that keeps the prediction it shows, so a tap reads the place id and main text
         * from the same JSON object whose description is on screen.
         */
        final class SuggestionView extends LinearLayout implements View.OnClickListener {
            JsonObject prediction;
            TextView textView;
            private View itemView;
            ImageView iconView;

            public SuggestionView(Context context) {
                super(context);
                // Inflating with this as the root attaches the card layout inside this
                // LinearLayout, so the inner views are looked up through itemView.
                itemView = LayoutInflater.from(context).inflate(R.layout.autosuggest_cardview, this);
                textView = (TextView) itemView.findViewById(R.id.textview_autosuggest_text);
                iconView = (ImageView) itemView.findViewById(R.id.imageview_autosuggest_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Reads place_id and structured_formatting.main_text; getAsJsonPrimitive returns
                // null for a missing key, so a prediction without either throws on the chained
                // getAsString. Setting the box text below runs the text watcher, which finds the
                // box equal to cityName, so it keeps the choice, sends no new query and enables
                // next for names over two characters.
                cityPlaceId = prediction.getAsJsonPrimitive("place_id").getAsString();
                cityName = prediction.getAsJsonObject("structured_formatting").getAsJsonPrimitive("main_text").getAsString();
                prediction.getAsJsonPrimitive("description").getAsString();
                citySearchBox.setText(cityName);
                hideKeyboard();
                setNextEnabled(true);
                // An empty adapter plus GONE removes the old predictions, so the list does not
                // come back showing stale rows.
                PlacesAdapter placesAdapter = new PlacesAdapter(new JsonArray());
                suggestionsList.setAdapter(placesAdapter);
                suggestionsList.setVisibility(View.GONE);
                HashMap map = new HashMap();
                map.put("input_type", "auto suggestion");
                FenrozaApp.logEvent("City_Selection", map);
            }
        }

        /**
         * Keeps the given array by reference; getCount and getItem read it directly, so it must
         * not be null.
         */
        public PlacesAdapter(JsonArray jsonArray) {
            suggestions = jsonArray;
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which is why hasStableIds returns false: ids shift
            // whenever a new reply replaces the adapter.
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SuggestionView suggestionView;
            // Reuses the row the list passes back. The cast holds because this adapter only ever
            // creates SuggestionView rows.
            if (view == null) {
                suggestionView = new SuggestionView(CollectLocationActivity.this);
            } else {
                suggestionView = (SuggestionView) view;
            }
            JsonObject jsonObject = (JsonObject) getItem(position);
            // The prediction is rebound on every call, so a tap on a recycled row uses the object
            // it now shows, not the one it was first built for.
            suggestionView.prediction = jsonObject;
            suggestionView.textView.setText(jsonObject.getAsJsonPrimitive("description").getAsString());
            suggestionView.iconView.setVisibility(View.VISIBLE);
            suggestionView.iconView.setImageResource(R.drawable.location_icon_grey);
            return suggestionView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.collect_new_user_details_activity);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        skipText = (TextView) findViewById(R.id.tv_skip);
        changeLaterText = (TextView) findViewById(R.id.tv_change_later);
        nextButton = (LinearLayout) findViewById(R.id.ll_next);
        photoPrivacySwitch = (Switch) findViewById(R.id.photo_privacy_switch_colllect_user_details_switch);
        Typeface boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf");
        dobLayout = findViewById(R.id.ll_dob);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        // The latest allowed date is today minus 15 years, and the picker opens one year before
        // that: on a device in year N it starts at N-16 with today's month and day.
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.YEAR, -15);
        loaderView = (FenrozaLoaderView) findViewById(R.id.loader);
        loaderContainer = (RelativeLayout) findViewById(R.id.loader_view);
        datePicker.setMaxDate(instance.getTimeInMillis());
        datePicker.updateDate(instance.get(Calendar.YEAR) - 1, instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        datePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public final void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;
                Calendar now = Calendar.getInstance();
                // Age is the year difference, less one when this year's birthday is still ahead.
                // For example, a picked year N-20 with month 6 day 10, while now is month 6 day 5,
                // gives 20 and then 19.
                age = now.get(Calendar.YEAR) - selectedYear;
                // The birthday has not come yet this year
                if (now.get(Calendar.MONTH) < selectedMonth
                        || (now.get(Calendar.MONTH) == selectedMonth && now.get(Calendar.DATE) < selectedDay)) {
                    age--;
                }
                // Any date change enables next, which also hides the skip link through
                // setNextEnabled.
                setNextEnabled(true);
            }
        });
        cityLayout = findViewById(R.id.ll_city);
        citySearchBox = (EditText) findViewById(R.id.edittext_city_search_box);
        Typeface cityTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        citySearchBox.setTypeface(cityTypeface);
        suggestionsList = (ListView) findViewById(R.id.listview_autosuggestion_results);
        findViewById(R.id.iv_pick_gps_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                useHighAccuracyLocation();
            }
        });
        citySearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String trim = citySearchBox.getText().toString().trim();
                // Editing a picked suggestion into other text drops it, so next sends the typed
                // city. A GPS city stays, as the place event shows it as "City, Country", and so
                // does a restored place id, which comes with no name.
                if (!isCitySelected && !"".equals(cityName) && !trim.equals(cityName)) {
                    cityPlaceId = "";
                    cityName = "";
                }
                // Autocomplete runs only for free text: no event has marked a selection, no name
                // is kept, and the trimmed text has at least three characters. "Pu" sends nothing
                // and "Pun" sends one query; each further keystroke sends another, and each reply
                // replaces the list.
                if (!isCitySelected && "".equals(cityName) && trim.length() > 2) {
                    Callback autocompleteCallback = new Callback() {
                        // A failed query leaves the list as it currently is.
                        @Override
                        public final void failure(RetrofitError retrofitError) {
                        }

                        @Override
                        public final void success(Object obj, Response response) {
                            JsonObject result = ((ApiResponse) obj).getAsJsonObject();
                            // An error_message in the reply is reported, but the predictions array
                            // is still read and shown.
                            if (result.has("error_message")) {
                                FenrozaApiClient.reportIssue("AUTO_COMPLETE_CITIES_FAIL", result.toString());
                            }
                            PlacesAdapter placesAdapter = new PlacesAdapter(result.getAsJsonArray("predictions"));
                            suggestionsList.setVisibility(View.VISIBLE);
                            suggestionsList.setAdapter(placesAdapter);
                        }
                    };
                    ApiClients.getMapsApi().autocompleteCities(trim, autocompleteCallback);
                }
                // Emptying the box clears the selection flag and the place and disables next.
                // Lengths of one or two characters leave next in whatever state it was.
                if (trim.length() == 0) {
                    isCitySelected = false;
                    cityPlaceId = "";
                    cityName = "";
                    setNextEnabled(false);
                } else if (trim.length() > 2) {
                    // From three characters on, next is shown and enabled even without a picked
                    // suggestion, so typed text alone can be submitted.
                    nextButton.setVisibility(View.VISIBLE);
                    setNextEnabled(true);
                }
            }
        });
        photoLayout = findViewById(R.id.ll_photo);
        addProfilePicFrame = findViewById(R.id.add_profile_pic_frame);
        addProfilePicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The skip link hides as soon as the user tries to add a photo.
                skipText.setVisibility(View.GONE);
                FenrozaApp.logEvent("Tapped to upload profile photo");
                // checkSelfPermission returns 0 when permission is granted. Without CAMERA, this
                // tap only requests it with code 8 and does not open the picker.
                if (ActivityCompat.checkSelfPermission(CollectLocationActivity.this, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(CollectLocationActivity.this, new String[]{"android.permission.CAMERA"}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(CollectLocationActivity.this);
                }
            }
        });
        // Same steps as the frame above, without the analytics event; the tap-to-upload label
        // below repeats them too.
        findViewById(R.id.profile_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                skipText.setVisibility(View.GONE);
                if (ActivityCompat.checkSelfPermission(CollectLocationActivity.this, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(CollectLocationActivity.this, new String[]{"android.permission.CAMERA"}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(CollectLocationActivity.this);
                }
            }
        });
        findViewById(R.id.tap_to_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                skipText.setVisibility(View.GONE);
                if (ActivityCompat.checkSelfPermission(CollectLocationActivity.this, "android.permission.CAMERA") != 0) {
                    ActivityCompat.requestPermissions(CollectLocationActivity.this, new String[]{"android.permission.CAMERA"}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(CollectLocationActivity.this);
                }
            }
        });
        womenModeLayout = (LinearLayout) findViewById(R.id.user_setting_fragment_women_mode_ll);
        womenPrivateLayout = (LinearLayout) findViewById(R.id.user_setting_fragment_women_private_ll);
        womenModeImage = (ImageView) findViewById(R.id.user_account_women_mode_image_view);
        privateModeImage = (ImageView) findViewById(R.id.user_account_private_mode_image_view);
        gender = AppPrefs.getPreferences().getString("gender", "");
        // The women-only and private rows are made visible only for a stored gender of "female".
        // Their click listeners below are attached regardless.
        if ("female".equals(gender)) {
            womenModeLayout.setVisibility(View.VISIBLE);
            womenPrivateLayout.setVisibility(View.VISIBLE);
            // Defaults are discover-everyone on and private mode off. When private mode is on, the
            // women-only icon starts disabled and its row at half alpha, the same state the
            // private toggle sets below.
            boolean discoverEveryone = AppPrefs.getPreferences().getBoolean("settings_discover_everyone", true);
            boolean privateMode = AppPrefs.getPreferences().getBoolean("KEY_IS_PRIVATE_MODE", false);
            setPrivateModeIcon(privateMode);
            setWomenModeIcon(discoverEveryone);
            if (privateMode) {
                womenModeImage.setEnabled(false);
                womenModeLayout.setAlpha(0.5f);
            }
        }
        womenModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The icon flips first and the request follows; the failure callback flips it
                // back. The preference changes only on a passing reply, and the next tap picks its
                // direction from that preference, not from the icon.
                if (AppPrefs.getPreferences().getBoolean("settings_discover_everyone", true)) {
                    setWomenModeIcon(false);
                    Callback genderCallback = new Callback() {
                        @Override
                        public final void failure(RetrofitError retrofitError) {
                            setWomenModeIcon(true);
                        }

                        @Override
                        public final void success(Object obj, Response response) {
                            if (FenrozaApiClient.isPassResponse((ApiResponse) obj, response)) {
                                AppPrefs.editor.putBoolean("settings_discover_everyone", false);
                                AppPrefs.editor.commit();
                            }
                        }
                    };
                    // "GENDER" turns women-only on; only this direction is logged and flushed.
                    FenrozaApiClient.getApi().setDiscoverSettings("GENDER", genderCallback);
                    FenrozaApp.logEvent("Set_Onbd_Women_Only_Mode");
                    FenrozaApp.flushEvents();
                    return;
                }
                setWomenModeIcon(true);
                Callback everyoneCallback = new Callback() {
                    @Override
                    public final void failure(RetrofitError retrofitError) {
                        setWomenModeIcon(false);
                    }

                    @Override
                    public final void success(Object obj, Response response) {
                        if (FenrozaApiClient.isPassResponse((ApiResponse) obj, response)) {
                            AppPrefs.editor.putBoolean("settings_discover_everyone", true);
                            AppPrefs.editor.commit();
                        }
                    }
                };
                // "EVERYONE" turns women-only off, again with the icon set before the reply
                // arrives.
                FenrozaApiClient.getApi().setDiscoverSettings("EVERYONE", everyoneCallback);
            }
        });
        privateModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Turning private mode off re-enables the women-only icon at once, and turning it
                // on disables and dims it. Each failure callback restores both the private icon
                // and the women-only state from before the tap.
                if (AppPrefs.getPreferences().getBoolean("KEY_IS_PRIVATE_MODE", false)) {
                    setPrivateModeIcon(false);
                    Callback privateOffCallback = new Callback() {
                        @Override
                        public final void failure(RetrofitError retrofitError) {
                            setPrivateModeIcon(true);
                            womenModeImage.setEnabled(false);
                            womenModeLayout.setAlpha(0.5f);
                        }

                        @Override
                        public final void success(Object obj, Response response) {
                            ApiResponse apiResponse = (ApiResponse) obj;
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                AppPrefs.editor.putBoolean("KEY_IS_PRIVATE_MODE", false);
                                AppPrefs.editor.commit();
                            }
                        }
                    };
                    FenrozaApiClient.getApi().setPrivateMode("OFF", privateOffCallback);
                    womenModeImage.setEnabled(true);
                    womenModeLayout.setAlpha(1.0f);
                    return;
                }
                setPrivateModeIcon(true);
                Callback privateOnCallback = new Callback() {
                    @Override
                    public final void failure(RetrofitError retrofitError) {
                        setPrivateModeIcon(false);
                        womenModeImage.setEnabled(true);
                        womenModeLayout.setAlpha(1.0f);
                    }

                    @Override
                    public final void success(Object obj, Response response) {
                        ApiResponse apiResponse = (ApiResponse) obj;
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            AppPrefs.editor.putBoolean("KEY_IS_PRIVATE_MODE", true);
                            AppPrefs.editor.commit();
                        }
                    }
                };
                FenrozaApiClient.getApi().setPrivateMode("ON", privateOnCallback);
                womenModeImage.setEnabled(false);
                womenModeLayout.setAlpha(0.5f);
                FenrozaApp.logEvent("Set_Onbd_Private_Mode");
                FenrozaApp.flushEvents();
            }
        });
        nextButton = (LinearLayout) findViewById(R.id.ll_next);
        ((ViewGroup) findViewById(R.id.root_view)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Handler handler = new Handler();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PixelUtils.toPixels(getBaseContext(), 200), PixelUtils.toPixels(getApplicationContext(), 2));
        layoutParams.gravity = Gravity.START;
        // On the city step, this commits the box text as "location", shows the loader with an
        // "Adding you to ..." message, and falls back to the typed text when no place was picked.
        // The place id is stored even when it is empty. updateUserCity is sent only for a
        // non-empty cityName, and only a passing reply moves on. On the photo step, it marks the
        // user onboarded and moves on at once.
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.logEvent("Succesfully uploaded profile photo");
                if (getIntent().hasExtra("location")) {
                    AppPrefs.editor.putString("location", citySearchBox.getText().toString()).commit();
                    TextView textView = (TextView) findViewById(R.id.create_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
                    textView.setText("Adding you to " + citySearchBox.getText().toString().trim() + " group...");
                    loaderContainer.setVisibility(View.VISIBLE);
                    // A city that was typed with no suggestion picked: " Springfield " gives
                    // cityName "Springfield" while cityPlaceId stays empty.
                    if ("".equals(cityName)) {
                        cityName = citySearchBox.getText().toString().trim();
                    }
                    AppPrefs.editor.putString("KEY_CITY_PLACE_REFERENCE", cityPlaceId);
                    AppPrefs.editor.commit();
                    if (!"".equals(cityName)) {
                        Callback updateCityCallback = new Callback() {
                            @Override
                            public final void failure(RetrofitError retrofitError) {
                                FenrozaApp.showToast(CollectLocationActivity.this, "Oops...Something went wrong!");
                            }

                            @Override
                            public final void success(Object obj, Response response) {
                                ApiResponse apiResponse = (ApiResponse) obj;
                                // A passing reply must carry show_my_feed as a boolean, or
                                // getAsBoolean throws before the screen changes. CityUpdatedEvent
                                // is posted before openNextScreen.
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    boolean showMyFeed = apiResponse.getAsJsonObject().getAsJsonPrimitive("show_my_feed").getAsBoolean();
                                    AppPrefs.editor.putBoolean("KEY_SHOW_MY_FEED", showMyFeed).commit();
                                    FenrozaApp.bus.post(new CityUpdatedEvent());
                                    // finish only schedules the close, so the loader calls after
                                    // it still run on this instance.
                                    openNextScreen();
                                    loaderView.stopAnimation();
                                    loaderContainer.setVisibility(View.GONE);
                                }
                            }
                        };
                        StringBuilder sb = new StringBuilder("updateCity: ");
                        sb.append(cityPlaceId);
                        sb.append(":");
                        sb.append(cityName);
                        FenrozaApiClient.getApi().updateUserCity(cityPlaceId, cityName, updateCityCallback);
                    }
                } else {
                    AppPrefs.editor.putBoolean("is_onboarded", true).commit();
                    openNextScreen();
                }
            }
        };
        // Performs the same steps as the next button. A skip on the city step therefore still
        // saves the box text and sends updateUserCity whenever any text was typed.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (getIntent().hasExtra("location")) {
                    AppPrefs.editor.putString("location", citySearchBox.getText().toString()).commit();
                    TextView textView = (TextView) findViewById(R.id.create_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
                    textView.setText("Adding you to " + citySearchBox.getText().toString().trim() + " group...");
                    loaderContainer.setVisibility(View.VISIBLE);
                    if ("".equals(cityName)) {
                        cityName = citySearchBox.getText().toString().trim();
                    }
                    AppPrefs.editor.putString("KEY_CITY_PLACE_REFERENCE", cityPlaceId);
                    AppPrefs.editor.commit();
                    if (!"".equals(cityName)) {
                        Callback updateCityCallback = new Callback() {
                            @Override
                            public final void failure(RetrofitError retrofitError) {
                                FenrozaApp.showToast(CollectLocationActivity.this, "Oops...Something went wrong!");
                            }

                            @Override
                            public final void success(Object obj, Response response) {
                                ApiResponse apiResponse = (ApiResponse) obj;
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    boolean showMyFeed = apiResponse.getAsJsonObject().getAsJsonPrimitive("show_my_feed").getAsBoolean();
                                    AppPrefs.editor.putBoolean("KEY_SHOW_MY_FEED", showMyFeed).commit();
                                    FenrozaApp.bus.post(new CityUpdatedEvent());
                                    openNextScreen();
                                    loaderView.stopAnimation();
                                    loaderContainer.setVisibility(View.GONE);
                                }
                            }
                        };
                        StringBuilder sb = new StringBuilder("updateCity: ");
                        sb.append(cityPlaceId);
                        sb.append(":");
                        sb.append(cityName);
                        FenrozaApiClient.getApi().updateUserCity(cityPlaceId, cityName, updateCityCallback);
                    }
                } else {
                    AppPrefs.editor.putBoolean("is_onboarded", true).commit();
                    openNextScreen();
                }
            }
        });
        nextButton.setOnClickListener(nextClickListener);
        // Next starts disabled until a date, city text, geocoded city or accepted upload enables
        // it.
        setNextEnabled(false);
        // The flipper is put on child 1 first. showCurrentStep then sets the header text, icon, button
        // label and visible layout from the intent.
        viewFlipper.setDisplayedChild(1);
        showCurrentStep();
        // The switch is checked before the listener is attached, so this starting state sends no
        // request. Checked maps to private "OFF" and unchecked to "ON".
        photoPrivacySwitch.setChecked(true);
        photoPrivacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both callbacks ignore the outcome, so the switch stays where the user left it
                // even when the request fails.
                if (isChecked) {
                    Callback privacyOffCallback = new Callback() {
                        @Override
                        public final void failure(RetrofitError retrofitError) {
                        }

                        @Override
                        public final void success(Object obj, Response response) {
                        }
                    };
                    FenrozaApiClient.getApi().setProfilePicPrivate("OFF", privacyOffCallback);
                    return;
                }
                FenrozaApp.flushEvents();
                FenrozaApp.logEvent("Onbrd_Photo_Private");
                Callback privacyOnCallback = new Callback() {
                    @Override
                    public final void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public final void success(Object obj, Response response) {
                    }
                };
                FenrozaApiClient.getApi().setProfilePicPrivate("ON", privacyOnCallback);
            }
        });
        adView = (NativeBannerAdView) findViewById(R.id.adView);
        // Loads the banner with the ad unit from resources, a null second argument and the screen
        // label used for this step.
        adView.load(getResources().getString(R.string.native_banner_ad_unit_profile_pic), null, "Upload Profile Pic Screen");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored without a
        // change to the UI.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 71) {
            // The image counts as from the camera when no intent or no data Uri came back, or when
            // the action is ACTION_IMAGE_CAPTURE; otherwise it counts as from the gallery.
            boolean fromCamera = intent == null || intent.getData() == null || (intent.getAction() != null && intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
            HashMap map = new HashMap();
            if (fromCamera) {
                map.put("source", "camera");
            } else {
                map.put("source", "gallery");
            }
            FenrozaApp.logEvent("Upload_Photo", map);
            Intent cropIntent = new Intent(this, ImageCropperActivity.class);
            cropIntent.setData(ImagePickerUtils.getImageUriFromResult(this, intent));
            // Fixed aspect of 320 by 320 makes the crop square; its result returns here with
            // request code 73.
            cropIntent.putExtra("ar_fixed", true);
            cropIntent.putExtra("ar_x", 320);
            cropIntent.putExtra("ar_y", 320);
            startActivityForResult(cropIntent, 73);
        } else if (requestCode == 73) {
            final Uri imageUriFromResult = ImagePickerUtils.getImageUriFromResult(this, intent);
            // A null result means the cropped image could not be converted: the user only sees a
            // toast, while uploadAttempts still counts this try.
            String bitmapToBase64 = ImagePickerUtils.bitmapToBase64(this, imageUriFromResult);
            uploadAttempts++;
            if (bitmapToBase64 == null) {
                Toast.makeText(getApplicationContext(), R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            } else {
                // These lines run just before the upload is handed off. The local image, loader and
                // grey circle show until a callback swaps in the pink circle on success or hides the
                // loader on failure.
                findViewById(R.id.add_profile_pic).setVisibility(View.GONE);
                findViewById(R.id.fenroza_loader).setVisibility(View.VISIBLE);
                findViewById(R.id.grey_circle).setVisibility(View.VISIBLE);
                findViewById(R.id.pink_circle).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.profile_pic)).setImageURI(imageUriFromResult);
                // The catches cover only building and handing off the request. An OutOfMemoryError
                // or an exception thrown here takes the same UI path as a network failure, with
                // the error kind in the event.
                try {
                    FenrozaApiClient.getApi().uploadProfilePic(bitmapToBase64, false, new Callback() {
                        @Override
                        public final void failure(RetrofitError retrofitError) {
                            CrashlyticsCore.getInstance().logException(retrofitError);
                            HashMap map = new HashMap();
                            map.put("photo status", "false");
                            map.put("error", "api_fail");
                            // Skip appears from the second try on: after a first failure
                            // uploadAttempts is 1 and skip stays hidden, and a second failed
                            // upload makes it 2 and shows skip.
                            if (uploadAttempts >= 2) {
                                skipText.setVisibility(View.VISIBLE);
                            }
                            findViewById(R.id.fenroza_loader).setVisibility(View.GONE);
                            FenrozaApp.logEvent("Photo_Selection", map);
                            findViewById(R.id.grey_circle).setVisibility(View.VISIBLE);
                            findViewById(R.id.pink_circle).setVisibility(View.GONE);
                        }

                        @Override
                        public final void success(Object obj, Response response) {
                            ApiResponse apiResponse = (ApiResponse) obj;
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                setNextEnabled(true);
                                // Scans every entry in profile_pictures. Each entry marked
                                // is_default is downloaded, and the last such entry stays in
                                // profilePicUrl; an empty array skips the scan.
                                JsonArray profilePictures = apiResponse.getAsJsonObject().getAsJsonArray("profile_pictures");
                                if (profilePictures.size() > 0) {
                                    for (int index = 0; index < profilePictures.size(); index++) {
                                        JsonObject picture = (JsonObject) profilePictures.get(index);
                                        if (picture.getAsJsonPrimitive("is_default").getAsBoolean()) {
                                            profilePicUrl = picture.getAsJsonPrimitive("profile_picture").getAsString();
                                            AppPrefs.downloadProfilePicture(profilePicUrl);
                                        }
                                    }
                                }
                                HashMap map = new HashMap();
                                map.put("photo status", "true");
                                FenrozaApp.logEvent("Photo_Selection", map);
                                findViewById(R.id.fenroza_loader).setVisibility(View.GONE);
                                findViewById(R.id.grey_circle).setVisibility(View.GONE);
                                findViewById(R.id.pink_circle).setVisibility(View.VISIBLE);
                                setNextEnabled(true);
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    CrashlyticsCore.getInstance().logException(e);
                    e.printStackTrace();
                    HashMap map = new HashMap();
                    map.put("photo status", "false");
                    map.put("error", "out_of_memory");
                    FenrozaApp.logEvent("Photo_Selection", map);
                    if (uploadAttempts >= 2) {
                        skipText.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.fenroza_loader).setVisibility(View.GONE);
                    findViewById(R.id.grey_circle).setVisibility(View.VISIBLE);
                    findViewById(R.id.pink_circle).setVisibility(View.GONE);
                } catch (Exception e) {
                    CrashlyticsCore.getInstance().logException(e);
                    e.printStackTrace();
                    HashMap map = new HashMap();
                    map.put("photo status", "false");
                    map.put("error", e.getMessage());
                    FenrozaApp.logEvent("Photo_Selection", map);
                    if (uploadAttempts >= 2) {
                        skipText.setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.fenroza_loader).setVisibility(View.GONE);
                    findViewById(R.id.grey_circle).setVisibility(View.VISIBLE);
                    findViewById(R.id.pink_circle).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Re-applies the header, layouts and screenName after the default back handling.
        showCurrentStep();
    }

    @Override
    public void onPause() {
        super.onPause();
        // screenName, set by showCurrentStep, records which step the user left from.
        UserDropHelper.saveUserDropScreen(this, "LOGIN", screenName);
    }

    /**
     * Enabling always hides the skip link, so a valid date, city or upload replaces skip with
     * next. Disabling dims the button to half alpha and blocks clicks; the button's visibility is
     * never changed here.
     */
    final void setNextEnabled(boolean enable) {
        if (enable) {
            skipText.setVisibility(View.GONE);
            nextButton.animate().alpha(1.0f);
            nextButton.setSelected(true);
            nextButton.setClickable(true);
            nextButton.setEnabled(true);
            return;
        }
        nextButton.animate().alpha(0.5f);
        nextButton.setSelected(false);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
    }

    private void showCurrentStep() {
        Typeface boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Lato-Bold.ttf");
        int displayedChild = viewFlipper.getDisplayedChild();
        ImageView imageView = (ImageView) findViewById(R.id.iv_header_icon);
        TextView textView = (TextView) findViewById(R.id.tv_header_title);
        TextView nextLabel = (TextView) findViewById(R.id.textView_Next);
        textView.setTypeface(boldTypeface);
        nextLabel.setTypeface(boldTypeface);
        if (getIntent().hasExtra("location")) {
            // screenName is set on each call, so the value onPause records follows the step last
            // shown.
            screenName = "SET_CITY";
            imageView.setImageResource(R.drawable.onboarding_info_header_icon_whereyoulive);
            textView.setText("Where Do You Live?");
            changeLaterText.setVisibility(View.GONE);
            skipText.setVisibility(View.GONE);
            // A stored place id or stored location text restores the box. Otherwise
            // requestLocationPermission(false) is called, and the box stays empty until a location
            // event fills it.
            cityPlaceId = AppPrefs.getPreferences().getString("KEY_CITY_PLACE_REFERENCE", "");
            if (!AppPrefs.getPreferences().getString("location", "").isEmpty() || !cityPlaceId.equalsIgnoreCase("")) {
                // setText runs the watcher while cityName is still empty, so restored text of
                // three or more characters sends an autocomplete query and enables next.
                citySearchBox.setText(AppPrefs.getPreferences().getString("location", ""));
            } else {
                requestLocationPermission(false);
            }
            photoLayout.setVisibility(View.GONE);
            cityLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.next_icon).setVisibility(View.GONE);
            nextLabel.setText("DONE");
            showKeyboard(citySearchBox);
        } else {
            screenName = "SET_PROFILE_PIC";
            photoLayout.setVisibility(View.VISIBLE);
            cityLayout.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.onboarding_info_header_icon_addphoto);
            textView.setText(R.string.add_your_photo);
            changeLaterText.setVisibility(View.GONE);
            // The skip link on the photo step depends only on skipPhotoAllowed at the moment this
            // runs.
            skipText.setVisibility(skipPhotoAllowed ? View.VISIBLE : View.GONE);
        }
        // Alpha is reset to 0 first, so the header fades in over 500 ms each time a step is shown,
        // including after back.
        findViewById(R.id.ll_header_details).setAlpha(0.0f);
        findViewById(R.id.ll_header_details).animate().alpha(1.0f).setDuration(500).start();
    }

    /**
     * The city step always leads to the home tabs with keyWhichTab 1; the photo step asks
     * ActivityNavigator for the next intent. The slide transition is set right after finish so it
     * applies to this exit.
     */
    final void openNextScreen() {
        Intent nextScreenIntent;
        if (getIntent().hasExtra("location")) {
            nextScreenIntent = new Intent(this, HomeTabScreenActivity.class);
            nextScreenIntent.putExtra("keyWhichTab", 1);
        } else {
            nextScreenIntent = ActivityNavigator.getNextIntent(getBaseContext());
        }
        startActivity(nextScreenIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Subscribe
    public void readLatLngEvent(LocationHolder locationHolder) {
        final double latitude = locationHolder.latLng.latitude;
        final double longitude = locationHolder.latLng.longitude;
        StringBuilder sb = new StringBuilder();
        sb.append(latitude);
        sb.append(",");
        sb.append(longitude);
        Callback geocodeCallback = new Callback() {
            @Override
            public final void failure(RetrofitError retrofitError) {
            }

            @Override
            public final void success(Object obj, Response response) {
                JsonObject result = ((ApiResponse) obj).getAsJsonObject();
                // Only status "OK" fills the city. Any other status reports the coordinates and
                // the whole reply and leaves the box untouched.
                if ("OK".equals(result.getAsJsonPrimitive("status").getAsString())) {
                    JsonArray results = result.getAsJsonArray("results");
                    String countries = "";
                    for (int index = 0; index < results.size(); index++) {
                        JsonObject resultItem = (JsonObject) results.get(index);
                        JsonArray types = resultItem.getAsJsonArray("types");
                        ArrayList typeList = new ArrayList();
                        for (int typeIndex = 0; typeIndex < types.size(); typeIndex++) {
                            typeList.add(types.get(typeIndex).getAsString());
                        }
                        // Each result typed locality overwrites cityName and cityPlaceId with its
                        // first address component's long name and its place id, so the last
                        // locality result wins. With no locality result, both keep their earlier
                        // values.
                        if (typeList.contains("locality")) {
                            JsonArray components = resultItem.getAsJsonArray("address_components");
                            if (components.size() > 0) {
                                JsonObject firstComponent = (JsonObject) components.get(0);
                                cityName = firstComponent.getAsJsonPrimitive("long_name").getAsString();
                                cityPlaceId = resultItem.getAsJsonPrimitive("place_id").getAsString();
                            }
                        }
                        if (typeList.contains("country")) {
                            JsonArray countryComponents = resultItem.getAsJsonArray("address_components");
                            if (countryComponents.size() > 0) {
                                JsonObject country = (JsonObject) countryComponents.get(0);
                                StringBuilder sb = new StringBuilder();
                                sb.append(countries);
                                sb.append(", ");
                                sb.append(country.getAsJsonPrimitive("long_name").getAsString());
                                countries = sb.toString();
                            }
                        }
                    }
                    // isCitySelected is set before setText, so the watcher neither clears the
                    // geocoded name nor queries autocomplete for it. KEY_CITY_NAME is the value
                    // readPlaceEvent later reads back.
                    isCitySelected = true;
                    citySearchBox.setText(cityName);
                    AppPrefs.editor.putString("KEY_CITY_NAME", cityName).commit();
                    citySearchBox.setSelection(citySearchBox.getText().toString().length());
                    View childAt = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
                    // Next is enabled only when the flipper's shown child has the city layout's
                    // id. Otherwise the city is still stored and shown, but the button is left
                    // alone.
                    if (cityLayout.getId() == childAt.getId()) {
                        setNextEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                        skipText.setVisibility(View.GONE);
                    }
                    FenrozaApp.onCityUpdated(CollectLocationActivity.this);
                    HashMap map = new HashMap();
                    map.put("input_type", "gps");
                    FenrozaApp.logEvent("City_Selection", map);
                    return;
                }
                StringBuilder failureMessage = new StringBuilder();
                failureMessage.append(latitude);
                failureMessage.append(",");
                failureMessage.append(longitude);
                failureMessage.append("\n");
                failureMessage.append(result.toString());
                FenrozaApiClient.reportIssue("GEOCODE_API_FAIL", failureMessage.toString());
            }
        };
        ApiClients.getMapsApi().geocode(sb.toString(), geocodeCallback);
    }

    @Subscribe
    public void readPlaceEvent(LocationRefreshEvent placeEvent) {
        // Shows the stored city, adding ", country" when a country is stored: city "A" and country
        // "B" give "A, B". Nothing happens when no city is stored or the box does not exist yet.
        String savedCity = AppPrefs.getPreferences().getString("KEY_CITY_NAME", "");
        String savedCountry = AppPrefs.getPreferences().getString("KEY_COUNTRY_NAME", "");
        if (citySearchBox != null && savedCity.length() > 0) {
            if (savedCountry.length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(savedCity);
                sb.append(", ");
                sb.append(savedCountry);
                savedCity = sb.toString();
            }
            // Marks the text as a selection, so the watcher keeps the current place even though
            // the box no longer equals cityName.
            isCitySelected = true;
            citySearchBox.setText(savedCity);
            citySearchBox.setSelection(savedCity.length());
            View childAt = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
            if (cityLayout.getId() == childAt.getId()) {
                setNextEnabled(true);
                nextButton.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the selected checkbox when private mode is on and the plain one when it is off.
     */
    final void setPrivateModeIcon(boolean privateMode) {
        if (privateMode) {
            privateModeImage.setImageResource(R.drawable.checkbox_selected_onbd);
        } else {
            privateModeImage.setImageResource(R.drawable.account_notification_checkbox_onbd);
        }
    }

    /**
     * The checkbox is inverted against its argument: discovering everyone shows the plain box, and
     * women-only (false) shows it selected.
     */
    final void setWomenModeIcon(boolean discoverEveryone) {
        if (discoverEveryone) {
            womenModeImage.setImageResource(R.drawable.account_notification_checkbox_onbd);
        } else {
            womenModeImage.setImageResource(R.drawable.checkbox_selected_onbd);
        }
    }
}
