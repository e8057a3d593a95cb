/*
 * Shows the live chat guidelines in a dialog that cannot be cancelled. It closes only through its
 * cross or yes button, and it logs a guidelines action once when created and again on either
 * close.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import java.util.Objects;

public final class LiveChatGuidelinesDialog extends Dialog {

    private Context context;
    private View yesButton;

    public LiveChatGuidelinesDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel off, neither the back key nor an outside tap closes the dialog, only the two
        // buttons.
        setCancelable(false);
        // Must come before setContentView, because window features can't be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_chat_guidelines_popup);
        // requireNonNull fails at once if the dialog has no window, instead of failing later.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        yesButton = findViewById(R.id.tv_yes);

        FenrozaApp.logGuidelinesAction();

        ImageView crossButton = findViewById(R.id.imageview_cross_icon);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FenrozaApp.logGuidelinesAction();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FenrozaApp.logGuidelinesAction();
            }
        });

    }
}
