/*
 * Runs one search per call against a service picked by category and passes the parsed items to the
 * listener. GIFs come from Tenor, books and music from the client returned by
 * ApiClients.getYoutubeBooksApi, and images from Bing for all other categories. Each item is bound
 * from its JSON object and tagged with the query. On a network failure the listener gets an empty
 * list of the matching type. A GIF search with no results falls back to a photo search, so that
 * answer arrives through onImageResults instead of onGifResults.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.fenroza.app.datamodel.BingImageData;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.datamodel.TenorGifData;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class SearchResultsFetcher {
    /**
     * Must be set before search when the no-argument constructor is used, since every result path
     * calls it.
     */
    public SearchResultsListener listener;

    public SearchResultsFetcher(SearchResultsListener _listener) {
        this.listener = _listener;
    }

    public SearchResultsFetcher() {
    }

    private void searchGifs(final String query) {
        FenrozaApiClient.getTenorApi().searchGifs(query, 35, "basic", new Callback<ApiResponse>() {
            public final void success(ApiResponse apiResponse, Response response) {
                JsonObject result = apiResponse.getAsJsonObject();
                // Read before the error check, so an error body without results is reported and
                // then treated as an empty result, which falls back to photos.
                JsonArray jsonResults = result.getAsJsonArray("results");

                if (result.has("error")) {
                    FenrozaApiClient.reportIssue("TENOR_GIF_API_FAIL", result.toString());
                }

                List<TenorGifData> dataItems = new ArrayList<TenorGifData>();

                if (jsonResults != null && jsonResults.size() > 0) {
                    for (int i = 0; i < jsonResults.size(); i++) {
                        TenorGifData item = new TenorGifData();
                        item.bindJsonData((JsonObject) jsonResults.get(i));
                        item.searchQuery = query;
                        dataItems.add(item);
                    }
                    listener.onGifResults(dataItems);
                } else {
                    // No GIFs found: fall back to a photo search
                    searchPhotos(query);
                }
            }

            public final void failure(RetrofitError error) {
                listener.onGifResults(new ArrayList<TenorGifData>());
            }
        });
    }

    private void searchBooks(final String query) {
        ApiClients.getYoutubeBooksApi().searchBooks(query, new Callback<ApiResponse>() {
            public final void success(ApiResponse apiResponse, Response response) {
                JsonArray jsonArray = apiResponse.getAsJsonObject().getAsJsonArray("items");

                List<MCPResultItemData> results = new ArrayList<>();

                // A missing items array gives an empty list instead of an error.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        MCPResultItemData item = new MCPResultItemData();
                        item.bindJsonData((JsonObject) jsonArray.get(i), SearchCategory.BOOKS);
                        item.searchQuery = query;
                        results.add(item);
                    }
                }

                listener.onMcpResults(results);
            }

            public final void failure(RetrofitError error) {
                listener.onMcpResults(new ArrayList<MCPResultItemData>());
            }
        });
    }

    private void searchMusic(final String query) {
        ApiClients.getYoutubeBooksApi().searchVideos(query, new Callback<ApiResponse>() {
            public final void success(ApiResponse apiResponse, Response response) {
                JsonObject result = apiResponse.getAsJsonObject();
                JsonArray jsonArray = result.getAsJsonArray("items");
                List<MCPResultItemData> results = new ArrayList<>();

                // Each item is tagged with SearchCategory.MUSIC through bindJsonData, while books
                // use SearchCategory.BOOKS on the same data type.
                for (int i = 0; i < jsonArray.size(); i++) {
                    MCPResultItemData item = new MCPResultItemData();
                    item.bindJsonData((JsonObject) jsonArray.get(i), SearchCategory.MUSIC);
                    item.searchQuery = query;
                    results.add(item);
                }

                listener.onMcpResults(results);
            }

            public final void failure(RetrofitError error) {
                listener.onMcpResults(new ArrayList<MCPResultItemData>());
            }
        });
    }

    /**
     * Package-private so other classes in the package can request photos directly; it is also the
     * GIF fallback. It sends the stored Bing subscription key and the image type "Photo" with each
     * request.
     */
    final void searchPhotos(final String query) {
        FenrozaApiClient.getBingApi().searchImages(AppPrefs.getBingSubscriptionKey(), query, "Photo", new Callback<ApiResponse>() {
            public final void success(ApiResponse apiResponse, Response response) {
                JsonArray jsonArray = apiResponse.getAsJsonObject().getAsJsonArray("value");
                List<BingImageData> list = new ArrayList<>();

                // An empty value array still calls the listener, with an empty list.
                if (jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        BingImageData item = new BingImageData();
                        item.bindJsonData((JsonObject) jsonArray.get(i));
                        item.searchQuery = query;
                        list.add(item);
                    }
                }
                listener.onImageResults(list);
            }

            public final void failure(RetrofitError error) {
                listener.onImageResults(new ArrayList<BingImageData>());
            }
        });
    }

    /**
     * TVSHOW, MOVIE and every other category search photos; only MUSIC, BOOKS and GIF go to other
     * services.
     */
    public final void search(String query, SearchCategory category) {
        switch (category) {
            case MUSIC:
                searchMusic(query);
                break;
            case BOOKS:
                searchBooks(query);
                break;
            case GIF:
                searchGifs(query); break;
            case TVSHOW:
                searchPhotos(query); break;
            case MOVIE:
                searchPhotos(query); break;
            default:
                searchPhotos(query);
        }
    }

    /**
     * Each search answers through one method: images, GIFs, or the shared book and music list.
     */
    public interface SearchResultsListener {
        void onImageResults(List<BingImageData> list);

        void onGifResults(List<TenorGifData> list);

        void onMcpResults(List<MCPResultItemData> list);
    }
}
