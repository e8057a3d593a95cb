/*
 * Lists the user's meetup chat summaries one server page at a time so the user can pick a group,
 * passing the received imageUri to each card through the adapter. Initial load, retry,
 * pull-to-refresh and scrolling near the end all funnel into loadNextPage, which uses
 * requestedPage and loadedPage to allow only one request at a time. A successful page 1 replaces
 * the list, later pages are appended, and the load time is reported to analytics.
 */
package com.fenroza.app.features;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.ChatSelectionAdapter;
import com.fenroza.app.ChatSelectionCardView;
import com.makefriends.status.video.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatSelectionActivity extends MainActivity {
    private static String messageSummaryKey = "MESSAGE_SUMMARY";
    private RecyclerView recyclerView;
    private ChatSelectionAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;
    private LoadingPage loadingPage;
    private View noMessagesView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView backButton;
    private Uri imageUri;
    int initialPage = 0;
    /**
     * Holds the page number last reported by the server; while it differs from requestedPage,
     * loadNextPage refuses to start a request.
     */
    int loadedPage = 0;
    boolean isRefreshing = false;
    boolean isFirstLoad = true;
    private int requestedPage = 0;
    private int pageCount = 0;
    private boolean hasLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_selection_activity);
        recyclerView = (RecyclerView) findViewById(R.id.msgListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        // Each load-more asks for the next page; the gate in loadNextPage drops calls
        // while a request is outstanding.
        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        imageUri = getIntent().getParcelableExtra("imageUri");
        recyclerView.addOnScrollListener(scrollListener);
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // Retry and pull-to-refresh both restart from page 1 through reloadFromFirstPage.
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                reloadFromFirstPage();
            }
        });
        noMessagesView = findViewById(R.id.no_messages_view);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFromFirstPage();
            }
        });
        swipeRefresh.setProgressViewOffset(false, -50, 100);

        // Card clicks only log an analytics event here, and the imageUri is handed to the adapter.
        adapter = new ChatSelectionAdapter(this, new ChatSelectionCardView.CardClickListener() {
            @Override
            public void onCardClick() {
                if (adapter != null) {
                    FenrozaApp.logEvent("Picked a group");
                }
            }
        }, imageUri);
        recyclerView.setAdapter(adapter);

        backButton = (ImageView) findViewById(R.id.header_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        reloadFromFirstPage();
    }

    /**
     * Resetting both counters to 0 reopens the gate and makes the next request ask for page 1,
     * whose response clears the adapter.
     */
    public final void reloadFromFirstPage() {
        requestedPage = 0;
        loadedPage = 0;
        loadNextPage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FenrozaApp.logEvent("Clicked Back on Pick Group page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all cards each time the screen resumes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadNextPage() {
        // A request is outstanding while requestedPage is ahead of loadedPage, so extra scroll
        // callbacks are dropped. For example, after page 2 has loaded both counters are 2; the
        // next call makes requestedPage 3, and any call before that response arrives returns here.
        if (requestedPage != loadedPage) {
            return;
        }
        requestedPage++;
        final long startTime = System.currentTimeMillis();
        ChatApiClient.getApi().getMessageSummaryByType(AppPrefs.getUserId(), "MEETUP", requestedPage, new Callback<ApiResponse>() {

            @Override
            public void success(ApiResponse response, Response response2) {
                // The loading page and the refresh spinner are dismissed on any successful HTTP
                // callback, even when isPassed rejects the body.
                loadingPage.dismissLoading();
                loadingPage.setVisibility(View.GONE);
                hasLoaded = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                if (ChatApiClient.isPassed(response)) {
                    JsonObject jsonObject = response.getAsJsonObject();
                    int page = jsonObject.get("page").getAsInt();
                    // loadedPage takes the page number from the body rather than from
                    // requestedPage, so the gate reopens only when the server echoes the requested
                    // page.
                    loadedPage = page;

                    // Page 1 starts a fresh list and resets the scroll listener's loading flag so
                    // load-more can fire again from the top.
                    if (page == 1) {
                        if (adapter != null) {
                            adapter.items = new ArrayList<ChatSummary>();
                            adapter.notifyDataSetChanged();
                            scrollListener.loading = false;
                        }
                    }

                    JsonArray entryArray = jsonObject.getAsJsonArray("Summary");
                    try {
                        // Each Gson entry is reserialized and parsed as an org.json object because
                        // ChatSummary is built from a JSONObject. A parse error leaves the loop,
                        // so the remaining entries of this page and the notify call are skipped.
                        for(int i = 0; i < entryArray.size(); ++i){
                            JSONObject jsonObj = new JSONObject(entryArray.get(i).getAsJsonObject().toString());
                            ChatSummary summary = new ChatSummary(jsonObj);
                            adapter.items.add(summary);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) { }

                    int total = jsonObject.get("total").getAsInt();
                    String.format("{0}", total);
                    FenrozaApp.dismissLoader();
                    long endTime = System.currentTimeMillis();
                    // The measured time covers the whole round trip, from just before the request
                    // to the end of parsing.
                    long requestTime = endTime - startTime;
                    FenrozaApp.logTiming(ChatSelectionActivity.this, "NEW_CHAT", "MESSAGE_SUMMARY_LOAD", requestTime);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure leaves requestedPage ahead of loadedPage, so scroll loads stay blocked
                // until retry or refresh calls reloadFromFirstPage.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                loadingPage.showError(ChatSelectionActivity.this.getClass().getSimpleName(), error);
            }
        });

    }
}
