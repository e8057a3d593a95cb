package com.fenroza.app.custom.youtubeplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenroza.app.YouTubePlaybackHelper;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Fragment holding a YouTube player view for a feed card. initialize starts the player once the
 * view exists (at once if it already does).
 */
public class YouTubePlayerFragment extends Fragment {

    public YouTubePlaybackHelper playbackHelper;
    private YouTubePlayerView playerView;
    private String pendingKey;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        playerView = new YouTubePlayerView(inflater.getContext(), null);
        if (pendingListener != null) {
            playerView.initialize(pendingKey, pendingListener);
            pendingListener = null;
        }
        return playerView;
    }

    @Override
    public void onDestroyView() {
        playerView = null;
        super.onDestroyView();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (playerView != null) {
            playerView.initialize(developerKey, listener);
        } else {
            pendingKey = developerKey;
            pendingListener = listener;
        }
    }
}
