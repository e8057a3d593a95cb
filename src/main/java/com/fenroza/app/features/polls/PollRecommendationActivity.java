/*
 * Lists polls recommended from one poll, identified by the argPollID extra, under a heading naming
 * argPollTopic. onCreate sets up a PollsAdapter with a spacer header and a loader footer, hides
 * the Done button and requests the first page. Later pages load through the endless scroll
 * listener. Each submitted vote is counted, and the Done button appears once the count reaches the
 * recommendation limit from the stored user info. Leaving the screen after any submitted vote
 * sends a getInitialPolls request.
 */
package com.fenroza.app.features.polls;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PollsAdapter;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PollRecommendationActivity extends NavigationDrawerActivity {

    RecyclerView listView;
    PollsAdapter adapter;
    String pollId;
    String pollTopic;
    View loadingView;
    boolean endReached;
    int page = 0;
    boolean hasAnswered = false;
    /**
     * Read when the activity object is constructed, so the user info map must hold an integer
     * here, because unboxing a null Integer throws NullPointerException.
     */
    int recommendationLimit = (Integer) AppPrefs.getUserInfoMap().get("num_poll_recommendations");
    private Button doneButton;
    private String tag = "PollsOpinionPeopleActivity";
    private int answeredCount = 0;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pollId = bundle.getString("argPollID");
            pollTopic = bundle.getString("argPollTopic");
        }

        setContentView(R.layout.activity_recommended_polls);
        initDrawer("");

        listView = (RecyclerView) findViewById(R.id.activity_recommended_polls_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        adapter = new PollsAdapter(this, new JsonArray(),
                new PollsAdapter.PollListener() {
                    @Override
                    public void onVoteSubmitted(Long poll_id) {
                        // doneButton is read when a vote arrives, not when the listener is built,
                        // so its assignment later in onCreate is in time. With a limit of 3, the
                        // third vote reveals the button and later votes leave it visible.
                        answeredCount++;
                        hasAnswered = true;
                        if (answeredCount == recommendationLimit) {
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVoteChanged(Long poll_id) {
                    }

                });

        View dummyHeader = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        adapter.addHeader(dummyHeader);

        loadingView = ViewUtils.createLoaderFooter(PollRecommendationActivity.this);

        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        ((TextView) findViewById(R.id.activity_recommended_polls_in_topic)).setText("Share more opinions in "+pollTopic);

        View back = PollRecommendationActivity.this.findViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }


        doneButton = (Button) findViewById(R.id.improve_feed_done);
        // Hidden until the submitted-vote count reaches recommendationLimit.
        doneButton.setVisibility(View.GONE);

        listView.setAdapter(adapter);



        loadNextPage();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a submitted vote sets hasAnswered; the response and failure of getInitialPolls are
        // both ignored.
        if(hasAnswered){
            FenrozaApiClient.getApi().getInitialPolls(new Callback() {
                @Override
                public void success(Object o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Requests the next page of recommendations for pollId. The footer is removed before the first
     * request and added before the second, so the loader shows from page 2 until an end marker or
     * a failure.
     */
    public void loadNextPage() {
        if (page == 0) {
            adapter.removeFooter(loadingView);
        } else if (page == 1) {
            adapter.addFooter(loadingView);
        }
        page++;
        FenrozaApiClient.getApi().getPollRecommendations(pollId, page,
                new Callback() {
                    @Override
                    public void success(Object response, Response response2) {
                        ApiResponse res = (ApiResponse) response;
                        JsonObject body = res.getAsJsonObject();
                        if (FenrozaApiClient.isPassResponse(res, response2)) {
                            JsonArray items = body.getAsJsonArray("polls");
                            // An empty page appends one POLLS_END object unless the end was
                            // already seen; a non-empty page clears endReached.
                            if (items.size() == 0 && !endReached) {
                                String resultEnd = "{\n" +
                                        "    \"type\": \"POLLS_END\"\n" +
                                        "}\n";
                                new JsonParser();
                                items.add(JsonParser.parseString(resultEnd).getAsJsonObject());
                                endReached = true;
                            } else if (items.size() > 0) {
                                endReached = false;
                            }

                            adapter.setItems(items);
                            if (endReached) {
                                PollRecommendationActivity.this.adapter.removeFooter(PollRecommendationActivity.this.loadingView);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure steps the counter back and removes the footer, so the next
                        // scroll asks for the same page again.
                        page--;
                        PollRecommendationActivity.this.adapter.removeFooter(PollRecommendationActivity.this.loadingView);
                    }
                }
        );
    }
}
