/*
 * Handles the response to a feed page request from FriendsTabScreen.loadPosts. A passing response
 * records its page number in the screen, which unblocks the next request. It then either shows the
 * empty state or builds FeedPost items that are appended or prepended, spread over the saved story
 * slots, and cached when they are page 1. The first request since a reset schedules auto-play, and
 * later prepends count new posts and show the prompt. Both paths dismiss the loading page. Failure
 * and a passing success also stop the refresh spinner.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.fenroza.app.features.hometabscreens.UserListCallback;
import com.makefriends.status.video.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PostsCallback implements Callback {
    final FriendsTabScreen screen;
    /**
     * Number of posts requested. A value of 1 switches to single-post handling; otherwise it is
     * what newPostCount grows by.
     */
    final int limit;
    /**
     * True for paging requests, whose items go to the end instead of the front.
     */
    final boolean append;

    PostsCallback(FriendsTabScreen screen, int limit, boolean append) {
        this.screen = screen;
        this.limit = limit;
        this.append = append;
    }

    @Override
    public final void success(Object feedPostsResponse, Response response) {

        ApiResponse apiResponse = (ApiResponse) feedPostsResponse;
        JsonObject result = apiResponse.getAsJsonObject();
        // Dismissed before the response check, so a rejected response also clears the loading
        // page.
        screen.loadingPage.dismissLoading();

        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            JsonArray posts = result.getAsJsonArray("posts");
            int index = result.getAsJsonPrimitive("page").getAsInt();
            // Matching requestCount again lets loadPosts send the next page; for example, request
            // 3 answered with page 3.
            screen.currentPage = index;
            View viewById = screen.rootView.findViewById(R.id.no_posts);

            // An empty first page shows the no-posts view and zeroes both counters, so the next
            // load asks for page 1 again.
            if (posts.size() == 0 && index == 1) {
                new StringBuilder("kiwi data size/index = ").append(posts.size()).append("/").append(index);
                if (viewById != null) {
                    viewById.setVisibility(View.VISIBLE);

                    screen.postsAdapter.prependItems(new ArrayList<FeedPost>());
                    screen.currentPage = 0;
                    screen.requestCount = 0;

                }
            } else {
                // Page 1 is announced on EventBus as a FirstPageLoadedEvent.
                if (index == 1) EventBus.getDefault().post(new FirstPageLoadedEvent());
                viewById.setVisibility(View.GONE);

                String userData = AppPrefs.getPreferences().getString("KEY_DISCOVER_USER_DATA", "");

                // With no stored slots, as after onViewCreated clears them, posts go into the
                // screen's nine userSlots by index mod 9. For example, 20 posts give slots 0 and 1
                // three each and the rest two. The saved slots make later responses take the
                // stored-list branch.
                if (userData.isEmpty()) {
                    if (limit != 1) {
                        ArrayList<FeedPost> items = new ArrayList<>();
                        FeedPost feedPost;
                        int pos;
                        for (int i = 0; i < posts.size(); i++) {
                            feedPost = new FeedPost(posts.get(i).getAsJsonObject());
                            items.add(feedPost);
                            pos = i % 9;
                            screen.userSlots.get(pos).storyModels.add(feedPost);

                        }

                        // Only page 1 replaces the offline cache file that loadOfflineContent
                        // reads at start.
                        if (index == 1) {
                            if (screen.cache.exists("OFFLINE_CONTENT" + screen.requestKey.toString()))
                                screen.cache.deleteFile("OFFLINE_CONTENT" + screen.requestKey.toString());
                            screen.cache.writeFile("OFFLINE_CONTENT" + screen.requestKey.toString(), screen.gson.toJson(items));
                        }

                        if (append) {
                            screen.postsAdapter.appendItems(items);
                        } else {
                            screen.postsAdapter.prependItems(items);
                        }

                        AppPrefs.editor.putString("KEY_DISCOVER_USER_DATA", screen.gson.toJson(screen.userSlots)).commit();
                    } else if (posts.size() > 0) {
                        FeedPost feedPost = new FeedPost(posts.get(0).getAsJsonObject());

                        screen.postsAdapter.prependItem(feedPost);
                    }

                } else {
                    // Stored-list branch: the saved slots are parsed back and each post goes to
                    // the front of slot i mod 8. So only the first eight slots get posts here; for
                    // example, 10 posts give slots 0 and 1 two each.
                    Type listTypeToken = new PostsTypeToken(this).getType();

                    ArrayList<MeetupData> initialList = screen.gson.fromJson(AppPrefs.getPreferences().getString("KEY_DISCOVER_USER_DATA", ""), listTypeToken);

                    FeedPost feedPost;

                    if (limit != 1) {
                        ArrayList<FeedPost> items = new ArrayList<>();
                        for (int i = 0; i < posts.size(); i++) {
                            feedPost = new FeedPost(posts.get(i).getAsJsonObject());
                            items.add(feedPost);
                            initialList.get(i % 8).storyModels.add(0, feedPost);
                        }


                        if (append) {
                            screen.postsAdapter.appendItems(items);
                            this.screen.progressView.setVisibility(View.GONE);
                        } else {
                            screen.postsAdapter.prependItems(items);

                        }

                    } else if (posts.size() > 0) {
                        feedPost = new FeedPost(posts.get(0).getAsJsonObject());
                        screen.postsAdapter.prependItem(feedPost);

                        initialList.get(0).storyModels.add(feedPost);
                    }
                    AppPrefs.editor.putString("KEY_DISCOVER_USER_DATA", screen.gson.toJson(initialList)).commit();
                }


                // requestCount as it stands when the response arrives. A value of 1 means the
                // first load since a reset, so auto-play is computed after the list lays out the
                // new items.
                if (screen.requestCount == 1) {
                    screen.postsList.post(new AutoPlayRunnable(this));
                }


                // Later non-paging responses enter content mode once, add limit to the count
                // rather than the number received, collapse the app bar and show the prompt.
                if (screen.requestCount > 1) {
                    if (!screen.tabBarHidden && !append && screen.getContext() != null && (HomeTabScreenActivity) screen.getContext() != null) {

                        ((HomeTabScreenActivity) screen.getContext()).enterContentMode(false);


                        screen.tabBarHidden = true;
                    }

                    if (!append) {

                        TextView newFeedPost = (TextView) screen.rootView.findViewById(R.id.new_feed_post);
                        screen.newPostCount = screen.newPostCount + this.limit;
                        // Above 100 the text reads "100+": for example, 98 plus a limit of 5 gives
                        // 103. loadPosts then stops non-paging loads.
                        newFeedPost.setText((screen.newPostCount > 100 ? "100+" : String.valueOf(screen.newPostCount)) + " " + screen.getContext().getString(R.string.content_tab_new_posts));

                        screen.appBar.setExpanded(false, true);

                        // The fade-in starts only from alpha 0, so a prompt already shown just has
                        // its text updated.
                        if (0 == screen.newPostsPrompt.getAlpha()) {
                            ValueAnimator fadein = ValueAnimator.ofFloat(0, 1).setDuration(400);
                            fadein.setInterpolator(new OvershootInterpolator());
                            fadein.addUpdateListener(new PromptFadeInListener(screen));
                            fadein.start();
                        }

                        screen.newPostsPrompt.setVisibility(View.VISIBLE);

                    }
                }
            }


            if (screen.refreshLayout != null) {
                screen.refreshLayout.setRefreshing(false);
            }

            // A screen without a context leaves the online users bar alone.
            if (this.screen.getContext() == null) return;
            ((HomeTabScreenActivity) this.screen.getContext()).onlineUsersBar.setVisibility(View.VISIBLE);
            ((HomeTabScreenActivity) this.screen.getContext()).onlineUsersBar.stopRefreshAnimation();
            HomeTabScreenActivity homeTab = (HomeTabScreenActivity) this.screen.getContext();
            // Each passing response also requests page 1 of the top ten online users.
            FenrozaApiClient.getApi().getTopTenOnlineUsers(1, new UserListCallback(homeTab));


        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        // Failure leaves currentPage behind requestCount, so loadPosts sends nothing more until a
        // reset.
        screen.loadingPage.dismissLoading();

        if (screen.refreshLayout != null) {
            screen.refreshLayout.setRefreshing(false);
        }

        // onFeedRefresh starts the bar animation, so it is stopped here once such an event has
        // arrived.
        if (screen.feedRefreshed && this.screen.getContext() != null)
            ((HomeTabScreenActivity) this.screen.getContext()).onlineUsersBar.stopRefreshAnimation();
    }
}
