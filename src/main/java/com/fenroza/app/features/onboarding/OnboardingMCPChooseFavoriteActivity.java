/*
 * Runs the onboarding screen where a new user picks one favourite item (movie, TV show, song,
 * travel destination or dish) for the category chosen from their stored interests. onCreate wires
 * the views, reads the saved interest list and calls setupInterest. setupInterest fixes the
 * `interest` id, the texts, and whether a four-option grid or only the search box is offered.
 * Typed text of three or more characters fetches live suggestions into resultsList. A picked
 * suggestion, a submitted query or a grid tap opens OnboardingMCPPostActivity with the chosen
 * image and title, and the resultsDisabled flag lets only one result launch it until the screen
 * resumes.
 */
package com.fenroza.app.features.onboarding;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.ApiClients;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AutoSuggestAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.SearchCategory;
import com.fenroza.app.SearchResultsFetcher;
import com.fenroza.app.SessionState;
import android.support.v4.app.ActivityOptionsCompat;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.TenorGifData;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.google.gson.JsonIOException;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity for the favourite-pick step; it holds the view references and search state that its
 * anonymous listeners, OptionGridAdapter and CustomEditText read and write.
 */
public class OnboardingMCPChooseFavoriteActivity extends MainActivity {

    /**
     * Set to true by setupInterest in the branches that hide the option grid, so CustomEditText's
     * delayed task does not show the grid again. It is static, so it keeps its value across
     * instances of this activity in the same process.
     */
    private static boolean movieSelected = false;
    /**
     * Name of the last user action on this screen, replaced as the user skips, searches or picks;
     * onStop saves whatever value it holds at that moment.
     */
    String screenName = "MCP_Choose_Favourite_Screen";
    OverlappingQueueLayout peopleQueue;
    ObservableRecyclerView resultsList;
    AutoSuggestAdapter suggestionAdapter;
    String searchQuery;
    String searchTitle;
    FenrozaLoaderView loaderView;
    SearchResultsFetcher searchFetcher;
    TextView skipButton;
    /**
     * Category id chosen by setupInterest; each branch there assigns it. performSearch maps it to
     * a SearchCategory, and it is passed on as the "interest" extra to the post screen.
     */
    public String interest;
    /**
     * Set once the first result from the fetcher has launched the post screen, so later callbacks
     * return early; onResume clears it.
     */
    private boolean resultsDisabled;
    CustomEditText searchEdit;
    private TextView subtitleText;
    TextView helperText;
    /**
     * Saved interest objects read from preferences; each is expected to carry an "id" that
     * setupInterest compares as JSON text.
     */
    private JsonArray favoriteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_create_post);
        final GridView gridView = (GridView) findViewById(R.id.grid);
        gridView.setHorizontalSpacing(PixelUtils.toPixels(getApplicationContext(), 12));
        gridView.setVerticalSpacing(PixelUtils.toPixels(getApplicationContext(), 12));
        final TextView myTitle = (TextView) findViewById(R.id.tv_header_title);
        final View myProgress = findViewById(R.id.progress);
        final ViewGroup container = (ViewGroup) findViewById(R.id.container_mcp);
        helperText = (TextView) findViewById(R.id.caption);
        // Enabling APPEARING, DISAPPEARING and CHANGING makes the container animate the many
        // visibility changes this screen makes to its children.
        final LayoutTransition transition = container.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        final ImageView myIcon = (ImageView) findViewById(R.id.iv_header_icon);
        // Target size for the progress bar, 300 by 2 as converted by PixelUtils.toPixels, applied
        // after a 600 ms delay so the change happens after the screen has appeared.
        final LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(
                PixelUtils.toPixels(getApplicationContext(), 300), PixelUtils.toPixels(getApplicationContext(), 2));
        progressLayoutParams.gravity = Gravity.START;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myProgress.setLayoutParams(progressLayoutParams);
            }
        }, 600);
        // A missing preference and a stored "[]" both give an empty array. Any other text is
        // parsed as a JSON array, which throws if the stored text is not one.
        SharedPreferences listPrefs = AppPrefs.getPreferences();
        String list = listPrefs.getString("KEY_MY_PREF_LIST_SORTED_JSON_V3", "[]");

        if (list.equals("[]")) {
            favoriteList = new JsonArray();
        } else {
            new JsonParser();
            JsonArray element = JsonParser.parseString(list).getAsJsonArray();
            favoriteList = element;
        }
        loaderView = (FenrozaLoaderView) findViewById(R.id.loader);
        resultsList = (ObservableRecyclerView) findViewById(R.id.listview_search_results);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setNestedScrollingEnabled(false);
        // Avatar row; the place id decides which of the two SessionState avatar arrays feeds it,
        // and showFriendBubbles shuffles and inflates them.
        peopleQueue = (OverlappingQueueLayout) findViewById(R.id.people_list);
        peopleQueue.setOverlap(0);
        peopleQueue.setMaxItemCount(5);
        SharedPreferences prefs = AppPrefs.getPreferences();
        String placeId = prefs.getString("KEY_COUNTRY_PLACE_ID", "");
        if (placeId.equals("2914")) {
            JsonArray photos = SessionState.avatarUrls;
            showFriendBubbles(photos);
        } else {
            JsonArray photos = SessionState.avatarUrlsAlt;
            showFriendBubbles(photos);
        }
        Handler handler1 = new Handler();

        skipButton = (TextView) findViewById(R.id.skip_button);
        // The skip button appears only after 3000 ms, and only when KEY_SHOW_MCP_SKIP is stored as
        // true.
        handler1.postDelayed(new Runnable(){
            @Override
            public void run() {
                SharedPreferences prefs = AppPrefs.getPreferences();
                boolean show_skip =  prefs.getBoolean("KEY_SHOW_MCP_SKIP", false);
                if (show_skip == true) {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
        skipButton.setTypeface(Typeface.DEFAULT_BOLD);
        subtitleText = (TextView) findViewById(R.id.text_container);

        // Skipping goes straight to the home tabs as a new user, finishes this screen and slides
        // it out to the left.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenName = "MCP_Skip_Choose_Favourite";
                FenrozaApp.logEvent("MCP_Skip_Choose_Favourite");
                FenrozaApp.flushEvents();
                // The landing tab index is stored as a string; if it is missing it becomes "0",
                // and if parsing fails mcpSelectedLanding stays 0, so the first tab opens.
                int mcpSelectedLanding=0;
                try {
                    mcpSelectedLanding = Integer.parseInt(AppPrefs.getPreferences().getString("KEY_NEW_USER_LANDING_SCREEN", "0"));
                } catch (Exception e) {}
                Intent intent = new Intent(getApplicationContext(), HomeTabScreenActivity.class);
                intent.putExtra("app_start_flag", true);
                intent.putExtra("NEW_USER_FLAG", true);
                intent.putExtra("keyWhichTab", mcpSelectedLanding);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Each of the three callbacks uses only the first result. An empty list hides the loader
        // and shows a toast without launching anything.
        searchFetcher = new SearchResultsFetcher(new SearchResultsFetcher.SearchResultsListener() {
            @Override
            public void onImageResults(List<BingImageData> results) {
                if (resultsDisabled) {
                    return;
                }

                if (results.size() != 0) {
                    BingImageData result = results.get(0);
                    Intent intent = new Intent(getApplicationContext(), OnboardingMCPPostActivity.class);

                    // The flag is set before startActivity, so any further callback in this cycle
                    // is ignored until onResume resets it.
                    resultsDisabled = true;
                    loaderView.setVisibility(View.GONE);
                    intent.putExtra("image", result.imageurl);
                    // searchTitle is assigned only when a suggestion is clicked; after a
                    // keyboard-submitted search it still holds an earlier click's text or null.
                    intent.putExtra("title", searchTitle);
                    intent.putExtra("interest", interest);
                    intent.putExtra("search", searchQuery);
                    startActivity(intent);
                } else {
                    loaderView.setVisibility(View.GONE);
                    FenrozaApp.showToast(getApplicationContext(), "Search for something which belongs to this planet!");
                }

            }

            @Override
            public void onGifResults(List<TenorGifData> results) {


                if (resultsDisabled) {
                    return;
                }

                if (results.size() != 0) {
                    TenorGifData result = results.get(0);
                    Intent intent = new Intent(getApplicationContext(), OnboardingMCPPostActivity.class);

                    resultsDisabled = true;
                    loaderView.setVisibility(View.GONE);
                    intent.putExtra("image", result.tinygifUrl);
                    intent.putExtra("title", searchTitle);
                    intent.putExtra("interest", interest);
                    intent.putExtra("search", searchQuery);
                    startActivity(intent);
                } else {
                    loaderView.setVisibility(View.GONE);
                    FenrozaApp.showToast(getApplicationContext(), "Search for something which belongs to this planet!");
                }

            }
            @Override
            public void onMcpResults(List<MCPResultItemData> results) {
                if (resultsDisabled) {
                    return;
                }

                if (results.size() != 0) {
                    MCPResultItemData result = results.get(0);
                    Intent intent = new Intent(getApplicationContext(), OnboardingMCPPostActivity.class);

                    // For interest "86" the larger thumbnail is sent; every other category uses
                    // the normal one.
                    if(interest.equalsIgnoreCase("86")){
                        intent.putExtra("image", result.thumbNailLarge);
                    } else {
                        intent.putExtra("image", result.thumbNail);
                    }
                    resultsDisabled = true;
                    loaderView.setVisibility(View.GONE);
                    // The whole result item is serialized with Gson as the "mcp" extra. Unlike the
                    // image and gif paths, the title comes from the result rather than from
                    // searchTitle.
                    intent.putExtra("mcp", new Gson().toJson(result));
                    intent.putExtra("title", result.title);
                    intent.putExtra("interest", interest);
                    intent.putExtra("search", searchQuery);
                    startActivity(intent);
                } else {
                    loaderView.setVisibility(View.GONE);
                    FenrozaApp.showToast(getApplicationContext(), "Search for something which belongs to this planet!");
                }
            }
        });

        searchEdit = (CustomEditText) findViewById(R.id.edittext_search);
        // Gives the edit text the top view of its own hierarchy so its delayed task can find the
        // grid, skip button and result list. This call has to come before any key event reaches
        // onKeyPreIme.
        searchEdit.setRootView(searchEdit.getRootView());
        // Gaining focus or being clicked hides the option grid to make room for suggestions.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (hasFocus) {
                    GridView gridView2=(GridView) findViewById(R.id.grid);
                    gridView2.setVisibility(View.GONE);

                }
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridView gridView1=(GridView) findViewById(R.id.grid);
                gridView1.setVisibility(View.GONE);
                SharedPreferences prefss = AppPrefs.getPreferences();
                prefss.getBoolean("KEY_SHOW_MCP_SKIP", false);
            }
        });

        // Each text change stores the trimmed text in searchQuery and, from three characters up,
        // asks the suggestion API for matches.
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                final String search = s.toString().trim();
                searchQuery=search;
                // Example: "ab" hides the suggestion list and stops; "abc" updates an existing
                // adapter's highlight text and sends a request for "abc".
                if (search.length() >= 3) {
                    if (suggestionAdapter != null) {
                        suggestionAdapter.searchText = search;
                        suggestionAdapter.notifyDataSetChanged();
                    }
                } else {
                    resultsList.setVisibility(View.GONE);

                    return;
                }
                ApiClients.getGoogleSuggestApi().search(search, new Callback() {

                    @Override
                    public void success(Object o, Response response) {
                        // The response is read as an array whose element 0 is the query it answers
                        // and element 1 is an array of suggestion strings. Any other shape throws,
                        // and the catch reports it.
                        final ApiResponse resp = (ApiResponse) o;
                        try {
                            JsonArray array = resp.getAsJsonArray();

                            // Drop suggestions that belong to an older query
                            if (!array.get(0).getAsString().equals(searchQuery)) {
                                return;
                            }
                            // Built as two elements, the current query followed by the nested
                            // suggestion array, when there are any suggestions; otherwise it stays
                            // empty and the helper text is shown instead of the list.
                            JsonArray suggestions = new JsonArray();
                            if (((JsonArray) array.get(1)).size() > 0) {
                                suggestions.add(new JsonPrimitive(searchQuery));
                                suggestions.add((JsonArray) array.get(1));

                                resultsList.setVisibility(View.VISIBLE);
                                helperText.setVisibility(View.GONE);

                            } else {
                                resultsList.setVisibility(View.GONE);
                                helperText.setVisibility(View.VISIBLE);
                            }

                            // The adapter is created on the first response and reused afterwards.
                            // A non-empty suggestion set passes the query for highlighting, and an
                            // empty one passes "".
                            suggestionAdapter = (AutoSuggestAdapter) resultsList.getAdapter();
                            if (suggestionAdapter == null) {
                                suggestionAdapter = new AutoSuggestAdapter(getApplicationContext(), searchQuery, suggestions, new AutoSuggestAdapter.AutoSuggestListener() {
                                    @Override
                                    public void onSuggestionClicked(String text) {
                                        // Clicking a suggestion records it as searchTitle, shows
                                        // the loader, hides the skip button, puts the text in the
                                        // box and starts the search. Setting the text also fires
                                        // the text watcher again.
                                        searchTitle=text;
                                        loaderView.setVisibility(View.VISIBLE);
                                        TextView skipButtonHi = (TextView) findViewById(R.id.skip_button);
                                        skipButtonHi.setVisibility(View.GONE);
                                        FenrozaApp.logEvent("MCP_Picked_AutoSuggestResult");
                                        FenrozaApp.flushEvents();
                                        screenName = "MCP_Picked_AutoSuggestResult";
                                        searchEdit.setText(text);
                                        performSearch(text);
                                    }
                                });
                                resultsList.setAdapter(suggestionAdapter);
                            } else {
                                suggestionAdapter.update(suggestions, suggestions.size() > 0 ? searchQuery : "");
                                suggestionAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            // Every exception from parsing or updating the suggestions is reported
                            // under this fixed key instead of crashing the callback.
                            FenrozaApiClient.reportIssue("CREATE_POST_RECO_AUTO_COMPLETE_FAIL",
                                    e.getLocalizedMessage());
                        }
                    }

                    // A failed suggestion request only hides the list; the typed text stays in the
                    // box.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        resultsList.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Runs after the listeners are wired and before setInterest below, which copies the
        // interest value this call assigns.
        setupInterest(gridView, myTitle, myIcon, favoriteList);

        // The IME Done action and a hardware Enter key both search for the trimmed text. Only the
        // Enter path shows the loader, and only for three or more characters.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    FenrozaApp.flushEvents();
                    FenrozaApp.logEvent("MCP_Search");
                    searchQuery =searchEdit.getText().toString().trim();
                    String search =searchEdit.getText().toString().trim();
                    performSearch(search);
                    screenName = "MCP_Search";
                    FenrozaApp.showToast(getApplicationContext(), "Searching..");
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchQuery =searchEdit.getText().toString().trim();
                    String search =searchEdit.getText().toString().trim();
                    performSearch(search);
                    FenrozaApp.showToast(getApplicationContext(), "Searching..");
                    if (search.length() >= 3) {
                        loaderView.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Copies the current interest into the edit text. Later changes to the field are not seen
        // by it.
        searchEdit.setInterest(interest);
    }

    /**
     * Queries shorter than three characters after trimming do nothing. Otherwise it resets the app
     * search state, empties the suggestion list, hides the keyboard and dispatches by interest id:
     * "86" music, "17" movie, "27" TV show, "4" food, "88" travel. Any other id dispatches no
     * search.
     */
    private void performSearch(String search) {
        if (search.trim().length() < 3) {
            return;
        }
        FenrozaApp.resetSearchState();
        if (suggestionAdapter != null) {
            suggestionAdapter.update(new JsonArray(), "");
            suggestionAdapter.notifyDataSetChanged();
        }
        hideKeyboard();
        if(interest.equalsIgnoreCase("86")){
            searchFetcher.search(search, SearchCategory.MUSIC);
        } else if  (interest.equalsIgnoreCase("17")) {
            searchFetcher.search(search, SearchCategory.MOVIE);
        } else if (interest.equalsIgnoreCase("27")){
            searchFetcher.search(search, SearchCategory.TVSHOW);
        } else if (interest.equalsIgnoreCase("4")){
            searchFetcher.search(search, SearchCategory.FOOD);
        } else if (interest.equalsIgnoreCase("88")){
            searchFetcher.search(search, SearchCategory.TRAVEL);
        }
    }

    /**
     * Search box that, for the TV and movie interests, restores the grid, skip button and result
     * list shortly after a key event arrives before the IME handles it. Both setRootView and
     * setInterest have to be called before such events arrive.
     */
    public static class CustomEditText extends android.support.v7.widget.AppCompatEditText {
        TextView skipButton;
        CustomEditText rootSearchEdit;
        String interest;
        /**
         * Fires for every key event offered before the IME, down and up alike. The 300 ms delay
         * lets the keyboard finish closing before views are shown again.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if ((interest.equals("27")) || (interest.equals("17"))) {
                handler.postDelayed(hideGridTask, 300);
            }
            return super.onKeyPreIme(keyCode, event);
        }

        private void setInterest(String interest){
            this.interest=interest;
        }

        /**
         * Created when the view is constructed, so the task runs on that thread's looper.
         */
        Handler handler = new Handler();
        /**
         * Restores the grid unless movieSelected is set, shows the skip button if the preference
         * allows it, and hides the suggestion list. It finds all three through rootView.
         */
        Runnable hideGridTask = new Runnable() {
            @Override
            public void run() {
                GridView gridView=(GridView) rootView.findViewById(R.id.grid);
                if (!movieSelected) {
                    gridView.setVisibility(View.VISIBLE);
                }
                skipButton=(TextView) rootView.findViewById(R.id.skip_button);
                SharedPreferences prefs = AppPrefs.getPreferences();
                boolean show_skip =  prefs.getBoolean("KEY_SHOW_MCP_SKIP", false);
                if (show_skip == true) {
                        skipButton.setVisibility(View.VISIBLE);

                }
                ObservableRecyclerView listView=(ObservableRecyclerView) rootView.findViewById(R.id.listview_search_results);
                listView.setVisibility(View.GONE);

            }
        };

        View rootView;
        public CustomEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        /**
         * Also looks up the view with id edittext_search under the given root and keeps it in
         * rootSearchEdit.
         */
        public void setRootView(View rootView) {
            this.rootView=rootView;
            rootSearchEdit=(CustomEditText) this.rootView.findViewById(R.id.edittext_search);
        }

    }

    /**
     * Records the last action name under "LOGIN" each time the screen stops, including when it
     * moves on to the post or home screens.
     */
    @Override
    public void onStop () {
        super.onStop();

        UserDropHelper.saveUserDropScreen(this, "LOGIN", screenName);
    }

    /**
     * Returning from the post screen re-enables result handling and hides the loader, so a new
     * search can launch again.
     */
    @Override
    public void onResume() {
        super.onResume();
        resultsDisabled = false;
        loaderView.setVisibility(View.GONE);
    }

    /**
     * Clears the avatar row, shuffles the given array and adds one bubble for each of up to seven
     * entries. Each entry must be an object with a "profile_picture" string.
     */
    private void showFriendBubbles(JsonArray photos) {
        ArrayList<String> photoUrls = new ArrayList<>();
        peopleQueue.removeAllViews();
        // shuffle reorders the passed array itself, so the SessionState array ends up in the
        // shuffled order too.
        photos= shuffle(photos);
        for (int i=0 ; i < Math.min(photos.size(), 7) ; i++) {
            JsonObject userObj = (JsonObject) photos.get(i);
            String photo = userObj.getAsJsonPrimitive("profile_picture").getAsString();
            photoUrls.add(photo);
        }

        for (String url : photoUrls) {
            // A fresh bubble view is inflated for each URL, given a border width of 2 and added
            // before its image starts loading.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_request_user_bubble, null);
            CircularImageView imageView = (CircularImageView) v.findViewById(R.id.user_pic);
            imageView.setBorderWidth(2);
            peopleQueue.addView(v);
            ImageUtils.loadUrlSafe(getApplicationContext(), url, imageView);
        }
    }

    /**
     * Picks one category from the saved interests in a fixed priority order: movies "17", TV "27",
     * music "86", travel "88", food "4", then movies as the fallback. It sets the hint, subtitle,
     * title, icon and interest to match. A grid of options is offered only when a facebook_id is
     * stored and the matching SessionState cache has at least two entries; otherwise the grid is
     * hidden for typed search only.
     */
    private void setupInterest(final GridView gridView, final TextView myTitle, final ImageView myIcon, JsonArray userInterests) {
        ArrayList<String> userInterestsStr = new ArrayList<String>();
        Spanned bufferHintMovies = Html.fromHtml("<font><b>Search for your favorite Movie</b></font>");
        Spanned bufferHintMusic = Html.fromHtml("<font><b>Start typing your favorite Music</b></font>");
        Spanned bufferHintTravel = Html.fromHtml("<font><b>Start typing favorite travel destination?</b></font>");
        Spanned bufferHintFood = Html.fromHtml("<font>Start typing your favorite dish?</b></font>");
        Spanned bufferHintTV = Html.fromHtml("<font><b>Search for your favorite TV Show</b></font>");
        Spanned tvSubTitle = Html.fromHtml("<font>and <b>32,529 more</b> like <b>TV Shows</b></font>");
        Spanned musicSubTitle = Html.fromHtml("<font>and <b>30,023 more</b> like <b>Music</b></font>");
        Spanned foodSubTitle = Html.fromHtml("<font>and <b>28,973 more</b> like <b>Food</b></font>");
        Spanned movieSubTitle = Html.fromHtml("<font>and <b>33,500 more</b> like <b>Movies</b></font>");
        Spanned travelSubTitle = Html.fromHtml("<font>and <b>27,523 more</b> like <b>Travel</b></font>");
        SharedPreferences prefs =  AppPrefs.getPreferences();
        // A non-empty stored facebook_id is what allows the option grid to be used.
        String fbId =   prefs.getString("facebook_id","");
        boolean fbFlag = fbId.length() > 0;
        for (int i=0 ; i < userInterests.size();i++) {
            JsonObject interest = userInterests.get(i).getAsJsonObject();
            // toString gives the JSON text of the id, so a numeric id 17 becomes "17" and matches
            // below, while a string id would keep its quotes.
            String interestStr = interest.get("id").toString();
            userInterestsStr.add(interestStr);
        }
        // Movie interest: with a stored facebook_id and at least two cached movies, the movie grid
        // is offered. Otherwise the lower-priority interests are tried in order.
        if (userInterestsStr.contains("17")) {
            if (fbFlag) {
                JsonArray staleMovies = SessionState.staleCache;
                if (staleMovies.size() >= 2 ){
                    searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                    subtitleText.setText(movieSubTitle);
                    myTitle.setText("Pick your favorite movie among these");
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                    interest = "17";
                    gridView.setAdapter(new OptionGridAdapter(staleMovies));
                } else if (userInterestsStr.contains("27")){
                    JsonArray tvShows = SessionState.tempCache;
                    if (tvShows.size() >= 2) {
                        searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                        subtitleText.setText(tvSubTitle);
                        myTitle.setText("Pick your favorite TV show among these");
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_tv, myIcon);
                        interest = "27";
                        gridView.setAdapter(new OptionGridAdapter(tvShows));
                    } else if (userInterestsStr.contains("86")) {
                        searchEdit.setHint(bufferHintMusic);
                        searchEdit.setHint("Start typing your favorite Music");
                        subtitleText.setText(musicSubTitle);
                        myTitle.setText("Your favorite song?");
                        interest = "86";
                        helperText.setVisibility(View.VISIBLE);
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.music_mcp, myIcon);
                        gridView.setVisibility(View.GONE);
                    } else if (userInterestsStr.contains("88")) {
                        searchEdit.setHint(bufferHintTravel);
                        subtitleText.setText(travelSubTitle);
                        helperText.setVisibility(View.VISIBLE);
                        myTitle.setText("Your favorite travel destination?");
                        interest = "88";
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_travel, myIcon);
                        gridView.setVisibility(View.GONE);
                    } else if (userInterestsStr.contains("4")) {
                        searchEdit.setHint(bufferHintFood);
                        subtitleText.setText(foodSubTitle);
                        helperText.setVisibility(View.VISIBLE);
                        myTitle.setText("Your favorite dish?");
                        interest = "4";
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_food, myIcon);
                        gridView.setVisibility(View.GONE);
                    } else {
                        searchEdit.setHint(bufferHintMovies);
                        subtitleText.setText(movieSubTitle);
                        myTitle.setText("Your all-time favorite movie?");
                        interest = "17";
                        movieSelected = true;
                        helperText.setVisibility(View.VISIBLE);
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                        gridView.setVisibility(View.GONE);
                    }
                } else if (userInterestsStr.contains("86")) {
                    searchEdit.setHint(bufferHintMusic);
                    subtitleText.setText(musicSubTitle);
                    myTitle.setText("Your favorite song?");
                    interest = "86";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.music_mcp, myIcon);
                    gridView.setVisibility(View.GONE);
                } else if (userInterestsStr.contains("88")) {
                    searchEdit.setHint(bufferHintTravel);
                    subtitleText.setText("and 27,523 more like Travel");
                    myTitle.setText("Your favorite travel destination?");
                    interest = "88";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_travel, myIcon);
                    gridView.setVisibility(View.GONE);
                } else if (userInterestsStr.contains("4")) {
                    searchEdit.setHint(bufferHintFood);
                    subtitleText.setText(foodSubTitle);
                    myTitle.setText("Your favorite dish?");
                    interest = "4";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_food, myIcon);
                    gridView.setVisibility(View.GONE);
                } else {
                    if (staleMovies.size() <2 ) {
                        searchEdit.setHint(bufferHintMovies);
                        subtitleText.setText(movieSubTitle);
                        myTitle.setText("Your all-time favorite movie?");
                        interest = "17";
                        helperText.setVisibility(View.VISIBLE);
                        movieSelected = true;
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                        gridView.setVisibility(View.GONE);
                    } else {
                        searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                        subtitleText.setText(movieSubTitle);
                        myTitle.setText("Pick your favorite movie among these");
                        interest = "17";
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                        gridView.setAdapter(new OptionGridAdapter(staleMovies));
                    }
                }
            } else {
                searchEdit.setHint(bufferHintMovies);
                subtitleText.setText(movieSubTitle);
                myTitle.setText("Your all-time favorite movie?");
                interest = "17";
                helperText.setVisibility(View.VISIBLE);
                movieSelected = true;
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                gridView.setVisibility(View.GONE);
            }
        } else if (userInterestsStr.contains("27")) {
            JsonArray tvShows = SessionState.tempCache;
            if (fbFlag) {
                if (tvShows.size() >= 2) {
                    searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                    myTitle.setText("Pick your favorite TV show among these");
                    subtitleText.setText(tvSubTitle);
                    interest = "27";
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_tv, myIcon);
                    gridView.setAdapter(new OptionGridAdapter(tvShows));
                } else if (userInterestsStr.contains("86")) {
                    searchEdit.setHint(bufferHintMusic);
                    subtitleText.setText(musicSubTitle);
                    myTitle.setText("Your current favorite song?");
                    interest = "86";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.music_mcp, myIcon);
                    gridView.setVisibility(View.GONE);
                } else if (userInterestsStr.contains("88")) {
                    searchEdit.setHint(bufferHintTravel);
                    subtitleText.setText(travelSubTitle);
                    myTitle.setText("Your favorite travel destination?");
                    interest = "88";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_travel, myIcon);
                    gridView.setVisibility(View.GONE);
                } else if (userInterestsStr.contains("4")) {
                    searchEdit.setHint(bufferHintFood);
                    myTitle.setText("Your favorite dish?");
                    subtitleText.setText(foodSubTitle);
                    interest = "4";
                    helperText.setVisibility(View.VISIBLE);
                    ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_food, myIcon);
                    gridView.setVisibility(View.GONE);
                } else {
                    JsonArray staleMovies = SessionState.staleCache;
                    if (staleMovies.size() <2 ) {
                        searchEdit.setHint(bufferHintMovies);
                        subtitleText.setText(movieSubTitle);
                        myTitle.setText("Your all-time favorite movie?");
                        interest = "17";
                        helperText.setVisibility(View.VISIBLE);
                        movieSelected = true;
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                        gridView.setVisibility(View.GONE);
                    } else {
                        searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                        subtitleText.setText(movieSubTitle);
                        myTitle.setText("Pick your favorite movie among these");
                        interest = "17";
                        ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                        gridView.setAdapter(new OptionGridAdapter(staleMovies));
                    }
                }
            } else {
                searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                myTitle.setText("Your all-time favorite TV show?");
                subtitleText.setText(tvSubTitle);
                movieSelected = true;
                helperText.setVisibility(View.VISIBLE);
                interest = "27";
                gridView.setVisibility(View.GONE);
            }

        } else if (userInterestsStr.contains("86")) {
            searchEdit.setHint(bufferHintMusic);
            subtitleText.setText(musicSubTitle);
            myTitle.setText("Your current favorite song?");
            interest = "86";
            helperText.setVisibility(View.VISIBLE);
            ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.music_mcp, myIcon);
            gridView.setVisibility(View.GONE);
        } else if (userInterestsStr.contains("88")) {
            searchEdit.setHint(bufferHintTravel);
            subtitleText.setText(travelSubTitle);
            helperText.setVisibility(View.VISIBLE);
            myTitle.setText("Your favorite travel destination?");
            interest = "88";
            ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_travel, myIcon);
            gridView.setVisibility(View.GONE);
        } else if (userInterestsStr.contains("4")) {
            searchEdit.setHint(bufferHintFood);
            subtitleText.setText(foodSubTitle);
            myTitle.setText("Your favorite dish?");
            interest = "4";
            helperText.setVisibility(View.VISIBLE);
            ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_food, myIcon);
            gridView.setVisibility(View.GONE);
        } else {
            JsonArray staleMovies = SessionState.staleCache;
            if (staleMovies.size() <2 ) {
                searchEdit.setHint(bufferHintMovies);
                subtitleText.setText(movieSubTitle);
                myTitle.setText("Your all-time favorite movie?");
                interest = "17";
                helperText.setVisibility(View.VISIBLE);
                movieSelected = true;
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                gridView.setVisibility(View.GONE);
            } else {
                searchEdit.setHint(Html.fromHtml("<font><b>Search..</b></font>"));
                subtitleText.setText(movieSubTitle);
                myTitle.setText("Pick your favorite movie among these");
                interest = "17";
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, myIcon);
                gridView.setAdapter(new OptionGridAdapter(staleMovies));
            }
        }
    }
    /**
     * Grid adapter over a cached option list; each cell shows a name and an image, and tapping it
     * opens the post screen with that option.
     */
    final class OptionGridAdapter extends BaseAdapter {
        JsonArray allItems = new JsonArray();
        JsonArray visibleItems = new JsonArray();

        /**
         * Keeps the first four items as visibleItems; for example, six items show four cells and
         * two items show two. allItems keeps the full array.
         */
        private OptionGridAdapter(JsonArray allItems) {
            this.allItems = allItems;
            // Only the first four options are shown
            for (int i = 0; i < this.allItems.size();i++) {
                if (i<4) {
                    visibleItems.add(allItems.get(i));
                } else {
                    break;
                }
            }
        }
        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleItems.get(position);
        }

        /**
         * Every item reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new cell on each call without reusing convertView. Each item must be an
         * object with "name" and "imageUrl" string values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            gridView = inflater.inflate(R.layout.onboarding_grid_layout, parent, false);
            TextView title = (TextView) gridView.findViewById(R.id.title);
            final ImageView image = (ImageView) gridView.findViewById(R.id.image);
            // The values are JSON strings; strip the surrounding quotes
            int end =  visibleItems.get(position).getAsJsonObject().get("name").toString().length() - 1;
            title.setText(visibleItems.get(position).getAsJsonObject().get("name").toString().substring(1, end));
            int end1=  visibleItems.get(position).getAsJsonObject().get("imageUrl").toString().length() - 1;
            ImageUtils.loadUrlSafe(
                    getApplicationContext(),
                    visibleItems.get(position).getAsJsonObject().get("imageUrl").toString().substring(1, end1),
                    image);
            // A tap logs the pick and opens the post screen with the same stripped image URL and
            // name, plus the interest. No "search" extra is sent, and this activity stays open
            // underneath.
            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    FenrozaApp.logEvent("MCP_Picked_Option");
                    FenrozaApp.flushEvents();
                    screenName = "MCP_Picked_Option";
                    Intent intent = new Intent(getApplicationContext(), OnboardingMCPPostActivity.class);
                    intent.putExtra("image",  visibleItems.get(position).getAsJsonObject().get("imageUrl").toString().substring(1, end1));
                    intent.putExtra("title",  visibleItems.get(position).getAsJsonObject().get("name").toString().substring(1, end));
                    intent.putExtra("interest", interest);
                    // Shares the tapped cell's image under the transition name
                    // "simple_activity_transition", so the post screen can animate it into place.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(OnboardingMCPChooseFavoriteActivity.this, image, "simple_activity_transition");
                    startActivity(intent, options.toBundle());
                }
            });

            return gridView;
        }
    }

    /**
     * Shuffles the array in place by walking from the last index down and swapping each slot with
     * a random index at or below it, then returns the same array. Every element must be a
     * JsonObject, or getAsJsonObject throws.
     */
    private static JsonArray shuffle(JsonArray array) throws JsonIOException {
        final Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());
        for (int i = array.size() - 1; i >= 0; i--)
        {
            // nextInt(i + 1) gives 0..i; for example, with three items the first pass picks from
            // 0..2, and at i = 0 the slot is swapped with itself.
            int index = rnd.nextInt(i + 1);
            // Simple swap
            JsonObject temp = array.get(index).getAsJsonObject();
            array.set(index, array.get(i));
            array.set(i, temp);
        }
        return array;
    }

}
