/*
 * Shows the likes two users share as chips in a flow layout, fetched from the API as soon as the
 * view is built. The whole view stays hidden until a pass response arrives, and the likes section
 * appears only when the returned array is non-empty. A failed request changes nothing, so the view
 * stays hidden. A data-load listener, if one is set by then, is told once a pass response arrives.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.HorizontalFlowLayout;
import com.fenroza.app.datamodel.Like;
import com.fenroza.app.features.userprofile.UserProfileInterestFragment;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CommonLikesView extends LinearLayout {
    private View commonLikesContainer;
    private HorizontalFlowLayout likesFlowLayout;
    private TextView countText;

    private String profileUserId;

    private View likesSection;

    private UserProfileInterestFragment.DataLoadListener dataLoadListener;

    public CommonLikesView(Context context, String profileUserId) {
        super(context);
        this.profileUserId = profileUserId;
        // Inflating with this as the attached root returns this view itself, so hiding
        // commonLikesContainer hides the whole component until data arrives.
        commonLikesContainer = LayoutInflater.from(getContext()).inflate(R.layout.view_user_profile_common_likes, this);

        commonLikesContainer.setVisibility(View.GONE);

        likesSection = findViewById(R.id.linearlayout_user_profile_common_likes);
        // The likes section stays hidden for an empty result, so a pass response with no likes
        // shows only the rest of the layout.
        likesSection.setVisibility(View.GONE);

        likesFlowLayout = (HorizontalFlowLayout) commonLikesContainer.findViewById(R.id.flowlayout_user_profile_common_likes);
        countText = (TextView) findViewById(R.id.textview_user_prfile_common_interests_count);
        countText.setTypeface(countText.getTypeface(), Typeface.BOLD);

        // The request starts in the constructor, so a listener given through setDataLoadListener
        // is called only if it is set before the response comes back.
        getCommonLikes();
    }

    public void getCommonLikes() {
        FenrozaApiClient.getApi().getCommonUserLikes(profileUserId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                final JsonObject data = apiResponse.getAsJsonObject();
                // The response must pass isPassResponse and carry a "likes" array; otherwise
                // nothing is shown.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    JsonArray likes = data.getAsJsonArray("likes");
                    commonLikesContainer.setVisibility(View.VISIBLE);

                    if (dataLoadListener != null) {
                        dataLoadListener.onDataLoaded();
                    }

                    if (likes.size() > 0) {
                        likesSection.setVisibility(View.VISIBLE);
                        // Chips are appended without clearing the flow layout, so each successful
                        // call adds to any chips already there. Each array element must be a JSON
                        // object, since it is cast before being turned into a Like.
                        for (int i = 0; i < likes.size(); i++) {
                            JsonObject like = (JsonObject) likes.get(i);
                            Like interest = new Like(like);
                            LikeChipView chipView = new LikeChipView(getContext());
                            chipView.nameText.setText(interest.getName());
                            likesFlowLayout.addView(chipView);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void setDataLoadListener(UserProfileInterestFragment.DataLoadListener dataLoadListener) {
        this.dataLoadListener = dataLoadListener;
    }
}
