/*
 * Stand-in for com.google.android.gms.ads.MobileAds (an ad service, served by no registry, and not
 * rebuilt here): starting it does nothing, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
