/*
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore (crash reporting, served by no
 * registry): writes what it is given to the log.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
