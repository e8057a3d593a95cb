/*
 * Shows a paged feed of posts in a video-capable RecyclerView and keeps it filled from the feed
 * API through Retrofit. A hidden tab saves its items and page count in SessionState under feedKey,
 * and those are restored when the tab is shown again. A swipe refresh works at most once every 8
 * seconds. Timed auto-refresh reveals a "more posts" link once the user is deep in the list, and
 * scroll direction shows or hides that link, an offline prompt and a top bar. The top bar lists
 * the users viewing a place, read live from Firebase. The inline YouTube player state goes to a
 * big dialog player and back again. A set of empty hook methods lets a subclass react to pages,
 * failures, refreshes and view setup.
 */
package com.fenroza.app.features.feed;

import com.fenroza.app.YouTubeHelperManager;
import com.google.android.youtube.player.YouTubePlayer;
import im.ene.toro.CacheManager;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.fenroza.app.AppComponent;
import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.DeepLinkParser;
import com.fenroza.app.EndOfFeedCreatePostCard;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FadeInAnimator;
import com.fenroza.app.FeedCardListener;
import com.fenroza.app.EmptyFrameLayout;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.FenrozaItCard;
import com.fenroza.app.ItemEventListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.MultiImagePostView;
import com.fenroza.app.OnSuggestionClickListener;
import com.fenroza.app.SessionState;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.YouTubePlaybackHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.custom.youtubeplayer.YouTubePlayerDialog;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.feed.cardview.EmptyCityFeedCardView;
import com.fenroza.app.features.posts.details.SmartTopBar;
import com.fenroza.app.features.userprofile.NotificationPopupView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the playback callbacks so it can track which inline player is current and snapshot
 * that player's state for the big player dialog.
 */
