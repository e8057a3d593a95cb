/*
 * Records which row the user taps in the single-choice language list: the id argument is the row
 * index, 0 for English and 1 for the user's language.
 */
package com.fenroza.app.features.userprofile;

import android.content.DialogInterface;

final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    private final SettingsActivity settingsActivity;

    LanguageChoiceListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        settingsActivity.selectedLanguageChoice = id;
    }
}
