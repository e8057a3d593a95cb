package com.fenroza.app;

import android.content.Context;

/**
 * Hands out the app's analytics client, one per key. There is no analytics service: the client
 * writes its events to the log.
 */
public final class AmplitudeFactory {
    private static final AmplitudeFactory instance = new AmplitudeFactory();
    private AmplitudeClient client;

    public static AmplitudeFactory getInstance() {
        return instance;
    }

    public synchronized AmplitudeClient getClient(Context context, String apiKey) {
        if (client == null) {
            client = new AmplitudeClient(apiKey);
        }
        return client;
    }
}
