/*
 * Loads a Facebook Audience Network native ad and shows it in the native_ad_container found under
 * the view passed to the constructor, not inside this view. loadAd creates a NativeAd for the ad
 * unit id from string resources, attaches a listener and starts the request. When the ad arrives,
 * onAdLoaded inflates an ad card into the container, fills its text, button and ad choices views,
 * and registers it with the SDK for interaction. onDraw calls loadAd, so every draw of this view
 * starts a new request.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.List;

public final class FacebookAdView extends View {

    private Context context;
    private NativeAd nativeAd;
    private NativeAdLayout adContainer;
    private LinearLayout adView;
    /**
     * View searched for native_ad_container when an ad loads; the ad is placed there.
     */
    private View parentView;

    public FacebookAdView(Context context, View view) {
        super(context);
        this.context = context;
        parentView = view;
    }

    public final void loadAd() {
        // Replacing nativeAd makes a callback from any earlier request fail the identity check in
        // onAdLoaded.
        nativeAd = new NativeAd(context, getResources().getString(R.string.facebook_native_ad_unit_content_feed));
        nativeAd.unregisterView();
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops results for any ad that is no longer the current nativeAd, such as one
                // started by an earlier loadAd call.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                adContainer = parentView.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without attaching so the card can get MATCH_PARENT margin params before
                // it is added.
                adView = (LinearLayout) inflater.inflate(R.layout.card_view_ad, adContainer, false);
                adView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Clearing first leaves a single ad card in the container after each load.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adContainer);
                // The ad options view replaces any earlier one and sits at index 0 of the ad
                // choices container.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the card; its text is set
                // either way.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdMedia);
                // Binds the card to the ad: media and icon views receive the ad's assets, and only
                // title, call-to-action and media react to taps.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts a fresh ad request each time the view is drawn.
        loadAd();
    }

}
