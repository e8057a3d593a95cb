package com.fenroza.app;

import java.net.URI;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * The app's socket.io connection to the chat server. The address is the system property
 * "fenroza.socket.url", defaulting to the chat server; the session's socket.io token goes in the
 * query. A listener is registered once per event, however often a screen registers it.
 */
public class SocketClient extends Socket {
    static String socketUrl = System.getProperty("fenroza.socket.url", "https://chat-server.example");

    public SocketClient(Manager manager, Manager.Options options) {
        super(manager, "/", options);
    }

    @Override
    public Emitter on(String event, Emitter.Listener listener) {
        off(event, listener);
        return super.on(event, listener);
    }

    public static SocketClient create() {
        IO.Options options = new IO.Options();
        options.query = "token=" + AppPrefs.getSocketioToken() + "&user_id=" + AppPrefs.getUserId();
        return new SocketClient(new Manager(URI.create(socketUrl), options), options);
    }
}
