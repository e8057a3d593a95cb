/*
 * Builds four Retrofit 1 REST adapters in a static initializer, one per host, and hands out the
 * typed service interfaces through static getters; only the main adapter adds the session cookie
 * and client headers and uses the timed OkHttp client. Each endpoint method is asynchronous:
 * Retrofit builds the request from the annotations and later passes the parsed body to the given
 * Callback. Replies feed back into later requests through isPassResponse and storeCookies, which
 * save Set-Cookie values in AppPrefs for the interceptor to send. The remaining helpers check
 * connectivity, share an invite link and fire small one-off requests.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.SuggestionToMeet;
import com.google.gson.JsonObject;
import com.makefriends.status.video.R;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Everything here is static, so the four services, the shared OkHttp client and the header
 * interceptor are single instances for the whole process, created once when the class is
 * initialized.
 */
public final class FenrozaApiClient {

    /**
     * This base URL must keep its trailing slash, because ApiUrls appends paths with no separator:
     * fenrozaBaseUrl + "api/about/" gives ".../api/about/". It is also the endpoint of the main
     * adapter, and it is read once, when the static block runs.
     */
    private static String fenrozaBaseUrl = System.getProperty("fenroza.api.url", "https://api.socialapp.example/");

    /**
     * These are plain URL strings, not Retrofit calls. The field is not a compile-time constant,
     * so they are computed when ApiUrls is first initialized. Reading any of them also initializes
     * FenrozaApiClient, which runs the static block and builds all four adapters.
     */
    public interface ApiUrls {
        /**
         * The fenroza.api.url property must be set before this class is first touched if these
         * page URLs and the main adapter are to point at another host, because both read
         * fenrozaBaseUrl only once.
         */
        String aboutUrl = fenrozaBaseUrl + "api/about/";
        String termsUrl = fenrozaBaseUrl + "api/terms/";
        String privacyUrl = fenrozaBaseUrl + "api/privacy/";
        /**
         * All four page URLs share one base, so changing the base moves every page together while
         * the path suffixes stay fixed.
         */
        String learnMoreUrl = fenrozaBaseUrl + "api/learn_more/";
    }

    /**
     * This base URL has no trailing slash. OpsApi paths supply the leading "/".
     */
    private static String opsBaseUrl = System.getProperty("fenroza.ops.url", "https://ops.socialapp.example");

    /**
     * This field is public and mutable, but it is read only once, in the static block. Assigning
     * it later does not redirect tenorService.
     */
    public static String tenorBaseUrl = System.getProperty("fenroza.tenor.url", "https://api.tenor.com");

    /**
     * The same applies here: the value is read only once, in the static block. Changing it
     * afterwards leaves bingService on the old endpoint.
     */
    public static String bingBaseUrl = System.getProperty("fenroza.bing.url", "https://api.cognitive.microsoft.com");

    /**
     * This one client is shared by every apiService request. The static block sets its timeouts
     * before OkClient wraps it.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * This interceptor is attached only to the main adapter, so only apiService requests carry
     * these headers. The cookie is read again on every request, so a cookie saved by storeCookies
     * is used from the next call on, without rebuilding anything.
     */
    private static final RequestInterceptor headerInterceptor = new RequestInterceptor() {
        // Retrofit 1 runs this once for each apiService request while it builds that request, so
        // the headers reflect the stored preferences at that moment.
        @Override
        public void intercept(RequestFacade facade) {
            // The cookie string is the whole value storeCookies saved, which may hold several
            // Set-Cookie values joined by "; ".
            String session_cookie = AppPrefs.getCookie();
            // A null or empty stored cookie means no Cookie header at all. The null test must stay
            // first because length() is called on the value.
            if (session_cookie != null) {
                // storeCookies itself never saves an empty string, because it writes only after at
                // least one value was appended.
                if (session_cookie.length() > 0) {
                    // The stored value is sent as it is, with no parsing or splitting.
                    facade.addHeader("Cookie", session_cookie);
                }
            }
            // These three fixed headers go out on every main API request, whether or not a cookie
            // exists. Changing any of them changes what the server receives on every call.
            facade.addHeader("Client-Version", "324");
            // Client-Type and Client-Flavour, like the version above, are string literals, so
            // every request from this build reports the same three values.
            facade.addHeader("Client-Type", "android");
            facade.addHeader("Client-Flavour", "adda");
        }
    };

    /**
     * Each service is assigned once, in the static block, and no shown code reassigns it. Class
     * initialization completes before any getter returns, so a getter gives null only if the
     * static block never finished.
     */
    private static FenrozaApi apiService;
    private static TenorApi tenorService;
    private static OpsApi opsService;
    private static BingSearchApi bingService;

    /**
     * Returns the shared main-host service; a caller invokes an endpoint with its arguments and a
     * Callback, and the method returns before the reply arrives.
     */
    public final static FenrozaApi getApi() {
        return apiService;
    }

    /**
     * Requests built from this service carry no session cookie or client headers, which is why
     * searchImages takes the subscription key as an argument.
     */
    public final static BingSearchApi getBingApi() {
        return bingService;
    }

    /**
     * The Tenor service shares neither the OkHttp client nor the interceptor with the main API.
     */
    public final static TenorApi getTenorApi() {
        return tenorService;
    }

    /**
     * This service is used for getConfigurations alone, against the ops base URL that has no
     * trailing slash.
     */
    public final static OpsApi getOpsApi() {
        return opsService;
    }

