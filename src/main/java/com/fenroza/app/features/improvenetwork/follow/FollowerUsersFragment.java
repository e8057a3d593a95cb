/*
 * Shows a paged list of followers for the user whose id is stored in AppPrefs, loading more rows
 * as the list scrolls. onCreateView builds the RecyclerView with an empty PeopleListAdapter and
 * resets paging. onViewCreated requests the first page and attaches an
 * EndlessRecyclerViewScrollListener that requests each later one. loadFollowerPage and its
 * asynchronous callback share page, endReached and the loader footer: page advances before each
 * request and steps back on failure.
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
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.BaseFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowerUsersFragment extends BaseFragment {

    private final String logTag = "FollowerUsersFragment";

    PeopleListAdapter adapter;

    /**The Users Follower view */
    RecyclerView listView;

    /**The activity that is creating this fragment */
    Context activity;

    /**Rootview of this fragment */
    View rootView;

    /**Data id of the user that will be used to fetch the data */
    String userId;

    /**The page that the list view is at */
    int page = 0;

    /**A flag indicating whether the listview has been fully loaded */
    boolean endReached;

    /**The footer view associated with this fragment */
    View footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes; paging starts over whenever the
        // view and its adapter are recreated.
        setRetainInstance(true);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_follower_users, container, false);

        // A missing "id" entry in the stored user info makes toString throw a NullPointerException
        // here.
        userId = AppPrefs.getUserInfoMap().get("id").toString();
        listView = (RecyclerView) rootView.findViewById(R.id.fragment_follower_listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        footer = ViewUtils.createLoaderFooter(activity);

        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject resp = apiResponse.getAsJsonObject();
                if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    resp.getAsJsonArray("users").get(0).getAsJsonObject();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        // The adapter starts empty and is filled only by loadFollowerPage; both listener callbacks
        // do nothing.
        adapter = new PeopleListAdapter(activity, new JsonArray(), "FOLLOW", new PeopleListAdapter.PersonActionListener() {
            @Override
            public void onPersonSelected(String username) {

            }

            @Override
            public void onPersonAction(String username) {

            }
        });
        listView.setAdapter(adapter);
        // Paging is reset with the new adapter, so the retained instance starts again from page 1.
        page = 0;
        endReached = false;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadFollowerPage();
        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)listView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadFollowerPage();
            }
        });
    }

    /**
     * Function that fetches data for the follower users fragment
     */
    public final void loadFollowerPage() {
        // The footer step depends on the page before it advances. At 0 (the first request) the
        // loader footer is removed, and at 1 (the request for page 2) it is added, so it appears
        // only once later pages are being fetched.
        if(page == 0) {
            adapter.removeFooter(footer);
        } else if (page == 1) {
            adapter.addFooter(footer);
        }
        // Incremented before the request, so the server receives pages numbered from 1.
        page++;
        FenrozaApiClient.getApi().getUserFollowers(userId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // The reply can arrive after the view is gone, and the lookups below need
                // rootView.
                if(activity == null || rootView == null) {
                    return;
                }
                JsonObject resp = apiResponse.getAsJsonObject();
                View loadingView = rootView.findViewById(R.id.loading);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray followers = resp.getAsJsonArray("users");
                    // An empty first page means there are no followers: the empty-state view is
                    // shown and the adapter stays empty.
                    if (followers.size() == 0 && page == 1) {
                        View noContent = rootView.findViewById(R.id.no_followers);
                        if (noContent != null) {
                            noContent.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else if (followers.size() == 0 && !endReached) {
                        // The first empty page after content appends one object of type RESULT_END
                        // to the list. While endReached stays true, further empty pages add
                        // nothing. Example: pages 1 and 2 return users and page 3 returns none, so
                        // the marker follows page 2's users.
                        JsonParser k = new JsonParser();
                        JsonObject end = k.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        followers.add(end);
                        endReached = true;
                    } else if (followers.size() > 0) {
                        // Any non-empty page clears the flag, so a later empty page can append the
                        // marker again.
                        endReached = false;
                    }

                    // The page is added straight into the adapter's list, so the explicit notify
                    // is what makes the RecyclerView redraw.
                    adapter.items.addAll(followers);
                    adapter.notifyDataSetChanged();

                    if (endReached) {
                        // No more pages are expected, so the loader footer is dropped.
                        adapter.removeFooter(footer);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Stepping back makes the next load request the same page again.
                page--;
                if (rootView != null) {
                    View loadingView = rootView.findViewById(R.id.loading);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
