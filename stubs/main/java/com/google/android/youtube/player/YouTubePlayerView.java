/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube player API, served by
 * no registry): the player plays through the YouTube app's service, which is not on this device, so
 * initialize reports SERVICE_MISSING on the main looper and the view shows nothing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationFailure(YouTubeInitializationResult.SERVICE_MISSING));
    }
}
