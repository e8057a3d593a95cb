/*
 * Runs an onboarding screen where the user picks a topic, searches for something to share about
 * it, picks one result, writes a short description and submits a post, then moves on to the home
 * tabs. An optional intro fades in three welcome messages and a share prompt one after another,
 * and tapping them slides the intro away to reveal the search area. Typing three or more
 * characters fetches auto-suggestions. Finishing a search hands the query to a
 * SearchResultsFetcher, whose callbacks fill one shared result list with a GIF grid, an image grid
 * or a vertical list; the photography topic shows a LocalPhotoAdapter grid instead. Fields such as
 * selectedTopic, selectedResult, imageUrl and searchInProgress carry state between these
 * callbacks, and flowState holds the latest step, which onStop sends as analytics.
 */
package com.fenroza.app.features.mcp;

import org.greenrobot.eventbus.Subscribe;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiClients;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.BingPhotoAdapter;
import com.fenroza.app.GifSearchGridAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.InvalidSessionEvent;
import com.fenroza.app.LocalPhotoAdapter;
import com.fenroza.app.MainActivity;
import com.fenroza.app.McpResultAdapter;
import com.fenroza.app.SearchCategory;
import com.fenroza.app.SearchResultsFetcher;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.TenorGifData;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.posts.create.TopicSelectionLayout;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Calls hideKeyboard, showKeyboard and registerKeyboardListener, which it inherits rather than
 * defines. All callbacks below run on the main thread and share the fields that follow.
 */
public class MCPActivity extends MainActivity {

    /**
     * Filled from the getMcpTopics reply in onCreate. Its selection callback is where most of the
     * screen's state is reset or restored when the user switches topics.
     */
    TopicSelectionLayout topicSelectionLayout;
    /**
     * True from performSearch with a topic selected until one of the result callbacks arrives. While set, auto-suggest
     * responses are not shown.
     */
    boolean searchInProgress = false;
    /**
     * One RecyclerView is reused for every kind of result. Each callback checks the current
     * adapter's class: the same kind only gets new data, while a different kind gets a new adapter
     * and layout manager.
     */
    ObservableRecyclerView searchResultsList;
    ObservableRecyclerView autoSuggestList;
    EditText searchEditText;
    View autoSuggestContainer;
    View resultsContainer;
    View searchContainer;
    MCPSelectedSearchResultView selectedResultView;
    View skipSecondaryView;
    AutoSuggestAdapter autoSuggestAdapter;
    /**
     * Appended to on Done or Enter, on each edit that ends in a space, and on each suggestion
     * click (both the typed text and the clicked term).
     */
    ArrayList<String> searchHistory = new ArrayList<>();
    /**
     * Both values are in milliseconds. Each later welcome fade waits animationDelay after the
     * previous one ends and lasts animationDuration; the first fade waits a fixed 1000 ms instead.
     */
    long animationDelay = 300;
    long animationDuration = 500;
    private View resultDescContainer;
    EditText postEditText;
    TextView charCountText;
    ImageView clearSearchButton;
    Topic selectedTopic;
    /**
     * Set to selectedTopic whenever a search of three or more trimmed characters runs. Picking
     * that same topic again keeps the description and any chosen result instead of clearing them.
     */
    Topic lastSearchedTopic;
    /**
     * Read from resources in onCreate. The counter shows this limit minus the trimmed description
     * length, and a negative value disables posting.
     */
    int descCharLimit;
    private View postActionView;
    private TextView postActionText;
    private ImageView postActionIcon;
    private ProgressBar progressBar;
    /**
     * True only while slideIntro's animator runs; further slideIntro calls return at once during
     * that time.
     */
    private boolean isIntroAnimating = false;
    /**
     * Set to the show argument when a slide ends, so it is true once the intro has slid away;
     * onBackPressed then slides it back instead of exiting.
     */
    private boolean isIntroHidden = false;
    /**
     * Set only by a click in the McpResultAdapter list. GIF, image and photo picks leave it alone
     * and set imageUrl or selectedImageUri instead. It is cleared when the preview is removed or a
     * different topic is picked.
     */
    MCPResultItemData selectedResult;
    /**
     * Both flags latch to true on the first non-empty search text or description and are not reset
     * anywhere in this class.
     */
    boolean searchStarted = false;
    boolean descriptionStarted = false;
    private int introHeight;
    /**
     * Last non-empty trimmed description. Emptying the field does not reset it, so picking the
     * last searched topic again restores the last text typed.
     */
    String postText;
    SearchResultsFetcher searchResultsFetcher;
    /**
     * Defaults to true. It is overridden only when the starting intent carries ARG_SHOW_INTRO.
     */
    private boolean showIntro = true;
    private int titleCharLimit;
    private boolean isUploading = false;
    Uri selectedImageUri;
    /**
     * URL sent with the post. It holds the chosen GIF's or image's URL, or the URL returned after
     * uploading a local photo.
     */
    String imageUrl;
    /**
     * Set in onCreate from preferences and the session count. When true, setPostActionEnabled
     * shows skipView only while the post action is disabled.
     */
    private boolean skipEnabled = false;
    View skipView;
    /**
     * Name of the latest onboarding step. Each user action overwrites it, and onStop sends it, so
     * leaving the screen reports the step reached last.
     */
    String flowState = "MIRANDA";
    /**
     * Armed by the first back press and cleared by a delayed runnable 3000 ms later.
     */
    private boolean backPressedOnce = false;

