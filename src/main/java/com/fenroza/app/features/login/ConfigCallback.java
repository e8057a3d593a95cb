/*
 * Handles the ad-config reply that SplashActivity requests, then hands control to
 * RedirectRunnable. For a passing response, each known key that is present is copied into shared
 * preferences (several ints and one boolean), and each value is written and committed on its own.
 * A passing response and a network failure both post the redirect 3000 ms later on a Handler. A
 * response that arrives but fails isPassResponse posts nothing from here.
 */
package com.fenroza.app.features.login;

import com.google.gson.JsonObject;
import android.os.Handler;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ConfigCallback implements Callback {
    final SplashActivity splashActivity;

    ConfigCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void success(Object o, Response response) {
        // The cast expects the API converter to deliver an ApiResponse; any other body type throws
        // ClassCastException here.
        ApiResponse apiResponse = (ApiResponse)o;

        if(FenrozaApiClient.isPassResponse(apiResponse,response)){
            /**
             * Save key to sharedprefs
             * */
            JsonObject jsonObject = apiResponse.getAsJsonObject();
            // Every key is optional: an absent key leaves the value stored on an earlier launch in
            // place, so a partial config only overrides what it names.
            if(jsonObject.has("num_stories_on_swipe"))
                AppPrefs.editor.putInt("num_stories_on_swipe", jsonObject.get("num_stories_on_swipe").getAsInt()).commit();
            if(jsonObject.has("num_stories_on_tap"))
                AppPrefs.editor.putInt("num_stories_on_tap", jsonObject.get("num_stories_on_tap").getAsInt()).commit();
            if(jsonObject.has("schedule_interstitial_ad_time"))
                AppPrefs.editor.putInt("schedule_interstitial_ad_time", jsonObject.get("schedule_interstitial_ad_time").getAsInt()).commit();
            if(jsonObject.has("schedule_interstitial_ad_time_delay"))
                AppPrefs.editor.putInt("schedule_interstitial_ad_time_delay", jsonObject.get("schedule_interstitial_ad_time_delay").getAsInt()).commit();
            if(jsonObject.has("ads_on_action_time_interval"))
                AppPrefs.editor.putInt("ads_on_action_time_interval", jsonObject.get("ads_on_action_time_interval").getAsInt()).commit();
            if(jsonObject.has("show_temp_invite_ad"))
                AppPrefs.editor.putBoolean("show_temp_invite_ad", jsonObject.get("show_temp_invite_ad").getAsBoolean()).commit();
            // The value is read, but the redirect delay below stays fixed
            if(jsonObject.has("app_launch_redirect_timeout"))
                jsonObject.get("app_launch_redirect_timeout").getAsInt();


            // The Handler binds to the calling thread's looper, which for Retrofit callbacks on
            // Android is the main thread, so the redirect runs on the UI thread.
            new Handler().postDelayed(new RedirectRunnable(splashActivity), 3000);




        }
    }

    @Override
    public final void failure(RetrofitError error) {

        // Failure takes the same fixed path, so the splash still moves on without a config, and
        // preferences keep their earlier values.
        new Handler().postDelayed(new RedirectRunnable(this.splashActivity), 3000);


    }
}
