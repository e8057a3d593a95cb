/*
 * Welcome screen that greets the user by the stored first name and shows a profile picture built
 * from the stored Facebook id. Tapping the share area opens OnBoardingTopicsActivity. While the
 * screen is up, the full topic list is requested from the API, and on a passing response it is
 * handed to TopicsSyncService to store.
 */
package com.fenroza.app.features.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.BaseIntentService;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.service.TopicsSyncService;
import com.google.gson.JsonElement;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FenrozaIntroActivity extends Activity {

    CircularImageView profileImage;
    LinearLayout shareContainer;
    FrameLayout toastContainer;
    TextView welcomeText;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its font handling to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fenroza_intro);

        profileImage = (CircularImageView) findViewById(R.id.fragment_feed_user_picture);
        profileImage.setBorderWidth(2);
        shareContainer = (LinearLayout) findViewById(R.id.linearlayout_share_something);
        shareContainer.setSelected(true);

        toastContainer = (FrameLayout) findViewById(R.id.intro_toast);

        welcomeText = (TextView) findViewById(R.id.welcome_fenroza);

        // Show the welcome text and load the profile picture
        HashMap<String, Object> userInfo = AppPrefs.getUserInfoMap();
        welcomeText.setText(getString(R.string.welcome_fenroza, (String) userInfo.get("first_name")));
        String fbID = (String) userInfo.get("facebook_id");
        try {
            // fbID is concatenated as it is, so the request asks the Graph API for a 150 by 150
            // square picture of that id.
            String profilePicUrl = "https://graph.facebook.com/" + fbID + "/picture?type=square&width=150&height=150";
            // Any exception from loading or downloading the picture is swallowed, so the greeting
            // screen still shows without it.
            ImageUtils.loadUrlSafe(this, profilePicUrl, profileImage);
            AppPrefs.downloadProfilePicture(profilePicUrl);
        } catch (Exception ignored) {   }

        // Set click listener
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FenrozaIntroActivity.this, OnBoardingTopicsActivity.class);
                startActivity(intent);
            }
        });

        // OnBoardingTopicsActivity lists the stored topics: fetch them and have TopicsSyncService store them.
        FenrozaApiClient.getApi().getAllTopics(1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // Only a passing response is stored; on failure the callback does nothing, so no
                // topics are queued from this screen.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    ArrayList<Topic> topics = new ArrayList<>();
                    for (JsonElement topic : apiResponse.getAsJsonObject().getAsJsonArray("topics")) {
                        // Each element of the response's topics array becomes one Topic, in the
                        // order the server sent them.
                        topics.add(new Topic(topic));
                    }
                    // The list reaches the service as a parcelable extra under "topics_all" with
                    // action "action_add", and 1011 is the job id given to
                    // BaseIntentService.enqueue.
                    BaseIntentService.enqueue(FenrozaIntroActivity.this, TopicsSyncService.class, 1011,
                            new Intent("action_add").putParcelableArrayListExtra("topics_all", topics));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }
}
