/*
 * Lets the user write a new post or edit an existing one, with an optional image, topic, type and
 * a row of place cards, and then sends it to the server API. onCreate binds the views and
 * listeners and calls loadIntentExtras; onNewIntent runs loadIntentExtras again, and it reads the
 * launching intent and chooses between edit, topic, share and business-place setups. Text edits,
 * image uploads and submit results all pass through updateCharacterCount, which alone decides
 * whether submit is enabled. Place cards come from reverse geocoding, the location search screen,
 * a business place or the edited post. findOrAddLocation keeps them unique by place id, and
 * updatePostTypeUi then shows, hides and locks them by post type before submit collects the
 * selected ones.
 */
package com.fenroza.app;

import android.support.v4.app.ActivityCompat;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.posts.create.SearchLocationActivity;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen state is held in plain fields that the listeners and network callbacks below read and
 * write. loadIntentExtras only overwrites a field when the new intent carries that extra, so
 * values can carry over from an earlier intent.
 */
public class CreatePostActivity extends MainActivity {
    String TAG = "CreatePostActivity";
    EditText editText;
    TextView charCountText;
    Button submitButton;
    TextView postTypeText;
    View doneProgressBar;
    PopupMenu postTypeMenu;
    ImageView postImageView;

    // postMode here is required to check if this activity was launched from home screen from sharing intent.
    String postText, postMode;

    // topicId would be populated if this activity was started from a topic screen,
    // otherwise it will remain NULL allowing the user to choose topic to post in right from this activity.
    String topicId;

    // When in edit mode - this is the post id
    String postId;
    /**
     * One of the PostType constants. updatePostTypeUi dereferences it, so it must be set before
     * that method runs.
     */
    String postType;
    /**
     * applyPrefilledText puts this in front of the editor text.
     */
    String hashTag;
    String userId;

    /**
     * When set, its place is sent first on submit, its card is locked, and its default text and
     * image are prefilled.
     */
    Place businessPlace = null;

    /**
     * A hint passed in the intent. When it is non-empty it takes priority over the per-type hint
     * in updatePostTypeUi.
     */
    String postHint = "";

    /**
     * URL sent as the post image, and empty means no image. It is set only by a finished upload, a
     * business place, the intent or the edited post, never directly by a local pick.
     */
    String imageUrl = "";
    /**
     * URI of the image being shown. It is also the identity that uploadImage compares against to
     * drop a response that arrives after the image changed.
     */
    Uri imageUri;

    View uploadImageContainer;
    private ImageView uploadImageThumbnail;
    private View uploadImageButton;
    /**
     * True while an upload request is outstanding. While it is set, updateCharacterCount keeps
     * submit disabled.
     */
    boolean uploadingImage;
    float density;

    /**
     * Hidden while the keyboard is up and shown again when it goes down.
     */
    private View metaDataView;

    /**
     * These start from the last coordinates saved in preferences. The pair 0,0 means there is no
     * position, and reverseGeocodeLocation then returns without a request.
     */
    private Double latitude = Double.valueOf(AppPrefs.getPreferences().getFloat("latitude", 0.0f));
    private Double longitude = Double.valueOf(AppPrefs.getPreferences().getFloat("longitude", 0.0f));
    /**
     * reverseGeocodeLocation fills these names and place ids and never clears them. A later
     * geocode that lacks one level therefore keeps the earlier value for it.
     */
    private String country, countryPlaceId;
    private String city, cityPlaceId;
    private String subLocality, subLocalityPlaceId;
    /**
     * Cards are tracked by role so updatePostTypeUi can treat area, city and country differently.
     * Each one is also a child of locationsList.
     */
    private LocationCardView areaLocation, cityLocation, countryLocation;
    private LinearLayout locationsList;
    private HorizontalScrollView locationsScrollView;
    private View locationSearchView, enableLocationView;
    private TextView locationSearchLabel, addLocationLabel;
    private ScrollView scrollView;
    /**
     * The topic and type chooser that is currently built, if any. onNewIntent dismisses it before
     * it applies the new intent.
     */
    PostPopupController popupController;

    /**
     * Read once, when the class is first loaded. A later change to this preference only applies in
     * a new process. The default is 10.
     */
    private static final int minCharacterLimit = AppPrefs.getPreferences().getInt("KEY_MIN_CHARACTER_LIMIT_POST", 10);
    /**
     * The maximum length counted by updateCharacterCount, read from the user info map each time an
     * activity instance is created.
     */
    int characterLimit = (Integer) AppPrefs.getUserInfoMap().get("character_limit_post");
    private boolean isPosting = false;



