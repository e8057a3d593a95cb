/*
 * Base for two-button confirmation popups. The constructor inflates a shared layout and routes
 * both buttons to onClick, which calls the subclass's onNoClicked or onYesClicked, logs an
 * analytics event, flushes pending events and dismisses the dialog. The setters change the title,
 * message, button labels and icon.
 */
package com.fenroza.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public abstract class YesNoDialog extends Dialog implements View.OnClickListener {

    /**
     * These are public so that callers and subclasses can restyle the views directly, beyond what
     * the setters below offer.
     */
    public TextView titleView,messageView,yesButton,noButton;
    public ImageView icon;

    public YesNoDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_yes_no);
        titleView = (TextView) findViewById(com.facebook.R.id.title);
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);
        icon = (ImageView) findViewById(com.facebook.R.id.icon);
        // The dialog itself is the click listener, so both buttons share one onClick.
        findViewById(R.id.btnNo).setOnClickListener(this);
        findViewById(R.id.btnYes).setOnClickListener(this);
    }

    public abstract void onNoClicked();

    public abstract void onYesClicked();


    public final void setTitleText(String title) {
        titleView.setText(title);
    }

    public final void setTitleResource(int titleId) {
        titleView.setText(titleId);
    }

    public final void setMessageText(String message) {
        messageView.setText(message);
    }

    public final void setMessageResource(int messageId) {
        messageView.setText(messageId);
    }

    public final void setYesText(String yesText) {
        yesButton.setText(yesText);
    }

    public final void setNoText(String noText) {
        noButton.setText(noText);
    }
    public final void setIconResource(int iconId) {
        icon.setImageResource(iconId);
    }

    public final void hideIcon() {
        icon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The event names are the same for every subclass, so any dialog built on this class logs
        // the unsaved-post events.
        switch (v.getId()) {
            case R.id.btnNo:
                onNoClicked();
                FenrozaApp.logEvent("Post_Unsaved_No");
                FenrozaApp.flushEvents();
                break;
            case R.id.btnYes:
                onYesClicked();
                FenrozaApp.logEvent("Post_Unsaved_Yes");
                FenrozaApp.flushEvents();
                break;
        }
        // Runs after either callback, so the dialog closes whichever button was pressed. A
        // callback that throws skips this step.
        dismiss();
    }

    /**
     * Width and height are in pixels, as LayoutParams takes them. The icon must already have
     * layout params, which it gets from being inflated inside the layout.
     */
    public final void setIconSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        icon.setLayoutParams(layoutParams);
    }


}
