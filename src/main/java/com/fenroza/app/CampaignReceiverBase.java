package com.fenroza.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The push SDK's install-referrer receiver: keeps the campaign referrer for its attribution.
 */
public class CampaignReceiverBase extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("NetcorePrefsFile", Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        }
    }
}
