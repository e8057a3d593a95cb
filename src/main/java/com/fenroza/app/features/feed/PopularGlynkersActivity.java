/*
 * Shows a full-screen paged list of popular users from getPopularGlynkers in a RecyclerView.
 * loadPage advances the page counter and requests that page; the endless-scroll listener calls it
 * again once users exist, and the LoadingPage retry restarts from page 1. A loader footer stays
 * visible while more pages are expected and is hidden once a page returns no users.
 */
package com.fenroza.app.features.feed;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.UserListAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PopularGlynkersActivity extends BaseActivity2 {

    RecyclerView feedView;
    UserListAdapter userAdapter;
    EndlessRecyclerViewScrollListener scrollListener;
    ImageView backButton;
    LoadingPage loadingPage;

    public View emptyView;

    /**
     * Last page requested; loadPage increments it before calling, and failures and retries set it
     * back to 0.
     */
    int page = 0;

    /**
     * Cleared when a page returns zero users. Only onCreate sets it true, so after that the footer
     * stays hidden for this activity instance.
     */
    boolean hasMorePages = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_glynkers);

        feedView = (RecyclerView) findViewById(R.id.popular_glynkers_rv);
        backButton = (ImageView) findViewById(R.id.back_button);

        loadingPage = (LoadingPage) this.findViewById(R.id.loading_page);

        emptyView = ViewUtils.createLoaderFooter(this);

        hasMorePages = true;

        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // Resetting to 0 makes loadPage request page 1.
                page = 0;
                loadPage();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        feedView.setLayoutManager(layoutManager);
        userAdapter = new UserListAdapter(this, new JsonArray());

        feedView.setAdapter(userAdapter);
        // This second loader view replaces the one made above; it is the one added as footer and
        // toggled by setEmptyViewVisible.
        emptyView = ViewUtils.createLoaderFooter(this);
        userAdapter.addFooter(emptyView);
        userAdapter.usersData = new JsonArray();

        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) feedView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // No paging until the first page has supplied users.
                if (userAdapter == null || userAdapter.usersData.size() <= 0) {
                    return;
                }

                loadPage();
            }
        };

        feedView.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadPage();
    }

    void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    void loadPage() {
        page++;

        // Hides the footer while the first page is in flight.
        if (page == 1) {
            setEmptyViewVisible(false);
        }

        FenrozaApiClient.getApi().getPopularGlynkers(page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse apiResponse = (ApiResponse) o;

                JsonObject data = apiResponse.getAsJsonObject();

                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    if (loadingPage != null) {
                        loadingPage.hideLoading();
                    }

                    JsonArray users = data.getAsJsonArray("users");
                    int currentPage = data.get("currentPage").getAsInt();

                    // Example: currentPage 1 with 0 users hides the list entirely, while 0 users
                    // on page 3 keeps the list visible and only ends paging.
                    if (users.size() == 0 && currentPage == 1) {
                        feedView.setVisibility(View.GONE);
                    } else {
                        feedView.setVisibility(View.VISIBLE);
                    }

                    if (users.size() == 0) {
                        hasMorePages = false;
                    }

                    userAdapter.setUsers(users);
                    userAdapter.notifyDataSetChanged();

                    // After each successful page, footer visibility follows hasMorePages.
                    setEmptyViewVisible(hasMorePages);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (loadingPage != null) {
                    loadingPage.showError(this.getClass().getSimpleName(), error);
                }

                // The next load starts over at page 1.
                page = 0;
            }
        });
    }
}
