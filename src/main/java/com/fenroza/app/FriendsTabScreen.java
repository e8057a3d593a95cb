/*
 * Shows a two-column staggered feed of posts, filled first from an offline cache file and then by
 * paged network requests, and builds a stories header in setUserData. loadPosts sends a page only
 * when currentPage, which PostsCallback writes from each response, equals requestCount. So no
 * further page goes out until the previous one has answered, unless both are reset. Scrolling near
 * the end appends pages. Pull-to-refresh, refresh events, the offline check and a background task
 * on a random period load posts that PostsCallback prepends and counts for the new-posts prompt.
 * Scrolling also toggles the host activity's content mode and sets the auto-play range.
 */
package com.fenroza.app;

import com.fenroza.app.features.Stories.StoriesLoadMoreListener;
import com.fenroza.app.features.Stories.StoriesHeaderTouchListener;
import com.google.gson.Gson;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.reflect.TypeToken;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.Stories.StoriesHeaderView;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab view displaying the posts feed in a staggered grid
 */

public class FriendsTabScreen extends BaseTabView {

    /******************************
     * Member variables
     ******************************/


    StaggeredGridLayoutManager layoutManager;
    /**
     * onScrolled, setAutoPlayPositon, onScrollToTop and the prompt tap read this list's layout
     * positions from the first span only.
     */
    RecyclerView postsList;
    SwipeRefreshLayout refreshLayout;
    FeedAdapter postsAdapter;
    View rootView;
    /**
     * Page number from the last successful response, written by PostsCallback and compared with
     * requestCount in loadPosts.
     */
    int currentPage = 0;
    /**
     * Pages requested since the last reset. Once raised, it is also the page number sent with the
     * next request.
     */
    int requestCount = 0;

    /**
     * Both flags are read from preferences once in onViewCreated and decide what
     * loadOfflineContent does.
     */
    private boolean isOffline;
    private boolean isContentFeedRefreshed;

    /**
     * Announces prepended posts. PostsCallback fades it in, and a tap or a return to the top fades
     * it out; alpha 0 or 1 decides which animation may start.
     */
    public View newPostsPrompt;
    public CoordinatorLayout storiesContainer;
    public StoriesHeaderView storiesHeader;
    public AppBarLayout appBar;

    View progressView;
    LoadingPage loadingPage;
    FileCache cache;
    /**
     * Suffix of the offline cache file name, shared with PostsCallback.
     */
    Integer requestKey;

    /**
     * Whether this screen put the host activity into content mode. Set by onScrolled and
     * PostsCallback, and cleared when the user scrolls back to the top.
     */
    boolean tabBarHidden = false;
    boolean tabBarVisible = true;
    /**
     * Posts counted from prepend responses after the first request and shown on the prompt. Above
     * 100 it blocks non-paging loads until it is reset to 0.
     */
    int newPostCount = 0;
    public Gson gson = new Gson();
    /**
     * Set by onFeedRefresh so that PostsCallback.failure stops the online users bar animation.
     */
    boolean feedRefreshed = false;
    /**
     * Nine story slots that PostsCallback fills by post index modulo 9 and saves as JSON.
     */
    ArrayList<MeetupData> userSlots = new ArrayList<>();
    String userId = AppPrefs.getUserInfoMap().get("id").toString();
    /**
     * Periodic background load, scheduled in onViewCreated and cancelled in onDetach together with
     * its executor.
     */
    private ScheduledFuture<?> feedRefreshTask;
    private ScheduledThreadPoolExecutor scheduler;

    private TextView createPostButton;

    public FriendsTabScreen(Context context) {
        super(context);
    }

