/*
 * Shows a paged list of users from the friends API for the user id passed in the intent, in a
 * vertical recycler view with a native banner ad above and below it. onCreate reads the id, wires
 * the adapter and makes the first loadFriends call, then an endless-scroll listener calls
 * loadFriends again each time its onLoadMore fires. Every call increments the shared pageNumber
 * before sending, and each passing response appends its users to the adapter and refreshes it. The
 * loading page is shown at start, dismissed on a response, and switched to an error view on
 * failure.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.NewUserCardAdapter;
import com.fenroza.app.custom.observablescrollview.ObservableRecyclerView;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendListActivity extends MainActivity {

    @BindView(R.id.header_back_button)
    ImageView imageViewBackButton;
    @BindView(R.id.loading_page)
    LoadingPage loadingPage;
    @BindView(R.id.activity_post_following_listview)
    ObservableRecyclerView recyclerView;
    @BindView(R.id.banner_adView)
    NativeBannerAdView nativeBannerAdViewHeader;
    @BindView(R.id.adView)
    NativeBannerAdView nativeBannerAdViewFooter;

    /**
     * Intent extra key holding the user id whose friends are listed; if it is absent, onCreate
     * calls finish().
     */
    public static String userIdExtra = "user_id";

    /**
     * Last page requested. Both request branches pre-increment it, so the first call asks for page
     * 1, the next scroll load for page 2, and so on; a failed request still advances it.
     */
    int pageNumber = 0;
    String userId = "";
    ArrayList<User> friends = new ArrayList<>();
    private boolean loading = false;
    NewUserCardAdapter friendsAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        ButterKnife.bind(this);
        loadingPage.show();

        // finish() only marks the activity to close, so the rest of onCreate still runs; with
        // userId left empty, loadFriends takes the id-less getUserFriends branch.
        if (getIntent().hasExtra(userIdExtra))
            userId = getIntent().getExtras().getString(userIdExtra);
        else
            finish();

        imageViewBackButton.setOnClickListener((View v) -> finish());

        recyclerView.setLayoutManager(new LinearLayoutManager(FriendListActivity.this, LinearLayoutManager.VERTICAL, false));
        friendsAdapter = new NewUserCardAdapter(FriendListActivity.this, friends);
        recyclerView.setAdapter(friendsAdapter);
        loadFriends(userId);

        // Registered after the first load, so later pages come only from scrolling; each
        // onLoadMore reuses the same userId with the next page number.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadFriends(userId);
            }
        });

        nativeBannerAdViewHeader.load(getResources().getString(R.string.native_banner_ad_unit_friends_activity_header), null,
                "Friends List Screen Header");
        nativeBannerAdViewFooter.load(getResources().getString(R.string.native_banner_ad_unit_friends_activity_footer), null,
                "Friends List Screen Footer");

    }
    /**
     * Picks the endpoint by userId: an empty or null id (per TextUtils.isEmpty) uses
     * getUserFriends, otherwise getUserFriendsById; both callbacks handle the response the same
     * way.
     */
    private void loadFriends(String userId){
        if (TextUtils.isEmpty(userId)) {
            FenrozaApiClient.getApi().getUserFriends(++pageNumber, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    loading = false;
                    JsonObject data = apiResponse.getAsJsonObject();
                    // Dismissed before the pass check, so the loading view goes away even when the
                    // response is rejected.
                    loadingPage.dismissLoading();
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        JsonArray friendsArray = data.getAsJsonArray("users");
                        // An empty first page adds nothing and skips the refresh; on later pages
                        // an empty array runs zero iterations before notifyDataSetChanged.
                        if (friendsArray.size() == 0 && pageNumber == 1) {}
                        else {
                            for (int a = 0; a < friendsArray.size(); a++) {
                                // Each array element is cast directly to JsonObject, turned into a
                                // User and appended through the adapter.
                                JsonObject userObject = (JsonObject) friendsArray.get(a);
                                friendsAdapter.addUser(new User(userObject));
                            }
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loading = false;
                    loadingPage.showError(this.getClass().getSimpleName(), error);
                }
            });
        }else {
            FenrozaApiClient.getApi().getUserFriendsById(userId, ++pageNumber, new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse apiResponse, Response response) {
                    loading = false;
                    JsonObject data = apiResponse.getAsJsonObject();
                    loadingPage.dismissLoading();
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        JsonArray friendsArray = data.getAsJsonArray("users");
                        if (friendsArray.size() == 0 && pageNumber == 1) {}
                        else {
                            for (int a = 0; a < friendsArray.size(); a++) {
                                JsonObject userObject = (JsonObject) friendsArray.get(a);
                                friendsAdapter.addUser(new User(userObject));
                            }
                            friendsAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loading = false;
                    loadingPage.showError(this.getClass().getSimpleName(), error);
                }
            });
        }
    }
}
