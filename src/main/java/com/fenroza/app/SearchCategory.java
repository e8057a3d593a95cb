/*
 * Lists the search categories, each paired with a display label kept in the package-visible label
 * field.
 */
package com.fenroza.app;

public enum SearchCategory {
    MUSIC("Music"),
    MOVIE("Movies"),
    BOOKS("Books"),
    TRAVEL("Travel"),
    FOOD("Food"),
    TVSHOW("TvShow"),
    BING("Bing"),
    GIF("Gif");
    String label;

    SearchCategory(String label) {
        this.label =label;
    }
}
