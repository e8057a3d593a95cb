package com.fenroza.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host a YouTubePlayerView (the player's own base activity in the YouTube
 * API): a plain activity.
 */
public class BaseYouTubeActivity extends AppCompatActivity {
}
