package com.fenroza.app;

import com.fenroza.app.application.FenrozaApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The analytics client: the features it was set up with (flags) and whether foreground tracking
 * already runs. Its events go to the log.
 */
public class AmplitudeClient {
    public final String apiKey;
    public boolean foregroundTrackingEnabled;
    private final Set<String> flags = new HashSet<>();

    public AmplitudeClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean hasFlag(String flag) {
        return flags.contains(flag);
    }

    public void logEvent(String event) {
        FenrozaApp.logEvent(event);
    }
}
