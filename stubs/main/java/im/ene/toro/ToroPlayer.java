/*
 * Stand-in for im.ene.toro.ToroPlayer (Toro, served by no registry): a view holder that a
 * Container can play, with the members the app's holder implements.
 */
package im.ene.toro;

import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {
    View getPlayerView();

    PlaybackInfo getPlaybackInfo();

    /** Readies the player in the container, from the playback state given. */
    void startPlayback(Container container, PlaybackInfo playbackInfo);

    void showPlayer();

    void hidePlayer();

    boolean isPlayerActive();

    void releasePlayer();

    /** Whether enough of the player is on screen for it to be chosen. */
    boolean isMostlyVisible();

    int getPlayerOrder();
}
