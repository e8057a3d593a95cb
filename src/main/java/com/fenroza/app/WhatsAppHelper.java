package com.fenroza.app;

import android.content.Context;

import com.fenroza.app.features.sticker.models.StickerPack;

import java.util.ArrayList;

public final class WhatsAppHelper {

    /**
     * Stores the packs so that what WhatsApp reads through the sticker authority is up to date.
     */
    public static void addToWhatsApp(ArrayList<StickerPack> packs, Context context) {
        StickerPackManager.save();
    }
}
