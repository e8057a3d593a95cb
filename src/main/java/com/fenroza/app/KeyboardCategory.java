package com.fenroza.app;

/**
 * A category row of the GIF keyboard: the name shown, the query it searches and its cover image.
 */
public class KeyboardCategory {
    private final String name;
    private final String searchQuery;
    private final String coverImage;

    public KeyboardCategory(String name, String searchQuery, String coverImage) {
        this.name = name;
        this.searchQuery = searchQuery;
        this.coverImage = coverImage;
    }

    public String getName() {
        return name;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public String getCoverImage() {
        return coverImage;
    }
}
