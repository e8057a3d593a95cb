/*
 * Stand-in for com.devbrackets.android.exomedia.ui.widget.VideoView (ExoMedia, served by no
 * registry): a video view that plays through the platform's android.widget.VideoView and
 * MediaPlayer, with the members the app calls.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView video;
    private MediaPlayer player;
    private Uri uri;
    private float volume = 1f;
    private boolean releaseOnDetachFromWindow = true;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnBufferUpdateListener bufferUpdateListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(video, params);
        video.setOnPreparedListener(mediaPlayer -> {
            player = mediaPlayer;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                if (bufferUpdateListener != null) {
                    bufferUpdateListener.onBufferingUpdate(percent);
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            });
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        video.setOnCompletionListener(mediaPlayer -> {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        // An error the listener leaves unhandled makes the platform VideoView show its own error
        // dialog, which ExoMedia's view does not do.
        video.setOnErrorListener((mediaPlayer, what, extra) -> errorListener != null
                && errorListener.onError(new Exception("Media error " + what + ", " + extra)));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    public void setOnVideoSizedChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetachFromWindow) {
        this.releaseOnDetachFromWindow = releaseOnDetachFromWindow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            release();
        }
    }

    public void setHandleAudioFocus(boolean handleAudioFocus) {
        // Below API 26 the platform view has no setter for this, so the flag is ignored there.
        if (Build.VERSION.SDK_INT >= 26) {
            video.setAudioFocusRequest(handleAudioFocus ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_NONE);
        }
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        video.setVideoURI(uri);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void seekTo(long milliseconds) {
        // The platform view seeks by int milliseconds, so a position past Integer.MAX_VALUE (about
        // 24.8 days) wraps on this cast.
        video.seekTo((int) milliseconds);
    }

    public long getDuration() {
        return video.getDuration();
    }

    public long getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public void stopPlayback() {
        player = null;
        video.stopPlayback();
    }

    /** Stops and forgets the video, ready for another setVideoURI. */
    public void reset() {
        stopPlayback();
        uri = null;
    }

    public void release() {
        reset();
    }

    /** The frame shown at the current position, or null where there is none. */
    public Bitmap getBitmap() {
        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // The frame is decoded again from the source at the current position in microseconds
            // (2500 ms gives 2,500,000); by default the retriever takes a nearby sync frame, which
            // may differ from the one on screen.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
