package com.fenroza.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user identity that the push SDK sends with its requests, kept in its preferences.
 */
final class Identity {
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE);
    }

    static String getIdentity() {
        return prefs.getString("identity", "");
    }

    static void setIdentity(String identity) {
        prefs.edit().putString("identity", identity).apply();
    }
}