    /**
     * Binds the views and listeners that do not depend on the intent, then has loadIntentExtras
     * bind the rest and apply the intent. The keyboard and horizontal scroll listeners are added
     * last and only adjust the layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_create_post);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        locationsScrollView = (HorizontalScrollView) findViewById(R.id.locations_scroll_view);
        locationsList = (LinearLayout) findViewById(R.id.locations_list);

        locationSearchView = findViewById(R.id.location_search);
        locationSearchLabel = (TextView) findViewById(R.id.textview_location_search_label);
        enableLocationView = findViewById(R.id.enable_location);
        // The enable-location prompt starts hidden. checkLocationVisibility and readLatLngEvent
        // decide later whether it shows.
        enableLocationView.setVisibility(View.GONE);
        addLocationLabel = (TextView) findViewById(R.id.textview_create_post_add_location);


        postTypeText = (TextView) findViewById(R.id.post_type_text);

        uploadImageContainer = findViewById(R.id.upload_image_container);
        postImageView = (ImageView) findViewById(R.id.post_custom_image);
        uploadImageThumbnail = (ImageView)findViewById(R.id.upload_image_thumbnail);
        uploadImageButton = findViewById(R.id.image_upload_button);
        // Starts with the upload button and no thumbnail. The layout listener swaps them once an
        // image URL exists.
        uploadImageButton.setVisibility(View.VISIBLE);
        uploadImageThumbnail.setVisibility(View.GONE);

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this tap only requests it and does not open the
                // picker.
                if (ActivityCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CreatePostActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                } else {
                    ImagePickerUtils.launchImagePicker(CreatePostActivity.this);
                }
            }
        });

        findViewById(R.id.remove_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing imageUri as well as imageUrl makes any upload still in flight fail its
                // uploadedUri == imageUri check, so that upload's URL is dropped. Resetting
                // uploadingImage and recounting lets submit be re-enabled at once.
                imageUrl = "";
                imageUri = null;
                uploadingImage = false;
                postImageView.setImageResource(android.R.color.transparent);
                uploadImageContainer.setVisibility(View.GONE);
                updateCharacterCount();
            }
        });

        enableLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt's tap makes the same permission request with true that
                // loadIntentExtras makes for the lookingToMeet type.
                requestLocationPermission(true);

                FenrozaApp.getInstance();
            }
        });

        locationSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.getInstance();

                // Request code 80 is the one onActivityResult reads as a place chosen in the
                // search screen.
                Intent intent = new Intent(CreatePostActivity.this, SearchLocationActivity.class);
                startActivityForResult(intent, 80);
            }
        });

        // loadIntentExtras binds editText, charCountText and submitButton, so updateCharacterCount
        // must not run before this call.
        loadIntentExtras();
        bindBackButton();

        final View rootView = findViewById(R.id.activity_create_post);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // When the soft keyboard shrinks the activity root, the window height
                        // minus the root height grows, and more than 100 dp counts as the keyboard
                        // being shown. For example, at density 2.0 a 1920 px window and a 1100 px
                        // root give 820 > 200, so the keyboard branch runs.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        float density = getResources().getDisplayMetrics().density;
                        if (heightDiff > (int) (100 * density)) {

                            // Keyboard is shown
                            if (metaDataView != null) {
                                metaDataView.setVisibility(View.GONE);
                            }
                            // With the keyboard up, an uploaded image collapses to the small
                            // thumbnail and the large preview is hidden to free room.
                            if (!PostType.lookingToMeet.equals(postType)) {
                                if (imageUrl.length() > 0) {
                                    uploadImageThumbnail.setVisibility(View.VISIBLE);
                                    uploadImageButton.setVisibility(View.GONE);
                                } else {
                                    uploadImageThumbnail.setVisibility(View.GONE);
                                    uploadImageButton.setVisibility(View.VISIBLE);
                                }
                                uploadImageContainer.setVisibility(View.GONE);
                            }

                            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            // 130 dp converted to pixels, for example 260 px at density 2.0. The
                            // keyboard-down branch uses 320 dp instead.
                            params.height = (int) (130 * density);    //dp to px
                            scrollView.requestLayout();

                        } else {
                            if (metaDataView != null) {
                                metaDataView.setVisibility(View.VISIBLE);
                            }

                            // With the keyboard down, an uploaded image goes back to the full
                            // preview instead of the thumbnail.
                            if (!PostType.lookingToMeet.equals(postType)) {
                                if (imageUrl.length() > 0) {
                                    uploadImageThumbnail.setVisibility(View.GONE);
                                    uploadImageButton.setVisibility(View.GONE);
                                    uploadImageContainer.setVisibility(View.VISIBLE);
                                } else {
                                    uploadImageButton.setVisibility(View.VISIBLE);
                                }
                            }

                            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = (int) (320 * density);
                            scrollView.requestLayout();
                        }

                        // The lookingToMeet type never shows any image control, whichever branch
                        // ran above. Submit also clears imageUrl for this type.
                        if (PostType.lookingToMeet.equals(postType)) {
                            uploadImageThumbnail.setVisibility(View.GONE);
                            uploadImageButton.setVisibility(View.GONE);
                            uploadImageContainer.setVisibility(View.GONE);
                        }
                    }
                });


        // The right fade starts visible and is only recomputed once the card row scrolls.
        final View locationsGradientRightView = findViewById(R.id.location_right_gradient);
        locationsGradientRightView.setVisibility(View.VISIBLE);

        locationsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (locationsScrollView != null) {
                    View gradientLeftView = findViewById(R.id.location_left_gradient);
                    // canScrollHorizontally(-1) is true when content lies to the left and (1) when
                    // content lies to the right. Each fade shows only on its own side.
                    if (locationsScrollView.canScrollHorizontally(-1)) {
                        gradientLeftView.setVisibility(View.VISIBLE);
                    } else {
                        gradientLeftView.setVisibility(View.GONE);
                    }

                    View gradientRightView = findViewById(R.id.location_right_gradient);
                    if (locationsScrollView.canScrollHorizontally(1)) {
                        gradientRightView.setVisibility(View.VISIBLE);
                    } else {
                        gradientRightView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Code 71 is read as a picked image and code 80 as a place
     * from SearchLocationActivity. Other codes and cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 71) {
                imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                showSelectedImage();
            } else if (requestCode == 80) {
                String placeId = data.getStringExtra("PLACE_ID");
                String locationDesc = data.getStringExtra("LOCATION_DESC");
                // Only the text before the first comma becomes the card name. For example,
                // "Camden, London, UK" gives commaPos 6 and the name "Camden". A description with
                // no comma, or one that starts with a comma, is ignored entirely.
                int commaPos = locationDesc.indexOf(",");
                if (commaPos > 0) {
                    String location = locationDesc.substring(0, commaPos);
                    // For lookingToMeet a single area card is kept and relabelled in place, so the
                    // meet place is replaced rather than added. Other types add a SEARCH_AREA
                    // card, or reselect the existing card that has the same place id.
                    if (PostType.lookingToMeet.equals(postType)) {
                        if (areaLocation != null) {
                            areaLocation.setPlaceId(placeId);
                            areaLocation.setLocation(location);
                            areaLocation.setSelected(true);
                        } else {
                            areaLocation = findOrAddLocation(placeId, location, "AREA");
                            areaLocation.setSelected(true);
                        }
                    } else {
                        LocationCardView queryArea = findOrAddLocation(placeId, location, "SEARCH_AREA");
                        queryArea.setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the storage request made by showSelectedImage. On a grant, showSelectedImage
        // runs again for the same imageUri, which now passes the permission check, so the image is
        // shown and uploaded. A denial leaves the image unshown.
        if (requestCode == 0 && imageUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSelectedImage();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before loadIntentExtras, which reads getIntent(). Otherwise the
        // previous intent would be parsed again.
        setIntent(intent);
        if (popupController != null) {
            // Closes a chooser left open from the previous intent before the new intent is
            // applied.
            popupController.popupWindow.dismiss();
        }
        loadIntentExtras();
    }

    /**
     * Replaces the editor text with the default recommendation phrase plus the place name and puts
     * the cursor at the end. It runs at the end of loadIntentExtras, so it overwrites text set by
     * the share or hashtag setup.
     */
    private void applyBusinessPlace() {
        String currText = getString(R.string.create_post_recommend_place_default)
                + " "
                + businessPlace.getName();

        // Recommend default description
        editText.setText(currText);
        editText.setSelection(editText.getText().length());

        // Add business place
        LocationCardView businessLocation = findOrAddLocation(
                businessPlace.getGoogle_id(),
                businessPlace.getName(),
                businessPlace.getType());
        // The business card is selected and locked. Submit sends the business place first and
        // skips this card in its loop, so the place is not sent twice.
        businessLocation.setSelected(true);
        businessLocation.setEditable(false);

        // Add place image
        if (businessPlace.getImage().length() > 0) {
            // Only a non-empty place image is applied. It becomes imageUrl as is, with no upload.
            imageUrl = businessPlace.getImage();
            ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, postImageView);
            ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, uploadImageThumbnail);
            uploadImageContainer.setVisibility(View.VISIBLE);
            uploadImageButton.setVisibility(View.GONE);
            uploadImageThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * When location services are on, the prompt is hidden and requestLocationPermission(false) is
     * called. When they are off, the prompt shows and the stored coordinates are geocoded, which
     * does nothing while they are 0,0.
     */
    final void checkLocationVisibility() {

        if (LocationUtils.isLocationEnabled(this)) {
            enableLocationView.setVisibility(View.GONE);
            requestLocationPermission(false);
        } else {
            enableLocationView.setVisibility(View.VISIBLE);
            reverseGeocodeLocation();
        }
    }

