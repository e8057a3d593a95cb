/*
 * Builds the settings screen and reacts to its rows. onCreate inflates and binds the layout,
 * styles text, fills language, location and adult-content state from stored preferences, decides
 * which optional rows show, and loads two native banners. Most taps reach onClick, which matches
 * the tapped view against bound fields to open screens, start billing or change preferences. The
 * App Language dialog's three listeners share selectedLanguageChoice with this activity. The
 * adult-content toggle writes its preference before the server call and restores it if the call
 * fails.
 */
package com.fenroza.app.features.userprofile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.AddaBillingManager;
import com.fenroza.app.AdsManager;
import com.fenroza.app.ApiResponse;
import android.support.v7.app.AlertDialog;
import com.fenroza.app.AppPrefs;
import android.support.v4.content.ContextCompat;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.ShareHelper;
import com.fenroza.app.SignOutDialog;
import com.fenroza.app.StickerPackManager;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.common.activity.UserFeedbackActivity;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.fenroza.app.features.onboarding.CollectLocationActivity;
import com.fenroza.app.features.sticker.StickerPackActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for most rows, so one onClick tells them apart by view reference; the
 * location row and, once onCreate ends, the remove-ads row use their own listeners.
 */
public class SettingsActivity extends MainActivity implements View.OnClickListener {

    @BindView(R.id.imageView_back)
    ImageView imageViewBack;

    @BindView(R.id.imageView_share)
    ImageView imageViewShare;

    @BindView(R.id.textView_settings_title)
    TextView textViewSettingsTitle;

    @BindView(R.id.textView_change_langauge)
    TextView textViewYourLanguage;

    @BindView(R.id.textView_app_language)
    TextView textViewAppLanguage;

    @BindView(R.id.textView_invite_friends)
    TextView textViewInviteFriends;

    @BindView(R.id.ll_change_location)
    LinearLayout locationContainer;

    @BindView(R.id.textView_selected_change_location)
    TextView currentLocation;

    @BindView(R.id.textView_share_feedback)
    TextView textViewShareFeedback;

    @BindView(R.id.textView_privacy_policy)
    TextView textViewPrivacyPolicy;

    @BindView(R.id.textView_terms_of_use)
    TextView textViewTermsOfUse;

    @BindView(R.id.textView_sign_out)
    TextView textViewDeactivateAccount;

    @BindView(R.id.textView_copyright_text)
    TextView textViewCopyrightText;

    @BindView(R.id.ll_change_langauge)
    LinearLayout ll_YourLanguage;

    @BindView(R.id.ll_app_language)
    LinearLayout ll_AppLanguage;

    @BindView(R.id.ll_adult_content)
    LinearLayout ll_adultContent;

    @BindView(R.id.ll_invite_friends)
    LinearLayout ll_InviteFriends;

    @BindView(R.id.ll_share_feedback)
    LinearLayout ll_ShareFeedback;

    @BindView(R.id.ll_privacy_policy)
    LinearLayout ll_PrivacyPolicy;

    @BindView(R.id.ll_terms_of_use)
    LinearLayout ll_TermsOfUse;

    @BindView(R.id.ll_sign_out)
    LinearLayout ll_DeactivateAccount;

    @BindView(R.id.ll_copyright_text)
    LinearLayout ll_CopyrightText;

    @BindView(R.id.ll_issue_related_to_payment)
    LinearLayout ll_PaymentIssue;

    @BindView(R.id.ll_remove_ads)
    LinearLayout ll_RemoveAds;

    @BindView(R.id.ll_manage_stickers)
    LinearLayout ll_ManageStickers;

    @BindView(R.id.textView_selected_change_langauge)
    TextView textViewSelectedYourLanguage;

    @BindView(R.id.textView_selected_app_language)
    TextView textViewSelectedAppLanguage;

    @BindView(R.id.adult_content_checkbox)
    ImageView adultContentCheckBox;

    @BindView(R.id.textView_adult_content)
    TextView adultContentTextView;

    @BindView(R.id.textView_issue_related_to_payment)
    TextView textviewPaymentIssue;

    @BindView(R.id.textView_remove_ads)
    TextView textviewRemoveAds;

    @BindView(R.id.textView_manage_stickers)
    TextView textviewManageStickers;

