/*
 * Lists the signed-in user's events in an endlessly paged list shown under the account screen's
 * collapsible header. onViewCreated finds the list and the activity's header views, adds a spacer
 * header, starts quick-return handling and requests the first page. The scroll listener asks for
 * each further page through loadNextPage. The first non-empty response creates the events adapter,
 * and later responses append to it. pageNumber is shared across these calls so that successive
 * requests ask for successive pages.
 */
package com.fenroza.app.features.account;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.EventsAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.common.fragment.QuickReturnFragment;
import com.fenroza.app.custom.observablescrollview.ObservableListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAccountEventsFragment extends QuickReturnFragment {

    ObservableListView eventsListView;

    View noEventsView;

    private View rootView;

    private String userId;

    LinearLayout userDetailsLayout;

    private ProgressBar progressBar;

    private LinearLayout userDetailsLayoutContainer;

    private View userStatusView;

    View fakeHeader;

    /**
     * Extra space, in dp, that the spacer adds below the header's measured height. It is
     * multiplied by the screen density before use.
     */
    int headerHeightDp = 60;

    private int pageNumber;

    public UserAccountEventsFragment() {

        // The user id comes from the stored user info map, so the map needs an id entry when the
        // fragment is constructed.
        userId = AppPrefs.getUserInfoMap().get("id").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_account_activities, container, false);
        // Spacer view used as the list's first header, so the first rows start below the
        // activity's header that overlays the list.
        fakeHeader = inflater.inflate(R.layout.view_fake_header, null);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        eventsListView = (ObservableListView) rootView.findViewById(R.id.fragment_user_account_events_list_view);
        progressBar = (ProgressBar) rootView.findViewById(com.facebook.R.id.progress_bar);
        ViewUtils.tintProgressBar(getActivity(), progressBar);
        noEventsView = rootView.findViewById(R.id.no_events);

        final float density = getActivity().getResources().getDisplayMetrics().density;

        userDetailsLayoutContainer = (LinearLayout) getActivity().findViewById(R.id.activity_user_account_user_details_layout_container);
        userDetailsLayout = (LinearLayout) getActivity().findViewById(R.id.activity_user_account_user_details_layout);
        userStatusView = getActivity().findViewById(R.id.user_account_user_status);

        // The header is added before any adapter is set. After setAdapter, getAdapter returns a
        // HeaderViewListAdapter wrapping the events adapter, and loadNextPage relies on that.
        eventsListView.addHeaderView(fakeHeader);
        eventsListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(final int page) {
                loadNextPage();
            }
        });

        // Posted so it runs after layout, when the header has a measured height. For example, a
        // 300 px header at density 2 gives 300 + 60 × 2 = 420 px.
        userStatusView.post(new Runnable() {
            @Override
            public void run() {
                // make the fake header as tall as the user details layout plus the extra space
                int minHeight = userDetailsLayout.getHeight() + (int) (headerHeightDp * density);
                fakeHeader.setMinimumHeight(minHeight);
            }
        });

        initQuickReturn(eventsListView, userDetailsLayoutContainer, userDetailsLayout);
        setProgressVisible(true);
        loadNextPage();
    }

    private void setProgressVisible(boolean isVisible) {
        if (progressBar != null) {
            progressBar.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        }
    }

    final void loadNextPage() {
        // The counter starts at 0, so the first request asks for page 1. It increments before
        // every request and steps back when the request fails, so that page is asked for again.
        ++pageNumber;
        FenrozaApiClient.getApi().getUserEvents(userId, pageNumber, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                final JsonObject jsonObject = apiResponse.getAsJsonObject();
                // The spinner is hidden on any success, including a response that does not pass.
                setProgressVisible(false);
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    int page = jsonObject.getAsJsonPrimitive("page").getAsInt();
                    jsonObject.getAsJsonPrimitive("items_per_page").getAsInt();
                    JsonArray events = jsonObject.getAsJsonArray("events");
                    // Only an empty first page swaps in the no-events view. An empty later page
                    // falls through and appends nothing.
                    if(events.size() == 0 && page == 1) {
                        noEventsView.setVisibility(View.VISIBLE);
                        eventsListView.setVisibility(View.GONE);
                        return;
                    }
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) eventsListView.getAdapter();
                    // getAdapter returns null until the first setAdapter, so this branch builds
                    // the adapter from the first page's events. Later pages are appended to the
                    // list of the wrapped adapter.
                    if(headerAdapter == null) {
                        EventsAdapter adapter = new EventsAdapter(getActivity(), events) {
                        };
                        adapter.showStatus = true;
                        eventsListView.setAdapter(adapter);
                    } else {
                        EventsAdapter adapter = (EventsAdapter) headerAdapter.getWrappedAdapter();
                        adapter.events.addAll(events);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                setProgressVisible(false);
                --pageNumber;
            }
        });
    }

}
