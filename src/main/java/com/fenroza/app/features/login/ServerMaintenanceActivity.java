/*
 * Shows a fixed maintenance notice with a bold header and clears the app's notification state on
 * open. Back closes the whole task instead of returning to an earlier screen.
 */
package com.fenroza.app.features.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.fenroza.app.MainActivity;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.makefriends.status.video.R;

public class ServerMaintenanceActivity extends MainActivity {

    TextView headerView;

    EmojiconTextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_maintenance);

        headerView = findViewById(R.id.tv_header);
        messageView = findViewById(R.id.tv_message);

        String message = "We're working hard to restore all services as quickly as possible. Please check back in sometime \uD83D\uDE4F";
        messageView.setText(message);

        // Keeps the header's existing font family and only adds bold.
        headerView.setTypeface(headerView.getTypeface(),Typeface.BOLD);

        FenrozaApp.resetNotificationState();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }
}
