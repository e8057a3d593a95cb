package com.fenroza.app;

/**
 * Whether one of the app's screens is in the foreground; interstitials are shown only then.
 */
public final class AppStateTracker {
    private static boolean foreground;

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isAdAllowed() {
        return foreground;
    }
}
