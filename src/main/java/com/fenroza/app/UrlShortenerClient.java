/*
 * Builds the URL shortener proxy, whose single call POSTs a map as the request body. Its error
 * handler turns network errors into exceptions with user-facing messages. getUrlShortenerApi
 * builds a new RestAdapter on every call, so shortenerBaseUrl is read at each call rather than
 * once at class load.
 */
package com.fenroza.app;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

public final class UrlShortenerClient {

    public static String shortenerBaseUrl = System.getProperty("fenroza.shortener.url", "https://www.googleapis.com/urlshortener/v1");
    private static final RequestInterceptor sessionInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            String session = AppPrefs.getCookie();
            if (session != null && session.length() > 0) {
            }
        }
    };

    /**
     * A new adapter and error handler are created per call with logging off. A change to
     * shortenerBaseUrl takes effect on the next call.
     */
    public final static UrlShortenerApi getUrlShortenerApi() {
        return new RestAdapter.Builder()
                .setEndpoint(shortenerBaseUrl)
                .setRequestInterceptor(sessionInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new ShortenerErrorHandler())
                .build().create(UrlShortenerApi.class);
    }

    public interface UrlShortenerApi {
        /**
         * Retrofit's default converter serializes the map as the JSON body, and the fixed fields
         * parameter limits the response to id and longUrl.
         */
        @POST("/url?fields=id,longUrl&key=YOUR_API_KEY")
        void shortenUrl(@Body HashMap<String, Object> request,
                        Callback<ApiResponse> callback);
    }

    /**
     * Only network errors are rewritten; HTTP and conversion errors come back as the original
     * RetrofitError. The checks run in order, and the replacement exceptions do not keep the
     * original cause.
     */
    static final class ShortenerErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            Throwable error = cause;
            if (cause.isNetworkError()) {
                // The case-sensitive "authentication" match wins over the timeout check. For
                // example, a network error with a null message caused by SocketTimeoutException
                // becomes the timeout exception, and any other network error becomes
                // ConnectException.
                if (cause.getMessage() != null && cause.getMessage().contains("authentication")) {
                    error = new Exception("Invalid credentials. Please verify login info.");
                } else if (cause.getCause() instanceof SocketTimeoutException) {
                    error = new SocketTimeoutException("Connection Timeout. Please verify your internet connection.");
                } else {
                    error = new ConnectException("No Connection. Please verify your internet connection.");
                }
            }

            return error;
        }

    }
}
