/*
 * Delayed hand-off that VersionCallback posts when the session check fails for a logged-out user;
 * it reaches the splash through the callback's splashActivity field. It sets canProceed and marks
 * the splash shown, then either requests a splash interstitial with SplashAdListener or opens the
 * home screen.
 */
package com.fenroza.app.features.login;

import android.content.Intent;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AdsManager;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.Objects;

final class VersionDelayRunnable implements Runnable {
    final VersionCallback owner;

    VersionDelayRunnable(VersionCallback versionCallback) {
        this.owner = versionCallback;
    }

    @Override
    public final void run() {

        if(!this.owner.splashActivity.canProceed)
            this.owner.splashActivity.canProceed = true;
        // One unconditional call, plus one more when ads are disabled, as in VersionCallback.
        AppPrefs.markSplashShown();

        if (AdsManager.isAdsDisabled())
            AppPrefs.markSplashShown();


        if (!AppPrefs.isSplashComplete()) {
            AdsManager.showInterstitial(new SplashAdListener(this.owner.splashActivity));
        } else if (this.owner.splashActivity.canProceed) {

            FenrozaApp.prepareLaunch();
            Intent resultIntent = ActivityNavigator.createHomeIntent(this.owner.splashActivity);

            // Same rule as RedirectRunnable: the language picker opens only while isAppVisible is
            // false, and opening it sets the flag.
            if (!Objects.requireNonNull(resultIntent.getComponent()).getClassName().equals("com.fenroza.app.features.login.PickYourLanguageActivity") || !MainActivity.isAppVisible) {
                MainActivity.isAppVisible = true;
                this.owner.splashActivity.startActivity(resultIntent);
                this.owner.splashActivity.finish();
                this.owner.splashActivity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        }
    }
}
