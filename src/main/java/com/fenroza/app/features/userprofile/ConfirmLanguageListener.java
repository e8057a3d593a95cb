/*
 * Applies the app-language choice on OK. It reads the row index that LanguageChoiceListener left
 * in SettingsActivity.selectedLanguageChoice, then stores and applies the matching code and
 * rebuilds the activity.
 */
package com.fenroza.app.features.userprofile;

import android.content.DialogInterface;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.application.FenrozaApp;

final class ConfirmLanguageListener implements DialogInterface.OnClickListener {
    private final SettingsActivity settingsActivity;
    private final String languageCode;

    ConfirmLanguageListener(SettingsActivity settingsActivity, String languageCode) {
        this.settingsActivity = settingsActivity;
        this.languageCode = languageCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        FenrozaApp.logEvent("OK on App Language Popup");
        // Index 0 is the English row, so "en" is used; any other index uses the code captured when
        // the dialog was built, e.g. choice 1 with "es" stores "es".
        if (settingsActivity.selectedLanguageChoice == 0) {
            AppPrefs.editor.putString("app_language_code", "en").commit();
            settingsActivity.setLocale("en");
        } else {
            AppPrefs.editor.putString("app_language_code", languageCode).commit();
            settingsActivity.setLocale(languageCode);
        }

        // Runs after the commit because showAppLanguage reads app_language_code back from
        // preferences.
        settingsActivity.showAppLanguage();

        AppPrefs.editor.putBoolean("refresh_view_to_change_locale", true).commit();

        dialog.dismiss();

        settingsActivity.recreate();
    }
}
