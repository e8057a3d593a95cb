package com.fenroza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission checks and requests, handed on to ActivityCompat (which also gives
 * checkSelfPermission and requestPermissions).
 */
public final class PermissionHelper extends ActivityCompat {

    private PermissionHelper() {
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    public static void a(Activity activity, Intent intent, Bundle options) {
        startActivity(activity, intent, options);
    }
}
