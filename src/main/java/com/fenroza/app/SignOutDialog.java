/*
 * Asks the user to confirm signing out. The buttons are looked up in onCreate, so they exist only
 * after the dialog is first shown. Yes logs out and records an event, while No finishes every
 * activity in the task and exits the app.
 */
package com.fenroza.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public final class SignOutDialog extends Dialog {
    private Button yesButton;
    private Button noButton;
    private Context context;

    public SignOutDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_signout);

        yesButton = findViewById(R.id.btn_sign_out_acc_yes);
        noButton = findViewById(R.id.btn_sign_out_acc_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The tapped button is disabled before logout and both buttons after it, so
                // repeated taps cannot start a second logout. The dialog itself is not dismissed
                // here.
                v.setEnabled(false);
                AppPrefs.logout(context);
                yesButton.setEnabled(false);
                noButton.setEnabled(false);
                FenrozaApp.logEvent("Confirmed Sign Out");
            }
        });

        // The context given to the constructor must be an Activity, since this handler casts it in
        // order to finish the task.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((Activity) context).finishAffinity();
                FenrozaApp.exitApp();
            }
        });
    }
}
