/*
 * Shows a Facebook native ad inside a story. The constructor builds a NativeAd from the user-story
 * ad unit string resource and starts loading at once, so each inflated view issues a single load.
 * On load, the listener inflates story_ad_view into this view, fills in the ad's texts, registers
 * the view for clicks and calls AdLoadListener.onAdReady. Since loading begins in the constructor,
 * a listener set through setAdLoadListener after the ad has loaded is never called. Detaching from
 * the window unregisters and destroys the ad and clears the field.
 */
package com.fenroza.app.features.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class StoryAdView extends LinearLayout {

    Context context;

    /**
     * Optional and checked for null before use.
     */
    AdLoadListener adLoadListener;

    View adView;
    /**
     * Set to null on detach, and onAdLoaded checks it before building any views.
     */
    NativeAd nativeAd;
    NativeAdLayout adContainer;

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public StoryAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        nativeAd = new NativeAd(this.context, this.context.getResources().getString(R.string.facebook_native_ad_unit_user_story));
        nativeAd.unregisterView();
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public final void onAdLoaded(Ad ad) {
                if (nativeAd != null || nativeAd != ad) {
                    StoryAdView storyAdView = StoryAdView.this;
                    // A load that completes after onDetachedFromWindow finds nativeAd null and
                    // inflates nothing, but onAdReady below is still called.
                    if (storyAdView.nativeAd != null) {
                        storyAdView.setVisibility(View.VISIBLE);
                        // Inflated with no parent, so layout_ attributes on the layout's root are
                        // not applied when it is added to this view.
                        storyAdView.adView = LayoutInflater.from(storyAdView.context).inflate(R.layout.story_ad_view, null);
                        storyAdView.addView(storyAdView.adView);
                        storyAdView.adContainer = (NativeAdLayout) storyAdView.findViewById(R.id.native_ad_container);
                        LinearLayout adChoicesContainer = (LinearLayout) storyAdView.findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(storyAdView.context, storyAdView.nativeAd, storyAdView.adContainer);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                        AdIconView nativeAdIcon = storyAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = storyAdView.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = storyAdView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = storyAdView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = storyAdView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = storyAdView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = storyAdView.findViewById(R.id.native_ad_call_to_action);
                        // Image children the SDK adds to the MediaView get adjustViewBounds, so
                        // their bounds follow the image's aspect ratio.
                        nativeAdMedia.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public final void onChildViewAdded(View parent, View child) {
                                if (child instanceof ImageView) {
                                    ImageView ad = (ImageView) child;
                                    ad.setAdjustViewBounds(true);
                                }
                            }

                            @Override
                            public final void onChildViewRemoved(View parent, View child) {
                            }
                        });

                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                        // Create a list of clickable views
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdMedia);

                        // Register the Title and CTA button to listen for clicks.
                        storyAdView.nativeAd.registerViewForInteraction(storyAdView, nativeAdMedia, nativeAdIcon, clickableViews);
                    }
                }
                if (adLoadListener != null) {
                    adLoadListener.onAdReady();
                }
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }

            @Override
            public final void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Called at the end of the ad-loaded handler, whether or not any views were built.
     */
    public interface AdLoadListener {
        void onAdReady();
    }
}