    /**
     * Setting up view hierarchy
     */
    @Override
    public final void onViewCreated(View rootView) {
        // Cleared so the first successful response takes PostsCallback's branch that fills the
        // fresh userSlots, rather than merging into a stored slot list.
        AppPrefs.editor.putString("KEY_DISCOVER_USER_DATA", "").commit();

        // Subscribes onFeedRefresh. onDetach unregisters, since EventBus keeps a reference to each
        // registered subscriber.
        EventBus.getDefault().register(this);


        this.rootView = rootView;
        cache = new FileCache(getContext());
        isOffline = AppPrefs.getPreferences().getBoolean("key_is_offline", false);
        isContentFeedRefreshed = AppPrefs.getPreferences().getBoolean("IS_CONTENT_FEED_REFRESHED", false);

        gson = new Gson();
        requestKey = 324;

        // Nine slots, labelled "0" to "8", to match the i % 9 spread in PostsCallback.
        for (int i = 0; i < 9; ++i) {
            MeetupData m = new MeetupData(String.valueOf(i));
            userSlots.add(m);
        }
        // Getting references to child views

        postsList = (RecyclerView) rootView.findViewById(R.id.fragment_user_account_posts_list_view);
        storiesContainer = (CoordinatorLayout) rootView.findViewById(R.id.stories_container);
        appBar = (AppBarLayout) rootView.findViewById(R.id.stories_app_bar);

        // No item animator, so adapter inserts skip the default animation. The entry effect comes
        // from the AnimatingScrollListener added below.
        postsList.setItemAnimator(null);
        postsList.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.toPixels(getContext(), 0)));
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        // 0 is GAP_HANDLING_NONE, so items are not moved between spans to close gaps.
        layoutManager.setGapStrategy(0);
        postsList.setLayoutManager(layoutManager);
        createPostButton = (TextView) rootView.findViewById(R.id.tv_create_post);
        createPostButton.setOnClickListener(new CreatePostClickListener(this));
        ((ViewGroup) rootView.findViewById(R.id.home_feed_tabs)).addView(new HomeTabView(getContext()));

        // Configuring pull to refresh

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_2);
        // Pull-to-refresh zeroes both counters so the loadPosts guard passes, and requests page 1
        // with 20 posts to prepend. Stories reload only once setUserData has created the header.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                requestCount = 0;//reset the request counter coz user has refreshed the feed
                currentPage = 0;
                loadPosts(20, false);

                if (storiesHeader != null) storiesHeader.loadStories(storiesHeader.adapter, true);
            }
        });
        // The spinner starts 150 px from the top and rests at 300 px.
        refreshLayout.setProgressViewOffset(false, 150, 300);

        // Configuring new posts prompt
        newPostsPrompt = rootView.findViewById(R.id.linearlayout_home_activity_more_posts_link);
        // Starts hidden at alpha 0, the value PostsCallback checks before running the fade-in.
        newPostsPrompt.setAlpha(0);
        newPostsPrompt.setVisibility(View.GONE);
        newPostsPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                FenrozaApp.logEvent("Clicked on New Posts prompt");



                // Only a fully shown prompt fades out. The animator runs from 0 to 1 and
                // PromptFadeOutListener turns that into alpha 1 to 0, which leaves alpha at 0 for
                // the next fade-in check.
                if (1 == newPostsPrompt.getAlpha()) {
                    ValueAnimator fadeout = ValueAnimator.ofFloat(0, 1).setDuration(200);
                    fadeout.setInterpolator(new LinearInterpolator());
                    fadeout.addUpdateListener(new PromptFadeOutListener(FriendsTabScreen.this));
                    fadeout.start();
                }
                newPostsPrompt.setVisibility(View.GONE);

                // First fully visible position in the first span, or -1 when none is fully
                // visible.
                int firstFullItem = ((StaggeredGridLayoutManager) postsList.getLayoutManager()).findFirstCompletelyVisibleItemPositions(new int[((StaggeredGridLayoutManager) postsList.getLayoutManager()).getSpanCount()])[0];

                // Far down the list it jumps to position 10 first, so the smooth scroll only
                // covers about ten items. For example, from item 45 it lands at 10 and then
                // animates to 0.
                if (firstFullItem > 30) {
                    postsList.scrollToPosition(10);
                }
                postsList.smoothScrollToPosition(0);

                newPostCount = 0;
            }
        });

        loadingPage = (LoadingPage) rootView.findViewById(R.id.loading_page);
        // Retry sets requestCount to 0 but keeps currentPage. So loadPosts sends the request only
        // when currentPage is also 0, as after a failed first load.
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                requestCount = 0;
                loadPosts(20, false);
            }
        });

        // Initializing posts

        postsAdapter = new FeedAdapter(getContext(), new ArrayList<FeedPost>());
        postsList.setAdapter(postsAdapter);

        progressView = ViewUtils.createLoaderFooter(getContext());
        progressView.setVisibility(View.GONE);

        postsList.addOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) postsList.getLayoutManager()) {
            // Pages are requested from onScrolled below, and this hook does nothing.
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Posting defers the check to the list's message queue, after the state change has
                // been handled. Auto-play is recalculated only when scrolling comes to rest.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) setAutoPlayPositon(recyclerView);
                    }
                });
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int firstFullItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()])[0];
                int lastFullItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPositions(new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()])[0];

                // A downward or zero scroll within 15 items of the end asks for 20 more posts to
                // append. For example, with 40 items any last position of 25 or more qualifies.
                // This branch takes precedence over hiding the tab bar, and the loadPosts guard
                // drops repeats while a page is pending.
                if (dy >= 0 && lastFullItem >= postsAdapter.items.size() - 15) {
                    loadPosts(20, true);
                } else if ((dy) > 10 && !tabBarHidden) {
                    // A downward scroll of more than 10 px enters content mode once; tabBarHidden
                    // stops later scrolls from repeating it.
                    if (getContext() != null && (HomeTabScreenActivity) getContext() != null) {
                        ((HomeTabScreenActivity) Objects.requireNonNull(getContext())).enterContentMode(false);
                        tabBarVisible = false;
                        tabBarHidden = true;
                    }
                } else if (firstFullItem <= 1 && dy <= 0 && tabBarHidden) {


                    // Back near the top, with the first fully visible item at 0 or 1 and scrolling
                    // up: leave content mode, fade out a fully shown prompt and restart the
                    // new-post count.
                    if (getContext() != null && (HomeTabScreenActivity) getContext() != null) {
                        tabBarHidden = false;
                        ((HomeTabScreenActivity) Objects.requireNonNull(getContext())).exitContentMode(false);
                        tabBarVisible = true;
                        if (1 == newPostsPrompt.getAlpha()) {
                            ValueAnimator fadeout = ValueAnimator.ofFloat(0, 1).setDuration(200);
                            fadeout.setInterpolator(new LinearInterpolator());
                            fadeout.addUpdateListener(new PromptFadeOutListener(FriendsTabScreen.this));
                            fadeout.start();
                        }

                        newPostCount = 0;
                    }

                }

            }
        });

        // Each item that enters on scroll starts shifted by 40% of its height in the scroll
        // direction and slides back. For example, a 500 px item starts 200 px away.
        AnimatingScrollListener itemAnimationListener = new AnimatingScrollListener(new AnimationEffect() {
            @Override
            public void setInitialState(View target, int scrollDirection) {
                target.setTranslationY(target.getHeight() * .4f * scrollDirection);
            }

            @Override
            public void animateToState(View target, int scrollDirection, ViewPropertyAnimator animator) {
                animator.translationY(0);
            }
        });
        itemAnimationListener.setMode(600);
        itemAnimationListener.resetAnimationState();
        postsList.addOnScrollListener(itemAnimationListener);

        scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(0);
        // Cancelled tasks leave the queue at once, so the cancel in onDetach leaves nothing
        // waiting.
        scheduler.setRemoveOnCancelPolicy(true);
        // This runs on an executor thread, so the load is posted to the list's UI thread, where
        // views and counters are used. Delay and period are each drawn once here, 10 to 29 seconds
        // apart: for example 14 s first, then 22 s after each run. Each run asks for 3 to 6 posts
        // to prepend.
        this.feedRefreshTask = this.scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                postsList.post(() -> loadPosts(getRandomPosts(), false));
            }
        }, getRandomTime(), getRandomTime(), TimeUnit.SECONDS);

        // A Handler bound to this thread's looper runs the offline load after the current message,
        // once this setup has returned.
        new Handler().post(() -> loadOfflineContent());


    }

    /**
     * Returns a whole number of seconds from 10 to 29.
     */
    public int getRandomTime() {
        Random rn = new Random();
        int value = rn.nextInt(20) + 10;
        return value;

    }

    /**
     * Returns 3 to 6, the size of each background load.
     */
    private int getRandomPosts() {
        Random rn = new Random();
        int value = rn.nextInt(4) + 3;
        return value;

    }

    /**
     * Passes postFirstVideoInRange the range from the first to the last fully visible position of
     * the first span. Runs when scrolling stops, and through AutoPlayRunnable after the first
     * load.
     */
    final void setAutoPlayPositon(RecyclerView recyclerView) {
        int firstVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()])[0];
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] lastPositions = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
        if (lastPositions.length < staggeredGridLayoutManager.getSpanCount()) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + staggeredGridLayoutManager.getSpanCount() + ", array size:" + lastPositions.length);
        }
        // Last completely visible item of each span
        staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);

        int lastFullVisibleItem = lastPositions[0];

        postsAdapter.postFirstVideoInRange(firstVisibleItem, lastFullVisibleItem);
    }

    /**
     * Stops what onViewCreated started: the event subscription, the periodic task (a running one
     * is not interrupted) and its executor.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        if (feedRefreshTask != null) feedRefreshTask.cancel(false);
        if (scheduler != null) scheduler.shutdownNow();
    }

    @Override
    public final void onHidden() {
        super.onHidden();
        if (postsAdapter != null) {
            postsAdapter.getItemCount();
        }
    }

    @Override
    public final void onPause() {

        super.onPause();
    }


    /**
     * Scrolling to top of list
     */
    @Override
    public final void onScrollToTop() {

        // Passing null lets the layout manager allocate the per-span array; only the first span is
        // read.
        StaggeredGridLayoutManager mStaggeredLayoutManager = (StaggeredGridLayoutManager) postsList.getLayoutManager();
        assert mStaggeredLayoutManager != null;
        int pastVisibleItems[] = mStaggeredLayoutManager.findFirstVisibleItemPositions(null);
        int firstVisibleItem = pastVisibleItems[0];
        // Like the prompt tap, a list further down jumps to 5 first so the smooth scroll stays
        // short.
        if (firstVisibleItem > 5) {
            postsList.scrollToPosition(5);
        }
        postsList.smoothScrollToPosition(0);
    }


    /******************************
     * Feed actions
     ******************************/
    /**
     * Loading posts using REST call
     */
    private void loadPosts(int noOfPosts, boolean isPagination) {

        // A request goes out only when the last response's page equals requestCount. For example,
        // after a reset both counters are 0, page 1 is requested, and the response sets
        // currentPage to 1, which allows page 2. requestCount is raised only after the 100-post
        // check below passes.
        if (currentPage != requestCount) return;

        // Background and refresh loads stop once more than 100 new posts are counted, while paging
        // still goes through.
        if (newPostCount > 100 && !isPagination) return;
        // Raised before the call, so it is the page number sent, and the page the response must
        // report to unblock the next request.
        requestCount++;
        // isPagination becomes the callback's append flag, which chooses appending over
        // prepending.
        FenrozaApiClient.getApi().getAddaContentFeed(requestCount, noOfPosts, new PostsCallback(this, noOfPosts, isPagination));
    }


    /**
     * Responding to feed refresh event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedRefresh(FeedRefreshEvent postEvent) {

        // feedRefreshed stays true from here on, so every later failure reports
        // stopRefreshAnimation. The reload waits 3 seconds, while the scroll to top happens at
        // once.
        feedRefreshed = true;
        // The context must be a HomeTabScreenActivity. PostsCallback stops the bar animation
        // started here on success or failure.
        HomeTabScreenActivity homeTabScreenActivity = (HomeTabScreenActivity) getContext();
        homeTabScreenActivity.onlineUsersBar.startRefreshAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetAndLoad();
                // The stored flag makes later screens skip the delayed reload in
                // loadOfflineContent.
                AppPrefs.editor.putBoolean("IS_CONTENT_FEED_REFRESHED", true).commit();
            }
        }, 3000);
        postsList.post(() -> scrollToTop());
    }

    private void scrollToTop() {
        postsList.smoothScrollToPosition(0);
    }

    /**
     * load offline content
     */
    private void loadOfflineContent() {
        // Same file name that PostsCallback writes for page 1. It is null when no cache exists,
        // which leads to an immediate network load.
        String content = cache.readFile("OFFLINE_CONTENT" + requestKey.toString());
        HomeTabScreenActivity homeTabScreenActivity = (HomeTabScreenActivity) getContext();
        homeTabScreenActivity.onlineUsersBar.setVisibility(View.VISIBLE);
        if (content != null) {
            // The anonymous TypeToken keeps the ArrayList<FeedPost> type for Gson.
            ArrayList<FeedPost> off = gson.fromJson(content, new TypeToken<ArrayList<FeedPost>>() {
            }.getType());

            ArrayList<FeedPost> postItems = off;
            postsAdapter.prependItems(postItems);
            loadingPage.dismissLoading();

            // Online and not yet refreshed: reload from the network after 3 seconds and store the
            // flag. Once the flag is set, the cached posts stay until pull-to-refresh, paging, the
            // periodic task or a refresh event loads more.
            if (!isOffline) {
                if (!isContentFeedRefreshed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetAndLoad();
                            AppPrefs.editor.putBoolean("IS_CONTENT_FEED_REFRESHED", true).commit();
                        }
                    }, 3000);
                }
            } else {
                // Offline: scroll to the top and let the online users bar show its offline layout.
                postsList.smoothScrollToPosition(0);
                homeTabScreenActivity.onlineUsersBar.showOfflineLayout();
            }
        } else {
            resetAndLoad();
        }
    }

    /**
     * Zeroing both counters satisfies the loadPosts guard, so page 1 is requested with 20 posts to
     * prepend.
     */
    private void resetAndLoad() {
        currentPage = 0;
        requestCount = 0;
        loadPosts(20, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_tab_fragment;
    }

    public void setUserData(ArrayList<User> userData) {

        Gson mapper = new Gson();


        // Assigning storiesHeader here is what lets pull-to-refresh reload stories.
        storiesHeader = (StoriesHeaderView) findViewById(R.id.stories_header);

        // This is a copy of userData, so users merged into userData further down do not reach the
        // header.
        storiesHeader.users = new ArrayList<>();
        storiesHeader.users.addAll(userData);
        View userListHeader = LayoutInflater.from(getContext()).inflate(R.layout.stories_header_layout, storiesHeader);

        userListHeader.setOnTouchListener(new StoriesHeaderTouchListener(storiesHeader));

        // On API 21 and up, shared element enter and exit transitions use move_resize_image, with
        // enter and return lasting 300 ms.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            ((HomeTabScreenActivity) storiesHeader.getContext()).getWindow().setSharedElementEnterTransition(TransitionInflater.from(storiesHeader.getContext()).inflateTransition(R.transition.move_resize_image));
            ((HomeTabScreenActivity) storiesHeader.getContext()).getWindow().setSharedElementExitTransition(TransitionInflater.from(storiesHeader.getContext()).inflateTransition(R.transition.move_resize_image));
            ((HomeTabScreenActivity) storiesHeader.getContext()).getWindow().getSharedElementEnterTransition().setDuration(300);
            ((HomeTabScreenActivity) storiesHeader.getContext()).getWindow().getSharedElementReturnTransition().setDuration(300);
        }

        storiesHeader.recyclerView = (RecyclerView) userListHeader.findViewById(R.id.users_list);
        TextView textView = (TextView) storiesHeader.findViewById(R.id.stories_title);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(storiesHeader.getContext(), LinearLayoutManager.HORIZONTAL, false);
        storiesHeader.recyclerView.setLayoutManager(horizontalLayoutManagaer);
        storiesHeader.recyclerView.setItemAnimator(new FadeInAnimator());

        // Index 0 gets an empty User. When the daily top ten video is unseen, its entry goes at
        // index 1, so real users start at 1 or 2.
        storiesHeader.users.add(0, new User());

        if (!AppPrefs.isDailyTopTenVideoSeen())
            storiesHeader.users.add(1, new User(storiesHeader.topTenVideoId));

        storiesHeader.adapter = storiesHeader.new StoryAdapter(storiesHeader.users);

        storiesHeader.recyclerView.setAdapter(storiesHeader.adapter);

        storiesHeader.recyclerView.setOnScrollListener(new StoriesLoadMoreListener(storiesHeader, horizontalLayoutManagaer));

        storiesHeader.setVisibility(View.VISIBLE);


        ArrayList<User> numbers = new ArrayList<>();
        Type listTypeToken = new TypeToken<ArrayList<User>>() {
        }.getType();
        // Stored users are appended after the new ones and the whole list is saved back as is. For
        // example, 3 new and 4 stored give 7 saved, with the new ones first.
        if (!AppPrefs.getPreferences().getString("KEY_GROUP_USER_DATA", "").isEmpty()) {
            numbers = mapper.fromJson(AppPrefs.getPreferences().getString("KEY_GROUP_USER_DATA", ""), listTypeToken);
            if (numbers.size() > 0) userData.addAll(numbers);
        }
        AppPrefs.editor.putString("KEY_GROUP_USER_DATA", mapper.toJson(userData)).commit();

    }
}
