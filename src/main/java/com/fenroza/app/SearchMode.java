package com.fenroza.app;

/**
 * What the create-post search grid shows: GIFs or web images.
 */
public final class SearchMode {
    public static final String GIF = "GIF";
    public static final String IMAGE = "IMAGE";

    private SearchMode() {
    }
}
