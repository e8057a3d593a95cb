/*
 * Shows a paged public feed in a RecyclerView, filled from a session cache or from the feed API,
 * with swipe refresh, endless paging and a floating link that offers newer posts after a back-off
 * delay. onCreateView builds the adapter with its headers and footer, wires the refresh, scroll
 * and retry listeners, starts the polling chain and restores or loads the feed. loadFeed,
 * resetPaging and the pageNumber and resetPending fields carry the paging state between requests.
 * While resumed with a place id and a current user, a realtime database node records this viewer
 * and drives the top bar of people viewing, and onPause detaches those listeners.
 */
package com.fenroza.app.features.feed;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenroza.app.AppComponent;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.DeepLinkParser;
import com.fenroza.app.EmptyFrameLayout;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.DismissibleEnableLocationCard;
import com.fenroza.app.FeedCardListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.FenrozaItCard;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.OnSuggestionClickListener;
import com.fenroza.app.SessionState;
import com.fenroza.app.TabIntroCloseClickListener;
import com.fenroza.app.TabIntroHeaderBar;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.PulsarLayout;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.posts.details.OnlineUsersTopBar;
import com.fenroza.app.features.tabscreen.TabItemView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublicFeedFragment extends Fragment {


    /**
     * Key used by restoreCachedFeed to read the session cache; setUserVisibleHint writes under the
     * literal "ALL", so the two meet only while this field keeps its default.
     */
    public String feedKey = "ALL";
    String locationType;
    /**
     * Boxed, so it stays null until setUserVisibleHint runs or onCreateView sets it to false.
     */
    Boolean userVisible;
    boolean tabIntroShown;
    /**
     * Read once when the fragment is built; the scroll listener reads the same preference again on
     * every qualifying scroll instead of using this copy.
     */
    boolean showFooterTabs = AppPrefs.getPreferences().getBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", true);
    EmptyFrameLayout feedListener;

    /**
     * Before onCreateView the adapter is null and nothing but the flag changes. Becoming visible
     * with an empty list restores from the cache or loads page 1; becoming hidden stores the
     * adapter's current items so a later restore shows them without a request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (feedAdapter != null) {
            if (isVisibleToUser) {
                if (feedAdapter.feedItems.size() == 0) {
                    restoreCachedFeed();
                }
            } else {
                SessionState.cacheByKey.put("ALL", feedAdapter.feedItems);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RecyclerView feedRecyclerView;
    MainFeedAdapter feedAdapter;
    private FenrozaLoaderView loaderView;
    private LoadingPage loadingPage;
    SwipeRefreshLayout swipeRefreshLayout;
    TabIntroHeaderBar tabIntroView;
    DismissibleEnableLocationCard suggestionsHeader;
    FenrozaItCard placeholderView;
    private View footerView;
    private List<String> filterTags = new ArrayList<>();
    private String sortOrder = "recent";
    private View rootView;
    /**
     * Minimum scroll step in pixels for the scroll listener to react, set in onCreateView to 3 dp.
     */
    private float scrollThreshold = 0;
    private Handler scrollCheckHandler;
    private Runnable scrollCheckRunnable;
    Handler showMorePostsHandler;
    /**
     * Cleared when a page comes back empty; loadFeed's success path then hides the footer loader
     * through setFooterVisible.
     */
    boolean hasMore = true;
    /**
     * Set by resetPaging and consumed by the next passing response, which clears the adapter
     * before appending so page 1 replaces the old list.
     */
    private boolean resetPending = false;
    /**
     * Stays false until a response reports currentPage 1, so endless scrolling cannot request
     * pages before the first page has arrived.
     */
    private boolean loadMoreEnabled = false;
    /**
     * Last page requested; loadFeed increments it before each request and the failure path
     * decrements it.
     */
    private int pageNumber = 0;
    /**
     * Back-off delays, in milliseconds, before the scroll check first runs; pollDelayIndex picks
     * the current one.
     */
    private ArrayList pollDelays = new ArrayList<>();
    private DatabaseReference viewingRef;
    private String viewingKey;
    View moreLinkView;
    Runnable showMorePostsRunnable;
    boolean onboardingDone = false;
    private Runnable refreshReadyRunnable;
    /**
     * Gate for pull-to-refresh; false for 8 seconds after the view is created and after each
     * accepted refresh.
     */
    private boolean refreshReady = false;
    OnlineUsersTopBar onlineUsersBar;
    /**
     * True while the top bar's slide animation runs, so a second slide is not started on top of
     * it.
     */
    boolean topBarAnimating;
    private ValueEventListener viewingValueListener;
    private ChildEventListener viewingChildListener;
    /**
     * Index into pollDelays; it only grows, capped at the last entry.
     */
    private int pollDelayIndex;
    boolean loadedOnce = false;

    OnSuggestionClickListener suggestionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_public_feed, container, false);
        // A freshly created view is treated as not yet visible until setUserVisibleHint says
        // otherwise.
        userVisible = false;
        pollDelays = new ArrayList<>();
        // Delays of 30 s, 3 min, 5 min and 8 min; after the first refresh the index moves to 1, so
        // the next check waits 180000 ms, and from the third refresh on it stays at 480000 ms.
        pollDelays.add(30000l);
        pollDelays.add(180000l);
        pollDelays.add(300000l);
        pollDelays.add(480000l);
        locationType = "LOCATION_CITY";

        // Converts 3 dp to pixels; at a density of 2.0 the threshold is 6 px.
        scrollThreshold = 3 * (getResources().getDisplayMetrics().density);
        refreshReadyRunnable = new Runnable() {
            @Override
            public void run() {
                refreshReady = true;
            }
        };

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_feed_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_2);
        // The listener references scrollCheckHandler and scrollCheckRunnable, which are assigned
        // further down; it only fires after onCreateView returns, so both exist by then.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FenrozaApp.logEvent("Public_Feed_Refresh");
                // A refresh inside the 8-second window sends no request; the else branch just
                // stops the spinner after 1.5 seconds.
                if (refreshReady) {
                    resetPaging();
                    loadFeed();
                    moreLinkView.setVisibility(View.GONE);
                    // Moves one step along the back-off list per refresh, stopping at the last
                    // index so pollDelays.get never goes out of range.
                    if (pollDelayIndex < pollDelays.size() - 1) {
                        pollDelayIndex += 1;
                    }
                    // The pending check is removed before reposting, so only one check chain
                    // is queued, now with the current back-off delay.
                    scrollCheckHandler.removeCallbacks(scrollCheckRunnable);
                    scrollCheckHandler.postDelayed(scrollCheckRunnable, (long) pollDelays.get(pollDelayIndex));
                    refreshReady = false;
                    // Reopens the refresh gate 8 seconds later, so pulls in between are absorbed
                    // by the else branch.
                    swipeRefreshLayout.postDelayed(refreshReadyRunnable, 8000);
                } else {
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1500);
                }
            }
        });
        // Starts the first 8-second lockout, during which refreshes are ignored even before any
        // load has finished.
        swipeRefreshLayout.postDelayed(refreshReadyRunnable, 8000);
        feedRecyclerView = (RecyclerView) rootView.findViewById(R.id.public_feed_player_container);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        feedRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty; restoreCachedFeed or loadFeed fills it later.
        feedAdapter = new MainFeedAdapter(getActivity(), new JsonArray(), true, false, null);
        feedAdapter.feedListener = new FeedCardListener() {
            @Override
            public void onCardViewClicked(View view, int pos) {

            }

            @Override
            public void onCardAction() {

            }

            @Override
            public void onSuggestionSelected(SuggestionToMeet suggestionToMeet) {
                // Forwards suggestion picks to whoever set suggestionListener; with none set the
                // pick is dropped.
                if (suggestionListener != null) {
                    suggestionListener.onSuggestionClick(suggestionToMeet);
                }
            }

            @Override
            public void onCardItemChanged(int playerPos, JsonObject item) {

            }
        };
        View fakeHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_fake_header, null);
        // The spacer header is given a minimum height of 8 dp so the first card is not flush with
        // the top.
        fakeHeader.setMinimumHeight((int) (8 * getResources().getDisplayMetrics().density));
        feedAdapter.addHeader(fakeHeader);

        suggestionsHeader = new DismissibleEnableLocationCard(getActivity());

        // Both actions remove this card from the header list; enabling location also asks the
        // hosting MainActivity for the permission, which relies on the activity being that type.
        suggestionsHeader.setCallBacks(new DismissibleEnableLocationCard.Callbacks() {
            @Override
            public void onCloseClicked() {
                feedAdapter.removeHeader(suggestionsHeader);
            }

            @Override
            public void onEnableLocationClicked() {
                ((MainActivity) getActivity()).requestLocationPermission(true);
                feedAdapter.removeHeader(suggestionsHeader);
            }
        });

        // The card is built with a listener that ignores every event, so taps inside it do nothing
        // here.
        placeholderView = new FenrozaItCard(getContext(), new FeedCardListener() {
            @Override
            public void onCardViewClicked(View view, int pos) {

            }

            @Override
            public void onCardAction() {

            }

            @Override
            public void onSuggestionSelected(SuggestionToMeet suggestionToMeet) {

            }

            @Override
            public void onCardItemChanged(int playerPos, JsonObject item) {

            }
        });
        placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        // The intro header is shown once per install: the preference is written true right after
        // the header is added.
        tabIntroShown = AppPreferences.getPreferences().getBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_PUBLIC_FEED", false);

        if (!tabIntroShown) {
            tabIntroView = new TabIntroHeaderBar(getContext());
            tabIntroView.setHomeTabFeedType(locationType);
            TabIntroHeaderBar introBar = tabIntroView;
            TabItemView.TabItemType itemType = TabItemView.TabItemType.Scroll;
            final TabIntroHeaderBar.DismissListener dismissListener = new TabIntroHeaderBar.DismissListener() {
                @Override
                public void onDismiss() {
                    feedAdapter.removeHeader(tabIntroView);
                }
            };
            // icon and message depend on the tab and the feed type
            switch (itemType) {
                // With locationType fixed to LOCATION_CITY above, the Scroll case takes the first
                // branch and shows the public feed message.
                case Scroll:
                    if (introBar.homeTabFeedType.equals("LOCATION_CITY")) {
                        introBar.icon.setImageResource(R.drawable.tab_intro_icon_home);
                        introBar.messageText.setText(R.string.tab_intro_msg_home_public_feed);
                        break;
                    }
                    introBar.icon.setImageResource(R.drawable.tab_intro_icon_home);
                    introBar.messageText.setText(R.string.tab_intro_msg_home_my_feed);
                    break;
                case Friends:
                    introBar.icon.setImageResource(R.drawable.tab_intro_icon_friends);
                    introBar.messageText.setText(R.string.tab_intro_msg_friends);
                    break;
                default:
                    break;
            }
            // The close listener receives dismissListener, whose onDismiss removes this header
            // from the adapter.
            introBar.findViewById(R.id.close_icon).setOnClickListener(new TabIntroCloseClickListener(introBar, itemType, dismissListener));
            tabIntroView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Removing first keeps the header from being added twice if the same view is already
            // in the list.
            feedAdapter.removeHeader(tabIntroView);
            feedAdapter.addHeader(tabIntroView);
            // commit() writes the flag synchronously, so the intro is not shown again even if the
            // app stops right after.
            AppPreferences.editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_PUBLIC_FEED", true).commit();
            tabIntroShown = true;

            // The card is added when the footer-tabs preference is true or the session count is
            // above 1. With count 1 and a first session it is added 500 ms later, otherwise at
            // once; for example count 3 adds it immediately.
            if (showFooterTabs || AppPrefs.getAppSessionCount() > 1l) {
                if (AppPrefs.isFirstSession() && AppPrefs.getAppSessionCount() <= 1l) {
                    // add the card with a short delay
                    placeholderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            feedAdapter.addHeader(placeholderView);
                            // Clears any other queued copy of this runnable so the card is not
                            // added a second time.
                            placeholderView.removeCallbacks(this);
                        }
                    }, 500);
                } else {
                    feedAdapter.addHeader(placeholderView);
                }
            }
        } else {
            // Same rule as the branch above, for installs where the intro header was already
            // shown.
            if (showFooterTabs || AppPrefs.getAppSessionCount() > 1l) {
                if (AppPrefs.isFirstSession() && AppPrefs.getAppSessionCount() <= 1l) {
                    // add the card with a short delay
                    placeholderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            feedAdapter.addHeader(placeholderView);
                            if (placeholderView != null) {
                                placeholderView.removeCallbacks(this);
                            }
                        }
                    }, 500);
                } else {
                    feedAdapter.addHeader(placeholderView);
                }
            }
        }


        // The loader footer is added last, so it always sits after the feed items;
        // setFooterVisible shows or hides it.
        footerView = ViewUtils.createLoaderFooter(getActivity());
        feedAdapter.addFooter(footerView);

        feedRecyclerView.setAdapter(feedAdapter);
        if (swipeRefreshLayout != null) {
            // Places the refresh spinner's start and rest positions so it travels from above the
            // list into view.
            swipeRefreshLayout.setProgressViewOffset(false, -50, 100);
        }

        moreLinkView = rootView.findViewById(R.id.linearlayout_home_activity_more_posts_link);
        // The link starts fully transparent and gone; showMorePostsButton detects that zero alpha
        // to run its pop-in.
        moreLinkView.setAlpha(0.0f);
        moreLinkView.setVisibility(View.GONE);
        moreLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FenrozaApp.logEvent("New_Recos");
                if (feedRecyclerView != null) {
                    // Jumps to position 5 first so the smooth scroll back to the top covers only a
                    // few rows, however deep the user had scrolled.
                    feedRecyclerView.scrollToPosition(5);
                    feedRecyclerView.smoothScrollToPosition(0);
                }
                // The fade runs only from full opacity: scale follows max(0.4, 1 - val) and alpha
                // 1 - val, so at val 0.7 scale is 0.4 and alpha 0.3, ending at alpha 0, which
                // showMorePostsButton later checks.
                if (1f == moreLinkView.getAlpha()) {
                    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float val = ((float) valueAnimator.getAnimatedValue());
                            moreLinkView.setScaleX(Math.max(0.4f, 1f - val));
                            moreLinkView.setScaleY(Math.max(0.4f, 1f - val));
                            moreLinkView.setAlpha(1f - val);
                        }
                    });
                    anim.start();
                }
                moreLinkView.setVisibility(View.GONE);
                if (loaderView != null) {
                    loaderView.setVisibility(View.VISIBLE);
                }
                // Same reload and back-off step as an accepted pull-to-refresh, and it also closes
                // the refresh gate for 8 seconds.
                resetPaging();
                loadFeed();
                refreshReady = false;
                swipeRefreshLayout.postDelayed(refreshReadyRunnable, 8000);
                if (pollDelayIndex < pollDelays.size() - 1) {
                    pollDelayIndex += 1;
                }
                scrollCheckHandler.removeCallbacks(scrollCheckRunnable);
                scrollCheckHandler.postDelayed(scrollCheckRunnable, (long) pollDelays.get(pollDelayIndex));
            }
        });

        // Polls the list position: if the first visible row is at index 15 or more, it shows the
        // link and ends the chain; otherwise it checks again every 2 seconds. The chain only
        // restarts when a refresh or link tap reposts it.
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops the chain once the host activity is finishing so no further checks are
                // queued.
                if (getActivity().isFinishing()) {
                    scrollCheckHandler.removeCallbacks(scrollCheckRunnable);
                    return;
                }
                // Clears any duplicate queued copy, so at most the single repost below remains.
                scrollCheckHandler.removeCallbacks(scrollCheckRunnable);
                if (feedRecyclerView != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) feedRecyclerView.getLayoutManager();
                    int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    // Deep enough in the list that newer posts at the top are out of sight, so the
                    // link is offered.
                    if (firstVisiblePos >= 15) {
                        moreLinkView.setVisibility(View.VISIBLE);
                        showMorePostsButton();
                        return;
                    }
                }
                scrollCheckHandler.postDelayed(scrollCheckRunnable, 2000);
            }
        };

        //poll for new feeds
        pollDelayIndex = 0;
        if (moreLinkView != null) {
            moreLinkView.setVisibility(View.GONE);
            moreLinkView.setAlpha(0f);
        }
        // On a recreated view, an older handler may still hold queued checks, so all of them are
        // dropped before a new handler is made.
        if (scrollCheckHandler != null) {
            scrollCheckHandler.removeCallbacksAndMessages(null);
        }
        scrollCheckHandler = new Handler();
        scrollCheckHandler.postDelayed(scrollCheckRunnable, (long) pollDelays.get(pollDelayIndex));

        // The loader is looked up by an id from the com.facebook R class, not this app's R class.
        loaderView = (FenrozaLoaderView) rootView.findViewById(com.facebook.R.id.progress_bar);
        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // resetPaging makes loadFeed request page 1 again, and the current items are
                // replaced once that response passes.
                resetPaging();
                loadFeed();
            }
        });
        // When the loading page reports an error, the placeholder card is taken out of the header
        // list.
        loadingPage.setErrorListener(new LoadingPage.ErrorListener() {
            @Override
            public void onError() {
                feedAdapter.removeHeader(placeholderView);

            }
        });

        // Endless scrolling requests the next page only after the first page has enabled it; each
        // call raises pageNumber by one.
        feedRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) feedRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (loadMoreEnabled) {
                    loadFeed();
                }
            }

            @Override
            public void onVerticalScrolled(int dy) {
                // Scrolling down by at least the threshold schedules the link to fade out 3
                // seconds later. Each such event posts the same runnable again; the first one to
                // run removes the remaining queued copies.
                if (dy >= scrollThreshold) {
                    if (showMorePostsRunnable == null) {
                        showMorePostsRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The runnable is kept in a field and reused, so this check can
                                // stop the fade once the activity is finishing.
                                if (getActivity().isFinishing()) {
                                    showMorePostsHandler.removeCallbacks(showMorePostsRunnable);
                                    return;
                                }
                                if (1f == moreLinkView.getAlpha()) {
                                    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
                                    anim.setInterpolator(new LinearInterpolator());
                                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            float val = ((float) valueAnimator.getAnimatedValue());
                                            moreLinkView.setScaleX(Math.max(0.4f, 1f - val));
                                            moreLinkView.setScaleY(Math.max(0.4f, 1f - val));
                                            moreLinkView.setAlpha(1f - val);
                                        }
                                    });
                                    anim.start();
                                }
                                showMorePostsHandler.removeCallbacks(this);
                            }
                        };
                    }
                    if (showMorePostsHandler == null) {
                        showMorePostsHandler = new Handler();
                    }
                    showMorePostsHandler.postDelayed(showMorePostsRunnable, 3000);
                    // show the top bar only while someone is viewing
                    final boolean visible = onlineUsersBar.getOnLineUserViewCount() > 0;
                    // The slide is skipped only in the first session (count exactly 1) when the
                    // footer-tabs preference is false.
                    if (AppPrefs.getPreferences().getBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", true) || AppPrefs.getAppSessionCount().longValue() != 1l) {
                        // Nothing is done while a slide is running or when the bar already matches
                        // the target state, so repeated scroll events don't restart the animation.
                        if (topBarAnimating || (visible && onlineUsersBar.getVisibility() == View.VISIBLE) || (!visible && onlineUsersBar.getVisibility() != View.VISIBLE)) {

                        } else {
                            float tabHeight = onlineUsersBar.getHeight();
                            // Showing slides from -height to 0 and hiding from 0 to -height; with
                            // a 120 px bar, hiding moves translationY from 0 to -120.
                            float from = visible ? -tabHeight : 0;
                            float to = !visible ? -tabHeight : 0;
                            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(onlineUsersBar, "translationY", from, to).setDuration(500);
                            slideAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    topBarAnimating = true;
                                    if (visible) {
                                        // The bar is made visible at the start of a show slide so
                                        // the whole slide in can be seen.
                                        onlineUsersBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    topBarAnimating = false;
                                    if (!visible) {
                                        // Hiding only becomes INVISIBLE after the slide out ends,
                                        // and INVISIBLE keeps the bar's layout space.
                                        onlineUsersBar.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    topBarAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            slideAnim.start();
                        }
                    }
                } else if (dy <= -scrollThreshold) {
                    if (moreLinkView != null && moreLinkView.getVisibility() == View.VISIBLE) {
                        // showMorePostsButton also cancels a pending fade-out, so the link stays
                        // while the user scrolls back toward the top.
                        showMorePostsButton();
                    }
                    // Fixed to false, so this branch only ever hides the bar.
                    final boolean visible = false;
                    if (AppPrefs.getPreferences().getBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", true) || AppPrefs.getAppSessionCount().longValue() != 1l) {
                        if (topBarAnimating || (visible && onlineUsersBar.getVisibility() == View.VISIBLE) || (!visible && onlineUsersBar.getVisibility() != View.VISIBLE)) {

                        } else {
                            float tabHeight = onlineUsersBar.getHeight();
                            float from = visible ? -tabHeight : 0;
                            float to = !visible ? -tabHeight : 0;
                            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(onlineUsersBar, "translationY", from, to).setDuration(500);
                            slideAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    topBarAnimating = true;
                                    if (visible) {
                                        onlineUsersBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    topBarAnimating = false;
                                    if (!visible) {
                                        onlineUsersBar.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    topBarAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            slideAnim.start();
                        }
                    }
                }
            }
        });

        //show animation for new onboardingUser
        if (AppPrefs.getAppSessionCount().intValue() == 1) {
            final View onboardingLoader = rootView.findViewById(R.id.ll_onboarding_loader);
            onboardingLoader.setVisibility(View.VISIBLE);
            PulsarLayout pulsarLayout = (PulsarLayout) onboardingLoader.findViewById(R.id.pulsar_layout);
            pulsarLayout.startPulse();

            ImageView igOwl = (ImageView) rootView.findViewById(R.id.iv_onboard_owl_anim);
            igOwl.setBackgroundResource(R.drawable.frame_owl_blink);
            AnimationDrawable ad = (AnimationDrawable) igOwl.getBackground();
            ad.start();

            final TextSwitcher onboardMessage = (TextSwitcher) rootView.findViewById(R.id.tv_onboard_message);

            // Shown at 0 s, 4 s and 6 s; at 8 s the feed fades in and the loader fades out, and it
            // is set to GONE 500 ms later.
            final String[] messages = new String[]{"Finding <b>like-minded</b> people in your <b>interests...</b>", "Fetching <b>new</b> posts from <b>like-minded people...</b>", "<b>Preparing your feed...</b>"};
            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            // The 400 ms offset lets the outgoing 300 ms fade finish before the new text fades in.
            in.setStartOffset(400);
            in.setDuration(300);
            Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            out.setDuration(300);
            onboardMessage.setInAnimation(in);
            onboardMessage.setOutAnimation(out);


            // The TextSwitcher calls this factory for the two TextViews it alternates between.
            onboardMessage.setFactory(new ViewSwitcher.ViewFactory() {
                @Override public View makeView() {
                    // create a TextView
                    TextView t = new TextView(getContext());
                    t.setGravity(Gravity.CENTER_HORIZONTAL);
                    t.setTextSize(14);
                    t.setTextColor(Color.parseColor("#666666"));
                    return t;
                }
            });

            //Set the first msg
            onboardMessage.setText(TextFormatter.fromHtml(messages[0]));
            onboardMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onboardMessage.setText(TextFormatter.fromHtml(messages[1]));
                }
            }, 4000);

            onboardMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onboardMessage.setText(TextFormatter.fromHtml(messages[2]));
                }
            }, 6000);

            onboardMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Alpha is reset to 0 before animating to 1, so the feed fades in from fully
                    // transparent whatever its earlier alpha.
                    swipeRefreshLayout.setAlpha(0f);
                    swipeRefreshLayout.animate().alpha(1f).setDuration(1000);
                    onboardingLoader.animate().alpha(0f).setDuration(500);
                    // Stops the loader from consuming taps while it fades, so the feed below can
                    // be touched.
                    onboardingLoader.setClickable(false);
                    onboardingDone = true;
                    //remove after animation
                    onboardingLoader.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onboardingLoader.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }, 8000);
        }

        // Runs after the adapter, listeners and loading page are ready, since a cache miss calls
        // loadFeed and a hit dismisses loadingPage.
        restoreCachedFeed();

        onlineUsersBar = (OnlineUsersTopBar) rootView.findViewById(R.id.online_users_top_bar);
        // Caps the top bar at 10 user items.
        onlineUsersBar.setMaxItemCount(10);
        onlineUsersBar.setCurrentlyViewingText("Viewing");
        // Opens the viewers list for the stored place id, which is empty when none is saved.
        onlineUsersBar.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.logViewersOpened();
                String countryName = AppPrefs.getPreferences().getString("KEY_COUNTRY_NAME", "");
                String placeId = AppPrefs.getPreferences().getString("KEY_COUNTRY_PLACE_ID", "");

                Intent intent = new Intent(getContext(), ListUserViewingPostActivity.class);
                intent.putExtra("KEY_ARG_PLACE_ID", placeId);
                startActivity(intent);
            }
        });

        FenrozaApp application = (FenrozaApp) getActivity().getApplication();
        AppComponent tracker = application.getAppComponent();

        // Tags the analytics tracker with this screen's name before sending a hit built by
        // DeepLinkBuilder.
        tracker.set("&cd", "PUBLIC_FEED");

        DeepLinkParser.DeepLinkBuilder builder = new DeepLinkParser.DeepLinkBuilder();
        tracker.send(builder.build());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context appContext = this.getContext().getApplicationContext();
        // Presence setup needs a network, a stored place id and a current user; if any is missing
        // the method returns and nothing is registered.
        if (FenrozaApiClient.isNetworkAvailable(appContext)) {

            final String placeId = AppPrefs.getPreferences().getString("KEY_COUNTRY_PLACE_ID", "");
            if (placeId.length() == 0) return;
            if (SessionState.currentUser == null) return;

            // Setup only runs while both are still null. onPause clears them, so each qualifying
            // resume registers the listeners again.
            if (viewingRef == null && viewingKey == null) {
                viewingRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://viewers-db.example/places/" + placeId + "/viewing");
                // push() creates a unique child key for this session's entry under the viewing
                // node.
                viewingKey = viewingRef.push().getKey();
                //going online
                if (!AppPrefs.isInvisibleMode() && !AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false)) {
                    // Registers removal of the entry with the server before writing it, so the
                    // entry is cleared if the connection drops.
                    viewingRef.child(viewingKey).onDisconnect().setValue(null);
                    viewingRef.child(viewingKey).setValue(SessionState.currentUser);
                }

                //listen firebase db for viewing users
                viewingValueListener = new ValueEventListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            HashMap<String, User> result = new HashMap<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                User user = new User();
                                // Each child value is assumed to be a map of user fields; the cast
                                // is unchecked.
                                user.bindHashMap((HashMap<String, Object>) snapshot.getValue());
                                result.put(user.id, user);
                            }
                            onlineUsersBar.setOnlineUserCount(result.size());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                viewingRef.addValueEventListener(viewingValueListener);
                // Adds and removes single users in the top bar as entries appear and vanish, next
                // to the full recount done by the value listener.
                viewingChildListener = new ChildEventListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onChildAdded(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {

                            User user = new User();
                            user.bindHashMap((HashMap<String, Object>) dataSnapshot.getValue());
                            onlineUsersBar.addUser(user);
                        }
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            User user = new User();
                            user.bindHashMap((HashMap<String, Object>) dataSnapshot.getValue());
                            onlineUsersBar.removeUser(user);
                        }
                    }
                };
                viewingRef.orderByKey().addChildEventListener(viewingChildListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops view references so they are not held after the fragment is destroyed.
        feedListener = null;
        placeholderView = null;
        suggestionsHeader = null;
        footerView = null;
        loadingPage = null;
        // Removes queued polling, fade and refresh-gate runnables so none of them runs against a
        // destroyed fragment.
        if (scrollCheckHandler != null) {
            scrollCheckHandler.removeCallbacks(scrollCheckRunnable);
        }
        if (showMorePostsHandler != null) {
            showMorePostsHandler.removeCallbacks(showMorePostsRunnable);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(refreshReadyRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches both listeners and clears the reference and key, which lets the next onResume
        // register them again.
        if (viewingRef != null) {
            if (viewingValueListener != null) {
                viewingRef.removeEventListener(viewingValueListener);
            }
            if (viewingChildListener != null) {
                viewingRef.removeEventListener(viewingChildListener);
            }
            viewingRef = null;
            viewingKey = null;
        }
    }

    /**
     * Cancels a pending fade-out, then pops the link in with an overshoot only when it is fully
     * transparent; scale and alpha follow the animated value together, ending at 1.
     */
    void showMorePostsButton() {

        if (showMorePostsHandler != null && showMorePostsRunnable != null) {
            showMorePostsHandler.removeCallbacks(showMorePostsRunnable);
        }
        // The exact 0 check skips the animation when the link is already showing or partly faded.
        if (0f == moreLinkView.getAlpha()) {
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = ((float) valueAnimator.getAnimatedValue());
                    moreLinkView.setScaleX(val);
                    moreLinkView.setScaleY(val);
                    moreLinkView.setAlpha(val);
                }
            });
            anim.start();
        }
    }


    /**
     * No-op before the footer exists or after onDestroy has cleared it.
     */
    private void setFooterVisible(boolean visible) {
        if (footerView != null) {
            if (visible) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A cache hit shows the stored items and dismisses the loader without any request. A miss,
     * which includes the first visit, starts a request for the next page.
     */
    private void restoreCachedFeed() {
        JsonArray feedItems = SessionState.cacheByKey.get(feedKey);
        if (feedItems != null) {
            // With the adapter not yet built, a cache hit changes nothing.
            if (feedAdapter != null) {
                feedAdapter.setItems(feedItems);
                feedAdapter.notifyDataSetChanged();
                loadingPage.dismissLoading();
            }
        } else {
            loadFeed();
        }
    }

    /**
     * Only marks the state; the next loadFeed asks for page 1 and its passing response clears the
     * old list.
     */
    public void resetPaging() {
        pageNumber = 0;
        resetPending = true;
    }

    public void loadFeed() {
        // Incremented before the request; a failed request steps it back again. The first
        // call after a reset asks for page 1.
        pageNumber += 1;
        // The footer loader is hidden for a first-page request, so only later pages show it.
        if (pageNumber == 1) {
            setFooterVisible(false);
        }
        if (pageNumber == 2) {
            // Reported once per reset cycle, when the first extra page is requested.
            FenrozaApp.onFeedPaged(getContext().getApplicationContext());
        }
        // Captured before the asynchronous call so the request uses the location type current at
        // call time.
        final String location = locationType;
        final long startTime = System.currentTimeMillis();
        FenrozaApiClient.getApi().getFeed(pageNumber, location, filterTags, sortOrder, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse result, Response ignore) {
                long responseTime = System.currentTimeMillis() - startTime;
                // Logs how long the request took, measured from just before the call.
                FenrozaApp.logTiming(getActivity(), "API_RESPONSE_TIME", "PUBLIC_FEED", responseTime);
                if (loadingPage != null) {
                    loadingPage.dismissLoading();
                }
                JsonObject feed = result.getAsJsonObject();
                // Only passing responses touch the items; otherwise only the footer and loader are
                // updated below.
                if (FenrozaApiClient.isPassResponse(result, ignore)) {
                    // Clearing here instead of in resetPaging keeps the old list on screen until
                    // the new page arrives.
                    if (resetPending) {
                        if (feedAdapter != null) {
                            feedAdapter.setItems(new JsonArray());
                        }
                        resetPending = false;
                    }
                    // The response must hold items_per_page, currentPage and a feed array;
                    // itemsPerPage is read but not used below.
                    int itemsPerPage = feed.getAsJsonPrimitive("items_per_page").getAsInt();
                    int currentPage = feed.getAsJsonPrimitive("currentPage").getAsInt();
                    JsonArray currentFeedItems = feed.getAsJsonArray("feed");

                    feedAdapter.appendItems(currentFeedItems);
                    // An empty page marks the end of the feed; nothing in this method sets hasMore
                    // back to true.
                    if (currentFeedItems.size() == 0) {
                        hasMore = false;
                    }
                    if (currentPage == 1) {
                        loadMoreEnabled = true;
                    }
                    feedAdapter.notifyDataSetChanged();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    loadedOnce = true;
                }
                // Runs for every success, passing or not, so the footer shows exactly when hasMore
                // is true.
                setFooterVisible(hasMore);
                if (loaderView != null) {
                    loaderView.setVisibility(View.GONE);
                }
            }

            // A failure keeps the current items and pageNumber as they were. Only the loading page
            // error, the hidden loader and the stopped refresh spinner change.
            @Override
            public void failure(RetrofitError error) {
                // Undoes the increment from loadFeed, so a retry asks for the same page again.
                pageNumber -= 1;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (loadingPage != null) {
                    // Passes this class's simple name and the error to the loading page for its
                    // error view.
                    loadingPage.showError(PublicFeedFragment.this.getClass().getSimpleName(), error);
                }
                if (loaderView != null) {
                    loaderView.setVisibility(View.GONE);
                }
            }
        });
    }
}
