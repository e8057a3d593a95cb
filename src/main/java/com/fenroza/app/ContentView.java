/*
 * Shows a people-discovery tab that lists users from a paged server call, with a filter popup for
 * picking a meetup suggestion and hometown, workplace and college toggles. setupViews wires the
 * views, restores saved filter values from preferences and starts the first fetch; after that,
 * scrolling near the end, retrying from the error page, applying the filter and the
 * change-criteria button all call getPeopleNetwork or getPeopleFilterNetwork, usually chosen by
 * whether any toggle is on. Both fetch methods share page, loading and endReached: page goes up
 * before each request and back down on failure, loading blocks overlapping requests, and
 * endReached stops paging until a reset sets page to 0 and clears it. Applying a filter also
 * empties the adapter and saves the choice to preferences.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.PulsarLayout;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.GetCollegeWorkHometownActivity;
import com.fenroza.app.features.peoplediscovery.PeopleFilterPopup;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tab view whose filter state lives in fields (meetupId, selectedMeetupName and the three
 * toggles); showFilter copies that state into the popup and onApply copies the popup's choice back
 * out. It also handles clicks for the header filter button and the change-criteria action.
 */
public final class ContentView extends BaseHomeTabView implements View.OnClickListener {
    RecyclerView recyclerView;
    PeopleAdapter adapter;
    PulsarLayout pulsarLayout;
    LinearLayout pulsarViewGroup;
    ImageView filterButton;
    PeopleDiscoveryHeader searchHeader;
    boolean tabIntroShown;
    TextView headerTitle;
    TextView messageView;
    private ImageView backButton;
    PeopleFilterPopup filterPopup;
    AnimatingScrollListener recyclerAnimator;
    private boolean animatingFilterIn;
    private boolean animatingFilterOut;
    private View backdropView;
    View endOwlView;
    View loadMoreView;
    Handler handler;
    /**
     * Set true by either failure callback and false by the unfiltered success callback.
     */
    protected boolean loadFailed = false;
    protected boolean pendingRetry = false;
    /**
     * Set true only by setEndOfResult when it adds the end footer; both fetch methods return early
     * while it is true, so paging stops until onApply or the change-criteria click sets it back to
     * false.
     */
    boolean endReached;
    /**
     * True from the moment a request is sent until its success or failure callback runs; a fetch
     * call made in between returns without touching page.
     */
    boolean loading;
    /**
     * Number of the last page requested. Each fetch adds one before calling the server, so after a
     * reset to 0 the next request asks for page 1, and a failure subtracts one again.
     */
    int page = 0;
    int age;
    LoadingPage loadingPage;
    private boolean useNewest = false;
    LinearLayout updateDetailsLayout;
    /**
     * The unfiltered call sends both the interest and location filters; the filtered call sends
     * only the location filter.
     */
    private String interestFilter = "all";
    private String locationFilter = "EVERYWHERE";
    private int filterDistance;
    /**
     * Id of the chosen suggestion as a string, or "-1" when none is chosen; setupViews reads it
     * from preferences and onApply writes it back.
     */
    private String meetupId;
    private String selectedMeetupName;
    /**
     * When any of these is true, paging and retry go through getPeopleFilterNetwork instead of
     * getPeopleNetwork.
     */
    private boolean filterHometown, filterCollege, filterWorkplace;
    /**
     * Decides which fetch setupViews runs first.
     */
    boolean initialFilter;
    /**
     * Passed only to the unfiltered call; both fetch methods reset it to false once the request
     * has been sent.
     */
    private boolean refreshRequested = false;
    private boolean hasSetupFilter;
    /**
     * Stores only the flags; setupViews later reads initialFilter to choose the first fetch and
     * the toggles to choose the paging endpoint.
     */
    public ContentView(Context context, boolean shouldGetFilteredCommunity, boolean filterHometown, boolean filterWorkplace, boolean filterCollege) {
        super(context);
        this.filterHometown = filterHometown;
        this.filterCollege = filterCollege;
        this.filterWorkplace = filterWorkplace;
        this.initialFilter = shouldGetFilteredCommunity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discover_people_tab;
    }

