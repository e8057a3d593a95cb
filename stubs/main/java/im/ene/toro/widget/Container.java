/*
 * Stand-in for im.ene.toro.widget.Container (Toro, served by no registry): the RecyclerView the
 * feed plays in. When scrolling stops, or the players or the selector change, it asks its
 * PlayerSelector which of the ToroPlayer holders mostly on screen play: a chosen player is started
 * and, after the PlayerDispatcher's delay, shown; the others are hidden. A player leaving the
 * screen is hidden and released. With a CacheManager, playback states are kept by player order.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import im.ene.toro.CacheManager;
import im.ene.toro.PlayerDispatcher;
import im.ene.toro.PlayerSelector;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {
    private final List<ToroPlayer> players = new ArrayList<>();
    private final Set<ToroPlayer> started = new HashSet<>();
    private final Set<ToroPlayer> shown = new HashSet<>();
    private final Map<Object, PlaybackInfo> playbackInfos = new HashMap<>();
    private PlayerSelector playerSelector = PlayerSelector.AUTOPLAY;
    private PlayerDispatcher playerDispatcher = PlayerDispatcher.DEFAULT;
    private CacheManager cacheManager;

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerSelector getPlayerSelector() {
        return playerSelector;
    }

    public void setPlayerSelector(PlayerSelector playerSelector) {
        this.playerSelector = playerSelector;
        post(this::dispatchUpdate);
    }

    public void setPlayerDispatcher(PlayerDispatcher playerDispatcher) {
        this.playerDispatcher = playerDispatcher;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /** Keeps the playback state for the player at order, where a CacheManager is set. */
    public void savePlaybackInfo(int order, PlaybackInfo playbackInfo) {
        if (cacheManager != null && order >= 0 && playbackInfo != null) {
            playbackInfos.put(cacheManager.getKeyForOrder(order), playbackInfo);
        }
    }

    private PlaybackInfo getPlaybackInfo(int order) {
        PlaybackInfo info = cacheManager == null ? null : playbackInfos.get(cacheManager.getKeyForOrder(order));
        return info != null ? info : new PlaybackInfo();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && !players.contains(holder)) {
            players.add((ToroPlayer) holder);
            post(this::dispatchUpdate);
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer && players.remove(holder)) {
            ToroPlayer player = (ToroPlayer) holder;
            hide(player);
            if (started.remove(player)) {
                player.releasePlayer();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchUpdate();
        }
    }

    private void hide(ToroPlayer player) {
        if (shown.remove(player)) {
            savePlaybackInfo(player.getPlayerOrder(), player.getPlaybackInfo());
            player.hidePlayer();
        }
    }

    private void dispatchUpdate() {
        List<ToroPlayer> candidates = new ArrayList<>();
        for (ToroPlayer player : players) {
            if (player.getPlayerOrder() >= 0 && player.isMostlyVisible()) {
                candidates.add(player);
            }
        }
        Collections.sort(candidates, (a, b) -> Integer.compare(a.getPlayerOrder(), b.getPlayerOrder()));
        Collection<ToroPlayer> selected = playerSelector.select(this, candidates);
        for (ToroPlayer player : new ArrayList<>(players)) {
            if (!selected.contains(player)) {
                hide(player);
            }
        }
        for (ToroPlayer player : selected) {
            if (started.add(player)) {
                player.startPlayback(this, getPlaybackInfo(player.getPlayerOrder()));
            }
            if (!shown.contains(player)) {
                postDelayed(() -> {
                    if (players.contains(player) && playerSelector.select(this, Collections.singletonList(player)).contains(player)
                            && shown.add(player)) {
                        player.showPlayer();
                    }
                }, playerDispatcher.getDelayToPlay(player));
            }
        }
    }
}
