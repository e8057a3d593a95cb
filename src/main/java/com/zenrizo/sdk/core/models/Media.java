package com.zenrizo.sdk.core.models;

/**
 * One GIF or sticker of the GIF API, with its renditions.
 */
public class Media {
    private String id;
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
