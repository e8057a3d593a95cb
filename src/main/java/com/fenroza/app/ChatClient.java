/*
 * Provides one shared Retrofit proxy for the chat server. The proxy sends identity headers read
 * from AppPrefs on each request, uses 15-second OkHttp timeouts and routes errors through
 * FenrozaApiClient.RequestErrorHandler. isStatusPass tells whether a response body reports status
 * PASS.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

public final class ChatClient {
    private static final RequestInterceptor headerInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // The interceptor runs per request, so a token or user id saved to AppPrefs later is
            // picked up without rebuilding the adapter.
            request.addHeader("token", AppPrefs.getSocketioToken());
            request.addHeader("Client-Version", "324");
            request.addHeader("Client-Type", "android");
            request.addHeader("Client-Flavour", "adda");
            request.addHeader("User-Id", AppPrefs.getUserId());
        }
    };
    private static String chatUrl = System.getProperty("fenroza.chat.url", "https://chat-server.example/chat/");

    private static OkHttpClient httpClient = new OkHttpClient();

    static {
        // Static initializers run in textual order, so these timeouts are set before chatApi below
        // wraps httpClient in an OkClient.
        httpClient.setReadTimeout(15, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
    }

    /**
     * Built once during class initialization, after chatUrl and httpClient are ready;
     * LogLevel.BASIC logs only the request line and response status.
     */
    private static ChatApi chatApi = new RestAdapter.Builder()
            .setEndpoint(chatUrl)
            .setRequestInterceptor(headerInterceptor)
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setErrorHandler(new FenrozaApiClient.RequestErrorHandler())
            .setClient(new OkClient(httpClient))
            .build().create(ChatApi.class);

    public final static ChatApi getChatApi() {
        return chatApi;
    }

    public interface ChatApi {

        @GET("/get_online_users/")
        void getOnlineUsers(@Query("room_id") String roomId,
                            @Query("page") int page,
                            Callback<ApiResponse> callback);

    }

    /**
     * True only for a non-null response that has a status field whose string value is exactly
     * PASS. The check is case-sensitive, so "pass", another value or a missing field gives false.
     */
    public static boolean isStatusPass(ApiResponse apiResponse) {
        if (apiResponse != null) {
            JsonObject jsonResponse = apiResponse.getAsJsonObject();
            if (jsonResponse.has("status")) {
                String status = jsonResponse.get("status").getAsString();
                if ("PASS".equals(status)) {
                    return true;
                }
            }
        }

        return false;
    }
}
