/*
 * Shows an account-verification screen in one of three panels picked by the VIEW_TYPE intent
 * extra: the verify or already-verified panel, a chat-request panel, and an email-verification
 * panel. Connect buttons call FenrozaApp.connectFacebook, and every activity result is handed on
 * to FenrozaApp.facebookCallbacks. The "don't use Facebook" links switch to the email panel.
 * There, a clickable span over the support address and a send button both open a mail chooser
 * prefilled from AppPrefs. The close icons and the back key return RESULT_OK through onSwipeBack,
 * which finishes with no exit animation.
 */
package com.fenroza.app.features.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public class VerifyAccountActivity extends MainActivity {
    /**
     * Shown inside emailMessage and used as the mailto target. The clickable span's bounds come
     * from searching emailMessage for this exact string, so the two must stay in step.
     */
    String supportEmail = "verify@support.example";
    /**
     * This default applies only when the intent has no extras. If extras exist without VIEW_TYPE,
     * it becomes null. Every comparison puts the literal first, so null matches no panel branch
     * and the layout's own visibility stays.
     */
    String viewType = "VERIFY_ACCOUNT";
    /**
     * Stays empty unless USER_NAME is passed. A non-empty value changes the title text and is put
     * in front of the chat-request message.
     */
    String userName = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verify_account);
        // Together with clearing FLAG_FULLSCREEN below, this keeps the window out of fullscreen so
        // the status bar shows on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FenrozaApp.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            viewType = extras.getString("VIEW_TYPE");
            if (extras.containsKey("USER_NAME")) {
                userName = extras.getString("USER_NAME");
            }
        }
        View llVerifyAccount = findViewById(R.id.ll_verify_account);
        View llChatRequest = findViewById(R.id.ll_chat_request);
        View llEmailVerification = findViewById(R.id.ll_verify_account_email);
        // VERIFIED_ACCOUNT and VERIFY_ACCOUNT both show the verify panel, and the first also hides
        // connect_fb. VERIFY_ACCOUNT_CHAT_REQUEST shows only the chat-request panel. The email
        // panel starts hidden in every matched case and is revealed later by the
        // don't-use-Facebook listeners.
        if ("VERIFIED_ACCOUNT".equals(viewType)) {
            llVerifyAccount.setVisibility(View.VISIBLE);
            llChatRequest.setVisibility(View.GONE);
            findViewById(R.id.connect_fb).setVisibility(View.GONE);
            llEmailVerification.setVisibility(View.GONE);
        } else if ("VERIFY_ACCOUNT".equals(viewType)) {
            llVerifyAccount.setVisibility(View.VISIBLE);
            llChatRequest.setVisibility(View.GONE);
            llEmailVerification.setVisibility(View.GONE);
        } else if ("VERIFY_ACCOUNT_CHAT_REQUEST".equals(viewType)) {
            llVerifyAccount.setVisibility(View.GONE);
            llChatRequest.setVisibility(View.VISIBLE);
            llEmailVerification.setVisibility(View.GONE);
        }
        // The title and message views use ids from the Facebook SDK's R class, so the layout must
        // declare those same ids for these lookups to find them.
        TextView tvTitle = (TextView) findViewById(com.facebook.R.id.title);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        // A non-empty userName replaces the title here. The VERIFIED_ACCOUNT branch below sets the
        // title again, so for that view type its text wins.
        if (userName.length() > 0) {
            tvTitle.setText("This is a verified Zentro Account");
        }
        TextView tvTitle2 = (TextView) findViewById(R.id.textview_title2);
        tvTitle2.setTypeface(tvTitle2.getTypeface(), Typeface.BOLD);
        TextView tvTitle3 = (TextView) findViewById(R.id.tv_send_govt_id);
        tvTitle3.setTypeface(tvTitle3.getTypeface(), Typeface.BOLD);
        TextView tvTitle4 = (TextView) findViewById(R.id.textview_message);
        // Built as name, a space, then the string resource. With no USER_NAME the text begins with
        // a single space.
        tvTitle4.setText(userName + " " + getString(R.string.verify_account_popup_chat_request_message));
        TextView tvPoint1 = (TextView) findViewById(R.id.tv_point1);
        TextView tvPoint2 = (TextView) findViewById(R.id.tv_point2);
        TextView tvPoint3 = (TextView) findViewById(R.id.tv_point3);
        TextView tvPoint4 = (TextView) findViewById(R.id.tv_point4);
        tvPoint1.setTypeface(tvPoint1.getTypeface(), Typeface.BOLD);
        tvPoint2.setTypeface(tvPoint2.getTypeface(), Typeface.BOLD);
        tvPoint3.setTypeface(tvPoint3.getTypeface(), Typeface.BOLD);
        tvPoint4.setTypeface(tvPoint4.getTypeface(), Typeface.BOLD);
        TextView message = (TextView) findViewById(com.facebook.R.id.message);
        // Runs after the general setup so these texts overwrite it. Only three points are set, so
        // tvPoint4 keeps the layout's text. Setting connect_fb to INVISIBLE replaces the earlier
        // GONE, so the hidden button still takes up its space.
        if ("VERIFIED_ACCOUNT".equals(viewType)) {
            tvTitle.setText("You have a verified account");
            message.setText("Your account is verified because you connected \nwith Facebook. You now have access to all features.");
            tvPoint1.setText("- Send up to 25 requests every day");
            tvPoint2.setText("- Your posts will reach a wider audience");
            tvPoint3.setText("- Only verified profiles can add you as friend");
            View connectFB = findViewById(R.id.connect_fb);
            connectFB.setVisibility(View.INVISIBLE);
        }
        ((ImageView) findViewById(R.id.connect_fb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                FenrozaApp.connectFacebook(getApplicationContext());
            }
        });
        findViewById(R.id.connect_fb2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                FenrozaApp.connectFacebook(getApplicationContext());
            }
        });
        // Both close icons leave through onSwipeBack, returning RESULT_OK.
        findViewById(R.id.imageview_cross_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSwipeBack();
            }
        });
        findViewById(R.id.iv_close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSwipeBack();
            }
        });
        // Hidden for every view type when the screen is created.
        findViewById(R.id.tv_dont_use_fb).setVisibility(View.GONE);
        findViewById(R.id.tv_dont_use_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                llVerifyAccount.setVisibility(View.GONE);
                llChatRequest.setVisibility(View.GONE);
            }
        });
        // Like the first link, hidden at creation whatever the view type.
        findViewById(R.id.tv_dont_use_fb2).setVisibility(View.GONE);
        findViewById(R.id.tv_dont_use_fb2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                llVerifyAccount.setVisibility(View.GONE);
                llChatRequest.setVisibility(View.GONE);
            }
        });
        // The span is placed by finding supportEmail in this exact text, so the address must
        // appear here unchanged.
        String emailMessage = "If you don't have a Facebook account, email us at " + supportEmail + " with";
        // Tapping the address opens a prefilled email draft through a chooser with an empty title.
        // The subject reads the raw first_name preference, so with none stored it is just "'s
        // Verification Request". The body uses AppPrefs.getFirstName() and AppPrefs.getEmail(). An
        // ActivityNotFoundException is reported to Crashlytics instead of crashing the screen.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                try {
                    String name = AppPrefs.getPreferences().getString("first_name", "");

                    //mailto: to ensure this is handled by an email application only
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
                    intent.putExtra(Intent.EXTRA_SUBJECT, name + "'s Verification Request");
                    String userNameSection = "\n\nUser Name : " + AppPrefs.getFirstName();
                    String emailSection = "\nRegistered email : " + AppPrefs.getEmail();
                    String longText = "Please verify my Zentro account. Here are my details:" + userNameSection + emailSection + "\n\n\nPlease find attached a copy of my Photo ID.";
                    intent.putExtra(Intent.EXTRA_TEXT, longText);
                    startActivity(Intent.createChooser(intent, ""));
                } catch (ActivityNotFoundException ex) {
                    CrashlyticsCore.getInstance().logException(ex);
                }
            }

            // Keeps the default link drawing from super, such as the underline, and overrides only
            // the text colour.
            @Override
            public final void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // change the color here
                textPaint.setColor(Color.parseColor("#00b7d8"));
            }
        };
        Spannable spectrumEmail = new SpannableStringBuilder(emailMessage);
        // emailMessage always contains supportEmail, so indexOf never returns -1. With the current
        // address, the prefix is 50 characters long, giving a span from 50 to 72 (22 characters).
        int startIndex = emailMessage.indexOf(supportEmail);
        int endIndex = startIndex + supportEmail.length();
        spectrumEmail.setSpan(cs, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView tvVerificationMailMessage = findViewById(R.id.tv_verification_mail_msg);
        // The span draws in its colour on its own, but taps reach its onClick only once
        // LinkMovementMethod is set on this view.
        tvVerificationMailMessage.setText(spectrumEmail);
        // make it clickable
        tvVerificationMailMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Sends the same prefilled email as the clickable span. The two copies must be changed
        // together to keep the requests identical.
        findViewById(R.id.tv_send_mail_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                try {
                    String name = AppPrefs.getPreferences().getString("first_name", "");

                    //mailto: to ensure this is handled by an email application only
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
                    intent.putExtra(Intent.EXTRA_SUBJECT, name + "'s Verification Request");
                    String userNameSection = "\n\nUser Name : " + AppPrefs.getFirstName();
                    String emailSection = "\nRegistered email : " + AppPrefs.getEmail();
                    String longText = "Please verify my Zentro account. Here are my details:" + userNameSection + emailSection + "\n\n\nPlease find attached a copy of my Photo ID.";
                    intent.putExtra(Intent.EXTRA_TEXT, longText);
                    startActivity(Intent.createChooser(intent, ""));
                } catch (ActivityNotFoundException ex) {
                    CrashlyticsCore.getInstance().logException(ex);
                }
            }
        });
        findViewById(R.id.connect_fb3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FenrozaApp.getInstance();
                FenrozaApp.connectFacebook(getApplicationContext());
            }
        });
        // From the verify panel, shows the email panel with the back arrow visible so the user can
        // return.
        findViewById(R.id.tv_dont_use_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                llVerifyAccount.setVisibility(View.GONE);
                llChatRequest.setVisibility(View.GONE);
                llEmailVerification.setVisibility(View.VISIBLE);
                findViewById(R.id.imageview_back_icon3).setVisibility(View.VISIBLE);
            }
        });
        // From the chat-request panel, the back arrow stays hidden. Its handler only ever restores
        // the verify panel, so the way out here is imageview_cross_icon3.
        findViewById(R.id.tv_dont_use_fb2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                llVerifyAccount.setVisibility(View.GONE);
                llChatRequest.setVisibility(View.GONE);
                llEmailVerification.setVisibility(View.VISIBLE);
                findViewById(R.id.imageview_back_icon3).setVisibility(View.GONE);
            }
        });

        // Restores the verify panel whichever panel led to the email view.
        findViewById(R.id.imageview_back_icon3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                llVerifyAccount.setVisibility(View.VISIBLE);
                llChatRequest.setVisibility(View.GONE);
                llEmailVerification.setVisibility(View.GONE);
            }
        });


        findViewById(R.id.imageview_cross_icon3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSwipeBack();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FenrozaApp.facebookCallbacks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK with an empty Intent, whether or not the account was
        // verified here.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // The result is set before super.onBackPressed() calls finish(). This call also
        // suppresses the exit animation.
        onSwipeBack();
    }

    /**
     * Shared exit for the close icons and the back key. It sets the same RESULT_OK result,
     * finishes, and passes 0, 0 to overridePendingTransition so no exit animation plays.
     */
    private void onSwipeBack() {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }
}
