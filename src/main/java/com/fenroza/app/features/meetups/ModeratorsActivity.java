/*
 * Lists the moderators of one meetup, whose id arrives in the KEY_MEETUP_ID intent extra, loading
 * them page by page from the API. onCreate builds the list with a spacer header and a loading
 * footer, connects both a scroll listener and a retry listener to loadModerators, and makes the
 * first request. loadModerators advances the shared page counter before each request. A failure
 * steps the counter back and shows the LoadingPage error, so a retry or a scroll asks for the same
 * page again. The footer is shown or hidden to signal whether more pages may follow. An empty
 * later page appends a single RESULT_END marker item that closes the list.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.PeopleSmallCardView;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModeratorsActivity extends BaseActivity2 {

    /**
     * hasMore is set true in onCreate and only ever turns false, after a page with no users.
     * endOfList stops the end marker from being appended again on the next empty page.
     */
    ModeratorsAdapter adapter;
    String meetupId;
    RecyclerView recyclerView;
    EndlessRecyclerViewScrollListener scrollListener;
    Context context;
    TextView headerText;
    boolean endOfList;
    View loadingFooter;
    int page = 0;
    boolean hasMore = false;
    LoadingPage loadingPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        meetupId = getIntent().getStringExtra("KEY_MEETUP_ID");
        if (TextUtils.isEmpty(meetupId)) {
            finish();
        }
        setContentView(R.layout.activity_live_meetup_members);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText("Moderators");
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        loadingPage.setLoadingListener(new LoadingPage.LoadingListener() {
            @Override
            public void onRetry() {
                // A retry requests the page that failed, because failure steps page back and
                // loadModerators advances page before requesting.
                loadModerators();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.listview_activity_people_joining_meetup);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        View fakeHeader = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        // Sets a minimum height of 12 dp in pixels. On a density 2.0 screen the spacer is at least
        // 24 px tall.
        fakeHeader.setMinimumHeight((int) (getResources().getDisplayMetrics().density * 12));

        adapter = new ModeratorsAdapter(context, new JsonArray());
        adapter.addHeader(fakeHeader);

        scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Scroll-triggered loads happen only when the adapter's users array already holds
                // items, so scrolling over an empty list sends no request.
                if (adapter != null && adapter.users.size() > 0) {
                    loadModerators();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The footer is added once here. After that it is only shown or hidden through
        // setFooterVisible and is never removed.
        loadingFooter = ViewUtils.createLoaderFooter(this);
        hasMore = true;
        adapter.addFooter(loadingFooter);
        recyclerView.setAdapter(adapter);
        loadModerators();
    }

    /**
     * GONE rather than INVISIBLE, so a hidden footer takes no space at the end of the list.
     */
    void setFooterVisible(boolean visible) {
        if (loadingFooter != null) {
            if (visible) {
                loadingFooter.setVisibility(View.VISIBLE);
            } else {
                loadingFooter.setVisibility(View.GONE);
            }
        }
    }

    public void loadModerators() {
        page++;
        // The footer is hidden for the first request. After a successful response it is shown
        // again only if hasMore still holds.
        if (page == 1) {
            setFooterVisible(false);
        }

        FenrozaApiClient.getApi().getMeetupModerators(
                meetupId, page, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        JsonObject cardsListJsonObject = apiResponse.getAsJsonObject();
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            if (loadingPage != null) {
                                loadingPage.hideLoading();
                            }
                            JsonArray users = cardsListJsonObject.getAsJsonArray("users");
                            // This local page is the number the server reports, and it shadows the
                            // field. The empty-list check uses it, not the request counter.
                            int page = cardsListJsonObject.getAsJsonPrimitive("page").getAsInt();
                            // An empty page 1 shows the no_following view and adds nothing to the
                            // adapter.
                            if (users.size() == 0 && page == 1) {
                                findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                            } else {
                                // Appends an end-of-list marker item once
                                if (users.size() == 0 && !endOfList) {
                                    String endOfListString = "{\n"
                                            + "    \"type\": \"RESULT_END\"\n"
                                            + "}\n";
                                    // The marker object, with type RESULT_END, is added to this
                                    // page's array, so it lands after every user already in the
                                    // adapter.
                                    JsonObject jsonObject = new JsonParser().parseString(endOfListString).getAsJsonObject();
                                    users.remove(jsonObject);
                                    users.add(jsonObject);
                                    endOfList = true;
                                } else if (users.size() > 0) {
                                    endOfList = false;
                                }
                                // Example: pages 1 and 2 return users and page 3 returns none.
                                // hasMore becomes false, the marker is appended and the footer is
                                // hidden from then on.
                                if (users.size() == 0) {
                                    hasMore = false;
                                }
                                adapter.items.addAll(users);
                                adapter.notifyDataSetChanged();
                                setFooterVisible(hasMore);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (loadingPage != null) {
                            loadingPage.showError(getClass().getSimpleName(), error);
                        }
                        // After a failure the counter steps back, so the next load, from retry or
                        // scrolling, requests the same page again.
                        page--;
                    }
                });
    }

    /**
     * users keeps a reference to the array given to the constructor, which is the array onLoadMore
     * checks for size.
     */
    final class ModeratorsAdapter extends PeopleListAdapter {

        JsonArray users;

        public ModeratorsAdapter(Context context, JsonArray items) {
            super(context, items);
            this.users = items;
        }

        @Override
        public View createResultEndView() {
            return super.createResultEndView();
        }

        @Override
        public View createPeopleCard() {
            PeopleSmallCardView view = new PeopleSmallCardView(context);
            return view;
        }

        /**
         * The moderator badge is made visible and the online status is set off after bind, for
         * every card bound here.
         */
        @Override
        public void bindPeopleCard(View view, int position) {
            PeopleSmallCardView card = (PeopleSmallCardView) view;
            JsonObject cardJsonObject = (JsonObject) getItem(position);
            User user = new User(cardJsonObject);
            card.bind(user);
            card.setOnlineStatus(false);
            card.findViewById(R.id.iv_moderator_badge).setVisibility(View.VISIBLE);
        }
    }
}
