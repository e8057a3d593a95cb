/* Stand-in for im.ene.toro.CacheManager (Toro, served by no registry): the key a player's saved playback state is kept under. */
package im.ene.toro;

public interface CacheManager {
    /** Keys by player order. */
    CacheManager DEFAULT = order -> order;

    Object getKeyForOrder(int order);
}
