/*
 * Shows a paged, scrolling list of users for one of three cases chosen by the KEY_LIST_TYPE extra:
 * people who liked a post, people who liked a comment, or people who follow a user. loadNextPage
 * is the single entry point for fetching, and it dispatches to one of three load methods by list
 * type. It is called once from onCreate, again by the scroll listener near the end of the list,
 * and by the loading page's retry. These share the page counter and the loading and endReached
 * flags, so only one request runs at a time and fetching stops once an empty page comes back.
 * Tapping the header closes the screen or opens the post's detail screen.
 */
package com.fenroza.app.features.posts.details;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.app.PostType;
import com.fenroza.app.UserListAdapter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListUserFollowingPostActivity extends MainActivity implements View.OnClickListener {
    /**
     * Number of the page last requested; 0 means nothing has been requested yet. loadNextPage
     * raises it before each request, so the first request asks for page 1.
     */
    int page = 0;
    /**
     * Filled from extras in onCreate; only the id that matches listType is used in requests.
     * listType is compared with equals against KEY_POST_LIKE, KEY_COMMENT_LIKE and
     * KEY_USER_FAVOURITE. Any other value leaves the titles as the layout sets them and sends no
     * request.
     */
    String postId, commentId, userId, listType;
    RecyclerView recyclerView;
    LoadingPage loadingPage;
    TextView countView, noFollowersText;
    View footerView;
    /**
     * loading is true from the moment loadNextPage sends a request until that request's callback
     * runs. endReached turns true once an empty page arrives and is never cleared again, not even
     * by retry.
     */
    boolean endReached, loading;
    private TextView titleView;
    private String TAG = "PostFollowersActivity";
    UserListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no extras, or a key is absent, the matching field stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("postId")) {
                postId = bundle.getString("postId");
            }
            if (bundle.containsKey("KEY_COMMENT_ID")) {
                commentId = bundle.getString("KEY_COMMENT_ID");
            }
            if (bundle.containsKey("KEY_USER_ID")) {
                userId = bundle.getString("KEY_USER_ID");
            }
            if (bundle.containsKey("KEY_LIST_TYPE")) {
                listType = bundle.getString("KEY_LIST_TYPE");
            }
        }
        setContentView(R.layout.activity_post_following_people);

        countView = (TextView) findViewById(R.id.activity_post_following_count);
        titleView = (TextView) findViewById(R.id.activity_post_following_title);
        noFollowersText = (TextView) findViewById(R.id.tv_no_followers);
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // A retry after a failed request starts again from page 1. page goes back to 0 and loading
        // is cleared so that loadNextPage's guard lets the call through; endReached is left as it
        // is.
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                page = 0;
                loading = false;
                loadNextPage();
            }
        });
        // For post likes the title depends on the post's type, so the post itself is fetched
        // first. The list request is sent at the end of onCreate without waiting for this one. If
        // this fetch fails, the title stays as the layout sets it.
        if ("KEY_POST_LIKE".equals(listType)) {
            FenrozaApiClient.getApi().getSinglePostById(postId, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse baseResponse = (ApiResponse) o;
                    JsonObject body = baseResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
                        JsonArray posts = body.getAsJsonArray("posts");
                        // Takes the first entry of posts, so the response must hold at least one
                        // post. Meetup posts set the empty-list text to wording about followers;
                        // other post types hide that text.
                        JsonObject post = posts.get(0).getAsJsonObject();

                        String postType = post.get("type").getAsString();
                        if (PostType.lookingToMeet.equals(postType)) {
                            titleView.setText(R.string.post_followers_meetup_title);
                            noFollowersText.setText("This post doesn't have any followers yet");
                        } else {
                            titleView.setText(R.string.post_following_title);
                            noFollowersText.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } else if ("KEY_COMMENT_LIKE".equals(listType)) {
            titleView.setText("People who liked this comment");
            noFollowersText.setVisibility(View.GONE);

        } else if ("KEY_USER_FAVOURITE".equals(listType)) {
            titleView.setText("People who follow you");
            noFollowersText.setText("You have no followers yet");

        }
        // The adapter starts empty with a fixed header view, and users arrive through setUsers in
        // the load callbacks.
        recyclerView = (RecyclerView) findViewById(R.id.activity_post_following_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new UserListAdapter(this, new JsonArray());
        adapter.addHeader(LayoutInflater.from(this).inflate(R.layout.view_fake_header_8, null));

        // A loading row shown under the list while more pages may follow. loadNextPage adds it,
        // and the callbacks remove it once endReached is set.
        footerView = ViewUtils.createLoaderFooter(this);

        // Scrolling near the end asks for the next page. loadNextPage ignores the call while a
        // request is in flight or after the end is reached.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.usersData = new JsonArray();
        // Starts paging from scratch: with page at 0 and no request in flight, this call fetches
        // page 1.
        page = 0;
        loading = false;
        loadNextPage();
        findViewById(R.id.header_back_button).setOnClickListener(this);
        findViewById(R.id.activity_post_following_header_view).setOnClickListener(this);
    }

    /**
     * The header closes this screen when the launchedFromPostDetial extra says it was opened from
     * post detail. Otherwise it opens PostDetailActivity for postId, or closes the screen when
     * there is no postId, as for comment or follower lists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_post_following_header_view:
                if(getIntent().getBooleanExtra("launchedFromPostDetial",false)) {
                    finish();
                }else{
                    if(postId != null) {
                        Intent intent = new Intent(ListUserFollowingPostActivity.this, PostDetailActivity.class);
                        intent.putExtra("argPostId", postId);
                        startActivity(intent);
                    }else{
                        finish();
                    }
                }
                break;
            case R.id.header_back_button:
                onBackPressed();
                break;
        }
    }

    private void loadPostFollowers() {
        // Requests this post's likers for the current page. loadPostFollowers,
        // loadCommentFollowers and loadFavouritedUsers differ only in endpoint and id.
        FenrozaApiClient.getApi().getUsersFollowingPost(postId, this.page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse baseResponse = (ApiResponse) o;
                loading = false;
                JsonObject body = baseResponse.getAsJsonObject();
                loadingPage.dismissLoading();
                // Only a passing response changes the list. Otherwise loading is cleared but page
                // stays raised, so the next call asks for the page after it.
                if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
                    JsonArray followers = body.getAsJsonArray("users");

                    // The response must carry total_users. Its value is shown in brackets and
                    // refreshed on every page; for example, 12 becomes (12).
                    Long totalFollowing = body.get("total_users").getAsLong();
                    countView.setText("(" + totalFollowing + ")");

                    // An empty first page means there are no users: the empty-state view is shown
                    // and paging stops without touching the adapter. An empty later page also ends
                    // paging, but first one RESULT_END entry is appended for the adapter. Example:
                    // if pages 1 and 2 are full and page 3 is empty, page 3 gets the marker and no
                    // page 4 is requested.
                    if (followers.size() == 0 && ListUserFollowingPostActivity.this.page == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        endReached = true;
                        return;
                    } else if (followers.size() == 0 && !endReached && ListUserFollowingPostActivity.this.page > 1) {
                        // marks the end of the list for the adapter
                        JsonParser jsonParser = new JsonParser();
                        JsonObject object = jsonParser.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        followers.add(object);
                        endReached = true;
                    }
                    adapter.setUsers(followers);
                    adapter.notifyDataSetChanged();
                    // The footer is removed once the end is known, so no loader row sits under the
                    // last user.
                    if (ListUserFollowingPostActivity.this.endReached) {
                        adapter.removeFooter(footerView);
                    }

                }
            }

            // The loading page shows the error under this class's simple name, and its retry
            // restarts paging.
            @Override
            public void failure(RetrofitError retrofitError) {
                loading = false;
                loadingPage.showError(ListUserFollowingPostActivity.this.getClass().getSimpleName(), retrofitError);
            }
        });


    }

    /**
     * Same flow as loadPostFollowers, but for the people who liked commentId.
     */
    private void loadCommentFollowers() {
        FenrozaApiClient.getApi().getUsersFollowingPostComment(commentId,this.page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse baseResponse = (ApiResponse) o;
                loading = false;
                JsonObject body = baseResponse.getAsJsonObject();
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
                    JsonArray followers = body.getAsJsonArray("users");

                    Long totalFollowing = body.get("total_users").getAsLong();
                    countView.setText("(" + totalFollowing + ")");

                    if (followers.size() == 0 && ListUserFollowingPostActivity.this.page == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        endReached = true;
                        return;
                    } else if (followers.size() == 0 && !endReached && ListUserFollowingPostActivity.this.page > 1) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject object = jsonParser.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        followers.add(object);
                        endReached = true;
                    }
                    adapter.setUsers(followers);
                    adapter.notifyDataSetChanged();
                    if (ListUserFollowingPostActivity.this.endReached) {
                        adapter.removeFooter(footerView);
                    }

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                loading = false;
                loadingPage.showError(ListUserFollowingPostActivity.this.getClass().getSimpleName(), retrofitError);
            }
        });


    }

    /**
     * Same flow again, for the users who follow userId, through getFavouritedUsers.
     */
    private void loadFavouritedUsers() {
        FenrozaApiClient.getApi().getFavouritedUsers(userId,this.page, new Callback() {
            @Override
            public void success(Object o, Response response) {
                ApiResponse baseResponse = (ApiResponse) o;
                loading = false;
                JsonObject body = baseResponse.getAsJsonObject();
                loadingPage.dismissLoading();
                if (FenrozaApiClient.isPassResponse(baseResponse, response)) {
                    JsonArray followers = body.getAsJsonArray("users");

                    Long totalFollowing = body.get("total_users").getAsLong();
                    countView.setText("(" + totalFollowing + ")");

                    if (followers.size() == 0 && ListUserFollowingPostActivity.this.page == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        endReached = true;
                        return;
                    } else if (followers.size() == 0 && !endReached && ListUserFollowingPostActivity.this.page > 1) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject object = jsonParser.parse("{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n").getAsJsonObject();
                        followers.add(object);
                        endReached = true;
                    }
                    adapter.setUsers(followers);
                    adapter.notifyDataSetChanged();
                    if (ListUserFollowingPostActivity.this.endReached) {
                        adapter.removeFooter(footerView);
                    }

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                loading = false;
                loadingPage.showError(ListUserFollowingPostActivity.this.getClass().getSimpleName(), retrofitError);
            }
        });


    }

    /**
     * Guarded by endReached and loading, so scroll events during a request or after the end do
     * nothing. The footer depends on page. The first call (page 0) removes any footer, so the
     * initial load shows only the loading page. The call that requests page 2 (page 1) adds the
     * footer if none is there, and later calls leave it alone. page is raised before dispatch, so
     * the load methods send the new number, and loading is set before the request goes out.
     */
    public void loadNextPage() {
        if (!endReached && !loading) {
            if (page == 0) {
                adapter.removeFooter(footerView);
            } else if (this.page == 1 && this.adapter.getFooterCount() == 0) {
                adapter.addFooter(footerView);
            }
            page = page + 1;
            loading = true;
            if ("KEY_POST_LIKE".equals(listType)) {
                loadPostFollowers();
            } else if("KEY_COMMENT_LIKE".equals(listType)){
                loadCommentFollowers();
            } else if("KEY_USER_FAVOURITE".equals(listType)){
                loadFavouritedUsers();
            }
        }
    }

}
