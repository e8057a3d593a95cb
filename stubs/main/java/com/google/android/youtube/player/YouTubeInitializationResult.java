/* Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (served by no registry): why a player did not start. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED
}
