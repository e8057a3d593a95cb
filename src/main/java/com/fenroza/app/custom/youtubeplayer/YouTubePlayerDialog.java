package com.fenroza.app.custom.youtubeplayer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import im.ene.toro.media.PlaybackInfo;

/**
 * Full-screen player for a feed video, shown when the screen is turned wide. The feed hides its own
 * player while the dialog is up and takes the position back when it closes.
 */
public class YouTubePlayerDialog extends DialogFragment implements YouTubePlayer.OnInitializedListener {
    static final String ARG_INIT_DATA = "toro:yt:init_data";

    InitData initData;
    YouTubePlayer player;

    /**
     * What the hosting fragment hears: the list player is hidden while the dialog plays, and
     * started again at the dialog's position when it closes.
     */
    public interface DialogListener {
        void onPlayerHidden();

        void onPlayerStarted(int order, PlaybackInfo playbackInfo);
    }

    public static YouTubePlayerDialog newInstance(InitData initData) {
        YouTubePlayerDialog dialog = new YouTubePlayerDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INIT_DATA, initData);
        dialog.setArguments(args);
        return dialog;
    }

    public InitData getInitData() {
        if (initData == null && getArguments() != null) {
            initData = getArguments().getParcelable(ARG_INIT_DATA);
        }
        return initData;
    }

    /**
     * The init data with the position the dialog's player has reached.
     */
    public InitData getLatestData() {
        InitData data = getInitData();
        if (data == null || player == null) {
            return data;
        }
        return new InitData(data.playerOrder, data.videoId, new PlaybackInfo(data.playbackInfo.resumeWindow, player.getCurrentTimeMillis()), data.requestedOrientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YouTubePlayerView playerView = new YouTubePlayerView(inflater.getContext(), null);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        return playerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getParentFragment() instanceof DialogListener) {
            ((DialogListener) getParentFragment()).onPlayerHidden();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        InitData data = getInitData();
        if (data != null && !wasRestored) {
            youTubePlayer.loadVideo(data.videoId, (int) data.playbackInfo.resumePosition);
        }
    }

    @Override
    public void onInitializationFailure(YouTubeInitializationResult result) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        InitData data = getLatestData();
        if (data != null && getParentFragment() instanceof DialogListener) {
            ((DialogListener) getParentFragment()).onPlayerStarted(data.playerOrder, data.playbackInfo);
        }
    }

    /**
     * The card order, video id, position and screen orientation the big player starts from.
     */
    public static final class InitData implements Parcelable {
        public final int playerOrder;
        public final String videoId;
        public final PlaybackInfo playbackInfo;
        public final int requestedOrientation;

        public InitData(int playerOrder, String videoId, PlaybackInfo playbackInfo, int requestedOrientation) {
            this.playerOrder = playerOrder;
            this.videoId = videoId;
            this.playbackInfo = playbackInfo;
            this.requestedOrientation = requestedOrientation;
        }

        InitData(Parcel in) {
            playerOrder = in.readInt();
            videoId = in.readString();
            playbackInfo = in.readParcelable(PlaybackInfo.class.getClassLoader());
            requestedOrientation = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(playerOrder);
            dest.writeString(videoId);
            dest.writeParcelable(playbackInfo, flags);
            dest.writeInt(requestedOrientation);
        }

        public static final Creator<InitData> CREATOR = new Creator<InitData>() {
            @Override
            public InitData createFromParcel(Parcel source) {
                return new InitData(source);
            }

            @Override
            public InitData[] newArray(int size) {
                return new InitData[size];
            }
        };
    }
}
