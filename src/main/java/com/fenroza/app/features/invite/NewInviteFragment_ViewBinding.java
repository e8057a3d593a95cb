/*
 * Fills each bound view field of a NewInviteFragment from its inflated layout, and clears those
 * fields again on unbind. ButterKnife.bind in the fragment locates this class by its name and runs
 * the constructor. The constructor looks up each field's view by id under the source view through
 * ViewFinder.findRequiredViewAsType, passing the expected view class and a label naming the field.
 * No lookup depends on another, so their order does not matter. unbind nulls the same fields so
 * the fragment stops referring to the view, and calling unbind a second time throws.
 */
package com.fenroza.app.features.invite;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.features.ads.BannerAdView;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.referral.ReferralView;
import com.makefriends.status.video.R;

public class NewInviteFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null marks bindings that have already been cleared.
     */
    private NewInviteFragment target;

    /**
     * source is the root view inflated in onCreateView; each id must belong to a view inside it.
     */
    public NewInviteFragment_ViewBinding(NewInviteFragment target, View source) {
        this.target = target;

        // The class argument must match the view type declared in the layout for that id.
        target.whatsappShare = ViewFinder
                .findRequiredViewAsType(source, R.id.whatsap_share, "field 'whatsappShare'", RelativeLayout.class);
        target.facebookShare = ViewFinder
                .findRequiredViewAsType(source, R.id.facebook_share, "field 'facebookShare'", RelativeLayout.class);
        target.backIcon = ViewFinder
                .findRequiredViewAsType(source, R.id.imageView_back, "field 'backIcon'", ImageView.class);
        target.earnedMoney = ViewFinder
                .findRequiredViewAsType(source, R.id.earned_money, "field 'earnedMoney'", TextView.class);
        target.bannerAdView = ViewFinder
                .findRequiredViewAsType(source, R.id.adView, "field 'bannerAdView'", BannerAdView.class);
        target.specialBonusContainer = ViewFinder
            .findRequiredViewAsType(source, R.id.unlock_special_bonus_container, "field 'specialBonusContainer'", LinearLayout.class);
        target.inviteWhatsappCount = ViewFinder
                .findRequiredViewAsType(source, R.id.whatsapp_invite_count, "field 'inviteWhatsappCount'", TextView.class);
        target.inviteFacebookCount = ViewFinder
                .findRequiredViewAsType(source, R.id.facebook_invite_count, "field 'inviteFacebookCount'", TextView.class);
        target.frameLayoutIntroCallout = ViewFinder
                .findRequiredViewAsType(source, R.id.framelayout_callout, "field 'frameLayoutIntroCallout'", FrameLayout.class);
        target.relativeLayoutCalloutContainer = ViewFinder
                .findRequiredViewAsType(source, R.id.relativeLayout_callout_container, "field 'relativeLayoutCalloutContainer'", RelativeLayout.class);
        target.textViewCalloutDescription = ViewFinder
                .findRequiredViewAsType(source, R.id.callout_description, "field 'textViewCalloutDescription'", TextView.class);
        target.textViewCalloutTitle = ViewFinder
                .findRequiredViewAsType(source, R.id.callout_title, "field 'textViewCalloutTitle'", TextView.class);
        target.imageViewIntroCalloutCloseIcon = ViewFinder
                .findRequiredViewAsType(source, R.id.callout_cross_icon, "field 'imageViewIntroCalloutCloseIcon'", ImageView.class);
        // referralView is later driven by the offer callbacks, which set the visibility of its
        // cards.
        target.referralView = ViewFinder
                .findRequiredViewAsType(source, R.id.referralview, "field 'referralView'", ReferralView.class);
        target.textViewInviteMessage = ViewFinder
                .findRequiredViewAsType(source, R.id.text_invite_earn_money, "field 'textViewInviteMessage'", TextView.class);
        target.textViewDummyOffer1 = ViewFinder
                .findRequiredViewAsType(source, R.id.textview_dummy_offer_1, "field 'textViewDummyOffer1'", TextView.class);
        target.textViewDummyOffer2 = ViewFinder
                .findRequiredViewAsType(source, R.id.textview_dummy_offer_2, "field 'textViewDummyOffer2'", TextView.class);
        target.imageViewDummyOfferCard1 = ViewFinder
                .findRequiredViewAsType(source, R.id.imageViewDummyOfferCard1, "field 'imageViewDummyOfferCard1'", ImageView.class);
        target.imageViewDummyOfferCard2 = ViewFinder
                .findRequiredViewAsType(source, R.id.imageViewDummyOfferCard2, "field 'imageViewDummyOfferCard2'", ImageView.class);
        target.nativeBannerAdView = ViewFinder
                .findRequiredViewAsType(source, R.id.native_banner_ad_view, "field 'nativeBannerAdView'", NativeBannerAdView.class);
        target.nativeBannerAdViewTemp = ViewFinder
                .findRequiredViewAsType(source, R.id.native_banner_ad_view_temp, "field 'nativeBannerAdViewTemp'", NativeBannerAdView.class);
    }



    @Override
    public void unbind() {
        // Copies the field to a local so the fields below can still be reached after this.target
        // is cleared.
        NewInviteFragment target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, so the fragment holds no view references after
        // its view is gone.
        target.whatsappShare = null;
        target.facebookShare = null;
        target.backIcon = null;
        target.earnedMoney = null;
        target.bannerAdView = null;
        target.specialBonusContainer = null;
        target.inviteWhatsappCount = null;
        target.inviteFacebookCount = null;
        target.frameLayoutIntroCallout = null;
        target.relativeLayoutCalloutContainer = null;
        target.textViewCalloutDescription = null;
        target.textViewCalloutTitle = null;
        target.imageViewIntroCalloutCloseIcon = null;
        target.referralView = null;
        target.textViewInviteMessage = null;
        target.textViewDummyOffer1 = null;
        target.textViewDummyOffer2 = null;
        target.imageViewDummyOfferCard1 = null;
        target.imageViewDummyOfferCard2 = null;
        target.nativeBannerAdView = null;
        target.nativeBannerAdViewTemp = null;
    }
}
