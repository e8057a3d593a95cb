package com.fenroza.app;

import android.content.Context;

/**
 * The push id (device token) that the push SDK registers, as ConnectionGate.saveToken stored it.
 */
final class PushIdProvider {
    private static final PushIdProvider instance = new PushIdProvider();

    static PushIdProvider getInstance() {
        return instance;
    }

    String getPushId(Context context) {
        return context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
    }
}
