package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that let the user install, update or enable the YouTube app the player needs.
 */
public final class YouTubeServiceUtils {

    private YouTubeServiceUtils() {
    }

    public static String getServicePackage(Context context) {
        return "com.google.android.youtube";
    }

    public static Intent createInstallIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static Intent createSettingsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
    }
}
