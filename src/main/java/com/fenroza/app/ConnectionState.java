/*
 * Carries one public connected flag that callers can read or overwrite directly.
 */
package com.fenroza.app;

public final class ConnectionState {
    public boolean isConnected;

    public ConnectionState(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
