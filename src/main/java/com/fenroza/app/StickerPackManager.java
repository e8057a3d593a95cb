/*
 * Holds the sticker packs in a static list. init loads the list from the "packs" JSON string in
 * preferences, and save writes the whole list back. Each pack is stored as its fields plus a
 * "stickers" array of image uri strings. On load, each sticker's name is the last path segment of
 * its uri. save persists only after init has set preferences.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenroza.app.features.sticker.models.Sticker;
import com.fenroza.app.features.sticker.models.StickerPack;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Keeps the user's sticker packs, oldest first, in the "StickerPacks" preferences as JSON.
 */
public final class StickerPackManager {
    private static SharedPreferences preferences;
    private static ArrayList<StickerPack> packs = new ArrayList<>();

    public static void init(Context context) {
        preferences = context.getSharedPreferences("StickerPacks", Context.MODE_PRIVATE);
        packs = new ArrayList<>();
        // A missing entry reads as "[]" and gives an empty list. Fields are read without checks,
        // so each stored pack must carry all of them.
        for (JsonElement element : JsonParser.parseString(preferences.getString("packs", "[]")).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            // Values that are not stored (the fifth, eighth and ninth arguments) come back as
            // empty strings.
            StickerPack pack = new StickerPack(json.get("identifier").getAsString(), json.get("name").getAsString(),
                    json.get("publisher").getAsString(), json.get("tray_image_file").getAsString(), "",
                    json.get("publisher_website").getAsString(), json.get("android_play_store_link").getAsString(), "", "", context);
            for (JsonElement sticker : json.getAsJsonArray("stickers")) {
                Uri uri = Uri.parse(sticker.getAsString());
                pack.stickers.add(new Sticker(uri.getLastPathSegment(), uri, new ArrayList<String>()));
            }
            packs.add(pack);
        }
    }

    public static ArrayList<StickerPack> getStickerPacks() {
        // Returns the live list, so changes made by callers are kept only once save is called.
        return packs;
    }

    public static StickerPack getPack(String identifier) {
        for (StickerPack pack : packs) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Appends, which keeps oldest first. Identifiers are not checked, so getPack returns the first
     * match.
     */
    public static void addPack(StickerPack pack) {
        packs.add(pack);
        save();
    }

    public static void save() {
        JsonArray array = new JsonArray();
        for (StickerPack pack : packs) {
            JsonObject json = new JsonObject();
            json.addProperty("identifier", pack.identifier);
            json.addProperty("name", pack.name);
            json.addProperty("publisher", pack.publisher);
            json.addProperty("tray_image_file", pack.trayImageFile);
            json.addProperty("publisher_website", pack.publisherWebsite);
            json.addProperty("android_play_store_link", pack.androidPlayStoreLink);
            JsonArray stickers = new JsonArray();
            for (Sticker sticker : pack.stickers) {
                stickers.add(sticker.imageUri.toString());
            }
            json.add("stickers", stickers);
            array.add(json);
        }
        // Before init there is nowhere to write, so the list stays in memory only.
        if (preferences != null) {
            preferences.edit().putString("packs", array.toString()).apply();
        }
    }
}
