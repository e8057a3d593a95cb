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

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onSeekTo(int newPositionMillis);

        void onBuffering(boolean isBuffering);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** Why a video stopped; the app names none of them. */
    enum ErrorReason {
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

    int getCurrentTimeMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
