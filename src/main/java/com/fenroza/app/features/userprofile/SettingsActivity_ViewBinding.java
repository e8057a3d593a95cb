/*
 * Connects each @BindView field of SettingsActivity to its view in the inflated layout, and clears
 * those fields again. The constructor looks up every view by resource id through ViewFinder,
 * passing the expected class and a description naming the field, and stores the result straight
 * into the activity's package-private fields. unbind drops its own link to the activity first,
 * then nulls the same fields, so the views can no longer be reached through the activity.
 */
package com.fenroza.app.features.userprofile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.makefriends.status.video.R;

/**
 * Implements ButterKnife's Unbinder; ButterKnife.bind(this) in SettingsActivity.onCreate finds
 * this class by the target's name plus the _ViewBinding suffix and calls the (target, View)
 * constructor.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; the first unbind sets it to null, which is how a second call is
     * detected.
     */
    private SettingsActivity settingsActivity;

    /**
     * view is the root searched for every id; when ButterKnife binds an Activity it is the
     * window's decor view.
     */
    public SettingsActivity_ViewBinding(SettingsActivity settingsActivity, View view) {
        this.settingsActivity = settingsActivity;
        // Each call receives the root view, the id to find, a description naming the field for
        // ViewFinder to use, and the class the view is expected to have; the returned view is
        // assigned without a cast.
        settingsActivity.imageViewBack = ViewFinder.findRequiredViewAsType(view, R.id.imageView_back, "field 'imageViewBack'", ImageView.class);
        settingsActivity.imageViewShare = ViewFinder.findRequiredViewAsType(view, R.id.imageView_share, "field 'imageViewShare'", ImageView.class);
        settingsActivity.textViewSettingsTitle = ViewFinder.findRequiredViewAsType(view, R.id.textView_settings_title, "field 'textViewSettingsTitle'", TextView.class);
        settingsActivity.textViewYourLanguage = ViewFinder.findRequiredViewAsType(view, R.id.textView_change_langauge, "field 'textViewYourLanguage'", TextView.class);
        settingsActivity.textViewAppLanguage = ViewFinder.findRequiredViewAsType(view, R.id.textView_app_language, "field 'textViewAppLanguage'", TextView.class);
        settingsActivity.textViewInviteFriends = ViewFinder.findRequiredViewAsType(view, R.id.textView_invite_friends, "field 'textViewInviteFriends'", TextView.class);
        // locationContainer and currentLocation keep their own field names while their ids follow
        // the layout's naming; each description string carries the Java field name.
        settingsActivity.locationContainer = ViewFinder.findRequiredViewAsType(view, R.id.ll_change_location, "field 'locationContainer'", LinearLayout.class);
        settingsActivity.currentLocation = ViewFinder.findRequiredViewAsType(view, R.id.textView_selected_change_location, "field 'currentLocation'", TextView.class);
        settingsActivity.textViewShareFeedback = ViewFinder.findRequiredViewAsType(view, R.id.textView_share_feedback, "field 'textViewShareFeedback'", TextView.class);
        settingsActivity.textViewPrivacyPolicy = ViewFinder.findRequiredViewAsType(view, R.id.textView_privacy_policy, "field 'textViewPrivacyPolicy'", TextView.class);
        settingsActivity.textViewTermsOfUse = ViewFinder.findRequiredViewAsType(view, R.id.textView_terms_of_use, "field 'textViewTermsOfUse'", TextView.class);
        settingsActivity.textViewDeactivateAccount = ViewFinder.findRequiredViewAsType(view, R.id.textView_sign_out, "field 'textViewDeactivateAccount'", TextView.class);
        settingsActivity.textViewCopyrightText = ViewFinder.findRequiredViewAsType(view, R.id.textView_copyright_text, "field 'textViewCopyrightText'", TextView.class);
        // The ids spelled "langauge" must match the layout's resource names exactly as written;
        // the Java fields use their own names.
        settingsActivity.ll_YourLanguage = ViewFinder.findRequiredViewAsType(view, R.id.ll_change_langauge, "field 'll_YourLanguage'", LinearLayout.class);
        settingsActivity.ll_AppLanguage = ViewFinder.findRequiredViewAsType(view, R.id.ll_app_language, "field 'll_AppLanguage'", LinearLayout.class);
        settingsActivity.ll_adultContent = ViewFinder.findRequiredViewAsType(view, R.id.ll_adult_content, "field 'll_adultContent'", LinearLayout.class);
        settingsActivity.ll_InviteFriends = ViewFinder.findRequiredViewAsType(view, R.id.ll_invite_friends, "field 'll_InviteFriends'", LinearLayout.class);
        settingsActivity.ll_ShareFeedback = ViewFinder.findRequiredViewAsType(view, R.id.ll_share_feedback, "field 'll_ShareFeedback'", LinearLayout.class);
        settingsActivity.ll_PrivacyPolicy = ViewFinder.findRequiredViewAsType(view, R.id.ll_privacy_policy, "field 'll_PrivacyPolicy'", LinearLayout.class);
        settingsActivity.ll_TermsOfUse = ViewFinder.findRequiredViewAsType(view, R.id.ll_terms_of_use, "field 'll_TermsOfUse'", LinearLayout.class);
        // ll_DeactivateAccount is bound to ll_sign_out, and the row opens SignOutDialog in
        // onClick.
        settingsActivity.ll_DeactivateAccount = ViewFinder.findRequiredViewAsType(view, R.id.ll_sign_out, "field 'll_DeactivateAccount'", LinearLayout.class);
        settingsActivity.ll_CopyrightText = ViewFinder.findRequiredViewAsType(view, R.id.ll_copyright_text, "field 'll_CopyrightText'", LinearLayout.class);
        settingsActivity.ll_PaymentIssue = ViewFinder.findRequiredViewAsType(view, R.id.ll_issue_related_to_payment, "field 'll_PaymentIssue'", LinearLayout.class);
        settingsActivity.ll_RemoveAds = ViewFinder.findRequiredViewAsType(view, R.id.ll_remove_ads, "field 'll_RemoveAds'", LinearLayout.class);
        settingsActivity.ll_ManageStickers = ViewFinder.findRequiredViewAsType(view, R.id.ll_manage_stickers, "field 'll_ManageStickers'", LinearLayout.class);
        settingsActivity.textViewSelectedYourLanguage = ViewFinder.findRequiredViewAsType(view, R.id.textView_selected_change_langauge, "field 'textViewSelectedYourLanguage'", TextView.class);
        settingsActivity.textViewSelectedAppLanguage = ViewFinder.findRequiredViewAsType(view, R.id.textView_selected_app_language, "field 'textViewSelectedAppLanguage'", TextView.class);
        // Looked up as ImageView, which fits SettingsActivity changing its drawable rather than a
        // checked state.
        settingsActivity.adultContentCheckBox = ViewFinder.findRequiredViewAsType(view, R.id.adult_content_checkbox, "field 'adultContentCheckBox'", ImageView.class);
        settingsActivity.adultContentTextView = ViewFinder.findRequiredViewAsType(view, R.id.textView_adult_content, "field 'adultContentTextView'", TextView.class);
        settingsActivity.textviewPaymentIssue = ViewFinder.findRequiredViewAsType(view, R.id.textView_issue_related_to_payment, "field 'textviewPaymentIssue'", TextView.class);
        settingsActivity.textviewRemoveAds = ViewFinder.findRequiredViewAsType(view, R.id.textView_remove_ads, "field 'textviewRemoveAds'", TextView.class);
        settingsActivity.textviewManageStickers = ViewFinder.findRequiredViewAsType(view, R.id.textView_manage_stickers, "field 'textviewManageStickers'", TextView.class);
        // The header banner is bound as NativeBannerAdView; the second banner, with id adView, has
        // no field and is found in onCreate.
        settingsActivity.nativeBannerAdViewHeader = ViewFinder.findRequiredViewAsType(view, R.id.adView_header, "field 'nativeBannerAdViewHeader'", NativeBannerAdView.class);
    }

    @Override
    public void unbind() {
        // Held in a local so the activity's fields can still be cleared after this binding's own
        // reference is dropped.
        SettingsActivity target = settingsActivity;
        // A second unbind finds null and throws IllegalStateException rather than clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the activity's fields, so this binding object stops referencing the
        // activity.
        this.settingsActivity = null;

        // Each field set in the constructor is set back to null here in the same order; code that
        // touches these views after unbind gets a NullPointerException.
        target.imageViewBack = null;
        target.imageViewShare = null;
        target.textViewSettingsTitle = null;
        target.textViewYourLanguage = null;
        target.textViewAppLanguage = null;
        target.textViewInviteFriends = null;
        target.locationContainer = null;
        target.currentLocation = null;
        target.textViewShareFeedback = null;
        target.textViewPrivacyPolicy = null;
        target.textViewTermsOfUse = null;
        target.textViewDeactivateAccount = null;
        target.textViewCopyrightText = null;
        target.ll_YourLanguage = null;
        target.ll_AppLanguage = null;
        target.ll_adultContent = null;
        target.ll_InviteFriends = null;
        target.ll_ShareFeedback = null;
        target.ll_PrivacyPolicy = null;
        target.ll_TermsOfUse = null;
        target.ll_DeactivateAccount = null;
        target.ll_CopyrightText = null;
        target.ll_PaymentIssue = null;
        target.ll_RemoveAds = null;
        target.ll_ManageStickers = null;
        target.textViewSelectedYourLanguage = null;
        target.textViewSelectedAppLanguage = null;
        target.adultContentCheckBox = null;
        target.adultContentTextView = null;
        target.textviewPaymentIssue = null;
        target.textviewRemoveAds = null;
        target.textviewManageStickers = null;
        // Fields without @BindView, such as selectedLanguageChoice and adultContentEnabled, are
        // left as they are.
        target.nativeBannerAdViewHeader = null;
    }
}
