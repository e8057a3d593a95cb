/*
 * Static helpers that read LocationManager provider state, Build fields, the app's PackageInfo,
 * the secure Android id, the city and coordinates stored in AppPrefs, and the default locale's
 * country; no state is kept between calls.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.fenroza.app.application.FenrozaApp;

import java.util.Locale;

/**
 * Location-service state and the device and app details that reports and feedback carry.
 */
public final class LocationUtils {

    /**
     * True when either the GPS or the network provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null manager counts as disabled, so callers get false instead of an exception; with
        // only the network provider on, this returns true while isGpsEnabled returns false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty name here and 0 in getAppVersionCode, so reports
            // carry a placeholder instead of failing.
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId() {
        // Uses the application instance's content resolver rather than a passed context.
        return Settings.Secure.getString(FenrozaApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The user's stored city and coordinates, as feedback reports carry them.
     */
    public static String getLocationInfo() {
        SharedPreferences prefs = AppPrefs.getPreferences();
        // Missing keys fall back to an empty city and 0 for each coordinate; both coordinates are
        // read as floats.
        return prefs.getString("KEY_CITY_NAME", "") + " (" + prefs.getFloat("latitude", 0) + ", " + prefs.getFloat("longitude", 0) + ")";
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
