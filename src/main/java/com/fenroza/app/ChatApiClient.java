/*
 * Holds one shared Retrofit client for the chat service and a helper that reads the service's
 * pass/fail status. The service is built once, in the static initializer, from the endpoint, the
 * header interceptor, the timeouts and the error handler. Callers get it through getApi() and make
 * asynchronous calls, each of which reports to a Callback<ApiResponse>.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public final class ChatApiClient {
    /**
     * The endpoint is read from the system property "fenroza.chatapi.url" once, when the class
     * loads. The adapter is built in the static block, so setting the property later has no
     * effect.
     */
    private static String baseUrl = System.getProperty("fenroza.chatapi.url", "https://chat.example/chat/");

    /**
     * Retrofit runs this interceptor for every request. The token and user id are read from
     * AppPrefs at send time, so new values saved after class load are still sent. The other three
     * headers are fixed.
     */
    private static final RequestInterceptor headerInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade requestFacade) {
            requestFacade.addHeader("token", AppPrefs.getSocketioToken());
            requestFacade.addHeader("Client-Version", "324");
            requestFacade.addHeader("Client-Type", "android");
            requestFacade.addHeader("Client-Flavour", "adda");
            requestFacade.addHeader("User-Id", AppPrefs.getUserId());
        }
    };

    private static OkHttpClient httpClient = new OkHttpClient();
    private static ChatApi api;

    static {
        // Both timeouts are 15 seconds. A connection or read that stalls longer ends in the
        // callback's failure rather than hanging.
        httpClient.setReadTimeout(15, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        // Headers carry the session token, so they are kept out of the request log
        api = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setRequestInterceptor(headerInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new FenrozaApiClient.RequestErrorHandler())
                .setClient(new OkClient(httpClient))
                .build()
                .create(ChatApi.class);
    }

    public static final ChatApi getApi() {
        return api;
    }

    /**
     * Returns true only for a non-null response whose JSON body has a "status" field that equals
     * "PASS" exactly. A null response, a missing status or any other value (such as "pass") gives
     * false.
     */
    public static boolean isPassed(ApiResponse apiResponse) {
        if (apiResponse != null) {
            JsonObject body = apiResponse.getAsJsonObject();
            if (body.has("status")) {
                String status = body.get("status").getAsString();
                return "PASS".equals(status);
            }
        }
        return false;
    }

    public interface ChatApi {
        @GET("/get_meetup_messages/")
        void getMeetupMessages(@Query("user_id") String userId, @Query("last_message_id") String lastMessageId, @Query("room_id") String roomId, @Query("page") int pageNum, Callback<ApiResponse> cb) ;

        @GET("/get_messages/")
        void getMessages(@Query("user_id") String userId, @Query("room_id") String roomId, @Query("page") int pageNum, Callback<ApiResponse> cb);

        @GET("/get_message_summary/")
        void getMessageSummary(@Query("user_id") String userId, @Query("page") int page, Callback<ApiResponse> callback);

        /**
         * Uses the same endpoint as getMessageSummary and adds a "type" query parameter that
         * narrows the summary.
         */
        @GET("/get_message_summary/")
        void getMessageSummaryByType(@Query("user_id") String userId, @Query("type") String type, @Query("page") int page, Callback<ApiResponse> callback);

        @FormUrlEncoded
        @POST("/reset_unread_message_count/")
        void resetUnreadCount(@Field("user_id") String userId, @Field("room_id") String roomId, Callback<ApiResponse> cb);

        @GET("/get_online_users/")
        void getOnlineUsers(@Query("room_id") String roomId, @Query("page") int page, Callback<ApiResponse> cb);

        @FormUrlEncoded
        @POST("/mute_meetup/")
        void muteMeetup(@Field("user_id") String userId, @Field("room_id") String roomId, @Field("is_muted") int muteValue, Callback<ApiResponse> cb);

        @FormUrlEncoded
        @POST("/delete_meetup/")
        void deleteMeetup(@Field("user_id") String userId, @Field("room_id") String roomId, Callback<ApiResponse> cb);

        @FormUrlEncoded
        @POST("/delete_chat/")
        void deleteChat(@Field("user_id") String userId, @Field("room_id") String roomId, Callback<ApiResponse> cb);
    }
}