    @Override
    public void onStop() {
        super.onStop();
        // Sends flowState every time the activity stops, including after onStartHome finishes it.
        // Both callbacks ignore the outcome.
        FenrozaApiClient.getApi().setAnalytics("MCP", flowState, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources turn off the window enter animation for this screen.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_mcp);
        Bundle bundle = getIntent().getExtras();
        // Checks that the key is present first, so a missing extra keeps the default true instead
        // of getBoolean's false.
        if (bundle != null && bundle.get("ARG_SHOW_INTRO") != null) {
            showIntro = bundle.getBoolean("ARG_SHOW_INTRO");
        }
        descCharLimit = getResources().getInteger(R.integer.mcp_desc_char_limit);
        titleCharLimit = getResources().getInteger(R.integer.post_title_char_limit);
        // Secondary skip link. Result callbacks show it when a search comes back empty; picking a
        // topic or receiving results hides it.
        skipSecondaryView = findViewById(R.id.textview_skip_mcp_sec);
        skipSecondaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowState = "SKIPPED";
                onStartHome();
                FenrozaApp.getInstance();
            }
        });
        topicSelectionLayout = ((TopicSelectionLayout) findViewById(R.id.topic_selection_layout));
        topicSelectionLayout.setOnTopicSelectedListener(new TopicSelectionLayout.TopicSelectionListener() {
            @Override
            public void onExpandedChanged(boolean expanded) {
                if (expanded) hideKeyboard();
            }

            @Override
            public void onTopicSelected(Topic topic) {
                // Resets the screen for the new topic. selectedTopic is assigned before the
                // branches below, because they compare it with lastSearchedTopic and read its
                // uniqueId.
                setLoading(false);
                skipSecondaryView.setVisibility(View.GONE);
                selectedTopic = topic;
                selectedTopic = topic;
                // res stays 0 for topics outside this list, and then the hint is left as it was.
                int res = 0;
                if (Topic.MUSIC.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_music;
                else if (Topic.MOVIES.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_movies;
                else if (Topic.BOOKS.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_book;
                else if (Topic.TRAVEL.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_travel;
                else if (Topic.FASHION.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_fashion;
                else if (Topic.PHOTOGRAPHY.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_photography;
                else if (Topic.FOOD_DRINK.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_food;
                else if (Topic.AUTOMOBILES.equals(topic.uniqueId)) res = R.string.activity_mcp_search_hint_automobile;

                if (res != 0)
                    searchEditText.setHint(res);

                if (Topic.MUSIC.equals(topic.uniqueId)) {
                    searchEditText.setHint(R.string.activity_mcp_search_hint_music);
                    Toast.makeText(MCPActivity.this, res, Toast.LENGTH_SHORT).show();
                }
                selectedResultView.setVisibility(View.GONE);
                setPostActionEnabled(false);
                searchContainer.setVisibility(View.VISIBLE);
                autoSuggestContainer.setVisibility(View.GONE);
                // A topic other than the last searched one clears the chosen result, hides the old
                // results and empties both fields. The same topic keeps the earlier state: it
                // shows the chosen result if that result belongs to this topic, and the old result
                // list otherwise.
                if (!selectedTopic.equals(lastSearchedTopic)) {
                    selectedResult = null;
                    resultsContainer.setVisibility(View.GONE);
                    searchEditText.setText("");
                    postEditText.setText("");
                } else {
                    postEditText.setText(postText); // if post description is present don't remove it
                    if (selectedResult != null && selectedResult.interest.equals(selectedTopic)) {
                        showSelectedResult(); // post preview view
                        selectedResultView.bindResultItem(selectedResult);
                    } else {
                        resultsContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Photography does not search. The list shows a three-column LocalPhotoAdapter
                // grid right away and the search field is disabled. Every other topic re-enables
                // the field.
                if (Topic.PHOTOGRAPHY.equals(topic.uniqueId)) {
                    TextView tv = (TextView) findViewById(R.id.textview_tap_select_card);
                    tv.setText(R.string.list_header_tap);
                    searchInProgress = false;
                    autoSuggestContainer.setVisibility(View.GONE);
                    resultsContainer.setVisibility(View.VISIBLE);
                    skipSecondaryView.setVisibility(View.GONE);
                    RecyclerView.Adapter adapter = searchResultsList.getAdapter();
                    // An existing LocalPhotoAdapter is only refreshed. Any other adapter, or none,
                    // is replaced by a new photo adapter with its own grid layout and click
                    // handler.
                    if (adapter != null && adapter instanceof LocalPhotoAdapter) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LocalPhotoAdapter localPhotoAdapter = new LocalPhotoAdapter(MCPActivity.this);
                        localPhotoAdapter.listener = new LocalPhotoAdapter.LocalPhotoListener() {
                            @Override
                            public void onUriClicked(Uri uri) {
                                flowState = "RECOMMENDED";
                                FenrozaApp.getInstance();
                                // Kept so that onActivityResult and this tap share one field for
                                // the picked image.
                                selectedImageUri = uri;
                                selectedResultView.showLargeImage(uri, searchEditText.getText().toString());
                                // The upload starts as soon as the photo is tapped, right after
                                // the preview is shown.
                                showSelectedResult();
                                uploadImage(ImagePickerUtils.bitmapToBase64(MCPActivity.this, selectedImageUri));
                            }
                        };
                        findViewById(R.id.search_result_gradient).setVisibility(View.VISIBLE);
                        searchResultsList.setLayoutManager(new GridLayoutManager(MCPActivity.this, 3));
                        searchResultsList.setHasFixedSize(true);
                        searchResultsList.setAdapter(localPhotoAdapter);
                    }
                    searchResultsList.smoothScrollToPosition(0);

                    searchEditText.setEnabled(false);
                } else {
                    searchEditText.setEnabled(true);
                }
                // Every topic pick resets the reported step to INTEREST_SELECTED, even when an
                // earlier result is restored.
                flowState = "INTEREST_SELECTED";
                FenrozaApp.getInstance();
            }
        });
        searchContainer = findViewById(R.id.search_container);
        selectedResultView = ((MCPSelectedSearchResultView) findViewById(R.id.mcp_selected_result));
        resultDescContainer = findViewById(R.id.linearlayout_mcp_result_desc);
        autoSuggestContainer = findViewById(R.id.linearlayout_mcp_autosuggest);
        autoSuggestList = ((ObservableRecyclerView) findViewById(R.id.listview_mcp_auto_suggest));
        autoSuggestList.setLayoutManager(new LinearLayoutManager(this));
        autoSuggestList.setNestedScrollingEnabled(false);
        resultsContainer = findViewById(R.id.linearlayout_mcp_results);
        searchResultsList = ((ObservableRecyclerView) findViewById(R.id.listview_mcp_search_results));
        searchResultsList.setLayoutManager(new LinearLayoutManager(this));
        postEditText = ((EditText) findViewById(R.id.edittext_mcp_post_text));
        postActionView = findViewById(R.id.linearlayout_mcp_post_action);
        // Starts disabled. Posting becomes possible only after a result is chosen, a long enough
        // search term is typed, or an upload finishes.
        postActionView.setEnabled(false);
        postActionText = ((TextView) findViewById(R.id.textview_mcp_post_action_text));
        postActionIcon = ((ImageView) findViewById(R.id.imageview_mcp_post_action_next_icon));
        charCountText = ((TextView) findViewById(R.id.textview_mcp_result_desc_char_count));
        // Starts at the full limit, because the description field is empty.
        charCountText.setText(Integer.toString(descCharLimit));
        // Submits the post. The title is the trimmed search text and the description is the
        // trimmed post text. For Books, Movies and Music with a chosen result, that result's url,
        // title, thumbnail, source and id go with it; otherwise those are sent as empty strings.
        // imageUrl is sent in both cases and is null if nothing was picked or uploaded.
        postActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a topic there is no id to post under, so the button only disables
                // itself.
                if (selectedTopic == null) {
                    setPostActionEnabled(false);
                    return;
                }
                flowState = "SUBMITTED";
                setPostActionEnabled(false);
                // Hides the skip link during the request, so the user cannot skip while a post is
                // being sent.
                skipView.setVisibility(View.INVISIBLE);
                MCPActivity activity = MCPActivity.this;
                String desc = postEditText.getText().toString().trim();
                String title = searchEditText.getText().toString().trim();
                activity.setLoading(true);
                HashMap<String, String> additionalData = new HashMap<>();

                if (selectedResult != null && (Topic.BOOKS.equals(selectedTopic.uniqueId) || Topic.MOVIES.equals(selectedTopic.uniqueId) || Topic.MUSIC.equals(selectedTopic.uniqueId))) {
                    // For books, the result's description is sent as book_author in
                    // additionalData. Other topics send the map empty.
                    if (selectedResult.interest.equals("Books"))
                        additionalData.put("book_author", selectedResult.description.toString());
                    FenrozaApiClient.getApi().createMandatoryPost(title, desc, selectedTopic.id, selectedResult.url, selectedResult.title, selectedResult.thumbNail, selectedResult.source, selectedResult.id, imageUrl, additionalData, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            setLoading(false);
                            Toast.makeText(MCPActivity.this, "Shared successfully", Toast.LENGTH_LONG).show();
                            onStartHome();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failure also leads to onStartHome, so the user leaves onboarding
                            // whether or not the post succeeded.
                            onStartHome();
                        }
                    });

                } else if (selectedTopic != null) {
                    FenrozaApiClient.getApi().createMandatoryPost(title, desc, selectedTopic.id, "", "", "", "", "", imageUrl, additionalData, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            setLoading(false);
                            Toast.makeText(MCPActivity.this, "Shared successfully", Toast.LENGTH_LONG).show();
                            onStartHome();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            onStartHome();
                        }
                    });
                }
                FenrozaApp.getInstance();
            }
        });

        // Drops the chosen result and goes back to the result list with the search area showing.
        // imageUrl and selectedImageUri keep their values.
        selectedResultView.setOnRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedResult = null;
                searchContainer.setVisibility(View.VISIBLE);
                selectedResultView.setVisibility(View.GONE);
                setPostActionEnabled(false);
                resultsContainer.setVisibility(View.VISIBLE);
                FenrozaApp.getInstance();
                hideKeyboard();
            }
        });

        postEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done in the description field only closes the keyboard; it does not submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        postEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Example for the counter: with a limit of 140 and 150 trimmed characters it shows -10
            // in red and disables posting. Back under the limit, posting is re-enabled only when
            // selectedResult is set. GIF, image and photo picks therefore rely on the enabled
            // state set when they were chosen.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                int length = text.length();

                // Only a non-empty description changes flowState or postText. Clearing the text
                // leaves both as they were.
                if (length > 0) {
                    flowState = "DESCRIBED";
                    if (!descriptionStarted) {
                        descriptionStarted = true;
                        FenrozaApp.getInstance();
                    }
                    postText = text;
                }
                int max = descCharLimit - length;
                charCountText.setText(Integer.toString(max));
                if (max < 0) {
                    charCountText.setTextColor(Color.RED);
                    setPostActionEnabled(false);
                } else {
                    charCountText.setTextColor(Color.parseColor("#888888"));
                    if (selectedResult != null)
                        setPostActionEnabled(true);
                }
            }
        });

        // Returns from the results to a fresh search by clearing the field, hiding the results and
        // opening the keyboard on the search field. It is ignored until a topic is chosen.
        findViewById(R.id.clear_result_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTopic != null) {
                    showKeyboard(searchEditText);
                    searchEditText.setText("");
                    resultsContainer.setVisibility(View.GONE);
                }
            }
        });
        // Builds one Topic from each element of the reply's topics array and hands the list to the
        // picker. Each element must be a JSON object or the cast throws. On failure the picker
        // stays empty and nothing retries.
        FenrozaApiClient.getApi().getMcpTopics(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray array = apiResponse.getAsJsonObject().getAsJsonArray("topics");
                    List<Topic> topics = new ArrayList<>();

                    for (int i=0; i<array.size(); i++) {
                        JsonObject obj = (JsonObject) array.get(i);
                        Topic topic = new Topic(obj);
                        topics.add(topic);
                    }
                    topicSelectionLayout.setTopics(topics);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // Hides the topic info area only while the keyboard is up and the description field has
        // focus. Any other keyboard change shows it again.
        registerKeyboardListener(findViewById(R.id.root_view), new MainActivity.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (isVisible && postEditText.isFocused()) {
                    findViewById(R.id.topic_info_container).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.topic_info_container).setVisibility(View.VISIBLE);
                }
            }
        });

        if (showIntro) {
            final TextView welcomeText = (TextView) findViewById(R.id.welcome_fenroza);
            final CircularImageView profilePic = (CircularImageView) findViewById(R.id.fragment_feed_user_picture);
            profilePic.setBorderWidth(2);
            // first_name fills the welcome text, and facebook_id builds the profile picture URL.
            HashMap<String, Object> userInfo = AppPrefs.getUserInfoMap();

            welcomeText.setText(getString(R.string.welcome_fenroza, (String) userInfo.get("first_name")));

            final View shareSomething = findViewById(R.id.linearlayout_share_something);
            final String facebookId = (String) userInfo.get("facebook_id");
            // Any exception while building the link or loading the picture is swallowed, and the
            // welcome sequence goes on without it.
            try {
                String link = "https://graph.facebook.com/" + facebookId + "/picture?type=square&width=150&height=150";
                ImageUtils.loadUrlWithListenerSafe(this, link, profilePic,
                        new ImageLoadListener() {
                            @Override
                            public boolean onResourceReady() {
                                // Fades the loaded picture from 0.2 to full opacity over 500 ms.
                                profilePic.setAlpha(0.2f);
                                profilePic.animate().setInterpolator(new LinearInterpolator()).alpha(1f).setDuration(500);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed() {
                                return false;
                            }
                        });
                AppPrefs.downloadProfilePicture(link);
            } catch (Exception e) {
            }
            // The messages and the share prompt start invisible but keep their space. Each fade
            // makes its view visible when it starts.
            findViewById(R.id.welcome_msg_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.welcome_msg_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.welcome_msg_3).setVisibility(View.INVISIBLE);
            shareSomething.setVisibility(View.INVISIBLE);

            final View welcomeMsg1 = findViewById(R.id.welcome_msg_1);

            // Placeholder tap handler. It is replaced by the real listener once the share prompt
            // begins to fade in.
            View.OnClickListener welcomeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FenrozaApp.getInstance();
                }
            };
            welcomeMsg1.setOnClickListener(welcomeClick);
            // Each fade starts the next one from its onAnimationEnd. With the default values,
            // message 1 fades in from 1000 to 1500 ms, message 2 from 1800 to 2300, message 3 from
            // 2600 to 3100, and the share prompt from 3400 to 3900.
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(welcomeMsg1, "alpha", 0f, 1f).setDuration(animationDuration);
            oa1.setInterpolator(new AccelerateDecelerateInterpolator());
            oa1.setStartDelay(1000);
            oa1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    welcomeMsg1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MCPActivity activity = MCPActivity.this;
                    final View welcomeMsg2 = activity.findViewById(R.id.welcome_msg_2);

                    View.OnClickListener welcomeClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FenrozaApp.getInstance();
                        }
                    };
                    welcomeMsg2.setOnClickListener(welcomeClick);
                    ObjectAnimator oa2 = ObjectAnimator.ofFloat(welcomeMsg2, "alpha", 0f, 1f).setDuration(activity.animationDuration);
                    oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa2.setStartDelay(activity.animationDelay);
                    oa2.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            welcomeMsg2.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MCPActivity activity = MCPActivity.this;
                            final View welcomeMsg3 = activity.findViewById(R.id.welcome_msg_3);
                            View.OnClickListener welcomeClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FenrozaApp.getInstance();
                                }
                            };
                            welcomeMsg3.setOnClickListener(welcomeClick);
                            ObjectAnimator oa3 = ObjectAnimator.ofFloat(welcomeMsg3, "alpha", 0f, 1f).setDuration(activity.animationDuration);
                            oa3.setInterpolator(new AccelerateDecelerateInterpolator());
                            oa3.setStartDelay(activity.animationDelay);
                            oa3.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    welcomeMsg3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    MCPActivity activity = MCPActivity.this;
                                    final View shareSection = activity.findViewById(R.id.linearlayout_share_something);
                                    // Tapping the intro acts only once the last message has
                                    // appeared. If KEY_SHOW_MCP is true it slides the intro up to
                                    // reveal the search; otherwise onboarding ends and home opens.
                                    // The same listener replaces the earlier ones on all three
                                    // messages.
                                    View.OnClickListener clickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppPrefs.getPreferences().getBoolean("KEY_SHOW_MCP", false)) {
                                                flowState = "INTEREST";
                                                slideIntro(true);
                                            } else {
                                                onStartHome();
                                            }
                                        }
                                    };
                                    shareSection.setOnClickListener(clickListener);

                                    activity.findViewById(R.id.welcome_msg_1).setOnClickListener(clickListener);
                                    activity.findViewById(R.id.welcome_msg_2).setOnClickListener(clickListener);
                                    activity.findViewById(R.id.welcome_msg_3).setOnClickListener(clickListener);

                                    ObjectAnimator oa4 = ObjectAnimator.ofFloat(shareSection, "alpha", 0f, 1f).setDuration(activity.animationDuration);
                                    oa4.setInterpolator(new AccelerateDecelerateInterpolator());
                                    oa4.setStartDelay(activity.animationDelay);
                                    oa4.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            shareSection.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    oa4.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            oa3.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    oa2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            oa1.start();
        } else {
            // Without the intro, the search area is shown at once and slideIntro is never called
            // by the intro taps.
            findViewById(R.id.linearlayout_fenroza_intro).setVisibility(View.GONE);
        }
        searchEditText = (EditText) findViewById(R.id.edittext_search);
        clearSearchButton = (ImageView) findViewById(R.id.clear_search_action);
        searchEditText.setText("");
        // Done and Enter both record the trimmed text and call performSearch, which ignores terms
        // shorter than three characters.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchHistory.add(searchEditText.getText().toString().trim());
                    performSearch(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            searchHistory.add(searchEditText.getText().toString().trim());
                            performSearch(searchEditText.getText().toString().trim());
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on every edit, including the setText calls made in this class, so flowState and
            // the clear button also react to them.
            @Override
            public void afterTextChanged(final Editable s) {
                int length = s.length();
                if (length > 0) {
                    flowState = "RECOMMENDING";
                    // A trailing space marks a finished word, and the untrimmed text is added to
                    // searchHistory.
                    if (' ' == s.charAt(length - 1)) {
                        searchHistory.add(s.toString());
                    }
                }

                final String searchTerm = s.toString().trim();
                int searchTermLength = searchTerm.length();
                if (searchTermLength > 0 && !searchStarted) {
                    searchStarted = true;
                    FenrozaApp.getInstance();
                }
                // Uses the trimmed length, so a field holding only spaces hides the clear button.
                clearSearchButton.setVisibility(searchTermLength > 0 ? View.VISIBLE : View.GONE);

                // With fewer than three trimmed characters the suggestions hide, no request goes
                // out and the post action is left as it was.
                if (searchTermLength < 3) {
                    autoSuggestContainer.setVisibility(View.GONE);
                } else {
                    // While a search is running, no suggest request is made, so the text that
                    // performSearch writes back does not reopen the suggestions.
                    if (!searchInProgress) {
                        ApiClients.getGoogleSuggestApi().search(searchTerm,
                                new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        ApiResponse res = apiResponse;
                                        try {
                                            // Checked again when the reply arrives, because a
                                            // search may have started after the request went out.
                                            // Such a late reply is dropped.
                                            if (!searchInProgress) {
                                                // The suggest reply is a JSON array whose element 1
                                                // holds the suggestions. Any other shape throws and
                                                // is reported as MCP_AUTO_COMPLETE_FAIL, leaving the
                                                // view as it was.
                                                JsonArray currSearchArray = (JsonArray) res.getAsJsonArray().get(1);
                                                autoSuggestContainer.setVisibility(View.VISIBLE);
                                                resultsContainer.setVisibility(View.GONE);

                                                // The adapter is created once, with a click
                                                // listener, and after that it is updated in place.
                                                autoSuggestAdapter = (AutoSuggestAdapter) autoSuggestList.getAdapter();
                                                if (autoSuggestAdapter == null) {
                                                    autoSuggestAdapter = new AutoSuggestAdapter(MCPActivity.this, searchTerm, currSearchArray,
                                                            new AutoSuggestAdapter.AutoSuggestListener() {
                                                                @Override
                                                                public void onSuggestionClicked(String clickedTerm) {
                                                                    searchHistory.add(searchEditText.getText().toString());
                                                                    searchHistory.add(clickedTerm);
                                                                    performSearch(clickedTerm);
                                                                }
                                                            });
                                                    autoSuggestList.setAdapter(autoSuggestAdapter);
                                                } else {
                                                    autoSuggestAdapter.update(currSearchArray, searchTerm);
                                                    autoSuggestAdapter.notifyDataSetChanged();
                                                }

                                            }
                                        } catch (Exception e) {
                                            FenrozaApiClient.reportIssue("MCP_AUTO_COMPLETE_FAIL", e.getLocalizedMessage());
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError err) {
                                        autoSuggestContainer.setVisibility(View.GONE);
                                    }
                                });
                    }
                    // Enabled only above three characters. For example, "art" (3) leaves it
                    // disabled and "jazz" (4) enables it.
                    setPostActionEnabled(searchTermLength > 3);
                }
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        showKeyboard(searchEditText);
        // The skip link shows when KEY_SHOW_MCP_SKIP is true (the default) or the session count is
        // above 1. Otherwise skipEnabled stays false and setPostActionEnabled never touches
        // skipView.
        boolean showSkip = AppPrefs.getPreferences().getBoolean("KEY_SHOW_MCP_SKIP", true);
        skipView = findViewById(R.id.textview_skip_mcp);

        Long appOpenCount = AppPrefs.getAppSessionCount();
        if (showSkip || appOpenCount.intValue() > 1) {
            skipEnabled = true;
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flowState = "SKIPPED";
                    onStartHome();
                    FenrozaApp.getInstance();
                }
            });
        } else {
            skipView.setVisibility(View.GONE);
        }
        // Starts with only the search area showing. Results and suggestions appear later from
        // callbacks.
        resultsContainer.setVisibility(View.GONE);
        autoSuggestContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);

        showKeyboard(searchEditText);

        FenrozaApiClient.getApi().getUserCollegeInfo(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                apiResponse.getAsJsonObject();
                FenrozaApiClient.isPassResponse(apiResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // The three callbacks share one pattern. An empty list shows the no-results header and the
        // secondary skip. searchInProgress is cleared so suggestions can return, and results
        // replace suggestions. The adapter is reused when it is already the right class. The list
        // then scrolls to the top and the spinner stops.
        searchResultsFetcher = new SearchResultsFetcher(new SearchResultsFetcher.SearchResultsListener() {
            @Override
            public void onGifResults(List<TenorGifData> gifs) {
                TextView tv = (TextView) findViewById(R.id.textview_tap_select_card);
                if (gifs.size() > 0) {
                    tv.setText(R.string.list_header_tap);
                    skipSecondaryView.setVisibility(View.GONE);
                } else {
                    skipSecondaryView.setVisibility(View.VISIBLE);
                    tv.setText(R.string.list_header_no_results);
                }
                searchInProgress = false; // reset flag
                autoSuggestContainer.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);
                RecyclerView.Adapter adapter = searchResultsList.getAdapter();
                // Reusing the GIF adapter keeps its click listener and grid layout. Only the data
                // changes.
                if (adapter != null && adapter instanceof GifSearchGridAdapter) {
                    ((GifSearchGridAdapter) adapter).setGifs(gifs);
                } else {
                    GifSearchGridAdapter gifAdapter = new GifSearchGridAdapter(MCPActivity.this, gifs);
                    gifAdapter.listener = new GifSearchGridAdapter.GifListener() {
                        @Override
                        public void onGifClicked(TenorGifData gif) {
                            flowState = "RECOMMENDED";
                            FenrozaApp.getInstance();
                            showSelectedResult();
                            MCPActivity.this.imageUrl = gif.tinygifUrl;
                            selectedResultView.showLargeGif(gif);
                        }
                    };
                    findViewById(R.id.search_result_gradient).setVisibility(View.VISIBLE);
                    searchResultsList.setLayoutManager(new GridLayoutManager(MCPActivity.this, 3));
                    searchResultsList.setHasFixedSize(true);
                    searchResultsList.setAdapter(gifAdapter);
                }
                searchResultsList.smoothScrollToPosition(0);
                setLoading(false);
            }

            @Override
            public void onImageResults(List<BingImageData> images) {
                TextView tv = (TextView) findViewById(R.id.textview_tap_select_card);
                if (images.size() > 0) {
                    tv.setText(R.string.list_header_tap);
                    skipSecondaryView.setVisibility(View.GONE);
                } else {
                    skipSecondaryView.setVisibility(View.VISIBLE);
                    tv.setText(R.string.list_header_no_results);
                }
                searchInProgress = false; // reset flag
                autoSuggestContainer.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);

                RecyclerView.Adapter adapter = searchResultsList.getAdapter();
                // Reusing the image adapter keeps its click listener and grid layout. Only the
                // photos change.
                if (adapter != null && adapter instanceof BingPhotoAdapter) {
                    ((BingPhotoAdapter) adapter).setPhotos(images);
                } else {
                    BingPhotoAdapter bingAdapter = new BingPhotoAdapter(MCPActivity.this, images);
                    bingAdapter.selectionMode = false;
                    bingAdapter.listener = new BingPhotoAdapter.BingPhotoListener() {

                        @Override
                        public void onPhotoSelected(BingImageData bingImageData) {
                        }

                        @Override
                        public void onPhotoDeselected(BingImageData bingImageData) {
                        }

                        @Override
                        public void onPhotoClicked(BingImageData bingImageData) {
                            flowState = "RECOMMENDED";
                            FenrozaApp.getInstance();
                            showSelectedResult();
                            MCPActivity.this.imageUrl = bingImageData.imageurl;
                            selectedResultView.showSelectedBingResult(bingImageData);
                        }

                        @Override
                        public void onSelectionUpdated() {
                        }
                    };
                    findViewById(R.id.search_result_gradient).setVisibility(View.VISIBLE);
                    searchResultsList.setLayoutManager(new GridLayoutManager(MCPActivity.this, 3));
                    searchResultsList.setHasFixedSize(true);
                    searchResultsList.setAdapter(bingAdapter);
                }
                searchResultsList.smoothScrollToPosition(0);
                setLoading(false);
            }

            @Override
            public void onMcpResults(List<MCPResultItemData> result) {
                TextView tv = (TextView) findViewById(R.id.textview_tap_select_card);
                if (result.size() > 0) {
                    skipSecondaryView.setVisibility(View.GONE);
                    tv.setText(R.string.list_header_tap);
                } else {
                    skipSecondaryView.setVisibility(View.VISIBLE);
                    tv.setText(R.string.list_header_no_results);
                }
                searchInProgress = false; // reset flag
                autoSuggestContainer.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.VISIBLE);

                RecyclerView.Adapter adapter = searchResultsList.getAdapter();
                if (adapter != null && adapter instanceof McpResultAdapter) {
                    ((McpResultAdapter) adapter).setResults(result);
                } else {
                    McpResultAdapter mcpAdapter = new McpResultAdapter(MCPActivity.this, result);
                    mcpAdapter.listener = new McpResultAdapter.McpResultListener() {
                        @Override
                        public void onResultClicked(MCPResultItemData item) {
                            flowState = "RECOMMENDED";
                            FenrozaApp.getInstance();
                            showSelectedResult();
                            MCPActivity activity = MCPActivity.this;
                            activity.selectedResult = item;
                            selectedResultView.bindResultItem(item);
                        }
                    };
                    // Result rows use a vertical linear list with no gradient overlay, unlike the
                    // three-column media grids.
                    findViewById(R.id.search_result_gradient).setVisibility(View.GONE);
                    searchResultsList.setLayoutManager(new LinearLayoutManager(MCPActivity.this, LinearLayoutManager.VERTICAL, false));
                    searchResultsList.setAdapter(mcpAdapter);
                }
                searchResultsList.smoothScrollToPosition(0);
                setLoading(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 71) {
            selectedImageUri = ImagePickerUtils.getImageUriFromResult(this, data);

            boolean reqPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ImagePickerUtils.isUriInaccessible(this, selectedImageUri)) {
                    reqPermission = true;
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permissions, 0);
                }
            }

            if (!reqPermission) {
                selectedResultView.showLargeImage(selectedImageUri, searchEditText.getText().toString());
                showSelectedResult();
                // uploadImage runs after showSelectedResult, which enables the post action. uploadImage
                // then disables it again until the upload finishes.
                uploadImage(ImagePickerUtils.bitmapToBase64(this, selectedImageUri));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isIntroHidden) {
            slideIntro(false);
            return;
        }

        String doubleBackToExitPressedOnceMessage = getString(R.string.doubleback_exit_message);
        final Toast toast = Toast.makeText(this, doubleBackToExitPressedOnceMessage, Toast.LENGTH_SHORT);

        if (backPressedOnce) {
            toast.cancel();
            moveTaskToBack(true);
            finish();
            return;
        }

        this.backPressedOnce = true;
        toast.show();

        // Disarms the double-press after 3000 ms, so a later press starts the sequence over.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 3000);
    }

    /**
     * Animates the intro over 400 ms. show=true moves the intro up by its full height while the
     * search area rises from half that height into place, then sets the intro to GONE. show=false
     * makes the intro visible and slides it down from -introHeight to 0, leaving the search area
     * where it is.
     */
    void slideIntro(final boolean show) {
        if (isIntroAnimating) {
            return;
        }

        final View introView = findViewById(R.id.linearlayout_fenroza_intro);
        final View mcpView = findViewById(R.id.linearlayout_mcp);

        // The height is captured once, before the first slide sets the intro to GONE, because a
        // gone view later measures 0 and the slide back would then not move.
        if (introHeight == 0) {
            introHeight = introView.getHeight();
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();

                // With introHeight 600 at value 0.5, showing puts the intro at -300 and the search
                // area at 150. Hiding also puts the intro at -300, on its way from -600 to 0.
                if (show) {
                    introView.setTranslationY(-value * introHeight);
                } else {
                    introView.setTranslationY((value-1) * introHeight);
                }

                if (show) {
                    mcpView.setTranslationY((1 - value) * introHeight/2);
                }
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isIntroAnimating = true;
                if (!show) {
                    introView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isIntroAnimating = false;
                if (show) {
                    introView.setVisibility(View.GONE);
                }
                // Set only at the end, so a back press during the slide still sees the earlier
                // state.
                isIntroHidden = show;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        searchEditText.setCursorVisible(true);
    }

    /**
     * Sets the post button's enabled state and gives it matching text color, icon and background.
     * When skipEnabled, the skip link does the opposite: it is invisible while posting is possible
     * and visible otherwise.
     */
    void setPostActionEnabled(boolean isEnabled) {
        postActionView.setEnabled(isEnabled);
        if (isEnabled) {
            postActionText.setTextColor(Color.parseColor("#ffffff"));
            postActionIcon.setImageResource(R.drawable.next_button_white);
            postActionView.setBackgroundResource(R.drawable.curved_edge_pink_2dp);
        } else {
            postActionText.setTextColor(Color.parseColor("#d1d1d1"));
            postActionIcon.setImageResource(R.drawable.next_button_lightgrey);
            postActionView.setBackgroundResource(R.drawable.curved_edge_f5f5f5_2dp);
        }

        if (skipEnabled) {
            if (isEnabled) {
                skipView.setVisibility(View.INVISIBLE);
            } else {
                skipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing for queries under three trimmed characters. Otherwise it records the topic,
     * empties and hides the suggestions, writes the query back into the field and chooses the
     * category by topic title: Music, Movies and Books map to their own categories and any other
     * title maps to BING. Without a topic no search runs.
     */
    private void performSearch(String query) {
        if (query.trim().length() >= 3) {
            this.lastSearchedTopic = this.selectedTopic;
            FenrozaApp.getInstance();
            // Set before setText below so the search watcher, which sees this flag, sends no
            // auto-suggest request for the text written back into the field. The flag is cleared
            // when one of the result callbacks in searchResultsFetcher's listener runs, or at
            // once when no topic is selected.
            this.searchInProgress = true;
            // The adapter is emptied rather than detached, so the next suggest reply can refill it
            // in place.
            if (this.autoSuggestAdapter != null) {
                JsonArray jsonArray = new JsonArray();
                this.autoSuggestAdapter.update(jsonArray, "");
                this.autoSuggestAdapter.notifyDataSetChanged();
            }
            this.autoSuggestContainer.setVisibility(View.GONE);
            this.searchEditText.setText(query);
            this.hideKeyboard();
            if (this.selectedTopic != null) {
                // The switch uses the topic's display title, while the topic listener uses
                // uniqueId.
                switch (this.selectedTopic.title) {
                    case "Music":
                        this.searchResultsFetcher.search(query, SearchCategory.MUSIC);
                        break;
                    case "Movies":
                        this.searchResultsFetcher.search(query, SearchCategory.MOVIE);
                        break;
                    case "Books":
                        this.searchResultsFetcher.search(query, SearchCategory.BOOKS);
                        break;
                    default:
                        this.searchResultsFetcher.search(query, SearchCategory.BING);
                        this.setLoading(true);
                        break;
                }
            } else {
                this.searchInProgress = false;
            }
            // The spinner stays on for any search that was sent, until a result callback turns it
            // off. With no topic it is turned off.
            this.setLoading(this.selectedTopic != null);
        }
    }

    /**
     * Switches to the preview by hiding results, suggestions and search, showing the
     * selected-result view, enabling posting and focusing the description with the keyboard open.
     * Callers bind the preview content themselves, some before calling this and some after.
     */
    void showSelectedResult() {
        resultsContainer.setVisibility(View.GONE);
        autoSuggestContainer.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        selectedResultView.setVisibility(View.VISIBLE);
        setPostActionEnabled(true);
        postEditText.requestFocus();
        showKeyboard(postEditText);
    }

    /**
     * Looks up the progress bar on first use, with an id from the com.facebook R class, and tints
     * it once. Later calls only toggle its visibility.
     */
    void setLoading(boolean isLoading) {
        if (progressBar == null) {
            progressBar = ((ProgressBar) findViewById(com.facebook.R.id.progress_bar));
            ViewUtils.tintProgressBar(this, progressBar);
        }
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void invalidSessionEvent(InvalidSessionEvent event) {
        AppPrefs.logout(this);
    }

    /**
     * A null payload from bitmapToBase64 only shows an error toast. Otherwise posting is disabled
     * while the upload runs. Every outcome re-enables posting, but only a passing reply replaces
     * imageUrl with the returned image_url.
     */
    private void uploadImage(String imageData) {
        if (imageData == null) {
            Toast.makeText(this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        isUploading = true;
        setPostActionEnabled(false);
        FenrozaApiClient.getApi().uploadImage("POST", imageData,
                new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            isUploading = false;
                            imageUrl = apiResponse.getAsJsonObject().get("image_url").getAsString();

                            setPostActionEnabled(true);
                        } else {
                            isUploading = false;
                            setPostActionEnabled(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isUploading = false;
                        Toast.makeText(MCPActivity.this, "failed + " + error.toString(), Toast.LENGTH_SHORT).show();
                        setPostActionEnabled(true);
                    }
                });
    }

    /**
     * Marks onboarding done in preferences, then opens the home tabs on the tab stored in
     * KEY_NEW_USER_LANDING_SCREEN. A non-numeric value falls back to tab 0. Finishing leads to
     * onStop, which sends the final flowState.
     */
    void onStartHome() {
        AppPrefs.editor.putBoolean("KEY_IS_POST_CREATED", true);
        AppPrefs.editor.putBoolean("is_onboarded", true);
        // Commits the two flags before markOnboarded and before the next screen starts.
        AppPrefs.editor.commit();
        AppPrefs.markOnboarded(MCPActivity.this);
        int tabPos = 0;
        try {
            tabPos = Integer.parseInt(AppPrefs.getPreferences().getString("KEY_NEW_USER_LANDING_SCREEN", "0"));
        } catch (Exception e) {
        }
        Intent intent = new Intent(MCPActivity.this, HomeTabScreenActivity.class);
        intent.putExtra("app_start_flag", true);
        intent.putExtra("NEW_USER_FLAG", true);
        intent.putExtra("keyWhichTab", tabPos);
        startActivity(intent);
        finish();
        // Called after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
