package com.fenroza.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the text of the primary clip, which HomeTabScreenActivity checks for a copied post link
 * on resume.
 */
public final class ClipboardChecker {

    private ClipboardChecker() {
    }

    /**
     * Returns the primary clip's text, or "" when the clipboard holds no text.
     */
    public static String check(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager != null ? clipboardManager.getPrimaryClip() : null;
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
