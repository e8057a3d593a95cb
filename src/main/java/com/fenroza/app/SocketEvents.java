package com.fenroza.app;

import io.socket.emitter.Emitter;

/**
 * The socket.io event listener the screens register on a {@link SocketClient}.
 */
public final class SocketEvents {

    public interface EventCallback extends Emitter.Listener {
    }
}
