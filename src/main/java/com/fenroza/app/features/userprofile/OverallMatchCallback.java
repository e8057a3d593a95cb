package com.fenroza.app.features.userprofile;

import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * getTopicMatch callback. It shows the match around the photo and as text. Failure leaves the text
 * view as laid out.
 */
final class OverallMatchCallback implements Callback {
  final UserProfileActivity profileActivity;

  OverallMatchCallback(UserProfileActivity userprofileactivity) {
    profileActivity = userprofileactivity;
  }

  @Override
  public final void success(Object o, Response response) {
    ApiResponse apiResponse = (ApiResponse) o;
    JsonObject resp = apiResponse.getAsJsonObject();

    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
      JsonObject topicObj = resp.getAsJsonObject("topic");
      // percentage_match is a fraction, and the cast truncates it. For example, 0.738 shows as
      // "73% ...".
      float percentageMatch = resp.get("percentage_match").getAsFloat();
      String topic = topicObj.getAsJsonPrimitive("topic").getAsString();
      profileActivity.topicId = topicObj.getAsJsonPrimitive("id").getAsString();
      TextView percentageMatchView = profileActivity.findViewById(R.id.activity_user_profile_percentage_match);
      CircularImageView imageView = profileActivity.findViewById(R.id.activity_user_profile_profile_picture);
      imageView.setCircumferenceParameters(percentageMatch);
      // The ring always gets the value, but zero or less hides the text.
      if (percentageMatch > 0.0F) {
        percentageMatchView.setText(Integer.toString((int) (percentageMatch * 100.0F)) + "% " + profileActivity.getString(R.string.similar_to_you) + " in " + topic);
      } else {
        percentageMatchView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void failure(RetrofitError retrofiterror) {
  }
}
