/*
 * Runs the invite screen. onCreateView inflates and binds the layout, and onViewCreated then does
 * four things: it wires the share buttons, shows a one-time animated callout, loads a native ad,
 * and fetches referral-offer details. The offer fields are cached in AppPrefs and then read back
 * to decide which ReferralView card appears. Sharing to WhatsApp goes through shareToWhatsApp,
 * which needs the write-storage permission and attaches a bundled GIF that createInviteImageUri
 * copies to external storage. onRequestPermissionsResult retries the share once that permission is
 * granted. Because AppPrefs is written only for keys present in a response, values cached by
 * earlier visits fill any field the latest response leaves out.
 */
package com.fenroza.app.features.invite;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.Manifest;
import android.animation.LayoutTransition;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.widget.ShareDialog;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.fragment.BaseFragment;
import com.fenroza.app.features.ads.BannerAdView;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.referral.ReferralView;
import com.makefriends.status.video.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment screen whose views are bound by ButterKnife and whose offer state lives in AppPrefs
 * rather than in fields.
 */
public class NewInviteFragment extends BaseFragment {
    /**
     * Request code shared by requestWritePermission and onRequestPermissionsResult, so the
     * permission result can be matched to the share that asked for it.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3012;

    @BindView(R.id.whatsap_share)
    RelativeLayout whatsappShare;
    @BindView(R.id.facebook_share)
    RelativeLayout facebookShare;
    @BindView(R.id.imageView_back)
    ImageView backIcon;
    @BindView(R.id.earned_money)
    TextView earnedMoney;
    @BindView(R.id.adView)
    BannerAdView bannerAdView;
    @BindView(R.id.unlock_special_bonus_container)
    LinearLayout specialBonusContainer;
    @BindView(R.id.whatsapp_invite_count)
    TextView inviteWhatsappCount;
    @BindView(R.id.facebook_invite_count)
    TextView inviteFacebookCount;
    @BindView(R.id.framelayout_callout)
    FrameLayout frameLayoutIntroCallout;
    @BindView(R.id.relativeLayout_callout_container)
    RelativeLayout relativeLayoutCalloutContainer;
    @BindView(R.id.callout_description)
    TextView textViewCalloutDescription;
    @BindView(R.id.callout_title)
    TextView textViewCalloutTitle;
    @BindView(R.id.callout_cross_icon)
    ImageView imageViewIntroCalloutCloseIcon;
    @BindView(R.id.referralview)
    ReferralView referralView;
    @BindView(R.id.text_invite_earn_money)
    TextView textViewInviteMessage;
    @BindView(R.id.textview_dummy_offer_1)
    TextView textViewDummyOffer1;
    @BindView(R.id.textview_dummy_offer_2)
    TextView textViewDummyOffer2;
    @BindView(R.id.imageViewDummyOfferCard1)
    ImageView imageViewDummyOfferCard1;
    @BindView(R.id.imageViewDummyOfferCard2)
    ImageView imageViewDummyOfferCard2;
    @BindView(R.id.native_banner_ad_view)
    NativeBannerAdView nativeBannerAdView;
    @BindView(R.id.native_banner_ad_view_temp)
    NativeBannerAdView nativeBannerAdViewTemp;
    /**
     * Created only when the callout is due, so it stays null on later visits; the close-icon
     * listener checks for that.
     */
    private TranslateAnimation calloutAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        View view = inflater.inflate(R.layout.new_invite_screen, parent, false);
        // Must run before onViewCreated, since every bound field used there is null until this
        // call fills it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The default of true shows the callout on the first visit, and the flag is cleared right
        // away (before the 5 s delay), so the callout appears at most once even if the user leaves
        // early.
        if (AppPrefs.getPreferences().getBoolean("show_invite_cash_earned_callout", true)) {
            // All four coordinate types are 0 (Animation.ABSOLUTE), so only Y moves, from 20 px
            // above the resting position down to it.
            calloutAnimation = new TranslateAnimation(0, 0,
                    0, 0, 0, -20, 0, 0);
             AppPrefs.editor.putBoolean("show_invite_cash_earned_callout", false).commit();
            textViewCalloutDescription.setText(getString(R.string.tooltip_text_adda_cash_invite));
            TypefaceHelper.applyFont(getContext(), textViewCalloutTitle, "LATO_BLACK");
            TypefaceHelper.applyFont(getContext(), textViewCalloutDescription, "LATO_BOLD");
            // Dismisses the callout on tap; frameLayoutIntroCallout is checked because bound
            // fields are nulled once the binding is cleared.
            imageViewIntroCalloutCloseIcon.setOnClickListener(view1 -> {
              if  (calloutAnimation != null) {
                calloutAnimation.cancel();
              }
              if (frameLayoutIntroCallout != null) {
                  frameLayoutIntroCallout.setVisibility(View.GONE);
              }
            });


            // A Handler built on the main thread posts to the main looper, so this block runs on
            // the UI thread 5000 ms after the view is created.
            new Handler().postDelayed(() -> {
                // Tapping anywhere on the callout container also hides it, without cancelling the
                // animation.
                relativeLayoutCalloutContainer.setOnClickListener(view12 -> frameLayoutIntroCallout.setVisibility(View.GONE));
                frameLayoutIntroCallout.setVisibility(View.VISIBLE);
                calloutAnimation.setDuration(500);
                // Six repeats in REVERSE mode give 7 passes of 500 ms, 3.5 s in all; pass 7 runs
                // forward, so the callout settles at its resting position.
                calloutAnimation.setRepeatCount(6);
                calloutAnimation.setRepeatMode(Animation.REVERSE);
                calloutAnimation.setInterpolator(new DecelerateInterpolator());
                // setAnimation attaches the animation to the view, and start() on the next step
                // begins it on the next draw.
                frameLayoutIntroCallout.setAnimation(calloutAnimation);
                calloutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                calloutAnimation.start();
                // Also clears the daily callout flag; the invite flag read above was already
                // cleared before the delay.
                AppPrefs.editor.putBoolean("show_daily_cash_earned_callout", false).commit();
            }, 5000);
        }
        TypefaceHelper.applyFont(getContext(), textViewDummyOffer1, "LATO_BOLD");
        TypefaceHelper.applyFont(getContext(), textViewDummyOffer2, "LATO_BOLD");
        // The per-channel invite counts are always hidden on this screen.
        inviteWhatsappCount.setVisibility(View.GONE);
        inviteFacebookCount.setVisibility(View.GONE);
        ImageUtils.loadResourceInto(getContext(), R.drawable.bg_dummy_offer_2, imageViewDummyOfferCard1);
        ImageUtils.loadResourceInto(getContext(), R.drawable.bg_dummy_offer_1, imageViewDummyOfferCard2);
        whatsappShare.setOnClickListener(view1 -> {
            shareToWhatsApp();
            FenrozaApp.logEvent("Clicked on Invite Friends (Whatsapp)");
        });

