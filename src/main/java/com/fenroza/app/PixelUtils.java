/*
 * Scales a value by the screen's horizontal dpi over 160 and rounds it: 10 at 320 xdpi gives 20.
 */
package com.fenroza.app;

import android.content.Context;

public final class PixelUtils {


    public static int toPixels(Context context, int values) {
        return Math.round(((float) values) * getXdpiScale(context));
    }

    private static float getXdpiScale(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / 160.0f;
    }
}
