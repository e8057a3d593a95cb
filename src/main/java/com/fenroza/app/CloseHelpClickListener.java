/*
 * Dismisses a tab's intro header. It stores a shown flag for the tab type in preferences and
 * commits it, then tells the header's close listener and logs a Close_Help_Message analytics event
 * named after the tab.
 */
package com.fenroza.app;

import android.content.SharedPreferences;
import android.view.View;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.hometabscreens.HomeTabItemView;

import java.util.HashMap;

final class CloseHelpClickListener implements View.OnClickListener {
    final HomeTabHeaderView header;
    final HomeTabItemView.TabType tabType;
    final HomeTabHeaderView.HeaderCloseListener closeListener;

    CloseHelpClickListener(HomeTabHeaderView homeTabHeaderView, HomeTabItemView.TabType tabType, HomeTabHeaderView.HeaderCloseListener headerCloseListener) {
        this.header = homeTabHeaderView;
        this.tabType = tabType;
        this.closeListener = headerCloseListener;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor editor;
        editor = AppPreferences.editor;
        String console = "";
        // Only Chat and Content write a flag. Chat sets the HOME_MY_FEED key and Content sets the
        // FRIENDS key. Any other tab type writes nothing and logs an empty type.
        switch (tabType) {
            case Chat:
                console = "Chat";
                editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_HOME_MY_FEED", true);
                break;
            case Content:
                console = "Content";
                editor.putBoolean("KEY_SHOWN_TAB_INTRO_HEADER_FRIENDS", true);
                break;
        }
        // commit() writes synchronously, so the flag is stored before the close listener runs.
        editor.commit();

        closeListener.onClose();

        HashMap<String, String> params = new HashMap<>();
        params.put("type", console);
        FenrozaApp.logEvent("Close_Help_Message", params);
    }
}
