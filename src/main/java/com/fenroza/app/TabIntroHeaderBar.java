/*
 * Header bar for tab intros that inflates tab_intro_header_bar and exposes its icon and message
 * views. Its feed type, MY_FEED unless set, decides which preference key
 * TabIntroCloseClickListener sets on close.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class TabIntroHeaderBar extends FrameLayout {
    public ImageView icon;
    public TextView messageText;
    public String homeTabFeedType = "MY_FEED";

    public TabIntroHeaderBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tab_intro_header_bar, this);
        // The icon id comes from the Facebook SDK's resource class, not the app's R.
        this.icon = (ImageView) findViewById(com.facebook.R.id.icon);
        this.messageText = (TextView) findViewById(R.id.text_msg);
    }

    public final void setHomeTabFeedType(String feedType) {
        this.homeTabFeedType = feedType;
    }

    public static abstract interface DismissListener {
        public abstract void onDismiss();
    }
}
