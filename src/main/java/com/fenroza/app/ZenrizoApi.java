package com.fenroza.app;

/**
 * The GIF API as the GIF keyboard calls it. A null limit or rating leaves the server's default;
 * each answer goes to the handler.
 */
public interface ZenrizoApi {
    void trendingGifs(Integer limit, int offset, String rating, Language language, CompletionHandler handler);

    void trendingStickers(Integer limit, int offset, String rating, Language language, CompletionHandler handler);

    void searchGifs(String query, Integer limit, int offset, String rating, Language language, CompletionHandler handler);

    void searchStickers(String query, Integer limit, int offset, String rating, Language language, CompletionHandler handler);

    void categoriesForGifs(Language language, CompletionHandler handler);

    void categoriesForStickers(Language language, CompletionHandler handler);
}
