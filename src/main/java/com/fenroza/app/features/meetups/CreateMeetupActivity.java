/*
 * Drives a form that builds a meetup from a title, details text, activity, people to meet,
 * location and an optional image, and sends it to the server as a new meetup or as an edit of an
 * existing one. onCreate wires the image controls and the keyboard listener, then setUpForm reads
 * intent extras, binds views and attaches listeners; onNewIntent reruns setUpForm with the new
 * intent. Selections arrive through the activity and topic sheet callbacks, through
 * onActivityResult (picked image or picked location) and through the server load in edit mode, and
 * they are held in fields that updatePostButtons reads to decide whether the two post buttons look
 * enabled. Both post buttons run the same validation and submission, guarded by isSubmitting and
 * imageUploading, and on success open MeetupDetailsActivity with the returned meetup id and
 * finish.
 */
package com.fenroza.app.features.meetups;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CommunityRulesDialog;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.PostType;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.LocationHolder;
import com.fenroza.app.StaticMapLoader;
import com.fenroza.app.TopicSuggestion;
import com.fenroza.app.MultiSelectionSuggestion;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.HeaderFragment;
import com.fenroza.app.datamodel.Activity;
import com.fenroza.app.datamodel.GooglePlaceData;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.events.create.AddressService;
import com.fenroza.app.features.events.create.LocationPickerActivity;
import com.fenroza.app.features.posts.create.ActivitySelectionLayout;
import com.fenroza.app.features.posts.create.TopicSubSelectionLayout;
import com.google.android.gms.maps.model.LatLng;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen for creating a meetup, or editing one when an argPostId extra is present. It collects
 * title, details, activity, people to meet, location and an optional image, then creates or edits
 * the meetup through FenrozaApiClient.
 */
public class CreateMeetupActivity extends MainActivity {
    String TAG = "CreateMeetupActivity";
    EditText bodyEditText;
    EditText titleEditText;
    TextView bodyCharCountView;
    TextView titleCharCountView;
    /**
     * Two submit buttons that the code keeps in step: updatePostButtons, the submit handlers and
     * their callbacks change both together, and each has the same click logic.
     */
    Button postButton;
    Button postButton2;
    private ImageView locationThumbnail;
    private TextView locationAddressText;
    float screenDensity;
    ImageView postImageView;
    /**
     * URI of the current image: set by a pick or a shared stream, or parsed from imageUrl when an
     * already uploaded image is shown.
     */
    Uri imageUri;
    /**
     * Server URL of the uploaded image, filled from the upload response, the argPostImage extra or
     * the loaded meetup; an empty string means no image, and the value is sent as-is with create
     * or edit.
     */
    String imageUrl = "";
    /**
     * Read once when the activity object is built, from the cached user info map; the cast and
     * unboxing need an Integer under this key, and a missing entry throws before onCreate runs.
     */
    int bodyCharLimit = (Integer) AppPrefs.getUserInfoMap().get("character_limit_post");
    /**
     * Set from resources in setUpForm; it only drives the title counter, and the title field gets
     * no length filter.
     */
    int titleCharLimit;
    private ActivitySelectionLayout activitySelectionLayout;
    /**
     * From the argHashTag extra; prefillFromDraft puts it in front of the body text.
     */
    String hashTag;
    /**
     * Spinner that replaces postButton while a submission is in flight; postProgressBar plays the
     * same part for postButton2.
     */
    ProgressBar submitProgressBar;
    /**
     * Business place from the location picker or the ARG_BUSINESS_PLACE_OBJ extra. When non-null,
     * submission sends it as a single tag of the form placeId:BUSINESS:name; picking a plain point
     * clears it.
     */
    GooglePlaceData placeData = null;
    /**
     * A non-empty value switches the screen into edit mode: setUpForm loads that meetup and
     * submission calls editMeetup instead of createMeetup.
     */
    String postId;
    /**
     * Text from the argPostText extra, a shared text, or the loaded meetup.
     */
    String postText;
    String userId;
    /**
     * Topic of the chosen people, set by either topic sheet callback or the loaded meetup;
     * submission requires it and sends its id.
     */
    Topic topic;
    /**
     * Chosen activity; null keeps the buttons dimmed and stops submission, and onBackPressed only
     * collapses the activity sheet once this is set.
     */
    Activity activity;
    /**
     * True from the start of an upload until its callback; while true the buttons look disabled
     * and taps on them do nothing.
     */
    boolean imageUploading;
    /**
     * Set when a valid submission starts and cleared on a rejected or failed response; while true,
     * further taps on either button are ignored.
     */
    boolean isSubmitting = false;

    /**
     * Label for the chosen people: a group's topic title or a single person's name.
     */
    TextView selectedToMeetText;
    private View imageUploadButton;
    /**
     * Holds the image preview; it is shown when an image is attached and hidden only by the remove
     * button.
     */
    View uploadImageContainer;

    private TopicSubSelectionLayout topicSubSelectionLayout;
    /**
     * Changes only in onAnimationEnd, so it lags the 250 ms fade: true after a show finishes,
     * false after a hide finishes.
     */
    private boolean topicSheetVisible;
    /**
     * Mirrors the topic layout's expanded state as reported through onExpandedChanged;
     * onBackPressed reads it.
     */
    private boolean topicSheetShown = false;
    /**
     * Mirrors the activity layout's expanded state from its onExpandedChanged callback; it starts
     * true before any callback arrives.
     */
    private boolean activitySheetShown = true;
    /**
     * Fallback coordinates read from saved preferences, 0 when nothing is stored, and replaced by
     * readLatLngEvent; submission uses them only when selectedLocation is null.
     */
    private Double defaultLatitude = Double.valueOf(AppPrefs.getPreferences().getFloat("latitude", 0.0f));
    private Double defaultLongitude = Double.valueOf(AppPrefs.getPreferences().getFloat("longitude", 0.0f));
    /**
     * Ids of the people to meet. Each selection clears and refills it, the buttons look disabled
     * while it is empty, and it is sent with create or edit.
     */
    private List<String> selectedPersonIds = new ArrayList();
    /**
     * Set only from a picked location or the loaded meetup, and only when neither coordinate is
     * exactly 0; submission requires it.
     */
    private LatLng selectedLocation;
    /**
     * Set in loadMeetupForEdit; while true animateTopicSheet only shows a toast and activity
     * selection is disabled, so the people and activity of an existing meetup stay fixed.
     */
    boolean editingLocked;
    ProgressBar postProgressBar;

