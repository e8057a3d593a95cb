/*
 * Runs the splash hand-off once ConfigCallback's delay ends. Unless it is blocked, it marks the
 * splash as shown, then either asks AdsManager for a splash interstitial (with SplashAdListener
 * taking over) or starts the home screen and finishes the splash. It shares canProceed with
 * SplashActivity, and the splash flags in AppPrefs with VersionCallback and SplashAdListener,
 * which run the same steps.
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

final class RedirectRunnable implements Runnable {
    final SplashActivity activity;

    RedirectRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        /**
         * Skipped once the launch ad has reported back or the splash has already handed on (to
         * the force-update screen, for one); otherwise shows the splash ad or moves on to the next
         * screen.
         * */
        if(MainActivity.isLocationEnabled || this.activity.isFinishing()) return;

        // Set before the branch below, so the home path opens whenever the splash counts as
        // complete.
        this.activity.canProceed = true;
        // There are two unconditional calls, plus one more when ads are disabled; how many calls
        // make isSplashComplete true is decided inside AppPrefs.
        AppPrefs.markSplashShown();

        AppPrefs.markSplashShown();

        if (AdsManager.isAdsDisabled())
            AppPrefs.markSplashShown();


        if (!AppPrefs.isSplashComplete()) {
            AdsManager.showInterstitial(new SplashAdListener(this.activity));
        } else if (this.activity.canProceed) {

            FenrozaApp.prepareLaunch();
            Intent resultIntent = ActivityNavigator.createHomeIntent(this.activity);

            // Any target other than PickYourLanguageActivity always starts. That screen starts
            // only while isAppVisible is false, and starting it sets the flag, so a second run
            // finds the flag true and stays put. requireNonNull throws if the intent has no
            // explicit component.
            if (!Objects.requireNonNull(resultIntent.getComponent()).getClassName().equals("com.fenroza.app.features.login.PickYourLanguageActivity") || !MainActivity.isAppVisible) {
                MainActivity.isAppVisible = true;
                this.activity.startActivity(resultIntent);
                this.activity.finish();
                this.activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        }
    }
}
