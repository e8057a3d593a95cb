package com.fenroza.app.features.inapppurchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.AdsManager;
import com.fenroza.app.BaseActivity2;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.inapppurchase.addagold.GetAddaGoldActivity;
import com.makefriends.status.video.R;

/**
 * Opened for result when a friend request needs coins the user lacks ("userName", "id" extras).
 * Watching a video to its end returns RESULT_OK with watchVideoAction and the "id", so the caller
 * sends the request free; getting coins goes to the gold screen and returns nothing.
 */
public class ChatRequestScreen extends BaseActivity2 {
    public static final String watchVideoAction = "WATCH_VIDEO";
    /** The server's error code for a user who has used up the day's friend requests. */
    public static final String dailyLimitReachedAction = "DAILY_REQUEST_LIMIT_EXCEEDED";

    boolean videoShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_request_screen);
        ((TextView) findViewById(R.id.chat_request_screen_title))
                .setText(getString(R.string.chat_request_screen_title, getIntent().getStringExtra("userName")));
        findViewById(R.id.chat_request_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchVideo();
            }
        });
        findViewById(R.id.chat_request_get_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetAddaGoldActivity.start(ChatRequestScreen.this);
                finish();
            }
        });
    }

    void watchVideo() {
        videoShown = false;
        AdsManager.showInterstitial(new AdsManager.AdEventListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onInterstitialShown() {
                videoShown = true;
            }

            @Override
            public void onInterstitialFinished() {
                // Only a video that was really shown earns the free request.
                if (videoShown) {
                    setResult(RESULT_OK, new Intent(watchVideoAction).putExtra("id", getIntent().getStringExtra("id")));
                    finish();
                } else {
                    FenrozaApp.showToast(ChatRequestScreen.this, R.string.chat_request_no_video);
                }
            }

            @Override
            public void onAdFailed() {
                FenrozaApp.showToast(ChatRequestScreen.this, R.string.chat_request_no_video);
            }
        });
    }
}
