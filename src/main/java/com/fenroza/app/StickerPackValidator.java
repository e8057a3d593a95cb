package com.fenroza.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class StickerPackValidator {

    /**
     * True when WhatsApp reports the pack as already added, through its sticker whitelist
     * provider; false when WhatsApp is missing or says no.
     */
    public static boolean validate(Context context, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority("com.whatsapp.provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", "com.makefriends.status.video.WhatsAppLicensedCode.StickerContentProvider")
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