    /**
     * Only the header banner is bound here; the second banner, with id adView, is looked up by
     * hand in onCreate.
     */
    @BindView(R.id.adView_header)
    NativeBannerAdView nativeBannerAdViewHeader;


    /**
     * Static helper for the remove-ads row's lambda; it hands the context to AddaBillingManager to
     * start the remove-ads purchase.
     */
    private static void openRemoveAds(Context context, final View view) {
        AddaBillingManager.purchaseRemoveAds(context);
    }

    /**
     * Row chosen in the App Language dialog: -1 before the dialog first opens, then 0 for English
     * or 1 for the user's language. LanguageChoiceListener writes it on each tap and
     * ConfirmLanguageListener reads it on OK, which is why it is not private.
     */
    int selectedLanguageChoice = -1;

    /**
     * Read from preferences in onCreate to draw the checkbox; the toggle in onClick reads the
     * preference again instead of this field.
     */
    boolean adultContentEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, which looks views up in the content
        // view.
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);

        // Bold goes to the title and both selected-language values, regular to the row labels.
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        // Set default font family
        textViewSettingsTitle.setTypeface(fontBold);
        textViewYourLanguage.setTypeface(fontRegular);
        textViewAppLanguage.setTypeface(fontRegular);
        textViewInviteFriends.setTypeface(fontRegular);
        textViewShareFeedback.setTypeface(fontRegular);
        textViewPrivacyPolicy.setTypeface(fontRegular);
        textViewTermsOfUse.setTypeface(fontRegular);
        textViewDeactivateAccount.setTypeface(fontRegular);
        adultContentTextView.setTypeface(fontRegular);
        textviewPaymentIssue.setTypeface(fontRegular);
        textviewRemoveAds.setTypeface(fontRegular);
        textviewManageStickers.setTypeface(fontRegular);
        textViewSelectedYourLanguage.setTypeface(fontBold);
        textViewSelectedAppLanguage.setTypeface(fontBold);

        imageViewBack.setOnClickListener(this);
        imageViewShare.setOnClickListener(this);

        // Falls back to false when the key is absent, giving the unchecked icon.
        adultContentEnabled = AppPrefs.getPreferences().getBoolean("KEY_ADULT_CONTENT_MODE", false);
        setAdultContentIcon(adultContentEnabled);

        ll_YourLanguage.setOnClickListener(this);
        ll_AppLanguage.setOnClickListener(this);
        ll_adultContent.setOnClickListener(this);
        ll_InviteFriends.setOnClickListener(this);
        ll_ShareFeedback.setOnClickListener(this);
        ll_PrivacyPolicy.setOnClickListener(this);
        ll_TermsOfUse.setOnClickListener(this);
        ll_DeactivateAccount.setOnClickListener(this);
        ll_CopyrightText.setOnClickListener(this);
        ll_PaymentIssue.setOnClickListener(this);
        ll_RemoveAds.setOnClickListener(this);
        ll_ManageStickers.setOnClickListener(this);

        // The location row has its own listener; it opens CollectLocationActivity with the boolean
        // extra "location" set to true.
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, CollectLocationActivity.class);
                intent.putExtra("location", true);
                startActivity(intent);
            }
        });



        // Shows the stored native name of the user's language, or an empty label when none was
        // saved.
        String nativeLanguageText = AppPrefs.getPreferences().getString("selected_language_native_text", "");
        textViewSelectedYourLanguage.setText(nativeLanguageText);
        showAppLanguage();
        // With no stored location the value text is set GONE rather than showing an empty string.
        if (AppPrefs.getPreferences().getString("location", "").isEmpty()) {
            currentLocation.setVisibility(View.GONE);
        } else {
            currentLocation.setText(AppPrefs.getPreferences().getString("location", ""));
        }
        int numOfRef = AppPrefs.getPreferences().getInt("num_referrals", 0);
        // The payment-issue row is made visible only at 25 referrals or more: 25 shows it, while
        // 24 skips the call and the layout's own visibility stays.
        if (numOfRef >= 25) {
            ll_PaymentIssue.setVisibility(View.VISIBLE);
        }

        // init must run before getStickerPacks is read; the manage-stickers row appears once at
        // least one pack exists.
        StickerPackManager.init(this);
        if (StickerPackManager.getStickerPacks().size() > 0) {
            ll_ManageStickers.setVisibility(View.VISIBLE);
        }

        // This banner has no bound field, so it is fetched by id and cast; each load gets an ad
        // unit id from string resources and a screen label.
        NativeBannerAdView nativeBannerAdViewLayout = (NativeBannerAdView) findViewById(R.id.adView);
        nativeBannerAdViewLayout.load(getResources().getString(R.string.native_banner_ad_unit_setting), null, "Setting Screen");
        nativeBannerAdViewHeader.load(getResources().getString(R.string.native_banner_ad_unit_setting_header), null, "Setting Screen Header");

        if (!AdsManager.isAdsDisabled()) {
            ll_RemoveAds.setVisibility(View.VISIBLE);
        } else {
            ll_RemoveAds.setVisibility(View.GONE);
        }
        // A view keeps one click listener, so this lambda replaces the one set to this activity
        // earlier in onCreate and remove-ads taps go to openRemoveAds.
        ll_RemoveAds.setOnClickListener(v -> SettingsActivity.openRemoveAds(SettingsActivity.this, v));

    }

    /**
     * AddaBillingManager sees every activity result first; only results it reports as not handled
     * go on to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!AddaBillingManager.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        // Rows are matched by reference against the bound fields, so a tapped view that is none of
        // them does nothing.
        if (v == imageViewBack) {
            finish();
        } else if (v == imageViewShare) {
            ShareHelper.shareApp(this);
        } else if (v == ll_YourLanguage) {
            openLanguagePicker("Setting Screen");
        } else if (v == ll_AppLanguage) {
            final String nativeLanguageLabel;
            String appLanguageCode;
            String languageCode;
            String selectedLanguageEnglishText;
            String selectedLanguageNativeText;
            // app_language_code holds the code last stored by ConfirmLanguageListener;
            // language_code is the code handed to it for the non-English row.
            appLanguageCode = AppPrefs.getPreferences().getString("app_language_code", "");
            languageCode = AppPrefs.getPreferences().getString("language_code", "");
            selectedLanguageEnglishText = AppPrefs.getPreferences().getString("selected_language_english_text", "");
            selectedLanguageNativeText = AppPrefs.getPreferences().getString("selected_language_native_text", "");

            // Builds the second row's text, e.g. English text "Spanish" and native text "Español"
            // give "Spanish (Español)".
            nativeLanguageLabel = selectedLanguageEnglishText + " (" + selectedLanguageNativeText + ")";
            // Row order matters: ConfirmLanguageListener maps index 0 to "en" and any other index
            // to languageCode.
            String[] languageOptions = new String[]{getResources().getString(R.string.app_language_english), nativeLanguageLabel};

            // Preselects the user's language when the stored app language already equals it, else
            // English; e.g. app "en" with language "es" gives 0.
            if (appLanguageCode.equals(languageCode)) {
                selectedLanguageChoice = 1;
            } else {
                selectedLanguageChoice = 0;
            }

            // The title is a plain TextView with black 20sp text; setPaddingRelative takes pixels,
            // so the 80 and 40 offsets change in size with screen density.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SettingsDialogTheme);
            TextView titleView = new TextView(this);
            titleView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            titleView.setPaddingRelative(80, 40, 0, 0);
            titleView.setText(getResources().getString(R.string.app_language_dialog_title));
            builder.setCustomTitle(titleView);
            // Single choice list: English or the user's selected language
            builder.setSingleChoiceItems(languageOptions, selectedLanguageChoice, new LanguageChoiceListener(this));
            // Cancel only dismisses and logs; selectedLanguageChoice is reset above each time the
            // dialog is built.
            builder.setNegativeButton(getResources().getString(R.string.settings_dialog_cancel), new CancelLanguageListener(this));
            // languageCode is captured now, so OK applies the code read when the dialog was built.
            builder.setPositiveButton(getResources().getString(R.string.settings_dialog_ok),
                    new ConfirmLanguageListener(this, languageCode));
            builder.create().show();
        } else if (v == ll_adultContent) {
            // State comes from preferences, and the icon changes before saveAdultContentMode
            // starts its request, so the tap shows at once.
            boolean isEnabled = AppPrefs.getPreferences().getBoolean("KEY_ADULT_CONTENT_MODE", false);
            FenrozaApp.logEvent("Clicked on Adult Content CheckBox Settings");
            if (isEnabled) {
                setAdultContentIcon(false);
                saveAdultContentMode(false);
                return;
            } else {
                setAdultContentIcon(true);
                saveAdultContentMode(true);
            }
        } else if (v == ll_InviteFriends) {
            ShareHelper.shareApp(this);
            FenrozaApp.logEvent("Invited Friends from Settings");
        } else if (v == ll_ShareFeedback) {
            FenrozaApp.logEvent("Clicked on Share Feedback");
            // One UserFeedbackActivity serves both the feedback and payment-issue rows; the
            // EXTRA_FEEDBACK_TYPE string tells them apart.
            Intent intent = new Intent(getBaseContext(), UserFeedbackActivity.class);
            intent.putExtra(UserFeedbackActivity.EXTRA_FEEDBACK_TYPE, "FEEDBACK_INTENT");
            startActivity(intent);
        } else if (v == ll_PrivacyPolicy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/api/privacy/")));
        } else if (v == ll_TermsOfUse) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/api/terms/")));
        } else if (v == ll_DeactivateAccount) {
            SignOutDialog globalsFialog = new SignOutDialog(this);
            globalsFialog.show();
            FenrozaApp.logEvent("Clicked on Sign out");
        } else if (v == ll_CopyrightText) {
            // No action for the copyright row
        } else if (v == ll_PaymentIssue) {
            FenrozaApp.logEvent("Clicked on Payment Issue");
            Intent intent = new Intent(getBaseContext(), UserFeedbackActivity.class);
            intent.putExtra(UserFeedbackActivity.EXTRA_FEEDBACK_TYPE, "PAYMENT_ISSUE");
            startActivity(intent);
        } else if (v == ll_RemoveAds) {
            AddaBillingManager.purchaseRemoveAds(this);
        } else if (v == ll_ManageStickers) {
            Intent intent = new Intent(SettingsActivity.this, StickerPackActivity.class);
            startActivity(intent);
            FenrozaApp.logEvent("Clicked on Manage Stickers");
        }
    }

    /**
     * Sets the App Language value: code "en" shows the English label resource, and any other
     * stored code, absent included, shows the saved native language name. Called from onCreate and
     * by ConfirmLanguageListener after it commits a new code.
     */
    final void showAppLanguage() {
        String appLanguageCode;
        appLanguageCode = AppPrefs.getPreferences().getString("app_language_code", "");
        String selectedLanguageNativeText = AppPrefs.getPreferences().getString("selected_language_native_text", "");
        if (appLanguageCode.equals("en")) {
            textViewSelectedAppLanguage.setText(getResources().getString(R.string.app_language_english));
        } else {
            textViewSelectedAppLanguage.setText(selectedLanguageNativeText);
        }
    }

    /**
     * Shows the adult-content state by swapping drawables on an ImageView.
     */
    private void setAdultContentIcon(boolean isAdultCheck) {
        if (isAdultCheck) {
            adultContentCheckBox.setImageResource(R.drawable.checkbox_selected);
        } else {
            adultContentCheckBox.setImageResource(R.drawable.account_notification_checkbox);
        }
    }

    /**
     * Stores the new flag locally first, then sends it to the server as "true" or "false". A
     * failed request restores the previous flag and icon; a response that arrives but fails
     * isPassResponse leaves the new local value in place.
     */
    private void saveAdultContentMode(boolean isEnabled) {
        // Do API request
        String value = "false";

        if (isEnabled) {
            value = "true";
        }

        final String finalValue = value;
        // Stored before the request so the checkbox and later taps see the new value at once. On
        // failure the previous value is restored.
        AppPrefs.editor.putBoolean("KEY_ADULT_CONTENT_MODE", isEnabled).commit();

        // The Retrofit Callback runs after this method returns, so success and failure change the
        // preferences and icon later.
        FenrozaApiClient.getApi().setAllowAdultContent(finalValue, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // set flag on sharedPreferences
                    AppPrefs.editor.putBoolean("KEY_ADULT_CONTENT_MODE", isEnabled).commit();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Rolls back both the stored flag and the icon, e.g. an enable that fails leaves
                // false and the unchecked drawable.
                AppPrefs.editor.putBoolean("KEY_ADULT_CONTENT_MODE", !isEnabled).commit();
                setAdultContentIcon(!isEnabled);
            }
        });
    }
}
