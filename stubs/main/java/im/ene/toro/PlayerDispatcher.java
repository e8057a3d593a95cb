/* Stand-in for im.ene.toro.PlayerDispatcher (Toro, served by no registry): how long a chosen player waits before it plays. */
package im.ene.toro;

public interface PlayerDispatcher {
    PlayerDispatcher DEFAULT = player -> 0;

    /** Milliseconds. */
    int getDelayToPlay(ToroPlayer player);
}
