/*
 * Shows the people going to one meetup, identified by the meetupId and meetupHostId intent extras.
 * onCreate fires two independent requests. One fetches the meetup itself, to fill the header
 * count, the expired and online flags, and the object used for sharing. The other, through
 * loadNextPage, fetches the first page of attendees. Later pages come from the scroll listener
 * through loadNextPage, which holds back until a response reporting page 1 has arrived. The
 * adapter ends the list with either the default end view or an invite card that shares the meetup,
 * depending on whether the meetup has expired.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PeopleJoiningCardView;
import com.fenroza.app.PeopleListAdapter;
import com.fenroza.app.ViewUtils;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UsersJoiningMeetupActivity extends MainActivity implements View.OnClickListener{

    UsersJoiningAdapter adapter;
    String meetupId;
    RecyclerView recyclerView;
    TextView headerText;
    boolean endOfList;
    View loadingFooter;
    String meetupHostId;
    int page = 0;
    /**
     * firstPageLoaded blocks further requests until page 1 has arrived. meetup stays null, and
     * isExpired and isOnline stay false, until the details request succeeds.
     */
    boolean firstPageLoaded = false;
    private JsonObject meetup;
    boolean isExpired;
    boolean isOnline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetupId = getIntent().getStringExtra("meetupId");
        meetupHostId = getIntent().getStringExtra("meetupHostId");
        if (TextUtils.isEmpty(meetupId)) {
            finish();
        }
        setContentView(R.layout.activity_people_joining_meetup);
        headerText = (TextView) findViewById(R.id.header_text);
        // The details request runs alongside the attendee request and neither waits for the other.
        // Cards or the end view may therefore be built before isExpired and isOnline are known.
        FenrozaApiClient.getApi().getSingleMeetup(meetupId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject meetupsObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray meetups = meetupsObject.getAsJsonArray("meetups");
                    // Only the first meetup in the returned array is used.
                    meetup = meetups.get(0).getAsJsonObject();
                    meetup.getAsJsonPrimitive("title").getAsString();
                    // Example: a num_going of 7 gives the header "People joining (7)".
                    headerText.setText("People joining (" + meetup.getAsJsonPrimitive("num_going").getAsString() + ")");
                    isExpired = meetup.getAsJsonPrimitive("is_expired").getAsBoolean();
                    isOnline = meetup.getAsJsonPrimitive("is_online").getAsBoolean();
                    // An expired meetup loses the header invite button. The end-of-list view also
                    // switches on isExpired.
                    if (isExpired) {
                        findViewById(R.id.header_invite_action).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.listview_activity_people_joining_meetup);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        View fakeHeader = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_fake_header_8, null);
        fakeHeader.setMinimumHeight((int) (getResources().getDisplayMetrics().density * 12));
        adapter = new UsersJoiningAdapter(this, new JsonArray());
        adapter.addHeader(fakeHeader);
        findViewById(R.id.header_back_button).setOnClickListener(this);
        findViewById(R.id.header_invite_action).setOnClickListener(this);
        loadingFooter = ViewUtils.createLoaderFooter(this);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_button:
                onBackPressed();
                break;
            case R.id.header_invite_action:
                shareMeetup();
                break;
        }
    }

    /**
     * Sharing does nothing until the details request has stored meetup.
     */
    private void shareMeetup() {
        if (meetup != null) {
            MeetupDetailsActivity.shareMeetup(this, meetup);
        }
    }

    public void loadNextPage() {
        // Further pages are requested only after the first page has arrived
        if (page != 0 && !firstPageLoaded) {
            // Example: while page 1 is in flight, page is 1 and firstPageLoaded is false, so
            // scrolling returns here. If page 1 fails, page drops back to 0 and the next call
            // requests page 1 again.
            return;
        }
        // No footer is shown for the first request. It is added before page 2 is requested and
        // removed once the end marker has been appended.
        if (page == 0) {
            adapter.removeFooter(loadingFooter);
        } else if (page == 1) {
            adapter.addFooter(loadingFooter);
        }
        page += 1;
        FenrozaApiClient.getApi().getUsersGoingToMeetup(meetupId, page, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject cardsListJsonObject = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray users = cardsListJsonObject.getAsJsonArray("users");
                    // This local page is the number the server reports, and it shadows the request
                    // counter.
                    int page = cardsListJsonObject.getAsJsonPrimitive("page").getAsInt();
                    if (page == 1) {
                        // Set from the page number the server reports. Only a response reporting
                        // page 1 lets loadNextPage request further pages.
                        firstPageLoaded = true;
                    }
                    // An empty page 1 shows the no_following view and appends nothing.
                    if (users.size() == 0 && page == 1) {
                        findViewById(R.id.no_following).setVisibility(View.VISIBLE);
                    } else {
                        // Appends an end-of-list marker item once
                        if (users.size() == 0 && !endOfList) {
                            String endOfListString = "{\n"
                                    + "    \"type\": \"RESULT_END\"\n"
                                    + "}\n";
                            // The RESULT_END marker is appended after this page's users, so it
                            // becomes the last item in the adapter.
                            JsonObject jsonObject = new JsonParser().parseString(endOfListString).getAsJsonObject();
                            users.remove(jsonObject);
                            users.add(jsonObject);
                            endOfList = true;
                        } else if (users.size() > 0) {
                            endOfList = false;
                        }
                        adapter.items.addAll(users);
                        adapter.notifyDataSetChanged();
                        if (endOfList) {
                            adapter.removeFooter(loadingFooter);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The counter steps back without touching the footer, so the next scroll requests
                // the same page.
                page -= 1;
            }
        });
    }

    final class UsersJoiningAdapter extends PeopleListAdapter {

        public UsersJoiningAdapter(Context context, JsonArray items) {
            super(context, items);
        }

        @Override
        public View createResultEndView() {
            // Until the details arrive, isExpired is false, so an end view created before then is
            // the invite card.
            if (isExpired) {
                return super.createResultEndView();
            }
            // Tapping the invite card calls shareMeetup, the same as the header invite button.
            View view = LayoutInflater.from(context).inflate(R.layout.meetup_invite_card, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareMeetup();
                }
            });
            return view;
        }

        @Override
        public View createPeopleCard() {
            PeopleJoiningCardView view = new PeopleJoiningCardView(context);
            return view;
        }

        @Override
        public void bindPeopleCard(View view, int position) {
            PeopleJoiningCardView card = (PeopleJoiningCardView) view;
            JsonObject cardJsonObject = (JsonObject) getItem(position);
            card.bind(cardJsonObject);
            // Cards of meetups that are not online receive the host id from the intent extra.
            // Online meetups skip this call.
            if (!isOnline) {
                card.setHostVisibility(meetupHostId);
            }
        }
    }
}
