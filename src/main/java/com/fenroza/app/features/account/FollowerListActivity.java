/*
 * Shows a paged list of the followers of the user whose id arrives in the intent, with native
 * banner ads above and below the list. Each page reply appends its users to the adapter, and the
 * endless scroll listener asks for the next page. pageNumber counts the pages already requested.
 * An empty first page shows the no-followers view instead.
 */
package com.fenroza.app.features.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.MainActivity;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.NewUserCardAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.ApiResponse;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowerListActivity extends MainActivity {

    /**
     * Intent extra key that callers must set. Without it, onCreate calls finish().
     */
    public static String USER_ID_KEY = "user_id";

    @BindView(R.id.loading_page)
    LoadingPage loadingPage;
    @BindView(R.id.activity_post_following_listview)
    ObservableRecyclerView recyclerView;
    @BindView(R.id.banner_adView)
    NativeBannerAdView nativeBannerAdViewHeader;
    @BindView(R.id.adView)
    NativeBannerAdView nativeBannerAdViewFooter;
    @BindView(R.id.header_back_button)
    ImageView imageViewBackButton;

    /**
     * Number of the last page requested. loadNextPage pre-increments it, so the first request asks
     * for page 1.
     */
    int pageNumber = 0;
    String userId;
    NewUserCardAdapter adapter;
    ArrayList<User> users = new ArrayList<>();
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower_list);
        ButterKnife.bind(FollowerListActivity.this);
        loadingPage.show();

        if (getIntent().hasExtra(USER_ID_KEY)) {
            userId = getIntent().getExtras().getString(USER_ID_KEY);
        } else {
            finish();
        }

        imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(FollowerListActivity.this, LinearLayoutManager.VERTICAL, false));
        adapter = new NewUserCardAdapter(FollowerListActivity.this, users);
        recyclerView.setAdapter(adapter);

        // The first page is requested before the scroll listener is added, so it loads without any
        // scrolling.
        loadNextPage();
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        nativeBannerAdViewHeader.load(getResources().getString(R.string.native_banner_ad_unit_followers_activity_header), null, "Friends List Screen Header");
        nativeBannerAdViewFooter.load(getResources().getString(R.string.native_banner_ad_unit_followers_activity_footer), null, "Friends List Screen Footer");
    }

    private void loadNextPage() {
        // pageNumber advances when a request is sent, not when it succeeds. After a failed page,
        // the next load asks for the page after it.
        FenrozaApiClient.getApi().getUserFollowers(userId, ++pageNumber, new retrofit.Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                isLoading = false;
                JsonObject data = apiResponse.getAsJsonObject();
                // The full-screen loader is dismissed on any reply, whether or not it passes.
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray usersArray = data.getAsJsonArray("users");

                    // Only an empty first page shows the empty state. An empty later page simply
                    // adds nothing.
                    if (usersArray.size() == 0 && pageNumber == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        return;
                    }

                    for (int i = 0; i < usersArray.size(); i++) {
                        JsonObject user = (JsonObject) usersArray.get(i);
                        adapter.addUser(new User(user));
                    }
                    // The adapter is notified once, after the whole batch of users has been added.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                isLoading = false;
                // A failed request replaces the loader with an error state.
                loadingPage.showError(getClass().getSimpleName(), error);
            }
        });
    }
}
