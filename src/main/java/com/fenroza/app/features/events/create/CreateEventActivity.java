/*
 * Runs a form screen that creates a new event or edits an existing one, and then opens the event's
 * detail screen. onCreate fills the form either with defaults (a start time rounded up to the next
 * quarter hour, plus the interest passed in the extras) or with the fields of the passed event,
 * and wires every input to listeners. startCalendar, endCalendar and durationMillis are shared by
 * all the pickers, each of which keeps end equal to start plus duration and then calls
 * validateForm. onActivityResult takes results from the theme picker, the location picker and the
 * image pick, crop and upload chain, and stores themeId, uploadedImageUrl and the coordinates. The
 * Done tap sends these fields through createEvent or editEvent, depending on isEditing.
 */
package com.fenroza.app.features.events.create;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.AudienceType;
import com.fenroza.app.DatePickerDialog;
import com.fenroza.app.DurationPickerDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PlaceSearchHelper;
import com.fenroza.app.PlaceSearchTextWatcher;
import com.fenroza.app.PlaceSearchItemClickListener;
import com.fenroza.app.PostPopupController;
import com.fenroza.app.TimePickerPopup;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.ImageCropperActivity;
import com.fenroza.app.custom.widgets.LocationAutoCompleteTextView;
import com.fenroza.app.datamodel.Event;
import com.fenroza.app.datamodel.GooglePlaceData;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.events.details.EventDetailActivity;
import android.support.v4.app.ActivityCompat;
import com.makefriends.status.video.R;

import java.util.Arrays;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen for creating an event or, when the launching intent's "editEvent" extra is true, editing
 * an existing one. The Done button is enabled only when validateForm accepts the form, and the form
 * is re-checked after every change that can affect it.
 */
