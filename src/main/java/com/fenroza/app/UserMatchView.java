/*
 * Builds the match section of a user profile. The constructor inflates a hidden container and at
 * once requests topic matches for userId, then adds one UserInterestView per returned topic to
 * interestsList. The container becomes visible only when at least one topic comes back. On a
 * failure or a non-pass reply it stays hidden and no listener is called. After a pass reply,
 * dataLoadListener is notified even when there are no topics. It is read when the reply arrives,
 * not when the request starts.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.userprofile.UserProfileInterestFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class UserMatchView extends LinearLayout {
    private TextView headerView;
    private LinearLayout interestsList;
    private View matchContainer;
    private String userId;
    private UserProfileInterestFragment.DataLoadListener dataLoadListener;

    public UserMatchView(Context context, String userId) {
        super(context);

        // Inflating with this as the root attaches the layout and returns this view itself, so
        // hiding matchContainer hides the whole view.
        matchContainer = LayoutInflater.from(context).
                inflate(R.layout.view_user_profile_interest_match, this);
        matchContainer.setVisibility(GONE);

        this.userId = userId;

        this.headerView = (TextView) findViewById(R.id.textview_user_profile_interest_match_header_text);
        this.headerView.setTypeface(this.headerView.getTypeface(), Typeface.BOLD);
        this.headerView.setText("YOUR MATCH:");

        this.interestsList = (LinearLayout) findViewById(R.id.linearlayout_user_profile_interests_list);

        getTopicMatch();
    }

    public final void setUserName(String name) {
        // The name is upper-cased using the default locale and replaces the fixed header text. A
        // null name throws a NullPointerException.
        this.headerView.setText("YOUR MATCH WITH " + name.toUpperCase());
    }

    /**
     * Rows are appended to interestsList without clearing it, so each extra call adds another full
     * set of topics.
     */
    public final void getTopicMatch() {
        FenrozaApiClient.getApi().getTopicMatch(userId, "None", new Callback<ApiResponse>() {

            @Override
            public void success(ApiResponse apiResponse, Response response) {
                final JsonObject json = apiResponse.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // A pass reply is expected to contain a "topics" array.
                    JsonArray topics = json.getAsJsonArray("topics");
                    if (topics.size() > 0) {
                        matchContainer.setVisibility(VISIBLE);
                    }

                    if (dataLoadListener != null) {
                        dataLoadListener.onDataLoaded();
                    }

                    for (int i = 0; i < topics.size(); i++) {
                        UserInterestView userInterestView = new UserInterestView(getContext());
                        userInterestView.setUserId(userId);
                        JsonObject topic = topics.get(i).getAsJsonObject();
                        userInterestView.topicId = topic.get("id").getAsString();
                        userInterestView.nameView.setText(topic.get("topic").getAsString());
                        userInterestView.matchView.setText(
                                Math.round(topic.get("percentage_match").getAsFloat() * 100) + "%");
                        String img = topic.get("image").getAsString();
                        ImageUtils.loadUrlSimple(userInterestView.getContext(), img, userInterestView.imageView);
                        String colorCode = topic.get("color_code").getAsString();
                        // color_code comes without a leading '#', which is added here; for
                        // example, "FF8800" becomes "#FF8800". A value that cannot be parsed makes
                        // Color.parseColor throw an IllegalArgumentException.
                        userInterestView.imageView.setBackgroundColor(Color.parseColor("#"+colorCode));

                        interestsList.addView(userInterestView);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public final void setDataLoadListener(UserProfileInterestFragment.DataLoadListener listener) {
        this.dataLoadListener = listener;
    }
}
