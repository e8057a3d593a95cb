package com.fenroza.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import com.crashlytics.android.core.CrashlyticsCore;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Button of the YouTube error dialog: opens the install or settings screen for result 141, which
 * YouTubePlayerActivity answers by initializing the player again.
 */
public final class YouTubeErrorDialogClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Intent intent;

    public YouTubeErrorDialogClickListener(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (intent != null) {
                activity.startActivityForResult(intent, 141);
            }
            dialog.dismiss();
        } catch (ActivityNotFoundException e) {
            CrashlyticsCore.getInstance().logException(e);
        }
    }
}
