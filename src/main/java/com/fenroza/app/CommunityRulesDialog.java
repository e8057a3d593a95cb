/*
 * Shows a non-cancelable, untitled community rules popup. Its yes button dismisses the dialog and
 * then tells the listener the rules were accepted.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public final class CommunityRulesDialog extends Dialog {
    public CommunityRulesListener listener;
    private Context context;
    private View yesButton;
    private TextView headerView;

    public CommunityRulesDialog(Context context, CommunityRulesListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }


    /**
     * setCancelable(false) keeps back presses and outside touches from closing the popup, so the
     * yes button is the way out. requestWindowFeature must precede setContentView, which Android
     * enforces by throwing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_community_rules);
        yesButton = findViewById(R.id.tv_yes);
        headerView = (TextView) findViewById(R.id.tv_header);
        // Passing the current typeface keeps the existing font family and only adds bold.
        headerView.setTypeface(headerView.getTypeface(), Typeface.BOLD);
        FenrozaApp.getInstance();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener field is public and may be null or reassigned after construction,
                // so it is read and checked at click time.
                if (listener != null) {
                    listener.onAccepted();
                }
                FenrozaApp.getInstance();
            }
        });
    }

    public interface CommunityRulesListener {
        void onAccepted();
    }
}
