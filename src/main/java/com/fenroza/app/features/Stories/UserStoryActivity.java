/*
 * Shows full-screen stories in a ViewPager, choosing from the launch intent where the story data
 * comes from: a post id in the intent's data URI, a server call for an intro story, the daily top
 * videos or one user's stories, or lists cached as JSON in AppPrefs. Each path fills the fields of
 * the inner StoryPagerAdapter and only then attaches it to the pager, so the pager has no pages
 * while a request is pending. In storyMode 0 the adapter pages UserStoryFragment over User
 * objects; in storyMode 1 it pages GroupStoryFragment or AdStoryFragment over MeetupData. The
 * adapter records the primary fragment, and key presses, media-store and permission callbacks and
 * the shared-element return mapping all act on it. SwipeState events from EventBus move the pager,
 * and moving forward past the last page finishes the activity with a result holding the start and
 * end pages.
 */
package com.fenroza.app.features.Stories;

import com.fenroza.app.ApiResponse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FeedPost;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.StoryPageTransformer;
import com.fenroza.app.SwipeState;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.makefriends.status.video.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserStoryActivity extends MainActivity {
    /**
     * Result extra keys written by finishAfterTransition: the page the viewer opened on and the
     * last page selected.
     */
    public static final String START_POSITION = "START_POSITION";
    public static final String END_POSITION = "END_POSITION";
    /**
     * Only the presence of both extras switches on the entry reveal; their values are stored, but
     * revealActivity centres the reveal on the root view.
     */
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";
    /**
     * A type of AD filler type in story
     */
    public static String AD_STORY_TYPE = "TYPE_STORY_AD";
    ViewPager viewPager;
    StoryPagerAdapter pagerAdapter;
    /**
     * User pages for storyMode 0, parsed from intent extras or AppPrefs JSON; Gson can yield null
     * here when nothing was cached, so later reads check for null.
     */
    public ArrayList<User> users = new ArrayList<>();
    public int storyCount = 0;
    /**
     * Group pages for storyMode 1. The whole list is replaced by each loading path and again by
     * the discover prefetch, so the adapter's meetupList may point at an older list.
     */
    ArrayList<MeetupData> meetupDataList = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Updated by the page-change listener at the end of onCreate; sent as END_POSITION and
     * compared with startPosition when the return shared element is mapped.
     */
    private int currentPosition;
    /**
     * Set only on the user-list path without argPostId; on every other path it stays 0.
     */
    private int startPosition;
    /**
     * The primary UserStoryFragment, assigned by the adapter only while storyMode is 0. On group
     * paths it stays null, so the return transition has no shared image.
     */
    private UserStoryFragment currentFragment;
    private String storyId;
    LottieAnimationView progressView;
    /**
     * Page index at which the next batch of discover stories is fetched.
     */
    int prefetchThreshold = 7;
    /**
     * Set by finishAfterTransition before the platform reaches finish(), so finish() and the
     * shared-element callback can tell an animated exit from a plain one.
     */
    private boolean finishingTransition;

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the system block screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.user_story_activity_layout);
        rootView = findViewById(R.id.root_layout);

        // Needed for onSwipeEvent to get SwipeState events; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                getIntent().hasExtra(EXTRA_CIRCULAR_REVEAL_X)
                && getIntent().hasExtra(EXTRA_CIRCULAR_REVEAL_Y)) {
            // The root stays hidden until the reveal animation makes it visible, so it doesn't
            // flash at full size before the animation starts.
            rootView.setVisibility(View.INVISIBLE);

            revealCenterX = getIntent().getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
            revealCenterY = getIntent().getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);

            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Before the first layout the root view has zero size, so the reveal radius is
                // computed only after layout; the listener removes itself so the reveal plays
                // once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealCenterX, revealCenterY);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holds back the shared-element enter transition so it can run once the story content
            // is ready.
            postponeEnterTransition();
            // mCallback adds the system bar backgrounds on entry and remaps or drops the profile
            // image on return; see its own comment.
            setEnterSharedElementCallback(mCallback);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).
                    inflateTransition(R.transition.move_resize_image));
            getWindow().setSharedElementExitTransition(TransitionInflater.from(this).
                    inflateTransition(R.transition.move_resize_image));

            // Both the enter and the return shared-element transitions last 300 ms, the same
            // length as the circular reveal.
            getWindow().getSharedElementEnterTransition().setDuration(300);
            getWindow().getSharedElementReturnTransition().setDuration(300);
        }

        viewPager = (ViewPager) findViewById(R.id.vpPager);

        // Created once with default fields; each branch below sets userList or meetupList,
        // pageCount, storyMode and currentIndex before calling setAdapter.
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
        progressView = (LottieAnimationView) findViewById(R.id.progress_fake);

        try {
            // With no data URI, getData() returns null and this dereference throws
            // NullPointerException; the catch below then picks a branch from the boolean extras.
            storyId = getIntent().getData().getLastPathSegment();
            FenrozaApiClient.getApi().getSinglePostById(storyId, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        Gson gson = new Gson();
                        progressView.cancelAnimation();
                        progressView.setVisibility(View.GONE);
                        // Only the first element of the "posts" array is used; it becomes the
                        // first story of the first cached group.
                        JsonArray post = apiResponse.getAsJsonObject().getAsJsonArray("posts");
                        FeedPost feedPost = new FeedPost(post.get(0).getAsJsonObject());
                        Type list = new TypeToken<ArrayList<MeetupData>>() {
                        }.getType();
                        // The requested post is shown inside the cached group-chat list. If
                        // nothing was cached, the user gets a toast and no adapter is attached;
                        // the progress view is already hidden by then.
                        meetupDataList = gson.fromJson(AppPrefs.getPreferences().getString("KEY_GROUP_CHAT_DATA", ""), list);
                        if (meetupDataList == null || meetupDataList.isEmpty()) {
                            FenrozaApp.showToast(UserStoryActivity.this, "This post can't be shown right now.");
                            return;
                        }
                        // Putting the post at index 0 of group 0 and setting currentIndex 0 makes
                        // it the first story of the first page. Here pageCount is the real list
                        // size, unlike the endless count used on the other group paths.
                        meetupDataList.get(0).getStoryModels().add(0, feedPost);
                        pagerAdapter.currentIndex = 0;
                        pagerAdapter.meetupList = meetupDataList;
                        pagerAdapter.pageCount = meetupDataList.size();
                        pagerAdapter.storyMode = 1;
                        pagerAdapter.postId = feedPost.getId();
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setOffscreenPageLimit(1);

                    } else {
                        FenrozaApp.showToast(UserStoryActivity.this, "This post might've been taken down or may not be available to you.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressView.cancelAnimation();
                    progressView.setVisibility(View.GONE);
                    FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load this post. Please try again.");
                }
            });
        } catch (NullPointerException e) {
            Gson gson = new Gson();
            // The intro story is one user from the "users" array, shown as a single page in
            // storyMode 0.
            if (getIntent().getBooleanExtra("intro_story", false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                FenrozaApiClient.getApi().getIntroStory(new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            JsonObject jsonObject = apiResponse.getAsJsonObject();
                            JsonArray newUser = jsonObject.getAsJsonArray("users");
                            User user = new User(newUser.get(0).getAsJsonObject());
                            progressView.cancelAnimation();
                            progressView.setVisibility(View.GONE);
                            ArrayList<User> usersList = new ArrayList<>();
                            usersList.add(user);
                            pagerAdapter.userList = usersList;
                            pagerAdapter.pageCount = usersList.size();
                            pagerAdapter.storyMode = 0;
                            pagerAdapter.currentIndex = 0;
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(0);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressView.cancelAnimation();
                        progressView.setVisibility(View.GONE);
                        FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load stories. Please try again.");
                    }
                });
            } else if (getIntent().getBooleanExtra("top_videos", false)) {
                FenrozaApiClient.getApi().getDailyTopVideos(new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            JsonObject jsonObject = apiResponse.getAsJsonObject();
                            JsonArray posts = jsonObject.getAsJsonArray("top_videos");
                            // A synthetic user with id "0" holds every top video as its stories,
                            // so the user page shows them in a row.
                            User user = new User("0");
                            user.firstName = "For You";
                            // When "top_videos" is empty, no adapter is attached and the progress
                            // view keeps running.
                            if (posts.size() != 0) {
                                for (JsonElement val : posts) {
                                    FeedPost temp = new FeedPost(val.getAsJsonObject());
                                    user.getStoryModels().add(temp);
                                }

                                progressView.cancelAnimation();
                                progressView.setVisibility(View.GONE);
                                ArrayList<User> usersList = new ArrayList<>();
                                usersList.add(user);
                                pagerAdapter.userList = usersList;
                                pagerAdapter.pageCount = usersList.size();
                                pagerAdapter.storyMode = 0;
                                pagerAdapter.currentIndex = 0;
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setCurrentItem(0);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        progressView.cancelAnimation();
                        progressView.setVisibility(View.GONE);
                        FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load stories. Please try again.");
                    }
                });
            } else if (getIntent().getBooleanExtra("from_notification", false)) {
                Type list = new TypeToken<ArrayList<MeetupData>>() {
                }.getType();
                meetupDataList = gson.fromJson(AppPrefs.getPreferences().getString("KEY_DISCOVER_USER_DATA", ""), list);
                // Notification opens use the cached discover list with group id "0";
                // loadGroupStories fetches the post and its neighbours before anything is shown.
                loadGroupStories(getIntent().getStringExtra("post_id"), "0", meetupDataList);
            } else if (getIntent().getBooleanExtra("is_group_story", false)) {
                // Get the local stored user groups
                if (getIntent().getBooleanExtra("from_discover_tab", false)) {
                    Type list = new TypeToken<ArrayList<MeetupData>>() {
                    }.getType();
                    meetupDataList = gson.fromJson(AppPrefs.getPreferences().getString("KEY_DISCOVER_USER_DATA", ""), list);

                    // This prefetch listener is registered only for the discover tab, before the
                    // shared position listener added at the end of onCreate, and it stays active
                    // for the life of the pager.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Checks the raw page index. Since the pages are endless in group
                            // mode, position grows without bound and the threshold grows with it.
                            if (position >= prefetchThreshold) {
                                FenrozaApiClient.getApi().getAddaContentFeed(1, 30, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        JsonObject jsonObject = apiResponse.getAsJsonObject();
                                        meetupDataList = new ArrayList<>();
                                        // Eight empty groups with ids "0" to "7" are rebuilt on
                                        // every response, even a failed one, and replace the
                                        // activity's meetupDataList before the pass check.
                                        for (int i = 0; i < 8; i++) {
                                            MeetupData meetupData = new MeetupData(String.valueOf(i));
                                            meetupDataList.add(meetupData);
                                        }
                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            JsonArray posts = jsonObject.getAsJsonArray("posts");
                                            ArrayList<FeedPost> postsList = new ArrayList<>();
                                            for (int i = 0; i < posts.size(); i++) {
                                                FeedPost userFeedPost = new FeedPost(posts.get(i).getAsJsonObject());
                                                postsList.add(userFeedPost);
                                                // Posts are dealt round-robin into the eight groups,
                                                // each new post going to the front. With 30 posts,
                                                // groups 0 to 5 get four posts each and groups 6 and
                                                // 7 get three.
                                                meetupDataList.get(i % 8).storyModels.add(0, userFeedPost);
                                            }

                                            // Only the list reference changes; the adapter is not
                                            // notified, so pages already built keep their old
                                            // groups and only pages built later read the new list.
                                            pagerAdapter.meetupList = meetupDataList;

                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                                // The threshold goes up when the request is sent, not when it
                                // returns: 7, then 15, then 23. Each later crossing triggers
                                // exactly one more fetch, whatever the outcome.
                                prefetchThreshold = prefetchThreshold + 8;
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });

                } else {
                    Type list = new TypeToken<ArrayList<MeetupData>>() {
                    }.getType();
                    meetupDataList = gson.fromJson(AppPrefs.getPreferences().getString("KEY_GROUP_CHAT_DATA", ""), list);
                }

                String meetupId = getIntent().getStringExtra("meetup_id");
                // Becomes true when a network load will set up the adapter itself; the synchronous
                // setup below is then skipped.
                boolean fetchingPosts = false;
                if (getIntent().hasExtra("image")) {
                    // Stored before the lookup so the page at currentIndex opens on this post.
                    // loadGroupStories keeps this value unless the launch came from a
                    // notification.
                    pagerAdapter.postId = getIntent().getStringExtra("post_id");
                    if (meetupDataList != null) {
                        MeetupData data;
                        int storyIndex;
                        if (getIntent().getBooleanExtra("from_discover_tab", false)) {
                            // Discover groups are matched by fake_id and group-chat groups by
                            // meetup_id. indexOf uses MeetupData equality against an instance
                            // built from that id alone.
                            data = new MeetupData(getIntent().getStringExtra("fake_id"));
                            storyIndex = meetupDataList.indexOf(data);
                        } else {
                            data = new MeetupData(meetupId);
                            storyIndex = meetupDataList.indexOf(data);
                        }
                        // The opened post is not cached yet, so it is loaded together with its neighbours
                        if (storyIndex != -1 && !meetupDataList.get(storyIndex).getStoryModels().contains(new FeedPost(getIntent().getStringExtra("post_id")))) {
                            if (getIntent().getBooleanExtra("from_discover_tab", false)) {
                                loadGroupStories(getIntent().getStringExtra("post_id"), meetupId, meetupDataList);
                            } else {
                                String postId = getIntent().getStringExtra("post_id");
                                ArrayList<MeetupData> meetupData = meetupDataList;
                                FenrozaApiClient.getApi().getGroupStoryById(meetupId, postId, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse apiResponse, Response response) {
                                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                            progressView.cancelAnimation();
                                            progressView.setVisibility(View.GONE);
                                            JsonObject jsonObject = apiResponse.getAsJsonObject();
                                            JsonObject currentPost = jsonObject.getAsJsonObject("current");
                                            JsonArray preposts = jsonObject.getAsJsonArray("prev");
                                            JsonArray posts = jsonObject.getAsJsonArray("next");
                                            if (meetupData != null) {
                                                int meetupIndex = meetupData.indexOf(new MeetupData(meetupId));
                                                for (int i = 0; i < preposts.size(); i++) {
                                                    FeedPost feedPost = new FeedPost(preposts.get(i).getAsJsonObject());
                                                    if (!meetupData.get(meetupIndex).storyModels.contains(feedPost)) {
                                                        meetupData.get(meetupIndex).storyModels.add(feedPost);
                                                    }
                                                }
                                                FeedPost feedPost = new FeedPost(currentPost);
                                                meetupData.get(meetupIndex).storyModels.add(feedPost);
                                                for (int i = 0; i < posts.size(); i++) {
                                                    FeedPost nextPosts = new FeedPost(posts.get(i).getAsJsonObject());
                                                    meetupData.get(meetupIndex).storyModels.add(nextPosts);
                                                }
                                                pagerAdapter.meetupList = meetupData;
                                                pagerAdapter.pageCount = Integer.MAX_VALUE;
                                                pagerAdapter.storyMode = 1;
                                                pagerAdapter.currentIndex = meetupIndex;
                                                viewPager.setAdapter(pagerAdapter);
                                                viewPager.setCurrentItem(meetupIndex);
                                            }

                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        progressView.cancelAnimation();
                                        progressView.setVisibility(View.GONE);
                                        FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load stories. Please try again.");
                                    }
                                });
                            }
                            // Set only when the group was found but lacks the post; a missing
                            // group or an already cached post falls through to the immediate
                            // setup.
                            fetchingPosts = true;
                        }
                    }
                }

                if (!fetchingPosts) {
                    if (meetupDataList != null) {
                        // An endless page count paired with position % size in getItem makes the
                        // groups repeat. A null list leaves pageCount at its default of 0.
                        pagerAdapter.pageCount = Integer.MAX_VALUE;
                    }
                    if (getIntent().getBooleanExtra("is_pre_liked", false)) {
                        pagerAdapter.preLiked = getIntent().getBooleanExtra("is_pre_liked", false);
                    }
                    MeetupData data = getIntent().getBooleanExtra("from_discover_tab", false) ?
                            new MeetupData(getIntent().getStringExtra("fake_id")) :
                            new MeetupData(meetupId);

                    // -1 means the group was not found. It is still stored as currentIndex, so no
                    // page matches it and every page opens without the post id or the liked flag.
                    int i = meetupDataList != null ? meetupDataList.indexOf(data) : 0;
                    pagerAdapter.currentIndex = i;
                    pagerAdapter.meetupList = meetupDataList;
                    pagerAdapter.storyMode = 1;
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOffscreenPageLimit(1);
                    // A missing group leaves the pager on its default first page.
                    if (i != -1) {
                        viewPager.setCurrentItem(i);
                    }
                    progressView.cancelAnimation();
                    progressView.setVisibility(View.GONE);
                }
            } else {
                // User-story mode: the users come from a JSON string list in the extras, from a
                // single cached user, or from the cached group user list. The last two also go
                // fullscreen.
                if (getIntent().hasExtra("users")) {
                    ArrayList<String> userStrings = getIntent().getStringArrayListExtra("users");
                    for (int i = 0; i < userStrings.size(); ++i) {
                        // Each string in the extra is parsed on its own into a User, in the same
                        // order.
                        users.add(i, gson.fromJson(userStrings.get(i), User.class));
                    }

                } else if (getIntent().getBooleanExtra("single_story", false)) {
                    User user = gson.fromJson(AppPrefs.getPreferences().getString("KEY_SINGLE_USER_DATA", ""), User.class);
                    users.add(user);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    Type contentsListType = new TypeToken<ArrayList<User>>() {
                    }.getType();
                    users = gson.fromJson(AppPrefs.getPreferences().getString("KEY_GROUP_USER_DATA", ""), contentsListType);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // With argPostId, that user's stories are fetched around the post, and the cached
                // or passed users are not paged.
                if (getIntent().hasExtra("argPostId")) {
                    String postId = getIntent().getStringExtra("argPostId");
                    FenrozaApiClient.getApi().getSingleUserStories(getIntent().getStringExtra("user_id"), postId, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                JsonObject jsonObject = apiResponse.getAsJsonObject();
                                JsonArray posts = jsonObject.getAsJsonArray("posts");
                                User user = new User(jsonObject.getAsJsonObject("user"));
                                for (int i = 0; i < posts.size(); i++) {
                                    FeedPost userFeedPost = new FeedPost(posts.get(i).getAsJsonObject());
                                    user.getStoryModels().add(userFeedPost);
                                }

                                progressView.cancelAnimation();
                                progressView.setVisibility(View.GONE);
                                ArrayList<User> usersList = new ArrayList<>();
                                usersList.add(user);
                                pagerAdapter.userList = usersList;
                                pagerAdapter.pageCount = usersList.size();
                                pagerAdapter.storyMode = 0;
                                pagerAdapter.currentIndex = 0;
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setCurrentItem(0);

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            progressView.cancelAnimation();
                            progressView.setVisibility(View.GONE);
                            FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load stories. Please try again.");
                        }
                    });
                } else {
                    if (users != null) {
                        // A null users list leaves pageCount at 0, so the pager shows no pages.
                        pagerAdapter.pageCount = users.size();
                    }
                    int i;
                    // An explicit position wins over looking up user_id. The position is not
                    // range-checked against the list.
                    if (getIntent().hasExtra("position")) {
                        i = getIntent().getIntExtra("position", 0);

                    } else {
                        String userId = getIntent().getStringExtra("user_id");
                        User user = new User(userId);
                        i = users != null ? users.indexOf(user) : 0;
                    }
                    pagerAdapter.coverImageUrl = getIntent().getStringExtra("image");
                    // An unknown user gives -1. Paging and the recorded start fall back to 0, and
                    // ViewPager clamps the negative item to the first page.
                    if (i == -1) {
                        pagerAdapter.currentIndex = 0;
                        startPosition = 0;
                        currentPosition = startPosition;
                    } else {
                        pagerAdapter.currentIndex = i;
                        startPosition = i;
                        currentPosition = startPosition;
                    }
                    pagerAdapter.userList = users;
                    pagerAdapter.storyMode = 0;
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(i);
                    progressView.cancelAnimation();
                    progressView.setVisibility(View.GONE);
                }
            }
        }

        // Applied after every branch, including those whose adapter is attached later in a
        // callback, so the transformer is already in place when pages appear.
        viewPager.setPageTransformer(true, new StoryPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is the only place currentPosition changes after onCreate.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Filled from the reveal extras in onCreate; revealActivity receives them but centres the
     * animation on the root view.
     */
    private int revealCenterX, revealCenterY;

    private void revealActivity(int x, int y) {
        // The division is done on ints before the cast. For a 1080x1920 root, max is 1920 and the
        // radius is 960.0.
        float finalRadius = (float) (Math.max(rootView.getWidth(), rootView.getHeight()) / 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circle grows from radius 0 at the root's centre to finalRadius over 300 ms,
            // speeding up as it goes.
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootView,
                    rootView.getMeasuredWidth() / 2, rootView.getMeasuredHeight() / 2, 0, finalRadius);
            circularReveal.setDuration(300);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootView.setVisibility(View.VISIBLE);
            circularReveal.start();
        } else {
            finish();
        }
    }

    @Override
    public final void onMediaAdded() {
        shareCurrentStory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Works only until the first successful unmute; once STORIES_UNMUTED is saved, volume-up
        // keys skip this block for good.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !AppPrefs.getPreferences().getBoolean("STORIES_UNMUTED", false)) {
            if (pagerAdapter.currentFragment != null) {
                try {
                    if (pagerAdapter.storyMode == 0) {
                        ((UserStoryFragment) pagerAdapter.currentFragment).unmuteVideo();
                    } else {
                        ((GroupStoryFragment) pagerAdapter.currentFragment).unmuteVideo();
                    }
                    // Written only after the cast and call succeed. In group mode, an
                    // AdStoryFragment as the current page throws ClassCastException, which is
                    // swallowed, and the flag stays unset.
                    AppPrefs.editor.putBoolean("STORIES_UNMUTED", true).commit();
                } catch (Exception ignored) {
                }
            }
        }
        // The key always goes on to the superclass, so the system volume still changes.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onMediaStoreReset() {
        // The story is paused before the permission dialog can appear over it.
        if (pagerAdapter.currentFragment != null) {
            if (pagerAdapter.currentFragment instanceof UserStoryFragment) {
                ((UserStoryFragment) pagerAdapter.currentFragment).pauseStory();
            } else if (pagerAdapter.currentFragment instanceof GroupStoryFragment) {
                ((GroupStoryFragment) pagerAdapter.currentFragment).pauseStory();
            }
        }

        // 3009 is the request code for this storage request; nothing is asked if read access is
        // already granted.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3009);
        }
    }

    /**
     * Works on the adapter's primary page. With no page, or an AdStoryFragment, nothing is shared.
     */
    private void shareCurrentStory() {
        if (pagerAdapter.currentFragment != null) {
            if (pagerAdapter.currentFragment instanceof UserStoryFragment) {
                ((UserStoryFragment) pagerAdapter.currentFragment).shareStory();
            } else if (pagerAdapter.currentFragment instanceof GroupStoryFragment) {
                ((GroupStoryFragment) pagerAdapter.currentFragment).shareStory();
            }
        }
    }

    @Override
    public final void onWriteStoragePermissionGranted() {
        if (pagerAdapter.currentFragment != null) {
            if (pagerAdapter.currentFragment instanceof UserStoryFragment) {
                ((UserStoryFragment) pagerAdapter.currentFragment).downloadStory();
            } else if (pagerAdapter.currentFragment instanceof GroupStoryFragment) {
                ((GroupStoryFragment) pagerAdapter.currentFragment).downloadStory();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onReadStoragePermissionGranted() {
        shareCurrentStory();
    }

    @Override
    public void finish() {
        // Leaving a story opened from a notification also starts HomeTabScreenActivity on tab 1.
        // finishAfterTransition does the same and then reaches here, so it is skipped in that case.
        if(getIntent().getBooleanExtra("is_notification", false) && !finishingTransition){
            openHomeScreen();
        }
        // Whenever the intro flag is still unset, the first finish of this activity sets it and
        // closes with a shrinking reveal instead of the window animation, whatever mode the
        // activity was in.
        if(!AppPrefs.getPreferences().getBoolean("KEY_INTRO_STORY_SHOWN", false)){
            AppPrefs.editor.putBoolean("KEY_INTRO_STORY_SHOWN", true).commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                overridePendingTransition(0, 0);
                // The circle shrinks from half the root's width to 0 around the root's centre.
                int cx = (rootView.getMeasuredWidth()) / 2;
                int cy = (rootView.getMeasuredHeight()) / 2;

                int finalRadius = (rootView.getWidth()) / 2;

                Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootView,
                        cx, cy, finalRadius, 0);

                // The real finish is deferred to the animation's end; the early return below stops
                // super.finish from running twice.
                circularReveal.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rootView.setVisibility(View.INVISIBLE);
                        UserStoryActivity.super.finish();
                    }
                });

                circularReveal.start();
                return;
            }
        }
        // Runs at once when no reveal is played.
        super.finish();
    }

    /**
     * Pages over either users (storyMode 0) or groups (storyMode 1). Fields are package-private
     * and set by the activity before setAdapter, since a change after attachment is not announced
     * to the pager.
     */
    public final class StoryPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<User> userList;
        int pageCount;
        ArrayList<MeetupData> meetupList;
        /**
         * The fragment the pager last made primary, of any page type; the media, key and
         * permission callbacks use it.
         */
        Fragment currentFragment;

        /**
         * The raw page position that opens with the initial flag, and in group mode with postId
         * and preLiked.
         */
        int currentIndex = 0;
        String coverImageUrl = "";
        int storyMode = 0;

        String postId = "";
        boolean preLiked = false;

        public StoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position,
                                   final Object object) {
            super.setPrimaryItem(container, position, object);

            // setPrimaryItem runs often during scrolling, so the field is reassigned only when the
            // primary page changes.
            if (currentFragment != object) {
                currentFragment = ((Fragment) object);
            }
            // In user mode the object is cast to UserStoryFragment for the shared-element return;
            // in group mode the activity's field is left as it was.
            if (storyMode == 0) {
                UserStoryActivity.this.currentFragment = ((UserStoryFragment) object);
            }
        }

        @Override
        public final int getCount() {
            // Either the real list size or Integer.MAX_VALUE for endless group paging.
            return pageCount;
        }

        @Override
        public final Fragment getItem(final int position) {
            // User pages index userList directly, so page positions must stay below its size.
            if (storyMode == 0) {
                if (position == currentIndex) {
                    return UserStoryFragment.newInstance(userList.get(position), true, coverImageUrl);
                } else {
                    return UserStoryFragment.newInstance(userList.get(position), false, coverImageUrl);
                }
            } else {
                // Group positions wrap by the list size: with 5 groups, page 7 shows group 2.
                // currentIndex is compared with the raw position, so only that one page gets
                // postId and preLiked.
                if (meetupList.size() != 0) {
                    // A group whose id equals AD_STORY_TYPE becomes an ad page instead of a story
                    // page.
                    if (TextUtils.equals(meetupList.get(position % meetupList.size()).getId(), AD_STORY_TYPE)) {
                        return AdStoryFragment.newInstance();
                    } else if (position == currentIndex) {
                        return GroupStoryFragment.newInstance(meetupList.get(position % meetupList.size()), true, postId, preLiked);
                    } else {
                        return GroupStoryFragment.newInstance(meetupList.get(position % meetupList.size()), false, "", false);
                    }
                }
            }
            // Reached only in group mode with an empty group list.
            return null;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return "Page " + String.valueOf(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeEvent(SwipeState swipeState) {
        if (swipeState.swipeForward) {
            // Forward moves on until the last page and then ends with the animated exit. With the
            // endless group count, the last page is out of reach in practice.
            if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                finishAfterTransition();
            }
        } else {
            // Backward stops at page 0; it never finishes the activity.
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
    }

    /**
     * Loads the post with its previous and next posts for a group, then attaches the adapter in
     * endless group mode. If meetupData is null, nothing is attached and the progress view is
     * already hidden.
     */
    private void loadGroupStories(String postId, String meetupId, ArrayList<MeetupData> meetupData) {
        FenrozaApiClient.getApi().getGroupStoryById(meetupId, postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    progressView.cancelAnimation();
                    progressView.setVisibility(View.GONE);
                    JsonObject jsonObject = apiResponse.getAsJsonObject();
                    JsonObject currentPost = jsonObject.getAsJsonObject("current");
                    JsonArray preposts = jsonObject.getAsJsonArray("prev");
                    JsonArray posts = jsonObject.getAsJsonArray("next");
                    if (meetupData != null) {
                        // meetupIndex only picks the page scrolled to; the fetched posts are added
                        // to the first group in the list.
                        int meetupIndex = meetupData.indexOf(new MeetupData(meetupId));
                        for (int i = 0; i < preposts.size(); i++) {
                            FeedPost feedPost = new FeedPost(preposts.get(i).getAsJsonObject());
                            // Previous posts are skipped if already present, but the current and
                            // next posts are appended even when present, so they can appear twice.
                            if (!meetupData.get(0).storyModels.contains(feedPost)) {
                                meetupData.get(0).storyModels.add(feedPost);
                            }
                        }
                        FeedPost feedPost = new FeedPost(currentPost);
                        meetupData.get(0).storyModels.add(feedPost);
                        for (int i = 0; i < posts.size(); i++) {
                            FeedPost nextPosts = new FeedPost(posts.get(i).getAsJsonObject());
                            meetupData.get(0).storyModels.add(nextPosts);
                        }
                        pagerAdapter.meetupList = meetupData;
                        // currentIndex is 0 while the pager scrolls to meetupIndex, so postId and
                        // preLiked go to page 0 only.
                        pagerAdapter.pageCount = Integer.MAX_VALUE;
                        if (getIntent().getBooleanExtra("from_notification", false)) {
                            pagerAdapter.postId = postId;
                        }
                        pagerAdapter.storyMode = 1;
                        pagerAdapter.currentIndex = 0;
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(meetupIndex);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressView.cancelAnimation();
                progressView.setVisibility(View.GONE);
                FenrozaApp.showToast(UserStoryActivity.this, "Couldn't load stories. Please try again.");
            }
        });
    }

    /**
     * Runs when the shared elements are mapped on entry and again on return; finishingTransition
     * tells the two apart.
     */
    private final SharedElementCallback mCallback = new  SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (finishingTransition) {
                // Only the user-mode fragment has a profile image; in group mode currentFragment
                // is null, so the return has no shared element.
                final ImageView transitionImage = currentFragment != null ? currentFragment.profileImage : null;
                // With no user page or no profile image on the current page, clearing both
                // collections leaves the return with no shared element.
                if (transitionImage == null) {
                    // No shared image to return to
                    names.clear();
                    sharedElements.clear();
                } else {
                    // When the viewer is still on the starting page, the default mapping is kept;
                    // otherwise the return target becomes the current page's profile image.
                    if ((startPosition != currentPosition)) {
                        // Map the first shared element name to the child ImageView.
                        names.clear();
                        names.add(transitionImage.getTransitionName());
                        sharedElements.clear();
                        sharedElements.put(transitionImage.getTransitionName(), transitionImage);
                    }
                }
            }
            else {
                // On entry the system navigation and status bar backgrounds are added as shared
                // elements when present, so they take part in the transition.
                final View decorView = findViewById(android.R.id.navigationBarBackground);
                final View statusView = findViewById(android.R.id.statusBarBackground);
                if (decorView != null) {
                    names.add(decorView.getTransitionName());
                    sharedElements.put(decorView.getTransitionName(), decorView);
                }
                if (statusView != null) {
                    names.add(statusView.getTransitionName());
                    sharedElements.put(statusView.getTransitionName(), statusView);
                }
            }
        }
    };

    @Override
    public void finishAfterTransition() {
        // The home screen opens here before the flag is set; finish() checks that flag so it does
        // not open it a second time.
        if(getIntent().getBooleanExtra("is_notification", false)){
            openHomeScreen();
        }
        finishingTransition = true;
        Intent data = new Intent();
        // START_POSITION and END_POSITION let the launching screen learn which page the viewer
        // opened on and which page it ended on.
        data.putExtra(START_POSITION, startPosition);
        data.putExtra(END_POSITION, currentPosition);
        setResult(Activity.RESULT_OK, data);
        super.finishAfterTransition();
    }

    /**
     * Opens HomeTabScreenActivity with keyWhichTab 1 for launches marked is_notification.
     */
    private void openHomeScreen() {
        Intent intent = new Intent(this, HomeTabScreenActivity.class);
        intent.putExtra("keyWhichTab", 1);
        startActivity(intent);
    }
}
