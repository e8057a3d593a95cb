/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting, served by no registry):
 * writes what it is given to the log.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        CrashlyticsCore.getInstance().logException(throwable);
    }
}