    /** Whether the screen was opened with a place or meetup handed in. */
    boolean openedWithExtras;

    void setOpenedWithExtras(boolean openedWithExtras) {
        this.openedWithExtras = openedWithExtras;
    }

    /**
     * Builds the static parts of the screen, then calls setUpForm. The image buttons and keyboard
     * listener are wired here, once, while setUpForm runs again from onNewIntent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.onUserAction(getApplicationContext());
        setContentView(R.layout.activity_create_meetup);

        // Expects the layout to host a HeaderFragment under R.id.header; the cast or the call
        // fails otherwise.
        HeaderFragment headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.header);
        headerFragment.showBackButton();

        TextView likeToMeetText = (TextView) findViewById(R.id.like_to_meet_text);
        likeToMeetText.setTypeface(likeToMeetText.getTypeface(), Typeface.BOLD);

        TextView likeToMeetTitle = (TextView) findViewById(R.id.like_to_meet_title);
        likeToMeetTitle.setTypeface(likeToMeetText.getTypeface(), Typeface.BOLD);

        selectedToMeetText = (TextView) findViewById(R.id.selected_to_meet);
        selectedToMeetText.setTypeface(selectedToMeetText.getTypeface(), Typeface.BOLD);

        uploadImageContainer = findViewById(R.id.upload_image_container);
        postImageView = (ImageView) findViewById(R.id.post_custom_image);
        imageUploadButton = findViewById(R.id.image_upload_button);
        imageUploadButton.setVisibility(View.VISIBLE);
        imageUploadButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Without camera permission the tap only requests it with code 8.
                // onRequestPermissionsResult acts on code 5 alone, so granting does not open the
                // picker by itself; the next tap does.
                if (ActivityCompat.checkSelfPermission(CreateMeetupActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CreateMeetupActivity.this, new String[]{"android.permission.CAMERA"}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(CreateMeetupActivity.this);
                }

            }
        });
        findViewById(R.id.remove_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Resets all three image fields so no image is sent, then re-evaluates the
                // buttons, since clearing imageUploading can change their look.
                imageUrl = "";
                imageUri = null;
                imageUploading = false;
                postImageView.setImageResource(android.R.color.transparent);
                uploadImageContainer.setVisibility(View.GONE);
                updatePostButtons();
            }
        });

        setUpForm();

        // While the keyboard is up the activity sheet and first footer are hidden and the second
        // footer shown; when it goes down this is reversed, with the second footer set INVISIBLE
        // so it keeps its layout space.
        registerKeyboardListener(findViewById(R.id.activity_create_meetup), new MainActivity.KeyboardVisibilityListener() {
            public final void onVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible) {
                    activitySelectionLayout.setVisibility(View.GONE);
                    findViewById(R.id.postCommentFooterLayout).setVisibility(View.GONE);
                    findViewById(R.id.postCommentFooterLayout2).setVisibility(View.VISIBLE);
                } else {
                    activitySelectionLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.postCommentFooterLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.postCommentFooterLayout2).setVisibility(View.INVISIBLE);
                }
                // loadMeetupForEdit hides the title cursor; it comes back once the title has focus
                // and the keyboard is up.
                if (keyboardVisible && titleEditText.isFocused()) {
                    titleEditText.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * Acts only on RESULT_OK. Results under code 71 are read as a picked image, which is uploaded
     * at once; code 80 is the location picker started from this screen. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 71) {
                imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                uploadPickedImage();
            } else if (requestCode == 80) {
                if (data != null && data.getExtras() != null) {
                    FenrozaApp.logEvent("Meetup_Location_Picked");
                    FenrozaApp.c();
                    Bundle extras = data.getExtras();
                    double latitude = 0.0d;
                    double longitude = 0.0d;
                    // pickType 0 carries a GooglePlaceData under place_data and labels the place
                    // as "name, vicinity"; pickType 1 carries lat, lng and an address string and
                    // clears placeData so no business tag is sent. Any other or missing pickType
                    // leaves both coordinates at 0.
                    if (extras.containsKey("pickType")) {
                        switch (extras.getInt("pickType")) {
                            case 0:
                                if (extras.getParcelable("place_data") != null) {
                                    placeData = (GooglePlaceData) extras.getParcelable("place_data");
                                    latitude = placeData.latitude;
                                    longitude = placeData.longitude;
                                    locationAddressText.setText(placeData.name + ", " + placeData.vicinity);
                                }
                                break;
                            case 1:
                                latitude = extras.getDouble("lat");
                                longitude = extras.getDouble("lng");
                                locationAddressText.setText(extras.getString("address"));
                                placeData = null;
                                break;
                            default:
                                break;
                        }
                    }
                    // A coordinate of exactly 0 on either axis counts as no location: for example
                    // lat 0.0 with lng 12.5 leaves the thumbnail hidden and selectedLocation
                    // unchanged, so an earlier pick stays in effect.
                    if (!(latitude == 0.0d || longitude == 0.0d)) {
                        findViewById(R.id.location_thumbnail_continer).setVisibility(View.VISIBLE);
                        findViewById(R.id.edit_location).setVisibility(View.VISIBLE);
                        locationAddressText.setTextColor(Color.parseColor("#888888"));
                        StaticMapLoader.loadStaticMap(latitude, longitude, locationThumbnail);
                        selectedLocation = new LatLng(latitude, longitude);
                        updatePostButtons();
                    }
                }
                updatePostButtons();
            }
        }
    }

    /**
     * Back closes the topmost open piece first. With the activity sheet expanded and an activity
     * chosen it collapses that sheet. Otherwise an expanded topic sheet closes when a topic exists
     * or its preference view is showing, and else switches to the preference view; a topic sheet
     * that is visible but not expanded fades out. With nothing open, a dialog asks before leaving.
     */
    public void onBackPressed() {
        if (!activitySheetShown || activity == null) {
            if (topicSheetShown) {
                if (topic != null || topicSubSelectionLayout.isPreferenceVisible()) {
                    animateTopicSheet(false);
                } else {
                    topicSubSelectionLayout.showPreferenceView();
                }
            } else if (topicSheetVisible) {
                animateTopicSheet(false);
            } else {
                // Yes finishes the activity and the form contents are not saved; No does nothing
                // here.
                YesNoDialog dialog = new YesNoDialog(this) {
                    @Override
                    public void onYesClicked() {
                        CreateMeetupActivity.this.finish();
                    }

                    @Override
                    public void onNoClicked() {
                    }
                };
                dialog.setIconResource(R.drawable.dialog_delete_confirmation);
                dialog.setTitleResource(R.string.c_event_unsaved_popup_title);
                dialog.setMessageResource(R.string.c_event_unsaved_popup_message);
                dialog.setYesText("Yes");
                dialog.setNoText("No");
                dialog.show();
            }
            return;
        }
        activitySelectionLayout.setExpanded(false);
    }

