/*
 * Reacts to the splash interstitial's events from AdsManager. A loaded or failed ad sets
 * MainActivity.isLocationEnabled, which makes any pending RedirectRunnable return early, so this
 * listener then owns the hand-off; both cases also log the elapsed seconds. After a failure (1000
 * ms) or after the ad closes (500 ms), it runs the same steps as RedirectRunnable: set canProceed,
 * mark the splash shown, then either request another interstitial with a fresh listener or open
 * the home screen.
 */
package com.fenroza.app.features.login;

import android.content.Intent;
import android.os.Handler;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AdsManager;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.HashMap;
import java.util.Objects;

final class SplashAdListener implements AdsManager.AdEventListener {
   final SplashActivity activity;

    SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInterstitialShown() {
        AdsManager.trackAdLocation("Splash Screen");
    }

    @Override
    public final void onBannerLoaded() {
        // Example: if VersionCallback has requested the ad and it loads before the config delay
        // ends, the delayed RedirectRunnable returns at once and onInterstitialFinished does the
        // hand-off.
        com.fenroza.app.MainActivity.isLocationEnabled = true;
        HashMap hashMap = new HashMap();
        // Whole seconds counted by SplashActivity's timer, sent as text, for example "4".
        hashMap.put("time_in_sec", String.valueOf(this.activity.elapsedSeconds));
        FenrozaApp.logEvent("App Launch Ad Loaded",hashMap);
    }

    @Override
    public final void onAdFailed() {
        com.fenroza.app.MainActivity.isLocationEnabled = true;
        // The hand-off runs 1000 ms later on a Handler; the failure event below is logged first.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                // Has the same effect as setting it true outright; canProceed must be true for the
                // home branch.
                if(!activity.canProceed)
                    activity.canProceed = true;
                AppPrefs.markSplashShown();

                AppPrefs.markSplashShown();

                if (AdsManager.isAdsDisabled())
                    AppPrefs.markSplashShown();


                // If the splash is not yet complete, another interstitial is requested with a new
                // listener, so the cycle repeats until AppPrefs reports completion.
                if (!AppPrefs.isSplashComplete()) {
                    AdsManager.showInterstitial(new SplashAdListener(activity));
                } else if (activity.canProceed) {

                    FenrozaApp.prepareLaunch();
                    Intent resultIntent = ActivityNavigator.createHomeIntent(activity);

                    // Same rule as RedirectRunnable: the language picker opens only while
                    // isAppVisible is false, and any other target always opens.
                    if (!Objects.requireNonNull(resultIntent.getComponent()).getClassName().equals("com.fenroza.app.features.login.PickYourLanguageActivity") || !MainActivity.isAppVisible) {
                        MainActivity.isAppVisible = true;
                        activity.startActivity(resultIntent);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    }
                }
            }
        }, 1000);

        HashMap hashMap = new HashMap();
        hashMap.put("time_in_sec",String.valueOf(this.activity.elapsedSeconds));

        FenrozaApp.logEvent("App Launch Ad Failed",hashMap);
    }

    @Override
    public final void onInterstitialFinished() {
        // A 500 ms pause after the ad closes, then the same hand-off as after a failure.
        new Handler().postDelayed(new Runnable() {
                                      public final void run() {


                                          if(!activity.canProceed)
                                              activity.canProceed = true;
                                          AppPrefs.markSplashShown();

                                          AppPrefs.markSplashShown();

                                          if (AdsManager.isAdsDisabled())
                                              AppPrefs.markSplashShown();


                                          if (!AppPrefs.isSplashComplete()) {
                                             AdsManager.showInterstitial(new SplashAdListener(activity));
                                          } else if (activity.canProceed) {

                                              FenrozaApp.prepareLaunch();
                                              Intent resultIntent = ActivityNavigator.createHomeIntent(activity);

                                              if (!Objects.requireNonNull(resultIntent.getComponent()).getClassName().equals("com.fenroza.app.features.login.PickYourLanguageActivity") || !MainActivity.isAppVisible) {
                                                  MainActivity.isAppVisible = true;
                                                  activity.startActivity(resultIntent);
                                                  activity.finish();
                                                  activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                                              }
                                          }
                                      }
                                  }, 500);
    }
}
