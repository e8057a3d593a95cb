/*
 * A FrameLayout that inflates the tab intro header layout into itself and exposes its icon and
 * message views for callers to fill. The feed type starts as "MY_FEED" and can be replaced.
 * CloseHelpClickListener calls HeaderCloseListener once the header is dismissed.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class HomeTabHeaderView extends FrameLayout {


    public interface HeaderCloseListener {
        void onClose();
    }


    public ImageView iconView;
    public TextView messageView;
    String feedType = "MY_FEED";


    public HomeTabHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tab_intro_header_bar, this);
        iconView = (ImageView) findViewById(com.facebook.R.id.icon);
        messageView = (TextView) findViewById(R.id.text_msg);
    }

    public final void setHomeTabFeedType(String feedType) {
        this.feedType = feedType;
    }
}
