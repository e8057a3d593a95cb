/*
 * Two-step account deactivation dialog. The first step shows info with YES and NO, and YES
 * switches to a feedback step with CONFIRM and CLOSE. CONFIRM stays disabled until feedback is
 * typed. Pressing it logs a Deactivate event, sends the feedback to deactivateAccount and logs out
 * via AppPrefs on success. On failure it re-enables the buttons and shows an error toast. The
 * confirmed flag is the state shared by the click handler, the text watcher and updateViewState.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class DeleteAccountDialog extends Dialog {
    Context context;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    private EditText feedbackInput;
    private View infoView;
    private View confirmView;
    /**
     * False means the info step and true the feedback step. Only the first confirm press changes
     * it, and nothing sets it back to false.
     */
    private boolean confirmed = false;

    public DeleteAccountDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * All views must be looked up before updateViewState, which touches each of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_delete_account);

        confirmButton = (Button) findViewById(R.id.btn_popup_delete_acc_yes);
        cancelButton = (Button) findViewById(R.id.btn_popup_delete_acc_no);
        titleView = (TextView) findViewById(R.id.textview_popup_delete_acc_title);
        feedbackInput = (EditText) findViewById(R.id.edittext_popup_delete_acc_feedback);
        infoView = findViewById(R.id.linear_layout_popup_delete_infoview);
        confirmView = findViewById(R.id.linear_layout_popup_delete_confirmview);

        // On this first call confirmed is false, so the dialog opens in the info step with YES and
        // NO labels.
        updateViewState();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View confirmButton) {
                // The parameter name shadows the field, which is why the code below reaches the
                // field through DeleteAccountDialog.this. Here both refer to the same clicked
                // button.
                if (confirmed) {
                    confirmButton.setEnabled(false);
                    final HashMap<String, Object> parameters = new HashMap<>();
                    // A stored auth_type is read from preferences, with a missing value falling
                    // back to the given default.
                    parameters.put("auth_type", AppPrefs.getPreferences().getString("auth_type", ""));
                    parameters.put("num_sessions", AppPrefs.getAppSessionCount().toString());
                    FenrozaApp.logEvent("Deactivate", parameters);

                    // The text watcher enables CONFIRM only while the field has text, so
                    // feedbackData is normally non-empty when this runs.
                    final String feedbackData = feedbackInput.getText().toString();
                    FenrozaApiClient.getApi().deactivateAccount(feedbackData,
                            new Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                    // Only success logs the user out; the dialog itself is not
                                    // dismissed here.
                                    AppPrefs.logout(context);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Retrofit 1 runs callbacks on the Android main thread, so
                                    // views can be touched here. Both buttons are re-enabled so
                                    // the user can retry or close.
                                    DeleteAccountDialog.this.confirmButton.setEnabled(true);
                                    cancelButton.setEnabled(true);
                                    Toast.makeText(getContext(), "Could not deactivate your account. Please try again.", Toast.LENGTH_LONG).show();
                                }
                            });

                    // Both buttons are disabled and the toast is shown as soon as the request is
                    // sent, without waiting for its result. Logout happens only in success; a
                    // failure re-enables both buttons and says so.
                    DeleteAccountDialog.this.confirmButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                    Toast.makeText(getContext(), "Your account will be deactivated in 48 hours", Toast.LENGTH_LONG).show();
                } else {
                    // The first press makes no request; it only moves to the feedback step.
                    confirmed = true;
                    updateViewState();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cancelButton) {
                // Closes the dialog at either step. After a request is sent the button is
                // disabled, so it cannot be pressed until a failure re-enables it.
                dismiss();
            }
        });

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits are ignored until the feedback step. For example, typing "a" enables
                // CONFIRM with the accent color, and deleting it back to length 0 disables and
                // greys it again.
                if (confirmed) {
                    if (editable.length() > 0) {
                        confirmButton.setEnabled(true);
                        confirmButton.setTextColor(Color.parseColor("#00b7d8"));
                    } else {
                        confirmButton.setEnabled(false);
                        confirmButton.setTextColor(Color.parseColor("#cccccc"));
                    }
                }
            }
        });
    }

    /**
     * Applies the view state for the current confirmed value. It is called once from onCreate and
     * once from the first confirm press.
     */
    private void updateViewState() {
        if (confirmed) {
            infoView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.popup_delete_acc_title_confirm);
            confirmButton.setText("CONFIRM");
            // CONFIRM starts disabled and grey in the feedback step, and the text watcher is what
            // enables it.
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(Color.parseColor("#cccccc"));
            cancelButton.setText("CLOSE");

            feedbackInput.requestFocus();
            // new Handler() binds to the calling thread's looper, here the main thread. The
            // keyboard is requested 400 ms later, after the view swap has had time to lay out,
            // rather than in the same pass as the visibility change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(feedbackInput, 0);
                }
            }, 400);
        } else {
            // This branch is reached only from onCreate with the initial state, so it sets labels
            // and visibility but leaves the button's enabled state and color untouched.
            infoView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            titleView.setText(R.string.popup_delete_acc_title);
            confirmButton.setText("YES");
            cancelButton.setText("NO");
        }
    }
}
