/*
 * Builds a fixed header view. The constructor inflates label_header directly into this frame and
 * fills its label, so the text is set once at construction.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

/**
 * Label row above the "For you" list of matching users.
 */
public final class UserListHeader extends FrameLayout {

    public UserListHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.label_header, this);
        ((TextView) findViewById(R.id.label)).setText(R.string.for_you_users_header);
    }
}
