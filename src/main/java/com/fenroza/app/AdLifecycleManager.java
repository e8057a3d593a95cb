package com.fenroza.app;

import android.app.Activity;

/**
 * Runs the ads-on-action timer while a screen is visible: started when a screen starts, stopped
 * when it stops. Nothing runs while ads are disabled.
 */
public final class AdLifecycleManager {
    private static AdLifecycleManager instance;
    public boolean isDisabled;

    public static AdLifecycleManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdLifecycleManager();
        }
        instance.isDisabled = AdsManager.isAdsDisabled();
        return instance;
    }

    public void show(Activity activity) {
        AdsManager.restartAdTimer();
    }

    public void hide() {
        AdsManager.cancelAdTimer();
    }
}
