package com.fenroza.app;

import java.net.URI;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

/**
 * The app's socket.io connection to the chat server. The address is the system property
 * "fenroza.socket.url", defaulting to the chat server; the session's socket.io token goes in the
 * query.
 */
public class SocketClient extends Socket {
    static String socketUrl = System.getProperty("fenroza.socket.url", "https://chat-server.example");

    public SocketClient(Manager manager, Manager.Options options) {
        super(manager, "/", options);
    }

    public static SocketClient create() {
        IO.Options options = new IO.Options();
        options.query = "token=" + AppPrefs.getSocketioToken() + "&user_id=" + AppPrefs.getUserId();
        return new SocketClient(new Manager(URI.create(socketUrl), options), options);
    }
}
