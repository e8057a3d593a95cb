package com.fenroza.app.features.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Intro screen that greets the user by first name and shows their Facebook picture. Tapping the
 * share row opens OnBoardingTopicsActivity.
 */
public class FenrozaIntroActivity extends Activity {

    CircularImageView profileImage;
    LinearLayout shareContainer;
    FrameLayout toastContainer;
    TextView welcomeText;

    @Override
    protected void attachBaseContext(Context base) {
        // The Calligraphy wrap must happen here, before any layout is inflated, so custom fonts
        // apply to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fenroza_intro);

        profileImage = (CircularImageView) findViewById(R.id.fragment_feed_user_picture);
        profileImage.setBorderWidth(2);
        shareContainer = (LinearLayout) findViewById(R.id.linearlayout_share_something);
        // Marks the row as selected so any selector drawables show their selected state.
        shareContainer.setSelected(true);

        toastContainer = (FrameLayout) findViewById(R.id.intro_toast);

        welcomeText = (TextView) findViewById(R.id.welcome_fenroza);

        // Show the welcome text and load the profile picture
        HashMap<String, Object> userInfo = AppPrefs.getUserInfoMap();
        // The stored first_name must be a String, or the cast throws.
        welcomeText.setText(getString(R.string.welcome_fenroza, (String) userInfo.get("first_name")));
        String fbID = (String) userInfo.get("facebook_id");
        // A missing facebook_id becomes the text "null" inside the URL. Any exception from loading
        // or saving is swallowed, so the screen still opens without a picture.
        try {
            String profilePicUrl = "https://graph.facebook.com/" + fbID + "/picture?type=square&width=150&height=150";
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

    }
}