    /**
     * The stored intent is replaced first so setUpForm reads the new extras. Fields whose extra is
     * absent keep their values from the earlier intent.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setUpForm();
    }

    /**
     * Fades the topic sheet over 250 ms, alpha 0 to 1 to show and 1 to 0 to hide. The sheet is
     * made visible and expanded as a show starts, and hidden and collapsed only when a hide ends,
     * so the fade is seen both ways. When editingLocked is set, only a toast appears.
     */
    private void animateTopicSheet(boolean show) {
        if (editingLocked) {
            FenrozaApp.showToast(this, R.string.cant_edit);
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(topicSubSelectionLayout, "alpha", new float[]{show ? 0.0f : 1.0f, show ? 1.0f : 0.0f});
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator animator) {
                if (show) {
                    hideKeyboard();
                    topicSubSelectionLayout.setExpanded(true);
                    topicSubSelectionLayout.setVisibility(View.VISIBLE);
                }
            }

            public final void onAnimationEnd(Animator animator) {
                if (!show) {
                    topicSubSelectionLayout.setExpanded(false);
                    topicSubSelectionLayout.setVisibility(View.GONE);
                }
                topicSheetVisible = show;
            }

            public final void onAnimationCancel(Animator animator) {
            }

            public final void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Does nothing for an empty URL. Otherwise imageUri is set from the same URL, so both image
     * fields refer to the remote image, and the preview is loaded and shown.
     */
    private void showUploadedImage() {
        if (imageUrl != null && imageUrl.length() > 0) {
            imageUri = Uri.parse(imageUrl);
            ImageUtils.loadUrlSafe(this, imageUrl, postImageView);
            uploadImageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On API 23 and above, without storage read permission and with ImagePickerUtils reporting the
     * URI as inaccessible, it only requests the permission with code 0 and stops.
     * onRequestPermissionsResult does not act on code 0, so the image must be picked again after
     * granting.
     */
    private void uploadPickedImage() {
        boolean requestedPermission = false;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ImagePickerUtils.isUriInaccessible(this, imageUri)) {
            requestedPermission = true;
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
        }
        if (!requestedPermission) {
            // The local image is shown as a placeholder before the upload starts, so the preview
            // appears at once.
            ImageUtils.loadUriPlaceholder(this, imageUri, postImageView);
            uploadImageContainer.setVisibility(View.VISIBLE);
            // A null encoding reaches uploadImage, which shows an upload error and starts no
            // request.
            uploadImage(ImagePickerUtils.bitmapToBase64(this, imageUri));
        }
    }

    /**
     * Recomputes the body counter and the look of both post buttons. It changes only appearance:
     * the buttons stay clickable, and the click handlers repeat the checks with their own
     * messages. They look enabled when the title has at least 3 characters, a location is set, an
     * activity and at least one person are chosen, and no upload or submission is running. The
     * topic is not checked here but is required on submit.
     */
    final void updatePostButtons() {
        int i = 0;
        String text = this.bodyEditText.getText().toString();
        Matcher matcher = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE).matcher(text);
        int length = text.length();
        // The first link in the body does not count against the character limit.
        if (matcher.find()) {
            // Example with a limit of 200: a 50-character body holding one 20-character link
            // counts as 30, and the counter shows 170. A second link counts in full.
            length -= matcher.end() - matcher.start();
        }
        int titleLength = this.titleEditText.getText().length();
        int bodyCharsLeft = this.bodyCharLimit - length;
        // This overwrites the raw count the body watcher has just written, so the number on screen
        // is the discounted one, while the counter colour set by the watcher still follows the raw
        // length.
        this.bodyCharCountView.setText(Integer.toString(bodyCharsLeft));
        boolean postValid = titleLength >= 3;
        if (selectedLocation == null) {
            postValid = false;
        }
        if (this.imageUploading || this.isSubmitting || this.activity == null || this.selectedPersonIds.isEmpty()) {
            postValid = false;
        }
        if (selectedLocation == null) {
            postValid = false;
        }
        this.postButton.animate().alpha(postValid ? 1.0f : 0.5f);
        this.postButton.setBackgroundResource(postValid ? R.drawable.curved_edge_pink_2dp : R.drawable.curved_edge_gray_c4c4c4_2dp);
        ViewPropertyAnimator animate = this.postButton2.animate();
        // i is 1 when the form is incomplete, giving postButton2 the same 0.5 alpha that
        // postButton gets.
        if (!postValid) {
            i = 1;
        }
        animate.alpha(i != 0 ? 0.5f : 1.0f);
        this.postButton2.setBackgroundResource(postValid ? R.drawable.curved_edge_pink_2dp : R.drawable.curved_edge_gray_c4c4c4_2dp);
    }

    /**
     * Uploads the base64 image and stores the returned image_url. imageUploading is set and the
     * buttons re-evaluated before the request; each callback clears the flag, hides the progress
     * bar and re-evaluates the buttons. A rejected or failed upload leaves imageUrl at its
     * previous value.
     */
    private void uploadImage(String base64Image) {
        if (base64Image == null) {
            FenrozaApp.showToast(this, R.string.photo_upload_error_msg);
            return;
        }
        imageUploading = true;
        updatePostButtons();
        findViewById(com.facebook.R.id.progress_bar).setVisibility(View.VISIBLE);
        FenrozaApiClient.getApi().uploadImage("POST", base64Image, new Callback<ApiResponse>() {
            public final void success(ApiResponse result, Response response) {
                ApiResponse apiResponse = result;
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    imageUploading = false;
                    // Expects the response object to hold image_url as a string.
                    imageUrl = apiResponse.getAsJsonObject().get("image_url").getAsString();
                    FenrozaApp.showToast(CreateMeetupActivity.this, getString(R.string.photo_upload_successfully));
                    updatePostButtons();
                    findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                } else {
                    imageUploading = false;
                    FenrozaApp.showToast(CreateMeetupActivity.this, R.string.photo_upload_error_msg);
                    updatePostButtons();
                    findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            public final void failure(RetrofitError error) {
                imageUploading = false;
                FenrozaApp.showToast(CreateMeetupActivity.this, "failed + " + error.toString());
                updatePostButtons();
                findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives LocationHolder events from EventBus while this object is registered with the bus.
     * It only refreshes the fallback coordinates; selectedLocation, the map and the buttons are
     * not touched.
     */
    @Subscribe
    public void readLatLngEvent(LocationHolder event) {
        this.defaultLatitude = Double.valueOf(event.latLng.latitude);
        this.defaultLongitude = Double.valueOf(event.latLng.longitude);
    }

    /**
     * Reads optional extras into fields, binds the form views and attaches their listeners,
     * applies a shared text or image, then picks a mode: a non-empty postId turns on edit mode and
     * loads the meetup, otherwise the form is prefilled from extras only when a topic with a
     * non-empty id was passed in. Runs from onCreate and again from onNewIntent.
     */
    private void setUpForm() {
        TextView textView = (TextView) findViewById(R.id.header_details);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        this.screenDensity = getResources().getDisplayMetrics().density;
        // Requires the user info map to hold an id; toString on a missing entry throws.
        this.userId = AppPrefs.getUserInfoMap().get("id").toString();
        Bundle extras = getIntent().getExtras();
        // Each extra overrides its field only when present, and any non-null extras bundle marks
        // the screen as opened with extras.
        if (extras != null) {
            if (extras.getString("argPostId") != null) {
                this.postId = extras.getString("argPostId");
            }
            if (extras.getParcelable("keyPostTopic") != null) {
                this.topic = (Topic) extras.getParcelable("keyPostTopic");
            }
            if (extras.getString("argHashTag") != null) {
                this.hashTag = extras.getString("argHashTag");
            }
            if (extras.getString("argPostText") != null) {
                this.postText = extras.getString("argPostText");
            }
            if (extras.getString("argPostImage") != null) {
                this.imageUrl = extras.getString("argPostImage");
            }
            if (extras.getParcelable("ARG_BUSINESS_PLACE_OBJ") != null) {
                this.placeData = (GooglePlaceData) extras.getParcelable("ARG_BUSINESS_PLACE_OBJ");
            }
            setOpenedWithExtras(true);
        }
        findViewById(R.id.status_bar_header).setVisibility(View.GONE);
        this.titleEditText = (EditText) findViewById(R.id.create_post_title);
        this.titleEditText.setTypeface(this.titleEditText.getTypeface(), Typeface.BOLD);
        this.bodyEditText = (EditText) findViewById(R.id.activity_create_post_edit_text);
        this.titleCharCountView = (TextView) findViewById(R.id.create_post_title_charCount);
        this.bodyCharCountView = (TextView) findViewById(R.id.activity_create_post_character_limit);
        this.bodyEditText.setHint(R.string.looking_to_meet_hint);
        this.postButton = (Button) findViewById(R.id.activity_create_post_button);
        this.postButton.setTransformationMethod(null);
        // Both buttons start dimmed until updatePostButtons first runs.
        this.postButton.setAlpha(0.5f);
        this.submitProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar);
        ViewUtils.tintProgressBar(this, this.submitProgressBar);
        this.postButton2 = (Button) findViewById(R.id.activity_create_post_button2);
        this.postButton2.setTransformationMethod(null);
        this.postButton2.setAlpha(0.5f);
        this.postProgressBar = (ProgressBar) findViewById(R.id.done_progress_bar2);
        ViewUtils.tintProgressBar(this, this.postProgressBar);
        this.titleCharLimit = getResources().getInteger(R.integer.meetup_title_char_limit);
        // The counters start at their full limits, which is also what they show on an empty form.
        this.titleCharCountView.setText(String.valueOf(this.titleCharLimit));
        this.bodyCharCountView.setText(Integer.toString(this.bodyCharLimit));
        // The filter caps the raw body length at the limit. The counter shown is computed by
        // updatePostButtons, which also discounts the first link.
        this.bodyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.bodyCharLimit)});
        this.titleEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // The title has no length filter, so the counter goes negative once the text is longer
            // than titleCharLimit.
            public final void afterTextChanged(Editable editable) {
                CreateMeetupActivity.this.titleCharCountView.setText(String.valueOf(CreateMeetupActivity.this.titleCharLimit - editable.length()));
                CreateMeetupActivity.this.updatePostButtons();
            }
        });
        this.bodyEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable s) {
                // The counter colour here follows the raw length; the number is then replaced by
                // updatePostButtons with the link-discounted count.
                int charsLeft = bodyCharLimit - s.length();
                bodyCharCountView.setText(String.valueOf(charsLeft));
                if (charsLeft < 0) {
                    bodyCharCountView.setTextColor(Color.RED);
                } else {
                    bodyCharCountView.setTextColor(Color.parseColor("#888888"));
                }
                updatePostButtons();
            }
        });
        this.bodyEditText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                getWindow().setSoftInputMode(16);
            }
        });
        this.activitySelectionLayout = (ActivitySelectionLayout) findViewById(R.id.activity_selection_layout);
        // Choosing an activity stores it and re-evaluates the buttons. The expanded callback keeps
        // activitySheetShown in step for onBackPressed and hides the keyboard whenever the sheet
        // opens.
        this.activitySelectionLayout.setActivitySelectionListener(new ActivitySelectionLayout.SelectionListener() {
            public final void onActivitySelected(Activity selectedActivity) {
                activity = selectedActivity;
                FenrozaApp.logEvent("Meetup_Activity_Picked");
                FenrozaApp.c();
                selectedPersonIds.isEmpty();
                updatePostButtons();
            }

            public final void onExpandedChanged(boolean expanded) {
                activitySheetShown = expanded;
                if (expanded) {
                    hideKeyboard();
                }
            }
        });
        this.topicSubSelectionLayout = (TopicSubSelectionLayout) findViewById(R.id.topic_sub_selection_layout);
        // Both selection callbacks replace the whole selection, reveal the details section,
        // re-evaluate the buttons, hide the keyboard, fade the sheet out and scroll the form down.
        this.topicSubSelectionLayout.setOnTopicSelectedListener(new TopicSubSelectionLayout.TopicSelectionListener() {
            // A MultiSelectionSuggestion stands for a group: the ids come from its direct children
            // that are not groups themselves, and the group's topic title becomes the label. For
            // example members A and B plus a nested group G give the ids of A and B only. A plain
            // suggestion gives one id and its person's name.
            public void onTopicSubItemSelected(TopicSuggestion suggestion) {
                topic = suggestion.topic;
                if (suggestion instanceof MultiSelectionSuggestion) {
                    selectedPersonIds.clear();
                    for (TopicSuggestion sub2 : ((MultiSelectionSuggestion) suggestion).suggestions) {
                        if (!(sub2 instanceof MultiSelectionSuggestion)) {
                            selectedPersonIds.add(sub2.meet.id);
                        }
                    }
                    selectedToMeetText.setText(suggestion.topic.title);
                } else {
                    SuggestionToMeet suggestionToMeet = suggestion.meet;
                    selectedPersonIds.clear();
                    selectedPersonIds.add(suggestion.meet.id);
                    selectedToMeetText.setText(suggestionToMeet.name);
                }
                // Once someone is chosen the details section is shown; nothing in this class hides
                // it again.
                if (!selectedPersonIds.isEmpty()) {
                    findViewById(R.id.details_container).setVisibility(View.VISIBLE);
                }
                updatePostButtons();
                hideKeyboard();
                animateTopicSheet(false);
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }

            // A chosen preference behaves like a single person: its topic is taken and its id
            // becomes the only entry.
            public void onPreferenceSelected(SuggestionToMeet suggestion) {
                topic = suggestion.topic;
                selectedPersonIds.clear();
                selectedPersonIds.add(suggestion.id);
                selectedToMeetText.setText(suggestion.name);
                if (!selectedPersonIds.isEmpty()) {
                    findViewById(R.id.details_container).setVisibility(View.VISIBLE);
                }
                FenrozaApp.c();
                FenrozaApp.logEvent("Meetup_Interest_Picked");
                updatePostButtons();
                hideKeyboard();
                animateTopicSheet(false);
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }

            // Keeps topicSheetShown in step for onBackPressed and hides the keyboard when the
            // sheet opens.
            public void onExpandedChanged(boolean expanded) {
                topicSheetShown = expanded;
                if (expanded) {
                    hideKeyboard();
                }
            }
        });
        this.topicSubSelectionLayout.disableSelection();
        findViewById(R.id.like_to_meet_action).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                animateTopicSheet(true);
            }
        });
        // A SEND intent with text/plain prefills the body and places the cursor at its end; an
        // image type uploads the streamed image at once. In both cases hideKeyboard is posted to
        // the view so it runs after the current pass of the main thread.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if ("android.intent.action.SEND".equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                this.postText = intent.getStringExtra("android.intent.extra.TEXT");
                this.bodyEditText.setText(this.postText);
                this.bodyEditText.setSelection(this.postText.length());
                updatePostButtons();
                getWindow().setSoftInputMode(2);
                findViewById(R.id.activity_create_post).post(new Runnable() {
                    public final void run() {
                        hideKeyboard();
                    }
                });
            } else if (type.startsWith("image/")) {
                // A share with no stream extra changes nothing.
                this.imageUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                if (this.imageUri != null) {
                    getWindow().setSoftInputMode(2);
                    uploadPickedImage();
                    findViewById(R.id.activity_create_post).post(new Runnable() {
                        public final void run() {
                            hideKeyboard();
                        }
                    });
                }
            }
        }
        // Replaces the body with two spaces and the tag and puts the cursor at position 0, so
        // "#run" gives "  #run" and typing goes in front of the tag.
        String includeHashtag = intent.getStringExtra("includeHashTag");
        if (includeHashtag != null && includeHashtag.length() > 0) {
            this.bodyEditText.setText("  " + includeHashtag);
            this.bodyEditText.setSelection(0);
            this.bodyEditText.setCursorVisible(true);
        }
        // If the rules flag is unset and the user has exactly one created meetup, the tap only
        // shows the community rules dialog and records the flag; the next tap submits. Taps during
        // an upload or a submission are ignored.
        this.postButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                boolean shownRules = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
                int userMeetups = AppPrefs.getPreferences().getInt("KEY_NUM_MEETUPS", 0);
                if (!shownRules && userMeetups == 1) {
                    new CommunityRulesDialog(CreateMeetupActivity.this, new CommunityRulesDialog.CommunityRulesListener() {
                        public void onAccepted() {
                        }
                    }).show();
                    // The flag is stored as soon as the dialog is shown, not when it is accepted,
                    // so the dialog appears at most once however it is closed.
                    AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
                    AppPreferences.editor.commit();
                } else if (CreateMeetupActivity.this.isSubmitting || CreateMeetupActivity.this.imageUploading) {
                } else {
                    // Checks run in this order, and only the first failing one is reported: title
                    // of at least 3 characters, raw body length within the limit (links are not
                    // discounted here), a location, a topic, an activity.
                    boolean isValid = true;
                    if (CreateMeetupActivity.this.titleEditText.getText().toString().length() < 3) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast = Toast.makeText(CreateMeetupActivity.this, "Please add a brief title (min 3 characters)", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please add a brief title (min 3 characters)");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.bodyEditText.getText().toString().length() > CreateMeetupActivity.this.bodyCharLimit) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Only  " + CreateMeetupActivity.this.bodyCharLimit + " characters are allowed in details...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Only  " + CreateMeetupActivity.this.bodyCharLimit + " characters are allowed in details...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.selectedLocation == null) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Please add a location for the meetup...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please add a location for the meetup...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.topic == null) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Please chose people who should join the meetup...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please chose people who should join the meetup...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.activity == null) {
                        FenrozaApp.showToast(CreateMeetupActivity.this, "Please choose an activity for the meetup...");
                        isValid = false;
                    }
                    if (isValid) {
                        // isSubmitting is set and both buttons are swapped for spinners before any
                        // request, so further taps fall into the ignored branch.
                        CreateMeetupActivity.this.isSubmitting = true;
                        submitProgressBar.setVisibility(View.VISIBLE);
                        postButton.setVisibility(View.INVISIBLE);

                        postProgressBar.setVisibility(View.VISIBLE);
                        postButton2.setVisibility(View.INVISIBLE);

                        updatePostButtons();
                        final String title = titleEditText.getText().toString();
                        String text = bodyEditText.getText().toString();
                        String latitude = String.valueOf(selectedLocation != null ? selectedLocation.latitude : defaultLatitude);
                        String longitude = String.valueOf(selectedLocation != null ? selectedLocation.longitude : defaultLongitude);
                        // Holds at most one tag, built from the business place if one was picked
                        // or passed in; otherwise it is sent empty.
                        List<String> tagedLocations = new ArrayList<>();
                        if (placeData != null) {
                            tagedLocations.add(placeData.placeId + ":BUSINESS:" + placeData.name);
                        }
                        // A non-empty postId sends an edit. The details screen receives the
                        // meetup_id from the response rather than postId.
                        if (postId != null && postId.length() > 0) {
                            FenrozaApiClient.getApi().editMeetup(postId, title, text, topic.id, activity.id, PostType.lookingToMeet, imageUrl, latitude, longitude, tagedLocations, selectedPersonIds, new Callback<ApiResponse>() {
                                public final void success(ApiResponse result, Response response) {
                                    ApiResponse apiResponse = result;
                                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                        Toast.makeText(CreateMeetupActivity.this, "Edited Successfully!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(CreateMeetupActivity.this, MeetupDetailsActivity.class);
                                        intent.putExtra("meetupId", apiResponse.getAsJsonObject().get("meetup_id").getAsString());
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                    // A response that does not pass restores the form so it can be
                                    // sent again: flag cleared, spinners hidden, buttons shown. No
                                    // message is shown on this path.
                                    isSubmitting = false;
                                    updatePostButtons();
                                    submitProgressBar.setVisibility(View.INVISIBLE);
                                    postButton.setVisibility(View.VISIBLE);

                                    postProgressBar.setVisibility(View.INVISIBLE);
                                    postButton2.setVisibility(View.VISIBLE);
                                }

                                public final void failure(RetrofitError error) {
                                    submitProgressBar.setVisibility(View.INVISIBLE);
                                    postButton.setVisibility(View.VISIBLE);

                                    postProgressBar.setVisibility(View.INVISIBLE);
                                    postButton2.setVisibility(View.VISIBLE);
                                    isSubmitting = false;
                                    updatePostButtons();
                                }
                            });
                            return;
                        }
                        // Create path, reached when postId is null or empty.
                        FenrozaApp.logEvent("Create_Meetup");
                        FenrozaApiClient.getApi().createMeetup(title, text, topic.id, activity.id, PostType.lookingToMeet, imageUrl, latitude, longitude, tagedLocations, selectedPersonIds, new Callback<ApiResponse>() {
                            public final void success(ApiResponse result, Response response) {
                                ApiResponse apiResponse = result;
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    // Counts the user's successful creations; the click handlers
                                    // show the community rules when this count is exactly 1.
                                    int userMeetups = AppPrefs.getPreferences().getInt("KEY_NUM_MEETUPS", 0);
                                    AppPrefs.editor.putInt("KEY_NUM_MEETUPS", userMeetups + 1);
                                    AppPrefs.editor.commit();
                                    FenrozaApp.onUserAction(getApplicationContext());
                                    Toast.makeText(CreateMeetupActivity.this, "Created Succesfully!", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(CreateMeetupActivity.this, MeetupDetailsActivity.class);
                                    intent.putExtra("meetupId", apiResponse.getAsJsonObject().get("meetup_id").getAsString());
                                    // Only the create path adds isNewPost, so the details screen
                                    // can tell a new meetup from an edited one.
                                    intent.putExtra("isNewPost", true);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                isSubmitting = false;
                                updatePostButtons();
                                submitProgressBar.setVisibility(View.INVISIBLE);
                                postButton.setVisibility(View.VISIBLE);

                                postProgressBar.setVisibility(View.INVISIBLE);
                                postButton2.setVisibility(View.VISIBLE);
                            }

                            public final void failure(RetrofitError error) {
                                submitProgressBar.setVisibility(View.INVISIBLE);
                                postButton.setVisibility(View.VISIBLE);

                                postProgressBar.setVisibility(View.INVISIBLE);
                                postButton2.setVisibility(View.VISIBLE);
                                isSubmitting = false;
                                updatePostButtons();
                            }
                        });
                    }
                }
            }
        });

        // Same flow as postButton for the second footer's button; any change to validation or
        // submission has to be made in both handlers.
        this.postButton2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                boolean shownRules = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
                int userMeetups = AppPrefs.getPreferences().getInt("KEY_NUM_MEETUPS", 0);
                // Same one-time rules check as the first button, sharing the same stored flag and
                // counter.
                if (!shownRules && userMeetups == 1) {
                    new CommunityRulesDialog(CreateMeetupActivity.this, new CommunityRulesDialog.CommunityRulesListener() {
                        public void onAccepted() {
                        }
                    }).show();
                    AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
                    AppPreferences.editor.commit();
                } else if (CreateMeetupActivity.this.isSubmitting || CreateMeetupActivity.this.imageUploading) {
                } else {
                    boolean isValid = true;
                    // Same checks in the same order as the first button, each showing only the
                    // first failing message.
                    if (CreateMeetupActivity.this.titleEditText.getText().toString().length() < 3) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast = Toast.makeText(CreateMeetupActivity.this, "Please add a brief title (min 3 characters)", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please add a brief title (min 3 characters)");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.bodyEditText.getText().toString().length() > CreateMeetupActivity.this.bodyCharLimit) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Only  " + CreateMeetupActivity.this.bodyCharLimit + " characters are allowed in details...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Only  " + CreateMeetupActivity.this.bodyCharLimit + " characters are allowed in details...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.selectedLocation == null) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Please add a location for the meetup...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please add a location for the meetup...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.topic == null) {
                        if (CreateMeetupActivity.this.isKeyboardVisible) {
                            Toast toast2 = Toast.makeText(CreateMeetupActivity.this, "Please chose people who should join the meetup...", Toast.LENGTH_SHORT);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                        } else {
                            FenrozaApp.showToast(CreateMeetupActivity.this, "Please chose people who should join the meetup...");
                        }
                        isValid = false;
                    } else if (CreateMeetupActivity.this.activity == null) {
                        FenrozaApp.showToast(CreateMeetupActivity.this, "Please choose an activity for the meetup...");
                        isValid = false;
                    }
                    if (isValid) {
                        // Both buttons turn into spinners here too, so the state matches whichever
                        // footer is on screen.
                        CreateMeetupActivity.this.isSubmitting = true;


                        submitProgressBar.setVisibility(View.VISIBLE);
                        postButton.setVisibility(View.INVISIBLE);

                        postProgressBar.setVisibility(View.VISIBLE);
                        postButton2.setVisibility(View.INVISIBLE);


                        updatePostButtons();
                        final String title = titleEditText.getText().toString();
                        String text = bodyEditText.getText().toString();
                        String latitude = String.valueOf(selectedLocation != null ? selectedLocation.latitude : defaultLatitude);
                        String longitude = String.valueOf(selectedLocation != null ? selectedLocation.longitude : defaultLongitude);
                        List<String> tagedLocations = new ArrayList<>();
                        if (placeData != null) {
                            tagedLocations.add(placeData.placeId + ":BUSINESS:" + placeData.name);
                        }
                        // Edit or create is chosen by postId exactly as in the first button's
                        // handler.
                        if (postId != null && postId.length() > 0) {
                            FenrozaApiClient.getApi().editMeetup(postId, title, text, topic.id, activity.id, PostType.lookingToMeet, imageUrl, latitude, longitude, tagedLocations, selectedPersonIds, new Callback<ApiResponse>() {
                                public final void success(ApiResponse result, Response response) {
                                    ApiResponse apiResponse = result;
                                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                        Toast.makeText(CreateMeetupActivity.this, "Edited Successfully!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(CreateMeetupActivity.this, MeetupDetailsActivity.class);
                                        intent.putExtra("meetupId", apiResponse.getAsJsonObject().get("meetup_id").getAsString());
                                        startActivity(intent);
                                        finish();
                                        return;
                                    }
                                    isSubmitting = false;
                                    updatePostButtons();
                                    submitProgressBar.setVisibility(View.INVISIBLE);
                                    postButton.setVisibility(View.VISIBLE);

                                    postProgressBar.setVisibility(View.INVISIBLE);
                                    postButton2.setVisibility(View.VISIBLE);
                                }

                                public final void failure(RetrofitError error) {
                                    submitProgressBar.setVisibility(View.INVISIBLE);
                                    postButton.setVisibility(View.VISIBLE);

                                    postProgressBar.setVisibility(View.INVISIBLE);
                                    postButton2.setVisibility(View.VISIBLE);
                                    isSubmitting = false;
                                    updatePostButtons();
                                }
                            });
                            return;
                        }
                        FenrozaApp.logEvent("Create_Meetup");
                        // latitude and longitude are already strings, so String.valueOf passes
                        // them on unchanged.
                        FenrozaApiClient.getApi().createMeetup(title, text, topic.id, activity.id, PostType.lookingToMeet, imageUrl, String.valueOf(latitude), String.valueOf(longitude), tagedLocations, selectedPersonIds, new Callback<ApiResponse>() {
                            public final void success(ApiResponse result, Response response) {
                                ApiResponse apiResponse = result;
                                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                    // The creation counter shared with the first button's path.
                                    int userMeetups = AppPrefs.getPreferences().getInt("KEY_NUM_MEETUPS", 0);
                                    AppPrefs.editor.putInt("KEY_NUM_MEETUPS", userMeetups + 1);
                                    AppPrefs.editor.commit();
                                    FenrozaApp.onUserAction(getApplicationContext());
                                    Toast.makeText(CreateMeetupActivity.this, "Created Succesfully!", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(CreateMeetupActivity.this, MeetupDetailsActivity.class);
                                    intent.putExtra("meetupId", apiResponse.getAsJsonObject().get("meetup_id").getAsString());
                                    intent.putExtra("isNewPost", true);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                isSubmitting = false;
                                updatePostButtons();
                                submitProgressBar.setVisibility(View.INVISIBLE);
                                postButton.setVisibility(View.VISIBLE);

                                postProgressBar.setVisibility(View.INVISIBLE);
                                postButton2.setVisibility(View.VISIBLE);
                            }

                            public final void failure(RetrofitError error) {
                                submitProgressBar.setVisibility(View.INVISIBLE);
                                postButton.setVisibility(View.VISIBLE);

                                postProgressBar.setVisibility(View.INVISIBLE);
                                postButton2.setVisibility(View.VISIBLE);
                                isSubmitting = false;
                                updatePostButtons();
                            }
                        });
                    }
                }
            }
        });


        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText(R.string.title_create_meetup);
        this.locationThumbnail = (ImageView) findViewById(R.id.location_thumbnail);
        this.locationAddressText = (TextView) findViewById(R.id.location_address);
        // Needs fine or coarse location permission. Without either, the tap requests fine location
        // with code 5, and onRequestPermissionsResult opens the picker once that is granted; the
        // picker's result returns under code 80.
        findViewById(R.id.location_layout).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0 && ActivityCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    ActivityCompat.requestPermissions(CreateMeetupActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 5);
                    return;
                }
                Intent launchPickerIntent = new Intent(CreateMeetupActivity.this, LocationPickerActivity.class);
                launchPickerIntent.putExtra("location_type", PostType.lookingToMeet.equals(Integer.valueOf(12)));
                startActivityForResult(launchPickerIntent, 80);
            }
        });
        // Create mode ends here. prefillFromDraft runs only when a topic with a non-empty id came
        // in the extras, so hashtag, text and image extras alone are not applied.
        if (this.postId == null || this.postId.length() <= 0) {
            if (this.topic != null && this.topic.id.length() > 0) {
                prefillFromDraft();
            }
            return;
        }
        // Edit mode: the activity sheet is collapsed, the header and both buttons are relabelled,
        // and the meetup is loaded from the server.
        this.activitySelectionLayout.setExpanded(false);
        headerTextView.setText("Edit Post");
        loadMeetupForEdit();
        // This listener is created but never attached to a view.
        new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(CreateMeetupActivity.this, R.string.cant_edit, Toast.LENGTH_SHORT).show();
            }
        };
        this.postButton.setText("Save");
        this.postButton2.setText("Save");
    }

    /**
     * Locks the form and shows the people and details sections at once, then fills the fields from
     * the server. Fields are filled only when the response passes and its meetups array has at
     * least one entry, and only the first entry is read. A failed request leaves the form empty
     * but locked.
     */
    private void loadMeetupForEdit() {
        findViewById(R.id.like_to_meet_container).setVisibility(View.VISIBLE);
        findViewById(R.id.details_container).setVisibility(View.VISIBLE);
        editingLocked = true;
        // With editingLocked set, activity selection is disabled and animateTopicSheet refuses to
        // open the people sheet.
        activitySelectionLayout.setSelectionDisabled(editingLocked);
        findViewById(R.id.drop_down_arrow).setVisibility(View.GONE);
        FenrozaApiClient.getApi().getSingleMeetup(postId, new Callback<ApiResponse>() {
            public final void success(ApiResponse result, Response response) {
                ApiResponse apiResponse = result;
                JsonObject responseBody = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray postsArray = responseBody.getAsJsonArray("meetups");
                    if (postsArray != null && postsArray.size() > 0) {

                        JsonObject meetup = postsArray.get(0).getAsJsonObject();
                        // The meetup object is read under the keys text, title, post_activity,
                        // topic, people_to_meet, image, lat and long.
                        postText = meetup.get("text").getAsString();
                        if (postText != null) {
                            // Setting the body and title fires their text watchers, which refresh
                            // the counters and the buttons.
                            bodyEditText.setText(postText);
                            bodyEditText.setSelection(postText.length());
                        }
                        titleEditText.setText(meetup.get("title").getAsString());
                        titleEditText.clearFocus();
                        titleEditText.setCursorVisible(false);
                        JsonObject entityListObject = meetup.getAsJsonObject("post_activity");
                        activity = new Activity(entityListObject);
                        activitySelectionLayout.setActivity(activity);
                        JsonObject topicObject = meetup.getAsJsonObject("topic");
                        topic = new Topic(topicObject);

                        Topic meetupTopic = topic;
                        // With several people their ids are kept and the topic title becomes the
                        // label; with one, that person's name is shown. This matches how the topic
                        // sheet labels a group pick and a single pick. An empty array leaves the
                        // selection empty and the label unchanged.
                        JsonArray peopleToMeet = meetup.getAsJsonArray("people_to_meet");
                        int size = peopleToMeet.size();
                        selectedPersonIds.clear();
                        if (size > 0) {
                            if (size > 1) {
                                for (int i = 0; i < size; i++) {
                                    SuggestionToMeet suggestion = new SuggestionToMeet((JsonObject) peopleToMeet.get(i));
                                    selectedPersonIds.add(suggestion.id);
                                }
                                selectedToMeetText.setText(meetupTopic.title);
                            } else {
                                SuggestionToMeet suggestion = new SuggestionToMeet((JsonObject) peopleToMeet.get(0));
                                selectedPersonIds.add(suggestion.id);
                                selectedToMeetText.setText(suggestion.name);
                            }
                        }
                        // A non-empty image URL becomes imageUrl and is shown, so an edit keeps
                        // the existing image unless it is removed.
                        String image = meetup.get("image").getAsString();
                        if (image != null && !image.isEmpty()) {
                            imageUrl = image;
                            showUploadedImage();
                        }
                        double latitude = meetup.get("lat").getAsDouble();
                        double longitude = meetup.get("long").getAsDouble();
                        // The same rule as for picked locations: a coordinate of exactly 0 on
                        // either axis leaves selectedLocation unset and starts no address lookup.
                        if (!(latitude == 0.0d || longitude == 0.0d)) {
                            selectedLocation = new LatLng(latitude, longitude);
                            StaticMapLoader.loadStaticMap(latitude, longitude, locationThumbnail);

                            findViewById(R.id.edit_location).setVisibility(View.VISIBLE);
                            Location currentLocation = new Location("gps");
                            currentLocation.setLatitude(latitude);
                            currentLocation.setLongitude(longitude);
                            // The address is fetched by AddressService and comes back through
                            // AddressReceiver, which posts to a Handler created here.
                            Intent intent = new Intent(CreateMeetupActivity.this, AddressService.class);
                            intent.putExtra("com.fenroza.app.RECEIVER", new AddressReceiver(new Handler()));
                            intent.putExtra("com.fenroza.app.LOCATION_DATA_EXTRA", currentLocation);
                            AddressService.start(CreateMeetupActivity.this, intent);
                        }
                    }
                }
            }

            public final void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Builds the body from extras: hashTag goes in front of the current text and postText after
     * it. For example hashTag "#hike " and postText "Sunday?" on an empty body give "#hike
     * Sunday?"; any text already in the body stays between the two. A passed-in image URL is then
     * shown.
     */
    private void prefillFromDraft() {
        if (this.hashTag != null && this.hashTag.length() > 0 && this.bodyEditText != null && this.bodyEditText != null) {
            this.bodyEditText.setText(this.hashTag + this.bodyEditText.getText().toString());
        }
        if (this.postText != null && this.postText.length() > 0 && this.bodyEditText != null && this.bodyEditText != null) {
            this.bodyEditText.setText(this.bodyEditText.getText().toString() + this.postText);
        }
        if (this.imageUrl != null && this.imageUrl.length() > 0) {
            showUploadedImage();
        }
    }

    /**
     * Receives the address looked up by AddressService. On result code 0 the address is shown on
     * one line, with line breaks turned into spaces; other codes leave the previous text.
     */
    class AddressReceiver extends ResultReceiver {
        public AddressReceiver(Handler handler) {
            super(handler);
        }

        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                String mAddressOutput = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS");
                String mCityOutput = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME");
                locationAddressText.setText(mAddressOutput.replace("\n", " ").replace("\r", " "));
                locationAddressText.setTextColor(Color.parseColor("#888888"));
            }
        }
    }

    /**
     * Only the location request, code 5, continues here: when the first result is granted (0) the
     * location picker opens with the same extra as the tap path. Requests under other codes get no
     * follow-up.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == 0) {
            Intent launchPickerIntent = new Intent(this, LocationPickerActivity.class);
            launchPickerIntent.putExtra("location_type", PostType.lookingToMeet.equals(Integer.valueOf(12)));
            startActivityForResult(launchPickerIntent, 80);
        }
    }
}
