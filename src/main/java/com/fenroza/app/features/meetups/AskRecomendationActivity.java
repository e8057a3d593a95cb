/*
 * Screen where the user writes a question post asking others for a recommendation, or edits an
 * existing one when a post id arrives in the intent extras. onCreate wires the image picker and
 * keyboard listener, then bindViews reads the extras and wires the mention search, topic selector,
 * visibility cards, location picker and submit button; onNewIntent runs bindViews again. Listeners
 * write shared fields such as topic, selectedIds, genderPrivacy, imageUrl, location,
 * uploadingImage and submitting. updateSubmitState reads them to dim or light the submit controls,
 * and the submit handler reads them to send a create or edit request. Picked images and locations
 * come back through onActivityResult.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import android.Manifest;
import android.content.Context;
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
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.CommunityRulesDialog;
import com.fenroza.app.LocationHolder;
import com.fenroza.app.MainActivity;
import com.fenroza.app.Mention;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.app.PostParams;
import com.fenroza.app.PostType;
import com.fenroza.app.StaticMapLoader;
import com.fenroza.app.TopicSuggestion;
import com.fenroza.app.TopicSuggestionGroup;
import com.fenroza.app.MultiSelectionSuggestion;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.HeaderFragment;
import com.fenroza.app.custom.mention.MentionEditText;
import com.fenroza.app.datamodel.GooglePlaceData;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.events.create.AddressService;
import com.fenroza.app.features.events.create.LocationPickerActivity;
import com.fenroza.app.features.posts.create.PostVisibilityCardView;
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
 * Fields are declared in several places in the class body, and all of them are set when the
 * instance is built, before onCreate. The activity is its own click listener only for the
 * remove-location button; every other view gets its own anonymous listener.
 */
public class AskRecomendationActivity extends MainActivity implements View.OnClickListener {
    String TAG = "AskRecoActivity";
    /**
     * postId comes from the "argPostId" extra, and a non-empty value switches the screen into edit
     * mode. hashTag and text are prefill values; text is also overwritten by shared text and by
     * the loaded post in edit mode.
     */
    String postId, hashTag, text;
    String userId;
    HeaderFragment headerFragment;
    float density;
    /**
     * Stays null until a topic or preference is picked, or until an intent extra or a loaded post
     * supplies one; the submit handler does nothing while it is null.
     */
    Topic topic;
    TopicSubSelectionLayout topicLayout;

    MentionEditText editText;
    /**
     * True from the start of an upload until its callback runs; while it is true, submit is dimmed
     * and submit taps are ignored.
     */
    boolean uploadingImage;
    /**
     * Holds the current mention search text with the query's first character removed; each search
     * response is compared against it to drop stale replies.
     */
    CharSequence mentionQuery;
    /**
     * Turned off when a later page of mention results comes back empty, which stops further
     * paging; it is set back to true whenever the mention query starts or changes.
     */
    boolean searchEnabled = true;
    TextView characterLimitText;
    TextView submitText;
    private TextView locationAddress;

    private ImageView locationThumbnail;
    private View locationContainer;
    private TextView addLocationText;
    /**
     * Null when no location is tagged; the create request then sends "0" for both coordinates.
     */
    private LatLng location;
    private PostVisibilityCardView womenVisibilityCard;
    private PostVisibilityCardView everyoneVisibilityCard;

    private LinearLayout womenPostVisibility, womenVisibilityText;

