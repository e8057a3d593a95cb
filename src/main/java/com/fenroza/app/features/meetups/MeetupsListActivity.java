/*
 * Shows meetups as a vertical list of cards that grows one server page at a time. onCreate wires
 * the RecyclerView, an EndlessRecyclerViewScrollListener and a MeetupsAdapter, then requests the
 * first page. Each later scroll-triggered load goes through loadNextPage, which advances the
 * shared page counter, asks the API for that page and appends the returned meetups to the
 * adapter's JsonArray. A loading footer is shown from the second request onward and is removed
 * once a page shorter than items_per_page arrives. The adapter picks an online or offline card per
 * item from its is_online flag.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.HeaderFooterRecyclerAdapter;
import com.fenroza.app.ItemSpacing;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MeetupCardView;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Paged list of meetups. Each call to loadNextPage requests the next page and appends the results
 * to the adapter.
 */
public class MeetupsListActivity extends MainActivity {

    /**
     * These fields are shared by onCreate, the scroll listener and the request callbacks. page
     * holds the number of the last page requested, and is 0 before any request.
     */
    RecyclerView recyclerView;
    MeetupsAdapter adapter;
    private View loadingFooter;
    private boolean endReached;
    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetup_list);
        ((TextView) findViewById(R.id.headerTextView)).setText(R.string.meetup_list_header);
        markHeaderFragmentVisible();
        loadingFooter = ViewUtils.createLoaderFooter(this);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(ItemSpacing.createSpacing((int) getResources().getDimension(R.dimen.vertical_margin_8dp)));
        // The adapter starts empty and is filled only by appending response arrays, so items
        // appear in page order.
        adapter = new MeetupsAdapter(this, new JsonArray());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // The first request goes out before the spacer header and footer are added. The Retrofit
        // callback runs later, so the spacers are in place before any results arrive.
        loadNextPage();
        adapter.addHeader(LayoutInflater.from(this)
                .inflate(R.layout.view_empty_header_filter_topic_list, null));
        adapter.addFooter(LayoutInflater.from(this)
                .inflate(R.layout.view_empty_header_filter_topic_list, null));
    }

    private void loadNextPage() {
        if (recyclerView != null) {
            // Footer handling depends on the counter. On the first call the footer is removed,
            // since it was never added. On the second call it is added before page 2 is requested.
            // Later calls leave it as it is.
            if (page == 0) {
                adapter.removeFooter(loadingFooter);
            } else if (page == 1) {
                adapter.addFooter(loadingFooter);
            }
        }
        page += 1;
        FenrozaApiClient.getApi().getMeetups(page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject cardsListJsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray meetups = apiResponse.getAsJsonObject().getAsJsonArray("meetups");
                    // items_per_page from the response decides whether this page counts as the
                    // last one.
                    int perPage = cardsListJsonObject.getAsJsonPrimitive("items_per_page").getAsInt();
                    // An empty first page leaves the list untouched
                    if (meetups.size() != 0 || page != 1) {
                        // Example: with items_per_page 20, a page of 12 items sets endReached and
                        // the footer is removed, while a full page of 20 leaves endReached false.
                        // A short page that arrives while endReached is already true clears it
                        // again.
                        if (meetups.size() < perPage && !endReached) {
                            endReached = true;
                        } else{
                            endReached = false;
                        }
                        // Appends to the same array the adapter reads from, then redraws the whole
                        // list.
                        adapter.meetups.addAll(meetups);
                        adapter.notifyDataSetChanged();
                        if (endReached) {
                            adapter.removeFooter(loadingFooter);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Step the counter back so the failed page is requested again on the next load.
                page -= 1;
                // When the failed request was for page 2, the counter drops back to 1 and the
                // loading footer added for that request is taken away.
                if (page == 1) {
                    adapter.removeFooter(loadingFooter);
                }
            }
        });
    }

    /**
     * Content positions index straight into meetups. Header and footer rows are handled by
     * HeaderFooterRecyclerAdapter.
     */
    final class MeetupsAdapter extends HeaderFooterRecyclerAdapter{

        Context context;
        JsonArray meetups;
        int onlineViewType = 1;

        MeetupsAdapter(Context context, JsonArray jsonArray){
            this.context = context;
            this.meetups = jsonArray;
        }

        @Override
        public int getContentItemViewType(int position) {
            JsonObject cardJsonObject = (JsonObject) meetups.get(position);
            JsonObject contentObject = cardJsonObject;
            boolean isOnline = contentObject.getAsJsonPrimitive("is_online").getAsBoolean();
            // View type 1 marks online meetups and 0 marks all others, so each card style is
            // recycled only for its own kind.
            return isOnline ? onlineViewType : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            MeetupCardView meetupCardView;
            if (viewType == onlineViewType) {
                meetupCardView = new MeetupCardView(context, true);
            } else {
                meetupCardView = new MeetupCardView(context, false);
            }
            meetupCardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final View root = meetupCardView.findViewById(R.id.linearlayout_feed_meetup_card);
            // The card's inner root gets LinearLayout params that fill the width and wrap the
            // height, so the card content spans the row.
            root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new CardViewHolder(meetupCardView);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder vh, int position) {
            CardViewHolder holder = (CardViewHolder) vh;
            JsonObject meetupJson = (JsonObject) meetups.get(position);
            holder.card.bind(meetupJson);
        }

        @Override
        public int getContentCount() {
            return meetups.size();
        }
    }

    /**
     * Casts the item view to MeetupCardView once, so binding can call bind on it directly.
     */
    final class CardViewHolder extends RecyclerView.ViewHolder {

        MeetupCardView card;

        public CardViewHolder(View itemView) {
            super(itemView);
            card = (MeetupCardView) itemView;
        }
    }
}
