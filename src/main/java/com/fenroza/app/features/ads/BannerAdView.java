/*
 * A LinearLayout that holds a public ad-event listener, a Facebook AdView and a private hasAd
 * flag, and whose constructor only forwards to the superclass.
 */
package com.fenroza.app.features.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.fenroza.app.AdsManager;

public class BannerAdView extends LinearLayout {
    private boolean hasAd = false;
    public AdsManager.AdEventListener listener;
    public AdView adView;

    public BannerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
