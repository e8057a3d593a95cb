package com.fenroza.app;

import android.content.Context;

/**
 * Whether push amplification (the SDK's scheduled re-check for missed pushes) is on.
 */
public final class PushAmpManager {

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).edit().putBoolean("pushAmpEnabled", enabled).apply();
    }
}
