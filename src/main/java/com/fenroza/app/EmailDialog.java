/*
 * Non-cancellable dialog that asks for an email address and checks it locally. It then reports the
 * address to the subclass through onEmailSaved, sends it with updateEmail and stores it in
 * preferences only on a passing reply. Save closes the dialog at once without waiting for that
 * reply, and Cancel closes it with nothing sent.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class EmailDialog extends Dialog {

    public abstract void onEmailSaved(String email);

    public EmailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_email_popup);
        setCancelable(false);
        final EditText emailEditText = (EditText) findViewById(R.id.edittext_set_email);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so an input made only of spaces counts as empty.
                final String email = emailEditText.getText().toString().trim();
                if (email.length() == 0) {
                    FenrozaApp.showToast(getContext(), "Please enter the email address");
                    return;
                }

                if (!Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE).matcher(email).find()) {
                    FenrozaApp.showToast(getContext(), "Invalid email address");
                    return;
                }

                // Called before the server confirms; the address goes into prefs only on a passing
                // response, and a failure is told with a toast.
                onEmailSaved(email);
                FenrozaApiClient.getApi().updateEmail(email, new Callback<ApiResponse>() {
                    @Override
                    public void success(ApiResponse apiResponse, Response response) {
                        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                            AppPrefs.editor.putString("email", email).commit();
                        } else {
                            FenrozaApp.showToast(getContext(), "Could not save the email address");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        FenrozaApp.showToast(getContext(), "Could not save the email address");
                    }
                });
                dismiss();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
