/*
 * Collects a sign-in problem report from four radio-style options (two with fixed text, two with a
 * free-text field) plus a contact email. Every option tap and text watcher rewrites the shared
 * issueText and issueReason and then recomputes the submit state. Submit is on only when both
 * issueText and the email field are non-empty. Submit joins the email, reason and text into one
 * plain-text message, sends it through submitFeedback, and swaps to the confirmation view when the
 * reply passes. A layout listener hides the title icon while the soft keyboard is open.
 */
package com.fenroza.app.features.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.LocationUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportIssueActivity extends MainActivity {

    private View notSafeFbLayout;

    private View noFbAccountLayout;

    private View loginFailedLayout;

    /**
     * Text of the chosen option: a fixed string resource for the two fixed options, or whatever
     * has been typed for the two free-text ones; "" means nothing usable yet, which keeps submit
     * off.
     */
    private String issueText = "";

    /**
     * Label sent before issueText in the report; empty for the fixed options.
     */
    private String issueReason = "";

    private ImageView notSafeFbIcon;

    private ImageView noFbAccountIcon;

    private ImageView loginFailedIcon;

    private EditText loginFailedEditText;

    private TextView loginFailedTextView;

    private View otherOptionLayout;

    private ImageView otherIcon;

    private TextView otherTextView;

    private EditText otherEditText;

    private ImageView titleIcon;

    private EditText emailEditText;

    private Button submitButton;

    private TextView backLoginTextView;

    View mainView;

    View confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        noFbAccountLayout = findViewById(R.id.linear_layout_report_issue_no_fb_account);
        notSafeFbLayout = findViewById(R.id.linear_layout_report_issue_not_safe_fb_account);
        loginFailedLayout = findViewById(R.id.linear_layout_report_issue_login_failed);
        otherOptionLayout = findViewById(R.id.linear_layout_report_issue_other);

        // These listeners are set before the icon and text fields below are looked up. That works
        // because they only run on a later tap, once onCreate has assigned every field.
        noFbAccountLayout.setOnClickListener(v -> {
            // resetOptions first resets all four options to unselected, and then only the tapped
            // one gets the pink dot.
            resetOptions();
            noFbAccountIcon.setImageResource(R.drawable.pink_dot);
            issueText = getString(R.string.report_issue_no_fb_account);
            issueReason = "";
            // Example: with the email field empty, this tap leaves submit disabled; typing an
            // email later re-enables it through the email watcher.
            if (issueText.length()> 0 &&emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }

        });

        notSafeFbLayout.setOnClickListener(v -> {
            resetOptions();
            notSafeFbIcon.setImageResource(R.drawable.pink_dot);
            issueText = getString(R.string.report_issue_not_safe_fb_login);
            issueReason = "";
            if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        });

        loginFailedLayout.setOnClickListener(v -> {
            resetOptions();
            loginFailedIcon.setImageResource(R.drawable.pink_dot);
            // Takes whatever the field already holds, so reopening the option keeps earlier typed
            // text; an empty field gives "" and submit stays off.
            issueText = loginFailedEditText.getText().toString();
            loginFailedTextView.setVisibility(View.GONE);
            loginFailedEditText.setVisibility(View.VISIBLE);
            // issueReason is set only by the two free-text options. The fixed options clear it.
            issueReason = getString(R.string.report_issue_login_failed);
            if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
            InputMethodManager inputMethodManager = (InputMethodManager)   this.getSystemService(INPUT_METHOD_SERVICE);
            // Focus comes first, then showSoftInput with SHOW_IMPLICIT, so the keyboard opens on
            // the field that was just made visible.
            loginFailedEditText.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(loginFailedEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        otherOptionLayout.setOnClickListener(v -> {
            resetOptions();
            otherIcon.setImageResource(R.drawable.pink_dot);
            // Same pattern as the login-failed option, using the other text field.
            issueText = otherEditText.getText().toString();
            otherTextView.setVisibility(View.GONE);
            otherEditText.setVisibility(View.VISIBLE);
            issueReason = getString(R.string.report_issue_other);
            if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
            otherEditText.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(otherEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        notSafeFbIcon = findViewById(R.id.imageview_report_issue_not_safe_fb_account);
        noFbAccountIcon = findViewById(R.id.imageview_report_issue_no_fb_account);
        loginFailedIcon = findViewById(R.id.imageview_report_issue_login_failed);
        otherIcon = findViewById(R.id.imageview_report_issue_other);

        otherEditText = findViewById(R.id.edittext_report_issue_other);
        otherTextView = findViewById(R.id.textview_report_issue_other);
        loginFailedEditText = findViewById(R.id.edittext_report_issue_login_failed);
        loginFailedTextView = findViewById(R.id.textview_report_issue_login_failed);

        // A tap on the field itself reselects its option and refreshes issueText; issueReason is
        // left as it was.
        loginFailedEditText.setOnClickListener(v -> {
            resetOptions();
            loginFailedTextView.setVisibility(View.GONE);
            loginFailedEditText.setVisibility(View.VISIBLE);
            loginFailedIcon.setImageResource(R.drawable.pink_dot);
            issueText = loginFailedEditText.getText().toString();
            if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }

            loginFailedEditText.requestFocus();
        });

        loginFailedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the whole Editable on every edit, so deleting all text sets
                // issueText back to "" and disables submit.
                issueText = "";
                if(s.length() > 0) {
                    issueText = s.toString();
                }
                if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

        // Mirrors the login-failed field tap for the other option; issueReason is left as it was.
        otherEditText.setOnClickListener(v -> {
            resetOptions();
            otherTextView.setVisibility(View.GONE);
            otherEditText.setVisibility(View.VISIBLE);
            otherIcon.setImageResource(R.drawable.pink_dot);
            issueText = otherEditText.getText().toString();
            if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }

            otherEditText.requestFocus();
        });

        otherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the login-failed watcher, applied to the other field.
                issueText = "";
                if(s.length() > 0) {
                    issueText = s.toString();
                }
                if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

        confirmView = findViewById(R.id.activity_report_issue_confirm_view);
        // Starts hidden; only a passing submission shows it, in place of mainView.
        confirmView.setVisibility(View.GONE);
        mainView = findViewById(R.id.activity_report_issue_view);
        titleIcon = findViewById(R.id.activity_report_issue_title_icon);
        emailEditText = findViewById(R.id.activity_report_issue_email);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the email check changes here; issueText comes from the last option tap or
                // option watcher.
                if (issueText.length()> 0 && emailEditText.getText().toString().length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });

        submitButton = findViewById(R.id.activity_report_issue_submit);
        // Starts disabled; only setSubmitEnabled turns it on.
        submitButton.setEnabled(false);
        submitButton.setSelected(false);
        submitButton.setOnClickListener(v -> {
            // Device id from LocationUtils, sent alongside the report.
            String deviceId = LocationUtils.getDeviceId();
            String accEmail = "";
            // Walks the device accounts up to the first Google one; the name is not sent
            for (Account account : AccountManager.get(this).getAccounts()) {
                accEmail = account.name;
                if (account.type.equals("com.google")) {
                    break;
                }
            }
            String issue = "Issue Info:\n Email: "+emailEditText.getText().toString();
            issue += "\n Issue Desc: " + issueReason + " :-" + issueText;
            InputMethodManager inputMethodManager = (InputMethodManager)   this.getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard using the email field's window token, which serves for any field
            // in the same window.
            inputMethodManager.hideSoftInputFromWindow(
                    emailEditText.getWindowToken(), 0);

            // The progress bar replaces the button while the request is out, so the report cannot
            // be sent twice; a failed or non-passing reply swaps them back.
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            FenrozaApiClient.getApi().submitFeedback(issue,deviceId, "FB_LOGIN", "",new Callback() {
                @Override
                public void success(Object o, Response response) {
                    ApiResponse apiResponse = (ApiResponse)o;
                    // A reply that arrives but fails isPassResponse is handled like a network
                    // failure: the form stays and the button returns.
                    if(FenrozaApiClient.isPassResponse(apiResponse,response)) {
                        mainView.setVisibility(View.GONE);
                        confirmView.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                }
            });
            // Logged as soon as the request is queued, before any reply, so the event counts
            // attempts rather than successful sends; only issueText is recorded.
            HashMap hashMap = new HashMap();
            hashMap.put("issue_text",issueText);
            FenrozaApp.logEvent("Signin_Report_Issue",hashMap);
        });

        backLoginTextView = findViewById(R.id.activity_report_issue_back_login_textview);
        backLoginTextView.setOnClickListener(v -> {
            // Leaves through the same path as the system back button, with its slide-down exit.
            onBackPressed();
        });

        final View rootView = findViewById(R.id.activity_report_issue_root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the title icon while the soft keyboard takes up the screen
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // The threshold is 100 dp in pixels. With density 2.0 it is 200 px, so a 600 px
                // height difference hides the icon and a 50 px one keeps it.
                int contentViewTop =
                        (int) (getResources().getDisplayMetrics().density * 100);
                if(heightDiff > contentViewTop){
                    titleIcon.setVisibility(View.GONE);
                } else {
                    titleIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must run after every icon and text field above is assigned, since it touches all of
        // them; it starts the form with no option marked and both text fields hidden.
        resetOptions();
        setFullScreenFlags();
    }


    @Override
    public void onBackPressed() {
        // The exit animation is the slide-down; 0 means no enter animation for the screen
        // underneath.
        finish();
        overridePendingTransition(0,R.anim.layout_slide_down);
    }

    /**
     * Toggles the submit button. Enabled and selected always change
     * together.
     */
    private void setSubmitEnabled(boolean ok) {
        if (ok) {
            submitButton.setEnabled(true);
            submitButton.setSelected(true);
        } else {
            submitButton.setEnabled(false);
            submitButton.setSelected(false);
        }
    }

    /**
     * Resets only the visuals: issueText, issueReason and the submit state are left alone, so each
     * caller sets them right after.
     */
    private void resetOptions() {
        noFbAccountIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
        notSafeFbIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
        loginFailedIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
        otherIcon.setImageResource(R.drawable.opinion_card_unselected_radio_button);
        otherTextView.setVisibility(View.VISIBLE);
        otherEditText.setVisibility(View.GONE);
        loginFailedTextView.setVisibility(View.VISIBLE);
        loginFailedEditText.setVisibility(View.GONE);
    }

}
