/*
 * Shows a referral offer card that moves among default, participate and redeemed states, with
 * public setters the host calls to fill texts, terms link, threshold and awarded users. A
 * ten-character phone number goes through ContactConfirmationDialog to an update request that, on
 * a pass, switches to the participate state and stores the number. Tapping the unlocked reward
 * sends a redeem request with the offer type from AppPrefs, shows the returned amount and status,
 * and flips the card to the redeemed state. The referral count and offer type are read from
 * AppPrefs, so they must be stored before the matching calls run.
 */
package com.fenroza.app.features.referral;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LevelBarDrawable;
import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReferralView extends FrameLayout {
    /**
     * inflate is given this view as the root to attach to, so it returns this ReferralView itself,
     * which is the tree ButterKnife searches.
     */
    private View rootView;

    @BindView(R.id.textview_offer_title)
    public TextView textViewOfferTitle;
    @BindView(R.id.textview_locked)
    TextView textViewlockedButton;
    @BindView(R.id.textview_unlocked)
    TextView textViewUnlockedButton;
    @BindView(R.id.textview_message_2)
    TextView textViewParticipationMessage;
    @BindView(R.id.textview_amount_earned)
    TextView textViewAmountEarned;
    @BindView(R.id.imageview_paytm_badge_2)
    ImageView imageViewPaytmBadge;
    @BindView(R.id.imageview_paytm_badge)
    ImageView imageViewPaytmBadge2;
    @BindView(R.id.edittext_phone_number)
    EditText editTextPhoneNumber;
    @BindView(R.id.button_participate)
    Button buttonParticipate;
    @BindView(R.id.progress_bar_referral_count)
    ProgressBar progressBarReferralCount;
    @BindView(R.id.textview_referral_status)
    TextView textViewReferralStatus;
    @BindView(R.id.cardview_participate)
    public CardView cardViewParticipate;
    @BindView(R.id.cardview_default)
    public CardView cardViewDefault;
    @BindView(R.id.cardview_redeemed)
    public CardView CardViewRedeemed;
    @BindView(R.id.textview_offer_message)
    TextView textViewOfferMessage;
    @BindView(R.id.textview_need_help)
    TextView textViewNeedHelp;
    @BindView(R.id.textview_offer_expiry)
    TextView textViewOfferExpiry;
    @BindView(R.id.textView_redeem_message)
    TextView textViewRedeem;
    @BindView(R.id.textView_terms_of_use)
    TextView textViewTerms;
    @BindView(R.id.textView_terms_of_use_2)
    TextView textViewTerms2;
    @BindView(R.id.textview_symbol)
    TextView textViewSymbol;
    @BindView(R.id.textview_awarded_message)
    TextView textViewAwardedMessage;
    @BindView(R.id.include_layout_participate)
    public ConstraintLayout constraintLayoutParticipate;
    @BindView(R.id.include_layout_referral_count)
    public ConstraintLayout constraintLayoutReferralCount;
    @BindView(R.id.linearLayout_unlocked)
    LinearLayout linearLayoutRewardUnlocked;
    @BindView(R.id.linearLayout_locked)
    LinearLayout linearLayoutRewardLocked;
    @BindView(R.id.relativelayout_container)
    RelativeLayout relativeLayoutContainer;
    @BindView(R.id.overlappingqueuelayout_people)
    OverlappingQueueLayout overlappingQueueLayoutPeople;

    /**
     * Kept so the update callback in submitPhoneNumber can dismiss the dialog; each valid
     * participate tap replaces it with a new dialog.
     */
    ContactConfirmationDialog confirmationDialog;
    /**
     * Rebuilt on every setReferralCount call and installed as the progress bar's drawable.
     */
    private LevelBarDrawable progressDrawable;
    private OnlineUserViewFactory awardedPeopleAdapter;

    /**
     * Inflation must come before ButterKnife.bind, and binding before the font and listener calls,
     * because those calls dereference the bound fields.
     */
    public ReferralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_referral, this);
        ButterKnife.bind(this, rootView);
        TypefaceHelper.applyFont(getContext(), textViewOfferTitle, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewSymbol, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewAmountEarned, "LATO_BLACK");
        TypefaceHelper.applyFont(getContext(), buttonParticipate, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewUnlockedButton, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewlockedButton, "LATO_BOLD");

        imageViewPaytmBadge.setOnClickListener(ViewUtils::bounce);
        imageViewPaytmBadge2.setOnClickListener(ViewUtils::bounce);
        buttonParticipate.setOnClickListener(v -> onParticipateClicked(v));
        // The unlocked label and its surrounding layout both start the same redeem request.
        textViewUnlockedButton.setOnClickListener(v -> onRewardClicked(v));
        linearLayoutRewardUnlocked.setOnClickListener(v -> onRewardClicked(v));
        textViewNeedHelp.setOnClickListener(v -> onNeedHelpClicked(v));
    }

    /**
     * For example, required 5 and stored 3 gives progress 3 of 5 and the text "2 remaining to
     * unlock the reward"; a stored 5 or more shows the unlocked layout, hides the locked one and
     * shows the congrats text. Below the threshold both layouts keep whatever visibility they
     * already had.
     */
    private void setReferralCount(int referralCountRequired) {
        progressDrawable = new LevelBarDrawable();
        progressBarReferralCount.setMax(referralCountRequired);
        // setBarCount is called on LevelBarDrawable itself, not on the instance created above.
        LevelBarDrawable.setBarCount(referralCountRequired);
        // The count is read once here, defaulting to 0, so later changes to num_referrals leave
        // the bar as it is until this runs again.
        int currentCount = AppPrefs.getPreferences().getInt("num_referrals", 0);
        progressBarReferralCount.setProgressDrawable(progressDrawable);
        progressBarReferralCount.setProgress(currentCount);
        if(currentCount >= referralCountRequired){
            linearLayoutRewardUnlocked.setVisibility(VISIBLE);
            linearLayoutRewardLocked.setVisibility(GONE);
        }
        if (currentCount < referralCountRequired) {
            textViewReferralStatus.setText((referralCountRequired - currentCount) + " remaining to unlock the reward");
        } else {
            textViewReferralStatus.setText("Congrats! your reward is unlocked!");
        }
    }

    /**
     * The bounce plays on every tap, but the request is sent only when an offer_type value is
     * stored; an absent or empty one ends the click there.
     */
    private void onRewardClicked(View view) {
        ViewUtils.bounce(linearLayoutRewardUnlocked);
        String offerType = AppPrefs.getPreferences().getString("offer_type", "");
        if(TextUtils.isEmpty(offerType)) return;
        FenrozaApiClient.getApi().redeemPaytmCashback(offerType, new Callback() {
            @Override
            public void success(Object result, Response response) {
                ApiResponse jsonObjectApiResponse = (ApiResponse) result;
                if(FenrozaApiClient.isPassResponse(jsonObjectApiResponse, response)){
                    // Despite its name, this holds the amount from the response; without an amount
                    // key it stays 0, 0 is shown, and the stored amount is left unchanged.
                    int num_referrals_needed = 0;
                    if(jsonObjectApiResponse.getAsJsonObject().has("amount")){
                        num_referrals_needed = jsonObjectApiResponse.getAsJsonObject().get("amount").getAsInt();
                        AppPrefs.editor.putInt("amount", num_referrals_needed).commit();
                    }
                    setAmountWon(num_referrals_needed);
                    // The status text changes only when the response carries this key; otherwise
                    // the previous text stays.
                    if(jsonObjectApiResponse.getAsJsonObject().has("offer_transaction_status_message")){
                        String message = jsonObjectApiResponse.getAsJsonObject().getAsJsonPrimitive("offer_transaction_status_message").getAsString();
                        setTransationStatusMessage(message);
                    }
                    // Flip the card: shrink horizontally, switch to the redeemed state, then grow back
                    ObjectAnimator shrink = ObjectAnimator.ofFloat(relativeLayoutContainer, "scaleX", 1f, 0f);
                    ObjectAnimator grow = ObjectAnimator.ofFloat(relativeLayoutContainer, "scaleX", 0f, 1f);
                    shrink.setDuration(450);
                    grow.setDuration(450);
                    shrink.setInterpolator(new DecelerateInterpolator());
                    grow.setInterpolator(new AccelerateDecelerateInterpolator());
                    // Switching state in onAnimationEnd makes the visibility change while the
                    // container is scaled to zero width, and grow starts only then, so the whole
                    // flip takes 900 ms.
                    shrink.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            showRedeemedState();
                            grow.start();
                        }
                    });
                    shrink.start();
                }else{
                    FenrozaApp.showToast(getContext(), "Something went wrong!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FenrozaApp.showToast(getContext(), "Something went wrong!");
            }
        });
    }

    /**
     * Logs the click, then opens the feedback screen with the feedback type extra set to
     * PAYMENT_ISSUE.
     */
    private void onNeedHelpClicked(View view) {
        FenrozaApp.logEvent("Clicked on Need Help");
        Intent feedbackIntent = new Intent(getContext(), UserFeedbackActivity.class);
        feedbackIntent.putExtra(UserFeedbackActivity.EXTRA_FEEDBACK_TYPE, "PAYMENT_ISSUE");
        getContext().startActivity(feedbackIntent);
    }

    /**
     * Shows the amount as plain decimal digits, so 150 appears as "150".
     */
    final void setAmountWon(int amount){
        textViewAmountEarned.setText(String.valueOf(amount));
    }

    /**
     * Only the text length is checked, and it must be exactly 10; an empty field shows "Enter
     * phone number" and "12345" shows "Phone number incorrect".
     */
    private void onParticipateClicked(View view) {
        if (editTextPhoneNumber.length() == 10) {
            // The number is captured at this tap, so the request sends this text even if the field
            // is edited while the dialog is open.
            final String number = editTextPhoneNumber.getText().toString();
            confirmationDialog = new ContactConfirmationDialog(getContext());
            confirmationDialog.textViewPhoneNumber.setText(number);
            // The dialog's OK only calls this listener; the dialog stays open until
            // submitPhoneNumber's success callback dismisses it.
            confirmationDialog.confirmListener = () -> submitPhoneNumber(number);
            confirmationDialog.show();
        } else {
            String message = editTextPhoneNumber.length() == 0 ? "Enter phone number" : "Phone number incorrect";
            FenrozaApp.showToast(getContext(), message);
        }
    }

    /**
     * On a pass, switches to the participate state, stores the number in AppPrefs and toasts a
     * non-empty success_message; otherwise toasts a non-empty error_message.
     */
    private void submitPhoneNumber(final String number){
        FenrozaApiClient.getApi().updatePaytmNumber(number, new Callback() {
            @Override
            public void success(Object result, Response response) {
                ApiResponse jsonObjectApiResponse = (ApiResponse) result;
                JsonObject body = jsonObjectApiResponse.getAsJsonObject();
                if(FenrozaApiClient.isPassResponse(jsonObjectApiResponse, response)){
                    showParticipateState();
                    AppPrefs.editor.putString("paytm_phone_number", number).commit();
                    if(body.has("success_message")) {
                        String message = body.getAsJsonPrimitive("success_message").getAsString();
                        if(!TextUtils.isEmpty(message)){
                            FenrozaApp.showToast(getContext(), message);
                        }
                    }
                }else{
                    if(body.has("error_message")) {
                        String message = body.getAsJsonPrimitive("error_message").getAsString();
                        if(!TextUtils.isEmpty(message)){
                            FenrozaApp.showToast(getContext(), message);
                        }
                    }
                }
                // Runs after both branches, so the dialog closes whether or not the server
                // accepted the number.
                confirmationDialog.dismiss();
            }
            @Override
            public void failure(RetrofitError error) {
                // A request failure only shows a toast and leaves the confirmation dialog open.
                FenrozaApp.showToast(getContext(), "Something went wrong!");

            }
        });
    }

    /**
     * Adds a view for each of the first 14 entries of array, so 3 entries give 3 views and 20 give
     * 14. Nothing is removed from the queue layout here, so a second call adds to what an earlier
     * call added.
     */
    public void setAwardedPeopleDetails(JsonArray array){
        awardedPeopleAdapter = new OnlineUserViewFactory(getContext(), 28);
        // At most 14 awarded users are shown
        for(int i=0; i<14; i++){
            if(i<array.size()){
                final User user = new User(array.get(i).getAsJsonObject());
                // The listener is set on the factory just before this user's view is requested,
                // and it opens the profile screen with that user's id under argUserID.
                awardedPeopleAdapter.clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ProfileActivity.class);
                        intent.putExtra("argUserID", user.id);
                        getContext().startActivity(intent);
                    }
                };
                overlappingQueueLayoutPeople.addQueuedView(awardedPeopleAdapter.getOrCreateView(getContext(), user));
            }
        }
    }

    public void setEarnedMoney(int amount){
        setAmountWon(amount);
    }

    public void setAwardedPeopleText(String text){
        textViewAwardedMessage.setText(TextFormatter.fromHtml(text));
    }

    public void setOfferMessageText(String text){
        textViewOfferMessage.setText(TextFormatter.fromHtml(text));
    }

    /**
     * The redeem flow also calls this with the server's status message, which then replaces any
     * text the host set.
     */
    public void setTransationStatusMessage(String message) {
        textViewRedeem.setText(message);
    }

    public void setOfferTerms(String url){
        if(url.equals("")){
            url = "https://referral.example/offer_terms/";
        }
        if(!url.startsWith("http://") && !url.startsWith("https://")){
            url = "http://" + url;
        }
        final String finalUrl = url;
        // Copying into finalUrl is needed because url is reassigned and a lambda can capture only
        // effectively final locals.
        OnClickListener onClickListener = v -> openTermsUrl(finalUrl, v);
        textViewTerms.setOnClickListener(onClickListener);
        textViewTerms2.setOnClickListener(onClickListener);
    }

    private void openTermsUrl(String url, View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(i);
    }

    /**
     * Public entry for setReferralCount; call it after num_referrals is stored, since the count is
     * read at call time.
     */
    public void setOfferThresold(int num_referrals_needed) {
        setReferralCount(num_referrals_needed);
    }

    public void setExpiryDate(String expiryDate) {
        textViewOfferExpiry.setText(expiryDate);
    }

    public void setParticipationMessage(String message) {
        textViewParticipationMessage.setText(message);
    }

    public void setOfferTitle(String title) {
        textViewOfferTitle.setText(title);
    }

    /**
     * The participate input layout is made INVISIBLE, so it keeps its space, while the
     * referral-count layout is shown.
     */
    public final void showParticipateState() {
        cardViewDefault.setVisibility(GONE);
        CardViewRedeemed.setVisibility(GONE);
        cardViewParticipate.setVisibility(VISIBLE);
        constraintLayoutParticipate.setVisibility(INVISIBLE);
        constraintLayoutReferralCount.setVisibility(VISIBLE);
        textViewOfferTitle.setVisibility(VISIBLE);
    }

    /**
     * Sets the same sub-layouts and title as showParticipateState but shows the redeemed card
     * instead; no method here makes the default card visible again.
     */
    public final void showRedeemedState() {
        cardViewDefault.setVisibility(GONE);
        cardViewParticipate.setVisibility(GONE);
        CardViewRedeemed.setVisibility(VISIBLE);
        textViewOfferTitle.setVisibility(VISIBLE);
        constraintLayoutParticipate.setVisibility(INVISIBLE);
        constraintLayoutReferralCount.setVisibility(VISIBLE);
    }
}
