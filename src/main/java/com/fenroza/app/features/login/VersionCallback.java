/*
 * Handles the version and session check started by SplashActivity.checkAppVersion. Before looking
 * at the pass flag, it records a newer latest version (posting NewUpdateEvent) and stores
 * key_force_update for SplashActivity to read on the next launch. A passing reply registers the
 * token, saves the user, posts AuthPassEvent and runs the splash hand-off. A non-passing reply
 * opens the main screen for a logged-in user or, for a logged-out one, runs VersionDelayRunnable
 * after 1000 ms. A network failure does nothing here.
 */
package com.fenroza.app.features.login;

import com.google.gson.JsonObject;
import android.content.Intent;
import android.os.Handler;

import com.fenroza.app.ActivityNavigator;
import com.fenroza.app.AdsManager;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FirebaseTokenRegistrar;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.NewUpdateEvent;
import com.fenroza.app.SessionCheckFailedEvent;
import com.fenroza.app.AuthPassEvent;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class VersionCallback implements Callback {
    final SplashActivity splashActivity;

    VersionCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse)o;

        JsonObject jsonObject = apiResponse.getAsJsonObject();

        // Both keys are read before isPassResponse, so every reply must carry them; Gson returns
        // null for a missing key, and the call after it would throw.
        int minAppVersionCode = jsonObject.get("min_app_version").getAsInt();

        int latestAppVersionCode = jsonObject.get("latest_app_version").getAsInt();

        // Example: with currentAppVersion 324 and nothing stored, oldVersion is 324. A latest
        // value of 330 stores 330 and posts the event only once, since the next launch reads 330.
        int oldVersion = AppPrefs.getPreferences().getInt("KEY_LATEST_APP_VERSION",this.splashActivity.currentAppVersion);

        if(oldVersion < latestAppVersionCode) {
            AppPrefs.editor.putInt("KEY_LATEST_APP_VERSION", latestAppVersionCode);
            AppPrefs.editor.putBoolean("KEY_HAS_NEW_UPDATE",true);
            // One commit writes both edits together.
            AppPrefs.editor.commit();

            FenrozaApp.bus.post(new NewUpdateEvent());
        }

        // A minimum of 325 against 324 turns force update on; a minimum of 324 or less turns it
        // off, so a server that lowers the minimum clears the flag.
        if(this.splashActivity.currentAppVersion <  minAppVersionCode) {
            AppPrefs.editor.putBoolean("key_force_update",true).commit();
        } else
            AppPrefs.editor.putBoolean("key_force_update",false).commit();

        if(FenrozaApiClient.isPassResponse(apiResponse,response)){


            FirebaseTokenRegistrar.register(apiResponse);

            this.splashActivity.registerFcmToken();

            /**
             * Save user session here on success
             */
            AppPrefs.saveUser(apiResponse);

            // Broadcast that the session was saved
            FenrozaApp.bus.post(new AuthPassEvent());


            // There is one unconditional call here, against two in RedirectRunnable, plus one more
            // when ads are disabled.
            AppPrefs.markSplashShown();

            if (AdsManager.isAdsDisabled())
                AppPrefs.markSplashShown();


            // If the splash is not complete yet, an interstitial is requested. If it is complete
            // but canProceed is still false, nothing opens from this reply, and RedirectRunnable
            // or the ad listener opens the home screen later.
            if (!AppPrefs.isSplashComplete()) {
                AdsManager.showInterstitial(new SplashAdListener(this.splashActivity));
            } else if (this.splashActivity.canProceed) {

                FenrozaApp.prepareLaunch();
                Intent resultIntent = ActivityNavigator.createHomeIntent(this.splashActivity);

                if (!Objects.requireNonNull(resultIntent.getComponent()).getClassName().equals("com.fenroza.app.features.login.PickYourLanguageActivity") || !MainActivity.isAppVisible) {
                    MainActivity.isAppVisible = true;
                    this.splashActivity.startActivity(resultIntent);
                    this.splashActivity.finish();
                    this.splashActivity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
            }

        }
        else {
            if(AppPrefs.isLoggedIn()) {
                this.splashActivity.canProceed = true;
                FenrozaApp.bus.post(new SessionCheckFailedEvent());
                AppPrefs.openMainScreen(this.splashActivity);
            }
            else {
                this.splashActivity.canProceed = true;

                new Handler().postDelayed(new VersionDelayRunnable(this), 1000);
            }

        }
    }

    @Override
    public final void failure(RetrofitError error) {

    }
}
