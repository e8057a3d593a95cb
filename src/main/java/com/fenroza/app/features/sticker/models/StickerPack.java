/*
 * Stores a pack's details in public, mutable string fields and keeps its stickers in a list that
 * starts empty. addSticker appends one entry and persists right away, so the list and the saved
 * state change together.
 */
package com.fenroza.app.features.sticker.models;

import android.content.Context;
import android.net.Uri;

import com.fenroza.app.StickerPackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A named pack of stickers with the publisher details WhatsApp shows. Packs are kept by
 * StickerPackManager; adding a sticker stores the packs again.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String androidPlayStoreLink;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    /**
     * Starts non-null, but the field is public and can be replaced from outside.
     */
    public List<Sticker> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String androidPlayStoreLink, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, Context context) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.androidPlayStoreLink = androidPlayStoreLink;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public void addSticker(Uri uri, Context context) {
        // The sticker gets the URI's last path segment, which Uri returns as null for an empty
        // path. No duplicate check is made, so adding the same URI twice gives two entries.
        stickers.add(new Sticker(uri.getLastPathSegment(), uri, new ArrayList<String>()));
        StickerPackManager.save();
    }
}
