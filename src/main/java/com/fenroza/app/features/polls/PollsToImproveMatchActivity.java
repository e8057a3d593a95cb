/*
 * Shows the polls one user has in a topic and the viewer's match with that user, using the user
 * id, topic id and post id from the launching intent. onCreate builds the list with a header, then
 * fires separate requests for the user's name, the topic's name, the first page of polls and the
 * overall match, and their callbacks fill views in whatever order they return. Scrolling pulls
 * further pages through loadNextPage. A changed vote sets needsRefresh and reloads the match, and
 * onPause reads that flag. Leaving by the back button or by system back opens PostDetailActivity
 * for the same post and finishes this screen.
 */
package com.fenroza.app.features.polls;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PostDetailActivity;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollsToImproveMatchActivity extends NavigationDrawerActivity {

    View loadingView;
    View footerView;
    RecyclerView matchList;
    String topicId;
    String postId;
    String userId;
    String userName;
    String profilePicture;
    String topicName;

    PollsAdapter adapter;

    /**
     * Count of pages already requested. It is 0 until the first request, and loadNextPage raises
     * it before each request, so the first request asks for page 1.
     */
    int page = 0;
    boolean needsRefresh = false;
    /**
     * Set once an empty page has been padded with the end item, so a later empty page is not
     * padded a second time; any non-empty page clears it.
     */
    boolean pollsEnded;

    private String tag = "ImproveMatchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the ids stay null and are passed as they are to the requests below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            this.topicId = bundle.getString("argTopicID");
            this.userId = bundle.getString("argUserID");
            this.postId = bundle.getString("argPostID");
        }
        setContentView(R.layout.activity_user_topic_polls);
        initDrawer("");

        matchList = (RecyclerView) findViewById(R.id.improve_match_listview);
        matchList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        View topicView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.view_fake_header_8, null);

        footerView = findViewById(R.id.imrove_match_footer);
        // Only a changed vote matters here: it marks the screen for onPause and reloads the match
        // figure. A submitted vote does nothing.
        adapter = new PollsAdapter(this, new JsonArray(), new PollsAdapter.PollListener() {
            @Override
            public void onVoteChanged(Long userId) {
                needsRefresh = true;
                loadMatchPercentage();
            }

            @Override
            public void onVoteSubmitted(Long userId) {
            }
        });
        adapter.addHeader(topicView);

        loadingView = ViewUtils.createLoaderFooter(this);
        // Each load-more signal from the scroll listener requests one more page.
        matchList.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) matchList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Behaves like onBackPressed: it opens the post detail screen for postId and finishes this
        // one.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), PostDetailActivity.class);
                intent.putExtra("argPostId", postId);
                startActivity(intent);
                finish();
            }
        });
        matchList.setAdapter(adapter);

        // Reads the first entry of "users" and puts the first name in the title, keeping it in
        // userName. A failed or non-pass response leaves the title untouched.
        FenrozaApiClient.getApi().getUserDetails(userId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonResponse, Response response) {
                JsonObject json = jsonResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                    JsonObject userJson = json.getAsJsonArray("users").get(0).getAsJsonObject();
                    TextView title = (TextView) findViewById(R.id.improve_match_user_title);
                    userName = userJson.get("first_name").getAsString();
                    title.setText("Improve match with " + userName);
                    profilePicture = userJson.get("profile_picture").getAsString();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

        // Takes the first entry of "topics" for the topic title and also sets the current-match
        // label. On failure neither view is touched.
        FenrozaApiClient.getApi().getTopicDetail(topicId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonResponse, Response response) {
                JsonObject json = jsonResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                    JsonObject topicJson = json.getAsJsonArray("topics").get(0).getAsJsonObject();
                    TextView title = (TextView) findViewById(R.id.improve_match_topic_title);
                    topicName = topicJson.get("topic").getAsString();
                    title.setText("Share more opinions in " + topicName);
                    TextView currentMatchTitle = (TextView) findViewById(R.id.improve_match_topic);
                    currentMatchTitle.setText(getString(R.string.current_match));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

        // Both requests run alongside the two above, so the match figure may arrive before
        // userName is known.
        loadNextPage();
        loadMatchPercentage();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so the default back handling is replaced by opening the
        // post detail screen.
        Intent intent = new Intent(getBaseContext(), PostDetailActivity.class);
        intent.putExtra("argPostId", postId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // needsRefresh is only set by a vote change, so a visit without one makes no settings
        // request on pause.
        if (needsRefresh) {
            FenrozaApiClient.getApi().getUserSettings(new Callback<ApiResponse>() {
                @Override
                public void success(ApiResponse jsonResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    private void loadNextPage() {
        // The loader footer is removed before the first request and added before the second; later
        // pages leave it alone. For example, the first call sees page 0 and removes it, and page
        // becomes 1; the next call sees 1 and adds it, and page becomes 2.
        if (page == 0){
            adapter.removeFooter(loadingView);
        } else if (page == 1)
            adapter.addFooter(loadingView);


        // The failure callback leaves page as raised here, so the next call moves on to the
        // following page.
        page += 1;
        FenrozaApiClient.getApi().getTopicUserQuestions(userId, topicId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonResponse, Response response) {
                JsonObject json = jsonResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                    JsonArray items = json.getAsJsonArray("polls");
                    // An empty page, while the list is not yet ended, gets one end item of type
                    // POLLS_END and marks the list ended. An empty page after that is handed over
                    // empty, and any non-empty page clears the mark.
                    if (items.size() == 0 && pollsEnded == false){
                        JsonObject endJson = new JsonParser().parse("{\n" +
                                "    \"type\": \"POLLS_END\"\n" +
                                "}\n").getAsJsonObject();
                        items.add(endJson);
                        pollsEnded = true;
                    }
                    else if (items.size() > 0){
                        pollsEnded = false;
                    }
                    adapter.setItems(items);
                    // Once the list has ended, the loader footer is taken off.
                    if (pollsEnded){
                        adapter.removeFooter(loadingView);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    private void loadMatchPercentage() {
        FenrozaApiClient.getApi().getOverallMatch(postId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse jsonResponse, Response response) {
                JsonObject json = jsonResponse.getAsJsonObject();
                // A response that fails isPassResponse leaves the current figure unchanged.
                if (!FenrozaApiClient.isPassResponse(jsonResponse, response)) {
                    return;
                }
                TextView currentMatch = (TextView) findViewById(R.id.improve_match_current_match);
                // The match arrives as a fraction and is shown as a truncated whole percent: 0.876
                // becomes 87.6, is cast to 87, and is shown as "87%".
                Float percent = json.get("percentage_match").getAsFloat();
                int num = (int) (percent * 100);
                String percentage = Integer.toString(num) + "%";
                currentMatch.setText(percentage);
                // When can_participate is true, the home button is shown and opens the home screen
                // through ActivityNavigator. When it is false, the button's visibility is not
                // changed here.
                if (json.get("can_participate").getAsBoolean() == true) {
                    String text = "Match improved with " + userName;
                    final Activity activity = PollsToImproveMatchActivity.this;
                    final View backButtonView = findViewById(R.id.home_button);
                    backButtonView.setVisibility(View.VISIBLE);
                    backButtonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.startActivity(ActivityNavigator.createHomeIntent(activity));
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });

    }
}
