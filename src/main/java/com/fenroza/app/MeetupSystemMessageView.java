/*
 * Shows a system message card in the meetup chat; tapping the card opens the live chat guidelines
 * dialog.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class MeetupSystemMessageView extends RelativeLayout {
    /**
     * Set by callers; this class never reads it.
     */
    public MeetupMessage message;

    public LinearLayout rootLayout;
    public TextView title;

    public MeetupSystemMessageView(Context context) {
        super(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.meetup_system_message_card, this);
        this.rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
        this.title = findViewById(R.id.system_msg_title);

        // A new dialog is built on each tap, so repeated taps each show their own dialog.
        this.rootLayout.setOnClickListener(v -> {
            final LiveChatGuidelinesDialog guidelinesDialog = new LiveChatGuidelinesDialog(this.getContext());
            guidelinesDialog.show();
        });
    }
}
