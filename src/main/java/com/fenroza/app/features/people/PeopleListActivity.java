/*
 * Lists the people checked in at a place, one page at a time, under a header showing the
 * checked-in count and the place name. onCreate reads the place id from the intent extras,
 * requests the first page, and lets an endless-scroll listener request each following page. Every
 * page goes through loadNextPage. That method advances the shared pageNumber, fills the header
 * views from the response, and either creates the PeopleAdapter or appends the new users to it.
 * PeopleAdapter builds each row as a CheckedInPeopleCardView from one user's JSON object.
 */
package com.fenroza.app.features.people;

import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.CheckedInPeopleCardView;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.PeopleListAdapter2;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.custom.observablescrollview.ObservableListView;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleListActivity extends NavigationDrawerActivity {
    /**
     * Last page requested; it starts at 0, so the first loadNextPage call asks for page 1.
     */
    int pageNumber = 0;
    private ObservableListView peopleList;
    private ProgressBar progressBar;
    /**
     * Stays "-1" unless the intent carries a non-empty placeId extra.
     */
    private String placeId = "-1";
    private TextView checkedInCount;
    private TextView placeName;
    private TextView placeNameLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("placeId") != null) {
            placeId = extras.getString("placeId");
        }
        // A missing key, a null value or an empty string all end as "-1".
        if (placeId == null || TextUtils.isEmpty(placeId)) {
            placeId = Integer.toString(-1);
        }
        setContentView(R.layout.activity_checked_in_people_list);
        progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        ViewUtils.tintProgressBar(this, progressBar);
        peopleList = (ObservableListView) findViewById(R.id.checked_in_people_list);
        // The request goes out before the header text views below are looked up. The response
        // handler writes to those views, so the lookups must stay in onCreate.
        loadNextPage();
        checkedInCount = (TextView) findViewById(R.id.checked_in_count);
        placeName = (TextView) findViewById(R.id.checked_in_place_name);
        placeNameLabel = (TextView) findViewById(R.id.textview_checked_in_place_name_label);
        // Each time the list nears its end the listener requests the next page; totalItemsCount is
        // not used.
        peopleList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public final void onLoadMore(int totalItemsCount) {
                loadNextPage();
            }
        });
        final View headerLayout = findViewById(R.id.header_layout);
        final LayoutInflater inflater = (LayoutInflater) getSystemService
                (LAYOUT_INFLATER_SERVICE);
        final View fakeHeader = inflater.inflate(R.layout.view_fake_header, null);
        // The header's height is known only after layout, so the measurement is posted. The blank
        // list header then gets the same minimum height, which keeps the first row from sitting
        // under the overlaid header.
        headerLayout.post(new Runnable() {
            @Override
            public void run() {
                final int height = headerLayout.getHeight();
                fakeHeader.setMinimumHeight(height);
            }
        });
        // Once a header view is added, the list wraps any adapter set later in a
        // HeaderViewListAdapter, which is why the response handler unwraps it.
        peopleList.addHeaderView(fakeHeader);
        findViewById(R.id.header_info_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeader();
            }
        });
        initScrollView(peopleList, findViewById(R.id.header_layout), findViewById(R.id.header));
        initDrawer("");
    }

    /**
     * Increments pageNumber before sending, so each call asks for the page after the last one
     * requested; from 0 this sends page 1.
     */
    private void loadNextPage() {
        pageNumber += 1;
        FenrozaApiClient.getApi().getUsersCheckedIn(placeId, pageNumber, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject jsonData = apiResponse.getAsJsonObject();
                // Only a passing response updates the views. The total count, place name and label
                // are rewritten on every page, not only the first.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    JsonArray array = jsonData.getAsJsonArray("users");
                    int totalUsers = jsonData.get("total_users").getAsInt();
                    String name = jsonData.getAsJsonObject("place").getAsJsonPrimitive("name").getAsString();
                    checkedInCount.setText(String.valueOf(totalUsers));
                    placeName.setText(name);
                    // Picks the all_checked_into label when an active check-in place id is stored,
                    // and city_currently_in otherwise.
                    if (AppPrefs.getActiveCheckinPlaceId() != null) {
                        placeNameLabel.setText(R.string.all_checked_into);
                    } else {
                        placeNameLabel.setText(R.string.city_currently_in);
                    }
                    // An empty users array leaves the list untouched; if the first page is empty,
                    // no adapter is set at all.
                    if (array.size() > 0) {
                        PeopleAdapter adapter = null;
                        ListAdapter existingAdapter = peopleList.getAdapter();
                        if (existingAdapter != null) {
                            if (existingAdapter instanceof HeaderViewListAdapter) {
                                adapter = (PeopleAdapter) ((HeaderViewListAdapter) existingAdapter).getWrappedAdapter();
                            } else {
                                adapter = (PeopleAdapter) existingAdapter;
                            }
                        }
                        // Later pages append to the existing adapter's items and refresh the list,
                        // so only the first non-empty page creates the adapter.
                        if (adapter != null) {
                            adapter.items.addAll(array);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new PeopleAdapter(PeopleListActivity.this, array);
                            peopleList.setAdapter(adapter);
                        }
                    }
                }
                // The spinner is hidden after every successful call, passing or not, and also on
                // failure.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns each user JSON object into a CheckedInPeopleCardView; its items array is the one that
     * loadNextPage extends.
     */
    final class PeopleAdapter extends PeopleListAdapter2 {
        public PeopleAdapter(Context context, JsonArray items) {
            super(context, items);
        }

        @Override
        public final View getPeopleCardView(JsonObject userJson, View convertView) {
            CheckedInPeopleCardView userCard;
            // Recycled rows are reused as they are, so every field below is overwritten for the
            // new user.
            if (convertView != null) {
                userCard = (CheckedInPeopleCardView) convertView;
            } else {
                userCard = new CheckedInPeopleCardView(context);
            }
            userCard.userJson = userJson;
            String fullName = userCard.userJson.getAsJsonPrimitive("first_name").getAsString() + " " + userCard.userJson.getAsJsonPrimitive("last_name").getAsString();
            userCard.nameView.setText(fullName);
            String details;
            String gender = "";
            if (!(userJson.get("gender") instanceof JsonNull)) {
                gender = userJson.getAsJsonPrimitive("gender").getAsString();
            }
            // Example: gender "female", age 24 and location "Lyon" give "F 24, Lyon". A JSON null
            // or any other gender leaves the letter empty, giving " 24, Lyon".
            details = ("male".equals(gender) ? "M" : ("female".equals(gender) ? "F" : ""));
            details += " " + userJson.getAsJsonPrimitive("age").getAsString() +
                    ", " + userJson.getAsJsonPrimitive("location").getAsString();
            userCard.detailsView.setText(details);
            // The blank picture is set before the image load starts, so a recycled card does not
            // keep showing the previous user's photo while the new one loads.
            userCard.pictureView.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
            ImageUtils.loadUrlSafe(userCard.getContext(), userJson.getAsJsonPrimitive("profile_picture").getAsString(), userCard.pictureView);
            float matchPercentage = userJson.getAsJsonPrimitive("percentage_match").getAsFloat();
            TextView percentageMatchView = (TextView) userCard.findViewById(R.id.user_percentage_match);
            // percentage_match is read as a fraction. For example, 0.857 shows as "85", because
            // the int cast truncates; the raw fraction also drives the picture's ring.
            percentageMatchView.setText(Integer.toString((int) (matchPercentage * 100)));
            userCard.pictureView.setCircumferenceParameters(matchPercentage);
            View statusContainer = userCard.findViewById(R.id.user_status_container);
            String status = userJson.getAsJsonPrimitive("status").getAsString().trim();
            // A status made only of whitespace trims to empty and hides the whole status
            // container.
            if (status.length() > 0) {
                statusContainer.setVisibility(View.VISIBLE);
                TextView statusView = (TextView) userCard.findViewById(R.id.user_status);
                statusView.setText(status);
            } else {
                statusContainer.setVisibility(View.GONE);
            }
            TextView durationView = (TextView) userCard.findViewById(R.id.checked_in_duration);
            java.util.Date timeOfSending = TimeUtils.parseDate(userJson.getAsJsonPrimitive("last_login_time").getAsString());
            String duration = TimeUtils.getTimeAgo(timeOfSending);
            durationView.setText(duration);
            View sendMessage = userCard.findViewById(R.id.user_message_action);
            // The message action is disabled on the current user's own card.
            sendMessage.setEnabled(!AppPrefs.isCurrentUserId(userJson.getAsJsonPrimitive("id").getAsString()));
            userCard.getMatchDetails();
            return userCard;
        }
    }
}