    /**
     * Setting imageUri here means an upload still in flight from an earlier pick no longer
     * matches, so its result is dropped. The views end in the large-preview state used while the
     * keyboard is down.
     */
    private void restoreImage() {
        if (imageUrl != null && imageUrl.length() > 0) {
            imageUri = Uri.parse(imageUrl);
            ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, postImageView);
            ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, uploadImageThumbnail);
            uploadImageContainer.setVisibility(View.VISIBLE);
            uploadImageButton.setVisibility(View.GONE);
            uploadImageThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the details for topicId and shows the first returned topic's image on the topic
     * button, so the topics array must not be empty. Only a local imageUrl is set here, not the
     * field, so the post image is unaffected. A failed call or a failing response changes nothing.
     */
    final void loadTopic() {

        FenrozaApiClient.getApi().getTopicDetail(topicId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject json = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)){
                    String topic = "";
                    JsonArray topics = json.getAsJsonArray("topics");
                    JsonObject topicJSO = topics.get(0).getAsJsonObject();
                    ImageView topicImageView = (ImageView) findViewById(R.id.activity_create_post_topic_image);
                    topic = topicJSO.getAsJsonPrimitive("topic").getAsString();
                    String imageUrl = topicJSO.getAsJsonPrimitive("image").getAsString();
                    ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, topicImageView);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * The storage permission is requested only when it is missing and ImagePickerUtils reports the
     * URI unreadable without it. The flow then resumes in onRequestPermissionsResult. Otherwise
     * the image is previewed and its base64 form is uploaded straight away.
     */
    private void showSelectedImage() {
        boolean waitForPermission = false;

        // Check SDK version, 23 is for Android MarshMallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (ImagePickerUtils.isUriInaccessible(this, imageUri)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    waitForPermission = true;
                }
            }
        }

        if (!waitForPermission) {
            // Both previews load the local URI, so the user sees the picked image before the
            // server URL exists.
            ImageUtils.loadUriPlaceholder(CreatePostActivity.this, imageUri, postImageView);
            ImageUtils.loadUriPlaceholder(CreatePostActivity.this, imageUri, uploadImageThumbnail);
            uploadImageContainer.setVisibility(View.VISIBLE);
            uploadImage(ImagePickerUtils.bitmapToBase64(this, imageUri));
        }
    }

    final void updateCharacterCount() {
        int charsLeft;

        String editTextStr = editText.getText().toString();

        // Exclude URLs from character count
        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(editTextStr);

        int strLength = editTextStr.length();
        boolean urlFound = false;

        // Subtract the length of the first URL
        if (matcher.find()) {
            // find() runs once, so a second URL in the text is counted in full.
            strLength -= matcher.end() - matcher.start();
            urlFound = true;
        }

        // charsLeft goes negative once the counted text is longer than characterLimit, which turns
        // the count red below.
        charsLeft = characterLimit - strLength;
        charCountText.setText(Integer.toString(charsLeft));

        boolean isEnabled = true;

        // Disable if the post text is less than the minimum character limit
        // allow if the text contains the URL.
        if (strLength < minCharacterLimit && !urlFound) {
            isEnabled = false;
        } else if (charsLeft == characterLimit && !urlFound) {
            // Reached only when nothing was counted and the first rule did not fire, which
            // requires minCharacterLimit to be 0 or less.
            isEnabled = false;
        } else if (charsLeft < 0) {
            // disable if the character limit is exceeded.
            charCountText.setTextColor(Color.RED);
            isEnabled = false;
        } else {
            // Only this branch resets the colour, so red left by an over-limit state stays while
            // the text is too short or empty.
            charCountText.setTextColor(Color.parseColor("#ff888888"));
        }

        // An upload in progress overrides every text rule, so a post cannot be sent before
        // imageUrl holds the server URL.
        if (uploadingImage) {
            isEnabled = false;
        }

        // Alpha, selected state and the enabled flag are kept in step. restoreSubmitButton relies
        // on this call to correct the full alpha it sets.
        submitButton.animate().alpha(isEnabled ? 1f : 0.5f);
        submitButton.setSelected(isEnabled);
        submitButton.setEnabled(isEnabled);
    }

    /**
     * Returns the existing card whose place id equals placeId and leaves its name and type
     * untouched, or else appends a new card. placeId must not be null. Every child of
     * locationsList is cast to LocationCardView, so nothing else may be added to that list.
     */
    private LocationCardView findOrAddLocation(String placeId, String name, String type) {

        for (int i = 0; i < locationsList.getChildCount(); i++) {
            LocationCardView locCardView = (LocationCardView) locationsList.getChildAt(i);
            if (placeId.equals(locCardView.getPlaceId())) {
                return locCardView;
            }
        }

        LocationCardView locCardView = new LocationCardView(this);
        locCardView.setLocation(name);
        locCardView.setPlaceId(placeId);
        locCardView.setPlaceType(type);
        locationsList.addView(locCardView);
        return locCardView;
    }

    /**
     * A null string only shows the error toast. No request is sent and the submit state is not
     * touched.
     */
    private void uploadImage(String base64Image) {
        if (base64Image == null) {
            Toast.makeText(CreatePostActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before recounting so submit stays disabled for the whole request.
        uploadingImage = true;
        updateCharacterCount();

        findViewById(com.facebook.R.id.progress_bar).setVisibility(View.VISIBLE);

        // Captured so the callback can tell whether the image shown now is still the one that was
        // sent. The comparison is by reference, so any reassignment of imageUri, even to an equal
        // URI, discards the result.
        final Uri uploadedUri = imageUri;
        FenrozaApiClient.getApi().uploadImage("POST", base64Image, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // The URL from the server replaces imageUrl only when the response passes
                    // and the image was not removed or replaced meanwhile.
                    uploadingImage = false;
                    if (uploadedUri == imageUri) {
                        JsonObject json = apiResponse.getAsJsonObject();
                        imageUrl = json.getAsJsonPrimitive("image_url").getAsString();

                        String imageUploadMsg = getString(R.string.photo_upload_successfully);
                        Toast.makeText(CreatePostActivity.this, imageUploadMsg, Toast.LENGTH_SHORT).show();
                    }

                    // Runs for stale and current responses alike, because uploadingImage was
                    // cleared in both cases.
                    updateCharacterCount();
                    findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                } else {
                    uploadingImage = false;
                    Toast.makeText(CreatePostActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();

                    updateCharacterCount();
                    findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors clear the upload flag in the same way and leave imageUrl
                // as it was.
                uploadingImage = false;
                Toast.makeText(CreatePostActivity.this, "failed + " + error.toString(), Toast.LENGTH_SHORT).show();

                updateCharacterCount();
                findViewById(com.facebook.R.id.progress_bar).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Asks the maps geocode service about the stored coordinates and turns the answer into area,
     * city and country cards. The pair 0,0 is taken as no location and returns before any request.
     */
    private void reverseGeocodeLocation() {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        if (Double.compare(latitude, 0d) == 0 && Double.compare(longitude, 0d) == 0) {
            return;
        }

        ApiClients.getMapsApi().geocode(latitude + "," + longitude,
                new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        JsonObject rootJsonObj = apiResponse.getAsJsonObject();

                        if ("OK".equals(rootJsonObj.getAsJsonPrimitive("status").getAsString())) {
                            JsonArray resultsJsonArray = rootJsonObj.getAsJsonArray("results");
                            // Each result is checked against all three levels. When several
                            // results share a level, the last one in the array wins, because each
                            // match overwrites the fields.
                            for (int i = 0; i < resultsJsonArray.size(); i++) {
                                JsonObject addressObj = (JsonObject) resultsJsonArray.get(i);
                                JsonArray resultJsonArray = addressObj.getAsJsonArray("types");
                                ArrayList<String> typesList = new ArrayList<>();
                                for (int j = 0; j < resultJsonArray.size(); j++) {
                                    typesList.add(resultJsonArray.get(j).getAsString());
                                }
                                if (typesList.contains("sublocality_level_1")) {
                                    // while "address_components" gives (name & type)
                                    JsonArray addressComponentsArray = addressObj.getAsJsonArray("address_components");

                                    if (addressComponentsArray.size() > 0) {
                                        // The first address component of a matching result gives
                                        // the name, while the place id comes from the result
                                        // itself.
                                        JsonObject addrComp = (JsonObject) addressComponentsArray.get(0);
                                        subLocality = addrComp.getAsJsonPrimitive("long_name").getAsString();
                                        subLocalityPlaceId = addressObj.getAsJsonPrimitive("place_id").getAsString();
                                    }
                                }
                                if (typesList.contains("locality")) {
                                    JsonArray addressComponentsArray = addressObj.getAsJsonArray("address_components");
                                    if (addressComponentsArray.size() > 0) {
                                        JsonObject addrComp = (JsonObject) addressComponentsArray.get(0);
                                        city = addrComp.getAsJsonPrimitive("long_name").getAsString();
                                        cityPlaceId = addressObj.getAsJsonPrimitive("place_id").getAsString();
                                    }
                                }
                                if (typesList.contains("country")) {
                                    JsonArray addressComponentsArray = addressObj.getAsJsonArray("address_components");
                                    if (addressComponentsArray.size() > 0) {
                                        JsonObject addrComp = (JsonObject) addressComponentsArray.get(0);
                                        country = addrComp.getAsJsonPrimitive("long_name").getAsString();
                                        countryPlaceId = addressObj.getAsJsonPrimitive("place_id").getAsString();
                                    }
                                }
                            }

                            // A null place id means no geocode so far has found a result at that
                            // level, so no card is made for it.
                            if (subLocalityPlaceId != null) {
                                // For lookingToMeet, an existing area card is relabelled in place
                                // so there is only one meet area. For other types the geocoded
                                // area becomes its own card unless a card with that id already
                                // exists.
                                if (areaLocation == null) {
                                    areaLocation = findOrAddLocation(
                                            subLocalityPlaceId, subLocality, "AREA");
                                } else {
                                    if (PostType.lookingToMeet.equals(postType)) {
                                        areaLocation.setPlaceId(subLocalityPlaceId);
                                        areaLocation.setPlaceName(subLocality);
                                        areaLocation.setPlaceType("AREA");
                                    } else {
                                        areaLocation = findOrAddLocation(
                                                subLocalityPlaceId, subLocality, "AREA");
                                    }
                                }
                                areaLocation.setSelected(true);
                                if (PostType.lookingToMeet.equals(postType)) {
                                    areaLocation.setEditable(false);
                                }
                            }

                            // The city card is always selected and locked. For lookingToMeet it is
                            // hidden but stays selected, so submit still sends it.
                            if (cityPlaceId != null) {
                                cityLocation = findOrAddLocation(
                                        cityPlaceId, city, "CITY");
                                cityLocation.setSelected(true);
                                cityLocation.setEditable(false);
                                if (PostType.lookingToMeet.equals(postType)) {
                                    cityLocation.setVisible(false);
                                }
                            }

                            if (countryPlaceId != null) {
                                countryLocation = findOrAddLocation(
                                        countryPlaceId, country, "COUNTRY");

                                // For lookingToMeet the country is hidden and unselected, so
                                // submit leaves it out. Other types select it.
                                if (PostType.lookingToMeet.equals(postType)) {
                                    countryLocation.setVisible(false);
                                    countryLocation.setEditable(false);
                                    countryLocation.setSelected(false);
                                } else {
                                    countryLocation.setSelected(true);
                                }
                            }
                        } else {
                            // A status other than OK is reported along with the coordinates and
                            // the raw reply, and the cards stay as they were.
                            FenrozaApiClient.reportIssue("GEOCODE_API_FAIL", String.valueOf(latitude) + "," + String.valueOf(longitude) + "\n" + rootJsonObj.toString());
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
    }

    /**
     * EventBus delivers new coordinates here. They replace the stored ones, which createPost also
     * sends, and trigger a fresh geocode.
     */
    @Subscribe
    public void readLatLngEvent(LocationHolder coords) {
        this.latitude = coords.latLng.latitude;
        this.longitude = coords.latLng.longitude;

        enableLocationView.setVisibility(View.GONE);

        reverseGeocodeLocation();
    }

    /**
     * Called from onCreate, and again from onNewIntent after setIntent. It copies the extras into
     * fields, binds the text and submit views, handles share intents and prefills text. It then
     * uses edit setup when postId is set, or topic setup when topicId is set, and applies a
     * business place last on top of either.
     */
    private void loadIntentExtras() {
        density = getResources().getDisplayMetrics().density;
        userId = AppPrefs.getUserInfoMap().get("id").toString();

        // Get all the extras for this post first
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra replaces its field only when present, so a later intent without it keeps
            // the earlier value.
            if (extras.getString("argPostId") != null) {
                postId = extras.getString("argPostId");
            }
            if (extras.getString("argTopicId") != null) {
                topicId = extras.getString("argTopicId");
            }
            if (extras.getString("argPostType") != null) {
                postType = extras.getString("argPostType");
            }
            if (extras.getString("argHashTag") != null) {
                hashTag = extras.getString("argHashTag");
            }
            if (extras.getString("argPostHint") != null) {
                postHint = extras.getString("argPostHint");
            }
            if (extras.getString("argPostText") != null) {
                postText = extras.getString("argPostText");
            }
            if (extras.getString("argPostImage") != null) {
                imageUrl = extras.getString("argPostImage");
            }
            if (extras.getParcelable("ARG_BUSINESS_PLACE_OBJ") != null) {
                businessPlace = (Place) extras.getParcelable("ARG_BUSINESS_PLACE_OBJ");
            }

            // For lookingToMeet, permission is requested as soon as the type is known, without
            // waiting for a topic choice.
            if (PostType.lookingToMeet.equals(postType)) {
                requestLocationPermission(true);
            }
        }

        findViewById(R.id.status_bar_header).setVisibility(View.GONE);
        metaDataView = findViewById(R.id.create_post_meta_data);

        editText = (EditText) findViewById(R.id.activity_create_post_edit_text);

        charCountText = (TextView) findViewById(R.id.activity_create_post_character_limit);
        submitButton = (Button) findViewById(R.id.activity_create_post_button);
        submitButton.setTransformationMethod(null);
        // Submit starts dimmed and disabled until updateCharacterCount decides otherwise.
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        doneProgressBar = findViewById(R.id.done_progress_bar);

        // The counter shows the full limit until the first text change.
        charCountText.setText(Integer.toString(characterLimit));

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateCharacterCount();
            }
        });


        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the window to adjust-resize on tap lets the layout shrink under the
                // keyboard. That height change is what the keyboard detection in onCreate
                // measures.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        // The topic image also serves as the button that opens the topic and type chooser.
        ImageView changeTopicButton = (ImageView) findViewById(R.id.activity_create_post_topic_image);
        changeTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.getInstance();

                hideKeyboard();
                findViewById(R.id.activity_create_post_back_drop).setVisibility(View.VISIBLE);
                View dismissButton = findViewById(R.id.create_post_footer);

                // onTopicSelected applies the choice, then refreshes the type UI, reloads the
                // topic and rechecks location, in that order. updatePostTypeUi needs postType to
                // be set already.
                popupController = new PostPopupController() {

                    @Override
                    public void onPopupDismissed() {
                        findViewById(R.id.activity_create_post_back_drop).setVisibility(View.GONE);
                    }

                    @Override
                    public void onTopicSelected(final String postType, Topic selTopic) {

                        // If postMode is null, the post type stays as it was. A post type tile hands
                        // in no topic, so the topic stays as it was.
                        if (postMode != null) {
                            CreatePostActivity.this.postType = postType;
                        }
                        if (selTopic != null) {
                            topicId = selTopic.id;
                        }
                        updatePostTypeUi();
                        loadTopic();
                        checkLocationVisibility();
                    }
                };
                Intent intent = getIntent();
                String action = intent.getAction();
                String type = intent.getType();
                // A share launch opens the chooser in share mode. Any other launch preselects the
                // current topicId.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    popupController.postType = "SHARE_POST";
                } else {
                    popupController.setSelectedTopicId(topicId);
                }

                popupController.show(dismissButton, CreatePostActivity.this);
            }
        });

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // handle share intent
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            // Plain-text shares fill the editor, and a null EXTRA_TEXT becomes an empty string so
            // setSelection receives 0. Shared types other than text/plain and image/ get no
            // prefill.
            if ("text/plain".equals(type)) {
                postText = intent.getStringExtra(Intent.EXTRA_TEXT);
                postText = postText == null ? "" : postText;

                editText.setText(postText);
                editText.setSelection(postText.length());

                // postMode marks a share launch. Only then does a choice in the chooser change
                // postType.
                postMode = PostType.share;

                updateCharacterCount();

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // post on the main UI thread
                findViewById(R.id.activity_create_post).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs from the message queue after onCreate has finished. It opens the
                        // chooser straight away so a shared post gets a topic and type.
                        hideKeyboard();
                        findViewById(R.id.activity_create_post_back_drop).setVisibility(View.VISIBLE);
                        View dismissButton = findViewById(R.id.create_post_footer);

                        popupController = new PostPopupController() {

                            @Override
                            public void onPopupDismissed() {
                                findViewById(R.id.activity_create_post_back_drop).setVisibility(View.GONE);
                            }

                            @Override
                            public void onTopicSelected(final String postType, Topic selTopic) {
                                if (postMode != null) {
                                    CreatePostActivity.this.postType = postType;
                                }
                                if (selTopic != null) {
                                    topicId = selTopic.id;
                                }
                                updatePostTypeUi();
                                loadTopic();
                                checkLocationVisibility();
                            }
                        };
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        String type = intent.getType();
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            popupController.postType = "SHARE_POST";
                        } else {
                            popupController.setSelectedTopicId(topicId);
                        }

                        popupController.show(dismissButton, CreatePostActivity.this);

                    }
                });

            } else if (type.startsWith("image/")) {
                // Image shares arrive through EXTRA_STREAM. Without a stream the screen stays a
                // plain new post with no postMode.
                imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    postMode = PostType.share;

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    // The shared image is shown and uploaded at once, before any topic is chosen.
                    showSelectedImage();

                    // post on the main UI thread
                    findViewById(R.id.activity_create_post).post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                            findViewById(R.id.activity_create_post_back_drop).setVisibility(View.VISIBLE);
                            View dismissButton = findViewById(R.id.create_post_footer);

                            popupController = new PostPopupController() {

                                @Override
                                public void onPopupDismissed() {
                                    findViewById(R.id.activity_create_post_back_drop).setVisibility(View.GONE);
                                }

                                @Override
                                public void onTopicSelected(final String postType, Topic selTopic) {
                                    if (postMode != null) {
                                        CreatePostActivity.this.postType = postType;
                                    }
                                    if (selTopic != null) {
                                        topicId = selTopic.id;
                                    }
                                    updatePostTypeUi();
                                    loadTopic();
                                    checkLocationVisibility();
                                }
                            };
                            Intent intent = getIntent();
                            String action = intent.getAction();
                            String type = intent.getType();
                            if (Intent.ACTION_SEND.equals(action) && type != null) {
                                popupController.postType = "SHARE_POST";
                            } else {
                                popupController.setSelectedTopicId(topicId);
                            }

                            popupController.show(dismissButton, CreatePostActivity.this);

                        }
                    });
                }
            }
        }

        // If a hashtag was passed in, pre-populate the editText.
        String includeHashTag = getIntent().getStringExtra("includeHashTag");
        if (includeHashTag != null && includeHashTag.length() > 0) {
            // Prefix two spaces and place the cursor before the hashtag
            editText.setText("  " + includeHashTag);
            editText.setSelection(0);
            editText.setCursorVisible(true);
        }

        // A passed hint is set here. updatePostTypeUi then leaves the hint alone because
        // this.postHint is non-empty.
        if (postHint.length() > 0) {
            editText.setHint(postHint);
        }

        setupPostTypeMenu();
        setupSubmitButton();

        TextView titleText = (TextView) findViewById(R.id.headerTextView);
        titleText.setText(R.string.title_activity_create_post);

        // check if this is editing post
        if (postId != null && postId.length() > 0) {
            // In edit mode the title changes and the post is fetched. Text, type, topic image,
            // post image and cards all come from the server reply.
            titleText.setText("Edit Post");
            loadPostForEdit();
        } else  {
            // check if a topic was given
            if (topicId != null && topicId.length() > 0) {
                // Topic setup expects postType to have been passed as well, because
                // updatePostTypeUi dereferences it.
                loadTopic();
                updatePostTypeUi();
                applyPrefilledText();
                checkLocationVisibility();
            }
        }

        // Applied last, so its default text replaces whatever the share or hashtag setup wrote
        // into the editor.
        if (businessPlace != null) {
            applyBusinessPlace();
        }
    }

    /**
     * Fetches the post by postId and rebuilds the screen from the first entry of posts. Type comes
     * first, then text, topic image, post image and location cards. A failing response leaves the
     * screen as it is, while a network failure shows an error and closes the activity.
     */
    private void loadPostForEdit() {

        FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonObject = apiResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonObject postJsonObj = jsonObject.getAsJsonArray("posts").get(0).getAsJsonObject();
                    postText = postJsonObj.getAsJsonPrimitive("text").getAsString();
                    postType = postJsonObj.getAsJsonPrimitive("type").getAsString();
                    updatePostTypeUi();

                    // If there is a text post save it else save anything that we can get.
                    if (postText != null && !postText.trim().equals("")) {
                        editText.setText(postText);
                        editText.setSelection(postText.length());
                    } else {
                        // A post with blank text falls back to its preview link, so the editor is
                        // not left empty.
                        String previewLink = postJsonObj.getAsJsonPrimitive("preview_link").getAsString();
                        editText.setText(previewLink);
                    }

                    // Get the topic and topic ID of the post, get image URL
                    String topic = "";
                    JsonObject topicJSO = postJsonObj.getAsJsonObject("topic");
                    topicId = topicJSO.getAsJsonPrimitive("id").getAsString();
                    topic = topicJSO.getAsJsonPrimitive("topic").getAsString();
                    // This local imageUrl is the topic image and shadows the field. The post image
                    // goes to the field through CreatePostActivity.this below.
                    String imageUrl = topicJSO.getAsJsonPrimitive("image").getAsString();
                    ImageView topicImageView = (ImageView) findViewById(R.id.activity_create_post_topic_image);
                    ImageUtils.loadUrlSafe(CreatePostActivity.this, imageUrl, topicImageView);

                    String postImageUrl = postJsonObj.getAsJsonPrimitive("image").getAsString();

                    if (postImageUrl != null && !postImageUrl.isEmpty()) {
                        CreatePostActivity.this.imageUrl = postImageUrl;
                        restoreImage();
                    }

                    // Locations
                    JsonArray locationsArr = postJsonObj.getAsJsonArray("locations");
                    // The card list is cleared and rebuilt from the reply without
                    // findOrAddLocation, so the cards match the saved post exactly. Every rebuilt
                    // card is selected.
                    locationsList.removeAllViews();
                    for (int i = 0; i < locationsArr.size(); i++) {
                        JsonObject locJSO = (JsonObject)locationsArr.get(i);

                        String locationName = locJSO.getAsJsonPrimitive("name").getAsString();
                        String placeId = locJSO.getAsJsonPrimitive("google_id").getAsString();
                        String type = locJSO.getAsJsonPrimitive("type").getAsString();
                        LocationCardView locCardView = new LocationCardView(CreatePostActivity.this);
                        locCardView.setPlaceId(placeId);
                        locCardView.setLocation(locationName);
                        locCardView.setPlaceType(type);
                        locCardView.setSelected(true);

                        // The role fields point at the rebuilt cards. Cards of types other than
                        // AREA, CITY and COUNTRY are shown but not tracked.
                        if ("AREA".equals(type)) {
                            areaLocation = locCardView;
                        }
                        if ("CITY".equals(type)) {
                            locCardView.setEditable(false);
                            cityLocation = locCardView;
                            if (PostType.lookingToMeet.equals(postType)) {
                                locCardView.setVisible(false);
                            }
                        }
                        if ("COUNTRY".equals(type)) {
                            countryLocation = locCardView;
                        }
                        locationsList.addView(locCardView);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorMsg = getResources().getString(R.string.cannot_post);
                Toast.makeText(CreatePostActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Undoes the in-progress submit UI after a failed post. isPosting is cleared first so the next
     * tap is accepted. updateCharacterCount then sets the real enabled state, which can dim the
     * button again.
     */
    private void restoreSubmitButton() {
        isPosting = false;
        doneProgressBar.setVisibility(View.GONE);
        submitButton.animate().alpha(1f);
        submitButton.setVisibility(View.VISIBLE);
        updateCharacterCount();
    }

    /**
     * The hashtag goes in front of the current text and postText after it. For example, with an
     * empty editor, "#food " and "Try this" give "#food Try this". An image URL from the intent is
     * then shown.
     */
    private void applyPrefilledText() {

        // If some hashtag was already selected then pre-populate the editText
        if (hashTag != null && hashTag.length() > 0) {
            if (editText != null) {
                String text = editText.getText().toString();
                editText.setText(hashTag + text);
            }
        }

        // If some text was already generated then pre-populate the editText
        if (postText != null && postText.length() > 0) {
            if (editText != null) {
                String text = editText.getText().toString();
                editText.setText(text + postText);
            }
        }

        if (imageUrl != null && imageUrl.length() > 0) {
            restoreImage();
        }
    }

    /**
     * Sets the type label, the per-type hint and the location labels, then reshapes the cards.
     * lookingToMeet hides every card except the area, while other types show all cards. postType
     * must not be null, and a value matching no constant leaves the label and the default hint
     * blank.
     */
    public final void updatePostTypeUi() {

        String postTypeStr = "";
        String postHint = "";
        String locationLabelStr = "";
        String locationSearchLabelStr = "";

        locationLabelStr = getString(R.string.create_post_add_location);
        locationSearchLabelStr = getString(R.string.create_post_search_location);

        if (postType.equals(PostType.question)) {
            postTypeStr = getString(R.string.ask_recommendation);
            postHint = getString(R.string.ask_recommendation_hint);
        } else if (postType.equals(PostType.recommend)) {
            postTypeStr = getString(R.string.recommend_something);
            postHint = getString(R.string.recommend_something_hint);
        } else if (postType.equals(PostType.share)) {
            postTypeStr = getString(R.string.share_opinion);
            postHint = getString(R.string.share_opinion_hint);
        } else if (postType.equals(PostType.discuss)) {
            postTypeStr = getString(R.string.start_discussion);
            postHint = getString(R.string.start_discussion_hint);
        } else if (postType.equals(PostType.lookingToMeet)) {
            postTypeStr = getString(R.string.looking_to_meet);
            postHint = getString(R.string.looking_to_meet_hint);

            locationLabelStr = getString(R.string.create_post_meet_location);
            locationSearchLabelStr = getString(R.string.create_post_change_location);
        }

        if (postType.equals(PostType.lookingToMeet)) {
            // First every card is hidden and unselected, so cards from searches or business places
            // drop out of the post. The tracked roles are then re-shown or reselected one by one.
            for (int i = 0; i < locationsList.getChildCount(); i++) {
                LocationCardView locationCardView = (LocationCardView) locationsList.getChildAt(i);
                locationCardView.setVisible(false);
                locationCardView.setSelected(false);
            }

            if (areaLocation != null) {
                areaLocation.setVisible(true);
                areaLocation.setSelected(true);
                areaLocation.setEditable(false);
            }
            if (cityLocation != null) {
                cityLocation.setVisible(false);
                // City stays selected though hidden, so it is still sent. Country is both hidden
                // and unselected, so it is not sent.
                cityLocation.setSelected(true);
                cityLocation.setEditable(false);
            }
            if (countryLocation != null) {
                countryLocation.setVisible(false);
                countryLocation.setSelected(false);
                countryLocation.setEditable(false);
            }
        } else {

            // Other types make every card visible again and keep each card's current selection,
            // except that the three tracked roles are reselected.
            for (int i = 0; i < locationsList.getChildCount(); i++) {
                LocationCardView locationCardView = (LocationCardView) locationsList.getChildAt(i);
                locationCardView.setVisible(true);
            }

            if (areaLocation != null) {
                areaLocation.setEditable(true);
                areaLocation.setSelected(true);
            }
            if (cityLocation != null) {
                cityLocation.setSelected(true);
                cityLocation.setEditable(false);
            }
            if (countryLocation != null) {
                countryLocation.setEditable(true);
                countryLocation.setSelected(true);
            }
        }

        postTypeText.setText(postTypeStr);
        // this.postHint is the field from the intent, while the local postHint of the same name is
        // the per-type hint.
        if (this.postHint.length() == 0) {
            editText.setHint(postHint);
        }

        addLocationLabel.setText(locationLabelStr);
        locationSearchLabel.setText(locationSearchLabelStr);
    }

    /**
     * Builds a themed popup of post types anchored to the post type view. Picking question,
     * recommend or lookingToMeet sets postType. Any other item keeps the old type, and the UI is
     * refreshed either way.
     */
    private void setupPostTypeMenu() {

        View dummyAnchor = findViewById(R.id.view_post_type);
        Context context = new ContextThemeWrapper(this, R.style.MenuStyle);
        postTypeMenu = new PopupMenu(context, dummyAnchor);
        postTypeMenu.inflate(R.menu.menu_post_type);
        postTypeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.question:
                        postType = PostType.question;
                        break;
                    case R.id.recommend:
                        postType = PostType.recommend;
                        break;
                    case R.id.looking_to_meet:
                        postType = PostType.lookingToMeet;
                        break;
                }

                updatePostTypeUi();
                return false;
            }
        });

        dummyAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTypeMenu.show();
            }
        });
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Guards against a second tap sending a duplicate post. It is cleared when a post
                // request fails; a successful post finishes the activity.
                if (isPosting) {
                    // there is a post in progress
                    return;
                }
                isPosting = true;

                final Activity activity = ((Activity) view.getContext());
                String newPostText = editText.getText().toString();
                // The button hides and the progress bar shows until the request returns.
                // restoreSubmitButton reverses this on failure.
                submitButton.animate().alpha(0f);
                submitButton.setVisibility(View.GONE);
                doneProgressBar.animate().alpha(1f);
                doneProgressBar.setVisibility(View.VISIBLE);
                // Each selected place is sent as placeId:type:name, for example "p1:CITY:Lisbon".
                final List<String> selectedLocPlaces = new ArrayList<>();

                // The business place goes first and is built from the place itself rather than
                // from its card.
                if (businessPlace != null) {
                    String locPlace = businessPlace.getGoogle_id() + ":" + businessPlace.getType() + ":" + businessPlace.getName();
                    selectedLocPlaces.add(locPlace);
                }

                for (int i = 0; i < locationsList.getChildCount(); i++) {
                    LocationCardView locCardView = (LocationCardView) locationsList.getChildAt(i);
                    // Only selected cards are sent. This is why hidden but selected cards, such as
                    // the city for lookingToMeet, still reach the server.
                    if (locCardView.isSelected() && (businessPlace == null
                            || !businessPlace.getGoogle_id().equals(locCardView.getPlaceId()))) {
                        String locPlace = locCardView.getPlaceId() + ":" + locCardView.getPlaceType() + ":" + locCardView.getPlaceName();
                        selectedLocPlaces.add(locPlace);
                    }
                }

                // lookingToMeet posts are sent with no image even if one was uploaded, and the
                // cleared imageUrl stays empty for the rest of the screen too.
                if (PostType.lookingToMeet.equals(postType)) {
                    imageUrl = "";
                }

                // Check if this is editing post
                if (postId != null && postId.length() > 0) {

                    // Update post here
                    FenrozaApiClient.getApi().editPost(postId, "", "", topicId, newPostText, postType, "ALL", imageUrl, selectedLocPlaces, new ArrayList<String>(), new Callback<ApiResponse>() {

                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            // A passing edit returns RESULT_OK to the caller and closes. Anything
                            // else shows an error and brings submit back.
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                //failure : didn't receive valid response
                                String errorMsg = getResources().getString(R.string.cannot_post);
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                                restoreSubmitButton();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            String errorMsg = getResources().getString(R.string.cannot_post);
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            restoreSubmitButton();
                        }
                    });

                } else {

                    // Create new post here
                    FenrozaApiClient.getApi().createPost("", "", topicId, newPostText,
                            postType, "ALL", imageUrl, latitude.toString(), longitude.toString(),
                            selectedLocPlaces, new ArrayList<String>(), new Callback<ApiResponse>() {

                        @Override
                        public void success(ApiResponse apiResponse, Response response) {

                            // A passing create opens the new post's detail screen, flagged as new,
                            // and closes this one. The reply must carry post_id.
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                JsonObject jsonObject = apiResponse.getAsJsonObject();

                                Intent intent = new Intent(CreatePostActivity.this, PostDetailActivity.class);
                                intent.putExtra("argPostId", jsonObject.getAsJsonPrimitive("post_id").getAsString());
                                intent.putExtra("isNewPost", true);
                                startActivity(intent);

                                finish();
                            } else {
                                // didn't receive valid response
                                String errorMsg = getResources().getString(R.string.cannot_post);
                                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                                restoreSubmitButton();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            String errorMsg = getResources().getString(R.string.cannot_post);
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            restoreSubmitButton();
                        }
                    });
                }
            }
        });

        markHeaderFragmentVisible();
    }
}
