package com.fenroza.app;

import com.zenrizo.sdk.core.models.Media;

/**
 * One GIF or sticker shown in the GIF keyboard: the rendition's url and size, the media it comes
 * from and the placeholder colour shown while it loads.
 */
public class GifItem {
    private final String url;
    private final Media media;
    private final String backgroundColor;
    private final int height;
    private final int width;

    public GifItem(String url, Media media, String backgroundColor, int height, int width) {
        this.url = url;
        this.media = media;
        this.backgroundColor = backgroundColor;
        this.height = height;
        this.width = width;
    }

    public String getUrl() {
        return url;
    }

    public Media getMedia() {
        return media;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
