/*
 * Loads a Facebook native banner ad and builds its views inside this LinearLayout. Both load
 * overloads return at once when AdsManager.isAdsDisabled(). Otherwise they destroy any previous
 * ad, create a new NativeBannerAd, attach a listener and start loading. On load, the listener
 * inflates the default or a caller-chosen layout, fills it from the ad, registers clickable views,
 * then swaps in a second listener. That listener forwards impressions back and tints the card from
 * the icon's dominant colour. Impressions are logged as "Ad Shown" with the placement and reported
 * to the AdEventListener.
 */
package com.fenroza.app.features.ads;

import android.support.v7.graphics.Palette;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.fenroza.app.AdsManager;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeBannerAdView extends LinearLayout {

    private Context context;
    private View adContentView;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout adContainer;
    CardView cardView;

    private AdsManager.AdEventListener listener;
    private String adUnitId;
    private String placement;
    /**
     * 0 means the default layout_native_banner_ad. Only the layout overload of load sets it, so a
     * custom layout chosen once is reused by later listener-based loads.
     */
    private int layoutResId = 0;
    /**
     * Lets onAdLoaded inflate and show the ad even while this view is not attached to a window.
     */
    public boolean loadWhenDetached = false;

    public NativeBannerAdView(Context context) {
        super(context);
        this.context = context;
    }

    public NativeBannerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Listener overload. It keeps the current layoutResId and destroys any previous ad before
     * replacing it. The listener passed here is the one notified, captured by attachListener.
     */
    public final void load(String adUnitId, AdsManager.AdEventListener listener, String placement) {
        if (AdsManager.isAdsDisabled()) return;
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.placement = placement;
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(context, adUnitId);
        nativeBannerAd.unregisterView();
        attachListener(nativeBannerAd, listener, placement);
        nativeBannerAd.loadAd();
    }

    /**
     * Layout overload. It clears the stored listener and attaches none, so onBannerLoaded and
     * onInterstitialShown are not called for this load.
     */
    public final void load(int layoutResId, String adUnitId, String placement) {
        if (AdsManager.isAdsDisabled()) return;
        this.adUnitId = adUnitId;
        this.listener = null;
        this.placement = placement;
        this.layoutResId = layoutResId;
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(context, adUnitId);
        nativeBannerAd.unregisterView();
        attachListener(nativeBannerAd, null, placement);
        nativeBannerAd.loadAd();
    }

    /**
     * The parameters shadow the fields of the same names. Each listener therefore works with the
     * ad, listener and placement it was attached with, not later field values.
     */
    private void attachListener(final NativeBannerAd nativeBannerAd, final AdsManager.AdEventListener listener, final String placement) {
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public final void onMediaDownloaded(Ad ad) {

            }

            @Override
            public final void onError(Ad ad, AdError adError) {

            }

            @Override
            public final void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one this listener was attached to.
                if (nativeBannerAd == null || nativeBannerAd != ad) return;
                // When detached and loadWhenDetached is false, nothing is inflated or shown, yet
                // the listener below is still told the banner loaded.
                if (isAttachedToWindow() || loadWhenDetached) {
                    nativeBannerAd.unregisterView();
                    LayoutInflater inflater = LayoutInflater.from(context);

                    removeAllViews();

                    if (layoutResId == 0) {
                        // Inflating with a root attaches the layout to this view and returns that
                        // root, so adContentView is this NativeBannerAdView itself. removeAllViews
                        // above keeps a reload from stacking a second copy.
                        adContentView = inflater.inflate(R.layout.layout_native_banner_ad, NativeBannerAdView.this);
                    } else {
                        adContentView = inflater.inflate(layoutResId, NativeBannerAdView.this);
                    }

                    cardView = adContentView.findViewById(R.id.cardView_native_ad);

                    adContainer = adContentView.findViewById(R.id.native_banner_ad_container);

                    // Add the AdOptionsView
                    RelativeLayout adChoicesContainer = adContentView.findViewById(R.id.ad_choices_container);
                    // The options icon is drawn white and put at index 0 after any previous one is
                    // cleared.
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                    adOptionsView.setIconColor(Color.parseColor("#ffffff"));
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Create native UI using the ad metadata.
                    TextView nativeAdTitle = adContentView.findViewById(R.id.native_ad_title);
                    TypefaceHelper.applyFont(context, nativeAdTitle, "LATO_BLACK");
                    TextView nativeAdSocialContext = adContentView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adContentView.findViewById(R.id.native_ad_sponsored_label);
                    AdIconView nativeAdIcon = adContentView.findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = adContentView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift when the ad has no call to action.
                    nativeAdCallToAction.setVisibility(
                            nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    clickableViews.add(nativeAdIcon);
                    // Because adContentView is this whole view, every part of the banner counts as
                    // clickable, not only the title, button and icon.
                    clickableViews.add(adContentView);
                    nativeBannerAd.registerViewForInteraction(
                            adContainer, nativeAdIcon, clickableViews);
                    // At this point this is the outer listener, kept so the replacement can still
                    // run its impression logging.
                    final NativeAdListener outerListener = this;
                    // Replaces the outer listener on this ad. Impressions are passed on to the
                    // placement logging below.
                    nativeBannerAd.setAdListener(new NativeAdListener() {
                        @Override
                        public final void onMediaDownloaded(Ad ad) {
                        }

                        @Override
                        public final void onError(Ad ad, AdError e) {
                            new StringBuilder("onError: ").append(e.getErrorMessage());
                        }

                        @Override
                        public final void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public final void onAdClicked(Ad ad) {
                        }

                        @Override
                        public final void onLoggingImpression(Ad ad) {
                            outerListener.onLoggingImpression(ad);
                            // The icon is read back through its drawing cache. If it has not been
                            // drawn yet, the bitmap is null and the card keeps its colour.
                            nativeAdIcon.setDrawingCacheEnabled(true);
                            nativeAdIcon.buildDrawingCache();
                            Bitmap bitmap = nativeAdIcon.getDrawingCache();
                            if (bitmap != null) {
                                // Palette generates the palette in the background and passes it
                                // back through this callback to applyPalette, which tints the
                                // card.
                                Palette.from(bitmap).generate(palette -> applyPalette(palette));
                            }
                        }

                        // Tints the card with a colour taken from the ad icon.
                        private void applyPalette(Palette palette) {
                            // With no dominant swatch, the card colour is left unchanged.
                            Palette.Swatch swatch = palette.getDominantSwatch();
                            if (swatch != null) {
                                int color = swatch.getRgb();
                                cardView.setCardBackgroundColor(color);
                            }
                        }
                    });
                    // Made visible only on the path that inflated content.
                    setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onBannerLoaded();
                }
            }

            @Override
            public final void onAdClicked(Ad ad) {

            }

            @Override
            public final void onLoggingImpression(Ad ad) {
                // Logs "Ad Shown" with the placement under the key Location, and skips this when
                // placement is null or empty.
                if (!TextUtils.isEmpty(placement)) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("Location", placement);
                    FenrozaApp.logEvent("Ad Shown", params);
                }
                // Impressions are reported through onInterstitialShown on the same listener that
                // received onBannerLoaded.
                if (listener != null) {
                    listener.onInterstitialShown();
                }
            }
        });
    }
}