    /**
     * Both values are read once, when the instance is built; only the exact stored value "female"
     * makes isFemale true and shows the women-only visibility cards.
     */
    String gender = AppPrefs.getPreferences().getString("gender", "");
    boolean isFemale = gender.equals("female");
    /**
     * current image uri
     */
    Uri imageUri;
    /**
     * Holds the image preview; cleared to transparent when the image is removed.
     */
    ImageView postImage;
    View uploadImageContainer;
    private View imageUploadButton;
    ProgressBar progressBar;
    /**
     * When passed in through "ARG_BUSINESS_PLACE_OBJ", this place is sent in peopleToMeet as
     * "placeId:BUSINESS:name".
     */
    GooglePlaceData businessPlace = null;
    /**
     * Mirrors the topic selector's expanded state, as set by onExpandedChanged, and starts true;
     * onBackPressed reads it to decide whether back should step through the selector first.
     */
    private boolean keyboardVisible = true;
    /**
     * Server URL of the uploaded image, where an empty string means no image; it is sent with both
     * the create and the edit request.
     */
    String imageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The app refresh runs before the layout is set, and the header fragment must be looked up
        // after setContentView because it lives in that layout.
        super.onCreate(savedInstanceState);
        FenrozaApp.refresh(getApplicationContext());
        setContentView(R.layout.activity_ask_reco);
        this.headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.header);
        headerFragment.showBackButton();
        TextView mLike = (TextView) findViewById(R.id.like_to_meet_title);
        mLike.setTypeface(mLike.getTypeface(), Typeface.BOLD);

        //Image upload
        uploadImageContainer = findViewById(R.id.upload_image_container);
        postImage = (ImageView) findViewById(R.id.post_custom_image);

        imageUploadButton = findViewById(R.id.image_upload_button);
        imageUploadButton.setVisibility(View.VISIBLE);

        imageUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the tap only asks for it, using request code 8, and
                // returns without launching the picker.
                if (ActivityCompat.checkSelfPermission((Context) AskRecomendationActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AskRecomendationActivity.this, new String[]{Manifest.permission.CAMERA}, 8);
                    return;
                }
                ImagePickerUtils.launchImagePicker(AskRecomendationActivity.this);
            }
        });

        findViewById(R.id.remove_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing imageUrl makes the next submit send an empty image. updateSubmitState
                // then re-enables submit because uploadingImage is reset.
                imageUrl = "";
                imageUri = null;
                uploadingImage = false;
                postImage.setImageResource(android.R.color.transparent);
                uploadImageContainer.setVisibility(View.GONE);
                updateSubmitState();
            }
        });

        // bindViews has to run after the image views are found and before the keyboard listener is
        // registered, because that listener uses editText, which bindViews assigns.
        bindViews();

        registerKeyboardListener(findViewById(R.id.activity_ask_reco), new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // The listener only turns the cursor back on when the keyboard appears; it never
                // hides the cursor.
                if (visible) editText.setCursorVisible(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code, so a cancelled picker
        // leaves the image and location as they were.
        if (resultCode == RESULT_OK) {
            // Code 71 is handled as an image picker result; the picked URI is stored first because
            // uploadPickedImage reads imageUri.
            if (requestCode == 71) {
                imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                FenrozaApp.logEvent("Question_Image_Uploaded");
                FenrozaApp.flushEvents();
                uploadPickedImage();
            } else if (requestCode == 80) {
                if (data != null && data.getExtras() != null) {
                    double lat = 0.0, lng = 0.0;
                    String address = "";
                    Bundle b = data.getExtras();
                    // pickType 0 returns a place parcel and shows "name, vicinity"; pickType 1
                    // returns raw coordinates with an address string. Any other value leaves both
                    // coordinates at 0.0, so nothing below changes.
                    switch (b.getInt("pickType")) {
                        case 0:
                            GooglePlaceData placeData = b.getParcelable("place_data");
                            lat = placeData.latitude;
                            lng = placeData.longitude;
                            locationAddress.setText(placeData.name + ", " + placeData.vicinity);
                            break;
                        case 1:
                            lat = b.getDouble("lat");
                            lng = b.getDouble("lng");
                            address = b.getString("address");
                            locationAddress.setText(address);
                            break;
                    }
                    // A coordinate of exactly zero on either axis counts as no location. For
                    // example, lat 12.9 with lng 0.0 skips the thumbnail and keeps the previous
                    // location, although the address text above has already been replaced.
                    if (lat != 0.0 && lng != 0.0) {
                        StaticMapLoader.loadStaticMap(lat, lng, locationThumbnail);
                        locationContainer.setVisibility(View.VISIBLE);
                        addLocationText.setText(R.string.location);
                        addLocationText.setTextColor(Color.parseColor("#888888"));
                        location = new LatLng(lat, lng);
                    }
                }
                // Runs even when the result carried no extras, so the submit look is always
                // refreshed after the picker closes.
                updateSubmitState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the selector is expanded and has results, back steps through the selector instead
        // of leaving. If a topic is already chosen, back collapses the selector; if not, it
        // returns to the preference view unless that view is already showing. In every other case
        // the discard dialog appears.
        if (keyboardVisible && !topicLayout.emptyResult) {
            if (topic != null) {
                topicLayout.setExpanded(false);
                return;
            } else if (!topicLayout.isPreferenceVisible()) {
                topicLayout.showPreferenceView();
                return;
            }
        }
        // Only "Yes" closes the screen and discards the draft; "No" keeps everything as it is.
        YesNoDialog yesNoDialog = new YesNoDialog(this) {
            @Override
            public void onYesClicked() {
                AskRecomendationActivity.this.finish();
            }

            @Override
            public void onNoClicked() {
            }
        };
        yesNoDialog.setIconResource(R.drawable.dialog_delete_confirmation);
        yesNoDialog.setTitleResource(R.string.c_event_unsaved_popup_title);
        yesNoDialog.setMessageResource(R.string.c_event_unsaved_popup_message);
        yesNoDialog.setYesText("Yes");
        yesNoDialog.setNoText("No");
        yesNoDialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so that bindViews reads its extras. Because
        // bindViews only assigns extras that are present, fields from an earlier intent stay when
        // the new one lacks them.
        setIntent(intent);
        bindViews();
        setUpMentionPopup();
    }

    private void setUpMentionPopup() {
        // Limits the mention list to three visible rows and anchors the popup to popup_anchor
        // rather than to the edit text.
        ListPopupWindow popupWindow = editText.getPopupWindow();
        this.editText.setMaxMentionsDisplayInList(3);
        popupWindow.setAnchorView(findViewById(R.id.popup_anchor));
    }

    private void showUploadedImage() {
        // Does nothing for a null or empty URL. Otherwise imageUri points at the remote URL, so
        // the screen treats the server image as the current one.
        if (imageUrl != null && imageUrl.length() > 0) {
            imageUri = Uri.parse(imageUrl);
            ImageUtils.loadUrlSafe(this, imageUrl, postImage);
            uploadImageContainer.setVisibility(View.VISIBLE);
        }
    }

    private void uploadPickedImage() {

        boolean permissionAsked = false;
        // On API 23 and later, when storage permission is missing, it is requested with code 0
        // only if the URI cannot be read. In that case nothing is uploaded in this call. A
        // readable URI is uploaded even without the permission.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ImagePickerUtils.isUriInaccessible(this, imageUri)) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        0/*callback code*/);
            }
        }
        if (!permissionAsked) {
            // The local preview is shown before the upload starts, so the user sees the image
            // while it is being sent.
            ImageUtils.loadUriPlaceholder(AskRecomendationActivity.this, imageUri, postImage);
            uploadImageContainer.setVisibility(View.VISIBLE);

            // A null result from the encoder reaches uploadImage, which shows the upload error
            // instead of sending anything.
            String base64String = ImagePickerUtils.bitmapToBase64(AskRecomendationActivity.this, imageUri);
            uploadImage(base64String);
        }
    }

    @Subscribe
    public void readLatLngEvent(LocationHolder locationHolder) {
        // Receives a LocationHolder posted on the event bus and keeps its coordinates as the last
        // known position.
        lastLatitude = locationHolder.latLng.latitude;
        lastLongitude = locationHolder.latLng.longitude;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing location here means the next create request sends "0" coordinates; the link
        // text and colour go back to the untagged look.
        if (id == R.id.remove_location) {
            locationContainer.setVisibility(View.GONE);
            addLocationText.setText(R.string.tag_location);
            addLocationText.setTextColor(Color.parseColor("#00b7d8"));
            location = null;
            updateSubmitState();
        }
    }

    /**
     * The limit is read from preferences when the instance is built and defaults to 200; it
     * applies to the text length after the first link is left out.
     */
    int maxCharacters = AppPrefs.getPreferences().getInt("KEY_MAX_CHARACTER_LIMIT_ASK_RECO", 200);
    /**
     * Set when a request is sent and cleared only on failure or a rejected response; on success
     * the screen finishes. While it is set, repeated submit taps are ignored.
     */
    boolean submitting = false;

    /**
     * Reads the intent extras, binds every view and listener, and decides between edit mode and
     * prefill. It runs from onCreate and again from onNewIntent, so listeners are replaced on each
     * call.
     */
    private void bindViews() {
        TextView headerDetails = (TextView) findViewById(R.id.header_details);
        headerDetails.setTypeface(headerDetails.getTypeface(), Typeface.BOLD);
        density = getResources().getDisplayMetrics().density;

        userId = AppPrefs.getUserInfoMap().get("id").toString();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is assigned only when it is present, so missing extras never clear values
            // already held.
            if (extras.getString("argPostId") != null) {
                postId = extras.getString("argPostId");
            }

            if (extras.getParcelable("keyPostTopic") != null) {
                topic = extras.getParcelable("keyPostTopic");
            }

            if (extras.getString("argHashTag") != null) {
                hashTag = extras.getString("argHashTag");
            }

            if (extras.getString("argPostText") != null) {
                text = extras.getString("argPostText");
            }

            if (extras.getString("argPostImage") != null) {
                imageUrl = extras.getString("argPostImage");
            }

            if (extras.getParcelable("ARG_BUSINESS_PLACE_OBJ") != null) {
                businessPlace = extras.getParcelable("ARG_BUSINESS_PLACE_OBJ");
            }
        }

        findViewById(R.id.status_bar_header).setVisibility(View.GONE);
        this.editText = (MentionEditText) findViewById(R.id.activity_create_post_edit_text);

        // Both mention callbacks request page 1 with the "ON_CREATE_POST" context and share the
        // reply handling below.
        editText.setMentionDetectCallback(new MentionEditText.MentionDetectCallback() {
            @Override
            public void onMentionStarted() {
                searchEnabled = true;
                // Starting a mention searches with an empty query, so the first list is whatever
                // the server returns for no text.
                mentionQuery = "";
                if (searchEnabled) {
                    FenrozaApiClient.getApi().getUsersForMentionsByContent(null, 1, "ON_CREATE_POST", mentionQuery, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            JsonObject object = apiResponse.getAsJsonObject();
                            JsonArray r = object.getAsJsonArray("results");
                            String q = object.getAsJsonPrimitive("q").getAsString();
                            int page = object.getAsJsonPrimitive("page").getAsInt();
                            ArrayList<User> suggestedUsers = new ArrayList<>(r.size());
                            Gson mapper = new GsonBuilder().create();
                            // Replies whose "q" does not match the current query, ignoring case,
                            // are dropped. For example, a slow reply for "jo" that arrives after
                            // the user has typed "joh" does not replace the list.
                            if (q.equalsIgnoreCase(mentionQuery.toString())) {
                                // An empty page after the first one means the list has ended, so
                                // paging is switched off until the query changes.
                                if (r.size() == 0 && page > 1) {
                                    searchEnabled = false;
                                    return;
                                }
                                for (int i = 0; i < r.size(); i++) {
                                    JsonObject o = (JsonObject) r.get(i);
                                    suggestedUsers.add(mapper.fromJson(o, User.class));
                                }
                                // Page 1 replaces the list, and later pages append to it.
                                if (page == 1) {
                                    editText.setUsers(suggestedUsers);
                                } else {
                                    editText.addUsers(suggestedUsers);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Any failed search closes the suggestion popup.
                            editText.popupWindow.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onMentionQueryChanged(CharSequence query) {
                searchEnabled = true;
                // The first character of the detected query is dropped; for example, "@ann" is
                // sent as "ann".
                mentionQuery = query.subSequence(1, query.length());
                if (searchEnabled) {
                    FenrozaApiClient.getApi().getUsersForMentionsByContent(null, 1, "ON_CREATE_POST", mentionQuery, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            JsonObject object = apiResponse.getAsJsonObject();
                            JsonArray r = object.getAsJsonArray("results");
                            String q = object.getAsJsonPrimitive("q").getAsString();
                            int page = object.getAsJsonPrimitive("page").getAsInt();
                            ArrayList<User> suggestedUsers = new ArrayList<>(r.size());
                            Gson mapper = new GsonBuilder().create();
                            if (q.equalsIgnoreCase(mentionQuery.toString())) {
                                if (r.size() == 0 && page > 1) {
                                    searchEnabled = false;
                                    return;
                                }
                                for (int i = 0; i < r.size(); i++) {
                                    JsonObject o = (JsonObject) r.get(i);
                                    suggestedUsers.add(mapper.fromJson(o, User.class));
                                }
                                if (page == 1) {
                                    editText.setUsers(suggestedUsers);
                                } else {
                                    editText.addUsers(suggestedUsers);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            editText.popupWindow.dismiss();
                        }
                    });
                }
            }
        });

        // Scrolling near the end of the mention list asks for the page number the scroll listener
        // supplies, using the same query; nothing is requested once searchEnabled is false.
        editText.setOnListScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                if (searchEnabled) {
                    FenrozaApiClient.getApi().getUsersForMentionsByContent(null, page, "ON_CREATE_POST", mentionQuery, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            JsonObject object = apiResponse.getAsJsonObject();
                            JsonArray r = object.getAsJsonArray("results");
                            String q = object.getAsJsonPrimitive("q").getAsString();
                            int page = object.getAsJsonPrimitive("page").getAsInt();
                            ArrayList<User> suggestedUsers = new ArrayList<>(r.size());
                            Gson mapper = new GsonBuilder().create();
                            // The same rules as the first-page replies apply: stale queries are
                            // dropped, an empty later page stops paging, and page 1 replaces while
                            // other pages append.
                            if (q.equalsIgnoreCase(mentionQuery.toString())) {
                                if (r.size() == 0 && page > 1) {
                                    searchEnabled = false;
                                    return;
                                }
                                for (int i = 0; i < r.size(); i++) {
                                    JsonObject o = (JsonObject) r.get(i);
                                    suggestedUsers.add(mapper.fromJson(o, User.class));
                                }
                                if (page == 1) {
                                    editText.setUsers(suggestedUsers);
                                } else {
                                    editText.addUsers(suggestedUsers);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            editText.popupWindow.dismiss();
                        }
                    });
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The title highlight is shown only while the text box has focus.
                ImageView highlight = (ImageView) findViewById(R.id.imageview_title_highlight);
                if (hasFocus) highlight.setVisibility(View.VISIBLE);
                else highlight.setVisibility(View.GONE);
            }
        });

        characterLimitText = (TextView) findViewById(R.id.activity_create_post_character_limit);
        womenPostVisibility = (LinearLayout) findViewById(R.id.women_post_visibility);
        womenVisibilityCard = (PostVisibilityCardView) findViewById(R.id.post_visibility_women);
        everyoneVisibilityCard = (PostVisibilityCardView) findViewById(R.id.post_visibility_everyone);

        submitText = (TextView) headerFragment.headerView.findViewById(R.id.header_submit_text);
        // Clearing the transformation shows the submit label exactly as set. The controls start
        // half transparent because no topic or text exists yet.
        submitText.setTransformationMethod(null);
        submitText.setAlpha(0.5f);
        headerFragment.headerView.findViewById(R.id.header_submit_image).setAlpha(0.5f);
        progressBar = (ProgressBar) headerFragment.headerView.findViewById(R.id.done_progress_bar);
        ViewUtils.tintProgressBar(this, progressBar);

        // The counter starts at the full limit, for example 200 when no preference is stored.
        characterLimitText.setText(Integer.toString(maxCharacters));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The raw count written here is overwritten straight away by updateSubmitState,
                // which leaves links out of the count.
                int length = s.length();
                int charactersLeft = maxCharacters - length;
                characterLimitText.setText(String.valueOf(charactersLeft));
                // Red marks a negative count, for example 205 raw characters against a limit of
                // 200.
                if (charactersLeft < 0) characterLimitText.setTextColor(Color.RED);
                else characterLimitText.setTextColor(Color.parseColor("#888888"));
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        womenVisibilityText = (LinearLayout) findViewById(R.id.women_visibility_text);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box switches the window to resize mode, so the layout shrinks
                // above the keyboard instead of being covered by it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        topicLayout = (TopicSubSelectionLayout) findViewById(R.id.topic_sub_selection_layout);
        topicLayout.setOnTopicSelectedListener(new TopicSubSelectionLayout.TopicSelectionListener() {
            @Override
            public void onTopicSubItemSelected(TopicSuggestion topicSuggestion) {
                // A group selection collects the ids of all entries that are not themselves
                // groups, and takes the topic from the group's first entry. A single selection
                // sends just its own id.
                if (topicSuggestion instanceof MultiSelectionSuggestion) {
                    selectedIds.clear();
                    MultiSelectionSuggestion topicSuggestionGroup2 = (MultiSelectionSuggestion) topicSuggestion;
                    for (TopicSuggestion suggestion : topicSuggestionGroup2.suggestions) {
                        if (!(suggestion instanceof MultiSelectionSuggestion)) {
                            selectedIds.add(suggestion.meet.id);
                        }
                    }

                    AskRecomendationActivity.this.topic = topicSuggestionGroup2.suggestions.get(0).topic;
                } else {
                    selectedIds.clear();
                    selectedIds.add(topicSuggestion.meet.id);
                    topic = topicSuggestion.topic;
                }

                // A women-only entry forces the "Only Women" card, dims and locks both cards, and
                // sets genderPrivacy to "WOMEN". Any other entry unlocks the cards and picks the
                // default from the "post_gender_privacy" preference, with genderPrivacy reset to
                // "ALL". For a group, the group's own type decides.
                if (topicSuggestion.meet.peopleToMeetType.equals("WOMEN_ONLY")) {
                    womenVisibilityText.setVisibility(View.VISIBLE);
                    everyoneVisibilityCard.setChosen(false);
                    womenVisibilityCard.setChosen(true);
                    womenPostVisibility.setEnabled(false);
                    womenVisibilityCard.setAlpha(0.4f);
                    everyoneVisibilityCard.setAlpha(0.4f);
                    womenVisibilityCard.setClickable(false);
                    everyoneVisibilityCard.setClickable(false);
                    genderPrivacy = "WOMEN";
                } else {
                    womenVisibilityText.setVisibility(View.GONE);
                    // When the preference is false or missing, "Everyone" is chosen; when it is
                    // true, "Only Women" is chosen. Only the cards' look follows it, since
                    // genderPrivacy is set to "ALL" either way.
                    if (!AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                        everyoneVisibilityCard.setChosen(true);
                        womenVisibilityCard.setChosen(false);
                    } else {
                        everyoneVisibilityCard.setChosen(false);
                        womenVisibilityCard.setChosen(true);
                    }
                    womenPostVisibility.setEnabled(true);
                    womenVisibilityCard.setClickable(true);
                    everyoneVisibilityCard.setClickable(true);
                    womenVisibilityCard.setAlpha(1);
                    everyoneVisibilityCard.setAlpha(1);
                    genderPrivacy = "ALL";
                }

                // The keyboard is opened 500 ms later through a handler on the main looper, and
                // submit is shown right away.
                android.os.Handler h = new android.os.Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        showKeyboard(editText);
                    }
                }, 500);
                headerFragment.setSubmitVisible(true);
            }

            @Override
            public void onPreferenceSelected(SuggestionToMeet preference) {
                // A preference maps to exactly one id and carries its own topic; the visibility
                // rules match those for a sub item.
                selectedIds.clear();
                selectedIds.add(preference.id);
                topic = preference.topic;

                if (preference.peopleToMeetType.equals("WOMEN_ONLY")) {
                    womenVisibilityText.setVisibility(View.VISIBLE);
                    everyoneVisibilityCard.setChosen(false);
                    womenVisibilityCard.setChosen(true);
                    womenPostVisibility.setEnabled(false);
                    womenVisibilityCard.setClickable(false);
                    everyoneVisibilityCard.setClickable(false);
                    womenVisibilityCard.setAlpha(0.4f);
                    everyoneVisibilityCard.setAlpha(0.4f);
                    genderPrivacy = "WOMEN";
                } else {
                    womenVisibilityText.setVisibility(View.GONE);
                    if (!AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                        everyoneVisibilityCard.setChosen(true);
                        womenVisibilityCard.setChosen(false);
                    } else {
                        everyoneVisibilityCard.setChosen(false);
                        womenVisibilityCard.setChosen(true);
                    }
                    womenPostVisibility.setEnabled(true);
                    womenVisibilityCard.setClickable(true);
                    everyoneVisibilityCard.setClickable(true);
                    womenVisibilityCard.setAlpha(1);
                    everyoneVisibilityCard.setAlpha(1);
                    genderPrivacy = "ALL";
                }

                FenrozaApp.logEvent("Question_Interest_Picked");
                FenrozaApp.flushEvents();

                android.os.Handler h = new android.os.Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        showKeyboard(editText);
                    }
                }, 500);
                headerFragment.setSubmitVisible(true);
            }

            @Override
            public void onExpandedChanged(boolean expanded) {
                // Expanding the selector hides the keyboard and the submit control so the list has
                // the screen; collapsing it brings submit back.
                keyboardVisible = expanded;

                if (expanded) {
                    hideKeyboard();
                    headerFragment.setSubmitVisible(false);
                } else {
                    headerFragment.setSubmitVisible(true);
                }
            }
        });
        // New posts open with the selector expanded so a topic is picked first, while edit mode
        // starts collapsed.
        topicLayout.setExpanded(postId == null || postId.length() == 0);

        Intent actionIntent = getIntent();
        String action = actionIntent.getAction();
        String type = actionIntent.getType();
        // Handles content shared into the screen; an intent with no MIME type is skipped. Shared
        // text fills the box with the cursor at the end. A shared image goes straight to upload.
        // In both cases the keyboard is kept hidden, and hideKeyboard is posted so it runs after
        // layout.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                this.text = actionIntent.getStringExtra(Intent.EXTRA_TEXT);
                editText.setText(text);
                editText.setSelection(editText.getText().length());
                updateSubmitState();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                findViewById(R.id.activity_create_post).post(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                    }
                });
            } else if (type.startsWith("image/")) {
                imageUri = actionIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    uploadPickedImage();
                    findViewById(R.id.activity_create_post).post(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    });
                }
            }
        }

        // An "includeHashTag" extra replaces any text with two spaces followed by the tag and puts
        // the cursor at the start, so the user types in front of the tag. It also overwrites text
        // set by a share just above.
        String fromHashTag = actionIntent.getStringExtra("includeHashTag");
        if (fromHashTag != null && fromHashTag.length() > 0) {
            editText.setText("  " + fromHashTag);
            editText.setSelection(0);
            editText.setCursorVisible(true);
        }

        headerFragment.headerView.findViewById(R.id.header_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showCommunityRules = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
                int numPosts = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
                // On the tap where the rules have never been shown and exactly one post has been
                // counted, the rules dialog appears instead of a submit and is marked as shown.
                // For example, the first tap toward a second post only shows the rules, and the
                // next tap submits.
                if (!showCommunityRules && numPosts == 1) {
                    CommunityRulesDialog dialog = new CommunityRulesDialog(AskRecomendationActivity.this, new CommunityRulesDialog.CommunityRulesListener() {
                        @Override
                        public void onAccepted() {
                            // do nothing
                        }
                    });
                    dialog.show();
                    AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
                    AppPreferences.editor.commit();
                } else {
                    // Taps during a send or an image upload are ignored, so one tap sends at most
                    // one request.
                    if (submitting || uploadingImage) return;
                    boolean canPostQuestion = true;
                    // This check leaves out the first link, like updateSubmitState, so it agrees
                    // with the counter and the submit button's look.
                    int length = lengthWithoutLinks(editText.getText().toString());
                    // Below 10 or above the limit, only a toast appears. It is centred while the
                    // keyboard is up and uses the app's toast otherwise.
                    if (length < 10) {
                        canPostQuestion = false;
                        if (isKeyboardVisible) {
                            Toast t = Toast.makeText(AskRecomendationActivity.this, "Type at least 10 characters to continue...", Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        } else {
                            FenrozaApp.showToast(AskRecomendationActivity.this, "Type at least 10 characters to continue...");
                        }
                    } else if (length > maxCharacters) {
                        canPostQuestion = false;
                        if (isKeyboardVisible) {
                            Toast t = Toast.makeText(AskRecomendationActivity.this, "Only " + maxCharacters + " characters are allowed...", Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        } else {
                            FenrozaApp.showToast(AskRecomendationActivity.this, "Only " + maxCharacters + " characters are allowed...");
                        }
                    }
                    // With a null topic, a valid text length still sends nothing and shows no
                    // message.
                    if (canPostQuestion && topic != null) {
                        // submitting is set before updateSubmitState so the controls dim, and the
                        // label and icon give way to the spinner.
                        submitting = true;
                        progressBar.setVisibility(View.VISIBLE);
                        submitText.setVisibility(View.GONE);
                        headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.GONE);
                        updateSubmitState();

                        // The full text is sent, links included; links are left out only for the
                        // length checks.
                        String postText = editText.getText().toString();

                        String latitude = "0";
                        String longitude = "0";
                        if (location != null) {
                            latitude = String.valueOf(location.latitude);
                            longitude = String.valueOf(location.longitude);
                        }

                        List<String> peopleToMeet = new ArrayList<>();
                        if (businessPlace != null) {
                            peopleToMeet.add(businessPlace.placeId + ":BUSINESS:" + businessPlace.name);
                        }

                        List<Mention> mentions = editText.getMentions();
                        Gson mapper = new GsonBuilder().create();
                        String mentionsString = mapper.toJson(mentions);
                        // Edit mode calls editPost with the stored post id and no visibility or
                        // coordinates. On success it opens the detail screen for the returned
                        // "post_id" and closes this one. A rejected response or a failure restores
                        // the submit controls so the user can try again.
                        if (postId != null && postId.length() > 0) {
                            FenrozaApiClient.getApi().editPost(postId, "", parentId, topic.id, postText, PostType.question, null, imageUrl, peopleToMeet,
                                    selectedIds, new Callback<ApiResponse>() {
                                        @Override
                                        public void success(ApiResponse apiResponse, Response response) {
                                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                                Toast.makeText(AskRecomendationActivity.this, "Edited Successfully!", Toast.LENGTH_SHORT).show();
                                                JsonObject jsonObject = apiResponse.getAsJsonObject();
                                                Intent intent = new Intent(AskRecomendationActivity.this, PostDetailActivity.class);
                                                String postId = jsonObject.getAsJsonPrimitive("post_id").getAsString();
                                                intent.putExtra("argPostId", postId);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                submitting = false;
                                                updateSubmitState();
                                                progressBar.setVisibility(View.GONE);
                                                submitText.setVisibility(View.VISIBLE);
                                                headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            progressBar.setVisibility(View.GONE);
                                            submitText.setVisibility(View.VISIBLE);
                                            headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
                                            submitting = false;
                                            updateSubmitState();
                                        }
                                    });
                        } else {
                            // Creating sends the visibility and the coordinates as well. On
                            // success the stored post count goes up by one, which feeds the
                            // community-rules check above.
                            FenrozaApp.logEvent("Create_Ask_Reco");
                            FenrozaApiClient.getApi().createPost("", parentId, topic.id, postText, PostType.question, genderPrivacy, imageUrl, latitude, longitude, peopleToMeet,
                                    selectedIds, new Callback<ApiResponse>() {
                                        @Override
                                        public void success(ApiResponse apiResponse, Response response) {
                                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                                AppPrefs.editor.putInt("KEY_NUM_POSTS", AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0) + 1);
                                                AppPrefs.editor.commit();
                                                FenrozaApp.refresh(getApplicationContext());
                                                Toast.makeText(AskRecomendationActivity.this, "Created Succesfully!", Toast.LENGTH_SHORT).show();
                                                JsonObject jsonObject = apiResponse.getAsJsonObject();
                                                String postId = jsonObject.getAsJsonPrimitive("post_id").getAsString();
                                                // The screen closes before the event is posted; the
                                                // event carries the new post id and the visibility
                                                // that was sent.
                                                finish();
                                                EventBus.getDefault().post(new PostParams.PostPrivacyParams(postId, genderPrivacy));
                                            } else {
                                                submitting = false;
                                                updateSubmitState();
                                                progressBar.setVisibility(View.GONE);
                                                submitText.setVisibility(View.VISIBLE);
                                                headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            progressBar.setVisibility(View.GONE);
                                            submitText.setVisibility(View.VISIBLE);
                                            headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.VISIBLE);
                                            submitting = false;
                                            updateSubmitState();
                                        }
                                    });
                        }
                    }
                }
            }
        });

        TextView headerText = (TextView) findViewById(R.id.headerTextView);
        headerText.setText(R.string.title_ask_for_reco);

        locationContainer = findViewById(R.id.location_container);
        locationThumbnail = (ImageView) findViewById(R.id.location_thumbnail);
        locationAddress = (TextView) findViewById(R.id.location_address);
        addLocationText = (TextView) findViewById(R.id.textview_create_post_add_location);
        addLocationText.setTypeface(addLocationText.getTypeface(), Typeface.BOLD);
        findViewById(R.id.remove_location).setOnClickListener(this);
        // Opens the location picker with code 80; its result is read in onActivityResult.
        findViewById(R.id.location_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AskRecomendationActivity.this, LocationPickerActivity.class);
                intent.putExtra("location_type", 13);
                startActivityForResult(intent, 80);
            }
        });

        // Edit mode loads the post from the server, relabels submit as "Save", and dims and
        // disables both visibility cards, so an existing post's visibility cannot be changed here.
        if (postId != null && postId.length() > 0) {
            headerText.setText("Edit Post");
            loadPostForEdit();
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AskRecomendationActivity.this, R.string.cant_edit, Toast.LENGTH_SHORT).show();
                }
            };
            submitText.setText("Save");
            womenVisibilityCard.setAlpha(0.4f);
            everyoneVisibilityCard.setAlpha(0.4f);
            womenPostVisibility.setClickable(false);
            womenVisibilityCard.setClickable(false);
            womenVisibilityCard.setEnabled(false);
            everyoneVisibilityCard.setClickable(false);
            everyoneVisibilityCard.setEnabled(false);
        } else if (topic != null && topic.id.length() > 0) {
            prefillFromArgs();
        }
        TextView showTo = (TextView) findViewById(R.id.textview_show_to);
        showTo.setTypeface(showTo.getTypeface(), Typeface.BOLD);
        // Only users whose stored gender is "female" see the visibility cards; they start on the
        // choice saved in "post_gender_privacy". genderPrivacy itself changes only when a card or
        // topic is picked.
        if (!isFemale) {
            womenPostVisibility.setVisibility(View.GONE);
        } else {
            womenPostVisibility.setVisibility(View.VISIBLE);
            everyoneVisibilityCard.setText("Everyone");
            womenVisibilityCard.setText("Only Women");

            if (!AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                everyoneVisibilityCard.setChosen(true);
                womenVisibilityCard.setChosen(false);
            } else {
                everyoneVisibilityCard.setChosen(false);
                womenVisibilityCard.setChosen(true);
            }
        }
        // Card taps set genderPrivacy directly, and that value is sent with a new post.
        everyoneVisibilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                everyoneVisibilityCard.setChosen(true);
                womenVisibilityCard.setChosen(false);
                genderPrivacy = "ALL";
                updateSubmitState();
            }
        });
        womenVisibilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPrivacy = "WOMEN";
                everyoneVisibilityCard.setChosen(false);
                womenVisibilityCard.setChosen(true);
                updateSubmitState();
            }
        });

        // Must run after editText is bound, since it configures that view's popup.
        setUpMentionPopup();
    }

    /**
     * Fills the form from the saved post: text and mention spans, people to meet and topic, image,
     * location with a reverse-geocoded address, and the visibility card. On failure only the error
     * text is shown as a toast, and the form stays empty.
     */
    private void loadPostForEdit() {
        findViewById(R.id.details_container).setVisibility(View.VISIBLE);
        FenrozaApiClient.getApi().getSinglePostById(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // Only the first element of the "posts" array is used.
                    JsonObject post = jsonObject.getAsJsonArray("posts").get(0).getAsJsonObject();
                    text = post.getAsJsonPrimitive("text").getAsString();
                    topicLayout.disableEditing();
                    if (text != null) {
                        editText.setText(text);
                        JsonArray mentionArray = post.getAsJsonArray("user_mentions");
                        Gson mapper = new GsonBuilder().create();
                        for (int i = 0; i < mentionArray.size(); i++) {
                            Mention mention = mapper.fromJson((JsonObject) mentionArray.get(i), Mention.class);
                            // Each span covers the range from offset to offset plus length; for
                            // example, offset 4 and length 5 mark characters 4 through 8.
                            editText.addMentionSpan(mention.userId, mention.offset, mention.offset + mention.length);
                        }
                        editText.clearFocus();
                        editText.setCursorVisible(false);
                    }
                    JsonObject topicObj = post.getAsJsonObject("topic");
                    Topic topic = new Topic(topicObj);
                    JsonArray people = post.getAsJsonArray("people_to_meet");
                    int personCount = people.size();
                    // selectedIds is rebuilt from the post's people to meet, so an edit sends the
                    // same ids unless the user changes them.
                    selectedIds.clear();
                    List<TopicSuggestion> suggestions = new ArrayList<>();
                    if (personCount > 0) {
                        for (int i = 0; i < personCount; i++) {
                            SuggestionToMeet suggestion = new SuggestionToMeet((JsonObject) people.get(i));
                            suggestions.add(new TopicSuggestion(topic, suggestion));
                            selectedIds.add(suggestion.id);
                        }
                    }

                    if (!suggestions.isEmpty()) {
                        // More than one person is shown as a single "all" group entry built from
                        // the list; a single person is shown directly. With no people, the
                        // selector is left as it was.
                        if (personCount > 1) {
                            SuggestionToMeet suggestion = new SuggestionToMeet();
                            suggestion.id = TopicSuggestionGroup.allId;
                            suggestion.name = TopicSuggestionGroup.allLabel;
                            suggestion.isFollowing = false;
                            suggestions.add(new MultiSelectionSuggestion(topic, suggestion, suggestions));
                            MultiSelectionSuggestion group = new MultiSelectionSuggestion(topic, suggestion, suggestions);
                            AskRecomendationActivity.this.topic = group.topic;
                            topicLayout.setTopicSubItem(group);
                        } else {
                            AskRecomendationActivity.this.topic = suggestions.get(0).topic;
                            topicLayout.setTopicSubItem(suggestions.get(0));
                        }
                        topicLayout.setExpanded(false);
                    }

                    // Whatever branch ran above, the topic parsed from the post is the one kept
                    // for submit.
                    AskRecomendationActivity.this.topic = topic;

                    // A non-empty image URL is kept as imageUrl, so saving without changes sends
                    // the same image back.
                    if (post.getAsJsonPrimitive("image").getAsString() != null && !post.getAsJsonPrimitive("image").getAsString().isEmpty()) {
                        imageUrl = post.getAsJsonPrimitive("image").getAsString();
                        showUploadedImage();
                    }

                    if (!(post.get("lat") instanceof JsonNull)) {
                        if (!(post.get("lat") instanceof JsonNull)) {
                            double lat = post.getAsJsonPrimitive("lat").getAsDouble();
                            double lng = post.getAsJsonPrimitive("long").getAsDouble();
                            // As with a picked location, zero on either axis counts as no
                            // location.
                            if (lat != 0.0 && lng != 0.0) {
                                location = new LatLng(lat, lng);
                                StaticMapLoader.loadStaticMap(lat, lng, locationThumbnail);
                                locationContainer.setVisibility(View.VISIBLE);
                                addLocationText.setText(R.string.location);
                                addLocationText.setTextColor(Color.parseColor("#888888"));
                                location = new LatLng(lat, lng);

                                Location loc = new Location("gps");
                                loc.setLatitude(lat);
                                loc.setLongitude(lng);

                                Intent intent = new Intent(AskRecomendationActivity.this, AddressService.class);
                                // The receiver is built with a handler created here on the main
                                // thread, so the address result arrives on the main thread and can
                                // update the view.
                                intent.putExtra("com.fenroza.app.RECEIVER", new AddressReceiver(new Handler()));
                                intent.putExtra("com.fenroza.app.LOCATION_DATA_EXTRA", loc);
                                AddressService.start(AskRecomendationActivity.this, intent);
                            }
                        }
                    }
                    // Exactly "ALL" selects "Everyone"; any other value selects "Only Women".
                    if ("ALL".equals(post.getAsJsonPrimitive("gender_privacy").getAsString())) {
                        everyoneVisibilityCard.setChosen(true);
                        womenVisibilityCard.setChosen(false);
                    } else {
                        everyoneVisibilityCard.setChosen(false);
                        womenVisibilityCard.setChosen(true);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(AskRecomendationActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the hashtag before any existing text and the text after it, then shows a passed image.
     * For example, hashTag "#food " with text "best pizza?" in an empty box gives "#food best
     * pizza?".
     */
    private void prefillFromArgs() {
        if (hashTag != null && hashTag.length() > 0) {
            if (editText != null) {
                String t = editText.getText().toString();
                editText.setText(hashTag + t);
            }
        }
        if (text != null && text.length() > 0) {
            if (editText != null) {
                String t = editText.getText().toString();
                editText.setText(t + text);
            }
        }
        if (imageUrl != null && imageUrl.length() > 0) {
            showUploadedImage();
        }
    }

    /**
     * Receives the reverse-geocoding result for a location loaded in edit mode.
     */
    class AddressReceiver extends ResultReceiver {
        public AddressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 0 updates the address. Line breaks become spaces so the address
            // fits on one line, for example "12 Main St\nSpringfield" becomes "12 Main St
            // Springfield".
            if (resultCode == 0) {
                String add = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS");
                String city = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME");
                locationAddress.setText(add.replace("\n", " ").replace("\r", " "));
            }
        }
    }

    private int lengthWithoutLinks(String bodyText) {
        Matcher matcher = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
                Pattern.CASE_INSENSITIVE).matcher(bodyText);
        int lengthNoLinks = bodyText.length();
        if (matcher.find()) {
            lengthNoLinks -= (matcher.end() - matcher.start());
        }
        return lengthNoLinks;
    }

    /**
     * Recomputes the counter with the first link left out, overwriting the raw count written by
     * the text watcher; that watcher's colour stays as it set it. It then lights submit only when
     * no upload or send is running, a topic is set, and the length is between 10 and the limit.
     * For example, 12 characters with a topic give full opacity, while 250 characters against a
     * limit of 200 show -50 and stay dimmed. The dimming is only visual: the submit handler makes
     * its own checks.
     */
    final void updateSubmitState() {
        String bodyText = editText.getText().toString();
        Pattern urlPattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = urlPattern.matcher(bodyText);
        int lengthNoLinks = bodyText.length();
        if (matcher.find()) {
            lengthNoLinks -= (matcher.end() - matcher.start());
        }
        int charactersLeft = maxCharacters - lengthNoLinks;
        characterLimitText.setText(Integer.toString(charactersLeft));

        boolean showSubmit = !uploadingImage && !submitting && topic != null && (lengthNoLinks >= 10 && lengthNoLinks <= maxCharacters);
        float alpha = showSubmit ? 1f : 0.5f;
        submitText.animate().alpha(alpha);
        headerFragment.headerView.findViewById(R.id.header_submit_image).animate().alpha(showSubmit ? 1f : 0.5f);

    }

    /**
     * The last known position comes from stored floats widened to double, defaults to 0, and is
     * updated by readLatLngEvent.
     */
    private Double lastLatitude = ((Double) ((Float) AppPrefs.getPreferences().getFloat("latitude", 0f)).doubleValue());
    private Double lastLongitude = ((Double) ((Float) AppPrefs.getPreferences().getFloat("longitude", 0f)).doubleValue());
    /**
     * Ids of the people-to-meet entries sent with both requests; every topic or preference pick
     * clears and refills it.
     */
    List<String> selectedIds = new ArrayList<>();
    /**
     * Sent as the parent id in both the create and the edit request.
     */
    private String parentId = "-1";
    /**
     * Either "ALL" or "WOMEN"; only the create request sends it.
     */
    String genderPrivacy = "ALL";

    /**
     * The argument is the base64 image text produced by uploadPickedImage, and a null value only
     * shows the error toast. While the request runs, uploadingImage dims submit and the progress
     * bar shows. Every outcome clears the flag, refreshes the submit state and hides the progress
     * bar; only a passing response stores the returned "image_url" as imageUrl.
     */
    private void uploadImage(String url) {
        if (url == null) {
            Toast.makeText(AskRecomendationActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadingImage = true;
        updateSubmitState();
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        FenrozaApiClient.getApi().uploadImage("POST", url, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    uploadingImage = false;
                    imageUrl = apiResponse.getAsJsonObject().getAsJsonPrimitive("image_url").getAsString();
                    String message = getString(R.string.photo_upload_successfully);
                    Toast.makeText(AskRecomendationActivity.this, message, Toast.LENGTH_SHORT).show();
                    updateSubmitState();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                    FenrozaApp.flushEvents();
                    FenrozaApp.logEvent("Question_Image_Uploaded");
                } else {
                    uploadingImage = false;
                    Toast.makeText(AskRecomendationActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
                    updateSubmitState();
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                uploadingImage = false;
                Toast.makeText(AskRecomendationActivity.this, "failed + " + error.toString(), Toast.LENGTH_SHORT).show();
                FenrozaApp.flushEvents();
                FenrozaApp.logEvent("Question_Image_Upload_Failed");
                updateSubmitState();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }
}
