/*
 * Stand-in for the app's socket.io chat and presence server: netty-socketio on 127.0.0.1, on a
 * free port. A client is let in when its query's user_id and token match a signed-in user's
 * socketio_token in the Store. The chat calls add their event listeners to server.
 */
package com.fenroza.stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;

public final class SocketServer {
    public final SocketIOServer server;

    SocketServer(Store store) throws IOException {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        try (ServerSocket probe = new ServerSocket(0)) {
            configuration.setPort(probe.getLocalPort());
        }
        configuration.setAuthorizationListener(handshake -> {
            synchronized (store) {
                JsonObject user = store.users.get(handshake.getSingleUrlParam("user_id"));
                JsonElement token = user == null ? null : user.get("socketio_token");
                return token != null && token.getAsString().equals(handshake.getSingleUrlParam("token"));
            }
        });
        server = new SocketIOServer(configuration);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getConfiguration().getPort();
    }
}
