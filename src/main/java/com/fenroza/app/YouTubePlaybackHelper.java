/*
 * Drives one YouTube player for a feed host through a Handler. Message 1000 reports a stop, 1001
 * sets up the fragment's player, and 1002 logs the position and releases the player. playbackInfo
 * holds the resume position, read from the live player whenever it exists. Audio focus is
 * requested when the player initializes and when playing starts, and abandoned on pause and
 * release; the music stream is muted for autoplay unless the user chose to unmute. Two listener
 * kinds are told of events: PlaybackCallback for setup and start/stop, and PlaybackListener for
 * the card.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.youtubeplayer.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import im.ene.toro.ToroPlayer;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.media.VolumeInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class YouTubePlaybackHelper extends PlayerHelper
  implements Handler.Callback
{
  final Context context;
  public final String videoId;
  public YouTubePlayerFragment youTubeFragment;
  /**
   * Null until initialization succeeds and again after release or message 1002.
   */
  YouTubePlayer player;
  AudioManager audioManager;
  /**
   * Created on first initialize and set to null in release, so a later initialize builds a new
   * one.
   */
  Handler handler;
  final PlaybackInfo playbackInfo = new PlaybackInfo();
  final VolumeInfo volumeInfo = new VolumeInfo();
  /**
   * Reset to false by initialize and release; its value is passed to updatePlayerState on pause,
   * stop and buffering.
   */
  final AtomicBoolean seekPending = new AtomicBoolean(false);
  PlaybackCallback listener;
  /** The feed card that shows this player; told when playback plays, pauses, ends or fails. */
  PlaybackListener callback;
  /** Set while the card wants its video to play (it is on screen and selected). */
  final AtomicBoolean wantsToPlay = new AtomicBoolean(false);
  AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;

  YouTubePlaybackHelper(ToroPlayer playerHost, String videoId, Context context)
  {
    super(playerHost);
    if (playerHost.getPlayerView() == null)
      throw new IllegalArgumentException("Player's view must not be null.");
    this.context = context;
    // It does nothing, but abandonAudioFocus must get the same listener object that was passed to
    // requestAudioFocus, so one instance is kept.
    this.onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
      }
    };
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    this.videoId = videoId;
  }

  @Override
  public final void initialize(PlaybackInfo info)
  {
    // A null info keeps whatever resume window and position were already stored.
    if (info != null)
    {
      this.playbackInfo.resumeWindow = info.resumeWindow;
      this.playbackInfo.resumePosition = info.resumePosition;
    }
    this.seekPending.set(false);
    if (this.handler == null)
      this.handler = new Handler(this);
    // After 50 ms, message 1000 tells the PlaybackCallback that the player is stopped.
    this.handler.sendEmptyMessageDelayed(1000, 50L);
  }

  public final PlaybackInfo snapshotPlayback()
  {
    // Reads the live position first if a player exists; otherwise the last stored value is
    // returned, in a new object.
    this.updatePosition();
    return new PlaybackInfo(this.playbackInfo.resumeWindow, this.playbackInfo.resumePosition);
  }

  private void updatePosition()
  {
    if (this.player != null)
      try
      {
        this.playbackInfo.resumePosition = this.player.getCurrentTimeMillis();
      }
      catch (IllegalStateException exception)
      {
        // A released player throws here; the error is logged and the old position is kept.
        CrashlyticsCore.getInstance().log(exception.toString());
      }
  }

  @Override
  public final void release()
  {
    if (this.handler != null)
    {
      // A null token removes every pending message, including a delayed 1000.
      this.handler.removeCallbacksAndMessages(null);
      this.handler = null;
    }
    this.seekPending.set(false);
    if (this.player != null)
    {
      this.player.release();
      this.player = null;
      // onHelperReady comes before onPlayerStopped, and both are called only if a player existed.
      if (this.listener != null)
      {
        this.listener.onHelperReady(this);
        this.listener.onPlayerStopped();
      }
    }
    this.audioManager.abandonAudioFocus(this.onAudioFocusChangeListener);
    // Unmuting runs every time, which undoes an autoplay mute even when no player was set.
    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    super.release();
  }

  @Override
  public final boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1000:
      if (this.listener != null)
        this.listener.onPlayerStopped();
      return true;
    case 1002:
      // The position is saved before the player is released, so a later snapshot still returns it.
      updatePosition();
      try
      {
        if (this.player != null)
        {
          long watchTimeMillis = this.player.getCurrentTimeMillis();
          // The logged value is the player's current position in milliseconds.
          FenrozaApp.logTiming(this.context, "YOUTUBE_DURATION", "", Long.valueOf(watchTimeMillis));
        }
      } catch (Exception e) {
        CrashlyticsCore.getInstance().logException(e);
      }
      if (this.player != null)
      {
        this.player.release();
        this.player = null;
        if (this.listener != null)
          this.listener.onHelperReady(this);
      }
      this.audioManager.abandonAudioFocus(this.onAudioFocusChangeListener);
      this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
      break;
    case 1001:
      // A fragment that is missing or not visible makes the message do nothing.
      if ((this.youTubeFragment != null) && (this.youTubeFragment.isVisible())) {
        try
        {
          this.youTubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener()
          {
            @Override
            public void onInitializationSuccess(YouTubePlayer initializedPlayer, boolean restored) {
              player = initializedPlayer;
              if (listener != null) {
                listener.onPlayerReady(YouTubePlaybackHelper.this, initializedPlayer);
              }

              initializedPlayer.setPlayerStateChangeListener(new PlayerStateListener());
              initializedPlayer.setPlaybackEventListener(new PlayerEventListener());

              initializedPlayer.prepare();

              // Only load the video when the player view is almost fully visible
              boolean isWatched = false;
              if (youTubeFragment != null && youTubeFragment.isVisible()) {
                View view = youTubeFragment.getView();
                if (view != null) {
                  Rect drawingRect = new Rect();
                  view.getDrawingRect(drawingRect);
                  // For example, a 100x200 view with a 100x150 visible rect gives 15000/20000 =
                  // 0.75, so the video is not loaded; an area of 0 gives 0.
                  int viewArea = drawingRect.width() * drawingRect.height();
                  Rect visibleRect = new Rect();
                  float visibleFraction = view.getGlobalVisibleRect(visibleRect, new Point()) && viewArea > 0
                      ? (float) (visibleRect.height() * visibleRect.width()) / viewArea : 0.0F;
                  isWatched = visibleFraction >= 0.999;
                }
              }
              if (isWatched) {
                try {
                  // The stored long position is cast to int milliseconds for the start point.
                  initializedPlayer.loadVideo(videoId, (int) playbackInfo.resumePosition);
                } catch (Exception e) {
                  CrashlyticsCore.getInstance().logException(e);
                }
              }

              // Focus is requested even when the video was not loaded.
              audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

              // Muted only when autoplay is allowed and switched on and the UNMUTED preference is
              // false, which is also its default.
              if (AppPrefs.canAutoPlayVideo() && AppPrefs.isAutoPlay()) {
                FenrozaApp.logEvent("YOUTUBE_AUTO_PLAY");
                FenrozaApp.getInstance();
                if (!AppPrefs.getPreferences().getBoolean("UNMUTED", false)) {
                  audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
              }
            }

            @Override
            public void onInitializationFailure(YouTubeInitializationResult result) {

            }
          });
        } catch (Exception e) {
          CrashlyticsCore.getInstance().logException(e);
        }
      }
      return true;
    }
    return true;
  }

  public final String toString()
  {
    // Names the host, not the YouTubePlayer.
    return "Toro:Yt:Helper{videoId='" + this.videoId + '\'' + ", player=" + this.playerHost + '}';
  }

  public final ToroPlayer getPlayerView()
  {
    return super.playerHost;
  }

  /**
   * Passes the YouTube player's play, pause, stop and buffering events to both listeners, the
   * audio settings and the base class's player state.
   */
  final class PlayerEventListener implements YouTubePlayer.PlaybackEventListener {
    @Override
    public void onPlaying() {
      if (listener != null) {
        listener.onPlayerStarted();
      }
      if (callback != null) {
        callback.onPlaybackPlay();
      }
      audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      // Applies the same mute rule as initialization, since focus is requested again here.
      if (AppPrefs.canAutoPlayVideo() && AppPrefs.isAutoPlay() && !AppPrefs.getPreferences().getBoolean("UNMUTED", false)) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
      }
      // Playing reports true with state 3; pause keeps state 3 but reports seekPending instead.
      updatePlayerState(true, 3);
    }

    @Override
    public void onPaused() {
      if (callback != null) {
        callback.onPlaybackPause();
      }
      try {
        if (player != null) {
          long pauseTime = player.getCurrentTimeMillis();
          HashMap<String, Object> params = new HashMap<>();
          // The "duration" parameter holds the current position at the moment of pausing.
          params.put("duration", pauseTime);
          FenrozaApp.getInstance();
          FenrozaApp.logEvent("YOUTUBE_VIDEO_PAUSE", params);
        }
      } catch (Exception e) {

      }
      // A pause always unmutes and gives up focus, whatever muted it.
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
      audioManager.abandonAudioFocus(onAudioFocusChangeListener);
      updatePlayerState(seekPending.get(), 3);
    }

    @Override
    public void onStopped() {
      updatePlayerState(seekPending.get(), 4);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
    }

    @Override
    public void onBuffering(boolean isBuffering) {
      // Fires whether buffering starts or ends, since isBuffering is not checked.
      if (listener != null) {
        listener.onPlayerStopped();
      }
      updatePlayerState(seekPending.get(), 2);
    }
  }

  /**
   * Sends the end and error events to the card's callback, and the start event to the
   * PlaybackCallback.
   */
  final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
    PlayerStateListener() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoEnded() {
      if (callback != null) {
        callback.onPlaybackEnded(YouTubePlaybackHelper.this);
      }
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
      if (callback != null) {
        callback.onPlaybackError(YouTubePlaybackHelper.this, reason);
      }
    }

    @Override
    public void onVideoStarted() {
      if (listener != null) {
        // onPlaying also calls onPlayerStarted, so one start can report twice.
        listener.onPlayerStarted();
      }
    }
  }

  /**
   * What a feed card hears from its own player.
   */
  public interface PlaybackListener
  {
    void onPlaybackPlay();

    void onPlaybackPause();

    void onPlaybackEnded(YouTubePlaybackHelper helper);

    void onPlaybackError(YouTubePlaybackHelper helper, YouTubePlayer.ErrorReason error);
  }

  public interface PlaybackCallback
  {
    /**
     * Called after this helper's player is released, from release and from message 1002.
     */
    public abstract void onHelperReady(YouTubePlaybackHelper helper);

    /**
     * Called with the new player before its state and event listeners are attached.
     */
    public abstract void onPlayerReady(YouTubePlaybackHelper helper, YouTubePlayer player);

    public abstract void onPlayerStarted();

    /**
     * Called for message 1000, for every buffering change, and from release when a player existed.
     */
    public abstract void onPlayerStopped();
  }
}
