/*
 * Assigns each of ReferralView's bound view fields from the inflated layout, passing every lookup
 * its view id, a label naming the field and the view class it must be. ButterKnife.bind(this,
 * rootView) in ReferralView's constructor finds this class by its name and calls its constructor.
 * That is why every field is set by the time ReferralView applies fonts and click listeners.
 * unbind drops only the target reference.
 */
package com.fenroza.app.features.referral;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.makefriends.status.video.R;

public class ReferralView_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear it; the constructor does its work through its parameter.
   */
  private ReferralView target;

  public ReferralView_ViewBinding(ReferralView target, View source) {
    this.target = target;

    // The ids here must match those in ReferralView's @BindView annotations, so renaming an id or
    // a field means changing both places. The class argument has to match the field's declared
    // type.
    target.cardViewDefault = ViewFinder.findRequiredViewAsType(source, R.id.cardview_default, "field 'cardViewDefault'", CardView.class);
    target.buttonParticipate = ViewFinder.findRequiredViewAsType(source, R.id.button_participate, "field 'buttonParticipate'", Button.class);
    target.cardViewParticipate = ViewFinder.findRequiredViewAsType(source, R.id.cardview_participate, "field 'cardViewParticipate'", CardView.class);
    target.CardViewRedeemed = ViewFinder.findRequiredViewAsType(source, R.id.cardview_redeemed, "field 'CardViewRedeemed'", CardView.class);
    target.progressBarReferralCount = ViewFinder.findRequiredViewAsType(source, R.id.progress_bar_referral_count, "field 'progressBarReferralCount'", ProgressBar.class);
    target.linearLayoutRewardUnlocked = ViewFinder.findRequiredViewAsType(source, R.id.linearLayout_unlocked, "field 'linearLayoutRewardUnlocked'", LinearLayout.class);
    target.linearLayoutRewardLocked = ViewFinder.findRequiredViewAsType(source, R.id.linearLayout_locked, "field 'linearLayoutRewardLocked'", LinearLayout.class);
    target.textViewReferralStatus = ViewFinder.findRequiredViewAsType(source, R.id.textview_referral_status, "field 'textViewReferralStatus'", TextView.class);
    target.textViewOfferTitle = ViewFinder.findRequiredViewAsType(source, R.id.textview_offer_title, "field 'textViewOfferTitle'", TextView.class);
    target.textViewUnlockedButton = ViewFinder.findRequiredViewAsType(source, R.id.textview_unlocked, "field 'textViewUnlockedButton'", TextView.class);
    target.textViewlockedButton = ViewFinder.findRequiredViewAsType(source, R.id.textview_locked, "field 'textViewlockedButton'", TextView.class);
    target.textViewParticipationMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_message_2, "field 'textViewParticipationMessage'", TextView.class);
    target.textViewAmountEarned = ViewFinder.findRequiredViewAsType(source, R.id.textview_amount_earned, "field 'textViewAmountEarned'", TextView.class);
    target.constraintLayoutParticipate = ViewFinder.findRequiredViewAsType(source, R.id.include_layout_participate, "field 'constraintLayoutParticipate'", ConstraintLayout.class);
    target.constraintLayoutReferralCount = ViewFinder.findRequiredViewAsType(source, R.id.include_layout_referral_count, "field 'constraintLayoutReferralCount'", ConstraintLayout.class);
    // The field without a suffix takes the view id ending in _2, and imageViewPaytmBadge2 takes
    // the id without it, matching the annotations on ReferralView. Both get the same bounce
    // listener, so the pairing has no visible effect.
    target.imageViewPaytmBadge = ViewFinder.findRequiredViewAsType(source, R.id.imageview_paytm_badge_2, "field 'imageViewPaytmBadge'", ImageView.class);
    target.imageViewPaytmBadge2 = ViewFinder.findRequiredViewAsType(source, R.id.imageview_paytm_badge, "field 'imageViewPaytmBadge2'", ImageView.class);
    target.editTextPhoneNumber = ViewFinder.findRequiredViewAsType(source, R.id.edittext_phone_number, "field 'editTextPhoneNumber'", EditText.class);
    target.textViewOfferMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_offer_message, "field 'textViewOfferMessage'", TextView.class);
    target.textViewNeedHelp = ViewFinder.findRequiredViewAsType(source, R.id.textview_need_help, "field 'textViewNeedHelp'", TextView.class);
    target.textViewOfferExpiry = ViewFinder.findRequiredViewAsType(source, R.id.textview_offer_expiry, "field 'textViewOfferExpiry'", TextView.class);
    target.textViewRedeem = ViewFinder.findRequiredViewAsType(source, R.id.textView_redeem_message, "field 'textViewRedeem'", TextView.class);
    target.textViewTerms = ViewFinder.findRequiredViewAsType(source, R.id.textView_terms_of_use, "field 'textViewTerms'", TextView.class);
    target.textViewTerms2 = ViewFinder.findRequiredViewAsType(source, R.id.textView_terms_of_use_2, "field 'textViewTerms2'", TextView.class);
    target.textViewSymbol = ViewFinder.findRequiredViewAsType(source, R.id.textview_symbol, "field 'textViewSymbol'", TextView.class);
    target.textViewAwardedMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_awarded_message, "field 'textViewAwardedMessage'", TextView.class);
    target.relativeLayoutContainer = ViewFinder.findRequiredViewAsType(source, R.id.relativelayout_container, "field 'relativeLayoutContainer'", RelativeLayout.class);
    target.overlappingQueueLayoutPeople = ViewFinder.findRequiredViewAsType(source, R.id.overlappingqueuelayout_people, "field 'overlappingQueueLayoutPeople'", OverlappingQueueLayout.class);
  }

  /**
   * Sets target to null and nothing else, so the view fields assigned above keep their views, and
   * calling it again just sets null again.
   */
  @Override
  public void unbind() {
    this.target = null;
  }
}
