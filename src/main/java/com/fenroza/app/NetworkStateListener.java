/*
 * Records the latest connection state from ConnectionState events delivered through EventBus. The
 * flag starts as connected, and events reach this object only while it is registered with a bus.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;

public final class NetworkStateListener {

    private boolean networkConnected = true;
    private Context context;

    public NetworkStateListener(Context context) {
        this.context = context;
    }

    @Subscribe
    public final void appNetworkStateReceiver(ConnectionState connectionState) {
        if (connectionState.isConnected) {
            networkConnected = true;

        } else {
            networkConnected = false;
        }
    }
}
