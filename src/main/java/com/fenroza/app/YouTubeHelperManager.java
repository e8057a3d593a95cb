/*
 * Keeps one YouTubePlaybackHelper per player host and, on each obtain call, puts a new
 * YouTubePlayerFragment into the host view's container. Helpers are keyed by host, so a host seen
 * again reuses its helper, along with the videoId it was created with, while its previous fragment
 * is removed and replaced. Each new helper is given the shared PlaybackCallback.
 */
package com.fenroza.app;

import android.support.v4.app.FragmentManager;

import im.ene.toro.ToroPlayer;

import java.util.Objects;

import android.content.Context;
import android.view.View;

import com.fenroza.app.custom.youtubeplayer.YouTubePlayerFragment;

import java.util.HashMap;
import java.util.Map;

public final class YouTubeHelperManager
{
  private final Context context;
  public final FragmentManager fragmentManager;
  private final YouTubePlaybackHelper.PlaybackCallback listener;
  final Map<ToroPlayer, YouTubePlaybackHelper> helpersByView = new HashMap<>();

  public YouTubeHelperManager(FragmentManager fragmentManager, YouTubePlaybackHelper.PlaybackCallback listener, Context context)
  {
    this.fragmentManager = fragmentManager;
    this.listener = listener;
    this.context = context;
  }

  final YouTubePlaybackHelper obtain(ToroPlayer playerHost, String videoId)
  {
    // The host view's id is the fragment container.
    int fragmentId = Objects.requireNonNull(playerHost.getPlayerView()).getId();
    // NO_ID (-1) cannot name a fragment container, so this fails early, before any transaction.
    if (fragmentId == View.NO_ID)
      throw new IllegalStateException("PlayerView must have a valid Id. Found: ".concat(String.valueOf(fragmentId)));
    YouTubePlaybackHelper youTubePlaybackHelper = this.helpersByView.get(playerHost);
    if ((youTubePlaybackHelper != null) && (youTubePlaybackHelper.youTubeFragment != null))
      this.fragmentManager.beginTransaction().remove(youTubePlaybackHelper.youTubeFragment).commit();
    if (youTubePlaybackHelper == null)
    {
      youTubePlaybackHelper = new YouTubePlaybackHelper(playerHost, videoId, this.context);
      youTubePlaybackHelper.listener = this.listener;
      this.helpersByView.put(playerHost, youTubePlaybackHelper);
    }
    YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
    youTubePlayerFragment.playbackHelper = youTubePlaybackHelper;
    try
    {
      // commit throws IllegalStateException once the host's state is saved; the fallback still
      // applies the change but lets it be lost if state is restored later.
      this.fragmentManager.beginTransaction().replace(fragmentId, youTubePlayerFragment).commit();
    } catch (IllegalStateException e) {
      this.fragmentManager.beginTransaction().replace(fragmentId, youTubePlayerFragment).commitAllowingStateLoss();
    }
    return youTubePlaybackHelper;
  }
}
