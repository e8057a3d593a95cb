/* Stand-in for com.google.android.gms.ads.AdListener (served by no registry): told how an ad request ends. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
