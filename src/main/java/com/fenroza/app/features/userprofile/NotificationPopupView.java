/*
 * Shows a tappable prompt saying push notifications are off, with a close button. A tap reports
 * the prompt tap and calls updateNotificationStatus(true) on the API. It then opens either the
 * device's auto-start settings, when autoStartMode is set, or the app's notification settings.
 * Closing records the dismissal in preferences and hides the view.
 */
package com.fenroza.app.features.userprofile;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AppPreferences;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationPopupView extends LinearLayout {
    /**
     * Set by the caller before a tap. When false, taps go to the notification settings screen.
     */
    public boolean autoStartMode = false;
    public FrameLayout closeButton;
    public TextView messageView;

    public NotificationPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.notification_popup, this);
        messageView = (TextView) rootView.findViewById(R.id.notification_prompt);
        closeButton = (FrameLayout) rootView.findViewById(R.id.notif_prompt_close);

        String message = "Push notifications are currently off.";
        // Html.fromHtml renders the b tag, so only the tap hint shows in bold.
        message = "<font>" + message + "<b>" + " Tap to turn on." + "</b></font>";
        messageView.setText(Html.fromHtml(message));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.onNotificationPromptTap();

                // The result is ignored, and the request goes out before the auto-start check, so
                // it is sent even when that branch returns early.
                FenrozaApiClient.getApi().updateNotificationStatus(true, new Callback() {
                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }

                    @Override
                    public void success(Object o, Response response) {

                    }
                });

                if (autoStartMode) {
                    // When no auto-start screen is available, the tap ends here without touching
                    // preferences.
                    if (!TextFormatter.isAutoStartAvailable(getContext()))
                        return;

                    TextFormatter.openAutoStartSettings(getContext());

                    // The auto-start flag is stored through AppPreferences, and the trigger time
                    // through AppPrefs.
                    AppPreferences.editor.putBoolean("KEY_AUTO_START_SETTING_SET", true);
                    AppPreferences.editor.commit();
                    AppPrefs.editor.putLong("AUTOSTART_TRIGGER_TIME", System.currentTimeMillis());
                } else {
                    // Opening the settings clears the closed flag that the close button sets.
                    AppPrefs.editor.putBoolean("IS_NOTIFICATION_CLOSED", false).commit();
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    // app_package and app_uid are the extras that older Android versions read, and
                    // android.provider.extra.APP_PACKAGE is the key newer versions use, so the
                    // screen can find the app on either.
                    intent.putExtra("app_package", getContext().getPackageName());
                    intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
                    getContext().startActivity(intent);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FenrozaApp.onNotificationPromptTap();
                // commit writes the dismissal at once, before the view hides.
                AppPrefs.editor.putBoolean("IS_NOTIFICATION_CLOSED", true).commit();
                // The popup also stops taking layout space.
                NotificationPopupView.this.setVisibility(View.GONE);
            }
        });
    }

}
