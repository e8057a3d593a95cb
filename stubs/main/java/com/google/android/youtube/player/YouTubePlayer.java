/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube player API, served by no
 * registry), with the members the app calls. The stand-in's YouTubePlayerView never makes one,
 * since the YouTube service it would play through is not on this device.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface OnInitializedListener {
        void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(YouTubeInitializationResult result);
    }

    void prepare();

    void setListener(OnInitializedListener listener);

    void configure();

    void enterFullscreen();

    void cueVideo(String videoId);

    void cueVideo(String videoId, int startMillis);

    void loadVideo(String videoId);

    void loadVideo(String videoId, int startMillis);

    boolean isPlaying();
}
