/*
 * Lists the users followed by the user whose id is stored in AppPrefs, loading further pages while
 * scrolling, and keeps an "N Following" label in the footer text view. onCreateView resets paging,
 * builds a PeopleListAdapter whose listener callbacks adjust followingCount, and attaches the
 * endless scroll listener; onViewCreated then requests page 1. loadFollowingUsersPage shares page,
 * endReached and the loader footer with its callback, advancing page before each getFollowingUsers
 * request and stepping it back on failure.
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
import android.widget.TextView;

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

public class FollowingUsersFragment extends BaseFragment {

    private final String logTag = "FollowingUsersFragment";
    PeopleListAdapter adapter;

    /**The Users Following view */
    RecyclerView listView;

    /**The activity that is creating this fragment */
    Context activity;

    /**Rootview of this fragment */
    View rootView;

    /**The page that the list view is at */
    int page = 0;

    /**A flag indicating whether the listview has been fully loaded */
    boolean endReached;

    /**A counter for the users following, used in updating the footer*/
    Long followingCount = 0L;

    /**Data id of the user that will be used to fetch the data */
    String userId;

    /**The footer for this fragment*/
    View footer;

    /**The text on the footer*/
    TextView followingCountView;

    /**Default constructor */
    public FollowingUsersFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps followingCount across configuration changes; paging
        // restarts with each new view.
        setRetainInstance(true);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_following_users, container, false);

        // A missing "id" entry in the stored user info makes toString throw here.
        userId = AppPrefs.getUserInfoMap().get("id").toString();
        listView = (RecyclerView) rootView.findViewById(R.id.fragment_following_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        followingCountView = (TextView) rootView.findViewById(R.id.activity_follow_footer_data);

        footer = ViewUtils.createLoaderFooter(activity);
        // Paging resets with each new view, so the first load asks for page 1 into the new
        // adapter.
        page = 0;
        endReached = false;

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

        // The label tracks listener events, not loaded rows: selecting a person adds one and a
        // person action subtracts one. Example: from 0, two selections and one action leave 1,
        // shown as "1 Following".
        adapter = new PeopleListAdapter(getActivity(), new JsonArray(), "FOLLOW", new PeopleListAdapter.PersonActionListener() {
            @Override
            public void onPersonSelected(String username) {
                // followingCount is a boxed Long, so ++ unboxes it, adds one and reboxes it.
                followingCount++;
                try {
                    followingCountView.setText(followingCount.toString() + " Following");
                } catch (NullPointerException npe) {
                    // The footer text view may be missing from the layout
                }
            }

            @Override
            public void onPersonAction(String username) {
                followingCount--;
                try {
                    followingCountView.setText(followingCount.toString() + " Following");
                } catch (NullPointerException npe) {
                    // The footer text view may be missing from the layout
                }
            }
        });

        // The scroll listener is attached in onCreateView, while the first page is requested from
        // onViewCreated.
        listView
                .addOnScrollListener(
                        new EndlessRecyclerViewScrollListener((LinearLayoutManager) listView.getLayoutManager()) {
                            @Override
                            public void onLoadMore() {
                                loadFollowingUsersPage();
                            }
                        });

        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadFollowingUsersPage();
    }


    /**
     * Loads a page of users this user follows
     */
    public final void loadFollowingUsersPage() {
        // The footer step depends on the page before it advances: at 0 the loader footer is
        // removed, and at 1 (the request for page 2) it is added.
        if(page == 0) {
            adapter.removeFooter(footer);
        } else if (page == 1) {
            adapter.addFooter(footer);
        }
        // Incremented before the request, so the first call asks for page 1.
        page++;
        FenrozaApiClient.getApi().getFollowingUsers(userId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject resp = apiResponse.getAsJsonObject();
                View loadingView = rootView.findViewById(R.id.loading);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray following = resp.getAsJsonArray("users");
                    // An empty first page shows the empty-state view and leaves the adapter empty.
                    if (following.size() == 0 && page == 1) {
                        View noContent = rootView.findViewById(R.id.no_following);
                        if (noContent != null) {
                            noContent.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else if (following.size() == 0 && !endReached) {
                        // The first empty page after content appends one RESULT_END object. While
                        // endReached stays true, later empty pages add nothing. Example: page 2
                        // has users and page 3 is empty, so the marker follows page 2's rows.
                        JsonParser k = new JsonParser();
                        JsonObject end = k.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        following.add(end);
                        endReached = true;
                    } else if (following.size() > 0) {
                        // A non-empty page clears the flag, so a later empty page can add the
                        // marker again.
                        endReached = false;
                    }

                    // Items go directly into the adapter's list, so the notify call is needed to
                    // redraw.
                    adapter.items.addAll(following);
                    adapter.notifyDataSetChanged();

                    if (endReached) {
                        // No more pages are expected, so the loader footer is removed.
                        adapter.removeFooter(footer);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the page is stepped back, so the next load retries the same page; the
                // loading view stays as it was.
                page--;
            }
        });
    }
}
