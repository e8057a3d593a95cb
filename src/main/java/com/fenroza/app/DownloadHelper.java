package com.fenroza.app;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short haptic buzz, given when a message is selected or deselected, a download starts, and on
 * the taps and ticks the other screens mark.
 */
public final class DownloadHelper {

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }
}
