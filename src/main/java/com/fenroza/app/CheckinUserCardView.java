/*
 * Compact check-in card that inflates its layout into itself and caches the avatar image and match
 * text views. userJson is package-visible and is never assigned here, and no click handling is
 * wired.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public final class CheckinUserCardView extends LinearLayout {

    TextView matchView;

    JsonObject userJson;

    CircularImageView avatarView;

    public CheckinUserCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cardview_checkin_user_layout, this);
        this.avatarView = (CircularImageView) this.findViewById(R.id.imageview_checkin_user_avatar);
        this.matchView = (TextView) this.findViewById(R.id.textview_checkin_user_match);
    }
}
