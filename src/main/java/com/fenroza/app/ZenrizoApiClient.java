/*
 * Turns each ZenrizoApi call into one asynchronous Retrofit request. The public methods pick the
 * {type} path segment, gifs or stickers, and pass the stored key, the caller's paging and rating
 * values and the language enum's name. handle wraps the caller's handler as the Retrofit callback.
 * The Service proxy is created once in the constructor and shared by all six methods.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit client of the GIF API. Its host is the fenroza.zenrizo.url setting; every call sends
 * the API key and reports to its CompletionHandler on the main thread.
 */
public class ZenrizoApiClient implements ZenrizoApi {
    /**
     * Values for the {type} path segment: GIFS gives paths such as /gifs/search, and STICKERS
     * gives /stickers/search.
     */
    private static final String GIFS = "gifs";
    private static final String STICKERS = "stickers";

    private final String apiKey;
    private final Service service;

    /**
     * In Retrofit 1, a void method whose last parameter is a Callback runs asynchronously and
     * reports through that callback.
     */
    interface Service {
        @GET("/{type}/trending")
        void trending(@Path("type") String type, @Query("api_key") String apiKey, @Query("limit") Integer limit,
                      @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang,
                      Callback<MediaListResponse> cb);

        @GET("/{type}/search")
        void search(@Path("type") String type, @Query("api_key") String apiKey, @Query("q") String query,
                    @Query("limit") Integer limit, @Query("offset") int offset, @Query("rating") String rating,
                    @Query("lang") String lang, Callback<MediaListResponse> cb);

        @GET("/{type}/categories")
        void categories(@Path("type") String type, @Query("api_key") String apiKey, @Query("lang") String lang,
                        Callback<CategoryListResponse> cb);
    }

    public ZenrizoApiClient(String apiKey) {
        this.apiKey = apiKey;
        // The system property is read once, here, so changing it later does not affect a client
        // that is already built.
        this.service = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("fenroza.zenrizo.url", "https://api.zenrizo.example/v1"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(Service.class);
    }

    /**
     * Each outcome makes one onComplete call: success passes (result, null) and failure passes
     * (null, error).
     */
    private static <T> Callback<T> handle(final CompletionHandler handler) {
        return new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                handler.onComplete(result, null);
            }

            @Override
            public void failure(RetrofitError error) {
                handler.onComplete(null, error);
            }
        };
    }

    @Override
    public void trendingGifs(Integer limit, int offset, String rating, Language language, CompletionHandler handler) {
        // language.name() is evaluated before the request starts, so a null language throws
        // NullPointerException and nothing is sent.
        service.trending(GIFS, apiKey, limit, offset, rating, language.name(), ZenrizoApiClient.<MediaListResponse>handle(handler));
    }

    @Override
    public void trendingStickers(Integer limit, int offset, String rating, Language language, CompletionHandler handler) {
        service.trending(STICKERS, apiKey, limit, offset, rating, language.name(), ZenrizoApiClient.<MediaListResponse>handle(handler));
    }

    @Override
    public void searchGifs(String query, Integer limit, int offset, String rating, Language language, CompletionHandler handler) {
        service.search(GIFS, apiKey, query, limit, offset, rating, language.name(), ZenrizoApiClient.<MediaListResponse>handle(handler));
    }

    @Override
    public void searchStickers(String query, Integer limit, int offset, String rating, Language language, CompletionHandler handler) {
        service.search(STICKERS, apiKey, query, limit, offset, rating, language.name(), ZenrizoApiClient.<MediaListResponse>handle(handler));
    }

    @Override
    public void categoriesForGifs(Language language, CompletionHandler handler) {
        // Categories take no paging, rating or query, only the key and the language.
        service.categories(GIFS, apiKey, language.name(), ZenrizoApiClient.<CategoryListResponse>handle(handler));
    }

    @Override
    public void categoriesForStickers(Language language, CompletionHandler handler) {
        service.categories(STICKERS, apiKey, language.name(), ZenrizoApiClient.<CategoryListResponse>handle(handler));
    }
}