        facebookShare.setOnClickListener(view1 -> {
            // Uri.encode escapes the nickname so spaces or '&' in it cannot break the query
            // string; "Adda" is used when no nickname is saved.
            String referralLink = "https://invite.example?utm_source=" + Uri.encode(AppPrefs.getPreferences().getString("nick_name", "Adda")) + "&utm_medium=Referral";
            // The link goes to the Facebook share dialog; no image or storage permission is needed
            // on this path.
            ShareHelper.shareLink(new ShareDialog(getActivity()), referralLink);
            FenrozaApp.logEvent("Clicked on Invite Friends (FB)");
        });

        // Finishes the whole hosting activity rather than popping this fragment.
        backIcon.setOnClickListener(view12 -> getActivity().finish());


        // Behaves the same as the WhatsApp button; only the logged event name differs.
        specialBonusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsApp();
                FenrozaApp.logEvent("Clicked on Special Bonus card.");
            }
        });


        // Shows the cached total as a plain number, with no currency formatting.
        earnedMoney.setText(String.valueOf(AppPrefs.getTotalAddaCash()));

        earnedMoney.setOnClickListener(view1 -> {
            Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.tooltip_text_adda_cash_invite), Toast.LENGTH_LONG);
            // Looks up a framework dimension id by name; the app's Resources can then read its
            // pixel size because framework ids resolve through any Resources instance.
            int yOffset = Resources.getSystem().getIdentifier("toast_y_offset", "dimen", "android");
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(yOffset));
            toast.show();
        });

        // Retrofit 1 delivers success and failure on the main thread, so both callbacks update
        // views directly.
        FenrozaApiClient.getApi().getReferralOfferDetails(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // Offer fields are cached only when the response passes this check; otherwise the
                // offer is only marked inactive.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {

                    JsonObject jsonResponse = apiResponse.getAsJsonObject();
                    // The offer counts as active only when offer_status is exactly "ACTIVE"
                    // (case-sensitive); a missing key or any other value stores false.
                    if (jsonResponse.has("offer_status") && jsonResponse.get("offer_status").getAsString().equals("ACTIVE")) {
                        AppPrefs.editor.putBoolean("offer_status", true).commit();
                    } else {
                        AppPrefs.editor.putBoolean("offer_status", false).commit();
                    }
                    // Each field below is written only when its key is present, so an absent key
                    // keeps whatever value an earlier response cached.
                    if (jsonResponse.has("offer_text")) {
                        String title = jsonResponse.get("offer_text").getAsString();
                        AppPrefs.editor.putString("offer_text", title).commit();
                    }
                    if (jsonResponse.has("offer_details_message")) {
                        String offerMessage = jsonResponse.get("offer_details_message").getAsString();
                        AppPrefs.editor.putString("offer_details_message", offerMessage).commit();
                    }
                    if (jsonResponse.has("reward_message")) {
                        String rewardMessage = jsonResponse.get("reward_message").getAsString();
                        AppPrefs.editor.putString("reward_message", rewardMessage).commit();
                    }
                    if (jsonResponse.has("expiry_date")) {
                        String expiryDateMessage = jsonResponse.get("expiry_date").getAsString();
                        AppPrefs.editor.putString("expiry_date", expiryDateMessage).commit();
                    }
                    if (jsonResponse.has("offer_type")) {
                        String offerType = jsonResponse.get("offer_type").getAsString();
                        AppPrefs.editor.putString("offer_type", offerType).commit();
                    }
                    if (jsonResponse.has("offer_transaction_status")) {
                        String transactionType = jsonResponse.get("offer_transaction_status").getAsString();
                        AppPrefs.editor.putString("offer_transaction_status", transactionType).commit();
                        // TextUtils.equals handles null; only "NONE" means not redeemed, so any
                        // other status string, for example "PENDING", sets offer_redeemed to true.
                        if (TextUtils.equals(transactionType, "NONE")) {
                            AppPrefs.editor.putBoolean("offer_redeemed", false).commit();
                        } else {
                            AppPrefs.editor.putBoolean("offer_redeemed", true).commit();
                        }
                    }
                    if (jsonResponse.has("num_referrals")) {
                        int refferralCount = jsonResponse.get("num_referrals").getAsInt();
                        AppPrefs.editor.putInt("num_referrals", refferralCount).commit();
                    }
                    if (jsonResponse.has("paytm_phone_number")) {
                        String phoneNumber = jsonResponse.get("paytm_phone_number").getAsString();
                        AppPrefs.editor.putString("paytm_phone_number", phoneNumber).commit();
                    }
                    if (jsonResponse.has("offer_transaction_status_message")) {
                        String transactionMessage = jsonResponse.get("offer_transaction_status_message").getAsString();
                        AppPrefs.editor.putString("offer_transaction_status_message", transactionMessage).commit();
                    }
                    if (jsonResponse.has("reward_money")) {
                        String rewardMoney = jsonResponse.get("reward_money").getAsString();
                        AppPrefs.editor.putString("reward_money", rewardMoney).commit();
                    }
                    if (jsonResponse.has("offer_unlock_threshold")) {
                        int thresold = jsonResponse.get("offer_unlock_threshold").getAsInt();
                        AppPrefs.editor.putInt("offer_unlock_threshold", thresold).commit();
                    }
                    if (jsonResponse.has("offer_terms")) {
                        String offerTerms = jsonResponse.get("offer_terms").getAsString();
                        AppPrefs.editor.putString("offer_terms", offerTerms).commit();
                    }
                    if (jsonResponse.has("amount")) {
                        int amount = jsonResponse.get("amount").getAsInt();
                        AppPrefs.editor.putInt("amount", amount).commit();
                    }
                    if (jsonResponse.has("total_redeemed_users")) {
                        int totalRedeemedGroups = jsonResponse.get("total_redeemed_users").getAsInt();
                        AppPrefs.editor.putInt("total_redeemed_users", totalRedeemedGroups).commit();
                    }


                } else {
                    // A response that does not pass clears the active flag, so the default card is
                    // shown below.
                    AppPrefs.editor.putBoolean("offer_status", false).commit();
                }
                // redeemed_users is read from the body whether or not the pass check succeeded;
                // when the key is absent the array stays empty and the awarded-people details are
                // not set.
                JsonArray jsonArray = new JsonArray();
                JsonObject jsonObject = apiResponse.getAsJsonObject();
                if (jsonObject.has("redeemed_users")) {
                    jsonArray.addAll(jsonObject.get("redeemed_users").getAsJsonArray());

                }

                // The choice of card reads the values back from AppPrefs rather than from the
                // response, so fields omitted this time fall back to cached ones.
                if (AppPrefs.getPreferences().getBoolean("offer_status", false)) {
                    textViewInviteMessage.setVisibility(View.GONE);
                    // A saved phone number picks between ReferralView's redeemed and participate
                    // states; with none saved, the participate card is laid out by hand instead.
                    if (!Objects.equals(AppPrefs.getPreferences().getString("paytm_phone_number", ""), "")) {
                        if (AppPrefs.getPreferences().getBoolean("offer_redeemed", false)) {
                            referralView.showRedeemedState();
                        } else {
                            referralView.showParticipateState();
                        }
                    } else {
                        referralView.cardViewDefault.setVisibility(View.GONE);
                        referralView.cardViewParticipate.setVisibility(View.VISIBLE);
                        referralView.constraintLayoutParticipate.setVisibility(View.VISIBLE);
                        referralView.textViewOfferTitle.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the space of the referral count, so the
                        // participate layout keeps its size.
                        referralView.constraintLayoutReferralCount.setVisibility(View.INVISIBLE);
                        referralView.CardViewRedeemed.setVisibility(View.GONE);
                    }
                    referralView.setOfferTitle(AppPrefs.getPreferences().getString("offer_text", ""));
                    referralView.setOfferMessageText(AppPrefs.getPreferences().getString("offer_details_message", ""));
                    referralView.setParticipationMessage(AppPrefs.getPreferences().getString("reward_message", ""));
                    referralView.setExpiryDate("Offer ends on " + AppPrefs.getPreferences().getString("expiry_date", ""));
                    // 25 is the fallback threshold when no response has ever cached
                    // offer_unlock_threshold.
                    referralView.setOfferThresold(AppPrefs.getPreferences().getInt("offer_unlock_threshold", 25));
                    referralView.setOfferTerms(AppPrefs.getPreferences().getString("offer_terms", ""));
                    referralView.setTransationStatusMessage(AppPrefs.getPreferences().getString("offer_transaction_status_message", ""));
                    referralView.setEarnedMoney(AppPrefs.getPreferences().getInt("amount", 0));
                    // The count is prefixed to a string carrying HTML markup; for example, 12
                    // users gives "12 have already won a total <br>of <b>…".
                    String totalMessage = AppPrefs.getPreferences().getInt("total_redeemed_users", 0) + " have already won a total <br>of <b>₹1,00,000+</b>";
                    referralView.setAwardedPeopleText(totalMessage);
                    if (jsonArray.size() > 0) {
                        referralView.setAwardedPeopleDetails(jsonArray);
                    }
                } else {
                    // The inactive offer shows the default card and the plain invite message, and
                    // hides the participate and redeemed cards.
                    referralView.cardViewDefault.setVisibility(View.VISIBLE);
                    referralView.cardViewParticipate.setVisibility(View.GONE);
                    referralView.textViewOfferTitle.setVisibility(View.GONE);
                    referralView.CardViewRedeemed.setVisibility(View.GONE);
                    textViewInviteMessage.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void failure(RetrofitError error) {
                // The active flag is forced to false first, so the read just below returns false
                // and the default-card branch runs.
                AppPrefs.editor.putBoolean("offer_status", false).commit();
                // Stays empty on this path because there is no response body to read redeemed
                // users from.
                JsonArray jsonArray = new JsonArray();
                if (AppPrefs.getPreferences().getBoolean("offer_status", false)) {
                    textViewInviteMessage.setVisibility(View.GONE);
                    if (!Objects.equals(AppPrefs.getPreferences().getString("paytm_phone_number", ""), "")) {
                        if (AppPrefs.getPreferences().getBoolean("offer_redeemed", false)) {
                            referralView.showRedeemedState();
                        } else {
                            referralView.showParticipateState();
                        }
                    } else {
                        referralView.cardViewDefault.setVisibility(View.GONE);
                        referralView.cardViewParticipate.setVisibility(View.VISIBLE);
                        referralView.constraintLayoutParticipate.setVisibility(View.VISIBLE);
                        referralView.textViewOfferTitle.setVisibility(View.VISIBLE);
                        referralView.constraintLayoutReferralCount.setVisibility(View.INVISIBLE);
                        referralView.CardViewRedeemed.setVisibility(View.GONE);
                    }
                    referralView.setOfferTitle(AppPrefs.getPreferences().getString("offer_text", ""));
                    referralView.setOfferMessageText(AppPrefs.getPreferences().getString("offer_details_message", ""));
                    referralView.setParticipationMessage(AppPrefs.getPreferences().getString("reward_message", ""));
                    referralView.setExpiryDate("Offer ends on " + AppPrefs.getPreferences().getString("expiry_date", ""));
                    referralView.setOfferThresold(AppPrefs.getPreferences().getInt("offer_unlock_threshold",25));
                    referralView.setOfferTerms(AppPrefs.getPreferences().getString("offer_terms", ""));
                    referralView.setTransationStatusMessage(AppPrefs.getPreferences().getString("offer_transaction_status_message", ""));
                    referralView.setEarnedMoney(AppPrefs.getPreferences().getInt("amount", 0));
                    String totalMessage = AppPrefs.getPreferences().getInt("total_redeemed_users", 0) + " have already won a total <br>of <b>₹1,00,000+</b>";
                    referralView.setAwardedPeopleText(totalMessage);
                    if (jsonArray.size() > 0) {
                        referralView.setAwardedPeopleDetails(jsonArray);
                    }
                } else {
                    referralView.cardViewDefault.setVisibility(View.VISIBLE);
                    referralView.cardViewParticipate.setVisibility(View.GONE);
                    referralView.textViewOfferTitle.setVisibility(View.GONE);
                    referralView.CardViewRedeemed.setVisibility(View.GONE);
                    textViewInviteMessage.setVisibility(View.VISIBLE);
                }

            }
        });
        // Loads the native banner with this screen's ad layout, the ad unit id from resources, and
        // a placement label.
        nativeBannerAdView.load(R.layout.invite_native_ad_view, getResources().getString(R.string.native_banner_ad_unit_invite), "Group Chat Screen");
        ((ViewGroup) view).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    /**
     * Sends the invite GIF and a store link to WhatsApp, provided the write-storage permission is
     * already held.
     */
    private void shareToWhatsApp() {
        try {
            // The permission is needed because the GIF is written to external storage before it is
            // shared.
            boolean hasStoragePermission = ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasStoragePermission) {
                requestWritePermission();
            }

            // Without the permission the method asks for it and returns here; the share is retried
            // from onRequestPermissionsResult once it is granted.
            if (!hasStoragePermission) {
                requestWritePermission();
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Restricting the intent to WhatsApp's package means that if WhatsApp is absent,
            // startActivity throws ActivityNotFoundException, which the catch below turns into a
            // toast.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getResources().getString(R.string.app_name));
            // Lets the file:// URI of the copied image be handed to another app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // Installing an empty VM policy replaces the current one for the whole process, and it
            // stays in effect after this share.
            StrictMode.setVmPolicy(builder.build());
            // createInviteImageUri returns null if the copy fails, in which case the intent
            // carries no image stream.
            intent.putExtra(Intent.EXTRA_STREAM, createInviteImageUri());
            intent.setType("image/*");
            // The referrer is pre-escaped, %3D being '=' and %26 being '&', so the store receives
            // utm_source=<nickname>&utm_medium=Referral as one referrer value.
            String shareMessage = "Join Adda within 24 hours and participate in Valentines Day offer to win up to ₹1000 PayTM cash. Adda is the best #MadeInIndia app for Desi GIFs, stickers & new Whatsapp status. https://play.google.com/store/apps/details?id=com.makefriends.status.video&referrer=" +
                    "utm_source%3D" + AppPrefs.getPreferences().getString("nick_name", "Adda") + "%26utm_medium%3DReferral";
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            try {
                // Other failures from startActivity are printed and otherwise ignored.
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                FenrozaApp.showToast(getContext(), R.string.whatsap_not_installed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Receives results of requests made through this fragment's requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty grantResults array means the request was interrupted, and that case is
                // treated as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission now holds, so this call passes the check and goes on to build
                    // the intent.
                    shareToWhatsApp();
                }
                break;
        }
    }

    /**
     * Uses the fragment's requestPermissions rather than the activity's, so the result is routed
     * back to this fragment's onRequestPermissionsResult.
     */
    private void requestWritePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    private Uri createInviteImageUri() {
        // Copy File
        try {
            String inviteDirPath = Environment.getExternalStorageDirectory() + "/adda/invite/";
            File fileParentDir = new File(inviteDirPath);
            // mkdirs returns false when the folder already exists, and its result is not checked;
            // a real failure shows up when the file is opened and leads to the null return.
            fileParentDir.mkdirs();

            String INVITE_IMAGE_NAME = "invite_image.gif";
            File file = new File(fileParentDir, INVITE_IMAGE_NAME);

            Resources resources = getContext().getResources();

            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + resources.getResourcePackageName(R.drawable.invite_gif)
                    + '/' + resources.getResourceTypeName(R.drawable.invite_gif)
                    + '/' + resources.getResourceEntryName(R.drawable.invite_gif));
            try (InputStream input = getContext().getContentResolver().openInputStream(uri);
                 BufferedInputStream bis = new BufferedInputStream(input)) {

                // The whole GIF is read one byte at a time into memory and then written in a
                // single call.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int read;

                while ((read = bis.read()) != -1) {
                    buffer.write(read);
                }
                // A plain FileOutputStream truncates any earlier copy, so each share overwrites
                // the same file.
                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(buffer.toByteArray());
                    output.flush();
                }
            }

            Uri inviteUri = Uri.fromFile(file);
            return inviteUri;
        } catch (Exception e) {
            return null;
        }
    }
}