    static {

        // These 15-second read and connect limits apply to apiService only. The Bing, Tenor and
        // ops adapters never call setClient, so they use Retrofit's own default client and its
        // default timeouts.
        httpClient.setReadTimeout(15, TimeUnit.SECONDS);
        // Example: a server that accepts the connection but takes twenty seconds to answer makes
        // the call fail after fifteen, and the callback's failure() gets a NETWORK RetrofitError.
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        // This main adapter is the only one with the header interceptor and the timed OkHttp
        // client. LogLevel NONE keeps request and response lines, including the Cookie header, out
        // of the log. No converter or executor is set, so Retrofit's defaults apply: Gson to read
        // bodies, and callbacks delivered on the Android main thread.
        RestAdapter apiAdapter = new RestAdapter.Builder()
                .setEndpoint(fenrozaBaseUrl)
                .setRequestInterceptor(headerInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RequestErrorHandler())
                .setClient(new OkClient(httpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        // create returns a proxy; each later call on apiService turns that method's annotations
        // and arguments into one HTTP request against fenrozaBaseUrl.
        apiService = apiAdapter.create(FenrozaApi.class);

        // This adapter has no interceptor, so Bing requests carry no Cookie and no Client-*
        // headers. The subscription key therefore travels as a query parameter of searchImages.
        RestAdapter bingAdapter = new RestAdapter.Builder()
                .setEndpoint(bingBaseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RequestErrorHandler())
                .build();

        // Bing replies are parsed into ApiResponse like the main service's, since none of the four
        // adapters sets its own converter.
        bingService = bingAdapter.create(BingSearchApi.class);

        // As with Bing, Tenor requests get none of the main API headers, and no session cookie
        // reaches that host.
        RestAdapter tenorAdapter = new RestAdapter.Builder()
                .setEndpoint(tenorBaseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RequestErrorHandler())
                .build();

        // Tenor replies go through the same default converter into ApiResponse.
        tenorService = tenorAdapter.create(TenorApi.class);

        // The ops adapter also has no interceptor, so getConfigurations is sent without the
        // session cookie or client headers.
        RestAdapter opsAdapter = new RestAdapter.Builder()
                .setEndpoint(opsBaseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RequestErrorHandler())
                .build();

        // This is the last assignment; if any build() above threw, class initialization fails, and
        // later uses of this class throw NoClassDefFoundError instead of returning a service.
        opsService = opsAdapter.create(OpsApi.class);
    }

    /**
     * This handler is shared by all four adapters, each with its own instance. It hands back the
     * cause it receives for every error kind.
     */
    static final class RequestErrorHandler implements ErrorHandler {
        /**
         * Retrofit calls this for every failed request: network failure, a body that could not be
         * converted, a non-2xx HTTP status, or an unexpected error.
         */
        @Override
        public Throwable handleError(RetrofitError cause) {
            // NETWORK stands for an I/O failure such as a timeout or an unreachable host; HTTP,
            // CONVERSION and UNEXPECTED all take the other branch.
            if (cause.getKind().equals(RetrofitError.Kind.NETWORK)) {

            } else {

            }
            // Returning the cause itself passes the original RetrofitError to each callback's
            // failure(), with its kind and any response intact.
            return cause;
        }
    }

    /**
     * Every method here returns void and delivers its result to the last parameter. Query values
     * go into the URL and Field values into a form body; in both, a null object argument leaves
     * that parameter out, while primitive ints and booleans are always sent.
     */
    public interface FenrozaApi {

        /**
         * page is a primitive and always appears in the query; a null connection_code is dropped,
         * leaving page alone.
         */
        @GET("/get_messages/")
        void getMessages(
                @Query("page") int page,
                @Query("connection_code") String connection_code,
                Callback<ApiResponse> callback
        );

        /**
         * room_id goes in the form body; a null room_id is simply left out of it.
         */
        @FormUrlEncoded
        @POST("/set_messages_seen/")
        void setMessagesSeen(
                @Field("room_id") String room_id,
                Callback<ApiResponse> callback
        );

        /**
         * Both values are form fields, so reg_id and token_type travel in the POST body rather
         * than the URL.
         */
        @FormUrlEncoded
        @POST("/gcm_device/register/")
        void registerGcmDevice(
                @Field("reg_id") String reg_id,
                @Field("token_type") String token_type,
                Callback<ApiResponse> callback
        );

        /**
         * This POST has no parameters, so the request carries only the interceptor's headers,
         * session cookie included.
         */
        @POST("/gcm_device/inactivate/")
        void inactivateGcmDevice(
                Callback<ApiResponse> callback
        );

        /**
         * This shares /adda_request_chat/ with requestChatWithForce and
         * requestAddaChatFromFriendSuggest. Each sends only its own fields: from_adda_cash goes
         * out only here, force_request only here and in requestChatWithForce, and
         * from_friend_suggest_notif only from the friend-suggest variant.
         */
        @FormUrlEncoded
        @POST("/adda_request_chat/")
        void requestAddaChat(
                @Field("user_id") String user_id,
                @Field("message") String message,
                @Field("force_request") boolean force_request,
                @Field("from_adda_cash") boolean from_adda_cash,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same URL as requestAddaChat, without the from_adda_cash field.
         */
        @FormUrlEncoded
        @POST("/adda_request_chat/")
        void requestChatWithForce(
                @Field("user_id") String user_id,
                @Field("message") String message,
                @Field("force_request") boolean force_request,
                Callback<ApiResponse> callback
        );

        /**
         * This and the six chat actions after it each post a single user_id field, each to its own
         * path.
         */
        @FormUrlEncoded
        @POST("/ignore_chat/")
        void ignoreChat(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * approve_chat and ignore_chat take the same field, so choosing the wrong method sends the
         * opposite action with no compile error.
         */
        @FormUrlEncoded
        @POST("/approve_chat/")
        void approveChat(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * The user whose request is cancelled is named by the same user_id field as the other chat
         * actions.
         */
        @FormUrlEncoded
        @POST("/cancel_chat_request/")
        void cancelChatRequest(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * blockChat and unblockChat differ only in path; the field and its value are identical.
         */
        @FormUrlEncoded
        @POST("/block_chat/")
        void blockChat(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        @FormUrlEncoded
        @POST("/unblock_chat/")
        void unblockChat(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * The method name and path are spelled differently: the path is /un_friend_user/.
         */
        @FormUrlEncoded
        @POST("/un_friend_user/")
        void unfriendUser(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * deleteChat posts only user_id, so the chat is identified by the other user, not by a
         * room id.
         */
        @FormUrlEncoded
        @POST("/delete_chat/")
        void deleteChat(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * As a GET, this puts user_id into the URL query string rather than a body.
         */
        @GET("/get_friend_request_status/")
        void getFriendRequestStatus(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * All four fields are Strings, so any passed as null is left out; setAllowAdultContent
         * uses the same path with only the last one.
         */
        @FormUrlEncoded
        @POST("/set_name_gender/")
        void setNameGender(
                @Field("first_name") String first_name,
                @Field("last_name") String last_name,
                @Field("gender") String gender,
                @Field("allow_adult_content") String allow_adult_content,
                Callback<ApiResponse> callback
        );

        /**
         * This posts to the same URL as setNameGender but sends only allow_adult_content. The name
         * and gender fields are absent, not empty.
         */
        @FormUrlEncoded
        @POST("/set_name_gender/")
        void setAllowAdultContent(
                @Field("allow_adult_content") String allow_adult_content,
                Callback<ApiResponse> callback
        );

        /**
         * The email is form-encoded, so characters such as @ and + are percent-escaped on the
         * wire.
         */
        @FormUrlEncoded
        @POST("/update_email/")
        void updateEmail(
                @Field("email") String email,
                Callback<ApiResponse> callback
        );

        /**
         * status is free text sent as one form field, with no length check here.
         */
        @FormUrlEncoded
        @POST("/update_user_status/")
        void updateUserStatus(
                @Field("status") String status,
                Callback<ApiResponse> callback
        );

        /**
         * This is the three-field form of /report_user/; passing a null admin_action produces the
         * same body as reportUserIssue.
         */
        @FormUrlEncoded
        @POST("/report_user/")
        void reportUser(
                @Field("user_id") String user_id,
                @Field("issue_text") String issue_text,
                @Field("admin_action") String admin_action,
                Callback<ApiResponse> callback
        );

        /**
         * This has the same URL as reportUser, but the admin_action field is never sent.
         */
        @FormUrlEncoded
        @POST("/report_user/")
        void reportUserIssue(
                @Field("user_id") String user_id,
                @Field("issue_text") String issue_text,
                Callback<ApiResponse> callback
        );

        /**
         * A single type field makes up the whole body.
         */
        @FormUrlEncoded
        @POST("/set_user_settings/")
        void setUserSettings(
                @Field("type") String type,
                Callback<ApiResponse> callback
        );

        /**
         * addToNotifyList and removeFromNotifyList send the same user_id field, so only the path
         * decides between adding and removing.
         */
        @FormUrlEncoded
        @POST("/add_to_notify_list/")
        void addToNotifyList(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * A null user_id gives an empty form body on this path.
         */
        @FormUrlEncoded
        @POST("/remove_from_notify_list/")
        void removeFromNotifyList(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * privacy is a String rather than a boolean, so the caller passes the exact text the
         * request should carry.
         */
        @FormUrlEncoded
        @POST("/set_profile_pic_private/")
        void setProfilePicPrivate(
                @Field("privacy") String privacy,
                Callback<ApiResponse> callback
        );

        /**
         * setDobGender further down also sends a gender field, together with the date of birth.
         */
        @FormUrlEncoded
        @POST("/set_gender/")
        void setGender(
                @Field("gender") String gender,
                Callback<ApiResponse> callback
        );

        /**
         * The picture is identified by profile_pic_id, the same field removeProfilePic uses.
         */
        @FormUrlEncoded
        @POST("/set_default_profile_pic/")
        void setDefaultProfilePic(
                @Field("profile_pic_id") String profile_pic_id,
                Callback<ApiResponse> callback
        );

        /**
         * Like setDefaultProfilePic, this sends only the picture id.
         */
        @FormUrlEncoded
        @POST("/remove_profile_pic/")
        void removeProfilePic(
                @Field("profile_pic_id") String profile_pic_id,
                Callback<ApiResponse> callback
        );

        /**
         * The image travels as a form string, not a file part; is_facebook_photo is a primitive
         * and always goes out as true or false.
         */
        @FormUrlEncoded
        @POST("/upload_profile_pic/")
        void uploadProfilePic(
                @Field("image") String image,
                @Field("is_facebook_photo") boolean is_facebook_photo,
                Callback<ApiResponse> callback
        );

        /**
         * status is a String here; setOffline further down is a separate POST with no fields at
         * all.
         */
        @FormUrlEncoded
        @POST("/set_go_offline/")
        void setGoOffline(
                @Field("status") String status,
                Callback<ApiResponse> callback
        );

        /**
         * Nothing but the session cookie and client headers identifies who is logging out.
         */
        @POST("/logout_app_post/")
        void logoutAppPost(
                Callback<ApiResponse> callback
        );

        /**
         * All three register-by-token methods take the same parameters; only the path suffix picks
         * the provider. Being GETs, they send the access token and device details in the URL query
         * string.
         */
        @GET("/register-by-token/facebook")
        void registerByFacebookToken(
                @Query("access_token") String access_token,
                @Query("manufacturer") String manufacturer,
                @Query("model") String model,
                @Query("device") String device,
                @Query("mac") String mac_address,
                Callback<ApiResponse> callback
        );

        /**
         * Same query set as the Facebook variant; the Java parameter mac_address goes out under
         * the name mac.
         */
        @GET("/register-by-token/google-oauth2")
        void registerByGoogleToken(
                @Query("access_token") String access_token,
                @Query("manufacturer") String manufacturer,
                @Query("model") String model,
                @Query("device") String device,
                @Query("mac") String mac_address,
                Callback<ApiResponse> callback
        );

        /**
         * The mac_address argument is sent as mac here too, and the provider is again chosen by
         * the path suffix alone.
         */
        @GET("/register-by-token/instagram")
        void registerByInstagramToken(
                @Query("access_token") String access_token,
                @Query("manufacturer") String manufacturer,
                @Query("model") String model,
                @Query("device") String device,
                @Query("mac") String mac_address,
                Callback<ApiResponse> callback);

        /**
         * The brackets are part of the parameter name, so each preference id is sent as its own
         * "preference_ids[]" pair. A null or empty list sends none. The feed_type argument goes
         * out under the name "sort".
         */
        @GET("/get_feed/")
        void getFeed(
                @Query("page") int page,
                @Query("content_type") String content_type,
                @Query("preference_ids[]") List<String> preference_ids,
                @Query("sort") String feed_type,
                Callback<ApiResponse> callback);

        /**
         * No parameters are sent; the reply is judged from the session cookie alone.
         */
        @GET("/check_new_my_feed_posts/")
        void checkNewFeedPosts(
                Callback<ApiResponse> callback);

        /**
         * getPeopleNetwork adds filter, topic ids and page to a different path; this initial call
         * sends none.
         */
        @GET("/get_initial_people_network/")
        void getInitialPeopleNetwork(
                Callback<ApiResponse> callback);

        /**
         * Each history entry becomes its own "history" field, without brackets. The naming differs
         * from the "user_ids[]" fields elsewhere, and each name has to match what the server
         * reads.
         */
        @FormUrlEncoded
        @POST("/search_feedback/")
        void searchFeedback(
                @Field("history") List<String> history,
                Callback<ApiResponse> callback);

        /**
         * The topic ids use the bracketed name, while the filter string and page number are single
         * parameters. The page is always sent.
         */
        @GET("/get_people_network/")
        void getPeopleNetwork(
                @Query("filter") String filter,
                @Query("topic_ids[]") List<String> ids,
                @Query("page") int page,
                Callback<ApiResponse> callback);

        /**
         * This POST carries no fields; the callback receives only the reply to the start request
         * itself.
         */
        @POST("/start_people_network_computation/")
        void startPeopleNetworkComputation(
                Callback<ApiResponse> callback);

        /**
         * A parameterless GET; suggestions are chosen by the server for the session's user.
         */
        @GET("/get_people_suggestions/")
        void getPeopleSuggestions(
                Callback<ApiResponse> callback);

        /**
         * user_mentions is one String, so any list of mentions has to be encoded by the caller
         * before it is passed.
         */
        @FormUrlEncoded
        @POST("/create_post_comment/")
        void createPostComment(
                @Field("post_id") String post_id,
                @Field("comment") String comment,
                @Field("entry_point") String entry_point,
                @Field("user_mentions") String user_mentions,
                Callback<ApiResponse> callback);

        /**
         * The comment text goes under text here, while createPostComment names it comment.
         */
        @FormUrlEncoded
        @POST("/create_meetup_comment/")
        void createMeetupComment(
                @Field("meetup_id") String meetup_id,
                @Field("user_mentions") String user_mentions,
                @Field("text") String text,
                Callback<ApiResponse> callback);

        /**
         * Only the id and new text are sent; no user_mentions field is part of this request.
         */
        @FormUrlEncoded
        @POST("/edit_meetup_comment/")
        void editMeetupComment(
                @Field("meetup_comment_id") String meetup_comment_id,
                @Field("text") String text,
                Callback<ApiResponse> callback);

        /**
         * meetup_id may be null and drop out, but page is always in the query.
         */
        @GET("/get_meetup_comments/")
        void getMeetupComments(
                @Query("meetup_id") String meetup_id,
                @Query("page") int page,
                Callback<ApiResponse> callback);

        /**
         * count goes out as content_limit; both are primitives and always present. This path has
         * no trailing slash.
         */
        @GET("/get_adda_content_feed")
        void getAddaContentFeed(
                @Query("page") int page,
                @Query("content_limit") int count,
                Callback<ApiResponse> callback
        );

        /**
         * This path also lacks a trailing slash, and paths are sent exactly as written.
         */
        @GET("/get_single_group_story")
        void getSingleGroupStory(
                @Query("meetup_id") String meetup_id,
                Callback<ApiResponse> callback);

        /**
         * show_seen is a primitive boolean, so the query always holds show_seen=true or
         * show_seen=false; a null direction, meetup_id or post_id is dropped.
         */
        @GET("/get_group_stories_by_direction/")
        void getGroupStoriesByDirection(
                @Query("direction") String direction,
                @Query("meetup_id") String meetup_id,
                @Query("post_id") String post_id,
                @Query("show_seen") boolean show_seen,
                Callback<ApiResponse> callback);

        /**
         * Only page is sent; which meetups come back is decided without any filter from the
         * client.
         */
        @GET("/get_meetups/")
        void getMeetups(
                @Query("page") int page,
                Callback<ApiResponse> callback);

        /**
         * A parameterless GET for the activity list used by the post forms.
         */
        @GET("/get_all_activities/")
        void getAllActivities(
                Callback<ApiResponse> callback);

        /**
         * "long" is a Java keyword, so the parameter is called longitude while the form field
         * stays "long". Latitude and longitude are sent in whatever string form the caller builds.
         */
        @FormUrlEncoded
        @POST("/create_post/")
        void createPost(
                @Field("title") String title,
                @Field("activity_id") String activity_id,
                @Field("topic_id") String topic_id,
                @Field("text") String text,
                @Field("post_type") String post_type,
                @Field("privacy") String privacy,
                @Field("image_url") String image_url,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("locations") List<String> locations,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                Callback<ApiResponse> callback
        );

        /**
         * This has the same field set as createAskReco plus post_id, without gender_privacy.
         * locations and people_to_meet_ids repeat once per element.
         */
        @FormUrlEncoded
        @POST("/edit_ask_reco/")
        void editAskReco(
                @Field("post_id") String post_id,
                @Field("title") String title,
                @Field("text") String text,
                @Field("post_type") String post_type,
                @Field("user_mentions") String user_mentions,
                @Field("image_url") String image_url,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("locations") List<String> locations,
                @Field("place_id") String place_id,
                @Field("topic_id") String topic_id,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                Callback<ApiResponse> callback
        );

        @FormUrlEncoded
        @POST("/create_ask_reco/")
        void createAskReco(
                @Field("title") String title,
                @Field("text") String text,
                @Field("post_type") String post_type,
                @Field("user_mentions") String user_mentions,
                @Field("image_url") String image_url,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("locations") List<String> locations,
                @Field("place_id") String place_id,
                @Field("topic_id") String topic_id,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                @Field("gender_privacy") String gender_privacy,
                Callback<ApiResponse> callback
        );

        /**
         * post_id is an int here, so it is always sent, whereas the other post methods take it as
         * a String.
         */
        @FormUrlEncoded
        @POST("/recreate_post_reco/")
        void recreatePostReco(
                @Field("post_id") int post_id,
                @Field("text") String text,
                @Field("user_mentions") String user_mentions,
                @Field("entry_point") String entry_point,
                Callback<ApiResponse> callback
        );

        /**
         * Each metadata entry becomes an extra form field next to the named ones. A key equal to a
         * named field, such as "title", would send that name twice.
         */
        @FormUrlEncoded
        @POST("/edit_post_reco/")
        void editPostReco(
                @Field("post_id") String post_id,
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("preview_link") String preview_link,
                @Field("preview_image") String preview_image,
                @Field("preview_text") String preview_text,
                @Field("source") String source,
                @Field("source_id") String source_id,
                @Field("image_url") String image_url,
                @Field("image_list") List<String> image_list,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("place_id") String place_id,
                @FieldMap Map<String, String> metadata,
                @Field("user_mentions") String user_mentions,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                Callback<ApiResponse> callback
        );

        /**
         * This shares /create_post_reco/ with createPostRecoWithBingImages. Only this variant
         * sends parent_post_id, and only the other sends bing_image_list.
         */
        @FormUrlEncoded
        @POST("/create_post_reco/")
        void createPostReco(
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("preview_link") String preview_link,
                @Field("preview_image") String preview_image,
                @Field("preview_text") String preview_text,
                @Field("source") String source,
                @Field("source_id") String source_id,
                @Field("image_url") String image_url,
                @Field("image_list") List<String> image_list,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("place_id") String place_id,
                @FieldMap Map<String, String> metadata,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                @Field("user_mentions") String user_mentions,
                @Field("parent_post_id") String parent_post_id,
                @Field("entry_point") String entry_point,
                @Field("gender_privacy") String gender_privacy,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same URL as createPostReco. It adds bing_image_list and leaves out
         * parent_post_id. Its parameter order differs: user_mentions comes before
         * people_to_meet_ids.
         */
        @FormUrlEncoded
        @POST("/create_post_reco/")
        void createPostRecoWithBingImages(
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("preview_link") String preview_link,
                @Field("preview_image") String preview_image,
                @Field("preview_text") String preview_text,
                @Field("source") String source,
                @Field("source_id") String source_id,
                @Field("image_url") String image_url,
                @Field("image_list") List<String> image_list,
                @Field("bing_image_list") List<String> bing_image_list,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("place_id") String place_id,
                @FieldMap Map<String, String> metadata,
                @Field("user_mentions") String user_mentions,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                @Field("entry_point") String entry_point,
                @Field("gender_privacy") String gender_privacy,
                Callback<ApiResponse> callback
        );

        /**
         * Here preview_text comes before preview_image, the reverse of the reco methods. Both are
         * Strings, so a call site that swaps them still compiles and silently sends each value
         * under the other name.
         */
        @FormUrlEncoded
        @POST("/mandatory_create_post/")
        void createMandatoryPost(
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("preview_link") String preview_link,
                @Field("preview_text") String preview_text,
                @Field("preview_image") String preview_image,
                @Field("source") String source,
                @Field("source_id") String source_id,
                @Field("image_url") String image_url,
                @FieldMap Map<String, String> metadata,
                Callback<ApiResponse> callback
        );

        /**
         * Only post_id and text are sent, so any other part of the post cannot be changed through
         * this call.
         */
        @FormUrlEncoded
        @POST("/mandatory_edit_post/")
        void mandatoryEditPost(
                @Field("post_id") String post_id,
                @Field("text") String text,
                Callback<ApiResponse> callback
        );

        /**
         * people_to_meet_ids repeats once per list element, and a null list sends none.
         */
        @FormUrlEncoded
        @POST("/create_post_from_link/")
        void createPostFromLink(
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("link") String link,
                @Field("people_to_meet_ids") List<String> people_to_meet_option_ids,
                @Field("entry_point") String entry_point,
                Callback<ApiResponse> callback
        );

        /**
         * This is the form-encoded text and image post. Videos go through the multipart
         * createAddaVideoPost instead.
         */
        @FormUrlEncoded
        @POST("/adda_create_post/")
        void createAddaPost(
                @Field("type") String type,
                @Field("meetup_id") String meetup_id,
                @Field("image") String image,
                @Field("text") String text,
                @Field("uuid") String uuid,
                Callback<ApiResponse> callback
        );

        /**
         * This is the third variant of /adda_request_chat/. Its field order differs from the
         * others: the flag comes before message.
         */
        @FormUrlEncoded
        @POST("/adda_request_chat/")
        void requestAddaChatFromFriendSuggest(
                @Field("user_id") String user_id,
                @Field("from_friend_suggest_notif") boolean from_friend_suggest_notif,
                @Field("message") String message,
                Callback<ApiResponse> callback
        );

        /**
         * In the multipart form, each TypedFile part carries its own MIME type and file name.
         * String parts are sent as plain text parts. Any part passed as null is left out of the
         * body.
         */
        @Multipart
        @POST("/adda_create_video_post/")
        void createAddaVideoPost(
                @Part("video") TypedFile file,
                @Part("image") TypedFile thumbImage,
                @Part("meetup_id") String meetup_id,
                @Part("text") String text,
                @Part("uuid") String uuid,
                @Part("type") String type,
                Callback<ApiResponse> callback
        );

        /**
         * Unlike createPost, this sends no lat or long; locations and people_to_meet_ids repeat
         * once per element.
         */
        @FormUrlEncoded
        @POST("/edit_post/")
        void editPost(
                @Field("post_id") String post_id,
                @Field("title") String title,
                @Field("activity_id") String activity_id,
                @Field("topic_id") String topic_id,
                @Field("text") String text,
                @Field("post_type") String post_type,
                @Field("privacy") String privacy,
                @Field("image_url") String image_url,
                @Field("locations") List<String> locations,
                @Field("people_to_meet_ids") List<String> people_to_meet_options,
                Callback<ApiResponse> callback
        );

        /**
         * The new body goes under text, while createPostComment sends it as comment.
         */
        @FormUrlEncoded
        @POST("/edit_post_comment/")
        void editPostComment(
                @Field("comment_id") String comment_id,
                @Field("text") String text,
                @Field("user_mentions") String user_mentions,
                Callback<ApiResponse> callback
        );

        /**
         * Only comment_id is sent, the same name editPostComment uses.
         */
        @FormUrlEncoded
        @POST("/delete_post_comment/")
        void deletePostComment(
                @Field("comment_id") String comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * The field names match createPost without privacy, but text comes before topic_id and
         * activity_id in the parameter list; all are Strings, so argument order has to be checked
         * by eye.
         */
        @FormUrlEncoded
        @POST("/create_meetup/")
        void createMeetup(
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("activity_id") String activity_id,
                @Field("post_type") String post_type,
                @Field("image_url") String image_url,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("locations") List<String> locations,
                @Field("people_to_meet_ids") List<String> people_to_meet_option_ids,
                Callback<ApiResponse> callback
        );

        /**
         * editMeetup keeps lat and long, unlike editPost, and names the meetup by meetup_id.
         */
        @FormUrlEncoded
        @POST("/edit_meetup/")
        void editMeetup(
                @Field("meetup_id") String meetup_id,
                @Field("title") String title,
                @Field("text") String text,
                @Field("topic_id") String topic_id,
                @Field("activity_id") String activity_id,
                @Field("post_type") String post_type,
                @Field("image_url") String image_url,
                @Field("lat") String lat,
                @Field("long") String longitude,
                @Field("locations") List<String> locations,
                @Field("people_to_meet_ids") List<String> people_to_meet_option_ids,
                Callback<ApiResponse> callback
        );

        /**
         * The text goes under comment, matching createEventComment.
         */
        @FormUrlEncoded
        @POST("/edit_event_comment/")
        void editEventComment(
                @Field("event_comment_id") String event_comment_id,
                @Field("comment") String comment,
                Callback<ApiResponse> callback
        );

        /**
         * The _v14 suffix is part of the path, so the version is chosen by the URL, not by a
         * parameter.
         */
        @GET("/check_if_user_can_comment_v14/")
        void checkIfUserCanComment(
                @Query("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * No parameters are sent; the answer depends on the session alone.
         */
        @GET("/can_create_meetup/")
        void canCreateMeetup(
                Callback<ApiResponse> callback
        );

        /**
         * A null topic_id is dropped, leaving the request with no query at all.
         */
        @GET("/can_post_in_topic/")
        void canPostInTopic(
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET, separate from the paged getAllTopics.
         */
        @GET("/get_create_post_topics/")
        void getCreatePostTopics(
                Callback<ApiResponse> callback
        );

        /**
         * page is always present in the query.
         */
        @GET("/topics_all/")
        void getAllTopics(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * No parameters are sent.
         */
        @GET("/mcp_topics/")
        void getMcpTopics(
                Callback<ApiResponse> callback
        );


        /**
         * No parameters are sent.
         */
        @GET("/topics_categories/")
        void getTopicsCategories(
                Callback<ApiResponse> callback
        );

        /**
         * Passing null sends the request with no topic_id at all.
         */
        @GET("/topic_detail/")
        void getTopicDetail(
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same path as getTopicDetail, looked up by unique_id instead of topic_id.
         * Only one of the two is sent per call.
         */
        @GET("/topic_detail/")
        void getTopicDetailById(
                @Query("unique_id") String unique_id,
                Callback<ApiResponse> callback
        );

        /**
         * This count is keyed by unique_id, like getTopicDetailById, not by topic_id.
         */
        @GET("/number_of_following_topic/")
        void getFollowingTopicCount(
                @Query("unique_id") String unique_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always present; a null topic_id is dropped from the query.
         */
        @GET("/topic_questions/")
        void getTopicQuestions(
                @Query("topic_id") String topic_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * user_id and topic_id drop out when null, while page is always sent.
         */
        @GET("/topic_user_questions/")
        void getTopicUserQuestions(
                @Query("user_id") String user_id,
                @Query("topic_id") String topic_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * getTopicMatch uses the same two query names on a different path.
         */
        @GET("/user_topic_detail/")
        void getUserTopicDetail(
                @Query("user_id") String user_id,
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * Same user_id and topic_id names as getUserTopicDetail.
         */
        @GET("/get_topic_match/")
        void getTopicMatch(
                @Query("user_id") String user_id,
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * The paged list of answers for one user.
         */
        @GET("/user_answered_questions/")
        void getUserAnsweredQuestions(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * This singular path differs from user_answered_questions only by the final s, and is
         * keyed by unique_url.
         */
        @GET("/user_answered_question/")
        void getUserAnsweredQuestion(
                @Query("unique_url") String unique_url,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * All four fields are Strings; since this is a form POST, a long error_body goes in the
         * body rather than the URL.
         */
        @FormUrlEncoded
        @POST("/report_error/")
        void reportError(
                @Field("error") String error,
                @Field("country_code") String country_code,
                @Field("type") String type,
                @Field("error_body") String error_body,
                Callback<ApiResponse> callback
        );

        /**
         * reportIssue at the bottom of this class wraps this call and ignores the reply.
         */
        @FormUrlEncoded
        @POST("/report_issue/")
        void reportIssue(
                @Field("issue") String issue,
                @Field("issue_des") String issue_des,
                Callback<ApiResponse> callback
        );

        /**
         * Unlike the register-by-token GETs, this is a form POST, so the access token travels in
         * the body, not the URL query.
         */
        @FormUrlEncoded
        @POST("/register-by-account-kit/")
        void registerByAccountKit(
                @Field("access_token") String access_token,
                @Field("language_code") String language_code,
                @Field("utm_source") String utm_source,
                @Field("utm_medium") String utm_medium,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_user_credits/")
        void getUserCredits(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET, separate from the user's own credits above.
         */
        @GET("/get_credits_config/")
        void getCreditsConfig(
                Callback<ApiResponse> callback
        );

        /**
         * refreshUnseenNotifications below reads unseen_notifications from this reply.
         */
        @GET("/get_unseen_notification_num/")
        void getUnseenNotificationCount(
                Callback<ApiResponse> callback
        );

        /**
         * The callback is typed Object, so the default Gson converter turns the body into generic
         * maps, lists, strings or numbers instead of an ApiResponse.
         */
        @FormUrlEncoded
        @POST("/send_acknowledgement/")
        void sendAcknowledgement(
                @Field("id") String id,
                Callback<Object> callback
        );

        /**
         * type is a free String naming which counter is reset.
         */
        @FormUrlEncoded
        @POST("/reset_unseen_notification_num/")
        void resetUnseenNotificationNum(
                @Field("type") String type,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_initial_post_notif/")
        void getInitialPostNotif(
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_notifications/")
        void getNotifications(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Unlike markNotificationAsRead, this is a GET and sends no parameters.
         */
        @GET("/mark_all_notifications_as_read/")
        void markAllNotificationsAsRead(
                Callback<ApiResponse> callback
        );

        /**
         * This is the same path as getUserFriends, with an added user_id.
         */
        @GET("/get_user_friends/")
        void getUserFriendsById(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * This sends no user_id at all, only the page.
         */
        @GET("/get_user_friends/")
        void getUserFriends(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * username is typed int, so it is always sent, as a decimal number.
         */
        @GET("/get_user_follow_data/")
        void getUserFollowData(
                @Query("username") int username,
                Callback<ApiResponse> callback);

        /**
         * A parameterless GET.
         */
        @GET("/get_users_to_follow/")
        void getUsersToFollow(
                Callback<ApiResponse> callback
        );

        /**
         * getUserFollowers uses the same user_id and page names on its own path.
         */
        @GET("/get_following_users/")
        void getFollowingUsers(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent; a null user_id is dropped.
         */
        @GET("/get_user_followers/")
        void getUserFollowers(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Same query names as getCollegeFriends, on its own path.
         */
        @GET("/get_college_followers/")
        void getCollegeFollowers(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Same user_id and page pair as the other paged user lists.
         */
        @GET("/get_college_friends/")
        void getCollegeFriends(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * The Java parameter other_user_id is sent as other_user.
         */
        @FormUrlEncoded
        @POST("/unfollow_user/")
        void unfollowUser(
                @Field("other_user") String other_user_id,
                Callback<ApiResponse> callback
        );

        /**
         * followUser names the target requestee, while unfollowUser names it other_user; each name
         * has to match its own path.
         */
        @FormUrlEncoded
        @POST("/follow_user/")
        void followUser(
                @Field("requestee") String requestee,
                Callback<ApiResponse> callback
        );

        /**
         * No user id is sent, only the page.
         */
        @GET("/user_liked_posts/")
        void getUserLikedPosts(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * order is a free String; a null order drops that parameter.
         */
        @GET("/get_profile_pictures/")
        void getProfilePictures(
                @Query("user_id") String user_id,
                @Query("order") String order,
                Callback<ApiResponse> callback
        );

        /**
         * followTopic and unfollowTopic send the same topic_id field, so only the path decides the
         * direction.
         */
        @FormUrlEncoded
        @POST("/follow_topic/")
        void followTopic(
                @Field("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of followTopic.
         */
        @FormUrlEncoded
        @POST("/unfollow_topic/")
        void unfollowTopic(
                @Field("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_adda_cash_detail/")
        void getAddaCashDetail(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_referral_offer_details/")
        void getReferralOfferDetails(
                Callback<ApiResponse> callback
        );

        /**
         * q is URL-encoded into the query, so spaces and symbols in a search term are escaped.
         */
        @GET("/search_college/")
        void searchCollege(
                @Query("q") String q,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Both name and city go in the form body.
         */
        @FormUrlEncoded
        @POST("/suggest_college/")
        void suggestCollege(
                @Field("name") String name,
                @Field("city") String city,
                Callback<ApiResponse> callback
        );

        /**
         * The dates are Strings passed through unparsed; any of the five left null is omitted.
         */
        @FormUrlEncoded
        @POST("/set_user_college/")
        void setUserCollege(
                @Field("id") String id,
                @Field("college_relation") String college_relation,
                @Field("join_date") String join_date,
                @Field("end_date") String end_date,
                @Field("department") String department,
                Callback<ApiResponse> callback
        );

        /**
         * This POST carries no fields.
         */
        @POST("/set_post_follow_trained/")
        void setPostFollowTrained(
                Callback<ApiResponse> callback
        );

        /**
         * This POST carries no fields either.
         */
        @POST("/set_post_type_training/")
        void setPostTypeTraining(
                Callback<ApiResponse> callback
        );

        /**
         * privacy is a String here, as in setProfilePicPrivate.
         */
        @FormUrlEncoded
        @POST("/edit_post_privacy/")
        void editPostPrivacy(
                @Field("post_id") String post_id,
                @Field("privacy") String privacy,
                Callback<ApiResponse> callback
        );

        /**
         * No post id is sent; only the gender privacy value goes out.
         */
        @FormUrlEncoded
        @POST("/update_post_gender_privacy/")
        void updatePostGenderPrivacy(
                @Field("post_gender_privacy") String post_gender_privacy,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/set_seen_college_info/")
        void setSeenCollegeInfo(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_user_college_info/")
        void getUserCollegeInfo(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET; setUserSettings above writes through a separate path.
         */
        @GET("/get_user_settings/")
        void getUserSettings(
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash.
         */
        @GET("/get_ad_configs")
        void getAdConfigs(
                Callback<ApiResponse> callback
        );

        /**
         * post_id and user_id are both form fields; either is left out when null.
         */
        @FormUrlEncoded
        @POST("/set_references/")
        void setReferences(
                @Field("post_id") String post_id,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_references/")
        void getReferences(
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent, post_id only when non-null.
         */
        @GET("/get_post_comments/")
        void getPostComments(
                @Query("post_id") String post_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * This lists users for one comment, keyed by comment_id, where getUsersFollowingPost keys
         * by post_id.
         */
        @GET("/users_following_post_comment/")
        void getUsersFollowingPostComment(
                @Query("comment_id") String comment_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * event_id and page, following the same pattern as getPostComments.
         */
        @GET("/get_event_comments/")
        void getEventComments(
                @Query("event_id") String event_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * The query name is user_name, with an underscore.
         */
        @GET("/search_by_username/")
        void searchByUsername(
                @Query("user_name") String user_name,
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash; the video is named by the uuid that createAddaVideoPost
         * also sends.
         */
        @GET("/media_processing/video_download")
        void
        getVideoDownload(
                @Query("uuid") String uuid,
                Callback<ApiResponse> callback
        );

        /**
         * This shares /write_feedback/ with submitFeedback. The fourth field is error_log here and
         * email there. Both are Strings, so the method chosen decides the field name.
         */
        @FormUrlEncoded
        @POST("/write_feedback/")
        void
        submitErrorLog(
                @Field("feedback") String feedback,
                @Field("device") String device,
                @Field("issue") String issue,
                @Field("error_log") String error_log,
                Callback<ApiResponse> callback
        );

        /**
         * The fourth field is email here; see submitErrorLog for the error_log form of the same
         * path.
         */
        @FormUrlEncoded
        @POST("/write_feedback/")
        void
        submitFeedback(
                @Field("feedback") String feedback,
                @Field("device") String device,
                @Field("issue") String issue,
                @Field("email") String email,
                Callback<ApiResponse> callback
        );

        /**
         * language_code is posted as given; no check is made here.
         */
        @FormUrlEncoded
        @POST("/update_user_language/")
        void updateUserLanguage(
                @Field("language_code") String language_code,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_place_events/")
        void getPlaceEvents(
                @Query("place_id") String place_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * The number goes in the body as phone_number.
         */
        @FormUrlEncoded
        @POST("/update_paytm_number/")
        void updatePaytmNumber(
                @Field("phone_number") String phone_number,
                Callback<ApiResponse> callback
        );

        /**
         * offer_type is the only field.
         */
        @FormUrlEncoded
        @POST("/redeem_paytm_cashback/")
        void redeemPaytmCashback(
                @Field("offer_type") String offer_type,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_message_summary/")
        void getMessageSummary(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );


        /**
         * page is always sent.
         */
        @GET("/get_chat_requests/")
        void getChatRequests(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Unlike registerByFacebookToken, this posts the token in the form body together with
         * facebook_id.
         */
        @FormUrlEncoded
        @POST("/connect_facebook/")
        void connectFacebook(
                @Field("access_token") String access_token,
                @Field("facebook_id") String facebook_id,
                Callback<ApiResponse> callback
        );

        /**
         * As a GET, user_id goes in the URL query.
         */
        @GET("/verify_chat/")
        void verifyChat(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_popular_glynkers/")
        void getPopularGlynkers(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * user_id drops out when null; page stays.
         */
        @GET("/get_favourited_users/")
        void getFavouritedUsers(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Same user_id and page pair as getCommonUserActivities, on its own path.
         */
        @GET("/get_user_activities/")
        void getUserActivities(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Same parameters as getUserActivities.
         */
        @GET("/get_common_user_activities/")
        void getCommonUserActivities(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/initial_polls/")
        void getInitialPolls(
                Callback<ApiResponse> callback
        );

        /**
         * filter is a free String; page is always sent.
         */
        @GET("/user_matching/")
        void getUserMatching(
                @Query("filter") String filter,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * options repeats once per element; reset is a String, so the caller passes its exact
         * text, and null leaves it out.
         */
        @FormUrlEncoded
        @POST("/set_people_to_meet_option/")
        void setPeopleToMeetOption(
                @Field("options") List<String> people_to_meet_options,
                @Field("reset") String reset,
                Callback<ApiResponse> callback
        );

        /**
         * options repeats once per element, as in setPeopleToMeetOption, but no reset field is
         * sent.
         */
        @FormUrlEncoded
        @POST("/remove_people_to_meet_option/")
        void removePeopleToMeetOption(
                @Field("options") List<String> people_to_meet_options,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_people_to_meet_options/")
        void getPeopleToMeetOptions(
                Callback<ApiResponse> callback
        );

        /**
         * q is URL-encoded into the query.
         */
        @GET("/get_people_to_meet_options_auto/")
        void getPeopleToMeetOptionsAuto(
                @Query("q") String q,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET on the path that getMyPeopleToMeetOptionsSorted also uses.
         */
        @GET("/get_my_people_to_meet_options/")
        void getMyPeopleToMeetOptions(
                Callback<ApiResponse> callback
        );

        /**
         * Same path as getMyPeopleToMeetOptions; with a null sort_order the two build identical
         * requests.
         */
        @GET("/get_my_people_to_meet_options/")
        void getMyPeopleToMeetOptionsSorted(
                @Query("sort_order") String sort_order,
                Callback<ApiResponse> callback
        );

        /**
         * This is the only method whose callback is not typed ApiResponse. The adapter's default
         * converter has to turn the body into List<SuggestionToMeet>, so the body must be a JSON
         * array.
         */
        @GET("/get_discover_screen_people_to_meet_options/")
        void getDiscoverScreenPeopleToMeetOptions(
                Callback<List<SuggestionToMeet>> callback
        );

        /**
         * This is one of three user_details lookups. This one sends user_id, one sends username,
         * and one adds update_network.
         */
        @GET("/user_details/")
        void getUserDetails(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * Keyed by username instead of user_id on the shared user_details path.
         */
        @GET("/user_details/")
        void getUserDetailsByUsername(
                @Query("username") String username,
                Callback<ApiResponse> callback
        );

        /**
         * The can_update argument goes out under the name "update_network".
         */
        @GET("/user_details/")
        void getUserDetailsWithNetwork(
                @Query("user_id") String user_id,
                @Query("update_network") String can_update,
                Callback<ApiResponse> callback
        );

        /**
         * q is URL-encoded into the query.
         */
        @GET("/auto_suggest/")
        void autoSuggest(
                @Query("q") String q,
                Callback<ApiResponse> callback
        );

        /**
         * Same q parameter as autoSuggest, on its own path.
         */
        @GET("/external_auto_suggest/")
        void externalAutoSuggest(
                @Query("q") String q,
                Callback<ApiResponse> callback
        );

        /**
         * settings is a single String, so any structured settings are serialized by the caller.
         */
        @FormUrlEncoded
        @POST("/set_discover_settings/")
        void setDiscoverSettings(
                @Field("settings") String settings,
                Callback<ApiResponse> callback
        );

        /**
         * The field names here are latitude and longitude. updateLatLng sends "lat" and "long" to
         * a different path, so the two are not interchangeable.
         */
        @FormUrlEncoded
        @POST("/update_last_location/")
        void updateLastLocation(
                @Field("latitude") String latitude,
                @Field("longitude") String longitude,
                @Field("force_update") boolean force_update,
                Callback<ApiResponse> callback
        );

        /**
         * This sends lat and long as form fields; a null value drops that field.
         */
        @FormUrlEncoded
        @POST("/update_lat_lng/")
        void updateLatLng(
                @Field("lat") String latitude,
                @Field("long") String longitude,
                Callback<ApiResponse> callback
        );

        /**
         * Any CharSequence, for example the text of an edit field, is sent by its toString()
         * value. This path has no trailing slash, while getUsersForMentionsByContent's does. A
         * path is sent exactly as written, so keep each one as it stands.
         */
        @GET("/get_users_for_mentions")
        void getUsersForMentions(
                @Query("page") int page,
                @Query("content_type") String content_type,
                @Query("q") CharSequence search_string,
                Callback<ApiResponse> callback
        );


        /**
         * This adds content_id to the mentions lookup. Its page, type and query parameters match
         * getUsersForMentions.
         */
        @GET("/get_users_for_mentions/")
        void getUsersForMentionsByContent(
                @Query("content_id") String content_id,
                @Query("page") int page,
                @Query("content_type") String content_type,
                @Query("q") CharSequence search_string,
                Callback<ApiResponse> callback
        );

        /**
         * Both the place id and the display name are sent, each omitted if null.
         */
        @FormUrlEncoded
        @POST("/update_user_city/")
        void updateUserCity(
                @Field("city_place_id") String city_place_id,
                @Field("city_name") String city_name,
                Callback<ApiResponse> callback
        );

        /**
         * user_id drops out when null.
         */
        @GET("/get_overall_match/")
        void getOverallMatch(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /** Home feed: the top online users shown after each feed load (PostsCallback). */
        @GET("/get_top_ten_online_users/")
        void getTopTenOnlineUsers(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );


        /**
         * A parameterless GET.
         */
        @GET("/get_friend_suggestions/")
        void getFriendSuggestions(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET, separate from the list above.
         */
        @GET("/get_one_friend_suggestion/")
        void getOneFriendSuggestion(
                Callback<ApiResponse> callback
        );

        /**
         * deleteAccount and deactivateAccount post the same feedback field, each to its own path.
         */
        @FormUrlEncoded
        @POST("/delete_account/")
        void deleteAccount(
                @Field("feedback") String feedback,
                Callback<ApiResponse> callback
        );

        /**
         * contacts is one String, so the whole contact list has to be encoded by the caller into a
         * single value.
         */
        @FormUrlEncoded
        @POST("/update_contacts/")
        void updateContacts(
                @Field("contacts") String contacts,
                Callback<ApiResponse> callback
        );

        /**
         * All three are Strings; any null one is omitted.
         */
        @FormUrlEncoded
        @POST("/user_drop/")
        void sendUserDrop(
                @Field("device_id") String device_id,
                @Field("user_id") String user_id,
                @Field("screen") String screen,
                Callback<ApiResponse> callback
        );

        /**
         * screen is the only key shared with sendUserDrop.
         */
        @GET("/get_user_drop_notification/")
        void fetchUserDrop(
                @Query("screen") String screen,
                Callback<ApiResponse> callback
        );

        /**
         * post_id and referral_code are both form fields.
         */
        @FormUrlEncoded
        @POST("/submit_referral_code/")
        void submitReferralCode(
                @Field("post_id") String post_id,
                @Field("referral_code") String referral_code,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_following_posts/")
        void fetchFollowingPosts(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * notify_user is an int, so it is always sent, zero included; the five Strings drop out
         * when null.
         */
        @FormUrlEncoded
        @POST("/update_message_summary/")
        void updateMessageSummary(
                @Field("room_id") String room_id,
                @Field("message_id") String message_id,
                @Field("message") String message,
                @Field("message_status") String message_status,
                @Field("message_user_id") String message_user_id,
                @Field("notify_user") int notify_user,
                Callback<ApiResponse> callback
        );

        /**
         * The text is a GET query parameter, so the whole text, for example a pasted link, is
         * URL-encoded into the request line.
         */
        @GET("/fetch_preview/")
        void fetchPreview(
                @Query("text") String text,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/set_dont_like_the_app/")
        void setDontLikeTheApp(
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST, the counterpart of setDontLikeTheApp.
         */
        @POST("/set_like_the_app/")
        void setLikeTheApp(
                Callback<ApiResponse> callback
        );

        /**
         * This shares /upload_image/ with uploadImageMultipart. Here the image goes as a String
         * form field; there it goes as a file part.
         */
        @FormUrlEncoded
        @POST("/upload_image/")
        void uploadImage(
                @Field("object_type") String object_type,
                @Field("image") String image,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same URL as uploadImage, but as multipart. object_type is sent as a text
         * part next to the file.
         */
        @Multipart
        @POST("/upload_image/")
        void uploadImageMultipart(
                @Part("object_type") String object_type,
                @Part("image") TypedFile file,
                Callback<ApiResponse> callback
        );

        /**
         * image_key is an int, so it is always sent, even when it is 0.
         */
        @FormUrlEncoded
        @POST("/upload_post_image/")
        void uploadPostImage(
                @Field("object_type") String object_type,
                @Field("image") String image,
                @Field("image_key") int image_key,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/set_play_store_rated/")
        void setPlayStoreRated(
                Callback<ApiResponse> callback
        );

        /**
         * The three purchase details go in the body; any null one is omitted.
         */
        @FormUrlEncoded
        @POST("/subscribe_adda_gold/")
        void subscribeAddaGold(
                @Field("order_id") String order_id,
                @Field("product_id") String product_id,
                @Field("purchase_info") String purchase_info,
                Callback<ApiResponse> callback
        );

        /**
         * Same three purchase fields as subscribeAddaGold, to another path.
         */
        @FormUrlEncoded
        @POST("/subscribe_remove_ads/")
        void subscribeRemoveAds(
                @Field("order_id") String order_id,
                @Field("product_id") String product_id,
                @Field("purchase_info") String purchase_info,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/unsubscribe_adda_gold/")
        void unsubscribeAddaGold(
                Callback<ApiResponse> callback
        );

        /**
         * num_roses is a primitive, so it is always present. The order, product and purchase
         * strings are left out when null.
         */
        @FormUrlEncoded
        @POST("/buy_roses/")
        void buyRoses(
                @Field("num_roses") int num_roses,
                @Field("order_id") String order_id,
                @Field("product_id") String product_id,
                @Field("purchase_info") String purchase_info,
                Callback<ApiResponse> callback
        );

        /**
         * num_friend_requests is always present as a primitive; here order_id comes first, unlike
         * buyRoses.
         */
        @FormUrlEncoded
        @POST("/purchase_friend_requests/")
        void purchaseFriendRequests(
                @Field("order_id") String order_id,
                @Field("num_friend_requests") int num_friend_requests,
                @Field("product_id") String product_id,
                Callback<ApiResponse> callback
        );

        /**
         * num_roses is always sent; a null user_id is dropped.
         */
        @FormUrlEncoded
        @POST("/send_roses/")
        void sendRoses(
                @Field("num_roses") int num_roses,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * version_code is a form field here, while checkAuthentication sends a version_code in the
         * query.
         */
        @FormUrlEncoded
        @POST("/set_android_app_version/")
        void setAndroidAppVersion(
                @Field("version_code") int version_code,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same path as getSinglePostByUrl, keyed by post_id instead of unique_url.
         */
        @GET("/get_single_post/")
        void getSinglePostById(
                @Query("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * Keyed by unique_url on the same path as getSinglePostById.
         */
        @GET("/get_single_post/")
        void getSinglePostByUrl(
                @Query("unique_url") String unique_url,
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash; page is always sent.
         */
        @GET("/get_user_stories")
        void getUserStories(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * No trailing slash here either.
         */
        @GET("/get_group_stories")
        void getGroupStories(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET without a trailing slash.
         */
        @GET("/get_intro_story")
        void getIntroStory(
                Callback<ApiResponse> callback
        );

        /**
         * page comes before user_id in the parameter list.
         */
        @GET("/get_more_user_stories/")
        void getMoreUserStories(
                @Query("page") int page,
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash, unlike get_more_user_stories/.
         */
        @GET("/get_more_group_stories")
        void getMoreGroupStories(
                @Query("page") int page,
                @Query("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * Both ids drop out when null.
         */
        @GET("/get_single_user_stories/")
        void getSingleUserStories(
                @Query("user_id") String user_id,
                @Query("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * Same pair of ids as getGroupStoriesByDirection's meetup_id and post_id.
         */
        @GET("/get_group_story_by_id/")
        void getGroupStoryById(
                @Query("meetup_id") String meetup_id,
                @Query("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * version_code is always sent as a query parameter.
         */
        @GET("/check_authentication/")
        void checkAuthentication(
                @Query("version_code") int version_code,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent, meetup_id only when non-null.
         */
        @GET("/get_news/")
        void getNews(
                @Query("page") int page,
                @Query("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * The signature takes a single post_id, so one call marks one id.
         */
        @FormUrlEncoded
        @POST("/mark_stories_as_seen/")
        void markStoriesAsSeen(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * Each user id is sent as its own "user_ids[]" field. An empty list shares the post with
         * no one listed.
         */
        @FormUrlEncoded
        @POST("/share_post_req/")
        void sharePostRequest(
                @Field("post_id") String post_id,
                @Field("user_ids[]") List<String> user_ids,
                Callback<ApiResponse> callback
        );

        /**
         * post_id is the only field.
         */
        @FormUrlEncoded
        @POST("/notif_op_on_share/")
        void notifOpOnShare(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * user_id drops out when null.
         */
        @GET("/get_common_things/")
        void getCommonThings(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * The feedback text is posted as one field.
         */
        @FormUrlEncoded
        @POST("/deactivate_account/")
        void deactivateAccount(
                @Field("feedback") String feedback,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/activate_account/")
        void activateAccount(
                Callback<ApiResponse> callback
        );

        /**
         * The count is a primitive and always sent.
         */
        @FormUrlEncoded
        @POST("/update_friend_requests_per_day/")
        void updateFriendRequestsPerDay(
                @Field("num_friend_requests") int num_friend_requests,
                Callback<ApiResponse> callback
        );

        /**
         * comment_id is the only field.
         */
        @FormUrlEncoded
        @POST("/report_spam_post_comment/")
        void reportSpamPostComment(
                @Field("comment_id") String comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * The field is post_comment_id here, whereas deletePostComment and editPostComment use
         * comment_id.
         */
        @FormUrlEncoded
        @POST("/like_post_comment/")
        void likePostComment(
                @Field("post_comment_id") String post_comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * The same post_comment_id field as likePostComment.
         */
        @FormUrlEncoded
        @POST("/unlike_post_comment/")
        void unlikePostComment(
                @Field("post_comment_id") String post_comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * room_id is the only field.
         */
        @FormUrlEncoded
        @POST("/reset_unread_message_count/")
        void resetUnreadMessageCount(
                @Field("room_id") String room_id,
                Callback<ApiResponse> callback
        );

        /**
         * place_id drops out when null.
         */
        @GET("/get_place_details/")
        void getPlaceDetails(
                @Query("place_id") String place_id,
                Callback<ApiResponse> callback
        );

        /**
         * user_id is the only field.
         */
        @FormUrlEncoded
        @POST("/request_to_post/")
        void requestToPost(
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * user_id drops out when null.
         */
        @GET("/get_common_user_likes/")
        void getCommonUserLikes(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * user_id drops out when null.
         */
        @GET("/get_common_people_to_meet_options/")
        void getCommonPeopleToMeetOptions(
                @Query("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * The method names add New, but the paths are get_hashtag_users and
         * get_hashtag_suggestions.
         */
        @GET("/get_hashtag_users/")
        void getNewHashtagUsers(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_hashtag_suggestions/")
        void getNewHashtagSuggestions(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * image is a form string here, not a file part.
         */
        @FormUrlEncoded
        @POST("/create_hashtag/")
        void createHashtag(
                @Field("hashtag") String hashtag,
                @Field("image") String image,
                Callback<ApiResponse> callback
        );

        /**
         * The old and new hashtag both go in the body, with an image string.
         */
        @FormUrlEncoded
        @POST("/replace_hashtag/")
        void replaceHashtag(
                @Field("hashtag_old") String hashtag_old,
                @Field("hashtag_new") String hashtag_new,
                @Field("image") String image,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/reset_show_settings_dot_flag/")
        void resetShowSettingsDotFlag(
                Callback<ApiResponse> callback
        );

        /**
         * unfollowEvent and followEvent send the same event_id field.
         */
        @FormUrlEncoded
        @POST("/unfollow_event/")
        void unfollowEvent(
                @Field("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of unfollowEvent.
         */
        @FormUrlEncoded
        @POST("/follow_event/")
        void followEvent(
                @Field("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * type drops out when null.
         */
        @GET("/get_user_message/")
        void getUserMessage(
                @Query("type") String type,
                Callback<ApiResponse> callback
        );

        /**
         * user_ids[] repeats once per id, like sharePostRequest and internalPostInvite.
         */
        @FormUrlEncoded
        @POST("/internal_event_invite/")
        void inviteToEvent(
                @Field("event_id") String event_id,
                @Field("user_ids[]") List<String> user_ids,
                Callback<ApiResponse> callback
        );

        /**
         * Only event_id is sent; goingToEvent adds a src field.
         */
        @FormUrlEncoded
        @POST("/not_going_to_event/")
        void notGoingToEvent(
                @Field("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * src is omitted when null.
         */
        @FormUrlEncoded
        @POST("/going_to_event/")
        void goingToEvent(
                @Field("event_id") String event_id,
                @Field("src") String src,
                Callback<ApiResponse> callback
        );

        /**
         * Both parameters drop out when null.
         */
        @GET("/topics_followed/")
        void getTopicsFollowed(
                @Query("user_id") String user_id,
                @Query("type") String type,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_event_partners/")
        void getEventPartners(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * filter is the only parameter.
         */
        @GET("/total_user_matching/")
        void getTotalUserMatching(
                @Query("filter") String filter,
                Callback<ApiResponse> callback
        );

        /**
         * Both parameters drop out when null.
         */
        @GET("/get_sorted_topics/")
        void getSortedTopics(
                @Query("user_id") String user_id,
                @Query("sort_type") String sort_type,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/number_of_total_topics/")
        void getTotalTopicsCount(
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/number_of_topic_matching/")
        void getTopicMatchingCount(
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/topic_matching/")
        void getTopicMatching(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Nine String fields, each omitted when null, so only the non-null ones reach the server.
         */
        @FormUrlEncoded
        @POST("/update_home_work_college/")
        void updateHomeWorkCollege(
                @Field("hometown_place_id") String hometown_place_id,
                @Field("hometown_name") String hometown_name,
                @Field("workplace_id") String workplace_id,
                @Field("workplace_name") String workplace_name,
                @Field("workplace_image_url") String workplace_image_url,
                @Field("work_designation") String work_designation,
                @Field("college_id") String college_id,
                @Field("college_name") String college_name,
                @Field("college_image_url") String college_image_url,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_work_designation/")
        void getWorkDesignation(
                Callback<ApiResponse> callback
        );

        /**
         * post_id is the only field.
         */
        @FormUrlEncoded
        @POST("/delete_post/")
        void deletePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * getMoreUserPosts has the same path and parameters, so the two calls build identical
         * requests.
         */
        @GET("/get_user_posts/")
        void getUserPosts(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * Identical to getUserPosts on the wire.
         */
        @GET("/get_user_posts/")
        void getMoreUserPosts(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * likePost and unlikePost send the same post_id field.
         */
        @FormUrlEncoded
        @POST("/like_post/")
        void likePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of likePost.
         */
        @FormUrlEncoded
        @POST("/unlike_post/")
        void unlikePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * savePost and unsavePost send the same post_id field.
         */
        @FormUrlEncoded
        @POST("/save_post/")
        void savePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of savePost.
         */
        @FormUrlEncoded
        @POST("/unsave_post/")
        void unsavePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * turnOnComments and turnOffComments post the same post_id field, so the path alone
         * decides.
         */
        @FormUrlEncoded
        @POST("/turn_on_comments/")
        void turnOnComments(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of turnOnComments.
         */
        @FormUrlEncoded
        @POST("/turn_off_comments/")
        void turnOffComments(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * mutePost and unmutePost post the same post_id field.
         */
        @FormUrlEncoded
        @POST("/mute_post/")
        void mutePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of mutePost.
         */
        @FormUrlEncoded
        @POST("/unmute_post/")
        void unmutePost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_saved_posts/")
        void getSavedPosts(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_users_attending_event/")
        void getUsersAttendingEvent(
                @Query("event_id") String event_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * No page is sent, unlike getUsersAttendingEvent.
         */
        @GET("/get_users_invited_to_event/")
        void getUsersInvitedToEvent(
                @Query("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * post_id and page, mirroring getUsersFollowingPostComment.
         */
        @GET("/users_following_post/")
        void getUsersFollowingPost(
                @Query("post_id") String post_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * The two primitive booleans always go out as true or false; the three String filters drop
         * out when null.
         */
        @GET("/get_people_discovery/")
        void getPeopleDiscovery(
                @Query("page") int page,
                @Query("people_to_meet") String people_to_meet,
                @Query("distance_filter") String distance_filter,
                @Query("gender") String gender,
                @Query("currently_online") boolean currently_online,
                @Query("from_feed") boolean from_feed,
                Callback<ApiResponse> callback
        );

        /**
         * The three booleans here are always sent; there is no gender or currently_online
         * parameter.
         */
        @GET("/get_people_discovery_filter/")
        void getPeopleDiscoveryFilter(
                @Query("page") int page,
                @Query("people_to_meet") String people_to_meet,
                @Query("distance_filter") String distance_filter,
                @Query("from_hometown") boolean from_hometown,
                @Query("from_workplace") boolean from_workplace,
                @Query("from_college") boolean from_college,
                Callback<ApiResponse> callback
        );

        /**
         * people_to_meet is the only parameter, with no page.
         */
        @GET("/get_people_discovery_across_country/")
        void getPeopleDiscoveryAcrossCountry(
                @Query("people_to_meet") String people_to_meet,
                Callback<ApiResponse> callback
        );

        /**
         * approveMeetupRequest and rejectMeetupRequest send the same two fields.
         */
        @FormUrlEncoded
        @POST("/approve_meetup_request/")
        void approveMeetupRequest(
                @Field("meetup_id") String meetup_id,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of approveMeetupRequest.
         */
        @FormUrlEncoded
        @POST("/reject_meetup_request/")
        void rejectMeetupRequest(
                @Field("meetup_id") String meetup_id,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/users_requested_to_meetup/")
        void getUsersRequestedToMeetup(
                @Query("meetup_id") String meetup_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_meetup_moderators/")
        void getMeetupModerators(
                @Query("meetup_id") String meetup_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * removeUserFromMeetup and removeMeetupUser send the same two fields to different paths.
         */
        @FormUrlEncoded
        @POST("/remove_user_from_meetup/")
        void removeUserFromMeetup(
                @Field("meetup_id") String meetup_id,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        /**
         * Each message id and post id repeats under its own field name. An empty list sends
         * nothing for that name, and the meetup_id is still posted.
         */
        @FormUrlEncoded
        @POST("/remove_meetup_messages/")
        void removeMeetupMessages(
                @Field("meetup_id") String meetup_id,
                @Field("message_ids") ArrayList<String> message_ids,
                @Field("post_ids") ArrayList<String> post_ids,
                Callback<ApiResponse> callback
        );

        /**
         * meetup_id drops out when null.
         */
        @GET("/get_single_meetup/")
        void getSingleMeetup(
                @Query("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * meetup_id is the only field.
         */
        @FormUrlEncoded
        @POST("/report_meetup/")
        void reportMeetup(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * meetup_id is the only field.
         */
        @FormUrlEncoded
        @POST("/request_join_meetup/")
        void requestJoinMeetup(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * stopMeetupRequests and startMeetupRequests send the same meetup_id field.
         */
        @FormUrlEncoded
        @POST("/stop_meetup_requests/")
        void stopMeetupRequests(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of stopMeetupRequests.
         */
        @FormUrlEncoded
        @POST("/start_meetup_requests/")
        void startMeetupRequests(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * joinMeetup and leaveMeetup send the same meetup_id field.
         */
        @FormUrlEncoded
        @POST("/join_meetup/")
        void joinMeetup(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of joinMeetup.
         */
        @FormUrlEncoded
        @POST("/leave_meetup/")
        void leaveMeetup(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * event_id is the only field.
         */
        @FormUrlEncoded
        @POST("/delete_event/")
        void deleteEvent(
                @Field("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * meetup_id is the only field.
         */
        @FormUrlEncoded
        @POST("/delete_meetup/")
        void deleteMeetup(
                @Field("meetup_id") String meetup_id,
                Callback<ApiResponse> callback
        );

        /**
         * The same two fields as removeUserFromMeetup, on another path.
         */
        @FormUrlEncoded
        @POST("/remove_meetup_user/")
        void removeMeetupUser(
                @Field("meetup_id") String meetup_id,
                @Field("user_id") String user_id,
                Callback<ApiResponse> callback
        );

        @GET("/users_going_to_meetup/")
        void getUsersGoingToMeetup(
                @Query("meetup_id") String meetup_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        @FormUrlEncoded
        @POST("/report_spam_post/")
        void reportSpamPost(
                @Field("post_id") String post_id,
                Callback<ApiResponse> callback
        );

        @FormUrlEncoded
        @POST("/report_spam_post/")
        void reportSpamPostFlagged(
                @Field("post_id") String post_id,
                @Field("copyright_infringement") boolean copyright_infringement,
                Callback<ApiResponse> callback
        );

        /**
         * topic_id drops out when null.
         */
        @GET("/get_random_theme/")
        void getRandomTheme(
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * The text goes under comment.
         */
        @FormUrlEncoded
        @POST("/create_event_comment/")
        void createEventComment(
                @Field("event_id") String event_id,
                @Field("comment") String comment,
                Callback<ApiResponse> callback
        );

        /**
         * likeEventComment and unlikeEventComment send the same event_comment_id field.
         */
        @FormUrlEncoded
        @POST("/like_event_comment/")
        void likeEventComment(
                @Field("event_comment_id") String event_comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of likeEventComment.
         */
        @FormUrlEncoded
        @POST("/unlike_event_comment/")
        void unlikeEventComment(
                @Field("event_comment_id") String event_comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * event_comment_id is the only field.
         */
        @FormUrlEncoded
        @POST("/delete_event_comment/")
        void deleteEventComment(
                @Field("event_comment_id") String event_comment_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_users_checked_in/")
        void getUsersCheckedIn(
                @Query("place_id") String place_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * event_id drops out when null.
         */
        @GET("/check_participation_in_event/")
        void checkParticipationInEvent(
                @Query("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * topic_id drops out when null.
         */
        @GET("/get_themes/")
        void getThemes(
                @Query("topic_id") String topic_id,
                Callback<ApiResponse> callback
        );

        /**
         * Start and end times, coordinates and privacy are passed through as strings, with no
         * parsing or range check here.
         */
        @FormUrlEncoded
        @POST("/create_event/")
        void createEvent(
                @Field("privacy") String privacy,
                @Field("title") String title,
                @Field("description") String description,
                @Field("topic_id") String topic_id,
                @Field("theme_id") String theme_id,
                @Field("start_time") String start_time,
                @Field("end_time") String end_time,
                @Field("location") String location,
                @Field("latitude") String latitude,
                @Field("longitude") String longitude,
                @Field("image_url") String image_url,
                Callback<ApiResponse> callback
        );

        /**
         * The same twelve fields as createEvent plus event_id, all Strings and each omitted when
         * null.
         */
        @FormUrlEncoded
        @POST("/edit_event/")
        void editEvent(
                @Field("event_id") String event_id,
                @Field("privacy") String privacy,
                @Field("title") String title,
                @Field("description") String description,
                @Field("topic_id") String topic_id,
                @Field("theme_id") String theme_id,
                @Field("start_time") String start_time,
                @Field("end_time") String end_time,
                @Field("location") String location,
                @Field("latitude") String latitude,
                @Field("longitude") String longitude,
                @Field("image_url") String image_url,
                Callback<ApiResponse> callback
        );

        /**
         * notify_user is an int, so it is always sent.
         */
        @FormUrlEncoded
        @POST("/send_message_sally/")
        void sendMessageSally(
                @Field("room_id") String room_id,
                @Field("message") String message,
                @Field("notify_user") int notify_user,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_public_events/")
        void getPublicEvents(
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_user_events/")
        void getUserEvents(
                @Query("user_id") String user_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * topic_ids[] repeats once per id; content_type comes after the list here, unlike in
         * getFeed.
         */
        @GET("/get_event_feed/")
        void getEventFeed(
                @Query("page") int page,
                @Query("topic_ids[]") List<String> topic_ids,
                @Query("content_type") String content_type,
                Callback<ApiResponse> callback
        );

        /**
         * event_id drops out when null.
         */
        @GET("/get_single_event/")
        void getSingleEvent(
                @Query("event_id") String event_id,
                Callback<ApiResponse> callback
        );

        /**
         * hide_info always goes out as true or false.
         */
        @FormUrlEncoded
        @POST("/hide_info/")
        void setHideInfo(
                @Field("hide_info") boolean hide_info,
                Callback<ApiResponse> callback
        );

        /**
         * hide_age always goes out as true or false.
         */
        @FormUrlEncoded
        @POST("/hide_age/")
        void setHideAge(
                @Field("hide_age") boolean hide_age,
                Callback<ApiResponse> callback
        );

        /**
         * The flag always goes out as true or false.
         */
        @FormUrlEncoded
        @POST("/allow_anyone_to_message/")
        void setAllowAnyoneToMessage(
                @Field("allow_anyone_to_message") boolean allow_anyone_to_message,
                Callback<ApiResponse> callback
        );

        /**
         * Day, month and year are primitive ints, so all three are always sent, 0 included.
         * Nothing here checks that they form a real date.
         */
        @FormUrlEncoded
        @POST("/set_dob_gender/")
        void setDobGender(
                @Field("day") int day,
                @Field("month") int month,
                @Field("year") int year,
                @Field("gender") String gender,
                Callback<ApiResponse> callback
        );

        /**
         * setDob sends the same three ints as setDobGender, without gender.
         */
        @FormUrlEncoded
        @POST("/set_dob/")
        void setDob(
                @Field("day") int day,
                @Field("month") int month,
                @Field("year") int year,
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash.
         */
        @GET("/get_daily_top_videos")
        void getDailyTopVideos(
                Callback<ApiResponse> callback
        );

        /**
         * The place is named google_place_id here, while checkOut uses place_id.
         */
        @FormUrlEncoded
        @POST("/check_in/")
        void checkInPlace(
                @Field("google_place_id") String google_place_id,
                @Field("place_name") String place_name,
                @Field("text") String text,
                Callback<ApiResponse> callback
        );

        /**
         * place_id is the only field.
         */
        @FormUrlEncoded
        @POST("/check_out/")
        void checkOut(
                @Field("place_id") String place_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_place_conversation/")
        void getPlaceConversation(
                @Query("place_id") String place_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * place_id and text are both form fields.
         */
        @FormUrlEncoded
        @POST("/create_place_conversation/")
        void createPlaceConversation(
                @Field("place_id") String place_id,
                @Field("text") String text,
                Callback<ApiResponse> callback
        );

        /**
         * auto_play is a String, not a boolean.
         */
        @FormUrlEncoded
        @POST("/set_auto_play/")
        void setAutoPlay(
                @Field("auto_play") String auto_play,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/cache_topics/")
        void cacheTopics(
                Callback<ApiResponse> callback
        );

        @FormUrlEncoded
        @POST("/process_feed_on_topics/")
        void processFeedOnTopics(
                @Field("topic_operations") Map<String, Boolean> topic_operations,
                Callback<ApiResponse> callback
        );

        /**
         * private_mode is a String, not a boolean.
         */
        @FormUrlEncoded
        @POST("/set_private_mode/")
        void setPrivateMode(
                @Field("private_mode") String private_mode,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent; q, content_type and sort_order drop out when null.
         */
        @GET("/search/")
        void search(
                @Query("q") String q,
                @Query("content_type") String content_type,
                @Query("sort_order") String sort_order,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * setOnline and setOffline are both field-less POSTs on separate paths.
         */
        @POST("/set_online/")
        void setOnline(
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of setOnline.
         */
        @POST("/set_offline/")
        void setOffline(
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/update_fb_profile_pic/")
        void updateFbProfilePic(
                Callback<ApiResponse> callback
        );

        /**
         * markMessagesReceived below sends this without handling the reply.
         */
        @POST("/set_messages_received/")
        void setMessagesReceived(
                Callback<ApiResponse> callback
        );

        /**
         * The flag always goes out as true or false.
         */
        @FormUrlEncoded
        @POST("/update_notification_status/")
        void updateNotificationStatus(
                @Field("is_notification_enabled") boolean is_notification_enabled,
                Callback<ApiResponse> callback
        );

        /**
         * unique_url drops out when null.
         */
        @GET("/get_poll/")
        void getPollByUrl(
                @Query("unique_url") String unique_url,
                Callback<ApiResponse> callback
        );

        /**
         * A parameterless GET.
         */
        @GET("/get_languages/")
        void getLanguages(
                Callback<ApiResponse> callback
        );

        /**
         * image is a form string, not a file part.
         */
        @FormUrlEncoded
        @POST("/add_event_image/")
        void addEventImage(
                @Field("event_id") String event_id,
                @Field("image") String image,
                Callback<ApiResponse> callback
        );

        /**
         * deleteEventImage and reportEventImage send the same image_id field.
         */
        @FormUrlEncoded
        @POST("/delete_event_image/")
        void deleteEventImage(
                @Field("image_id") String image_id,
                Callback<ApiResponse> callback
        );

        /**
         * The same image_id field as deleteEventImage.
         */
        @FormUrlEncoded
        @POST("/report_event_image/")
        void reportEventImage(
                @Field("image_id") String image_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_event_album/")
        void getEventAlbum(
                @Query("event_id") String event_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * topic_ids[] repeats once per id; page is always sent.
         */
        @GET("/polls/")
        void getPolls(
                @Query("topic_ids[]") List<String> topic_ids,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/get_poll_recommendations/")
        void getPollRecommendations(
                @Query("poll_id") String poll_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * option_id is a boxed Long, so passing null leaves the field out instead of sending "0".
         */
        @FormUrlEncoded
        @POST("/_vote/")
        void votePoll(
                @Field("poll_user_id") String poll_user_id,
                @Field("option_id") Long option_id,
                Callback<ApiResponse> callback
        );

        /**
         * poll_id is also boxed: a null value is left out of the form.
         */
        @FormUrlEncoded
        @POST("/_revert/")
        void revertPoll(
                @Field("poll_id") Long poll_id,
                Callback<ApiResponse> callback
        );

        /**
         * page is always sent.
         */
        @GET("/tracking_polls/")
        void getTrackingPolls(
                @Query("unique_id") String unique_id,
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

        /**
         * A field-less POST.
         */
        @POST("/set_app_rated/")
        void setAppRated(
                Callback<ApiResponse> callback
        );

        /**
         * Both fields drop out when null.
         */
        @FormUrlEncoded
        @POST("/set_analytics/")
        void setAnalytics(
                @Field("type") String type,
                @Field("status") String status,
                Callback<ApiResponse> callback
        );

        /**
         * This is the same URL as setAnalytics, with an added device_id field.
         */
        @FormUrlEncoded
        @POST("/set_analytics/")
        void setAnalyticsForDevice(
                @Field("device_id") String device_id,
                @Field("type") String type,
                @Field("status") String status,
                Callback<ApiResponse> callback
        );

        /**
         * action and label are both form fields.
         */
        @FormUrlEncoded
        @POST("/track_push_notif/")
        void trackPushNotif(
                @Field("action") String action,
                @Field("label") String label,
                Callback<ApiResponse> callback
        );

        /**
         * acceptInviteOpinionMatch and declineInviteOpinionMatch send the same notification_id
         * field.
         */
        @FormUrlEncoded
        @POST("/accept_invite_opinion_match/")
        void acceptInviteOpinionMatch(
                @Field("notification_id") String notification_id,
                Callback<ApiResponse> callback
        );

        /**
         * The mirror of acceptInviteOpinionMatch.
         */
        @FormUrlEncoded
        @POST("/decline_invite_opinion_match/")
        void declineInviteOpinionMatch(
                @Field("notification_id") String notification_id,
                Callback<ApiResponse> callback
        );

        /**
         * This path has no trailing slash.
         */
        @GET("/check_hashtag_activity")
        void checkHashtagActivity(
                Callback<ApiResponse> callback
        );

        /**
         * The notification is identified by a key field, not an id.
         */
        @FormUrlEncoded
        @POST("/mark_notification_as_read/")
        void markNotificationAsRead(
                @Field("key") String key,
                Callback<ApiResponse> callback
        );

        /**
         * user_ids[] repeats once per id, as in sharePostRequest.
         */
        @FormUrlEncoded
        @POST("/internal_post_invite/")
        void internalPostInvite(
                @Field("post_id") String post_id,
                @Field("user_ids[]") List<String> user_ids,
                Callback<ApiResponse> callback
        );

        @GET("/ /")
        void getPagedRoot(
                @Query("page") int page,
                Callback<ApiResponse> callback
        );

    }

    /**
     * Built on the ops adapter, whose base URL has no trailing slash.
     */
    public interface OpsApi {
        /**
         * This is the only ops call. It goes out with no session cookie and no client headers,
         * because the ops adapter has no interceptor.
         */
        @GET("/get_configurations/")
        void getConfigurations(
                Callback<ApiResponse> callback
        );
    }

    /**
     * Only searchGifs is declared; limit is a primitive int and always appears in the query.
     */
    public interface TenorApi {
        @GET("/v1/search?key=YOUR_TENOR_API_KEY")
        void searchGifs(
                @Query("q") String q,
                @Query("limit") int limit,
                @Query("media_filter") String media_filter,
                Callback<ApiResponse> callback
        );
    }

    /**
     * Null arguments drop out of the query, the subscription key included.
     */
    public interface BingSearchApi {
        /**
         * The key is sent as a URL query parameter because the Bing adapter adds no headers of its
         * own.
         */
        @GET("/bing/v7.0/images/search")
        void searchImages(
                @Query("Subscription-Key") String subscriptionKey,
                @Query("q") String q,
                @Query("imageType") String imageType,
                Callback<ApiResponse> callback
        );
    }

    // Saves every Set-Cookie header of the response as the session cookie.
    public static void storeCookies(Response response) {

        // The values are gathered in response order so they can be saved as one string.
        StringBuilder cookies = new StringBuilder();
        // The whole header list is scanned, so a response with no Set-Cookie header leaves the
        // builder empty.
        for (Header header : response.getHeaders()) {
            if (header.getName() != null) {
                // The header-name match is case-sensitive, so only headers named exactly
                // "Set-Cookie" are saved. The null check has to come before it because equals is
                // called on the name.
                if (header.getName().equals("Set-Cookie")) {
                    // Each matching header is appended in the order the response lists them.
                    if (header.getValue() != null) {
                        // The separator goes only between values, so a single header is saved
                        // unchanged.
                        if (cookies.length() > 0) {
                            cookies.append("; ");
                        }
                        // Example: headers Set-Cookie: a=1 and Set-Cookie: b=2 build the string
                        // a=1; b=2.
                        cookies.append(header.getValue());
                    }
                }
            }
        }
        // With no Set-Cookie value the stored cookie is left as it was, so a reply without cookies
        // never clears the session.
        if (cookies.length() > 0) {
            AppPrefs.setCookie(cookies.toString());
        }
    }

    /**
     * Cookies are saved from any non-null raw response before the body is looked at. A Set-Cookie
     * on a FAIL reply, or on a reply whose body is null, is still kept. The result is true only
     * when the body's "status" string is exactly "PASS"; case matters, and a null body gives
     * false.
     */
    public static boolean isPassResponse(ApiResponse apiResponse, Response rawResponse) {
        if (rawResponse != null) {
            storeCookies(rawResponse);
        }
        if (apiResponse != null) {
            // The constant comes first, so a null status string yields false here instead of
            // throwing.
            return "PASS".equals(apiResponse.getAsJsonObject().get("status").getAsString());
        }
        // Reaching here means the body was null; the raw response's cookies have still been saved
        // above.
        return false;
    }

    /**
     * The check first uses the active network of any type, and falls back to Wi-Fi's own state
     * only when that one is absent or not CONNECTED. Any exception gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {

        // Starting at true means a connected active network returns true straight away, whatever
        // its type.
        boolean isNetworkAvailable = true;

        try {
            // A null context throws here, on getSystemService, and lands in the catch.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when no network is active, which the next check
            // handles.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Only State.CONNECTED counts. CONNECTING, SUSPENDED and the other states lead to the
            // Wi-Fi fallback.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {

                // Fall back to the Wi-Fi network state
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // In the fallback only Wi-Fi is checked. A connected mobile network that is not
                // the active one is reported as unavailable.
                isNetworkAvailable = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure here, for example a SecurityException when the app lacks
            // ACCESS_NETWORK_STATE, or a null context, is reported as no network.
            isNetworkAvailable = false;
        }

        // Example: with mobile data active and CONNECTED, the first check passes and the method
        // returns true without looking at Wi-Fi.
        return isNetworkAvailable;
    }

    public static void shareInvite(Context context) {
        // With no stored invite URL the default is "", so the shared text is the label followed by
        // a single space.
        String url = AppPrefs.getPreferences().getString("KEY_INVITE_FENROZA_URL", "");
        // The label comes from resources, so the shared text follows the device language while the
        // URL stays as stored.
        String text = context.getResources().getString(R.string.menu_invite_friends) + " " + url;

        Intent sendIntent = new Intent();
        // ACTION_SEND with the text/plain type set below lets any app that accepts shared text
        // receive EXTRA_TEXT.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        // The chooser shows the invite title. The intent carries only plain text.
        com.fenroza.app.ShareHelper.showShareChooser(context, sendIntent, context.getString(R.string.fenroza_invite_friends_title));
    }

    /**
     * The message is sent as the "issue" field and the email as "issue_des". The result is ignored
     * either way, and no cookie from this response is stored, because isPassResponse is never
     * called.
     */
    public static void reportIssue(String message, String email) {

        // The request runs asynchronously, so the method returns at once; both callback bodies are
        // empty.
        FenrozaApiClient.getApi().reportIssue(message, email, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Returns at once; the POST is sent in the background.
     */
    public static void markMessagesReceived() {
        // This is fire-and-forget: a failure is neither retried nor reported. The response's
        // cookies are not stored, since isPassResponse is not called.
        FenrozaApiClient.getApi().setMessagesReceived(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * A NotificationCount is posted on FenrozaApp.bus only for a PASS reply. On failure nothing is
     * posted, so subscribers keep whatever count they last received.
     */
    public static void refreshUnseenNotifications() {
        // The reply comes back through this anonymous callback on the main adapter.
        FenrozaApiClient.getApi().getUnseenNotificationCount(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {

                // The JSON object is taken before the status check so the counts can be read from
                // it afterwards.
                JsonObject result = apiResponse.getAsJsonObject();

                // Besides testing the status, this call stores any Set-Cookie from this response.
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    int unseen_notif_count = result.get("unseen_notifications").getAsInt();
                    result.get("unseen_messages").getAsInt();

                    // Example: a PASS reply with unseen_notifications 3 posts NotificationCount(3)
                    // on the bus.
                    FenrozaApp.bus.post(new NotificationCount(unseen_notif_count));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
