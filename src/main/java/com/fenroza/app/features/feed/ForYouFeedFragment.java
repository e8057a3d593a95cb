/*
 * Configures a "FOR_YOU" feed. When that feed comes back empty, it replaces the post list in
 * playerContainer with a paged list of popular users fetched through getPopularGlynkers.
 * onEmptyFeed builds a UserListAdapter with a header and a loading footer, attaches an
 * endless-scroll listener and requests page 1; scrolling near the end then requests each further
 * page. Once the user list's notify callbacks reach a net count of 3, the regular feed reloads,
 * and onPageLoaded for page 1 drops the user list and swaps feedAdapter back in. A
 * FriendsSuggestionsCard is inserted as a header of the regular feed when its listener reports a
 * position above 5, and removed when the feed is empty or fails.
 */
package com.fenroza.app.features.feed;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FadeInAnimator;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.UserListAdapter;
import com.fenroza.app.UserListHeader;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.features.feed.cardview.FriendsSuggestionsCard;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForYouFeedFragment extends BaseFeedFragment {

    /**
     * Created in initListeners and recreated in onEmptyFeed only if null; it is added to and
     * removed from feedAdapter as a header, never feedAdapter3.
     */
    FriendsSuggestionsCard suggestionsCard;
    UserListHeader headerAdapter;
    /**
     * Last popular-users page requested; loadPopularGlynkers increments it before each request, so
     * 0 means none requested yet and the next call asks for page 1.
     */
    int pageNumber = 0;
    /**
     * Net count of onNotifyEnabled minus onNotifyDisabled callbacks from the user list;
     * onPageLoaded resets it to 0 when page 1 of the regular feed arrives.
     */
    int pendingAdapterUpdates = 0;
    UserListAdapter feedAdapter3;
    public View loadingFooter;
    EndlessRecyclerViewScrollListener scrollListener2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedKey = "FOR_YOU";
        filterTags = new ArrayList<>();
        feedType = "FOR_YOU";
        city = "Nothing is featured as of now. <br/> Write a great post to get <b>featured</b>⭐";

    }

    @Override
    public final void onEmptyFeed() {
        super.onEmptyFeed();
        // getContext returns null once the fragment is detached, and every step below needs a
        // Context.
        if (getContext() == null) {
            return;
        }

        // The suggestions header belongs to feedAdapter, which is about to be replaced in
        // playerContainer by the user list.
        if (suggestionsCard != null) {
            feedAdapter.removeHeader(suggestionsCard);
        }

        // fresh load
        pageNumber = 0;
        emptyFeedView.setVisibility(View.GONE);
        if (noPostsView != null) {
            noPostsView.setVisibility(View.GONE);
        }

        if (suggestionsCard == null) {
            suggestionsCard = new FriendsSuggestionsCard(getContext());
        }
        headerAdapter = new UserListHeader(getContext());
        // Clears any layout animation left from the feed and makes added user rows fade in over
        // 300 ms.
        playerContainer.setLayoutAnimation(null);
        playerContainer.setItemAnimator(null);
        playerContainer.setItemAnimator(new FadeInAnimator());
        playerContainer.getItemAnimator().setAddDuration(300);

        feedAdapter3 = new UserListAdapter(getContext(), new JsonArray());
        feedAdapter3.usersData = new JsonArray();
        playerContainer.setAdapter(feedAdapter3);
        loadingFooter = ViewUtils.createLoaderFooter(getActivity());
        feedAdapter3.addFooter(loadingFooter);
        // A new adapter is built on every empty-feed call, so its footer and header are attached
        // here each time.
        feedAdapter3.addHeader(headerAdapter);

        feedAdapter3.listener = new UserListAdapter.NotifyListener() {
            @Override
            public void onNotifyEnabled() {
                pendingAdapterUpdates++;

                // Example: three onNotifyEnabled calls with no onNotifyDisabled bring the count to
                // 3. That resets pageCount, marks the feed dirty and reloads it, and onPageLoaded
                // swaps the regular adapter back once page 1 arrives.
                if (pendingAdapterUpdates >= 3) {
                    playerContainer.setItemAnimator(null);
                    isDirty = true;
                    pageCount = 0;
                    shouldRenderPage = false;
                    loadFeed();
                }
            }

            @Override
            public void onNotifyDisabled() {
                pendingAdapterUpdates--;
            }
        };


        // Removes the listener from an earlier empty-feed call so repeated calls do not stack
        // listeners that each request a page.
        if (scrollListener2 != null) {
            playerContainer.removeOnScrollListener(scrollListener2);
        }
        // The cast requires playerContainer to use a LinearLayoutManager.
        scrollListener2 = new EndlessRecyclerViewScrollListener((LinearLayoutManager) playerContainer.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Paging waits until the first page has put users into the adapter, so scrolling
                // an empty list sends no extra requests.
                if (feedAdapter3 == null || feedAdapter3.usersData.size() <= 0) {
                    return;
                }

                loadPopularGlynkers();

            }
        };

        playerContainer.addOnScrollListener(scrollListener2);


        // This requests the first page of popular glynkers.
        loadPopularGlynkers();


    }

    @Override
    public final void bindViewingPresence() {

    }

    @Override
    public final void onForYouLoaded() {
        // Plays the bottom-up layout animation only on the first page of a reload started by the
        // notify counter (isDirty), not during a refresh. Clearing isDirty makes it run once.
        if (pageCount == 1 && !isRefreshingFeed && isDirty) {
            LayoutAnimationController animation = AnimationUtils
                    .loadLayoutAnimation(getContext(), R.anim.layout_animation_from_bottom);
            playerContainer.setLayoutAnimation(animation);
            isDirty = false;
        }
    }


    @Override
    public final void initListeners() {
        super.initListeners();
        trackScreen("FOR_YOU_FEED");

        suggestionsCard = new FriendsSuggestionsCard(getContext());

        // A reported position above 5 adds the card as a feed header. If the first fully visible
        // item is 0 or 1, the list scrolls to 0 so the new header shows.
        suggestionsCard.setTopGlynkersCardListener(position -> {
            if (position > 5) {
                feedAdapter.addHeader(suggestionsCard);
                if (((LinearLayoutManager) playerContainer.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 1) {
                    playerContainer.scrollToPosition(0);
                }
            }
        });


        if (noPostsView != null) {
            noPostsView.setMessage("Make new friends or follow like-minded people to see their latest posts here.");
        }
    }

    @Override
    public final void onFeedFailed() {
        if (suggestionsCard != null) {
            feedAdapter.removeHeader(suggestionsCard);
        }
    }

    @Override
    public final void onRefreshRequested() {
        if (suggestionsCard != null) {
            suggestionsCard.getFriendSuggestions();
        }

    }


    @Override
    public final void onPageLoaded(int pageCount) {

        // Page 1 of the regular feed has arrived, so the user list is emptied, its header dropped
        // and feedAdapter put back. The true argument has the user rows' views removed and
        // recycled.
        if (pageCount == 1 && feedAdapter3 != null) {
            pendingAdapterUpdates = 0;
            feedAdapter3.removeHeader(headerAdapter);
            feedAdapter3.usersData = new JsonArray();
            feedAdapter3.notifyDataSetChanged();
            playerContainer.swapAdapter(feedAdapter, true);
        }
    }


    final void loadPopularGlynkers() {
        // The page is advanced before the call; a failure with a loadingPage present sets it back
        // to 0, so the next load restarts at page 1.
        pageNumber++;
        isLoading = true;
        FenrozaApiClient.getApi().getPopularGlynkers(pageNumber, new Callback() {
            @Override
            public void success(Object response, Response response2) {
                ApiResponse apiResponse = (ApiResponse) response;

                if (loadingPage != null) {
                    loadingPage.dismissLoading();
                    loadingPage.setVisibility(View.GONE);
                }

                JsonObject data = apiResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(apiResponse, response2)) {
                    JsonArray users = data.getAsJsonArray("users");
                    feedAdapter3.setUsers(users);
                    feedAdapter3.notifyDataSetChanged();

                    // A page with fewer than 10 users is treated as the last one: isLoading false
                    // hides the footer. For example, 7 users hide it, while 10 or more keep it
                    // visible.
                    if (users.size() < 10) {
                        isLoading = false;
                    } else {
                        isLoading = true;
                    }

                    if (loadingFooter != null) {
                        if (isLoading) {
                            loadingFooter.setVisibility(View.VISIBLE);
                        } else {
                            loadingFooter.setVisibility(View.GONE);
                        }
                    }


                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loadingPage != null) {
                    loadingPage.setVisibility(View.VISIBLE);
                    pageNumber = 0;
                    loadingPage.showError(getContext().getClass().getSimpleName(), error);
                }
            }
        });
    }

}
