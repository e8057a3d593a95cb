/*
 * Handles the Cancel button of the app-language dialog: it closes the dialog and logs an analytics
 * event, leaving stored language preferences unchanged.
 */
package com.fenroza.app.features.userprofile;

import android.content.DialogInterface;

import com.fenroza.app.application.FenrozaApp;

final class CancelLanguageListener implements DialogInterface.OnClickListener {
    private final SettingsActivity settingsActivity;

    CancelLanguageListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        FenrozaApp.logEvent("Cancelled App Language Popup");
    }
}