public class CreateEventActivity extends MainActivity implements View.OnClickListener {
    /**
     * Set only in edit mode, from event.id, and passed both to editEvent and to the detail screen
     * opened after a successful update.
     */
    String eventId;
    private ScrollView scrollView4;
    /**
     * URL of the poster being shown; the theme picker result is compared with it to decide whether
     * the poster really changed. The requests carry themeId and uploadedImageUrl rather than this
     * URL.
     */
    String posterUrl;
    Button doneButton;
    private ImageView pickLocationButton;
    private ImageView onlineCheckBox;
    private TextView startTimeText;
    private TextView startDayText;
    private TextView durationText;
    /**
     * Starts false before the privacy listener is attached, so the first selection of position 0
     * shows no toast and flips it to true; later selections of position 0 then show the toast.
     */
    boolean privacyInitialized;
    private EditText activityTitleInput;
    private LocationAutoCompleteTextView locationInput;
    private EditText descriptionInput;
    private Calendar startCalendar;
    private Calendar endCalendar;
    ProgressBar progressBar;
    private Spinner privacySpinner;
    private RelativeLayout privacyLayout;
    /**
     * Replaced by "INVITE" when the user has no college, by the spinner choice when creating, or
     * by event.privacy when editing.
     */
    String privacy = "COLLEGE_STUDENT";
    /**
     * Set true only when the theme picker returns a URL that differs from posterUrl; a later topic
     * change reads it to decide whether to fetch that topic's themes.
     */
    boolean photoChanged;
    /**
     * Topic id sent with the event: the "interestId" extra when creating, event.topic.id when
     * editing, and replaced when another topic is picked in the popup.
     */
    String interestId;
    /**
     * Empty until a theme is picked; a successful upload sets it to null, so the request names
     * either a theme or an uploaded image.
     */
    String themeId = "";
    TextView interestCategoryText;
    ImageView posterImage;
    /**
     * Stay 0.0 until autocomplete resolves a place or the location picker returns one; Done sends
     * them as Double.toString text, so an unresolved location goes out as "0.0".
     */
    double latitude3 = 0.0, longitude3 = 0.0;
    boolean isEditing = false;
    /**
     * Becomes true only in the createEvent success callback, and is forwarded as "keyNewEvent", so
     * an edit always sends false.
     */
    boolean eventCreated = false;
    /**
     * A single reused toast, so repeated privacy messages replace the one on screen instead of
     * queueing up.
     */
    Toast toast;
    /**
     * Length of the event in milliseconds; every start or duration change sets endCalendar to
     * startCalendar plus this value.
     */
    long durationMillis = DurationPickerDialog.getDefaultDuration();
    /**
     * Holds what the user typed while the online box is checked, so unchecking can put it back.
     */
    String savedLocationText = "";
    /**
     * Image URL from a successful upload reply; a theme pick or an automatic theme swap sets it
     * back to null.
     */
    String uploadedImageUrl;
    /**
     * True from the moment an upload request is sent until its reply or failure arrives;
     * validateForm keeps Done disabled while it is true.
     */
    boolean uploadingPhoto = false;
    /**
     * Either outcome of a poster load hides the loader spinner that the upload path or the layout
     * shows over the image.
     */
    ImageLoadListener imageLoadListener = new ImageLoadListener() {
        @Override
        public boolean onResourceReady() {
            CreateEventActivity.this.findViewById(R.id.image_loader_progress_bar).setVisibility(View.GONE);
            return false;
        }
        @Override
        public boolean onLoadFailed() {
            CreateEventActivity.this.findViewById(R.id.image_loader_progress_bar).setVisibility(View.GONE);
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // The launching intent must carry extras, since bundle is used with no null check in both
        // the create and edit branches.
        Bundle bundle = getIntent().getExtras();
        isEditing = bundle.getBoolean("editEvent", false);
        this.interestCategoryText = findViewById(R.id.create_event_interest_category);
        this.posterImage = findViewById(R.id.c_event_theme_poster);

        scrollView4 = findViewById(R.id.scroll_view);
        TextView headerTextView = ((TextView) findViewById(R.id.headerTextView));
        headerTextView.setText(isEditing ? R.string.title_edit_activity : R.string.create_event);

        startTimeText = (TextView) findViewById(R.id.c_event_start_time);
        startDayText = (TextView) findViewById(R.id.c_event_start_day);
        durationText = (TextView) findViewById(R.id.c_event_duration);
        durationText.setText(TimeUtils.formatDuration(this.durationMillis));
        // The placeholder text is replaced by setText before each show in the privacy listener.
        toast = Toast.makeText(CreateEventActivity.this, " ", Toast.LENGTH_SHORT);

        // Create mode: the topic comes from the extras and the start time is taken from the
        // current clock.
        if (!this.isEditing) {
            this.interestId = bundle.getString("interestId");
            interestCategoryText.setText(getIntent().getStringExtra("interestName"));

            startCalendar = Calendar.getInstance();
            // Round up to nearest quarter hour(:00, :15, :30, :45)
            int min = startCalendar.get(Calendar.MINUTE);
            // Examples: 10:00 and 10:07 become 10:15, 10:40 becomes 10:45, and 10:52 becomes
            // 11:00; at 23:52, adding the hour carries into the next day, giving 00:00. Seconds
            // and milliseconds keep their current values.
            int roundMinute;
            if (min <= 15) {
                roundMinute = 15;
            } else if (min <= 30) {
                roundMinute = 30;
            } else if (min <= 45) {
                roundMinute = 45;
            } else {
                // Starts at next hour
                roundMinute = 0;
                startCalendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            startCalendar.set(Calendar.MINUTE, roundMinute);

            endCalendar = Calendar.getInstance();
            startDayText.setText(DateUtils.formatDateTime(this, startCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE));
            startTimeText.setText(DateUtils.formatDateTime(this, startCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM));
            // With the default duration this gives the first valid time range, so validateForm
            // only waits for a title.
            endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMillis);

            // The extra must hold hex digits without the leading "#" (six for RGB or eight for
            // ARGB); Color.parseColor throws IllegalArgumentException on anything else, including
            // a missing extra, which becomes "#null".
            String interestColor = bundle.getString("interestColor");
            int color = Color.parseColor("#" + interestColor);
            Drawable coloredDrawable = new ColorDrawable(color);

            // setBackground exists only from API 16; older devices need the deprecated
            // setBackgroundDrawable, which takes the same drawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(R.id.event_interest_edit_action).setBackground(coloredDrawable);
            } else {
                findViewById(R.id.event_interest_edit_action).setBackgroundDrawable(coloredDrawable);
            }
        }

        final Resources res = getResources();
        activityTitleInput = (EditText) findViewById(R.id.c_event_edit_what_activity);
        // The header shows the characters left, for example a limit of 50 with 12 typed shows
        // "(38)".
        final int charLimit = res.getInteger(R.integer.c_event_title_char_limit);
        final TextView activityTitleView = (TextView) findViewById(R.id.c_event_what_activity_title);
        activityTitleView.setText("WHAT'S THE ACTIVITY (" + Integer.toString(charLimit) + ")");
        activityTitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int chars = charLimit - s.length();
                activityTitleView.setText("WHAT'S THE ACTIVITY (" + Integer.toString(chars) + ")");
            }
            @Override
            public void afterTextChanged(Editable s){
                // The title is the only text that validateForm reads, so each edit rechecks the
                // form; in edit mode the setText of the stored title also triggers this first
                // check.
                validateForm();
            }
        });

        descriptionInput = (EditText) findViewById(R.id.c_event_edit_description);
        final int descriptionCharLimit = res.getInteger(R.integer.c_event_description_char_limit);
        final TextView descriptionTitleView = (TextView) findViewById(R.id.description_title);
        descriptionTitleView.setText("DESCRIPTION (" + Integer.toString(descriptionCharLimit) + ")");
        // The description only drives its own counter and plays no part in validation, so
        // afterTextChanged is left empty.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int chars = descriptionCharLimit - s.length();
                descriptionTitleView.setText("DESCRIPTION (" + Integer.toString(chars) + ")");
            }
            @Override
            public void afterTextChanged(Editable s){
            }
        });
        locationInput = (LocationAutoCompleteTextView) findViewById(R.id.event_location_edit);
        locationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s){
                // validateForm does not read the location text, but this recheck still compares
                // the start time with the current clock.
                validateForm();
            }
        });
        // The helper is configured through its fields. Its watcher and item click listener are
        // added next to the validation watcher, and a TextView runs every watcher added to it.
        PlaceSearchHelper placeSearchHelper = new PlaceSearchHelper();
        placeSearchHelper.context = this;
        placeSearchHelper.autocompleteView = locationInput;
        placeSearchHelper.listener = new PlaceSearchHelper.OnLocationResolvedListener() {
            @Override
            public void onLocationResolved(double latitude, double longitude) {
                // Once a suggestion resolves to coordinates, the keyboard is closed and focus
                // dropped, so the scroll logic in the layout listener stops reacting to the
                // location field.
                hideKeyboard();
                locationInput.clearFocus();
                latitude3 = latitude;
                longitude3 = longitude;
            }
        };
        placeSearchHelper.autocompleteView.addTextChangedListener(new PlaceSearchTextWatcher(placeSearchHelper));
        placeSearchHelper.autocompleteView.setOnItemClickListener(new PlaceSearchItemClickListener(placeSearchHelper));

        pickLocationButton = (ImageView) findViewById(R.id.pick_location);
        pickLocationButton.setOnClickListener(this);
        // An ImageView used as a checkbox, with its selected state holding the checked value.
        onlineCheckBox = (ImageView) findViewById(R.id.online_event_checkBox);
        onlineCheckBox.setSelected(false);
        // Shared by the box and by its label row, so tapping either one toggles the same state.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking disables the location field and pick button, saves the typed text and
                // shows the online string; unchecking restores the saved text and focuses the
                // field. latitude3 and longitude3 keep their previous values in both cases.
                boolean selected = !onlineCheckBox.isSelected();
                pickLocationButton.setEnabled(!selected);
                onlineCheckBox.setSelected(selected);
                onlineCheckBox.setImageResource(selected
                    ? R.drawable.account_notification_checkbox_checked
                    : R.drawable.account_notification_checkbox);
                locationInput.setEnabled(!selected);
                if (selected) {
                    savedLocationText = locationInput.getText().toString();
                    locationInput.setText(R.string.online_event);
                } else {
                    locationInput.setText(savedLocationText);
                    locationInput.requestFocus();
                }
                validateForm();
            }
        };
        onlineCheckBox.setOnClickListener(listener);
        findViewById(R.id.online_event).setOnClickListener(listener);
        doneButton = (Button) findViewById(R.id.event_create_done);
        // A null transformation method turns off any all-caps transform from the theme, so the
        // label shows as written.
        doneButton.setTransformationMethod(null);
        doneButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        // Done starts disabled; in create mode it stays off until a title is typed, because the
        // first validateForm call comes from the title watcher.
        setDoneEnabled(false);

        this.startTimeText.setOnClickListener(this);
        this.startDayText.setOnClickListener(this);
        this.durationText.setOnClickListener(this);
        findViewById(R.id.footer_back_button).setOnClickListener(this);
        findViewById(R.id.c_event_edit_photo).setOnClickListener(this);
        findViewById(R.id.event_interest_edit_action).setOnClickListener(this);

        privacyLayout = (RelativeLayout) findViewById(R.id.event_privacy_layout);
        privacySpinner = (Spinner) findViewById(R.id.c_event_spinner_invite_type);
        // Only users with a college get the choice: position 0 ("College") maps to COLLEGE_STUDENT
        // and position 1 ("Invitees") maps to INVITE.
        if (AppPrefs.hasCollege()) {
            privacyLayout.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> visibilityAdapter = new ArrayAdapter<String>(this, R.layout.view_event_privacy_spinner,
                    R.id.visibility, Arrays.asList("College", "Invitees"));
            visibilityAdapter.setDropDownViewResource(R.layout.view_post_details_visibility_spinner_item);
            privacySpinner.setAdapter(visibilityAdapter);
            privacyInitialized = false;
            // The listener is attached only when creating; in edit mode the spinner only shows the
            // stored value and is then disabled below.
            if (!isEditing) {
                privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        switch (position) {
                            case 0:
                                privacy = "COLLEGE_STUDENT";
                                if (!isEditing && privacyInitialized) {
                                    toast.setText(R.string.c_event_privacy_edit_message);
                                    toast.show();
                                }
                                privacyInitialized = true;
                                break;
                            case 1:
                                // Choosing invitees always shows the privacy toast, with no
                                // first-selection guard.
                                privacy = "INVITE";
                                if (!isEditing) {
                                    toast.setText(R.string.c_event_privacy_edit_message);
                                    toast.show();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        } else {
            privacyLayout.setVisibility(View.GONE);
            // Without a college the privacy row is hidden and the event is always invite-only.
            privacy = "INVITE";
        }

        if (isEditing) {
            // Edit mode: every field comes from the parcelable "eventModel", which must be
            // present.
            Event event = bundle.getParcelable("eventModel");
            startCalendar = TimeUtils.parseCalendar(event.startTime);
            endCalendar = TimeUtils.parseCalendar(event.endTime);
            // The duration comes from the stored range, for example a start at 18:00 and an end at
            // 20:30 give 9,000,000 ms, which the duration picker later maps by whole hours.
            durationMillis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            durationText.setText(TimeUtils.formatDuration(this.durationMillis));
            eventId = event.id;
            interestId = event.topic.id;

            String colorCode = event.topic.colorCode;
            int color = Color.parseColor("#" + colorCode);
            Drawable coloredDrawable = new ColorDrawable(color);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(R.id.event_interest_edit_action).setBackground(coloredDrawable);
            } else {
                findViewById(R.id.event_interest_edit_action).setBackgroundDrawable(coloredDrawable);
            }
            interestCategoryText.setText(event.topic.title);
            activityTitleInput.setText(event.title);
            descriptionInput.setText(event.description);
            locationInput.setText(event.location);
            startDayText.setText(TimeUtils.formatDayMonth(event.startTime));
            startTimeText.setText(TimeUtils.formatTime(event.startTime));
            // An online event shows the box as checked and the online string in place of the
            // stored location.
            if (event.isOnline) {
                onlineCheckBox.setSelected(true);
                onlineCheckBox.setImageResource(R.drawable.account_notification_checkbox_checked);
                locationInput.setText(getString(R.string.online_event));
            }
            posterUrl = event.posterUrl;
            privacy = event.privacy;
            themeId = event.themeId;
            if (AppPrefs.hasCollege()) {
                // Position 0 is the adapter default, so only an invite-only event needs an
                // explicit selection.
                if ("INVITE".equals(privacy)) {
                    privacySpinner.setSelection(1, true);
                }
                privacySpinner.setEnabled(false);
            }
            // The poster container stays hidden when the event has no poster URL, whether it is
            // null or empty.
            if (posterUrl != null && posterUrl.length() > 0) {
                findViewById(R.id.theme_poster_container).setVisibility(View.VISIBLE);
                findViewById(R.id.image_gradient).setVisibility(View.VISIBLE);
                ImageUtils.loadUrlWithListenerSafe(this, posterUrl, posterImage, imageLoadListener);
            }
        }
        // Keyboard detection
        final View rootView = findViewById(R.id.activityRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int diff = rootView.getRootView().getHeight() - rootView.getHeight();
                    float density = getResources().getDisplayMetrics().density;
                    if (diff > (int) (100 * density)) { // If the magic number of higher than 100, we consider this keyboard open.
                        if (descriptionInput.isFocused()) {
                            // Posting defers the scroll until the current layout pass has
                            // finished, so it uses the heights measured after the keyboard resized
                            // the screen.
                            scrollView4.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView4.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        } else if (locationInput.isFocused()) {
                            scrollView4.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The same 100 dp is reused as an offset. With the poster
                                    // visible, the view scrolls past the location field's bottom
                                    // by that amount; otherwise it scrolls to the field's top.
                                    int kbHeight = (int) (100 * density);
                                    if (findViewById(R.id.theme_poster_container).getVisibility() == View.VISIBLE) {
                                        scrollView4.scrollTo(0, locationInput.getBottom() + kbHeight);
                                    } else {
                                        scrollView4.scrollTo(0, locationInput.getTop());
                                    }
                                }
                            });
                        } else if (activityTitleInput.isFocused()) {
                            scrollView4.post(new Runnable() {
                                @Override
                                public void run() {
                                    View title = findViewById(R.id.c_event_what_activity_title);
                                    // Leaves 50 dp above the title header, for example 150 px at a
                                    // density of 3.0.
                                    int padding = (int) (50 * density);
                                    scrollView4.scrollTo(0, title.getTop() - padding);
                                }
                            });
                        }
                    }
                }
            }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A theme picker result is expected to carry an intent; themeId is always taken, and any
        // uploaded image is dropped so the theme is what gets sent.
        if (resultCode == RESULT_OK && requestCode == themePickerRequestCode) {
            String s = data.getStringExtra("photoUrl");
            themeId = data.getStringExtra("theme_id");
            uploadedImageUrl = null;
            // The poster is reloaded and photoChanged is set only when the returned URL differs
            // from the one already shown.
            if (s != null && !s.equals(posterUrl)) {
                posterUrl = s;
                photoChanged = true;
                findViewById(R.id.theme_poster_container).setVisibility(View.VISIBLE);
                findViewById(R.id.image_gradient).setVisibility(View.VISIBLE);
                ImageUtils.loadUrlWithListenerSafe(this, posterUrl, posterImage, imageLoadListener);
            }
        } else if (resultCode == RESULT_OK && requestCode == locationPickerRequestCode && data!= null) {
            final Bundle bundle = data.getExtras();

            // Type 0 carries a place object, and type 1 carries raw coordinates plus an address;
            // any other type leaves the location unchanged.
            int pickType = bundle.getInt("pickType");
            switch (pickType) {
                case 0: {
                    GooglePlaceData gpData = (GooglePlaceData) bundle.getParcelable("place_data");
                    latitude3 = gpData.latitude;
                    longitude3 = gpData.longitude;
                    // The field shows "name, vicinity", and setting it fires the location
                    // watchers.
                    locationInput.setText(gpData.name   + ", "   + gpData.vicinity);
                    break;
                }
                case 1: {
                    latitude3 = bundle.getDouble("lat");
                    longitude3 = bundle.getDouble("lng");
                    locationInput.setText(bundle.getString("address"));
                    break;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 71) {
            Intent intent = new Intent(this, ImageCropperActivity.class);
            intent.setData(ImagePickerUtils.getImageUriFromResult(this, data));
            intent.putExtra("ar_fixed", true);
            intent.putExtra("ar_x", (int) (380 * 0.8));
            intent.putExtra("ar_y", 160);
            startActivityForResult(intent, 73);
        } else if (resultCode == RESULT_OK && requestCode == 73) {
            // The cropped image is shown at once from its local URI, before any upload starts.
            findViewById(R.id.theme_poster_container).setVisibility(View.VISIBLE);
            findViewById(R.id.image_gradient).setVisibility(View.VISIBLE);
            Uri selectedImageUri = ImagePickerUtils.getImageUriFromResult(this, data);
            ImageUtils.loadUriPlaceholder(this, selectedImageUri, posterImage);
            final String base64Image = ImagePickerUtils.bitmapToBase64(this, selectedImageUri);
            // A null encoding aborts with a toast; the preview stays visible, but uploadingPhoto,
            // themeId and uploadedImageUrl keep their old values.
            if (base64Image == null) {
                Toast.makeText(CreateEventActivity.this,
                        R.string.photo_upload_error_msg,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Set before the request so validateForm keeps Done disabled while the upload runs.
            uploadingPhoto = true;
            findViewById(R.id.image_loader_progress_bar).setVisibility(View.VISIBLE);
            validateForm();
            // validateForm may have returned early on an empty title, so Done is also switched off
            // explicitly here.
            setDoneEnabled(false);
            try {
                FenrozaApiClient.getApi().uploadImage("POST", base64Image, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse s, Response response) {
                        // A reply that passes gives the hosted URL under "image_url"; themeId is
                        // set to null so the uploaded image replaces any theme.
                        if (FenrozaApiClient.isPassResponse(s, response)) {
                            JsonObject result = s.getAsJsonObject();
                            uploadedImageUrl = result.getAsJsonPrimitive("image_url").getAsString();
                            themeId = null;
                            // validateForm below has the last word, so Done turns back off if, for
                            // example, the title is empty or the start time has passed.
                            setDoneEnabled(true);
                            String response_message = getString(R.string.photo_upload_successfully);
                            Toast.makeText(CreateEventActivity.this, response_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CreateEventActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
                        }
                        // Cleared before validateForm below, whether or not the reply passed.
                        // Otherwise that check would see the upload running and keep Done disabled.
                        uploadingPhoto = false;
                        findViewById(R.id.image_loader_progress_bar).setVisibility(View.GONE);
                        validateForm();
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // On failure, the previous uploadedImageUrl and themeId stay as they were,
                        // and the error toast tells that the picked photo was not uploaded.
                        Toast.makeText(CreateEventActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
                        uploadingPhoto = false;
                        findViewById(R.id.image_loader_progress_bar).setVisibility(View.GONE);
                        validateForm();
                    }
                });
            } catch (OutOfMemoryError error) {
                // Errors thrown while sending the request are only printed.
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back action, including the footer back button, asks for confirmation; Yes closes
        // the screen without saving, and No leaves the form as it was.
        final YesNoDialog yesNoDialog = new YesNoDialog(this) {
            @Override
            public void onYesClicked() {
                finish();
            }
            @Override
            public void onNoClicked() {
            }
        };
        yesNoDialog.setIconResource(R.drawable.dialog_delete_confirmation);
        yesNoDialog.setTitleText(getString(R.string.c_event_unsaved_popup_title));
        yesNoDialog.setMessageText(getString(R.string.c_event_unsaved_popup_message));
        yesNoDialog.setYesText("Yes");
        yesNoDialog.setNoText("No");
        yesNoDialog.show();
    }

    /**
     * The single place that switches Done, animated through ViewUtils; the Done tap and its
     * failure callbacks call it directly, without validating.
     */
    final void setDoneEnabled(final boolean enable) {
        ViewUtils.animateEnabled(doneButton, enable);
    }

    /**
     * Checks in order: a non-empty title, a start that is not before now with the end after it,
     * and then no upload in progress. Example: a 10:15 start passes at 10:07, but fails after
     * 10:15 once any field triggers a recheck.
     */
    final boolean validateForm() {
        if (activityTitleInput.getText() == null || activityTitleInput.getText().length() == 0) {
            setDoneEnabled(false);
            return false;
        }
        // Start must not be in the past and end must come after start
        if (startCalendar.getTimeInMillis() >= System.currentTimeMillis() && endCalendar.getTimeInMillis() > startCalendar.getTimeInMillis()) {
            if (uploadingPhoto) {
                setDoneEnabled(false);
                return false;
            }
            setDoneEnabled(true);
            return true;
        } else {
            setDoneEnabled(false);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_event_duration:
                DurationPickerDialog durationPicker = new DurationPickerDialog(this, new DurationPickerDialog.OnDurationSelectedListener() {
                    @Override
                    public void onDurationSelected(String durationLabel, long durationMillis) {
                        // The end is recomputed from the current start, so changing the duration
                        // never moves the start.
                        durationText.setText(durationLabel);
                        CreateEventActivity.this.durationMillis = durationMillis;
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + CreateEventActivity.this.durationMillis);
                        validateForm();
                    }
                });
                // The chained assignment gives the picker the current duration and keeps a local
                // copy for mapping it to an index.
                long selectedDuration = durationPicker.selectedMillis = durationMillis;
                // Map the current duration onto the picker's entries
                int minutes = (int) (selectedDuration / 60000L);
                if (minutes == 30) {
                    durationPicker.selectedIndex = 0;
                } else {
                    int hours = minutes / 60;
                    if (hours == 1) {
                        durationPicker.selectedIndex = 1;
                    } else if (hours == 2) {
                        durationPicker.selectedIndex = 2;
                    } else if (hours == 3) {
                        durationPicker.selectedIndex = 3;
                    } else if (hours == 4) {
                        durationPicker.selectedIndex = 4;
                    } else if (hours == 6) {
                        durationPicker.selectedIndex = 5;
                    } else if (hours == 8) {
                        durationPicker.selectedIndex = 6;
                    } else if (hours == 12) {
                        durationPicker.selectedIndex = 7;
                    }
                }
                // The label, the wheel position and the title all follow the chosen index, so they
                // show the same entry.
                durationPicker.selectedLabel = DurationPickerDialog.DURATION_LABELS[durationPicker.selectedIndex];
                durationPicker.durationPicker.setValue(durationPicker.selectedIndex);
                durationPicker.titleView.setText(DurationPickerDialog.DURATION_LABELS[durationPicker.selectedIndex]);
                durationPicker.show();
                break;
            case R.id.c_event_edit_photo:
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuStyle);
                PopupMenu pop = new PopupMenu(ctw, v);
                pop.inflate(R.menu.menu_event_photo_edit_options);
                final ImageView editPhotoImage = (ImageView) findViewById(R.id.c_event_edit_photo);
                // The camera icon turns pink while the menu is open, and the dismiss listener
                // turns it gray again.
                editPhotoImage.setImageResource(R.drawable.camera_icon_pink);
                pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_choose_photo:
                                // Without the camera permission, a request with code 8 is made and
                                // the picker is not opened on this tap; with the permission, the
                                // picker opens directly.
                                if (ActivityCompat.checkSelfPermission(CreateEventActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(CreateEventActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                                } else ImagePickerUtils.launchImagePicker(CreateEventActivity.this);
                                break;
                            case R.id.menu_pick_from_theme:
                                // The theme picker receives the current topic, and its result
                                // comes back under themePickerRequestCode.
                                startActivityForResult(new Intent(CreateEventActivity.this, ThemePhotoPickerActivity.class)
                                        .putExtra("interestId", interestId),
                                        themePickerRequestCode);
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                pop.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        editPhotoImage.setImageResource(R.drawable.camera_icon_gray);
                    }
                });
                pop.show();
                break;
            case R.id.c_event_start_day:
                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(Calendar calendar, int year, int month, int day) {
                        String date = DateUtils.formatDateTime(CreateEventActivity.this,
                                calendar.getTimeInMillis(),
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_WEEKDAY);
                        startDayText.setText(date);
                        // Only the year, month and day change; the hour and minute chosen earlier
                        // are kept, and the end moves with the start.
                        startCalendar.set(year, month, day);
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + (durationMillis));
                        validateForm();
                    }
                });
                // The dialog opens on the date currently set, not on today.
                datePicker.datePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;
            case R.id.c_event_start_time:
                TimePickerPopup timePicker = new TimePickerPopup(this, new TimePickerPopup.TimeSetListener() {
                    @Override
                    public void onTimeSet(Calendar calendar, int hourOfDay, int minute) {
                        String time = DateUtils.formatDateTime(CreateEventActivity.this,
                                calendar.getTimeInMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM);
                        startTimeText.setText(time);
                        // Only the hour and minute change, and seconds keep whatever the calendar
                        // already held; for example, picking 09:30 on a start dated tomorrow moves
                        // it to 09:30 tomorrow.
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + durationMillis);
                        validateForm();
                    }
                });
                timePicker.timePicker.setHour(startCalendar.get(Calendar.HOUR_OF_DAY));
                timePicker.timePicker.setMinute(startCalendar.get(Calendar.MINUTE));
                timePicker.show();
                break;
            case R.id.event_create_done:
                final String activityTitle = activityTitleInput.getText().toString();
                // A null description is sent as an empty string.
                final String activityDescription = (descriptionInput.getText() != null) ? descriptionInput.getText().toString() : "";
                final String activityLocation = locationInput.getText().toString();
                String startTime = TimeUtils.formatCalendar(startCalendar);
                String endTime = TimeUtils.formatCalendar(endCalendar);
                final String latitude = Double.toString(latitude3);
                final String longitude = Double.toString(longitude3);
                // The progress bar replaces the hidden Done button while the request runs; both
                // failure callbacks restore the button and re-enable it without validating.
                progressBar.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.INVISIBLE);
                setDoneEnabled(false);
                if (!isEditing) {
                    FenrozaApiClient.getApi().createEvent(privacy, activityTitle, activityDescription, interestId, themeId, startTime, endTime, activityLocation,
                            latitude, longitude, uploadedImageUrl,
                            new Callback<ApiResponse>() {
                                @Override
                                public void success(ApiResponse apiResponse, Response response) {
                                    eventCreated = true;
                                    // The success toast appears only when privacy equals
                                    // AudienceType.invite.
                                    if (AudienceType.invite.equals(privacy)) {
                                        FenrozaApp.showToast(CreateEventActivity.this, "Activity created successfully!");
                                    }
                                    JsonObject responseObject = apiResponse.getAsJsonObject();
                                    // The new event's id is read from "event_id" in the reply and
                                    // passed on to the detail screen.
                                    String eventId = responseObject.getAsJsonPrimitive("event_id").getAsString();
                                    progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent(CreateEventActivity.this, EventDetailActivity.class);
                                    intent.putExtra("event_id", eventId);
                                    // In create mode, privacy only ever holds the literals
                                    // assigned in onCreate, so this matches when the invitee
                                    // option or the no-college default was chosen.
                                    if (privacy == "INVITE" && !isEditing) {
                                        intent.putExtra("modified", true);
                                    }
                                    intent.putExtra("keyNewEvent", eventCreated);
                                    startActivity(intent);
                                    // This screen is closed after the detail screen starts, and
                                    // passing zero for both transitions removes the animation.
                                    CreateEventActivity.this.finish();
                                    overridePendingTransition(0, 0);
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    progressBar.setVisibility(View.GONE);
                                    doneButton.setVisibility(View.VISIBLE);
                                    setDoneEnabled(true);
                                }
                            });
                } else {
                    FenrozaApiClient.getApi().editEvent(eventId, privacy, activityTitle, activityDescription, interestId,
                            themeId, startTime, endTime, activityLocation, latitude, longitude, uploadedImageUrl,
                            new Callback<ApiResponse>() {
                                @Override
                                public void success(ApiResponse apiResponse, Response response) {
                                    FenrozaApp.showToast(CreateEventActivity.this, "Activity updated successfully!");
                                    // RESULT_OK is set before finish, so the screen that started
                                    // this editor sees a successful edit.
                                    setResult(RESULT_OK);
                                    final String eventId = CreateEventActivity.this.eventId;
                                    progressBar.setVisibility(View.GONE);
                                    Intent intent = new Intent(CreateEventActivity.this, EventDetailActivity.class);
                                    intent.putExtra("event_id", eventId);
                                    // isEditing is true on this path, so "modified" is never added
                                    // after an edit.
                                    if (privacy == "INVITE" && !isEditing) {
                                        intent.putExtra("modified", true);
                                    }
                                    intent.putExtra("keyNewEvent", eventCreated);
                                    startActivity(intent);
                                    CreateEventActivity.this.finish();
                                    overridePendingTransition(0, 0);
                                }
                                @Override
                                public void failure(RetrofitError error) {
                                    progressBar.setVisibility(View.GONE);
                                    doneButton.setVisibility(View.VISIBLE);
                                    setDoneEnabled(true);
                                }
                            });
                }
                break;
            case R.id.event_interest_edit_action:
                // The backdrop dims the form while the topic popup is open, and onPopupDismissed
                // hides it again.
                findViewById(R.id.activity_create_event_back_drop).setVisibility(View.VISIBLE);
                hideKeyboard();
                PostPopupController popupController = new PostPopupController() {
                    @Override
                    public void onPopupDismissed() {
                        findViewById(R.id.activity_create_event_back_drop).setVisibility(View.GONE);
                    }
                    @Override
                    public void onTopicSelected(String search, Topic topic) {
                        // Nothing changes when the same topic is picked again, or when a post type
                        // tile is tapped (it hands in no topic).
                        if (topic != null && !TextUtils.equals(topic.id, interestId)) {
                            interestId = topic.id;
                            interestCategoryText.setText(topic.title);
                            int color = Color.parseColor("#" + topic.colorCode);
                            Drawable coloredDrawable = new ColorDrawable(color);

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                findViewById(R.id.event_interest_edit_action).setBackground(coloredDrawable);
                            } else {
                                findViewById(R.id.event_interest_edit_action).setBackgroundDrawable(coloredDrawable);
                            }
                            // Runs only after the theme picker has changed the poster. It then
                            // swaps in the first theme of the new topic and drops any uploaded
                            // image. A failed fetch, or a topic without themes, keeps the old
                            // poster.
                            if (photoChanged) {
                                if (interestId != null) {
                                    FenrozaApiClient.getApi().getThemes(interestId, new Callback<ApiResponse>() {
                                        @Override
                                        public void success(ApiResponse s, Response arg1) {
                                            JsonObject result = s.getAsJsonObject();
                                            if (result.get("themes").getAsJsonArray().size() == 0) {
                                                return;
                                            }
                                            // The first entry supplies both the poster image and
                                            // the theme id. photoChanged stays true, so each later
                                            // topic change fetches themes again.
                                            JsonObject firstTopic = result.get("themes").getAsJsonArray().get(0).getAsJsonObject();
                                            posterUrl = firstTopic.getAsJsonPrimitive("image").getAsString();
                                            themeId = firstTopic.getAsJsonPrimitive("id").getAsString();
                                            uploadedImageUrl = null;
                                            findViewById(R.id.theme_poster_container).setVisibility(View.VISIBLE);
                                            findViewById(R.id.image_gradient).setVisibility(View.VISIBLE);
                                            ImageUtils.loadUrlWithListenerSafe(CreateEventActivity.this, posterUrl, posterImage, imageLoadListener);
                                        }
                                        @Override
                                        public void failure(RetrofitError error) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
                // The popup receives the current topic id.
                popupController.setEditPost(this.interestId);
                popupController.show(v, this);
                break;
            case R.id.footer_back_button:
                onBackPressed();
                break;
            case R.id.pick_location:
                // The result returns to onActivityResult as either a place object or raw
                // coordinates.
                startActivityForResult(new Intent(this, LocationPickerActivity.class), locationPickerRequestCode);
                break;
        }
    }

    private int cameraRequestCode = 41;
    /**
     * Instance initializers run at construction, before onCreate, so this code is already set when
     * the theme picker is launched and its result is matched.
     */
    int themePickerRequestCode = 42;
    /**
     * Used both to launch the location picker and to recognise its result in onActivityResult.
     */
    private int locationPickerRequestCode = 43;
}
