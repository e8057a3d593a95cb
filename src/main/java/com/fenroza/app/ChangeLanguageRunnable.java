/*
 * Runs on the main thread after a successful language request. It saves
 * MainActivity.selectedLanguage, applies it to the activity, sets the locale-refresh flag, and
 * then posts BooleanStatusHolder(true).
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
final class ChangeLanguageRunnable implements Runnable {

    final ChangeLanguageCallback callback;

    ChangeLanguageRunnable(ChangeLanguageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AppPrefs.saveLanguage(MainActivity.selectedLanguage);
        callback.activity.applyLanguageChange();
        AppPrefs.editor.putBoolean("refresh_view_to_change_locale", true).commit();
        EventBus.getDefault().post(new BooleanStatusHolder(true));
    }
}