public class BaseFeedFragment
        extends Fragment
        implements YouTubePlaybackHelper.PlaybackCallback, YouTubePlayerDialog.DialogListener
{
    /**
     * Footer cards that resetFeed removes before a reload. noPostsView is built in onCreateView
     * and added when a later page comes back empty.
     */
    EndOfFeedCreatePostCard noPostsView;
    EmptyCityFeedCardView emptyCityCard;
    EmptyFrameLayout recommendationCard;
    /**
     * Refresh gate. It stays false until canRefreshRunnable runs, 8000 ms after view creation and
     * again after each accepted refresh.
     */
    boolean canRefresh = false;
    Runnable canRefreshRunnable;
    SwipeRefreshLayout swipeRefresh;
    boolean isFirstPage = true;
    Boolean fragmentReady;
    /**
     * When true, the next successful response clears the adapter before appending, so page 1
     * replaces the old list. resetFeed and onRetry set it, and a success with an adapter clears
     * it.
     */
    boolean isRefreshingFeed = false;
    EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Snapshot of the inline player built in onHelperReady. It is saved under "toro:yt:init_data",
     * read back in onCreate, and decides whether onCreateView shows the big dialog player.
     */
    YouTubePlayerDialog.InitData bigPlayerInitData;
    /**
     * Holder and player of the inline video reported by onPlayerReady. onHelperReady clears both
     * after taking its snapshot.
     */
    YouTubePlayer currentPlaybackSource;
    YouTubePlaybackHelper currentPlayerHolder;
    private String tabIdOne = "17";
    private String tabIdTwo = "86";
    private String tabIdThree = "22";
    private String tabIdFour = "88";
    private String tabIdFive = "27";
    /**
     * Only contains() reads this list, in onCardItemChanged, so the order of the ids does not
     * matter.
     */
    ArrayList<String> trackedTabIds = new ArrayList<String>() {{
        add(tabIdOne);
        add(tabIdTwo);
        add(tabIdFive);
        add(tabIdFour);
        add(tabIdThree);
    }};
    /**
     * Minimum scroll delta in pixels, set in onCreateView to 3 dp. For example, density 2.0 gives
     * 6 px, so onVerticalScrolled ignores moves of 5 px either way.
     */
    private float scrollThreshold = 0;
    /**
     * Created lazily on the first downward scroll past the threshold. showMorePostsLink and
     * onDestroy cancel pending hides through them.
     */
    public Handler headerHandler;
    public Runnable headerHideRunnable;
    SmartTopBar topBar;
    public View morePostsLink;
    NotificationPopupView notificationPrompt;
    public Handler autoRefreshHandler;
    public Runnable autoRefreshRunnable;
    /**
     * Raw list whose entries are read by casting to Long, in milliseconds. autoRefreshIndex points
     * at the delay used next.
     */
    public ArrayList autoRefreshIntervals = new ArrayList<>();
    public int autoRefreshIndex = 0;
    Boolean userVisible;
    boolean isRestored = false;
    View rootView;
    /**
     * Set once the offline prompt has been shown, so this instance never shows it a second time.
     */
    private boolean notificationDismissed = false;
    boolean hasAnimatedIn = false;
    /**
     * @param isVisible true if the fragment's UI is visible to the user
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.userVisible = isVisible;
        if (isVisible) {
            // Counts each call with true, including repeated ones, not only the first time the tab
            // appears.
            AppPrefs.incrementMyFeedSessionCount();
        }
        if (feedAdapter != null) {
            if (isVisible) {
                if (feedAdapter.feedItems.size() == 0 && pageCount == 0) {
                    // Feed Never Loaded
                    loadCachedFeed();
                }
            } else {
                // New Tab Selected
                SessionState.cacheByKey.put(feedKey, feedAdapter.feedItems);
                // Saves the items and the page count under the same key. loadCachedFeed can then
                // restore both and continue paging from the next page.
                SessionState.countByKey.put(feedKey, pageCount);
            }
        }
    }
    /**
     * True after a card click scrolled the card above the keyboard. A card action sets it back to
     * false.
     */
    private boolean isKeyboardShown;
    /**
     * Sentinel meaning no orientation has been captured. After a restore, onCreate skips the
     * capture, so the field keeps this value.
     */
    private final static int REQUEST_FULL_INITIAL = -1;
    int requestedOrientation = REQUEST_FULL_INITIAL;
    private FenrozaLoaderView progressBar;
    public EmptyCityFeedCardView emptyFeedView;
    WindowManager windowManager;
    LoadingPage loadingPage;
    RecyclerView.LayoutManager layoutManager;
    PlayerSelector defaultPlayerSelector;
    protected Container playerContainer;
    YouTubeHelperManager playerManager;

    /**
     * Blocks setFooterVisible from starting a second slide while one is running.
     */
    boolean isFooterAnimating;
    final String FOR_YOU = "FOR_YOU";
    public OnSuggestionClickListener feedListener;
    /**
     * Passed to the feed API and compared with equals on refresh and on each successful page, so
     * it must be set before either happens.
     */
    String feedType;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            // Read here, before onCreateView forces portrait, so the activity's own orientation is
            // kept for the big player's InitData.
            requestedOrientation = getActivity().getRequestedOrientation();
        }
        bigPlayerInitData = savedInstanceState != null ? (YouTubePlayerDialog.InitData) savedInstanceState
                .getParcelable("toro:yt:init_data")
                : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_feed, container, false);
        userVisible = false;
        fragmentReady = false;
        // The screen is locked to portrait for the feed. onConfigurationChanged forces it back if
        // landscape arrives.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stays true until an empty page ends the feed. After each success, the loader footer's
        // visibility follows this flag.
        isLoading = true;
        emptyFeedView = (EmptyCityFeedCardView) rootView.findViewById(R.id.empty_card);
        scrollThreshold = 3 * getResources().getDisplayMetrics().density;
        windowManager = getActivity().getWindowManager();

        notificationPrompt = (NotificationPopupView) rootView.findViewById(R.id.notification_prompt_view);

        // Reconciles any existing dialog with the restored snapshot. With no snapshot, or on a
        // screen taller than wide, the dialog is dismissed. Otherwise, a dialog holding a
        // different InitData object is replaced by a new one. shouldUseBigPlayer needs the
        // windowManager set just above.
        YouTubePlayerDialog bigPlayer = (YouTubePlayerDialog) getChildFragmentManager()
                .findFragmentByTag("YouT:BigPlayer");
        YouTubePlayerDialog.InitData currentBigPlayerData = bigPlayer != null ? bigPlayer.getInitData() : null;
        boolean shouldUseBigPlayer = bigPlayerInitData != null && shouldUseBigPlayer();

        if (!shouldUseBigPlayer) {
            if (bigPlayer != null) bigPlayer.dismissAllowingStateLoss();
        } else if (currentBigPlayerData != bigPlayerInitData) {
            if (bigPlayer != null) bigPlayer.dismissAllowingStateLoss();
            YouTubePlayerDialog newPlayer = YouTubePlayerDialog.newInstance(bigPlayerInitData);
            newPlayer.show(getChildFragmentManager(), "YouT:BigPlayer");
        }

        canRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                canRefresh = true;
            }
        };

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.my_feed_swipe_refresh_layout);
        // The first refresh is allowed only 8 seconds after the view is created.
        swipeRefresh.postDelayed(canRefreshRunnable, 8000);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The hook and the Feed_Refresh event fire on every swipe, even when the gate
                // blocks the reload.
                onRefreshRequested();
                FenrozaApp.logEvent("Feed_Refresh");
                // An accepted refresh logs and flushes a per-type event, resets and reloads from
                // page 1, re-arms the 8-second gate, hides the more-posts link and steps
                // auto-refresh to its next interval. A blocked one only stops the spinner after
                // 1.5 seconds.
                if (canRefresh) {
                    if (feedType.equals("INTEREST_SPECIFIC")) {
                        FenrozaApp.logEvent("Interest_Tab_Refresh");
                        FenrozaApp.flushEvents();
                    } else if (feedType.equals("ASK_RECOS")) {
                        FenrozaApp.logEvent("Questions_Tab_Refresh");
                        FenrozaApp.flushEvents();
                    } else if (feedType.equals("CITY")) {
                        FenrozaApp.logEvent("City_Tab_Refresh");
                        FenrozaApp.flushEvents();
                    } else if (feedType.equals(FOR_YOU)) {
                        FenrozaApp.logEvent("For_you_Tab_Refresh");
                        FenrozaApp.flushEvents();
                    }
                    resetFeed();
                    loadFeed();
                    canRefresh = false;
                    swipeRefresh.postDelayed(canRefreshRunnable, 8000);
                    morePostsLink.setVisibility(View.GONE);
                    scheduleAutoRefresh();
                } else {
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 1500);
                }
            }
        });

        {
            playerContainer = (Container) rootView.findViewById(
                    R.id.my_feed_player_container);

            playerManager = new YouTubeHelperManager(getChildFragmentManager(), this, getContext());
            playerContainer.setLayoutManager(layoutManager);

            playerContainer.setAdapter(feedAdapter);
            playerContainer.setCacheManager(CacheManager.DEFAULT);
            // Captured before the autoplay choice below, so onPlayerStarted restores this
            // container default and not AUTOPLAY or NONE.
            defaultPlayerSelector = playerContainer.getPlayerSelector();

            // This LinearLayoutManager replaces whatever was set before. The scroll listener and
            // the card callbacks cast the container's manager to LinearLayoutManager.
            playerContainer.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            playerContainer.setItemAnimator(new FadeInAnimator());
            playerContainer.getItemAnimator().setAddDuration(300);

            // Autoplay needs both preferences. The dispatcher gets the delay each player waits
            // before starting from playerDelayOnPlayer, a fixed 300.
            if (AppPrefs.isAutoPlay() && AppPrefs.canAutoPlayVideo()) {
                playerContainer.setPlayerSelector(PlayerSelector.AUTOPLAY);
                playerContainer.setPlayerDispatcher(host -> playerDelayOnPlayer(host));
            } else {
                playerContainer.setPlayerSelector(PlayerSelector.NONE);
            }

            playerContainer.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }

                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Re-reads both preferences each time a card attaches, so a changed setting
                    // takes effect as new cards scroll in.
                    if (AppPrefs.isAutoPlay() && AppPrefs.canAutoPlayVideo()) {
                        playerContainer.setPlayerSelector(PlayerSelector.AUTOPLAY);
                        playerContainer.setPlayerDispatcher(host -> playerDelayOnAttach(host));
                    } else {
                        playerContainer.setPlayerSelector(PlayerSelector.NONE);
                    }
                }
            });
        }

        // Initialize adapter and RecyclerView
        boolean isForYou = feedType == FOR_YOU;
        // The adapter starts with an empty array. Items arrive from the cache or from loadFeed.
        feedAdapter = new MainFeedAdapter(getActivity(), new JsonArray(), true, isForYou, playerManager);
        feedAdapter.feedListener = new FeedCardListener() {
            @Override
            public void onSuggestionSelected(SuggestionToMeet suggestion){
                if (feedListener != null) feedListener.onSuggestionClick(suggestion);
            }

            @Override
            public void onCardViewClicked(View view, final int position){
                RecyclerView recyclerView = playerContainer;
                int keyBoardHeight = (int)AppPreferences.getValue("KEY_KEYBOARD_HEIGHT_PIXELS", "INT");
                // Places the clicked card just above the keyboard. For example, a 1800 px list, a
                // 700 px keyboard and a 300 px card give offset 800. The card's top then sits 800
                // px down, and its bottom meets the keyboard at 1100. The header count is added
                // because adapter positions include headers.
                int offset = recyclerView.getHeight() - keyBoardHeight - view.getHeight();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position + feedAdapter.getHeaderCount(), offset);
                isKeyboardShown = true;
            }

            @Override
            public void onCardAction(){
                isKeyboardShown = false;
            }

            @Override
            public void onCardItemChanged(int position, JsonObject postObj){
                // Expects at least one people_to_meet entry and an images array, and reads only
                // the first entry.
                JsonArray peopleToMeetArray = postObj.getAsJsonArray("people_to_meet");
                SuggestionToMeet suggestion = new SuggestionToMeet(peopleToMeetArray.get(0).getAsJsonObject());
                if (trackedTabIds.contains(suggestion.id) && postObj.getAsJsonArray("images").size() == 0) {
                    // Inserts the post likedPostPosition slots further down, only if that slot is
                    // inside the list. For example, with 20 items and likedPostPosition 3,
                    // position 10 inserts at 13, while position 17 is skipped.
                    if(position < feedAdapter.feedItems.size() - feedAdapter.likedPostPosition) {
                        feedAdapter.insertItem(position + feedAdapter.likedPostPosition, postObj);
                    }
                }
            }
        };
        feedAdapter.recommendListener = new ItemEventListener() {
            @Override
            public void onPositionSelected(int position) {
                // feedItems indices exclude headers, so the notification adds the header count to
                // reach the adapter position.
                feedAdapter.feedItems.remove(position);
                feedAdapter.notifyItemRemoved(position + feedAdapter.getHeaderCount());
            }

            @Override
            public void onItemLoaded(int position, JsonObject feedItem){
                feedAdapter.feedItems.set(position, feedItem);
                // Replaces the item in place and passes it as the change payload, so the card can
                // update without a full rebind.
                feedAdapter.notifyItemChanged(position + feedAdapter.getHeaderCount(), feedItem);
            }

            @Override
            public void onViewClicked(View view, final int position){
                RecyclerView recyclerView = playerContainer;
                int keyBoardHeight = (int)AppPreferences.getValue("KEY_KEYBOARD_HEIGHT_PIXELS", "INT");
                int offset = recyclerView.getHeight() - keyBoardHeight - view.getHeight();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position + feedAdapter.getHeaderCount(), offset);
            }
        };
        View fakeHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_fake_header, null);
        // An 8 dp spacer header kept above the first card.
        fakeHeaderView.setMinimumHeight((int)(getResources().getDisplayMetrics().density * 8));
        feedAdapter.addHeader(fakeHeaderView);
        // The loader footer shown while more pages may come. setFakeHeaderVisible toggles it.
        fakeHeader = ViewUtils.createLoaderFooter(getActivity());
        feedAdapter.addFooter(fakeHeader);

        // Attached again here, because the adapter is only created in this method.
        playerContainer.setAdapter(feedAdapter);

        if(swipeRefresh != null)
            swipeRefresh.setProgressViewOffset(false, -50, 100);

        progressBar = (FenrozaLoaderView) rootView.findViewById(com.facebook.R.id.progress_bar);
        loadingPage = (LoadingPage)rootView.findViewById(R.id.loading_page);

        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                pageCount = 0;
                isRefreshingFeed = true;
                feedAdapter.addHeader(currentRequest);
                loadFeed();
            }
        });

        loadingPage.setErrorListener(new LoadingPage.ErrorListener() {
            @Override
            public void onError() {
                if(currentRequest != null)
                    feedAdapter.removeHeader(currentRequest);
            }
        });

        noPostsView = new EndOfFeedCreatePostCard(getContext());
        noPostsView.setMessage("<b>No new posts to show.</b><br/>Post something you love & meet people who like it too!");
        noPostsView.setCTA("POST NOW");

        // onLoadMore waits for firstPageLoaded, so paging never requests the next page before page
        // 1 or the cached pages are in place.
        scrollListener = (new EndlessRecyclerViewScrollListener((LinearLayoutManager)playerContainer.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if(firstPageLoaded) {
                    loadFeed();
                }
            }

            @Override
            public void onVerticalScrolled(int yChange) {
                // A downward scroll posts the link-hide 3 seconds out, each time it passes the
                // threshold. Only a link at full alpha is faded.
                if (yChange >= scrollThreshold) {
                    if (BaseFeedFragment.this.headerHideRunnable == null) {
                        BaseFeedFragment.this.headerHideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ValueAnimator anim;
                                float alpha = morePostsLink.getAlpha();
                                if (1 == alpha) {
                                    anim = ValueAnimator.ofFloat(0, 1).setDuration(200);
                                    anim.setInterpolator(new LinearInterpolator());
                                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            final float progress = (float) animation.getAnimatedValue();
                                            // Progress shrinks the link and fades it, with scale
                                            // floored at 0.4. At progress 0.5, scale and alpha are
                                            // 0.5. At 0.8, scale is clamped to 0.4 and alpha is
                                            // 0.2. The view stays VISIBLE with alpha 0.
                                            morePostsLink.setScaleX(Math.max(0.4f, 1 - progress));
                                            morePostsLink.setScaleY(Math.max(0.4f, 1 - progress));
                                            morePostsLink.setAlpha(1 - progress);
                                        }
                                    });
                                    anim.start();

                                }
                            }
                        };
                    }
                    if (BaseFeedFragment.this.headerHandler == null) {
                        BaseFeedFragment.this.headerHandler = new Handler();
                    }
                    BaseFeedFragment.this.headerHandler.postDelayed(BaseFeedFragment.this.headerHideRunnable, 3000);
                    notificationPrompt.setVisibility(View.GONE);
                    // The top bar slides in on downward scroll only when it has at least one
                    // viewer to show.
                    setFooterVisible(topBar.getOnLineUserViewCount() > 0);
                } else if (yChange <= -scrollThreshold) {
                    // An upward scroll re-animates the link only if auto-refresh has already made
                    // it VISIBLE.
                    if (morePostsLink != null) {
                        if (morePostsLink.getVisibility() == View.VISIBLE) {
                            showMorePostsLink();
                        }
                    }

                    if(!FenrozaApiClient.isNetworkAvailable(getContext())) {
                        // The offline prompt appears at most once per instance, and never after
                        // IS_NOTIFICATION_CLOSED is set in preferences.
                        if (!AppPrefs.getPreferences().getBoolean("IS_NOTIFICATION_CLOSED", false) && !notificationDismissed) {
                            notificationPrompt.setVisibility(View.VISIBLE);
                            notificationDismissed = true;
                        }
                    } else {
                        notificationPrompt.setVisibility(View.GONE);
                    }

                    setFooterVisible(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While dragging or settling, focus in an emoji edit box is moved to its parent,
                // and the keyboard is hidden when the host is MainActivity. Other hosts throw
                // ClassCastException, which is ignored.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (BaseFeedFragment.this.getView() == null) return;
                    View view = BaseFeedFragment.this.getView().findFocus();
                    if (view != null && view instanceof EmojiconEditText) {
                        try {
                            ((MainActivity) getContext()).hideKeyboard();
                        } catch (ClassCastException e) {
                            /* no-op */
                        }
                        ((View) view.getParent()).requestFocus();
                    }
                }
            }
        });

        playerContainer.addOnScrollListener(scrollListener);


        // Runs after scrollListener exists, because a cache hit clears its loading flag.
        loadCachedFeed();

        morePostsLink = rootView.findViewById(R.id.linearlayout_home_activity_more_posts_link);
        // Starts at alpha 0 so showMorePostsLink animates it in when auto-refresh reveals it.
        morePostsLink.setAlpha(0);
        morePostsLink.setVisibility(View.GONE);

        topBar = (SmartTopBar) rootView.findViewById(R.id.online_users_top_bar);
        topBar.setMaxItemCount(14);
        topBar.setCurrentlyViewingText("Viewing");
        topBar.setSmartTabListener(new SmartTopBar.SmartTabListener(){
            @Override
            public void onNotificationShown(){
                // A notification from the top bar slides it into view.
                setFooterVisible(true);
            }
        });

        // The subclass hook runs after the core views are bound, but before the offline prompt
        // check and presence binding.
        initViews();

        if(!FenrozaApiClient.isNetworkAvailable(getContext())) {
            if (!AppPrefs.getPreferences().getBoolean("IS_NOTIFICATION_CLOSED", false) && !notificationDismissed) {
                notificationPrompt.setVisibility(View.VISIBLE);
                notificationDismissed = true;
            }
        } else {
            notificationPrompt.setVisibility(View.GONE);
        }

        bindViewingPresence();
        initListeners();
        return rootView;
    }

    /**
     * Read once when the instance is constructed. setFooterVisible reads the same preference again
     * on each call.
     */
    boolean showFooterTabs = AppPrefs.getPreferences().getBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", true);

    /**
     * Shows or hides the loader footer view.
     */
    final void setFakeHeaderVisible(boolean show){
        if(fakeHeader != null){
            if(show)
                fakeHeader.setVisibility(View.VISIBLE);
            else
                fakeHeader.setVisibility(View.GONE);
        }
    }
    final void setProgressBarVisible(boolean show){
        // Looks the view up again if it is missing, so it needs rootView from onCreateView.
        if(progressBar == null)
            progressBar = (FenrozaLoaderView) rootView.findViewById(com.facebook.R.id.progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Steps to the next interval and stays at the last. With three intervals, index 0 posts the
     * second, and index 1 and later post the third. Entries must be Long.
     */
    final void scheduleAutoRefresh() {
        if (autoRefreshIntervals.size() == 0) {
            return;
        }
        if (autoRefreshIndex < autoRefreshIntervals.size() - 1) {
            autoRefreshIndex++;
        }
        // Removes any pending run first, so only one auto-refresh is ever queued.
        // setAutoRefreshIntervals fills the list and creates the handler.
        autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        autoRefreshHandler.postDelayed(autoRefreshRunnable, (Long) autoRefreshIntervals.get(autoRefreshIndex));
    }

    final void showMorePostsLink() {
        // Cancels a pending scroll-triggered hide, so the link stays shown.
        if (headerHandler != null && headerHideRunnable != null) {
            headerHandler.removeCallbacks(headerHideRunnable);
        }
        // If it's invisible, animate.
        if (morePostsLink.getAlpha() == 0) {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(400);
            // Grows scale and alpha from 0 to 1 over 400 ms. The overshoot briefly pushes the
            // scale past 1. Visibility is set by the caller.
            anim.setInterpolator(new OvershootInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float progress = (float) animation.getAnimatedValue();
                    morePostsLink.setScaleX(progress);
                    morePostsLink.setScaleY(progress);
                    morePostsLink.setAlpha(progress);
                }
            });
            anim.start();
        }
    }

    public final void setFooterVisible(boolean visible){
        // A false value for this preference disables the top bar slide entirely.
        if (!AppPrefs.getPreferences().getBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", true)) {
            return;
        }
        // Skips the slide while one is running, or when the bar is already in the requested state.
        if(isFooterAnimating ||
                ((visible && topBar.getVisibility() == View.VISIBLE) ||
                        (!visible && topBar.getVisibility() != View.VISIBLE)))
            return;
        float height = topBar.getHeight();
        // Slides along translationY. Showing goes from -height to 0, hiding from 0 to -height. For
        // example, a 120 px bar shows from -120 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(topBar,
                "translationY",
                visible ? -height : 0,
                !visible ? -height : 0)
                .setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isFooterAnimating = true;
                // The bar becomes VISIBLE when a show starts and INVISIBLE when a hide ends. A
                // cancel only clears the flag and leaves visibility as it is.
                if(visible)
                    topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isFooterAnimating = false;
                if (!visible)
                    topBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isFooterAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public final void setAutoRefreshIntervals(ArrayList intervals) {
        // Must be called after onCreateView, since it sets a click listener on morePostsLink.
        // Entries must be Long millisecond delays.
        autoRefreshIntervals = intervals;
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // When it fires, the link is revealed only if the first visible item is at
                // position 15 or later. Otherwise, it checks again every 2 seconds. For example,
                // with [60000, 120000] the first check is after 60 s. After a refresh,
                // scheduleAutoRefresh moves to 120 s.
                autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
                if (getActivity().isFinishing()) return;
                if (playerContainer != null) {
                    if (((LinearLayoutManager) playerContainer.getLayoutManager()).findFirstVisibleItemPosition() >= 15) {
                        morePostsLink.setVisibility(View.VISIBLE);
                        showMorePostsLink();
                        return;
                    }
                }
                autoRefreshHandler.postDelayed(autoRefreshRunnable, 2000);
            }
        };
        morePostsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                FenrozaApp.logEvent("New_Recos");
                // A click does the same as an accepted swipe refresh, and also scrolls to top and
                // shows the progress bar.
                BaseFeedFragment.this.scrollToTop();
                ValueAnimator anim;
                float alpha = morePostsLink.getAlpha();
                if (1 == alpha) {
                    anim = ValueAnimator.ofFloat(0, 1).setDuration(200);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float progress = (float) animation.getAnimatedValue();
                            morePostsLink.setScaleX(Math.max(0.4f, 1 - progress));
                            morePostsLink.setScaleY(Math.max(0.4f, 1 - progress));
                            morePostsLink.setAlpha(1 - progress);
                        }
                    });
                    anim.start();
                }

                morePostsLink.setVisibility(View.GONE);
                setProgressBarVisible(true);
                resetFeed();
                loadFeed();
                canRefresh = false;
                swipeRefresh.postDelayed(canRefreshRunnable, 8000);
                scheduleAutoRefresh();
            }
        });
        autoRefreshIndex = 0;
        if (morePostsLink != null) {
            morePostsLink.setVisibility(View.GONE);
            morePostsLink.setAlpha(0.0f);
        }
        if (autoRefreshHandler != null) {
            // Clears every pending message on the old handler before replacing it, so an earlier
            // runnable cannot fire later.
            autoRefreshHandler.removeCallbacksAndMessages(null);
        }
        autoRefreshHandler = new Handler();
        if (intervals.size() > 0) {
            // The first delay always uses index 0, because autoRefreshIndex was reset just above.
            autoRefreshHandler.postDelayed(autoRefreshRunnable, (long) intervals.get(autoRefreshIndex));
        }
    }

    private boolean isHeaderShown = false;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the dialog's latest playback into the inline container by player order, so
            // the inline video resumes where the dialog stopped. playerContainer already exists,
            // since onCreateView has run.
            final YouTubePlayerDialog.InitData initData = savedInstanceState.getParcelable("toro:yt:saved_data");
            if (initData != null) {
                playerContainer.savePlaybackInfo(initData.playerOrder, initData.playbackInfo);
            }
        }
    }

    public final void trackScreen(String screenName) {
        final AppComponent tracker = ((FenrozaApp) getActivity().getApplication()).getAppComponent();
        // Sets the screen name under the "&cd" key, then sends a payload built by DeepLinkBuilder.
        // It needs an attached activity.
        tracker.set("&cd", screenName);
        tracker.send(new DeepLinkParser.DeepLinkBuilder().build());
    }

    public final void scrollToTop() {
        if (playerContainer != null) {
            // Jumping to item 5 first makes the smooth scroll cover at most five items, however
            // deep the list is.
            playerContainer.scrollToPosition(5);
            playerContainer.smoothScrollToPosition(0);
        }
    }

    private void loadCachedFeed() {
        setFakeHeaderVisible(false);
        JsonArray cachedArray = SessionState.cacheByKey.get(feedKey);
        // With no cache, or an empty one, the page is loaded from the network. loadFeed advances
        // pageCount from 0 to 1.
        if (cachedArray == null || cachedArray.size() <= 0) {
            loadFeed();
            return;
        }
        if (feedAdapter == null) {
            return;
        }
        feedAdapter.setItems(cachedArray);
        firstPageLoaded = true;
        // setUserVisibleHint stores the count together with the items. A cache saved after 3 pages
        // restores pageCount 3, so the next onLoadMore requests page 4.
        pageCount = SessionState.countByKey.get(feedKey);
        feedAdapter.notifyDataSetChanged();
        // Clears the listener's loading flag so scrolling can trigger the next page.
        scrollListener.loading = false;
        if (loadingPage != null) {
            loadingPage.dismissLoading();
        }
    }

    /**
     * Called after each successful response while shouldRenderPage is true. When that flag is
     * false, the call is skipped once and the flag set back to true.
     */
    protected void onPageChanged(int currentPage) {
    }

    /**
     * Called after a successful page that had at least one item.
     */
    public void onPageLoaded(int currentPage) {
    }

    /**
     * Called last in the failure path, after pageCount has been stepped back and the error shown.
     */
    public void onFeedFailed() {
    }

    /**
     * Called on every swipe, including swipes the 8-second gate blocks.
     */
    public void onRefreshRequested() {
    }

    public void initViews(){

    }

    /**
     * Called last in onCreateView, after presence binding.
     */
    public void initListeners(){

    }

    /**
     * A non-null ref or key means presence is bound. removeFirebaseListeners clears both so a
     * later bind can create a new entry.
     */
    private DatabaseReference viewingRef;
    private String viewingKey;
    private ValueEventListener viewingListener;
    private ChildEventListener viewingChildListener;
    private DatabaseReference presenceRef;
    private ValueEventListener presenceListener;

    /**
     * Skipped when offline, with no place id (always so in this class), with no current user, or
     * when presence is hidden. An existing ref or key also returns, so it binds once until the
     * listeners are removed.
     */
    public void bindViewingPresence() {
        // Uses the application context, so the network check does not hold the activity.
        final Context context = getContext().getApplicationContext();
        if (!FenrozaApiClient.isNetworkAvailable(context) || getPlaceId().length() == 0 || SessionState.currentUser == null
                || AppPrefs.isPresenceHidden()) {
            return;
        }
        if (viewingRef != null || viewingKey != null) {
            return;
        }

        // Builds the viewing node for the place id. Each bind pushes a new unique key for this
        // user's entry.
        viewingRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/places/" + getPlaceId() + "/viewing");
        viewingKey = viewingRef.push().getKey();
        if (!AppPrefs.isPresenceHidden()
                && !AppPrefs.getPreferences().getBoolean("KEY_GO_OFFLINE", false)) {

            // Registers server-side removal before writing the user, so the entry is deleted if
            // the connection drops.
            viewingRef.child(viewingKey).onDisconnect().setValue(null);
            viewingRef.child(viewingKey).setValue(SessionState.currentUser);

        }

        viewingListener = new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    ArrayList<User> usersOnline = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        User fbUser = new User();
                        fbUser.bindHashMap((HashMap) snapshot.getValue());
                        usersOnline.add(fbUser);
                    }
                    topBar.setUsers(usersOnline);
                }
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
            }
        };
        viewingRef.orderByKey().addValueEventListener(viewingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the autoplay choice, since preferences may have changed while paused.
        if (AppPrefs.isAutoPlay() && AppPrefs.canAutoPlayVideo()) {
            playerContainer.setPlayerSelector(PlayerSelector.AUTOPLAY);
            playerContainer.setPlayerDispatcher(host -> playerDelayOnAttach(host));
        } else {
            playerContainer.setPlayerSelector(PlayerSelector.NONE);
        }
        boolean auto_start_setting_set =
                AppPreferences.getPreferences().getBoolean("KEY_AUTO_START_SETTING_SET", false);
        // Binds presence again, because onPause removed the listeners and cleared the ref.
        bindViewingPresence();

        if(!FenrozaApiClient.isNetworkAvailable(getContext())) {
            if (!AppPrefs.getPreferences().getBoolean("IS_NOTIFICATION_CLOSED", false) && !notificationDismissed) {
                notificationPrompt.setVisibility(View.VISIBLE);
                notificationDismissed = true;
            }
        } else {
            notificationPrompt.setVisibility(View.GONE);
        }
    }

    private void removeFirebaseListeners() {
        if(presenceRef != null){
            if (presenceListener != null)
                presenceRef.removeEventListener(presenceListener);

        }
        if (viewingRef != null) {
            if (viewingListener != null)
                viewingRef.removeEventListener(viewingListener);
            if (viewingChildListener != null)
                viewingRef.removeEventListener(viewingChildListener);
            // Nulling the ref and key lets bindViewingPresence run again on the next resume.
            viewingRef = null;
            viewingKey = null;
        }
    }

    public void onForYouLoaded(){}

    boolean hasLoadedFeed = false;
    boolean isLoading = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager = null;
        // Presence listeners are detached, and all pending auto-refresh, link-hide and gate
        // runnables are cancelled, so none runs after destruction.
        removeFirebaseListeners();
        recommendationCard = null;
        emptyCityCard = null;
        noPostsView = null;
        currentRequest = null;
        fakeHeader = null;
        loadingPage = null;
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
        if (headerHandler != null && headerHideRunnable != null) {
            headerHandler.removeCallbacks(headerHideRunnable);
        }
        if (swipeRefresh != null && canRefreshRunnable != null) {
            swipeRefresh.removeCallbacks(canRefreshRunnable);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outstate) {
        super.onSaveInstanceState(outstate);

        // Two keys are written. init_data is read in onCreate, and saved_data, the dialog's latest
        // playback, is read in onActivityCreated.
        if (bigPlayerInitData != null) {
            outstate.putParcelable("toro:yt:init_data", bigPlayerInitData);
        }

        final Fragment playerDialog = getChildFragmentManager().findFragmentByTag("YouT:BigPlayer");
        if (playerDialog != null && playerDialog instanceof YouTubePlayerDialog) {
            final YouTubePlayerDialog dialog = (YouTubePlayerDialog) playerDialog;
            outstate.putParcelable("toro:yt:saved_data", dialog.getLatestData());
        }
    }

    /**
     * Returns {@code true} when the screen is at least as wide as it is tall.
     */
    private boolean shouldUseBigPlayer() {
        final Display display = windowManager.getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        // For example, 1920x1080 or 1080x1080 give true, and 1080x1920 gives false.
        final boolean shouldUseBigPlayer = screenSize.x >= screenSize.y;
        new StringBuilder().append("shouldUseBigPlayer: ").append(screenSize);
        return shouldUseBigPlayer;
    }

    @Override
    public final void onPlayerReady(YouTubePlaybackHelper holder, YouTubePlayer event) {
        // Only a new holder replaces the current one. Repeated calls from the same holder keep the
        // first player.
        if (currentPlayerHolder != holder) {
            currentPlayerHolder = holder;
            currentPlaybackSource = event;
        }
    }

    @Override
    public final void onHelperReady(YouTubePlaybackHelper holder) {
        // Only the current holder is snapshotted, with its order, video id, playback state and the
        // captured orientation. Clearing both fields lets the next ready holder become current.
        if (currentPlayerHolder == holder) {
            bigPlayerInitData = new YouTubePlayerDialog.InitData(
                    holder.getPlayerView().getPlayerOrder(),
                    holder.videoId,
                    holder.snapshotPlayback(),
                    requestedOrientation);

            currentPlaybackSource = null;
            currentPlayerHolder = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Any switch to landscape is undone, which keeps the portrait lock set in
            // onCreateView.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presence stops while paused. onResume binds it again.
        removeFirebaseListeners();
    }

    @Override
    public final void onPlayerHidden() {
        // Stops selecting inline players and hides the container. onPlayerStarted undoes both.
        playerContainer.setPlayerSelector(PlayerSelector.NONE);
        playerContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPlayerStarted(int order, PlaybackInfo playbackInfo) {
        playerContainer.setVisibility(View.VISIBLE);

        // Saves the returned playback for that order, then restores the container's default
        // selector, unless the fragment is detached.
        playerContainer.savePlaybackInfo(order, playbackInfo);
        if (!isDetached()) {
            playerContainer.setPlayerSelector(defaultPlayerSelector);
        }
    }

    /**
     * HTML text shown in the empty-feed view when page 1 comes back empty.
     */
    String city;
    FenrozaItCard currentRequest;

    /**
     * A non-empty id from an override is needed for bindViewingPresence to write or read anything.
     */
    public String getPlaceId() {
        return "";
    }
    /**
     * Despite the name, this is the loader view added as the adapter footer.
     */
    public View fakeHeader;
    /**
     * The last page requested. loadFeed raises it before each request and lowers it on failure.
     */
    int pageCount = 0;
    /**
     * Set by a cache restore or a successful page 1, and gates onLoadMore.
     */
    boolean firstPageLoaded = false;
    public String feedKey = "MY_FEED";
    MainFeedAdapter feedAdapter;
    /**
     * Called when page 1 comes back empty, after the empty view is shown.
     */
    public void onEmptyFeed(){
    }
    /**
     * Items are not cleared here. The raised isRefreshingFeed makes the next successful response
     * clear them. The end footers are removed so they do not trail the new list.
     */
    public final void resetFeed(){
        pageCount = 0;
        isRefreshingFeed = true;
        isFirstPage = true;
        if (feedAdapter != null) {
            feedAdapter.removeFooter(emptyCityCard);
            feedAdapter.removeFooter(noPostsView);
            feedAdapter.removeFooter(recommendationCard);
        }
    }

    public final void loadFeed() {
        // Advanced before the request and stepped back on failure. onRetry sets it back to 0.
        ++this.pageCount;
        // Page 1 hides the loader footer until the response sets it from isLoading.
        if(pageCount == 1){
            setFakeHeaderVisible(false);
        }
        final long requestStartTime = System.currentTimeMillis();
        // Sends the page number with the feed type, filter tags and sort order.
        FenrozaApiClient.getApi().getFeed(this.pageCount, feedType, filterTags, sortOrder, new Callback() {
            @Override
            public void success(Object response, Response response2) {
                ApiResponse apiResponse = (ApiResponse)response;
                // A response that fails isPassResponse is ignored: pageCount stays advanced, and
                // the spinner and progress bar are left as they are.
                if(FenrozaApiClient.isPassResponse(apiResponse, response2)) {
                    // api response time
                    long requestEndTime = System.currentTimeMillis();
                    long apiResponseTime = requestEndTime - requestStartTime;
                    FenrozaApp.logTiming(getActivity(), "API_RESPONSE_TIME", "MY_FEED", apiResponseTime);

                    if(loadingPage != null)
                        loadingPage.dismissLoading();

                    JsonObject respData = apiResponse.getAsJsonObject();

                    // On a refresh, the old items are cleared just before the new page is
                    // appended.
                    if(isRefreshingFeed && feedAdapter != null) {
                        feedAdapter.setItems(new JsonArray());
                        feedAdapter.notifyDataSetChanged();
                        scrollListener.loading = false;
                    }

                    JsonArray feed = respData.getAsJsonArray("feed");
                    int total = respData.get("items_per_page").getAsInt();
                    // Later branches use the page number the server reports, not pageCount.
                    final int currentPage = respData.get("currentPage").getAsInt();

                    if (currentPage == 1) {
                        firstPageLoaded = true;
                    }

                    if (shouldRenderPage) {
                        onPageChanged(currentPage);
                    } else {
                        shouldRenderPage = true;
                    }
                    if (feedAdapter != null) {
                        feedAdapter.appendItems(feed);

                        // An empty page 1 shows the empty view with the city text. An empty later
                        // page adds the no-posts footer. Either case sets isLoading to false,
                        // which hides the loader footer below.
                        if(feed.size() == 0){
                            if(currentPage == 1){
                                ((TextView) emptyFeedView.findViewById(R.id.tv_empty_feed_message)).setText(TextFormatter.fromHtml(city));
                                emptyFeedView.setVisibility(View.VISIBLE);
                                isLoading = false;

                                onEmptyFeed();
                            }else{
                                feedAdapter.addFooter(noPostsView);
                                isLoading = false;
                            }
                        }else{
                            emptyFeedView.setVisibility(View.GONE);
                            onPageLoaded(currentPage);
                        }

                        // For page 1 of the For You feed, the redraw is left to onForYouLoaded.
                        // Every other page notifies the adapter here.
                        if(feedType.equals(FOR_YOU) && currentPage == 1){
                            onForYouLoaded();
                        }else{
                            feedAdapter.notifyDataSetChanged();
                        }
                        isRefreshingFeed = false;
                    }
                    if(swipeRefresh != null)
                        swipeRefresh.setRefreshing(false);
                    hasLoadedFeed = true;
                    // The loader footer stays visible while isLoading is true, so it disappears
                    // only after an empty page.
                    setFakeHeaderVisible(isLoading);
                    setProgressBarVisible(false);
                }
            }
            @Override
            public void failure(final RetrofitError error) {
                // The swipe spinner is stopped on failure as well. A failed refresh stays
                // pending, so the next page 1 still replaces the old items.
                --pageCount;
                if(swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                if(loadingPage != null){
                    loadingPage.showError(BaseFeedFragment.this.getClass().getSimpleName(), error);
                }
                setProgressBarVisible(false);
                onFeedFailed();
            }
        });
    }

    @Override
    public final void onPlayerStopped() {

    }

    @Override
    public final void onPlayerStarted() {

    }

    public final MultiImagePostView createFooterView() {
        // Returns a new full-width, wrap-height view that has not been attached anywhere.
        MultiImagePostView view = new MultiImagePostView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
    /**
     * The sort order and the tag filter, empty by default, sent with every feed request.
     */
    private String sortOrder = "recent";
    List<String> filterTags = new ArrayList<>();
    public static JsonObject extractFirstPost(ApiResponse response) {
        // Takes the first element of the "posts" array. It throws if the array is missing or
        // empty.
        return response.getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject();
    }

    private static int playerDelayOnPlayer(ToroPlayer host) {
        // Returns a fixed 300 for every player, ignoring host.
        return 300;
    }

    private static int playerDelayOnAttach(ToroPlayer host) {
        return 300;
    }

    /**
     * Scrolls to the top when forced, or when the first fully visible item is at most position 2.
     */
    public final void scrollToTopIfNeeded(boolean forced){
        if(forced) {
            playerContainer.scrollToPosition(0);
            return;
        }
        RecyclerView.LayoutManager layoutManager = playerContainer.getLayoutManager();
        // LinearLayoutManager returns -1 when no item is fully visible, which also passes the
        // check. For example, positions 2 and -1 jump to the top, while 3 stays.
        int firstVisiblePosition = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
        if(firstVisiblePosition <= 2){
            playerContainer.scrollToPosition(0);
        }
    }

    boolean isDirty;
    /**
     * When false, the next successful page skips onPageChanged once and sets it back to true.
     */
    boolean shouldRenderPage = true;

}
