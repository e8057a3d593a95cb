/*
 * Click handler for a tab intro header's close control. It records in shared preferences that the
 * intro for its tab item type was shown, commits, calls the dismiss listener, and then logs a
 * close event with the message type.
 */
package com.fenroza.app;

import android.content.SharedPreferences;
import android.view.View;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.tabscreen.TabItemView;

import java.util.HashMap;

public final class TabIntroCloseClickListener implements View.OnClickListener {
    final TabIntroHeaderBar headerBar;
    final TabItemView.TabItemType tabItemType;
    final TabIntroHeaderBar.DismissListener dismissListener;

    public TabIntroCloseClickListener(TabIntroHeaderBar headerBar, TabItemView.TabItemType type, TabIntroHeaderBar.DismissListener listener) {
        this.headerBar = headerBar;
        this.tabItemType = type;
        this.dismissListener = listener;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = AppPreferences.editor;
        String msgType = "";
        // Scroll sets one of two keys: LOCATION_CITY sets the public-feed key, and any other feed
        // type sets the my-feed key. Both Scroll and Friends log the type Content. Any other item
        // type writes no key and logs an empty type.
        switch (this.tabItemType) {
            case Scroll:
                msgType = "Content";
                if (this.headerBar.homeTabFeedType.equals("LOCATION_CITY")) {
                    editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_PUBLIC_FEED", true);
                } else {
                    editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_MY_FEED", true);
                }

                break;
            case Friends:
                msgType = "Content";
                editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_FRIENDS", true);
                break;
        }
        // The flag is committed before the dismiss listener runs and before the event is logged.
        editor.commit();
        this.dismissListener.onDismiss();
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", msgType);
        FenrozaApp.logEvent("Close_Help_Message", args);
    }
}