    @Override
    protected void setupViews(View v) {
        // Cleared so that the first request does not ask the server for a refresh.
        refreshRequested = false;

        updateDetailsLayout = (LinearLayout) v.findViewById(R.id.popup_update_details);
        headerTitle = (TextView) v.findViewById(R.id.headerTitle);
        Button updateDetails = (Button) v.findViewById(R.id.update_button);
        // The update-details banner shows when the saved hometown or college name is empty; its
        // button opens the screen that collects college, work and hometown.
        if (AppPrefs.getPreferences().getString("HOME_TOWN_NAME", "").isEmpty() ||
                AppPrefs.getPreferences().getString("college_name", "").isEmpty() || AppPrefs.getPreferences().getString("college_name", "").isEmpty()) {
            updateDetailsLayout.setVisibility(View.VISIBLE);
            updateDetails.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),
                            GetCollegeWorkHometownActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }
        this.pulsarViewGroup = (LinearLayout) this.findViewById(R.id.pulsar_layout_view_group);
        this.pulsarLayout = (PulsarLayout) this.findViewById(R.id.pulsar_layout);
        this.pulsarLayout.setInterpolator(2);
        // The pulse runs while the first page loads and is stopped by the success callbacks or
        // when the no-results view appears.
        this.pulsarLayout.startPulse();
        this.backButton = (ImageView) this.findViewById(R.id.back_action);
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Tapping the pulsar or the message under it opens the filter popup.
        this.pulsarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });
        this.messageView = (TextView) this.findViewById(R.id.message_view);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

        this.recyclerView = (RecyclerView) this.findViewById(R.id.list_view);
        // "All" is the name used when no suggestion is chosen; the loading message and the header
        // text both check for it.
        this.selectedMeetupName = "All";
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                LinearLayoutManager.VERTICAL, false));
        // Inflated once and reused; setEndOfResult adds it to the adapter as a second footer when
        // the last page arrives.
        endOwlView = LayoutInflater.from(this.getContext()).inflate(
                R.layout.people_list_end_owl_view, null);
        this.adapter = new PeopleAdapter(this.getContext(), new ArrayList<User>());

        // The fake header keeps an 8 dp gap above the first row; density turns dp into pixels, so
        // on a density-3.0 screen the minimum height is 24 px.
        View headerView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_fake_header, null);
        headerView.setMinimumHeight((int) (8 * getResources().getDisplayMetrics().density));
        adapter.addHeader(headerView);

        // The loader footer is added first, so the adapter has exactly one footer until the end
        // view is added; setEndOfResult depends on that count.
        loadMoreView = ViewUtils.createLoaderFooter(this.getContext());
        adapter.addFooter(loadMoreView);
        this.searchHeader = new PeopleDiscoveryHeader(this.getContext()) {
            @Override
            public void onHeaderAction() {
                showFilter();
            }
        };
        this.recyclerView.setAdapter(adapter);

        // Scrolling asks for more only when the list already holds users, so the first page always
        // comes from an explicit fetch call and not from the scroll listener.
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(
                (LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (adapter != null && adapter.users.size() > 0) {
                    if (filterHometown || filterCollege || filterWorkplace) {
                        getPeopleFilterNetwork();
                    } else {
                        getPeopleNetwork();
                    }
                }
            }
        });
        // Read with -1 as the default when no age has been saved.
        age = AppPrefs.getPreferences().getInt("age", -1);
        filterButton = (ImageView) this.findViewById(R.id.header_filter_discover);
        filterButton.setImageResource(R.drawable.new_people_filter_white);
        filterButton.setOnClickListener(this);
        this.findViewById(R.id.action_change_search_criteria).setOnClickListener(this);
        handler = new Handler();
        // Restores saved filter values, with defaults of "-1" for the meetup id and 100 for the
        // distance.
        hasSetupFilter = AppPrefs.getPreferences().getBoolean("KEY_HAS_USER_SETUP_PEOPLE_FILTER", false);
        AppPrefs.getPreferences().getInt("age", 25);
        meetupId = AppPrefs.getPreferences().getString("KEY_PEOPLE_FILTER_MEETUP_ID", "-1");
        filterDistance = AppPrefs.getPreferences().getInt("KEY_PEOPLE_FILTER_DISTANCE", 100);
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // Starts hidden; only the failure callbacks bring it back.
        loadingPage.hideLoading();
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // A failed fetch steps page back by one, so this retry asks for the same page again.
                loadingPage.setVisibility(GONE);
                pulsarViewGroup.setVisibility(VISIBLE);
                // Uses the same toggle test as paging, so a retry goes to the endpoint that
                // failed.
                if (filterHometown || filterCollege || filterWorkplace) {
                    getPeopleFilterNetwork();
                } else {
                    getPeopleNetwork();
                }
            }
        });

        tabIntroShown = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_DISCOVER", false);

        // Each animated item starts 120 px below its place and slides up to a translation of 0.
        recyclerAnimator = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public void setInitialState(View view, int direction) {
                view.setTranslationY(120);
            }

            @Override
            public void animateToState(View view, int state, ViewPropertyAnimator animation) {
                animation.translationY(0);
            }
        });
        backdropView = findViewById(R.id.framelayout_backdrop);
        // Kept GONE until showFilter slides it in.
        filterPopup = (PeopleFilterPopup) findViewById(R.id.people_filter_popup);
        filterPopup.setVisibility(View.GONE);
        filterPopup.setFilterActionListener(new PeopleFilterPopup.FilterActionListener() {

            @Override
            public void onApply(SuggestionToMeet suggestionToMeet, boolean hometownSelected, boolean workplaceSelected, boolean collegeSelected) {
                // Ask once for gender and birth date before a filter is applied
                boolean shouldContinue = true;
                String gender = AppPrefs.getPreferences().getString("gender", "");
                // The gender and birth-date dialog is offered only once: the shown flag is saved
                // before the dialog opens, and this apply is then dropped, so the user has to
                // apply again before the search runs.
                if (!AppPrefs.getPreferences().getBoolean("KEY_DOB_POPUP_SHOWN", false)) {
                    boolean dobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
                    if (gender.isEmpty() || !dobSet) {
                        AppPrefs.getPreferences().edit().putBoolean("KEY_DOB_POPUP_SHOWN", true).apply();
                        new BirthdateDialog(getContext()) {
                            @Override
                            public void saveDetails(int age, String gender) {

                            }
                        }.show();
                        shouldContinue = false;
                    }
                }
                if (shouldContinue) {
                    SuggestionToMeet selectedPeopleToMeetSuggestion = suggestionToMeet;
                    boolean filterIsHometownSelected = hometownSelected;
                    boolean filterIsWorkplaceSelected = workplaceSelected;
                    boolean filterIsCollegeSelected = collegeSelected;
                    // Resets paging before the new search. Page 0 makes the next fetch ask for
                    // page 1, clearing endReached keeps the fetch from returning early,
                    // setEndOfResult(false) removes the end footer, and the adapter gets a new
                    // empty list.
                    page = 0;
                    endReached = false;
                    setEndOfResult(false);
                    adapter.users = new ArrayList<>();
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    // INVISIBLE keeps the list's layout height while it waits; the success
                    // callback later makes it VISIBLE, or GONE when the first page is empty.
                    recyclerView.setVisibility(INVISIBLE);
                    if (selectedPeopleToMeetSuggestion != null) {
                        meetupId = String.valueOf(selectedPeopleToMeetSuggestion.id);
                    } else {
                        meetupId = "-1";
                    }
                    filterHometown = filterIsHometownSelected;
                    filterWorkplace = filterIsWorkplaceSelected;
                    filterCollege = filterIsCollegeSelected;
                    selectedMeetupName = suggestionToMeet != null ? suggestionToMeet.name : "All";
                    pulsarLayout.startPulse();
                    // No toggle on means the unfiltered endpoint; any toggle on means the filtered
                    // one.
                    if (!filterIsCollegeSelected && !filterIsHometownSelected && !filterIsWorkplaceSelected) {
                        getPeopleNetwork();
                    } else {
                        getPeopleFilterNetwork();
                    }
                    // The fetch has only been started at this point, so hiding the no-results view
                    // here clears the previous result before the callback decides again.
                    setNoResultsVisible(false);
                    if (selectedMeetupName != null) {
                        // Both "All" and "all" get the generic text; any other name is placed
                        // inside a font tag with a fixed color.
                        if (!selectedMeetupName.equals("All") && !selectedMeetupName.equals("all")) {
                            String text = "Showing people interested in " + "<Font color=\"#4a434e\" >" + suggestionToMeet.name + "</Font>";
                            ContentView.this.searchHeader.setSearchDetailsText(text);
                        } else {
                            ContentView.this.searchHeader.setSearchDetailsText("Showing people with similar tastes as you");
                        }
                    }
                    hasSetupFilter = true;
                    hideFilter();

                    // Saves the choice through the shared editor and commits it; setupViews reads
                    // the meetup id key back on the next setup.
                    AppPrefs.editor.putString("KEY_PEOPLE_FILTER_MEETUP_ID", meetupId);
                    AppPrefs.editor.putString("KEY_PEOPLE_FILTER_SELECTED_PEOPLE_TO_MEET_NAME", selectedMeetupName);
                    AppPrefs.editor.putBoolean("KEY_FILTER_IS_HOMETOWN_SELECTED", filterHometown);
                    AppPrefs.editor.putBoolean("KEY_FILTER_IS_WORKPLACE_SELECTED", filterWorkplace);
                    AppPrefs.editor.putBoolean("KEY_FILTER_IS_COLLEGE_SELECTED", filterCollege);
                    AppPrefs.editor.commit();
                }
            }

            @Override
            public void onDismiss() {
                hideFilter();
            }
        });

        recyclerAnimator.setMode(600);
        recyclerAnimator.resetAnimationState();
        // A filtered first load runs when the constructor was asked for one; otherwise the first
        // load is unfiltered.
        if (initialFilter) {
            getPeopleFilterNetwork();
        } else {
            getPeopleNetwork();
        }
    }

    private void getPeopleNetwork() {
        // The preferences view is hidden on every call, including calls that return early.
        View view = findViewById(R.id.set_preferences_view);
        view.setVisibility(View.GONE);
        // Stops duplicate requests while one is in flight and stops paging past the last page.
        if (endReached || loading) {
            return;
        }
        // Incremented before the request: from page 0 the request asks for 1, and a failure sets
        // it back to 0 so the same page is asked for again.
        page++;
        loading = true;
        isLoaded = true;

        // The message is the animation text followed by a space and the meetup name; for "All" the
        // separate all-people text replaces it.
        String message = getContext().getText(R.string.discover_people_animation_msg).toString() +
                " " + this.selectedMeetupName;
        if ("All".equals(this.selectedMeetupName)) {
            message = getContext().getText(R.string.discover_people_animation_msg_all).toString();
        }
        messageView.setText(message);
        // On the first page the load-more footer stays hidden, so only the pulsar shows progress.
        if (page == 1) {
            loadMoreView.setVisibility(View.GONE);
        }
        // The callback runs later, after refreshRequested has already been reset below, so the
        // value sent is the one held when the request was made.
        FenrozaApiClient.getApi().getPeopleDiscovery(page, meetupId, locationFilter,
                interestFilter, useNewest,
                refreshRequested, new Callback() {
                    @Override
                    public void success(Object reply, Response response) {
                        ApiResponse apiResponse = (ApiResponse) reply;
                        loadFailed = false;
                        loadingPage.hideLoading();
                        loading = false;
                        pulsarViewGroup.setVisibility(VISIBLE);
                        loadingPage.setVisibility(View.GONE);
                        JsonObject responseObject = apiResponse.getAsJsonObject();
                        // Only a response that passes this check changes the list; loading and the
                        // error page have already been handled above for either result.
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            JsonArray jsonArray = responseObject.getAsJsonArray("users");
                            int currentPage = responseObject.getAsJsonPrimitive("page").getAsInt();
                            pulsarLayout.stopPulse();
                            // An empty first page shows the no-results view; an empty later page
                            // keeps the list on screen.
                            if (jsonArray.size() == 0 && currentPage == 1) {
                                setNoResultsVisible(true);
                                recyclerView.setVisibility(GONE);
                            } else {
                                setNoResultsVisible(false);
                                recyclerView.setVisibility(VISIBLE);
                            }
                            // Slides the list up from below over 800 ms. The translation is height
                            // * (1 - progress), so with a 1000 px list it is 1000 at the start,
                            // 750 at progress 0.25 and 0 at the end.
                            if (jsonArray.size() > 0 && currentPage == 1) {
                                // Slide the list up from below on the first page
                                final float height = recyclerView.getHeight();
                                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
                                animator.setInterpolator(new DecelerateInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float progress = (float) valueAnimator.getAnimatedValue();
                                        recyclerView.setTranslationY(height * (1 - progress));
                                    }
                                });
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        // The list is moved to its full height before it becomes
                                        // visible, so it is never drawn in its resting place
                                        // first.
                                        pulsarLayout.stopPulse();
                                        recyclerView.setTranslationY(height);
                                        recyclerView.setVisibility(VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                animator.start();
                            }
                            // Each element of the users array is mapped to a User with Gson, in
                            // server order.
                            Gson jsonMapper = new Gson();

                            List<User> users = new ArrayList<>();

                            for (int i = 0; i < jsonArray.size(); i++) {

                                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                User user = jsonMapper.fromJson(jsonObject, User.class);
                                users.add(user);
                            }
                            // addUsers appends, so later pages add to the rows already shown.
                            adapter.addUsers(users);
                            adapter.notifyDataSetChanged();
                            // A page with fewer than 10 users counts as the last one: with 7 users
                            // the end footer is added, endReached is set and load-more is hidden;
                            // with exactly 10, another page may follow.
                            if (jsonArray.size() < 10) {
                                setEndOfResult(true);
                                loadMoreView.setVisibility(GONE);
                            } else {
                                setEndOfResult(false);
                                loadMoreView.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // page steps back by one so that a retry asks for the same page again. The
                        // error page takes the place of the pulsar group.
                        loading = false;
                        loadFailed = true;
                        loadingPage.setVisibility(VISIBLE);
                        pulsarViewGroup.setVisibility(GONE);
                        page--;
                        // The error page gets this class's simple name along with the error.
                        loadingPage.showError(ContentView.this.getClass().getSimpleName(), error);
                    }
                });
        // Cleared after the request is sent, so only the first request after a refresh request
        // carries it.
        refreshRequested = false;
    }

    /**
     * Filtered variant of getPeopleNetwork. It sends the three toggles and does not send the
     * interest, newest or refresh values. Its failure path shows the same error page.
     */
    private void getPeopleFilterNetwork() {
        View view = findViewById(R.id.set_preferences_view);
        view.setVisibility(View.GONE);
        if (endReached || loading) {
            return;
        }
        page++;
        loading = true;
        isLoaded = true;

        String message = getContext().getText(R.string.discover_people_animation_msg).toString() +
                " " + this.selectedMeetupName;
        if ("All".equals(this.selectedMeetupName)) {
            message = getContext().getText(R.string.discover_people_animation_msg_all).toString();
        }
        messageView.setText(message);
        if (page == 1) {
            loadMoreView.setVisibility(View.GONE);
        }
        FenrozaApiClient.getApi().getPeopleDiscoveryFilter(page, meetupId,
                locationFilter, filterHometown,
                filterWorkplace,
                filterCollege, new Callback() {
                    @Override
                    public void success(Object result, Response response) {
                        ApiResponse apiResponse = (ApiResponse) result;
                        // This success path only clears loading; the loading page, pulsar group
                        // and loadFailed keep their current state.
                        loading = false;
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            JsonObject jsonObject = apiResponse.getAsJsonObject();
                            int currentPage = apiResponse.getAsJsonObject().getAsJsonPrimitive("page").getAsInt();
                            JsonArray jsonArray = jsonObject.getAsJsonArray("users");

                            final List<User> users = new ArrayList<>();
                            User user;
                            Gson jsonMapper = new Gson();

                            // Users are mapped before the empty check, so the checks below use
                            // users.size() rather than the array size.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                user = new User();
                                JsonObject userJson = jsonArray.get(i).getAsJsonObject();
                                user = jsonMapper.fromJson(userJson, User.class);
                                users.add(user);
                            }
                            pulsarLayout.stopPulse();
                            // Same no-results and slide-in rules as the unfiltered path, based on
                            // the count of mapped users.
                            if (users.size() == 0 && currentPage == 1) {
                                setNoResultsVisible(true);
                                recyclerView.setVisibility(GONE);
                            } else {
                                setNoResultsVisible(false);
                                recyclerView.setVisibility(VISIBLE);
                            }
                            if (users.size() > 0 && currentPage == 1) {
                                // Slide the list up from below on the first page
                                final float height = recyclerView.getHeight();
                                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
                                animator.setInterpolator(new DecelerateInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float progress = (float) valueAnimator.getAnimatedValue();
                                        recyclerView.setTranslationY(height * (1 - progress));
                                    }
                                });
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        pulsarLayout.stopPulse();
                                        recyclerView.setTranslationY(height);
                                        recyclerView.setVisibility(VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                animator.start();
                            }
                            adapter.addUsers(users);
                            adapter.notifyDataSetChanged();
                            // Same 10-user threshold as the unfiltered path for deciding that the
                            // last page has arrived.
                            if (users.size() < 10) {
                                setEndOfResult(true);
                                loadMoreView.setVisibility(GONE);
                            } else {
                                setEndOfResult(false);
                                loadMoreView.setVisibility(VISIBLE);
                                loadMoreView.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading = false;
                        loadFailed = true;
                        // Steps back so the retry in setupViews asks for the same page again.
                        page--;
                        loadingPage.setVisibility(VISIBLE);
                        pulsarViewGroup.setVisibility(GONE);
                        loadingPage.showError(ContentView.this.getClass().getSimpleName(), error);
                    }
                });
        refreshRequested = false;
    }

    /**
     * Adds or removes the end view as a second footer. It is added only while exactly one footer
     * (the loader) is present, so repeated true calls never add it twice, and endReached is set
     * only in that case. A false call stops the end pulse and removes the footer but leaves
     * endReached alone; callers clear it themselves.
     */
    private void setEndOfResult(boolean endOfResult) {
        final PulsarLayout owlPulsarLayout = (PulsarLayout) endOwlView.findViewById(R.id.pulsar_layout);
        if (endOfResult) {
            if (adapter.getFooterCount() == 1) {
                adapter.addFooter(endOwlView);
                endReached = true;
                owlPulsarLayout.startPulse();
            }
        } else {
            owlPulsarLayout.stopPulse();
            adapter.removeFooter(endOwlView);
        }
    }

    /**
     * When visible, stops the main pulse and fades the no-results view in from alpha 0 over 400
     * ms; its own pulsar starts only after the fade ends. When hidden, stops that pulsar and
     * removes the view at once.
     */
    private void setNoResultsVisible(boolean visible) {
        if (visible) {
            pulsarLayout.stopPulse();
        }
        final View view = findViewById(R.id.no_results_view);
        // This local variable shadows the field, so from here on, including inside the listener,
        // pulsarLayout means the no-results pulsar.
        final PulsarLayout pulsarLayout = (PulsarLayout) findViewById(R.id.pulsar_layout_no_result);

        if (visible) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(400);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    pulsarLayout.stopPulse();
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pulsarLayout.startPulse();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animation.start();
        } else {
            pulsarLayout.stopPulse();
            view.setVisibility(GONE);
        }
    }

    /**
     * Restores the header title, then slides the popup up by five of its own heights over 800 ms
     * and fades the backdrop to alpha 0 over 300 ms. The fill keeps the popup in its moved
     * position until the animation ends, when it is cleared and set to GONE. Nothing animates
     * unless the popup is visible.
     */
    public void hideFilter() {
        headerTitle.setText("Discover People");
        if (filterPopup != null && filterPopup.getVisibility() == VISIBLE) {
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, -5);
            anim.setDuration(800);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            anim.setInterpolator(new AccelerateInterpolator());
            filterPopup.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterPopup.clearAnimation();
                    filterPopup.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            backdropView.animate().alpha(0).setDuration(300).start();
        }
    }

    public void showFilter() {
        // Preselect the current filter in the popup
        PeopleFilterPopup popup = filterPopup;
        // Builds a suggestion from the stored id and name so the popup opens showing the current
        // choice.
        if (!TextUtils.isEmpty(this.meetupId)) {
            popup.selectedSuggestion = new SuggestionToMeet();
            popup.selectedSuggestion.id = this.meetupId;
            popup.selectedSuggestion.name = selectedMeetupName;
            popup.selectedSuggestionText.setText(selectedMeetupName);
        }
        // The toggle buttons show the toggles currently in use, not what was last picked in the
        // popup.
        popup.hometownFilter.setSelected(filterHometown);
        popup.workplaceFilter.setSelected(filterWorkplace);
        popup.collegeFilter.setSelected(filterCollege);
        if(filterPopup.popupRoot!=null){
            filterPopup.popupRoot.setVisibility(VISIBLE);
        }
        headerTitle.setText("Filter");
        // Slides in only from GONE and only when no slide-in is already running; the popup starts
        // two of its own heights above its place and moves down to 0 over 600 ms.
        if (filterPopup != null && filterPopup.getVisibility() == GONE && !animatingFilterIn) {
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF,
                    -2, Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(600);
            anim.setFillAfter(true);
            anim.setFillEnabled(true);
            anim.setInterpolator(new DecelerateInterpolator());
            // Made visible before the animation starts so that the animation is drawn.
            filterPopup.setVisibility(View.VISIBLE);
            filterPopup.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // While true, further showFilter calls skip the slide-in; onAnimationEnd
                    // clears it.
                    animatingFilterIn = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingFilterIn = false;
                    animatingFilterOut = false;
                    filterPopup.clearAnimation();

                    // Ask once for gender and birth date when the filter opens
                    String gender = AppPrefs.getPreferences().getString("gender", "");
                    // Uses the same once-only flag as onApply, so whichever runs first is the one
                    // that shows the dialog.
                    if (!AppPrefs.getPreferences().getBoolean("KEY_DOB_POPUP_SHOWN", false)) {
                        boolean dobSet = AppPrefs.getPreferences().getBoolean("KEY_IS_DOB_SET", false);
                        if (gender.isEmpty() || !dobSet) {
                            AppPrefs.getPreferences().edit().putBoolean("KEY_DOB_POPUP_SHOWN", true).apply();
                            new BirthdateDialog(getContext()) {
                                @Override
                                public void saveDetails(int age, String gender) {

                                }
                            }.show();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The backdrop fades in over 300 ms while the popup slides down.
            backdropView.animate().alpha(1).setDuration(300).start();
        }
    }

    /**
     * The filter button sends a tracking event with a HEADER category and a
     * people-discovery-filter action, records a user action, then toggles the popup by its
     * visibility. The change-criteria action resets page and endReached, hides the list, restarts
     * the pulse and requests page 1 through the unfiltered endpoint.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_filter_discover:
                AppComponent tracker = ((FenrozaApp) activity.getApplication()).getAppComponent();
                tracker.set("&ec", "HEADER");
                tracker.set("&ea", "PEOPLE_DISCOVERY_FILTER");
                tracker.send(new DeepLinkParser.DeepLinkBuilder().build());
                FenrozaApp.onUserAction(getContext().getApplicationContext());
                if (filterPopup.getVisibility() == View.GONE) {
                    showFilter();
                } else {
                    hideFilter();
                }
                break;
            case R.id.action_change_search_criteria:
                page = 0;
                setNoResultsVisible(false);
                endReached = false;
                recyclerView.setVisibility(INVISIBLE);
                pulsarLayout.startPulse();
                getPeopleNetwork();
                break;
        }
    }
}
