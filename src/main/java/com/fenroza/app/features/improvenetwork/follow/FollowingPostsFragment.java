/*
 * Shows posts from followed users in a MainFeedAdapter list, loading further pages as the list
 * scrolls. onCreateView builds the view and an empty adapter. onViewCreated requests the first
 * page and attaches an EndlessRecyclerViewScrollListener for the rest. loadFollowingPostsPage
 * shares page, endReached and the loader footer with its callbacks: page advances before each
 * fetchFollowingPosts request and steps back on failure, and an empty reply either shows the
 * empty-state view or appends one end marker.
 */
package com.fenroza.app.features.improvenetwork.follow;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.MainFeedAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.BaseFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowingPostsFragment extends BaseFragment {

    /**
     * Holds the last page requested; 0 means none yet, so the first request sends page 1.
     */
    int page = 0;

    /**
     * Set once an end marker has been appended, so repeated empty pages don't add another.
     */
    boolean endReached = false;

    Context activity;

    RecyclerView listView;

    String username;

    View rootView;

    MainFeedAdapter adapter;

    View footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity().getBaseContext();
        rootView = inflater.inflate(R.layout.fragment_following_feeds, container, false);
        listView = (RecyclerView) rootView.findViewById(R.id.fragment_feed_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        username = (String) AppPrefs.getUserInfoMap().get("username");
        footer = ViewUtils.createLoaderFooter(activity);
        // The adapter starts empty; only loadFollowingPostsPage adds items to it.
        adapter = new MainFeedAdapter(getContext(), new JsonArray(), false, false, null);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadFollowingPostsPage();
        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)listView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadFollowingPostsPage();
            }
        });
    }


    /**
     * Loads the next page of posts from followed users
     */
    public final void loadFollowingPostsPage() {
        // At page 0 the loader footer is removed. At page 1, just before page 2 is requested, it
        // is added, and it stays until the end is reached.
        if(page == 0) {
            adapter.removeFooter(footer);
        } else if (page == 1) {
            adapter.addFooter(footer);
        }
        page++;
        FenrozaApiClient.getApi().fetchFollowingPosts(page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject resp = apiResponse.getAsJsonObject();
                View loadingView = rootView.findViewById(R.id.loading);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray FollowingPosts = resp.getAsJsonArray("posts");
                    // If the first page has no posts, the empty-state view is shown and nothing is
                    // added.
                    if (FollowingPosts.size() == 0 && page == 1) {
                        View noContent = rootView.findViewById(R.id.no_posts);
                        noContent.setVisibility(View.VISIBLE);
                        return;
                    } else if (FollowingPosts.size() == 0 && !endReached) {
                        // The first empty page after content gets one object of type RESULT_END as
                        // its only item, and endReached is set.
                        JsonParser k = new JsonParser();
                        JsonObject end = k.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        FollowingPosts.add(end);
                        endReached = true;
                    } else if (FollowingPosts.size() > 0) {
                        // A non-empty page clears the flag, so the end marker can be appended
                        // again later.
                        endReached = false;
                    }

                    // The whole page, end marker included, goes through appendItems.
                    adapter.appendItems(FollowingPosts);

                    // No more pages are expected, so the loader footer is removed.
                    if(endReached) {
                        adapter.removeFooter(footer);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Step back so the same page is requested again on the next load.
                page--;
                View loadingView = rootView.findViewById(R.id.loading);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

}
