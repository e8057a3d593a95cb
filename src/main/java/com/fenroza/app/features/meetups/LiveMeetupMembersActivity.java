/*
 * Shows the paged list of users going to one meetup, whose id arrives in the intent. onCreate
 * builds a RecyclerView adapter with two footers, a spinner and a load-more button, plus a
 * moderators header added only when moderators exist, and then requests page 1. loadNextPage
 * fetches one page per call; the load-more button and the loading page's retry trigger it. page,
 * firstPageLoaded and endReached are shared between these calls and the response handler. That
 * handler appends users to the adapter and chooses which footer to show.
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
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LoadMoreFooterView;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ModeratorsCardView;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.PeopleSmallCardView;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveMeetupMembersActivity extends MainActivity implements View.OnClickListener{

    /**
     * Read once from the KEY_MEETUP_ID extra and sent with every page request.
     */
    String meetupId;
    /**
     * Number of the last page requested; 0 means none yet, and a failed request steps it back.
     */
    int page = 0;
    RecyclerView membersList;
    TextView headerText;
    MembersAdapter membersAdapter;
    View footerView;
    LoadMoreFooterView loadMoreButton;
    LoadingPage loadingPage;
    ModeratorsCardView moderatorsCard;
    /**
     * Set after an empty page appends the end marker, so another empty page adds no second marker;
     * a page with users clears it.
     */
    boolean endReached;
    /**
     * Set when a response reports page 1; until then loadNextPage requests nothing beyond page 1.
     */
    boolean firstPageLoaded = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        meetupId = getIntent().getStringExtra("KEY_MEETUP_ID");

        // finish() only schedules the close, so the rest of onCreate still runs.
        if (TextUtils.isEmpty(meetupId)) finish();

        setContentView(R.layout.activity_live_meetup_members);
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);

        membersList = (RecyclerView) findViewById(R.id.listview_activity_people_joining_meetup);
        membersList.setLayoutManager(new LinearLayoutManager(LiveMeetupMembersActivity.this, LinearLayoutManager.VERTICAL,false));
        loadingPage = (LoadingPage) findViewById(R.id.loading_page);
        // Retrying before page 1 has loaded resets page, so the next request asks for page 1.
        loadingPage.setLoadingListener(() -> {
            if (!firstPageLoaded) page = 0;
            loadNextPage();
        });
        membersAdapter = new MembersAdapter(this, new JsonArray());
        moderatorsCard = new ModeratorsCardView(this, meetupId);
        // The header is added only when the card reports at least one moderator; a count of 0
        // leaves the list without it.
        moderatorsCard.setModeratorsCardListener(count -> {
            if (count > 0) {
                membersAdapter.addHeader(moderatorsCard);
                membersAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.header_back_button).setOnClickListener(this);

        // The spinner footer is added before the load-more footer, so it sits above the button at
        // the end of the list.
        footerView = ViewUtils.createLoaderFooter(LiveMeetupMembersActivity.this);
        membersAdapter.addFooter(footerView);

        loadMoreButton = new LoadMoreFooterView(LiveMeetupMembersActivity.this);
        loadMoreButton.setOnClickListener(this::onLoadMoreClick);
        loadMoreButton.setVisibility(View.GONE);
        membersAdapter.addFooter(loadMoreButton);

        membersList.setAdapter(membersAdapter);

        loadNextPage();
    }

    /**
     * Swaps the button for the spinner while the next page loads; the response handler sets both
     * again.
     */
    private void onLoadMoreClick(View view) {
        loadMoreButton.setVisibility(View.GONE);
        showFooterLoader(true);
        loadNextPage();
    }

    /**
     * Does nothing before footerView is created in onCreate.
     */
    final void showFooterLoader(boolean show) {
        if (footerView == null) return;
        if (show) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.header_back_button) {
            onBackPressed();
        }
    }

    public final void loadNextPage() {

        // While page 1 is requested but not yet confirmed, further calls return at once. For
        // example, with page at 1 and firstPageLoaded false, a second tap sends nothing. A failed
        // page 1 sets page back to 0, which lets the retry through.
        if (page != 0 && !firstPageLoaded) return;
        // page is advanced before the request, and a failure sets it back by one.
        page = page+1;
        // The footer spinner is hidden for the first request.
        if (page == 1) {
            showFooterLoader(false);
        }
        FenrozaApiClient.getApi().getUsersGoingToMeetup(meetupId, page, new retrofit.Callback() {
            public void success(Object reply, Response response) {
                ApiResponse result = (ApiResponse) reply;
                JsonObject responseJson = result.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(result, response)) {
                    if (loadingPage != null) loadingPage.dismissLoading();
                    JsonArray users = responseJson.getAsJsonArray("users");
                    // The decisions below use the page number the server reports, not the local
                    // counter.
                    int pageNumber = responseJson.getAsJsonPrimitive("page").getAsInt();
                    if (pageNumber == 1) firstPageLoaded = true;

                    // An empty first page shows the no_following view and returns before any
                    // footer or adapter change.
                    if (users.size() == 0 && pageNumber == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                        return;
                    }
                    if (users.size() == 0 && !endReached) {
                        // marks the end of the list for the adapter
                        JsonParser parser = new JsonParser();
                        String dataString = "{\n" +
                                "    \"type\": \"RESULT_END\"\n" +
                                "}\n";
                        JsonObject resultEnd = parser.parseString(dataString).getAsJsonObject();
                        users.remove(resultEnd);
                        users.add(resultEnd);
                        endReached = true;
                    } else if (users.size() > 0) {
                        endReached = false;
                    }

                    // Fewer than 10 entries is taken as the last page and hides both footers. For
                    // example, 7 users hide them, and so does an empty page holding only the end
                    // marker. 10 users show the spinner and the load-more button.
                    if (users.size() < 10) {
                        loadMoreButton.setVisibility(View.GONE);
                        showFooterLoader(false);
                    } else {
                        showFooterLoader(true);
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }
                    // Rows are appended, so earlier pages stay in items.
                    membersAdapter.items.addAll(users);

                    if (pageNumber != 1) {
                        // Later pages scroll toward the new end of the list; page 1 stays at the
                        // top.
                        membersList.smoothScrollToPosition(membersAdapter.items.size());
                    }
                    membersAdapter.notifyDataSetChanged();
                }
            }

            public void failure(RetrofitError error) {
                // Inside this anonymous callback, getClass() names the callback class, not the
                // activity.
                if (loadingPage != null) loadingPage.showError(getClass().getSimpleName(), error);
                // The next request asks for the same page again.
                page = page - 1;
            }
        });
    }


    /**
     * Shows each user as a small people card; header and footer rows come from PeopleListAdapter.
     */
    final class MembersAdapter extends PeopleListAdapter {
        public MembersAdapter(Context context, JsonArray items) {
            super(context, items);
        }

        @Override
        public View createResultEndView() {
            return super.createResultEndView();
        }

        @Override
        public View createPeopleCard() {
            return new PeopleSmallCardView(context);
        }

        @Override
        public void bindPeopleCard(View v, int position) {
            PeopleSmallCardView peopleSmallCardView = (PeopleSmallCardView) v;
            // Assumes each people row in items is a user JsonObject.
            peopleSmallCardView.bind(new User((JsonObject) getItem(position)));
            // Online status is always shown as off in this list.
            peopleSmallCardView.setOnlineStatus(false);
        }
    }
}
