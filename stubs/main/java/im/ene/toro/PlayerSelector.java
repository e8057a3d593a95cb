/* Stand-in for im.ene.toro.PlayerSelector (Toro, served by no registry): which of the players on screen play. */
package im.ene.toro;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import im.ene.toro.widget.Container;

public interface PlayerSelector {
    /** The first player on screen plays. */
    PlayerSelector AUTOPLAY = (container, items) ->
            items.isEmpty() ? Collections.<ToroPlayer>emptyList() : Collections.singletonList(items.get(0));
    /** No player plays. */
    PlayerSelector NONE = (container, items) -> Collections.emptyList();

    /** items are the players mostly on screen, in player order. */
    Collection<ToroPlayer> select(Container container, List<ToroPlayer> items);
}
