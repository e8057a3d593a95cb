package com.fenroza.app;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

/**
 * Base of a helper that plays media inside one ToroPlayer host: it is initialized with the
 * position to resume from, released when the host lets go of it, and records the player state
 * reported by its subclass (2 buffering, 3 ready, 4 ended).
 */
public abstract class PlayerHelper {
    protected final ToroPlayer playerHost;
    boolean playWhenReady;
    int playbackState = 1;

    protected PlayerHelper(ToroPlayer playerHost) {
        this.playerHost = playerHost;
    }

    public abstract void initialize(PlaybackInfo playbackInfo);

    public void release() {
        playWhenReady = false;
        playbackState = 1;
    }

    /**
     * Share of the player view's area that is visible inside the given parent, 0 to 1.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        if (view == null || !(parent instanceof View)) {
            return 0.0F;
        }
        Rect drawRect = new Rect();
        view.getDrawingRect(drawRect);
        int area = drawRect.width() * drawRect.height();
        Rect playerRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(playerRect, new Point());
        return visible && area > 0 ? (float) (playerRect.width() * playerRect.height()) / area : 0.0F;
    }

    protected final void updatePlayerState(boolean playWhenReady, int playbackState) {
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }
}
