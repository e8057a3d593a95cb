/*
 * Runs the screen for writing a recommendation post. The user picks a people-to-meet option, which
 * sets the topic. A hashtag-style title drives auto-suggest and a topic-specific search for
 * images, GIFs or result cards, and the user can also attach a link preview, one uploaded photo or
 * several picked images. The user writes a description with @mentions, can tag a location, and, as
 * a female user, can limit visibility to women. State such as topic, searchResult, selectedImages,
 * imageUrl, location and postPrivacy lives in fields, and updateSubmitState recomputes the submit
 * button's opacity from it after each change. onCreate binds the topic chooser and then calls
 * initFromIntent, which binds the rest and picks the mode: new post, edit (postId), repost,
 * external text or image share, or a shared link. submitPost then sends the post through a
 * background service or one of three API calls.
 */
package com.fenroza.app.features.posts.create;

import com.fenroza.app.TextFormatter;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.ApiClients;
import com.fenroza.app.BingPhotoAdapter;
import com.fenroza.app.CommunityRulesDialog;
import com.fenroza.app.SessionState;
import com.fenroza.app.GifSearchGridAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageActionCallback;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.LocationHolder;
import com.fenroza.app.LocationCardView;
import com.fenroza.app.MainActivity;
import com.fenroza.app.McpResultAdapter;
import com.fenroza.app.Mention;
import com.fenroza.app.MultiSelection;
import com.fenroza.app.ImageViewerAdapter;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.PostType;
import com.fenroza.app.SearchMode;
import com.fenroza.app.SearchResultsFetcher;
import com.fenroza.app.SearchCategory;
import com.fenroza.app.StaticMapLoader;
import com.fenroza.app.TopicSuggestion;
import com.fenroza.app.MultiSelectionSuggestion;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YesNoDialog;
import com.esafirm.imagepicker.features.ImagePicker;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.HeaderFragment;
import com.fenroza.app.custom.mention.MentionEditText;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.ExtendedLinearLayout;
import com.fenroza.app.custom.widgets.MonitoringEditText;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.GooglePlaceData;
import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.TenorGifData;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.events.create.AddressService;
import com.fenroza.app.features.mcp.ImageUrlClickListener;
import com.fenroza.app.features.mcp.SelectedSearchResultView;
import com.fenroza.app.service.CreatePostIntentService;
import com.google.android.gms.maps.model.LatLng;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePostRecoActivity extends MainActivity implements View.OnClickListener {
    String logTag = "CreatePostRecoActivity";
    /**
     * Trimmed titles are added here when a search is submitted by Done or Enter, and the full
     * title is added whenever its text ends with a space while the title has focus.
     */
    ArrayList<String> searchHistory = new ArrayList<>();
    /**
     * Name of the last chosen people-to-meet option; it is passed to startMultiImageUpload as the
     * selected topic title.
     */
    private String topicName;
    /**
     * True while the selected-result card replaces the search UI; showSelectedResult sets it and
     * onReset clears it. Image and GIF results are not re-shown while it is set, and a topic
     * change keeps the tags while it is set.
     */
    private boolean resultShown = false;
    /**
     * Intent extra keys read by initFromIntent. start2 writes only ARG_POST_URL and
     * ARG_POST_HAS_PREVIEW, and selectTopic reads those two again so that it can fetch the link
     * preview after a topic is picked.
     */
    private static final String ARG_ENTRY_POINT = "ARG_ENTRY_POINT";
    private static final String ARG_CALLING_CONTEXT = "ARG_CALLING_CONTEXT";
    private static final String ARG_POST_TEXT = "argPostText";
    private static final String ARG_POST_TITLE = "argPostTitle";
    private static final String ARG_HASHTAG = "argHashTag";
    private static final String ARG_POST_ID = "argPostId";
    private static final String ARG_IS_REPOST = "isRepost";
    private static final String ARG_POST_IMAGE = "argPostImage";
    private static final String ARG_BUSINESS_PLACE_OBJ = "ARG_BUSINESS_PLACE_OBJ";
    private static final String ARG_SUGGEST_TO_MEET = "ARG_SUGGEST_TO_MEET";

    private static final String ARG_POST_URL = "argPostURL";
    private static final String ARG_POST_HAS_PREVIEW = "argPostHasPreview";
    /**
     * Display density, read in initFromIntent; it turns the 200dp scroll offset used when the
     * description gains focus into pixels.
     */
    float density;
    AutoSuggestAdapter autoSuggestAdapter;
    SelectedSearchResultView selectedResultView;
    private ScrollView scrollView5;
    private MonitoringEditText titleEditText;
    ProgressBar doneProgressBar;
    private ObservableRecyclerView searchResultsList;
    ObservableRecyclerView autoSuggestList;
    View autoSuggestLayout;
    ExtendedLinearLayout resultsLayout;
    private View clearResultAction;
    private View clearAutoSuggestAction;

    private View imageUploadButton;
    private Uri imageUri;
    private LinearLayout womenVisibilityContainer;
    private LinearLayout womenVisibilityText;
    private PostVisibilityCardView visibilityWomen;
    private PostVisibilityCardView visibilityEveryone;
    private View searchContainer;
    View searchProgress;
    HeaderFragment headerFragment;
    boolean loadingExistingPost;
    /**
     * Read from preferences when the activity object is constructed, which is before onCreate
     * calls FenrozaApp.init; isFemale decides whether the visibility picker is shown at all.
     */
    String gender = AppPrefs.getPreferences().getString("gender", "");
    boolean isFemale = gender.equals("female");
    /**
     * Either "ALL" or "WOMEN"; it is sent as the gender privacy on every submit path. The
     * visibility cards set it, and a WOMEN_ONLY option forces it to "WOMEN".
     */
    String postPrivacy = "ALL";
    Topic topic;
    SuggestionToMeet suggestion;
    /**
     * Set true when typing in the title starts suggestions, and false after a search, when the
     * description gains focus, and when an existing post is loaded.
     */
    boolean titleSearchActive = true;
    /**
     * Gate checked by searchMentions; both mention callbacks set it to true before each lookup.
     */
    boolean mentionSearchEnabled = true;
    /**
     * Topic that the most recent search ran under. selectTopic compares the newly chosen topic
     * with it to decide whether the old results still apply.
     */
    private Topic lastSearchTopic;
    /**
     * Set when the activity is launched by an image share; the first selectTopic call then only
     * records the topic, so the shared image card is left in place.
     */
    boolean fromImageShare = false;
    /**
     * True when the pasted or typed title, or the launch link, contains a URL. While it is true
     * the title watcher skips auto-suggest, and onReset clears the title.
     */
    boolean isLinkQuery = false;
    boolean fromClipboard = false;
    CharSequence mentionQuery;
    View redBar1, redBar2, yellowBar1, yellowBar2, greenBar1, greenBar2;
    /**
     * Business place from ARG_BUSINESS_PLACE_OBJ; when present, applyPlaceText fills the
     * description and may supply the image URL.
     */
    Place place = null;
    TopicSubSelectionLayout topicSelectionLayout;
    TextView tapSelectText;
    /**
     * Maintained by the title watcher on the selected-result card. When it is true,
     * showSelectedResult puts the keyboard on that title instead of the description, so the user
     * can shorten it.
     */
    boolean titleOverLimit = false;
    RelativeLayout hintContainer;
    RelativeLayout charProgressContainer;
    TextView motivationalText;
    /**
     * Read from resources in onCreate. The title input filters allow five characters more than
     * this limit, so an overlong title stays visible and blocks submit instead of being cut. For
     * example, with a limit of 40 the filter allows 45, and a 43-character title shows -3
     * remaining.
     */
    private int titleCharLimit;
    String entryPoint = "";
    /**
     * Null until images are picked or an existing post with images is loaded, and onReset sets it
     * back to null. When it is non-empty, submit goes through startMultiImageUpload.
     */
    private ArrayList<ImageData> selectedImages;
    /**
     * URL of a single image: an uploaded photo, a place image, an intent extra, or a reposted
     * image. It is passed to every submit path.
     */
    String imageUrl = "";
    /**
     * The chosen result card, which can come from a search, a link preview or a loaded post. On
     * submit it supplies the preview url, thumbnail, title, source and id. onReset clears it.
     */
    MCPResultItemData searchResult;
    MentionEditText descriptionEditText;
    boolean gifEnabled = false;
    /**
     * Tags sent only with the single-request new-post call. Both close actions clear them, and so
     * does a topic change while no result card is shown.
     */
    ArrayList<String> selectedTags;
    /**
     * SearchMode.GIF or SearchMode.IMAGE, set by onSearchSubmitted. The image and GIF result
     * handlers ignore responses whose mode does not match the current one.
     */
    String searchMode;
    String postId;
    String hashTag;
    String callingContext;
    String postText;
    String postTitle;
    String userId;
    Boolean isRepost = Boolean.FALSE;
    boolean suppressAutoSuggest = false;
    /**
     * Set once a valid submission starts; while it is set, submitPost ignores further taps.
     */
    boolean submitting = false;
    String postType;
    List<String> peopleToMeetIds = new ArrayList<>();
    SearchResultsFetcher searchClient;
    /**
     * True from the start of uploadImage until its callback returns. It dims submit and makes
     * submitPost ignore taps.
     */
    boolean uploadingImage;
    TextView descCharCount;
    TextView titleCharCount;
    /**
     * Text from an ACTION_SEND text/plain share. selectTopic fetches a link preview for it when it
     * is non-empty.
     */
    private String sharedText = "";
    /**
     * Cleared when the user closes the suggestion list; while it is false the title watcher hides
     * suggestions instead of fetching them.
     */
    boolean autoSuggestAllowed = true;
    String suggestQuery;
    TextView submitText;
    /**
     * Despite its name, onExpandedChanged sets this from the topic chooser's expanded state, and
     * it starts out true. onBackPressed uses it to decide whether back first steps the chooser.
     */
    private boolean keyboardVisible = true;
    private ImageView locationThumbnail;
    private TextView locationLabel;
    private TextView locationAddress;
    private View locationContainer;
    /**
     * Location picked through request 80 or loaded with an existing post. When it is null,
     * submitPost sends the fallback coordinates.
     */
    private LatLng location;

    /**
     * Fallback coordinates, read from preferences with 0.0 as the default and replaced by
     * LocationHolder events. They are sent when no location was picked.
     */
    private Double fallbackLatitude = (double) AppPrefs.getPreferences().getFloat("latitude", 0.0F);
    private Double fallbackLongitude = (double) AppPrefs.getPreferences().getFloat("longitude", 0.0F);
    /**
     * Stays "-1" unless a loaded post is not visible to everyone; in that case it is read from
     * preferences. It is sent with each submit.
     */
    private String cityPlaceId = "-1";
    /**
     * Read when the activity is constructed; the user info map must hold this key as an Integer by
     * then. It caps the description through an input filter and in submit validation.
     */
    int descCharLimit = (Integer) AppPrefs.getUserInfoMap().get("character_limit_post");
    /**
     * Ids of the images in a loaded post, kept by position in line with selectedImages so that
     * removing an image drops its id too; they are sent with the API requests.
     */
    private ArrayList<String> imageIds;

    /**
     * Opens the screen for a shared URL. If hasPreview is true, the preview is fetched once a
     * topic is chosen; otherwise the URL is placed in the description.
     */
    public static void start2(Context context, String productUrl, boolean hasPreview) {
        final Intent intent = new Intent(context, CreatePostRecoActivity.class);
        intent.putExtra(ARG_POST_URL, productUrl);
        intent.putExtra(ARG_POST_HAS_PREVIEW, hasPreview);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenrozaApp.init(getApplicationContext());
        setContentView(R.layout.activity_recommand_post);
        headerFragment = (HeaderFragment) getFragmentManager().findFragmentById(R.id.header);
        headerFragment.showBackButton();
        // The title limit must be read before initFromIntent, which uses it for the input filters
        // and the remaining-character labels.
        titleCharLimit = getResources().getInteger(R.integer.post_title_char_limit);
        this.locationThumbnail = (ImageView) findViewById(R.id.location_thumbnail);
        this.locationAddress = (TextView) findViewById(R.id.location_address);
        this.locationContainer = findViewById(R.id.location_container);
        this.womenVisibilityText = (LinearLayout) findViewById(R.id.women_visibility_text);
        findViewById(R.id.remove_location).setOnClickListener(this);
        imageIds = new ArrayList<>();
        selectedTags = new ArrayList<>();
        TextView showto = (TextView)findViewById(R.id.textview_show_to);
        showto.setTypeface(showto.getTypeface(), Typeface.BOLD);
        womenVisibilityContainer = (LinearLayout) findViewById(R.id.women_post_visibility);
        visibilityWomen = (PostVisibilityCardView) findViewById(R.id.post_visibility_women);
        visibilityEveryone = (PostVisibilityCardView) findViewById(R.id.post_visibility_everyone);
        hintContainer = (RelativeLayout)findViewById(R.id.hint_text);

        charProgressContainer = (RelativeLayout)findViewById(R.id.progress_bar_character);
        motivationalText = (TextView) findViewById(R.id.motivational_text);

        redBar1 = findViewById(R.id.r1);
        redBar2 = findViewById(R.id.r2);
        yellowBar1 = findViewById(R.id.y1);
        yellowBar2 = findViewById(R.id.y2);
        greenBar1 = findViewById(R.id.g1);
        greenBar2 = findViewById(R.id.g2);
        // The visibility picker is shown only to female users, and the initially chosen card
        // follows the post_gender_privacy preference.
        if (!isFemale) {
            this.womenVisibilityContainer.setVisibility(View.GONE);
        } else {
            this.womenVisibilityContainer.setVisibility(View.VISIBLE);
            visibilityEveryone.setText("Everyone");
            visibilityWomen.setText("Only Women");
            if (AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                visibilityEveryone.setChosen(false);
                visibilityWomen.setChosen(true);

            } else {
                visibilityEveryone.setChosen(true);
                visibilityWomen.setChosen(false);
            }
        }
        // Each visibility card marks itself chosen and the other not, stores the privacy value,
        // re-evaluates submit and scrolls to the bottom of the form.
        visibilityEveryone.setOnClickListener((view)->{
            visibilityEveryone.setChosen(true);
            visibilityWomen.setChosen(false);
            postPrivacy = "ALL";
            updateSubmitState();
            scrollView5.fullScroll(ScrollView.FOCUS_DOWN);
        });
        visibilityWomen.setOnClickListener((view)->{
            visibilityEveryone.setChosen(false);
            visibilityWomen.setChosen(true);
            postPrivacy = "WOMEN";
            updateSubmitState();
            scrollView5.fullScroll(ScrollView.FOCUS_DOWN);
        });
        TextView title = (TextView) findViewById(R.id.search_title);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        locationLabel = (TextView) findViewById(R.id.textview_create_post_add_location);
        locationLabel.setTypeface(locationLabel.getTypeface(), Typeface.BOLD);
        scrollView5 = (ScrollView) findViewById(R.id.scroll_view);
        tapSelectText = (TextView) findViewById(R.id.textview_tap_select_card);
        topicSelectionLayout = (TopicSubSelectionLayout) findViewById(R.id.topic_sub_selection_layout);
        TopicSubSelectionLayout selectionLayout = topicSelectionLayout;
        // Use the cached people-to-meet list when present, otherwise load it
        if (SessionState.secondaryCache != null && SessionState.secondaryCache.size() != 0) {
            selectionLayout.showPreferenceList(SessionState.secondaryCache, true);
        } else {
            FenrozaApiClient.getApi().getMyPeopleToMeetOptions(new TopicPreferencesCallback(selectionLayout));
        }
        // The chooser reports three events: a sub-item (which may be a multi-selection group), a
        // plain preference, and a change in expansion. The first two set the people-to-meet ids,
        // the topic, GIF mode and the privacy lock.
        topicSelectionLayout.setOnTopicSelectedListener(new TopicSubSelectionLayout.TopicSelectionListener() {
            @Override
            public void onTopicSubItemSelected(TopicSuggestion selectedItem) {
                // For a group, the ids of every non-group child are collected, topicName and
                // gifEnabled end up with the last child's values, and the topic comes from the
                // first child. For example, children A and B give ids [A, B] and B's name.
                if (selectedItem instanceof MultiSelectionSuggestion) {
                    peopleToMeetIds.clear();
                    MultiSelectionSuggestion group = (MultiSelectionSuggestion) selectedItem;
                    for (TopicSuggestion suggestion : group.suggestions) {
                        if (!(suggestion instanceof MultiSelectionSuggestion)) {
                            peopleToMeetIds.add(suggestion.meet.id);
                            topicName = suggestion.meet.name;
                            gifEnabled = suggestion.meet.isGifEnabled;
                        }
                    }
                    selectTopic(CreatePostRecoActivity.this, group.suggestions.get(0).topic);
                } else {
                    peopleToMeetIds.clear();
                    peopleToMeetIds.add(selectedItem.meet.id);
                    topicName = selectedItem.meet.name;
                    gifEnabled = selectedItem.meet.isGifEnabled;
                    selectTopic(CreatePostRecoActivity.this, selectedItem.topic);
                }

                // A WOMEN_ONLY option forces the women card and greys out and locks both cards.
                // Any other option unlocks them and reselects the card from the preference. For a
                // group, this check reads the group's own meet entry, not its children.
                if (selectedItem.meet.peopleToMeetType.equals("WOMEN_ONLY")) {
                    womenVisibilityText.setVisibility(View.VISIBLE);
                    visibilityEveryone.setChosen(false);
                    visibilityWomen.setChosen(true);
                    womenVisibilityContainer.setEnabled(false);
                    visibilityWomen.setClickable(false);
                    visibilityEveryone.setClickable(false);
                    visibilityWomen.setAlpha(0.4f);
                    visibilityEveryone.setAlpha(0.4f);
                    postPrivacy = "WOMEN";
                } else {
                    womenVisibilityText.setVisibility(View.GONE);
                    if (!AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                        visibilityEveryone.setChosen(true);
                        visibilityWomen.setChosen(false);

                    } else {
                        visibilityEveryone.setChosen(false);
                        visibilityWomen.setChosen(true);
                    }
                    womenVisibilityContainer.setEnabled(true);
                    visibilityWomen.setClickable(true);
                    visibilityEveryone.setClickable(true);
                    visibilityWomen.setAlpha(1f);
                    visibilityEveryone.setAlpha(1f);
                    postPrivacy = "ALL";
                }
                // Results from the previous topic are hidden, and tags are dropped unless a result
                // card is showing.
                hideResults(CreatePostRecoActivity.this);
                clearTagsIfNoResult(CreatePostRecoActivity.this);
                // Focus is moved after 300 ms: to the description for a repost, to the card title
                // if a result card is visible, otherwise to the title field with the keyboard.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRepost) {
                            descriptionEditText.requestFocus();
                        } else if (selectedResultView.getVisibility() == View.VISIBLE) {
                            selectedResultView.getEditableView().requestFocus();
                        } else {
                            titleEditText.requestFocus();
                            showKeyboard(titleEditText);
                        }
                    }
                }, 300);
                // Expanding the chooser hides submit (see onExpandedChanged), so a selection shows
                // it again.
                headerFragment.setSubmitVisible(true);
            }

            @Override
            public void onPreferenceSelected(SuggestionToMeet peopleToMeet) {
                peopleToMeetIds.clear();
                peopleToMeetIds.add(peopleToMeet.id);
                topicName = peopleToMeet.name;

                if (peopleToMeet.peopleToMeetType.equals("WOMEN_ONLY")) {
                    womenVisibilityText.setVisibility(View.VISIBLE);
                    visibilityEveryone.setChosen(false);
                    visibilityWomen.setChosen(true);
                    womenVisibilityContainer.setEnabled(false);
                    visibilityWomen.setClickable(false);
                    visibilityEveryone.setClickable(false);
                    visibilityWomen.setAlpha(0.4f);
                    visibilityEveryone.setAlpha(0.4f);
                    postPrivacy = "WOMEN";
                } else {
                    womenVisibilityText.setVisibility(View.GONE);
                    if (!AppPrefs.getPreferences().getBoolean("post_gender_privacy", false)) {
                        visibilityEveryone.setChosen(true);
                        visibilityWomen.setChosen(false);

                    } else {
                        visibilityEveryone.setChosen(false);
                        visibilityWomen.setChosen(true);
                    }
                    womenVisibilityContainer.setEnabled(true);
                    visibilityWomen.setClickable(true);
                    visibilityEveryone.setClickable(true);
                    visibilityWomen.setAlpha(1f);
                    visibilityEveryone.setAlpha(1f);
                    postPrivacy = "ALL";
                }

                gifEnabled = peopleToMeet.isGifEnabled;
                selectTopic(CreatePostRecoActivity.this, peopleToMeet.topic);
                hideResults(CreatePostRecoActivity.this);
                clearTagsIfNoResult(CreatePostRecoActivity.this);

                FenrozaApp.logEvent("Reco_Interest_Picked");
                FenrozaApp.flushEvents();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedResultView.getVisibility() == View.VISIBLE) {
                            selectedResultView.getEditableView().requestFocus();
                        } else {
                            titleEditText.requestFocus();
                            showKeyboard(titleEditText);
                        }
                    }
                }, 300);
                headerFragment.setSubmitVisible(true);
            }

            @Override
            public void onExpandedChanged(boolean isExpanded) {

                keyboardVisible = isExpanded;
                if (isExpanded) {
                    hideKeyboard();
                    headerFragment.setSubmitVisible(false);
                } else {
                    headerFragment.setSubmitVisible(true);
                }
            }
        });

        // The topic info block is hidden 100 ms after the keyboard appears and shown again as soon
        // as it closes. The title cursor is restored here because loadExistingPost hides it.
        registerKeyboardListener(findViewById(R.id.activity_create_post), new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (isVisible) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.topic_info_container).setVisibility(View.GONE);
                        }
                    }, 100);
                    if(titleEditText.isFocused()) {
                        titleEditText.setCursorVisible(true);
                    }
                } else {
                    findViewById(R.id.topic_info_container).setVisibility(View.VISIBLE);
                }
            }
        });

        imageUploadButton = findViewById(R.id.image_upload_button);
        imageUploadButton.setVisibility(View.VISIBLE);
        // The same listener serves the upload button and the tap-to-select text.
        View.OnClickListener onClickListener = new ImageUploadClickListener(this);
        imageUploadButton.setOnClickListener(onClickListener);

        tapSelectText.setOnClickListener(onClickListener);

        findViewById(R.id.location_layout).setOnClickListener(new LocationLayoutClickListener(this));

        // initFromIntent binds the description field and the remaining views, so it must run
        // before setupMentionPopup, which uses that field.
        initFromIntent();
        setupMentionPopup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image picker results are appended. The first pick creates the list and renders from
        // index 0, and later picks render from the current size and are then added. For example,
        // with 2 images held, picking 3 renders from index 2 and leaves 5 in the list.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            if (selectedImages == null) {
                selectedImages = ImageData.parseList(ImagePicker.getImages(data));
                showSelectedImages(selectedImages, 0);
            } else {
                showSelectedImages(ImageData.parseList(ImagePicker.getImages(data)), selectedImages.size());
                selectedImages.addAll(Objects.requireNonNull(ImageData.parseList(ImagePicker.getImages(data))));
            }
        }
        // The remaining requests are handled only when the result code is RESULT_OK.
        if(resultCode == RESULT_OK) {
            // Request 71 returns an image URI, which goes through the same permission check and
            // upload as a shared image; the method returns here so the location handling below is
            // skipped.
            if (requestCode == 71) {
                this.imageUri = ImagePickerUtils.getImageUriFromResult(this, data);
                startImageUpload();

                FenrozaApp.logEvent("Reco_Image_Picked");
                FenrozaApp.flushEvents();
                return;
            }
            // Request 80 carries a location. pickType 0 supplies a place parcel whose name and
            // vicinity become the address; pickType 1 supplies raw lat, lng and an address string.
            if(requestCode == 80) {
                if(data != null) {
                    double latitude = 0;
                    double longitude = 0;

                    Bundle bundle = data.getExtras();
                    switch (bundle.getInt("pickType")) {
                        case 0:
                            GooglePlaceData place = (GooglePlaceData) bundle.getParcelable("place_data");
                            latitude = place.latitude;
                            longitude = place.longitude;
                            locationAddress.setText(place.name + ", " + place.vicinity);
                            break;
                        case 1:
                            latitude = bundle.getDouble("lat");
                            longitude = bundle.getDouble("lng");
                            locationAddress.setText(bundle.getString("address"));
                            break;
                    }

                    // A zero in either coordinate counts as no location, so neither the map nor
                    // location is set, though the address text may already have been written. For
                    // example, lat 0 and lng 12.5 is ignored.
                    if (!(latitude == 0 || longitude == 0)) {
                        StaticMapLoader.loadStaticMap(latitude, longitude, locationThumbnail);
                        locationContainer.setVisibility(View.VISIBLE);
                        locationLabel.setText(R.string.location);
                        locationLabel.setTextColor(Color.parseColor("#888888"));
                        location = new LatLng(latitude, longitude);
                    }
                }
                updateSubmitState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the chooser is expanded and has results, back first collapses it if a topic is
        // chosen, or shows the preference list if no topic is chosen and the list is hidden.
        // Otherwise a discard dialog appears.
        if (keyboardVisible) {
            if (!topicSelectionLayout.emptyResult) {
                if (topic != null) {
                    topicSelectionLayout.setExpanded(false);
                    return;
                } else if (!topicSelectionLayout.isPreferenceVisible()) {
                    topicSelectionLayout.showPreferenceView();
                    return;
                }
            }
        }
        YesNoDialog dialog = new YesNoDialog(this) {
            @Override
            public void onYesClicked() {
                // Confirming closes the screen. When shouldNavigateBack is set, the home screen is
                // opened with no transition animation.
                CreatePostRecoActivity.this.finish();
                if (CreatePostRecoActivity.this.shouldNavigateBack) {
                    CreatePostRecoActivity.this.startActivity(ActivityNavigator.createHomeIntent(CreatePostRecoActivity.this));
                    CreatePostRecoActivity.this.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onNoClicked() {
            }
        };
        dialog.setIconResource(R.drawable.dialog_delete_confirmation);
        dialog.setTitleResource(R.string.c_event_unsaved_popup_title);
        dialog.setMessageResource(R.string.c_post_recoo_unsaved_popup_message);
        dialog.setYesText("Yes");
        dialog.setNoText("No");
        dialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because initFromIntent and selectTopic read extras through
        // getIntent.
        setIntent(intent);
        initFromIntent();
        setupMentionPopup();
    }

    /**
     * The mention popup lists at most three users and is anchored to the popup_anchor view instead
     * of the description field.
     */
    private void setupMentionPopup() {
        ListPopupWindow listPopupWindow = descriptionEditText.getPopupWindow();
        descriptionEditText.setMaxMentionsDisplayInList(3);
        listPopupWindow.setAnchorView(findViewById(R.id.popup_anchor));

    }

    /**
     * The search needs at least 3 characters after trimming and a chosen topic. Callers strip '#'
     * first, so "#ab" becomes "ab", which has length 2 and is not searched.
     */
    private void searchTopic(String query, boolean isGif) {
        if (query.trim().length() < 3) {
            return;
        }
        Topic topic = this.topic;
        if (topic == null) {
            return;
        }
        lastSearchTopic = topic;
        FenrozaApp.markInteraction();
        // Clears and hides the suggestion list so that stale suggestions do not sit over the new
        // results.
        AutoSuggestAdapter adapter = this.autoSuggestAdapter;
        if (adapter != null) {
            adapter.update(new JsonArray(), "");
            this.autoSuggestAdapter.notifyDataSetChanged();
        }
        autoSuggestLayout.setVisibility(View.GONE);
        suppressAutoSuggest = true;
        resultsLayout.setVisibility(View.GONE);
        suppressAutoSuggest = false;
        // The query is written back to the title as a single hashtag, so "my pick" becomes "#my
        // pick".
        String hashtag = "#" + query.replaceAll("#", "");
        titleEditText.setText(hashtag);
        this.titleSearchActive = false;
        hideKeyboard();
        // GIF mode searches GIFs. Otherwise the topic's uniqueId picks the music, movie, book or
        // TV source, and every other topic uses the image search. The progress view is cleared by
        // the matching listener callback.
        if (isGif) {
            searchClient.search(query, SearchCategory.GIF);
        } else if (Topic.MUSIC.equals(this.topic.uniqueId)) {
            searchClient.search(query, SearchCategory.MUSIC);
        } else if (Topic.MOVIES.equals(this.topic.uniqueId)) {
            searchClient.search(query, SearchCategory.MOVIE);
        } else if (Topic.BOOKS.equals(this.topic.uniqueId)) {
            searchClient.search(query, SearchCategory.BOOKS);
        } else if (Topic.TVSHOW.equals(this.topic.uniqueId)) {
            searchClient.search(query, SearchCategory.TVSHOW);
        } else {
            searchClient.search(query, SearchCategory.BING);
        }
        setSearchProgressVisible(true);
    }

    /**
     * Puts the screen into result-card mode by hiding the search box, results and suggestions.
     * When the card has no title to focus, the description gets focus instead.
     */
    private void showSelectedResult(boolean showKeyboard) {
        resultShown = true;
        resultsLayout.setVisibility(View.GONE);
        autoSuggestLayout.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        selectedResultView.setVisibility(View.VISIBLE);
        if (!selectedResultView.focusTitle()) {
            descriptionEditText.requestFocus();
        }
        updateSubmitState();
        // The keyboard opens after 500 ms; an overlong card title takes priority, and the form
        // scrolls to it so the user can shorten it.
        if (showKeyboard) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (titleOverLimit) {
                        showKeyboard(selectedResultView.getEditableView());
                        scrollView5.smoothScrollTo(0, selectedResultView.getTop());
                        return;
                    }
                    showKeyboard(descriptionEditText);
                }
            }, 500);
        }
    }

    /**
     * The progress view's visibility is one of the submit conditions, so submit is re-evaluated
     * with every change.
     */
    void setSearchProgressVisible(boolean visible) {
        searchProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateSubmitState();
    }

    /**
     * The description is set to the default recommend text plus the place name, with the cursor at
     * the end. The place's image, when its string is non-empty, becomes imageUrl, and the upload
     * button is hidden.
     */
    private void applyPlaceText() {
        String text = getString(R.string.create_post_recommend_place_default) + " " + place.getName();
        this.descriptionEditText.setText(text);
        descriptionEditText.setSelection(descriptionEditText.getText().length());
        String googleId = place.getGoogle_id();
        String name = place.getName();
        String type = place.getType();
        LocationCardView locationCardView = new LocationCardView(this);
        locationCardView.setLocation(name);
        locationCardView.setPlaceId(googleId);
        locationCardView.setPlaceType(type);
        locationCardView.setSelected(true);
        locationCardView.setEditable(false);
        if (place.getImage().length() > 0) {
            imageUrl = place.getImage();
            imageUploadButton.setVisibility(View.GONE);
        }
    }

    /**
     * A preset image URL is also parsed into imageUri, and the upload button is hidden so the user
     * cannot pick a second image.
     */
    private void applyImageUrl() {
        String url = imageUrl;
        if (url != null && url.length() > 0) {
            imageUri = Uri.parse(imageUrl);
            imageUploadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Permission is requested only on API 23 and later, when read access is missing and the URI
     * cannot be read without it. The flow then continues in onRequestPermissionsResult with code
     * 4. Otherwise the preview is shown at once and the file path is resolved asynchronously
     * before uploading.
     */
    private void startImageUpload() {
        boolean permissionRequested;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && ImagePickerUtils.isUriInaccessible(this, imageUri)) {
            permissionRequested = true;
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
        } else {
            permissionRequested = false;
        }
        if (!permissionRequested) {
            selectedResultView.showLargeImage(imageUri, titleEditText.getText().toString());
            showSelectedResult(false);
            ImagePickerUtils.loadImageAsync(this, imageUri, path -> onImageLoaded(path));
        }
    }

    private void onImageLoaded(String path) {
        uploadImage(path);
    }

    /**
     * startIndex tells the card where new images begin inside its list, so it can append to them.
     */
    private void showSelectedImages(ArrayList<ImageData> images, int startIndex) {
        selectedResultView.showMultipleImages(images, startIndex, titleEditText.getText().toString(), false);
        showSelectedResult(false);
    }

    /**
     * Sets only the submit button's opacity; submitPost runs its own checks. The description label
     * shows characters typed, and the title label shows characters remaining. The title length
     * comes from the card title when that is non-empty, otherwise from the title field.
     */
    final void updateSubmitState() {
        int length = descriptionEditText.getText().length();
        int descRemaining = descCharLimit - length;
        descCharCount.setText(Integer.toString(length));
        selectedResultView.setTitleLayoutBackground(R.color.white);
        descCharCount.setTextColor(Color.parseColor("#888888"));
        // Submit is dimmed while the results, suggestions or search progress are visible. It is
        // also dimmed for a title under 3 characters, an overlong title (the card is highlighted),
        // an overlong description (the count turns red) or an upload in progress. For example,
        // with a limit of 40 a 43-character title gives -3 and dims submit.
        boolean enabled = resultsLayout.getVisibility() != View.VISIBLE
                && autoSuggestLayout.getVisibility() != View.VISIBLE
                && searchProgress.getVisibility() != View.VISIBLE;
        int titleLength;
        if (selectedResultView.getTitle().length() == 0) {
            titleLength = titleEditText.getText().length();
        } else {
            titleLength = selectedResultView.getTitle().length();
        }
        int titleRemaining = titleCharLimit - titleLength;
        titleCharCount.setText(Integer.toString(titleRemaining));
        if (autoSuggestLayout.getVisibility() == View.VISIBLE) {
            enabled = false;
        }
        // Only the first matching case applies, so the description check runs only when the title
        // is in range.
        if (titleLength < 3) {
            enabled = false;
        } else if (titleRemaining < 0) {
            selectedResultView.setTitleLayoutBackground(R.drawable.rounded_corner_1_ffadbe);
            enabled = false;
        } else if (descRemaining < 0) {
            descCharCount.setTextColor(Color.RED);
            enabled = false;
        }
        if (uploadingImage) {
            enabled = false;
        }
        submitText.animate().alpha(enabled ? 1.0f : 0.5f);
        headerFragment.headerView.findViewById(R.id.header_submit_image).animate().alpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * A null path means the image could not be loaded, and only an error toast is shown.
     * uploadingImage is reset in both callbacks before submit is re-evaluated.
     */
    private void uploadImage(String path) {
        if (path == null) {
            Toast.makeText(this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadingImage = true;
        updateSubmitState();
        FenrozaApiClient.getApi().uploadPostImage("POST", path, 0, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse result = (ApiResponse) o;
                uploadingImage = false;
                updateSubmitState();
                if (FenrozaApiClient.isPassResponse(result, response)) {
                    // On a passing response the URL is read from image.image_url and kept for
                    // submission; a failing response only re-enables submit.
                    imageUrl = result.getAsJsonObject().get("image").getAsJsonObject().get("image_url").getAsString();
                    String message = getString(R.string.photo_upload_successfully);
                    Toast.makeText(CreatePostRecoActivity.this, message, Toast.LENGTH_SHORT).show();
                    updateSubmitState();
                    FenrozaApp.flushEvents();
                    FenrozaApp.logEvent("Reco_Image_Uploaded");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                uploadingImage = false;
                Toast.makeText(CreatePostRecoActivity.this, "failed + " + error.toString(), Toast.LENGTH_SHORT).show();
                updateSubmitState();
                FenrozaApp.flushEvents();
                FenrozaApp.logEvent("Reco_Image_Upload_Failed");
            }
        });
    }

    /**
     * The card is shown first as an empty "Preview Source" placeholder and is filled when the
     * response arrives. A failure leaves the placeholder in place.
     */
    private void fetchLinkPreview(String link) {
        showSelectedResult(false);
        SelectedSearchResultView resultView = this.selectedResultView;
        resultView.thumbnailView.setImageResource(R.color.transparent);
        resultView.sourceView.setText("Preview Source");
        resultView.progressBar.setVisibility(View.GONE);
        resultView.sourceView.setVisibility(View.VISIBLE);
        resultView.sourceView.setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.large_image_container).setVisibility(View.GONE);
        FenrozaApiClient.getApi().fetchPreview(link, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse result = (ApiResponse) o;
                if (FenrozaApiClient.isPassResponse(result, response)) {
                    // The url, preview_title, preview_source and preview_image_url fields are read
                    // as JSON primitives.
                    JsonObject preview = result.getAsJsonObject();
                    String url = preview.getAsJsonPrimitive("url").getAsString();
                    String previewTitle = preview.getAsJsonPrimitive("preview_title").getAsString();
                    String previewSource = preview.getAsJsonPrimitive("preview_source").getAsString();
                    String previewImage = preview.getAsJsonPrimitive("preview_image_url").getAsString();
                    showSelectedResult(true);
                    // The preview becomes searchResult with source EXTERNAL_SHARE, so submit sends
                    // it as the post's preview fields.
                    MCPResultItemData data = new MCPResultItemData();
                    data.sourceUrl = previewSource;
                    data.title = previewTitle;
                    data.thumbNail = previewImage;
                    data.thumbNailSmall = previewImage;
                    data.url = url;
                    data.source = "EXTERNAL_SHARE";
                    data.searchQuery = url;
                    data.isVideo = false;
                    searchResult = data;
                    selectedResultView.bindResultItem(data);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void initFromIntent() {
        TextView textView = (TextView)findViewById(R.id.header_details);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        TextView textView2= (TextView)findViewById(R.id.topic_selection_header);
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
        this.density = getResources().getDisplayMetrics().density;
        this.userId = AppPrefs.getUserInfoMap().get("id").toString();
        String link = "";
        boolean hasPreview = false;
        Bundle bundle = getIntent().getExtras();
        // Each string extra is copied only when present, so values from an earlier intent survive
        // onNewIntent. A false or missing repost flag leaves isRepost unchanged.
        if (bundle != null) {
            if (bundle.getString(ARG_ENTRY_POINT) != null) {
                this.entryPoint = bundle.getString(ARG_ENTRY_POINT);
            }
            if (bundle.getString(ARG_POST_ID) != null) {
                this.postId = bundle.getString(ARG_POST_ID);
            }
            if (bundle.getBoolean(ARG_IS_REPOST)) {
                this.isRepost = bundle.getBoolean(ARG_IS_REPOST);
            }
            if (bundle.getString(ARG_HASHTAG) != null) {
                this.hashTag = bundle.getString(ARG_HASHTAG);
            }
            if (bundle.getString(ARG_POST_TEXT) != null) {
                this.postText = bundle.getString(ARG_POST_TEXT);
            }
            if (bundle.getString(ARG_POST_TITLE) != null) {
                this.postTitle = bundle.getString(ARG_POST_TITLE);
            }
            if (bundle.getString(ARG_POST_IMAGE) != null) {
                this.imageUrl = bundle.getString(ARG_POST_IMAGE);
            }
            if (bundle.getString(ARG_CALLING_CONTEXT) != null) {
                this.callingContext = bundle.getString(ARG_CALLING_CONTEXT);
            }
            if(bundle.getParcelable(ARG_BUSINESS_PLACE_OBJ) != null) {
                this.place = (Place) bundle.getParcelable(ARG_BUSINESS_PLACE_OBJ);
            }
            if (bundle.containsKey(ARG_POST_URL)) {
                link = bundle.getString(ARG_POST_URL);
            }
            if (bundle.containsKey(ARG_POST_HAS_PREVIEW)) {
                hasPreview = bundle.getBoolean(ARG_POST_HAS_PREVIEW);
            }
            if (bundle.getParcelable(ARG_SUGGEST_TO_MEET) != null) {
                this.suggestion = (SuggestionToMeet) bundle.getParcelable(ARG_SUGGEST_TO_MEET);
            }
        }

        findViewById(R.id.status_bar_header).setVisibility(View.GONE);
        this.searchContainer = findViewById(R.id.search_container);
        this.selectedResultView = (SelectedSearchResultView)findViewById(R.id.selected_result);
        // The card title has the same five-character slack over the limit as the title field.
        selectedResultView.setTitlemaxLength(titleCharLimit+5);
        selectedResultView.setOnEventListener(new ImageActionCallback() {
            @Override
            public void onRemoved(int position) {
                // Opens the picker with a limit of 10 minus the position, so position 3 gives a
                // limit of 7.
                openImagePicker(CreatePostRecoActivity.this, 10 - position);
            }

            @Override
            public void onSelected(int position) {
                selectedResultView.setSelectMoreButtonVisibility(true);
                // Removes the image at this position, and its id when one exists. Newly picked
                // images have no ids, so with 2 loaded images and 1 new one, removing position 2
                // leaves imageIds alone.
                selectedImages.remove(position);
                if(position < imageIds.size()) {
                    imageIds.remove(position);
                }
            }

            @Override
            public void onReset() {
                // Goes back to search mode. The results list reappears only if its adapter still
                // holds items, and the title is cleared for link queries or when
                // shouldNavigateBack is set.
                searchResult = null;
                searchContainer.setVisibility(View.VISIBLE);
                selectedResultView.setVisibility(View.GONE);
                if (searchResultsList.getAdapter() != null && searchResultsList.getAdapter().getItemCount() > 0) {
                    resultsLayout.setVisibility(View.VISIBLE);
                }
                FenrozaApp.markInteraction();
                if (isLinkQuery || shouldNavigateBack) {
                    titleEditText.setText("");
                }
                // All picked images are discarded and the card's multi-image adapter is emptied,
                // so the next pick starts at index 0.
                selectedImages = null;
                SelectedSearchResultView resultView = selectedResultView;
                if(resultView.multipleImageView != null) {
                    ImageViewerAdapter adapter = resultView.multipleImageView.adapter;
                    adapter.images.clear();
                    adapter.notifyDataSetChanged();
                }
                findViewById(R.id.large_multiple_image_container).setVisibility(View.GONE);
                findViewById(R.id.large_image_container).setVisibility(View.GONE);
                resultShown = false;
            }
        });
        this.autoSuggestLayout = findViewById(R.id.linearlayout_autosuggest);
        this.searchProgress = findViewById(R.id.search_progress);
        this.autoSuggestList = (ObservableRecyclerView) findViewById(R.id.listview_auto_suggest);
        this.autoSuggestList.setLayoutManager(new LinearLayoutManager(this));
        this.autoSuggestList.setNestedScrollingEnabled(false);
        this.resultsLayout = (ExtendedLinearLayout) findViewById(R.id.linearlayout_results);
        this.resultsLayout.setOnExtendedLinearLayoutListener(position -> onResultsExtended(position));
        this.searchResultsList = (ObservableRecyclerView) findViewById(R.id.listview_search_results);
        this.searchResultsList.setLayoutManager(new LinearLayoutManager(this));
        this.searchResultsList.setNestedScrollingEnabled(false);
        this.titleEditText = (MonitoringEditText) findViewById(R.id.edittext_search);
        this.titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The highlight bar follows focus, and gaining focus also opens the keyboard.
                ImageView highlight = (ImageView) findViewById(R.id.imageview_title_highlight);
                if (hasFocus) {
                    highlight.setVisibility(View.VISIBLE);
                    showKeyboard(titleEditText);
                    return;
                }
                highlight.setVisibility(View.GONE);
            }
        });
        // Five characters of slack over the limit, matching the card title.
        InputFilter[] filters = {new InputFilter.LengthFilter(titleCharLimit + 5)};
        this.titleEditText.setFilters(filters);
        this.titleEditText.setTextContextMenuItemListener(new MonitoringEditText.TextContextMenuItemListener() {
            @Override
            public void onPaste() {
                // After a paste, the first clipboard item is checked. Text containing a URL shows
                // a link preview card instead of running a search, and non-URL text sets
                // isLinkQuery back to false.
                ClipData primaryClip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                        .getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    CharSequence clipText = primaryClip.getItemAt(0).getText();
                    if (clipText == null) {
                        return;
                    }
                    String text = clipText.toString();
                    isLinkQuery = TextFormatter.containsUrl(text);
                    if (isLinkQuery) {
                        fromClipboard = true;
                        fetchLinkPreview(text);
                    }
                }
            }
        });
        this.descriptionEditText = (MentionEditText)findViewById(R.id.activity_create_post_edit_text);
        this.descriptionEditText.setHint(AppPrefs.getCreatePostDescriptionMessaging());
        this.descriptionEditText.setHintTextColor(Color.parseColor("#b1b1b1"));
        // The mention query drops its leading trigger character, so "@ann" is looked up as "ann".
        // A new or changed query starts at page 1.
        this.descriptionEditText.setMentionDetectCallback(new MentionEditText.MentionDetectCallback() {
            @Override
            public void onMentionStarted() {
                mentionSearchEnabled = true;
                mentionQuery = "";
                searchMentions(CreatePostRecoActivity.this, 1, mentionQuery);
            }

            @Override
            public void onMentionQueryChanged(CharSequence sequence) {
                mentionSearchEnabled = true;
                mentionQuery = sequence.subSequence(1, sequence.length());
                searchMentions(CreatePostRecoActivity.this, 1, mentionQuery);
            }
        });
        this.descriptionEditText.setOnListScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                // Scrolling the mention list to its end loads the next page for the same query.
                searchMentions(CreatePostRecoActivity.this, page, mentionQuery);
            }
        });
        this.descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ImageView highlight = (ImageView) findViewById(R.id.imageview_description_highlight);
                if (hasFocus) {
                    titleSearchActive = false;
                    highlight.setVisibility(View.VISIBLE);
                    scrollView5.post(new Runnable() {
                        @Override
                        public void run() {
                            int offset = (int) (density * 200.0f);
                            scrollView5.smoothScrollTo(0, visibilityWomen.getBottom() + offset);
                        }
                    });
                    return;
                }
                highlight.setVisibility(View.GONE);
            }
        });
        this.descCharCount = (TextView)findViewById(R.id.activity_create_post_character_limit);
        this.titleCharCount = (TextView)findViewById(R.id.create_post_title_character_limit);
        // Submit starts at half opacity and becomes fully opaque only when updateSubmitState
        // enables it.
        submitText = (TextView) headerFragment.headerView.findViewById(R.id.header_submit_text);
        submitText.setTransformationMethod(null);
        submitText.setAlpha(0.5f);
        headerFragment.headerView.findViewById(R.id.header_submit_image).setAlpha(0.5f);
        doneProgressBar = (ProgressBar) headerFragment.headerView.findViewById(R.id.done_progress_bar);
        ViewUtils.tintProgressBar(this, doneProgressBar);
        this.descCharCount.setText(Integer.toString(descCharLimit));
        // updateSubmitState runs first and writes the remaining count from the untrimmed title.
        // This watcher then overwrites it using the trimmed length and sets the colour, style and
        // titleOverLimit.
        selectedResultView.addTitleTextWatcher(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
                int length = editable.toString().trim().length();
                int remaining = titleCharLimit - length;
                titleCharCount.setText(String.valueOf(remaining));
                if (remaining < 0) {
                    titleCharCount.setTextColor(Color.RED);
                    titleCharCount.setTypeface(titleCharCount.getTypeface(), Typeface.BOLD);
                    titleOverLimit = true;
                    return;
                }
                titleCharCount.setTextColor(Color.parseColor("#ff888888"));
                titleCharCount.setTypeface(Typeface.DEFAULT);
                titleOverLimit = false;
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        titleCharCount.setText(String.valueOf(titleCharLimit));
        // The description is hard-capped by this filter; the count check in updateSubmitState
        // covers text set in other ways.
        this.descriptionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(descCharLimit)});
        this.descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }

            // Colours the length bars and motivational text by description length
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String text = descriptionEditText.getText() != null
                        ? descriptionEditText.getText().toString() : "";
                // The bands are 1–19 characters for one bar, 20–39 for two, 40–59 for three, 60–79
                // for four, 80–99 for five and 100 or more for six. For example, 45 characters
                // lights three bars in the middle colour with "Getting there...". Empty text shows
                // the hint instead of the bars.
                int length = text.length();
                if (length == 0) {
                    hintContainer.setVisibility(View.VISIBLE);
                    charProgressContainer.setVisibility(View.GONE);
                    redBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    redBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    return;
                }
                hintContainer.setVisibility(View.GONE);
                charProgressContainer.setVisibility(View.VISIBLE);
                if (length < 20) {
                    redBar1.setBackgroundColor(Color.parseColor("#FFFF5252"));
                    redBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    motivationalText.setText("Keep going...");
                    return;
                }
                if (length < 40) {
                    redBar1.setBackgroundColor(Color.parseColor("#FFFF5252"));
                    redBar2.setBackgroundColor(Color.parseColor("#FFFF5252"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    motivationalText.setText("Keep going...");
                    return;
                }
                if (length < 60) {
                    redBar1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    redBar2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    motivationalText.setText("Getting there...");
                    return;
                }
                if (length < 80) {
                    redBar1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    redBar2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    motivationalText.setText("Getting there...");
                    return;
                }
                if (length < 100) {
                    redBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                    redBar2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                    yellowBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                    yellowBar2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                    greenBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                    greenBar2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                    motivationalText.setText("Good job!");
                    return;
                }
                redBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                redBar2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                yellowBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                yellowBar2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                greenBar1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                greenBar2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                motivationalText.setText("Excellent!");
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
        });
        this.descriptionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the description switches the window to resize mode so that the keyboard
                // does not cover the field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        TextView headerTitle = (TextView) findViewById(R.id.headerTextView);
        headerTitle.setText("Create Post");
        // A postId means edit or repost, and the post is fetched. A repost keeps the visibility
        // cards usable and labels submit POST. An edit greys out and disables them and labels
        // submit SAVE, so the privacy of an existing post cannot be changed here.
        String id = postId;
        if (id != null && id.length() > 0) {
            loadExistingPost();
            if (isRepost) {
                submitText.setText("POST");
                womenVisibilityContainer.setEnabled(true);
                visibilityWomen.setClickable(true);
                visibilityEveryone.setClickable(true);
                visibilityWomen.setAlpha(1.0f);
                visibilityEveryone.setAlpha(1.0f);
                headerTitle.setText("Post");
            } else {
                submitText.setText("SAVE");
                womenVisibilityContainer.setEnabled(false);
                visibilityWomen.setClickable(false);
                visibilityWomen.setEnabled(false);
                visibilityEveryone.setClickable(false);
                visibilityEveryone.setEnabled(false);
                visibilityWomen.setAlpha(0.4f);
                visibilityEveryone.setAlpha(0.4f);
                womenVisibilityContainer.setAlpha(0.4f);
                headerTitle.setText("Edit Post");
            }
        } else {
            // For a new post, prefilling happens only when a topic with a non-empty id is already
            // selected, such as when this runs again from onNewIntent.
            Topic currentTopic = topic;
            if (currentTopic != null && currentTopic.id.length() > 0) {
                setRecommendHint();
                prefillFromExtras();
            }
        }
        if (place != null) {
            applyPlaceText();
        }
        // A suggested option from the intent is preselected and the chooser collapsed.
        if (suggestion != null) {
            topicSelectionLayout.setExpanded(false);
            topicSelectionLayout.setSelectedPreference(suggestion);
        }
        // Each callback renders its results and then clears the progress view, which also
        // re-evaluates submit.
        this.searchClient = new SearchResultsFetcher(new SearchResultsFetcher.SearchResultsListener() {
            @Override
            public void onMcpResults(List<MCPResultItemData> results) {
                showMcpResults(CreatePostRecoActivity.this, results);
                setSearchProgressVisible(false);
            }

            @Override
            public void onImageResults(List<BingImageData> results) {
                showBingResults(CreatePostRecoActivity.this, results);
                setSearchProgressVisible(false);
            }

            @Override
            public void onGifResults(List<TenorGifData> results) {
                showGifResults(CreatePostRecoActivity.this, results);
                setSearchProgressVisible(false);
            }
        });
        this.clearResultAction = findViewById(R.id.clear_search_result_action);
        this.clearAutoSuggestAction = findViewById(R.id.clear_search_result_action_auto_suggest);
        // Cleared before the title watcher below is attached, so on the first run this does not
        // trigger suggestions.
        this.titleEditText.setText("");
        this.titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action and the Enter key both record the trimmed title and submit it as
                // a search.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchHistory.add(titleEditText.getText().toString().trim());
                    onSearchSubmitted(CreatePostRecoActivity.this, titleEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        this.titleEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchHistory.add(titleEditText.getText().toString().trim());
                    onSearchSubmitted(CreatePostRecoActivity.this, titleEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        this.titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Reacts only while the title has focus, so text set while another view has focus
                // does not trigger suggestions.
                if (getCurrentFocus() == titleEditText) {
                    int length = editable.length();
                    if (length > 0 && ' ' == editable.charAt(length - 1)) {
                        searchHistory.add(editable.toString());
                    }
                    // The text is normalised to one leading '#', so "pizza" and "#pizza" both give
                    // "#pizza", whose length 6 is subtracted from the limit. Suggestions need a
                    // length of at least 3, meaning two real characters: "#a" hides the list and
                    // "#ab" fetches.
                    suggestQuery = formatHashtag(editable.toString().trim());
                    int queryLength = suggestQuery.length();
                    int remaining = titleCharLimit - queryLength;
                    titleCharCount.setText(String.valueOf(remaining));
                    if (remaining < 0) {
                        titleCharCount.setTextColor(Color.RED);
                    } else {
                        titleCharCount.setTextColor(Color.parseColor("#ff888888"));
                    }
                    if (queryLength == 0) {
                        autoSuggestAllowed = true;
                    }
                    if (queryLength < 3 || !autoSuggestAllowed) {
                        autoSuggestLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Text containing a URL is not sent for suggestions.
                    isLinkQuery = TextFormatter.containsUrl(suggestQuery);
                    titleSearchActive = true;
                    if (!isLinkQuery) {
                        fetchAutoSuggestions(CreatePostRecoActivity.this);
                    }
                    updateSubmitState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        clearAutoSuggestAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the suggestion list also blocks further suggestions and drops tags.
                autoSuggestLayout.setVisibility(View.GONE);
                autoSuggestAllowed = false;
                selectedTags.clear();
                updateSubmitState();
                FenrozaApp.flushEvents();
                FenrozaApp.logEvent("Reco_AutosuggestResult_Closed");
            }
        });
        clearResultAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the results list drops tags, while the search box stays open.
                selectedTags.clear();
                resultsLayout.setVisibility(View.GONE);
                updateSubmitState();
            }
        });
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // For a text share, the text is kept until a topic is chosen, when selectTopic fetches its
        // preview. The chooser expands after layout through post, and this needs the root layout
        // to have a LayoutTransition.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            entryPoint = "ExternalShare";
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                postType = PostType.share;
                updateSubmitState();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                findViewById(R.id.activity_create_post).post(new Runnable() {
                    @Override
                    public void run() {
                        expandTopicSelection(CreatePostRecoActivity.this);
                    }
                });
                LayoutTransition transition = ((ViewGroup) findViewById(R.id.activity_create_post)).getLayoutTransition();
                transition.enableTransitionType(LayoutTransition.APPEARING);
                transition.enableTransitionType(LayoutTransition.DISAPPEARING);
            } else if (type.startsWith("image/")) {
                fromImageShare = true;
                imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    postType = PostType.share;
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    startImageUpload();
                    findViewById(R.id.activity_create_post).post(new Runnable() {
                        @Override
                        public void run() {
                            expandTopicSelection(CreatePostRecoActivity.this);
                        }
                    });
                }
            }
        }
        // The title, hashtag and text extras go straight into the fields. When both hashtag and
        // text are present, the text replaces the hashtag text.
        String titleExtra = intent.getStringExtra(ARG_POST_TITLE);
        if (titleExtra != null && titleExtra.length() > 0) {
            this.titleEditText.setText(titleExtra);
            titleEditText.setSelection(titleEditText.getText().length());
            updateSubmitState();
        }
        String hashTagExtra = intent.getStringExtra(ARG_HASHTAG);
        if (hashTagExtra != null && hashTagExtra.length() > 0) {
            this.descriptionEditText.setText(hashTagExtra + " ");
            descriptionEditText.setSelection(descriptionEditText.getText().length());
            this.descriptionEditText.setCursorVisible(true);
        }
        String textExtra = intent.getStringExtra(ARG_POST_TEXT);
        if (textExtra != null && textExtra.length() > 0) {
            this.descriptionEditText.setText(textExtra);
            descriptionEditText.setSelection(descriptionEditText.getText().length());
        }
        headerFragment.headerView.findViewById(R.id.header_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost(CreatePostRecoActivity.this);
            }
        });
        // With a preview, the link is not placed in the description; selectTopic fetches the
        // preview once a topic is chosen. Without one, the raw link becomes the description text.
        if (hasPreview && !link.isEmpty()) {
            fromClipboard = true;
            isLinkQuery = true;
            entryPoint = "Posted_from_Clipboard";
            return;
        }
        if (!link.isEmpty()) {
            this.descriptionEditText.setText(link);
            isLinkQuery = true;
            entryPoint = "Posted_from_Clipboard";
        }
    }

    private void onResultsExtended(int position) {
        if (topic != null && !Topic.BOOKS.equals(topic.uniqueId)) {
            Topic.MUSIC.equals(topic.uniqueId);
        }
    }

    /**
     * Collapses the chooser and fetches the post; all the work is done in the success callback,
     * and a failure leaves the form empty.
     */
    private void loadExistingPost() {
        loadingExistingPost = true;
        topicSelectionLayout.setExpanded(false);
        FenrozaApiClient.getApi().getSinglePostById(postId, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse result = (ApiResponse) o;
                JsonObject body = result.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(result, response)) {
                    // Only the first element of the posts array is used, and its title, text,
                    // image, preview and privacy fields are read as JSON primitives.
                    JsonObject post = body.getAsJsonArray("posts").get(0).getAsJsonObject();
                    titleSearchActive = false;
                    String title = post.getAsJsonPrimitive("title").getAsString();
                    titleEditText.setText(title);
                    titleEditText.clearFocus();
                    titleEditText.setCursorVisible(false);
                    postText = post.getAsJsonPrimitive("text").getAsString();
                    // A repost starts with an empty description but keeps the title and media.
                    if (isRepost) {
                        postText = "";
                    }
                    setRecommendHint();
                    if (postText != null) {
                        descriptionEditText.setText(postText);
                        JsonArray mentions = post.getAsJsonArray("user_mentions");
                        Gson gson = new GsonBuilder().create();
                        // Each mention is restored as a span from offset to offset plus length, so
                        // offset 5 with length 4 covers characters 5 to 9.
                        for (int i = 0; i < mentions.size(); i++) {
                            Mention mention = gson.fromJson((JsonObject) mentions.get(i), Mention.class);
                            descriptionEditText.addMentionSpan(mention.userId, mention.offset, mention.offset + mention.length);
                        }
                        descriptionEditText.setSelection(descriptionEditText.length());
                    }
                    topicSelectionLayout.resetSelection();
                    JsonObject topicJson = post.getAsJsonObject("topic");
                    JsonArray peopleToMeet = post.getAsJsonArray("people_to_meet");
                    // One suggestion is built per people_to_meet entry. With more than one, a
                    // multi-selection group wrapping them all is chosen in the chooser; with one,
                    // that suggestion is chosen directly.
                    List<TopicSuggestion> suggestions = new ArrayList<>();
                    Topic postTopic = new Topic(topicJson);
                    int count = peopleToMeet.size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            SuggestionToMeet meet = new SuggestionToMeet((JsonObject) peopleToMeet.get(i));
                            suggestions.add(new TopicSuggestion(postTopic, meet));
                        }
                    }
                    if (!suggestions.isEmpty()) {
                        if (count > 1) {
                            SuggestionToMeet meet = new SuggestionToMeet();
                            meet.id = MultiSelection.ID;
                            meet.name = MultiSelection.NAME;
                            meet.isFollowing = false;
                            suggestions.add(new MultiSelectionSuggestion(postTopic, meet, suggestions));
                            MultiSelectionSuggestion group = new MultiSelectionSuggestion(postTopic, meet, suggestions);
                            topicSelectionLayout.setTopicSubItem(group);
                        } else {
                            topicSelectionLayout.setTopicSubItem(suggestions.get(0));
                        }
                    }
                    // The media is shown in the first case that applies: a preview link as a
                    // result card, an images array as a multi-image card, a single image as a
                    // large image, and otherwise an image card built from the preview image or
                    // image.
                    String image = post.getAsJsonPrimitive("image").getAsString();
                    String previewImage = post.getAsJsonPrimitive("preview_image").getAsString();
                    String previewLink = post.getAsJsonPrimitive("preview_link").getAsString();
                    JsonArray images = post.getAsJsonArray("images");
                    if (previewLink.length() > 0) {
                        searchResult = new MCPResultItemData();
                        searchResult.interest = postTopic.title;
                        searchResult.searchQuery = title;
                        searchResult.sourceUrl = post.getAsJsonPrimitive("preview_source").getAsString();
                        searchResult.description = post.getAsJsonPrimitive("book_author").getAsString();
                        searchResult.url = post.getAsJsonPrimitive("preview_link").getAsString();
                        searchResult.thumbNail = previewImage;
                        searchResult.title = post.getAsJsonPrimitive("preview_title").getAsString();
                        searchResult.thumbNailSmall = searchResult.thumbNail;
                        // The preview source comes from the current topic's uniqueId: music gives
                        // YOUTUBE, movies and books give TMDB, and any other topic gives an empty
                        // string.
                        if (Topic.MUSIC.equals(CreatePostRecoActivity.this.topic.uniqueId)) {
                            searchResult.source = "YOUTUBE";
                        } else if (Topic.MOVIES.equals(CreatePostRecoActivity.this.topic.uniqueId)) {
                            searchResult.source = "TMDB";
                        } else if (Topic.BOOKS.equals(CreatePostRecoActivity.this.topic.uniqueId)) {
                            searchResult.source = "TMDB";
                        } else {
                            searchResult.source = "";
                        }
                        selectedResultView.bindResultItem(searchResult);
                        selectedResultView.getEditableView().setText(title);
                        showSelectedResult(false);
                    } else if (images.size() > 0) {
                        selectedImages = new ArrayList<>();
                        for (int i = 0; i < images.size(); i++) {
                            // toString gives the id's JSON text, so a numeric id 12 becomes "12"
                            // and a string id keeps its quotes.
                            imageIds.add(images.get(i).getAsJsonObject().get("id").toString());
                            selectedImages.add(new ImageData(images.get(i).getAsJsonObject(), true));
                        }
                        selectedResultView.showMultipleImages(selectedImages, 0, title, true);
                        showSelectedResult(false);
                        isRepost.booleanValue();
                    } else if (!TextUtils.isEmpty(image)) {
                        SelectedSearchResultView resultView = selectedResultView;
                        resultView.sourceView.setVisibility(View.GONE);
                        resultView.findViewById(R.id.info_container).setVisibility(View.GONE);
                        resultView.findViewById(R.id.large_image_container).setVisibility(View.VISIBLE);
                        ImageView largeImage = (ImageView) resultView.findViewById(R.id.imageview_mcp_result_large);
                        ImageUtils.loadUrlSimple(resultView.getContext(), image, largeImage);
                        resultView.titleEditText.setText(title);
                        largeImage.setOnClickListener(new ImageUrlClickListener(resultView, image, largeImage));
                        resultView.focusTitle();
                        showSelectedResult(false);
                        if (isRepost) {
                            imageUrl = image;
                        }
                    } else {
                        BingImageData data = new BingImageData();
                        if (previewImage != null && !previewImage.isEmpty()) {
                            data.imageurl = previewImage;
                        } else if (image != null && !image.isEmpty()) {
                            data.imageurl = image;
                        }
                        data.thumbnailUrl = data.imageurl;
                        data.searchQuery = title;
                        data.id = "";
                        selectedResultView.bindBingImage(data);
                        showSelectedResult(false);
                        if ((previewImage == null || previewImage.isEmpty()) && (image == null || image.isEmpty())) {
                            selectedResultView.findViewById(R.id.info_container).setVisibility(View.GONE);
                        }
                    }
                    // The card's remove button is hidden, so loaded content cannot be reset
                    // through it.
                    SelectedSearchResultView resultView = selectedResultView;
                    resultView.removeView.setVisibility(View.GONE);
                    resultView.findViewById(R.id.info_container)
                            .setBackgroundColor(resultView.getContext().getResources().getColor(R.color.transparent));
                    hideKeyboard();
                    // The location is applied only when neither lat nor long is a JsonNull value.
                    if (!(post.get("lat") instanceof JsonNull) && !(post.get("long") instanceof JsonNull)) {
                        double latitude = post.getAsJsonPrimitive("lat").getAsDouble();
                        double longitude = post.getAsJsonPrimitive("long").getAsDouble();
                        setPostLocation(CreatePostRecoActivity.this, latitude, longitude);
                    }
                    // The stored privacy is shown on the cards. A post that is not visible to
                    // everyone also loads the city place id from preferences.
                    if ("ALL".equals(post.getAsJsonPrimitive("gender_privacy").getAsString())) {
                        visibilityEveryone.setChosen(true);
                        visibilityWomen.setChosen(false);
                        return;
                    }
                    cityPlaceId = AppPrefs.getPreferences().getString("KEY_CITY_PLACE_ID", "-1");
                    visibilityEveryone.setChosen(false);
                    visibilityWomen.setChosen(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * EventBus subscriber that updates the fallback coordinates used when the post has no picked
     * location.
     */
    @Subscribe
    public void readLatLngEvent(LocationHolder event) {
        fallbackLatitude = event.latLng.latitude;
        fallbackLongitude = event.latLng.longitude;
    }

    /**
     * The hashtag is put before the current description and the post text after it. For example,
     * "#food " and "Try this" give "#food Try this". A preset image URL is applied last.
     */
    private void prefillFromExtras() {
        String tag = hashTag;
        if (tag != null && tag.length() > 0) {
            MentionEditText description = this.descriptionEditText;
            if (description != null) {
                String current = description.getText().toString();
                this.descriptionEditText.setText(hashTag + current);
            }
        }
        String title = postTitle;
        if (title != null && title.length() > 0) {
            MonitoringEditText titleView = this.titleEditText;
            if (titleView != null) {
                titleView.setText(postTitle);
            }
        }
        String text = postText;
        if (text != null && text.length() > 0) {
            MentionEditText description = this.descriptionEditText;
            if (description != null) {
                String current = description.getText().toString();
                this.descriptionEditText.setText(current + postText);
            }
        }
        String image = imageUrl;
        if (image != null && image.length() > 0) {
            applyImageUrl();
        }
    }

    public final void setRecommendHint() {
        descriptionEditText.setHint(R.string.recommend_something_hint);
    }

    @Override
    public void onClick(View v) {
        // With the picked location removed, submit falls back to fallbackLatitude and fallbackLongitude.
        if (v.getId() == R.id.remove_location) {
            locationContainer.setVisibility(View.GONE);
            locationLabel.setText(R.string.tag_location);
            locationLabel.setTextColor(Color.parseColor("#00b7d8"));
            location = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 4 is handled, and only when its first permission is granted; it then
        // continues the same way as startImageUpload. A denial leaves the image neither shown nor
        // uploaded.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectedResultView.showLargeImage(imageUri, titleEditText.getText().toString());
            showSelectedResult(false);
            ImagePickerUtils.loadImageAsync(this, imageUri, new ImagePickerUtils.ImageLoadListener() {
                @Override
                public void onImageLoadComplete(String path) {
                    uploadImage(path);
                }
            });
        }
    }

    private void startMultiImageUpload(String title, String postText, String selectedTopicTitle, String selectedTopicId,
            String previewLink, String previewImage, String previewTitle, String previewSource, String previewSourceId,
            String imageUrl, String lat, String lng, String postPlaceVisibility, String mentionJson,
            HashMap<String, String> extraMap, String genderPrivacy) {
        // Every post field goes into one map for CreatePostIntentService, including the entry
        // point and postId. The images are serialised to JSON with Gson, and the people-to-meet
        // ids are copied into an ArrayList extra.
        HashMap<String, String> postInfo = new HashMap<>();
        postInfo.put("title", title);
        postInfo.put("postText", postText);
        postInfo.put("selectedTopicTitle", selectedTopicTitle);
        postInfo.put("selectedTopicID", selectedTopicId);
        postInfo.put("previewLink", previewLink);
        postInfo.put("previewImage", previewImage);
        postInfo.put("previewTitle", previewTitle);
        postInfo.put("previewSource", previewSource);
        postInfo.put("previewSourceID", previewSourceId);
        postInfo.put("imageUrl", imageUrl);
        postInfo.put("lat", lat);
        postInfo.put("lng", lng);
        postInfo.put("postPlaceVisibility", postPlaceVisibility);
        postInfo.put("mentionJson", mentionJson);
        postInfo.put("argEntryPoint", entryPoint);
        postInfo.put("isEditPost", null);
        postInfo.put("postId", postId);
        postInfo.put("gender_privacy", genderPrivacy);
        List<String> meetIds = peopleToMeetIds;
        ArrayList<ImageData> images = this.selectedImages;
        String imagesJson = new Gson().toJson(images);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("people_to_meet", new ArrayList<>(meetIds));
        intent.putExtra("image_list", imagesJson);
        intent.putExtra("post_info", postInfo);
        intent.putExtra("map", extraMap);
        intent.putExtras(bundle);
        intent.setClass(this, CreatePostIntentService.class);
        CreatePostIntentService.start(this, intent);
        // The activity finishes as soon as the service is started, so the images are uploaded and
        // the post created without this screen.
        finish();
    }

    /**
     * A null topic is ignored. After an image share, the first call only records the topic, so the
     * shared image card is kept.
     */
    static void selectTopic(CreatePostRecoActivity activity, Topic topic) {
        if (topic != null) {
            if (activity.topic == null && activity.fromImageShare) {
                activity.topic = topic;
                return;
            }
            activity.topic = topic;
            Topic selected = activity.topic;
            boolean hasPreview = false;
            activity.searchContainer.setVisibility(View.VISIBLE);
            activity.autoSuggestLayout.setVisibility(View.GONE);
            // A topic other than the last searched one hides the old results. For the same topic,
            // the stored result card is shown again if its interest matches, otherwise the results
            // list.
            if (!selected.equals(activity.lastSearchTopic)) {
                activity.resultsLayout.setVisibility(View.GONE);
            } else {
                MCPResultItemData result = activity.searchResult;
                // interest holds the topic title, so it is compared with the selected topic's
                // title.
                if (result != null && result.interest.equals(selected.title)) {
                    activity.showSelectedResult(true);
                    activity.selectedResultView.bindResultItem(activity.searchResult);
                } else {
                    activity.resultsLayout.setVisibility(View.VISIBLE);
                }
            }
            String link = null;
            // Each selection re-reads the launch extras, so a link preview or a shared-text
            // preview is fetched again on every topic change.
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null && bundle.containsKey(ARG_POST_HAS_PREVIEW)) {
                hasPreview = bundle.getBoolean(ARG_POST_HAS_PREVIEW);
                link = bundle.getString(ARG_POST_URL);
            }
            if (hasPreview && !link.isEmpty()) {
                activity.fetchLinkPreview(link);
            }
            if (activity.sharedText.length() > 0) {
                activity.fetchLinkPreview(activity.sharedText);
            }
        }
    }

    /**
     * resultsLayout is bound in initFromIntent, after the topic listener is registered in
     * onCreate, so it is checked for null.
     */
    static void hideResults(CreatePostRecoActivity activity) {
        ExtendedLinearLayout results = activity.resultsLayout;
        if (results != null) {
            results.setVisibility(View.GONE);
        }
    }

    /**
     * Tags are kept while a result card is shown.
     */
    static void clearTagsIfNoResult(CreatePostRecoActivity activity) {
        if (!activity.resultShown) {
            activity.selectedTags.clear();
        }
    }

    /**
     * Removes only the first matching tag; addTag does not check for duplicates.
     */
    static void removeTag(CreatePostRecoActivity activity, String tag) {
        for (int i = 0; i < activity.selectedTags.size(); i++) {
            if (activity.selectedTags.get(i).equals(tag)) {
                activity.selectedTags.remove(i);
                return;
            }
        }
    }

    static void addTag(CreatePostRecoActivity activity, String tag) {
        activity.selectedTags.add(tag);
    }

    static void onSearchSubmitted(CreatePostRecoActivity activity, String query) {
        // Every '#' is stripped, so "#cats" searches "cats". A GIF-enabled topic searches GIFs and
        // any other topic searches images.
        String cleaned = query.replaceAll("#", "");
        if (activity.gifEnabled) {
            activity.searchMode = SearchMode.GIF;
            activity.searchTopic(cleaned, true);
            return;
        }
        activity.searchMode = SearchMode.IMAGE;
        activity.searchTopic(cleaned, false);
    }

    /**
     * Multi-select picker in folder mode, capped at maxCount; its result comes back through
     * onActivityResult and ImagePicker.shouldHandle.
     */
    static void openImagePicker(CreatePostRecoActivity activity, int maxCount) {
        ImagePicker picker = ImagePicker.create(activity);
        picker.limit(maxCount);
        picker.folderMode(true).toolbarFolderTitle("Select from folder").toolbarImageTitle("Tap to select").multi().start();
    }

    /**
     * Pages start at 1, and MentionSearchCallback fills the popup with the users found.
     */
    static void searchMentions(CreatePostRecoActivity activity, int page, CharSequence query) {
        if (activity.mentionSearchEnabled) {
            FenrozaApiClient.getApi().getUsersForMentions(page, "ON_CREATE_POST", query,
                    new MentionSearchCallback(activity));
        }
    }

    /**
     * The existing adapter is reused when it is already an McpResultAdapter; otherwise a vertical
     * list is set up with the gradient hidden. Unlike the image and GIF handlers, this one checks
     * neither searchMode nor resultShown.
     */
    static void showMcpResults(CreatePostRecoActivity activity, List list) {
        if (list.size() > 0) {
            activity.tapSelectText.setText(R.string.upload_or_select_card);
            activity.resultsLayout.setVisibility(View.VISIBLE);
        } else {
            activity.tapSelectText.setText(R.string.list_header_no_results);
            activity.resultsLayout.setVisibility(View.GONE);
        }
        RecyclerView.Adapter adapter = activity.searchResultsList.getAdapter();
        if (adapter != null && adapter instanceof McpResultAdapter) {
            ((McpResultAdapter) adapter).setResults(list);
        } else {
            McpResultAdapter mcpAdapter = new McpResultAdapter(activity, list);
            mcpAdapter.listener = new McpResultClickListener(activity);
            activity.findViewById(R.id.search_result_gradient).setVisibility(View.GONE);
            activity.searchResultsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            activity.searchResultsList.setAdapter(mcpAdapter);
        }
        activity.searchResultsList.smoothScrollToPosition(0);
        activity.autoSuggestLayout.setVisibility(View.GONE);
        activity.updateSubmitState();
    }

    static void showBingResults(CreatePostRecoActivity activity, List list) {
        // Runs only in IMAGE mode, so late image results arriving in GIF mode are dropped. The
        // results list opens only while no card is shown, and a new adapter uses a three-column
        // grid.
        if (activity.searchMode.equals(SearchMode.IMAGE)) {
            if (list.size() > 0) {
                activity.tapSelectText.setText("Tap to select any photo");
                if (!activity.resultShown) {
                    activity.resultsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                activity.tapSelectText.setText(R.string.list_header_no_results);
                activity.resultsLayout.setVisibility(View.GONE);
            }
            RecyclerView.Adapter adapter = activity.searchResultsList.getAdapter();
            if (adapter != null && adapter instanceof BingPhotoAdapter) {
                ((BingPhotoAdapter) adapter).setPhotos(list);
            } else {
                BingPhotoAdapter photoAdapter = new BingPhotoAdapter(activity, list);
                photoAdapter.selectionMode = false;
                photoAdapter.listener = new BingImageClickListener(activity);
                activity.findViewById(R.id.search_result_gradient).setVisibility(View.VISIBLE);
                activity.searchResultsList.setLayoutManager(new GridLayoutManager(activity, 3));
                activity.searchResultsList.setHasFixedSize(true);
                activity.searchResultsList.setAdapter(photoAdapter);
            }
            activity.searchResultsList.smoothScrollToPosition(0);
            activity.autoSuggestLayout.setVisibility(View.GONE);
        }
    }

    static void showGifResults(CreatePostRecoActivity activity, List list) {
        // Runs only in GIF mode, and otherwise works like the image handler.
        if (activity.searchMode.equals(SearchMode.GIF)) {
            if (list.size() > 0) {
                activity.tapSelectText.setText(R.string.upload_or_select_card);
                if (!activity.resultShown && activity.searchMode.equals(SearchMode.GIF)) {
                    activity.resultsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                activity.tapSelectText.setText(R.string.list_header_no_results);
                activity.resultsLayout.setVisibility(View.GONE);
            }
            RecyclerView.Adapter adapter = activity.searchResultsList.getAdapter();
            if (adapter != null && adapter instanceof GifSearchGridAdapter) {
                ((GifSearchGridAdapter) adapter).setGifs(list);
            } else {
                GifSearchGridAdapter gifAdapter = new GifSearchGridAdapter(activity, list);
                gifAdapter.listener = new GifClickListener(activity);
                activity.findViewById(R.id.search_result_gradient).setVisibility(View.VISIBLE);
                activity.searchResultsList.setLayoutManager(new GridLayoutManager(activity, 3));
                activity.searchResultsList.setHasFixedSize(true);
                activity.searchResultsList.setAdapter(gifAdapter);
            }
            activity.searchResultsList.smoothScrollToPosition(0);
            activity.autoSuggestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves exactly one leading '#', so "#a#b" gives "#ab" and an empty string gives "#".
     */
    static String formatHashtag(String text) {
        return "#" + text.replaceAll("#", "");
    }

    /**
     * The adapter gets the new query text for highlighting before the suggestion request starts;
     * AutoSuggestCallback renders the reply.
     */
    static void fetchAutoSuggestions(CreatePostRecoActivity activity) {
        AutoSuggestAdapter adapter = activity.autoSuggestAdapter;
        if (adapter != null) {
            adapter.searchText = activity.suggestQuery;
            adapter.notifyDataSetChanged();
        }
        ApiClients.getGoogleSuggestApi().search(activity.suggestQuery, new AutoSuggestCallback(activity));
    }

    static void expandTopicSelection(CreatePostRecoActivity activity) {
        activity.hideKeyboard();
        activity.topicSelectionLayout.setExpanded(true);
    }

    static void submitPost(CreatePostRecoActivity activity) {
        // When the rules have not been shown and the stored post count is exactly 1, the rules
        // dialog is shown and marked as shown, and nothing is submitted; CommunityRulesListener
        // takes over from there.
        boolean rulesShown = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_COMMUNITY_RULES", false);
        int postCount = AppPrefs.getPreferences().getInt("KEY_NUM_POSTS", 0);
        boolean valid = true;
        // Show the community rules once, on the user's first post
        if (!rulesShown && postCount == 1) {
            new CommunityRulesDialog(activity, new CommunityRulesListener(activity)).show();
            AppPreferences.editor.putBoolean("KEY_SHOWN_COMMUNITY_RULES", true);
            AppPreferences.editor.commit();
            return;
        }
        // Taps are ignored while a submission or image upload is running.
        if (!activity.submitting && !activity.uploadingImage) {
            int length;
            // The title comes from the card when the card is visible, otherwise from the title
            // field.
            if (activity.selectedResultView.getVisibility() == View.VISIBLE) {
                length = activity.selectedResultView.getTitle().length();
            } else {
                length = activity.titleEditText.getText().toString().length();
            }
            // Checks run in order: under 3 characters, over the title limit, description over its
            // limit, and then no topic, which fails without a toast. For example, with a limit of
            // 40 a 41-character title is rejected. The title toast is centred when
            // isKeyboardVisible is set.
            if (length < 3) {
                FenrozaApp.showToast(activity, "Add more to the title");
                valid = false;
            } else if (length > activity.titleCharLimit) {
                if (activity.isKeyboardVisible) {
                    Toast toast = Toast.makeText(activity, "Tooooo many characters in the title!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    FenrozaApp.showToast(activity, "Tooooo many characters in the title!");
                }
                valid = false;
            } else if (activity.descriptionEditText.getText().toString().length() > activity.descCharLimit) {
                FenrozaApp.showToast(activity, "Only " + activity.descCharLimit + " characters are allowed in the details...");
                valid = false;
            } else if (activity.topic == null) {
                valid = false;
            }
            if (valid) {
                // The submit text and icon are replaced by a spinner, and submitting stays set for
                // the rest of this screen's work.
                activity.submitText.setVisibility(View.GONE);
                activity.headerFragment.headerView.findViewById(R.id.header_submit_image).setVisibility(View.GONE);
                activity.doneProgressBar.setVisibility(View.VISIBLE);
                activity.submitting = true;
                String text = activity.descriptionEditText.getText().toString();
                String title;
                if (activity.selectedResultView.getVisibility() == View.VISIBLE) {
                    title = activity.selectedResultView.getTitle();
                } else {
                    title = activity.titleEditText.getText().toString();
                }
                HashMap<String, String> extraMap = new HashMap<>();
                MCPResultItemData result = activity.searchResult;
                String url;
                String thumbNail;
                String source;
                String sourceId;
                String previewTitle;
                // A chosen result supplies the preview fields, and Books results also send their
                // description as book_author. Without one, empty strings are sent.
                if (result != null) {
                    if (result.interest.equals("Books")) {
                        extraMap.put("book_author", activity.searchResult.description.toString());
                    }
                    url = activity.searchResult.url;
                    thumbNail = activity.searchResult.thumbNail;
                    source = activity.searchResult.source;
                    sourceId = activity.searchResult.id;
                    previewTitle = activity.searchResult.title;
                } else {
                    url = "";
                    thumbNail = "";
                    previewTitle = "";
                    source = "";
                    sourceId = "";
                }
                LatLng location = activity.location;
                String lat;
                String lng;
                // A location picked or loaded for this post takes priority. Otherwise the last
                // known coordinates from preferences or a LocationHolder are sent, and these may be
                // 0.0.
                if (location != null) {
                    lat = String.valueOf(location.latitude);
                    lng = String.valueOf(activity.location.longitude);
                } else {
                    lat = String.valueOf(activity.fallbackLatitude);
                    lng = String.valueOf(activity.fallbackLongitude);
                }
                // Mention spans are serialised to JSON and sent as a string.
                List<Mention> mentions = activity.descriptionEditText.getMentions();
                String mentionJson = new GsonBuilder().create().toJson(mentions);
                // A repost with a postId sends picked images through the service, or otherwise
                // creates the post with RepostCallback. A repost without a postId falls through to
                // the new-post path.
                if (activity.isRepost) {
                    String id = activity.postId;
                    if (id != null && id.length() > 0) {
                        ArrayList<ImageData> images = activity.selectedImages;
                        if (images != null && images.size() > 0) {
                            String name = activity.topicName;
                            if (name != null && !name.isEmpty()) {
                                activity.topicName = activity.topic.title;
                            }
                            activity.startMultiImageUpload(title, text, activity.topicName, activity.topic.id, url,
                                    thumbNail, previewTitle, source, sourceId, activity.imageUrl, lat, lng,
                                    activity.cityPlaceId, mentionJson, extraMap, activity.postPrivacy);
                            return;
                        }
                        FenrozaApiClient.getApi().createPostReco(title, text, activity.topic.id, url, thumbNail, previewTitle,
                                source, sourceId, activity.imageUrl, activity.imageIds, lat, lng, activity.cityPlaceId,
                                extraMap, activity.peopleToMeetIds, mentionJson, activity.postId, activity.entryPoint,
                                activity.postPrivacy, new RepostCallback(activity));
                        return;
                    }
                }
                String id = activity.postId;
                // Any other postId edits that post in place and sends no tags.
                if (id != null && id.length() > 0) {
                    FenrozaApiClient.getApi().editPostReco(activity.postId, title, text, activity.topic.id, url,
                            thumbNail, previewTitle, source, sourceId, activity.imageUrl, activity.imageIds, lat, lng,
                            activity.cityPlaceId, extraMap, mentionJson, activity.peopleToMeetIds,
                            new EditPostCallback(activity));
                    return;
                }
                // A new post is logged with its privacy. Picked images go through the service with
                // an image-count event; otherwise one request creates the post, including the
                // tags.
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("Post_Privacy", activity.postPrivacy);
                FenrozaApp.markInteraction();
                FenrozaApp.logEvent("Create_Post_Reco", eventParams);
                ArrayList<ImageData> images = activity.selectedImages;
                if (images != null && images.size() > 0) {
                    String name = activity.topicName;
                    if (name != null && !name.isEmpty()) {
                        activity.topicName = activity.topic.title;
                    }
                    activity.startMultiImageUpload(title, text, activity.topicName, activity.topic.id, url, thumbNail,
                            previewTitle, source, sourceId, activity.imageUrl, lat, lng, activity.cityPlaceId,
                            mentionJson, extraMap, activity.postPrivacy);
                    HashMap<String, String> imageParams = new HashMap<>();
                    imageParams.put("Number_Of_Images", String.valueOf(activity.selectedImages.size()));
                    imageParams.put("Post_Privacy", activity.postPrivacy);
                    FenrozaApp.logEvent("Create_Post_Multi_Image", imageParams);
                    String.valueOf(activity.selectedImages.size());
                    FenrozaApp.markInteraction();
                    return;
                }
                FenrozaApiClient.getApi().createPostRecoWithBingImages(title, text, activity.topic.id, url, thumbNail, previewTitle,
                        source, sourceId, activity.imageUrl, activity.imageIds, activity.selectedTags, lat, lng,
                        activity.cityPlaceId, extraMap, mentionJson, activity.peopleToMeetIds, activity.entryPoint,
                        activity.postPrivacy, new CreatePostCallback(activity));
            }
        }
    }

    /**
     * A zero in either coordinate is ignored. Otherwise the location is stored, a map thumbnail is
     * loaded, and AddressService is started with a receiver that fills in the address text later.
     */
    static void setPostLocation(CreatePostRecoActivity activity, double latitude, double longitude) {
        if (latitude != 0.0 && longitude != 0.0) {
            activity.location = new LatLng(latitude, longitude);
            StaticMapLoader.loadStaticMap(latitude, longitude, activity.locationThumbnail);
            activity.locationContainer.setVisibility(View.VISIBLE);
            activity.locationLabel.setText(R.string.location);
            activity.locationLabel.setTextColor(Color.parseColor("#888888"));
            Location location = new Location("gps");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            Intent intent = new Intent(activity, AddressService.class);
            intent.putExtra("com.fenroza.app.RECEIVER", activity.new AddressReceiver(new Handler()));
            intent.putExtra("com.fenroza.app.LOCATION_DATA_EXTRA", location);
            AddressService.start(activity, intent);
        }
    }

    /**
     * Receives the address lookup on the given Handler and shows the address only for result code
     * 0.
     */
    class AddressReceiver extends ResultReceiver {
        public AddressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 0) {
                String address = resultData.getString("com.fenroza.app.RESULT_DATA_KEY_ADDRESS");
                resultData.getString("com.fenroza.app.RESULT_DATA_KEY_CITY_NAME");
                // Line breaks are replaced with spaces so the address shows on one line.
                locationAddress.setText(address.replace("\n", " ").replace("\r", " "));
            }
        }
    }

}
