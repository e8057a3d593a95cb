/*
 * Shows the users who answered one poll, identified by the pollUrl extra. onCreate fetches the
 * poll's question and vote total into two text views and sets up a vertical list with a
 * PeopleListAdapter, a spacer header and a loader footer. It then requests the first page, and
 * later pages are requested through loadNextPage whenever the endless scroll listener calls
 * onLoadMore. Each page's callback appends users to the adapter. An empty first page shows the
 * no-results placeholder instead, and a later empty page appends one end-of-results marker row and
 * drops the footer.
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
import android.widget.TextView;

import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListUserAnsweredPollActivity extends NavigationDrawerActivity {

    RecyclerView listView;
    PeopleListAdapter adapter;
    String pollUrl;
    View loadingView;
    /**
     * Set once an empty page has been seen, so the end marker is appended at most once; a later
     * non-empty page clears it again.
     */
    boolean endReached;
    /**
     * Number of the last page requested; 0 means nothing has been requested yet. loadNextPage
     * increments it before the request, so the first request asks for page 1.
     */
    int page = 0;
    private String tag = "ListUserAnsweredPollActivity";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // pollUrl stays null when the activity is started without extras, and that null is
            // passed to both requests.
            pollUrl = bundle.getString("pollUrl");
        }

        setContentView(R.layout.activity_polls_opinion_people);
        initDrawer("");

        // fetch metadata
        FenrozaApiClient.getApi().getPollByUrl(pollUrl, new Callback() {
            @Override
            public void success(Object response, Response response2) {
                ApiResponse res = (ApiResponse) response;
                JsonObject body = res.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(res, response2)) {
                    // The response must hold at least one entry in polls, since get(0) on an empty
                    // JsonArray throws.
                    JsonObject p = body.getAsJsonArray("polls").get(0).getAsJsonObject().getAsJsonObject("poll");

                    // set question
                    String question = p.getAsJsonPrimitive("question").getAsString();
                    TextView questionView = (TextView) findViewById(R.id.activity_poll_text);
                    // The question is shown inside single quotes, so Why? becomes 'Why?'.
                    questionView.setText("'" + question + "'");

                    // set responders count
                    String count = p.getAsJsonPrimitive("total_votes").getAsString();
                    TextView countView = (TextView) findViewById(R.id.activity_poll_opinions_count);
                    countView.setText(count);
                }
            }
            @Override
            public void failure(RetrofitError error) {}
        });

        listView = (RecyclerView) findViewById(R.id.activity_polls_opinion_people_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        // The adapter starts with an empty array; the page callback in loadNextPage appends to
        // adapter.items.
        adapter = new PeopleListAdapter(this, new JsonArray(), "FOLLOW",
                new PeopleListAdapter.PersonActionListener() {
                    @Override
                    public void onPersonSelected(String personUrl) {
                    }

                    @Override
                    public void onPersonAction(String userId) {
                    }
                });

        View dummyHeader = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        adapter.addHeader(dummyHeader);

        // One footer instance is created here and reused; loadNextPage adds and removes this same
        // view.
        loadingView = ViewUtils.createLoaderFooter(ListUserAnsweredPollActivity.this);

        // Requests are not gated on endReached, so scrolling after the end still asks for more
        // pages; their empty answers add nothing.
        listView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        View back = ListUserAnsweredPollActivity.this.findViewById(R.id.back_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        listView.setAdapter(adapter);
        // First request, made with page still 0, so loadNextPage removes the footer and asks for
        // page 1.
        loadNextPage();
    }

    /**
     * Requests the next page of answering users. Footer handling depends on the counter before the
     * increment: at 0 the footer is removed, at 1 (the second request) it is added, and later
     * calls leave it alone, so the loader shows from page 2 until an end is seen.
     */
    public void loadNextPage() {
        if (page == 0) {
            adapter.removeFooter(loadingView);
        } else if (page == 1) {
            adapter.addFooter(loadingView);
        }
        // The callback reads the page number that was sent with its own request.
        page++;
        final int requestedPage = page;
        FenrozaApiClient.getApi().getUserAnsweredQuestion(pollUrl, page,
                new Callback() {
                    @Override
                    public void success(Object response, Response response2) {
                        ApiResponse res = (ApiResponse) response;
                        JsonObject body = res.getAsJsonObject();
                        if (FenrozaApiClient.isPassResponse(res, response2)) {
                            JsonArray items = body.getAsJsonArray("users");

                            // check if there is any data.. if not show placeholders
                            if (items.size() == 0 && requestedPage == 1) {
                                findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                                endReached = true;
                                return;
                            }

                            // If pages 1 and 2 return users and page 3 returns none, one object of
                            // type RESULT_END is appended as the last row; further empty pages add
                            // nothing because endReached is already true.
                            if (items.size() == 0 && !endReached) {
                                String resultEnd = "{\n" +
                                        "    \"type\": \"RESULT_END\"\n" +
                                        "}\n";
                                new JsonParser();
                                items.add(JsonParser.parseString(resultEnd).getAsJsonObject());
                                endReached = true;
                            } else if (items.size() > 0) {
                                endReached = false;
                            }

                            // Rows are appended to the adapter's existing array and the whole list
                            // is then refreshed.
                            adapter.items.addAll(items);
                            adapter.notifyDataSetChanged();
                            // A later non-empty page clears endReached but does not add the footer
                            // back.
                            if (endReached) {
                                ListUserAnsweredPollActivity.this.adapter.removeFooter(ListUserAnsweredPollActivity.this.loadingView);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Steps back only if no later request started since this one: if page 3
                        // fails after page 4 was requested, the counter stays at 4. Otherwise the
                        // next scroll asks for the failed page again.
                        if (page == requestedPage) {
                            page--;
                        }
                    }
                }
        );
    }
}
