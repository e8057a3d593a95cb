/*
 * Builds one Retrofit 1 proxy per external endpoint, once, in the static initializer, and the
 * static getters hand back those shared instances. Base URLs come from system properties with
 * built-in defaults. Field initializers run before the static block, so a property must be set
 * before the class is first loaded. Reassigning a public URL field later does not rebuild a proxy
 * that already exists. Every interface method returns void and delivers an ApiResponse or a
 * RetrofitError to its Callback. Two adapters swap in the lenient Gson converter, and two share
 * one header interceptor.
 */
package com.fenroza.app;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public final class ApiClients {
    private static MapsApi mapsApi;
    private static YoutubeBooksApi youtubeBooksApi;
    private static KnowledgeGraphApi knowledgeGraphApi;
    private static GoogleSuggestApi googleSuggestApi;
    private static LinkedInApi linkedInApi;
    private static GlassdoorSuggestApi glassdoorApi;

    /**
     * System.getProperty returns the default when the property is unset, so with no
     * -Dfenroza.maps.url the maps adapter targets the built-in host.
     */
    public static String mapsUrl = System.getProperty("fenroza.maps.url", "https://maps.googleapis.com");
    public static String googleApisUrl = System.getProperty("fenroza.googleapis.url", "https://www.googleapis.com");
    public static String googleSuggestUrl = System.getProperty("fenroza.suggest.url", "http://clients1.google.com/complete");
    public static String knowledgeGraphUrl = System.getProperty("fenroza.kg.url", "https://kgsearch.googleapis.com");
    public static String movieDbUrl = System.getProperty("fenroza.moviedb.url", "http://api.themoviedb.org");
    
    public static String linkedInUrl = System.getProperty("fenroza.linkedin.url", "https://www.linkedin.com");
    public static String glassdoorUrl = System.getProperty("fenroza.glassdoor.url", "https://www.glassdoor.co.in");

    static {
        // LogLevel.FULL is set on all six adapters, so request and response headers and bodies are
        // logged for every call. Adapters without setConverter use Retrofit's default Gson
        // converter.
        mapsApi = new RestAdapter.Builder()
                .setEndpoint(mapsUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(MapsApi.class);

        youtubeBooksApi = new RestAdapter.Builder()
                .setEndpoint(googleApisUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(YoutubeBooksApi.class);

        // Responses from this endpoint and the knowledge graph endpoint are parsed by
        // LenientGsonConverter.fromBody instead of the default converter.
        googleSuggestApi = new RestAdapter.Builder()
                .setEndpoint(googleSuggestUrl)
                .setConverter(new LenientGsonConverter(new Gson()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(GoogleSuggestApi.class);


        knowledgeGraphApi = new RestAdapter.Builder()
                .setEndpoint(knowledgeGraphUrl)
                .setConverter(new LenientGsonConverter(new Gson()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(KnowledgeGraphApi.class);
        
        // Sends a desktop browser User-Agent to the LinkedIn and Glassdoor endpoints
        RequestInterceptor userAgentInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The header is added on every request that goes through an adapter using this
                // interceptor.
                request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36");
            }
        };

        // The interceptor keeps no state, so one instance serves both linkedInApi and
        // glassdoorApi.
        linkedInApi = new RestAdapter.Builder()
                .setEndpoint(linkedInUrl)
                .setRequestInterceptor(userAgentInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(LinkedInApi.class);

        glassdoorApi = new RestAdapter.Builder()
                .setEndpoint(glassdoorUrl)
                .setRequestInterceptor(userAgentInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(GlassdoorSuggestApi.class);
    }

    /**
     * Returns the proxy built in the static block; no new adapter is created per call, and the
     * same goes for the other getters.
     */
    public final static MapsApi getMapsApi() {
        return mapsApi;
    }

    public final static YoutubeBooksApi getYoutubeBooksApi() {
        return youtubeBooksApi;
    }

    public final static KnowledgeGraphApi getKnowledgeGraphApi() {
        return knowledgeGraphApi;
    }

    public final static GoogleSuggestApi getGoogleSuggestApi() {
        return googleSuggestApi;
    }

    public interface MapsApi {
        /**
         * Radius is fixed in the path, and only input and location vary per call.
         */
        @GET("/maps/api/place/autocomplete/json?radius=500&key=YOUR_API_KEY")
        void autocompletePlaces(@Query("input") String input,
                                @Query("location") String location,
                                Callback<ApiResponse> callback);

        @GET("/maps/api/place/textsearch/json?key=YOUR_API_KEY")
        void searchTextPlaces(@Query("query") String query,
                              Callback<ApiResponse> callback);

        @GET("/maps/api/place/autocomplete/json?&types=(regions)&key=YOUR_API_KEY")
        void autocompleteRegions(@Query("input") String input,
                                 Callback<ApiResponse> callback);

        @GET("/maps/api/place/autocomplete/json?&types=(cities)&key=YOUR_API_KEY")
        void autocompleteCities(@Query("input") String input,
                                Callback<ApiResponse> callback);

        @GET("/maps/api/geocode/json?key=YOUR_API_KEY")
        void geocode(@Query("latlng") String latlng,
                     Callback<ApiResponse> callback);

        @GET("/maps/api/place/details/json?sensor=false&key=YOUR_API_KEY")
        void placeDetails(@Query("reference") String reference,
                          Callback<ApiResponse> callback);
    }

    /**
     * Both services share the googleApisUrl host. searchVideos always asks for at most 10 results
     * ordered by view count, while searchBooks sends nothing but q.
     */
    public interface YoutubeBooksApi {
        @GET("/youtube/v3/search?type=video&maxResults=10&videoDuration=medium&order=viewCount&part=snippet&safeSearch=strict&key=YOUR_API_KEY")
        void searchVideos(@Query("q") String query,
                          Callback<ApiResponse> callback);

        @GET("/books/v1/volumes")
        void searchBooks(@Query("q") String query,
                         Callback<ApiResponse> callback);
    }

    /**
     * The path is appended to a base that already ends in /complete, so requests go to
     * /complete/search with output fixed and q taken from the argument.
     */
    public interface GoogleSuggestApi {
        @GET("/search?output=firefox")
        void search(@Query("q") String query,
                    Callback<ApiResponse> callback);
    }

    /**
     * searchEntities sends no type or limit filter. The other two methods add limit=10 and a
     * single types value each.
     */
    public interface KnowledgeGraphApi {
        @GET("/v1/entities:search?indent=True&prefix=true&key=YOUR_API_KEY")
        void searchEntities(@Query("query") String query,
                            Callback<ApiResponse> callback);

        @GET("/v1/entities:search?indent=True&limit=10&prefix=true&types=EducationalOrganization&key=YOUR_API_KEY")
        void searchEducationalOrganizations(@Query("query") String query,
                                            Callback<ApiResponse> callback);

        @GET("/v1/entities:search?indent=True&limit=10&prefix=true&types=Corporation&key=YOUR_API_KEY")
        void searchCorporations(@Query("query") String query,
                                Callback<ApiResponse> callback);
    }

    /**
     * The two methods differ only in the fixed types value, company or school.
     */
    public interface LinkedInApi {
        @GET("/ta/federator?types=company")
        void searchCompanies(@Query("query") String query,
                             Callback<ApiResponse> callback);

        @GET("/ta/federator?types=school")
        void searchSchools(@Query("query") String query,
                           Callback<ApiResponse> callback);
    }

    public interface GlassdoorSuggestApi {
        /**
         * The Java parameter is named query, but it is sent as the input query parameter.
         */
        @GET("/searchsuggest/typeahead?source=Review&version=New&rf=full")
        void suggest(@Query("input") String query,
                     Callback<ApiResponse> callback);
    }
}
