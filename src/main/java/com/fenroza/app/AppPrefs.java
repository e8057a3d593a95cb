package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.accountkit.internal.AccountKitController;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.User;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static holder over the private "UserData" preferences file. init must run before any other
 * method, since preferences and editor stay null until then. Every setter shares the one editor,
 * so a put stays pending until some later commit or apply on that editor writes it, possibly from
 * another method.
 */
public final class AppPrefs {
    static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    static int mode = Context.MODE_PRIVATE;

    /**
     * When logged in, this bumps the session count. It then resets per-launch flags.
     * KEY_GROUP_USER_DATA is written by the commit that follows it. The two feed-refresh flags
     * stay pending on the shared editor until a later commit.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("UserData", mode);
        editor = preferences.edit();
        if(isLoggedIn()) {
            // With no stored count, the default of 1 applies, so the first counted launch stores
            // 2.
            Long sessionCount = (Long) preferences.getLong("key_app_session_count", 1);
            editor.putLong("key_app_session_count", sessionCount + 1);
            editor.commit();
        }
        editor.putBoolean("UNMUTED", false).apply();
        editor.putBoolean("STORIES_UNMUTED", false).apply();
        editor.putString("KEY_GROUP_USER_DATA", "");
        editor.putBoolean("IS_NOTIFICATION_CLOSED", false).commit();
        editor.putBoolean("IS_CONTENT_FEED_REFRESHED", false);
        editor.putBoolean("IS_FEED_REFRESHED", false);
    }

    /**
     * The check-in time is reset to now and the place id to "". KEY_IS_CHECKED_IN is left
     * unchanged.
     */
    public static void resetDefaults() {
        editor.putBoolean("key_is_app_rated", false);
        editor.putLong("key_app_session_count", 1);
        editor.putLong("KEY_APP_MY_FEED_SESSION_COUNT", 1);
        editor.putLong("key_empty_my_feed_session_count", 0);
        editor.putInt("KEY_LATEST_APP_VERSION", 324);
        editor.putBoolean("KEY_HAS_NEW_UPDATE", false);
        editor.putBoolean("key_is_post_type_trained", false);
        editor.putBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", false);
        editor.putInt("KEY_HAS_ACTIVE_PUSH_NOTIF_CODE", 0);
        editor.putBoolean("KEY_HAS_ACTIVE_MESSAGE_PUSH_NOTIF", false);
        editor.putBoolean("KEY_SEEN_PREFERENCE_DOT", false);
        editor.putString("KEY_CHECKIN_PLACE_ID", "");
        editor.putLong("KEY_CHECKIN_TIME", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * The new-user flag goes through AppPreferences' editor, and the login flag through this one.
     * The tracking identity uses the stored "id", so without a prior saveUser it is "0".
     */
    public static void onLogin(Context context){
        AppPreferences.editor.putBoolean("KEY_NEW_USER", false);
        AppPreferences.editor.commit();
        editor.putBoolean("IsLoggedIn",true);
        editor.commit();
        TrackingHelper.updateIdentity(context, getUserId());
        TrackingHelper.sendLogin(context);
    }

    public static void setNotificationUnseenCount(int notificationUnseenCount) {
        editor.putInt("KEY_NOTIFICATION_UNSEEN_COUNT", notificationUnseenCount);
        editor.commit();
    }

    public static boolean isAutoPlay(){
        return preferences.getBoolean("IS_AUTOPLAY", false);
    }

    public static void setAutoPlay(boolean setAutoPlay){
        editor.putBoolean("IS_AUTOPLAY", setAutoPlay);
        editor.commit();
    }

    public static String getCreatePostCardMessage(){
        return preferences.getString("create_post_card_message", "");
    }

    public static String getCreatePostDescriptionMessaging(){
        return preferences.getString("create_post_description_messaging", "");
    }

    /**
     * String.concat throws NullPointerException on a null user, so every draft and uuid key needs
     * a non-null user.
     */
    public static void saveChatDraft(String user, String str) {
        editor.putString("CHAT_DRAFTS_".concat(user), str);
        editor.commit();
    }

    public static String getChatDraft(String user) {
        return preferences.getString("CHAT_DRAFTS_".concat(user), "");
    }

    /**
     * Removal is not committed here; it is written by the next commit on the shared editor.
     */
    public static void removeChatDraft(String user) {
        editor.remove("CHAT_DRAFTS_".concat(user));
    }

    public static void saveChatMessageUuid(String user, String str){
        editor.putString("CHAT_MESSAGE_UUID_".concat(user),str);
        editor.commit();
    }

    public static String getChatMessageUuid(String user) {
        return preferences.getString("CHAT_MESSAGE_UUID_".concat(user), "");
    }

    public static boolean isShowUserOnlineStatus() {
        return preferences.getBoolean("KEY_SHOW_USER_ONLINE_STATUS", true);
    }

    public static boolean isShowMyFeed() {
        return preferences.getBoolean("KEY_SHOW_MY_FEED", false);
    }

    /**
     * A null response only resets the repost intro counter and returns, leaving every stored user
     * field as it was. Otherwise it reports device status with the result ignored, stores the raw
     * user value, and builds SessionState.currentUser before the null check on it.
     */
    public static void saveUser(JsonElement apiResponse){
        if (apiResponse == null){
            AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION" , 0).commit();
            return;
        }
        JsonObject jsonObject = apiResponse.i().f("user");
        ApiService.getInstance().updateDeviceStatus(gl.a(AccountKitController.getApplicationContext()).a(), new Callback() {
            @Override
            public void success(Object o, Response response) {

            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
        Gson gson = new Gson();
        editor.putString("KEY_LOGGED_USER_JSON", gson.a(jsonObject)).commit();
        JsonArray jsonArrayWrapper = apiResponse.i().e("user_match_threshold");
        JsonObject configurationsJsonObject = apiResponse.i().f("configurations");

        SessionState.currentUser = new User(jsonObject);

        if (jsonObject != null) {
            // These are fixed values, not taken from the response. They match the fallbacks used
            // in getSettingsMap (3 and 10).
            editor.putInt("key_first_request_rate_app_session", 3);
            editor.putInt("key_request_rate_app_frequency", 10);
            editor.putString("first_name", jsonObject.d("first_name").c());
            editor.putString("last_name", jsonObject.d("last_name").c());
            editor.putString("username", jsonObject.d("username").c());
            if(jsonObject.d("nick_name") != null){
                editor.putString("nick_name", jsonObject.d("nick_name").c());
            }
            editor.putInt("age", jsonObject.d("age").g());
            editor.putBoolean("is_staff", jsonObject.d("is_staff").h());
            editor.putString("email", jsonObject.d("email").c());
            editor.putString("phone_number", jsonObject.d("phone_number").c());
            editor.putBoolean("KEY_IS_DOB_SET", jsonObject.d("is_dob_set").h());
            editor.putInt("number_of_topics", jsonObject.d("number_of_topics").g());
            editor.putInt("number_of_opinions", jsonObject.d("number_of_opinions").g());
            editor.putInt("base_slots", jsonObject.d("base_slots").g());
            editor.putInt("purchased_slots", jsonObject.d("purchased_slots").g());
            editor.putInt("num_hashtags_created", jsonObject.d("num_hashtags_created").g());
            // This is always 2, whatever the response holds.
            editor.putInt("num_friend_requests", 2);
            editor.putInt("num_sessions", jsonObject.d("num_sessions").g());
            editor.putInt("total_adda_cash", jsonObject.d("total_adda_cash").g());
            editor.putInt("current_adda_cash", jsonObject.d("current_adda_cash").g());
            // The id is written only when its string form is non-empty. Otherwise the previously
            // stored id stays.
            if (!jsonObject.d("id").c().equals("")) {
                editor.putLong("id", jsonObject.d("id").f());
            }
            editor.putString("uuid", jsonObject.d("uuid").c());
            editor.putString("facebook_id", jsonObject.d("facebook_id").c());
            editor.putString("location", jsonObject.d("location").c());
            // downloadProfilePicture commits the shared editor for any non-empty url, so every put
            // made above is written at this point. The puts below wait for the commit at the end
            // of this method.
            downloadProfilePicture(jsonObject.d("profile_picture").c());
            // is_onboarded only moves from false to true here. Once it is stored true, the server
            // value no longer overwrites it.
            if (preferences.getBoolean("is_onboarded", false)==false)editor.putBoolean("is_onboarded", jsonObject.d("is_onboarded").h());
            editor.putBoolean("key_is_app_rated", jsonObject.d("key_is_app_rated").h());
            editor.putBoolean("key_is_post_type_trained", jsonObject.d("key_is_post_type_trained").h());
            editor.putBoolean("post_followed", jsonObject.d("post_followed").h());
            editor.putString("college_relation", jsonObject.d("college_relation").c());
            editor.putString("college_status", jsonObject.d("college_status").c());
            editor.putBoolean("seen_college_info", jsonObject.d("seen_college_info").h());
            editor.putInt("KEY_TOTAL_CREDITS", jsonObject.d("credits").g());
            editor.putInt("KEY_REMAINING_CREDITS", jsonObject.d("remaining_credits").g());
            editor.putFloat("latitude", (float) jsonObject.d("latitude").e());
            editor.putFloat("longitude", (float) jsonObject.d("longitude").e());
            // These keys are written only when the value is not a JsonNull. Otherwise the previous
            // stored value is kept.
            if(!(jsonObject.c("is_place_owner") instanceof JsonNull)){
                editor.putBoolean("KEY_IS_PLACE_OWNER", jsonObject.d("is_place_owner").h());
            }
            if(!(jsonObject.c("gender") instanceof JsonNull)){
                editor.putString("gender", jsonObject.d("gender").c());
            }
            // Unlike the keys above, city and country are cleared to "" when their value is a JsonNull,
            // so an old place never survives.
            if(!(jsonObject.c("city_place") instanceof JsonNull)){
                JsonObject json1 = jsonObject.f("city_place");
                editor.putString("KEY_CITY_NAME", json1.d("name").c());
                editor.putString("KEY_CITY_PLACE_ID", json1.d("id").c());
            } else {
                editor.putString("KEY_CITY_NAME", "");
                editor.putString("KEY_CITY_PLACE_ID", "");
            }
            if(!(jsonObject.c("country_place_ref") instanceof JsonNull)){
                JsonObject json2 = jsonObject.f("country_place_ref");
                editor.putString("KEY_COUNTRY_NAME", json2.d("name").c());
                editor.putString("KEY_COUNTRY_PLACE_ID", json2.d("id").c());
            } else {
                editor.putString("KEY_COUNTRY_NAME", "");
                editor.putString("KEY_COUNTRY_PLACE_ID", "");
            }
            // Keys guarded by b(...) are written only when b returns true. When it returns false,
            // the earlier stored value is kept rather than reset.
            if (jsonObject.b("is_post_created")) editor.putBoolean("KEY_IS_POST_CREATED", jsonObject.d("is_post_created").h());
            if (jsonObject.b("is_deactivated")) editor.putBoolean("KEY_IS_DEACTIVATED", jsonObject.d("is_deactivated").h());
            if (jsonObject.b("num_people_to_meet")) editor.putInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", jsonObject.d("num_people_to_meet").g());
            if (jsonObject.b("max_friend_requests_per_day")) editor.putInt("KEY_MAX_CHAT_REQUESTS_COUNT_PER_DAY", jsonObject.d("max_friend_requests_per_day").g());
            if (jsonObject.b("can_create_meetup")) editor.putBoolean("KEY_CAN_CREATE_MEETUP", jsonObject.d("can_create_meetup").h());
            if (jsonObject.b("show_settings_dot")) editor.putBoolean("KEY_SHOW_SETTINGS_DOT", jsonObject.d("show_settings_dot").h());
            if (jsonObject.b("post_gender_privacy")) editor.putBoolean("post_gender_privacy", jsonObject.d("post_gender_privacy").h());
            if (jsonObject.b("show_daily_cash_earned_callout")) editor.putBoolean("show_daily_cash_earned_callout", jsonObject.d("show_daily_cash_earned_callout").h());
            editor.putString("KEY_MEASUREMENT_SYSTEM", jsonObject.d("measurement_system").c());
            editor.putInt("KEY_POPULARITY", jsonObject.d("popularity").g());
            editor.putBoolean("KEY_GO_OFFLINE", jsonObject.d("go_offline").h());
            editor.putString("auth_type", jsonObject.d("auth_type").c());
            editor.putBoolean("KEY_IS_VERIFIED", jsonObject.d("is_verified").h());
            editor.putBoolean("KEY_IS_BANNED", jsonObject.d("is_banned").h());
            editor.putBoolean("KEY_ALLOW_ANYONE_TO_MESSAGE", jsonObject.d("allow_anyone_to_message").h());
            editor.putBoolean("KEY_HIDE_AGE", jsonObject.d("hide_age").h());
            editor.putInt("KEY_NUM_POSTS", jsonObject.d("num_posts").g());
            editor.putInt("KEY_NUM_COMMENTS",jsonObject.d("num_comments").g());
            editor.putInt("KEY_NUM_MEETUPS", jsonObject.d("num_meetups").g());
            editor.putBoolean("KEY_IS_PRIVATE_MODE", jsonObject.d("private_mode").h());
            editor.putBoolean("settings_discover_everyone", jsonObject.d("settings_discover_everyone").h());
            editor.putBoolean("first_session_of_the_day", jsonObject.d("first_session_of_the_day").h());
            if (jsonObject.b("auto_play")) editor.putBoolean("KEY_AUTO_PLAY_SETTING", jsonObject.d("auto_play").h());
            if (jsonObject.b("socketio_token")) editor.putString("KEY_SOCKETIO_TOKEN", jsonObject.d("socketio_token").c());
            if (jsonObject.b("is_moderator")) editor.putBoolean("KEY_IS_MODERATOR", jsonObject.d("is_moderator").h());
            if (jsonObject.b("num_roses")) editor.putInt( "num_roses", jsonObject.d("num_roses").g());
        }
        if (jsonArrayWrapper != null) {
            // Only positions 0 and 1 are read; any further entries are ignored.
            editor.putFloat("user_match_threshold_1", jsonArrayWrapper.b(0).e());
            editor.putFloat("user_match_threshold_2", jsonArrayWrapper.b(1).e());
        }
        if (configurationsJsonObject != null) {
            editor.putInt("character_limit_status", configurationsJsonObject.d("character_limit_status").g());
            editor.putInt("character_limit_post", configurationsJsonObject.d("character_limit_post").g());
            editor.putInt("character_limit_post_comment", configurationsJsonObject.d("character_limit_post_comment").g());
            editor.putInt("min_onboarding_polls", configurationsJsonObject.d("min_onboarding_polls").g());
            editor.putInt("num_poll_recommendations", configurationsJsonObject.d("num_poll_recommendations").g());
            editor.putInt("KEY_CHECKIN_RADIUS", configurationsJsonObject.d("checkin_radius").g());
            editor.putInt("KEY_CHECKOUT_THRESHOLD_TIME", configurationsJsonObject.d("checkout_threshold_time").g());
            editor.putFloat("KEY_MIN_PERCENTAGE_MATCH_CHAT", (float) configurationsJsonObject.d("min_percentage_match_to_chat").e());
            editor.putString("bing_subscription_key", configurationsJsonObject.d("bing_subscription_key").c());
            if (configurationsJsonObject.b("max_ask_reco_char_limit")) editor.putInt("KEY_MAX_CHARACTER_LIMIT_ASK_RECO", configurationsJsonObject.d("max_ask_reco_char_limit").g());
            if ((configurationsJsonObject.b("min_checkin_note_len"))) editor.putInt("KEY_MIN_CHECKIN_NOTE_LENGTH", configurationsJsonObject.d("min_checkin_note_len").g());
            if ((configurationsJsonObject.b("max_checkin_note_len"))) editor.putInt("KEY_MAX_CHECKIN_NOTE_LENGTH", configurationsJsonObject.d("max_checkin_note_len").g());
            if ((configurationsJsonObject.b("min_character_limit_post"))) editor.putInt("KEY_MIN_CHARACTER_LIMIT_POST", configurationsJsonObject.d("min_character_limit_post").g());
            if ((configurationsJsonObject.b("banned_words"))) editor.putString("KEY_BANNED_WORDS", configurationsJsonObject.d("banned_words").c());
            if ((configurationsJsonObject.b("comment_suggestions"))) editor.putString("KEY_COMMENT_SUGGESTIONS", configurationsJsonObject.d("comment_suggestions").c());
            if ((configurationsJsonObject.b("show_mcp_skip"))) editor.putBoolean("KEY_SHOW_MCP_SKIP", configurationsJsonObject.d("show_mcp_skip").h());
            if ((configurationsJsonObject.b("show_mcp"))) editor.putBoolean("KEY_SHOW_MCP", configurationsJsonObject.d("show_mcp").h());
            if ((configurationsJsonObject.b("people_discovery_age"))) editor.putInt("people_discovery_age", configurationsJsonObject.d("people_discovery_age").g());
            if ((configurationsJsonObject.b("people_discovery_distance"))) editor.putInt("people_discovery_distance", configurationsJsonObject.d("people_discovery_distance").g());
            if ((configurationsJsonObject.b("daily_chat_request_limit"))) editor.putInt("daily_chat_request_limit", configurationsJsonObject.d("daily_chat_request_limit").g());
            if ((configurationsJsonObject.b("show_tab_images"))) editor.putBoolean("show_tab_images", configurationsJsonObject.d("show_tab_images").h());
            if ((configurationsJsonObject.b("recommend_liked_post_card_postion"))) editor.putInt("recommend_liked_post_card_postion", configurationsJsonObject.d("recommend_liked_post_card_postion").g());
            if ((configurationsJsonObject.b("enable_gif"))) editor.putBoolean("enable_gif", configurationsJsonObject.d("enable_gif").h());
            if ((configurationsJsonObject.b("create_post_card_message"))) editor.putString("create_post_card_message", configurationsJsonObject.d("create_post_card_message").c());
            if ((configurationsJsonObject.b("create_post_description_messaging"))) editor.putString("create_post_description_messaging", configurationsJsonObject.d("create_post_description_messaging").c());
            editor.putBoolean("KEY_SHOW_USER_ONLINE_STATUS", configurationsJsonObject.d("show_online_status").h());
            editor.putString("KEY_NEW_USER_LANDING_SCREEN", configurationsJsonObject.d("new_user_landing").c());
            editor.putBoolean("KEY_SHOW_MY_FEED", configurationsJsonObject.d("show_my_feed").h());
            editor.putString("KEY_FEED_DEFAULT", configurationsJsonObject.d("default_my_switch").c());
            editor.putBoolean("KEY_ENABLE_OPEN_CHAT", configurationsJsonObject.d("enable_open_chat").h());
            editor.putBoolean("KEY_SHOW_COMMENT_SUGGESTIONS", configurationsJsonObject.d("show_comment_suggestions").h());
            editor.putBoolean("KEY_SHOW_LIKES_POPUP", configurationsJsonObject.d("show_likes_popup").h());
            editor.putInt("KEY_MIN_LIKES_FOR_LIKES_POPUP", configurationsJsonObject.d("min_likes_for_likes_popup").g());
            editor.putBoolean("KEY_COLLECT_ONBOARDING_DETAILS", configurationsJsonObject.d("collect_onboarding_details").h());
            editor.putBoolean("KEY_SKIP_ONBOARDING_DOB", configurationsJsonObject.d("skip_onboarding_dob").h());
            editor.putBoolean("KEY_SKIP_ONBOARDING_GENDER", configurationsJsonObject.d("skip_onboarding_gender").h());
            editor.putBoolean("KEY_SKIP_ONBOARDING_LOCATION", configurationsJsonObject.d("skip_onboarding_location").h());
            editor.putBoolean("KEY_SKIP_ONBOARDING_PHOTO", configurationsJsonObject.d("skip_onboarding_photo").h());
            editor.putBoolean("KEY_STOP_ONBOARDING_DOB", configurationsJsonObject.d("stop_onboarding_dob").h());
            editor.putBoolean("KEY_STOP_ONBOARDING_GENDER", configurationsJsonObject.d("stop_onboarding_gender").h());
            editor.putBoolean("KEY_STOP_ONBOARDING_LOCATION", configurationsJsonObject.d("stop_onboarding_location").h());
            editor.putBoolean("KEY_STOP_ONBOARDING_PHOTO", configurationsJsonObject.d("stop_onboarding_photo").h());
            editor.putBoolean("KEY_STOP_ONBOARDING_WOMEN_PRIVACY", configurationsJsonObject.d("stop_onboarding_female_privacy").h());
            editor.putBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", configurationsJsonObject.d("show_footer_tabs_in_first_session").h());
            editor.putInt("KEY_INSIDER_NOTIF_TIMER", configurationsJsonObject.d("insider_notif_timer").g());
            editor.putInt("KEY_HIDE_FOOTER_TABS_TIMER", configurationsJsonObject.d("hide_footer_tabs_timer").g());
            editor.putString("KEY_PRE_SELECTED_PREFS", configurationsJsonObject.d("pre_selected_prefs").c());
            editor.putBoolean("KEY_SHOW_FEED_COMMENT_SUGGESTIONS", configurationsJsonObject.d("show_feed_comment_suggestion").h());
            editor.putBoolean("KEY_ENABLE_YOUTUBE_PLAYER", configurationsJsonObject.d("enable_youtube_player").h());
        }
        editor.putBoolean("SHOW_ONLY_LIKEMINDED_POSTS" , false);
        editor.putString("KEY_INVITE_FENROZA_URL", "https://goo.gl/Hk1vaA");
        editor.commit();
        // This counter lives in AppPreferences and is committed through that class's editor, not
        // this one.
        AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION" , 0).commit();
    }

    public static void setCookie(String cookie) {
        editor.putString("cookie_key", cookie).commit();
    }

    public static String getCookie() {
        return preferences.getString("cookie_key", null);
    }

    /**
     * These defaults match the fixed values saveUser writes, so the result is the same before and
     * after login.
     */
    public static HashMap<String, Object> getSettingsMap(){
        HashMap<String, Object> settingsMap = new HashMap<>();
        settingsMap.put("key_is_app_rated", preferences.getBoolean("key_is_app_rated", false));
        settingsMap.put("key_first_request_rate_app_session", preferences.getInt("key_first_request_rate_app_session", 3));
        settingsMap.put("key_request_rate_app_frequency", preferences.getInt("key_request_rate_app_frequency", 10));
        settingsMap.put("key_is_post_type_trained", preferences.getBoolean("key_is_post_type_trained", false));
        return  settingsMap;
    }

    /**
     * This is a read-then-write without locking, so concurrent callers can lose an increment. A
     * missing count starts at 1, so the first call stores 2.
     */
    public static void incrementMyFeedSessionCount() {
        Long sessionCount = (Long) preferences.getLong("KEY_APP_MY_FEED_SESSION_COUNT", 1);
        editor.putLong("KEY_APP_MY_FEED_SESSION_COUNT", sessionCount + 1);
        editor.commit();
    }

    public static void markAppRated(){
        editor.putBoolean("key_is_app_rated",true);
        editor.commit();
        ApiService.getInstance().markAppRated(new Callback() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static Long getAppSessionCount(){
        return preferences.getLong("key_app_session_count", 1);
    }

    public static Long getMyFeedSessionCount(){
        return preferences.getLong("KEY_APP_MY_FEED_SESSION_COUNT", 1);
    }

    public static void setFilterTopicIds(List<String> topicIds){
        Gson gson = new Gson();
        String json = gson.a(topicIds);
        editor.putString("key_filter_topic_ids", json);
        editor.commit();
    }

    /**
     * Absent keys fall back to defaults, for example 100 for each character limit, 10 onboarding
     * polls and 6 poll recommendations. facebook_id, ACTIVE_CHAT_USER and the referral entries can
     * be null.
     */
    public static HashMap<String, Object> getUserInfoMap(){
        HashMap<String, Object> userInfoMap = new HashMap<>();

        userInfoMap.put("first_name", preferences.getString("first_name", ""));
        userInfoMap.put("last_name", preferences.getString("last_name", ""));
        userInfoMap.put("username", preferences.getString("username", ""));
        userInfoMap.put("number_of_topics", preferences.getInt("number_of_topics", 0));
        userInfoMap.put("number_of_opinions", preferences.getInt("number_of_opinions", 0));
        userInfoMap.put("id", preferences.getLong("id", 0));
        userInfoMap.put("uuid", preferences.getString("uuid", ""));
        userInfoMap.put("facebook_id", preferences.getString("facebook_id", null));
        userInfoMap.put("location", preferences.getString("location", ""));
        userInfoMap.put("gender", preferences.getString("gender", ""));
        userInfoMap.put("age", preferences.getInt("age", 0));
        userInfoMap.put("is_staff", preferences.getBoolean("is_staff", false));
        userInfoMap.put("profile_picture", preferences.getString("profile_picture", ""));
        userInfoMap.put("user_match_threshold_1", preferences.getFloat("user_match_threshold_1", 0));
        userInfoMap.put("user_match_threshold_2", preferences.getFloat("user_match_threshold_2", 0));
        userInfoMap.put("character_limit_status", preferences.getInt("character_limit_status", 100));

        userInfoMap.put("character_limit_post", preferences.getInt("character_limit_post", 100));
        userInfoMap.put("character_limit_post_comment", preferences.getInt("character_limit_post_comment", 100));
        userInfoMap.put("min_onboarding_polls", preferences.getInt("min_onboarding_polls", 10));
        userInfoMap.put("is_onboarded", preferences.getBoolean("is_onboarded", false));
        userInfoMap.put("key_is_app_rated", preferences.getBoolean("key_is_app_rated", false));
        userInfoMap.put("key_is_post_type_trained", preferences.getBoolean("key_is_post_type_trained", false));
        userInfoMap.put("post_followed", preferences.getBoolean("post_followed", false));
        userInfoMap.put("SHOW_ONLY_LIKEMINDED_POSTS", preferences.getBoolean("SHOW_ONLY_LIKEMINDED_POSTS", false));
        userInfoMap.put("ACTIVE_CHAT_USER", preferences.getString("ACTIVE_CHAT_USER", null));
        userInfoMap.put("referred_from_post", preferences.getString("referred_from_post", null));
        userInfoMap.put("referred_from_user", preferences.getString("referred_from_user", null));
        userInfoMap.put("num_poll_recommendations", preferences.getInt("num_poll_recommendations", 6));
        userInfoMap.put("college_relation", preferences.getString("college_relation", ""));

        return userInfoMap;
    }

    public static SharedPreferences getPreferences(){
        return preferences;
    }

    public static boolean isLoggedIn() {
        return preferences.getBoolean("IsLoggedIn",false);

    }

    public static boolean isOnboarded() {
        return preferences.getBoolean("is_onboarded",false);
    }

    /**
     * This uses its own editor, so puts still pending on the shared static editor are not dropped
     * by the clear. They are written at that editor's next commit.
     */
    public static void clearAll() {

        SharedPreferences.Editor editor  =preferences.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * The cast fails for any context that is not a PostDetailActivity. The exception is swallowed,
     * so the "Offline" status is only sent from that activity. Local prefs are cleared before the
     * server call. The FirebaseAuth call and the relaunch happen only when the server logout
     * succeeds, while tracking and LogoutEvent always fire straight away.
     */
    public static void logout(final Context context){

        try
        {
            PostDetailActivity playlistActivity =(PostDetailActivity)context;
            if(playlistActivity != null &&playlistActivity.statusRef != null)playlistActivity.statusRef.a((Object) "Offline");
        }catch (Exception e){}

        SessionState.reset();
        SharedPreferences.Editor editor  =preferences.edit();
        editor.clear();
        editor.commit();
        ApiService.getInstance().logout(new Callback() {
            @Override
            public void success(Object o, Response response) {
                FirebaseAuth.getInstance().b();
                AppPrefs.relaunchApp(context);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        TrackingHelper.logout(context);
        TrackingHelper.clearIdentity(context);
        FenrozaApp.bus.c(new LogoutEvent());
    }

    /**
     * This does nothing for null or non-Activity contexts. Otherwise it starts the launch intent
     * on a cleared task and finishes the current activity.
     */
    public static void relaunchApp(Context context){
        if(context !=null && context instanceof Activity){
            Activity act=(Activity)context;
            Intent intent = IntentFactory.createLaunchIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            act.finish();
        }
    }

    /**
     * With no stored id, cid is "0", so the id "0" matches even when no user is saved.
     * String.valueOf of a long never returns null.
     */
    public static boolean isCurrentUserId(String id){
        String cid=String.valueOf(preferences.getLong("id", 0));

        if (id!=null&&cid!=null){
            if (id.equals(cid)){
                return true;
            }
            else{
                return false;
            }

        }
        return false;

    }

    public static void saveFeedDefaults(){
        editor.putString("KEY_USER_FILTER", MatchFilters.all);
        editor.putString("KEY_FEED_EVENT_SWITCH", MatchFilters.collegeStudent);
        editor.putString("KEY_FEED_SORT_ORDER", "recent");
        editor.commit();
    }

    public static boolean isStudent() {
        String college_relation = preferences.getString("college_relation","");
        String college_status = preferences.getString("college_status","");

        return LockState.unlocked.equals(college_status) && "STUDENT".equals(college_relation);

    }

    /**
     * The id entry always exists in the map, so toString never sees null. With no saved user the
     * result is "0".
     */
    public static String getUserId(){
        return getUserInfoMap().get("id").toString();
    }

    public static String getUserUuid(){
        return getUserInfoMap().get("uuid").toString();
    }

    public static String getProfilePicture(){
        return preferences.getString("profile_picture", "");
    }

    /**
     * This builds the map twice. With no names stored the result is " ".
     */
    public static String getFullName(){
        return getUserInfoMap().get("first_name").toString() + " " + getUserInfoMap().get("last_name").toString();
    }

    public static String getFirstName(){
        return getUserInfoMap().get("first_name").toString();
    }

    public static String getEmail(){
        return preferences.getString("email", "");
    }

    public static void clearCheckin() {
        editor.putBoolean("KEY_IS_CHECKED_IN", false);
        editor.putString("KEY_CHECKIN_PLACE_ID", "");
        editor.putString("KEY_CHECKIN_PLACE_NAME", "");
        editor.commit();
    }

    /**
     * This has a side effect: an expired check-in clears KEY_IS_CHECKED_IN. Hours are truncated,
     * so with the default threshold of 6, a check-in 5h59m old gives 5 and stays active, while 7
     * hours gives 7 and expires. A missing check-in time counts as now, which gives 0 hours.
     */
    public static String getActiveCheckinPlaceId() {
        boolean isCheckedIn = preferences.getBoolean("KEY_IS_CHECKED_IN", false);
        if (isCheckedIn) {
            Long checkinTime = preferences.getLong("KEY_CHECKIN_TIME", System.currentTimeMillis());
            int checkoutThresholdTime = preferences.getInt("KEY_CHECKOUT_THRESHOLD_TIME", 6);
            // The cast applies to whole seconds before the two divisions by 60.
            int checkinTimeDiffInHours = (int) ((System.currentTimeMillis() - checkinTime) / 1000) / 60 / 60;
            if(checkinTimeDiffInHours < checkoutThresholdTime) {
                return preferences.getString("KEY_CHECKIN_PLACE_ID", "");
            } else {
                editor.putBoolean("KEY_IS_CHECKED_IN", false);
                editor.commit();
            }
        }
        return null;
    }

    public static String getCityPlaceId() {
        return preferences.getString("KEY_CITY_PLACE_ID", "");
    }

    /**
     * The active check-in place wins; otherwise the city place id is used, which is "" when none
     * is stored.
     */
    public static String getCurrentPlaceId() {
        String placeId = getActiveCheckinPlaceId();
        return placeId == null ? getCityPlaceId() : placeId;
    }

    /**
     * An empty url returns at once and commits nothing. A fetch starts only when no local path is
     * stored or the url differs from the stored one. The url is stored straight away, so after a
     * failed download the empty local path is what triggers the next attempt.
     */
    public static void downloadProfilePicture(final String url){
        if("".equals(url)){
            return;
        }
        String existingUrl = preferences.getString("profile_picture", "");
        String prevPath = preferences.getString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
        if(prevPath.length()==0 || !url.equals(existingUrl)) {
            Context context = AccountKitController.getApplicationContext();
            ImageUtils.loadBitmapCallback(context, url, new SimpleTarget() {
                @Override
                public void a(Object o, Transition info) {
                    Bitmap bitmap = (Bitmap) o;
                    ContextWrapper cw = new ContextWrapper(AccountKitController.getApplicationContext());
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File mypath=new File(directory,"profile.jpg");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mypath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        String localPath = directory.getAbsolutePath();
                        editor.putString("profile_picture", url);
                        editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", localPath);
                        editor.commit();
                        FenrozaApp.bus.c(new ProfilePictureUpdatedEvent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        editor.putString("profile_picture", url);
        editor.commit();
    }

    /**
     * When the file is missing or cannot be decoded, this starts a new download and returns null.
     * The saved image is announced later by ProfilePictureUpdatedEvent.
     */
    public static Bitmap getProfileBitmap() {
        try {
            String path = preferences.getString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
            Bitmap b = null;
            File f = new File(path, "profile.jpg");
            b = BitmapFactory.decodeStream(new FileInputStream(f));
            if(b == null) {
                downloadProfilePicture(preferences.getString("profile_picture", ""));
            }
            return b;
        }
        catch (FileNotFoundException e){
            downloadProfilePicture(preferences.getString("profile_picture", ""));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing key counts as IMPERIAL and gives "Mi". Any other stored value gives "Km".
     */
    public static String getDistanceUnit() {
        if(preferences.getString("KEY_MEASUREMENT_SYSTEM", "IMPERIAL").equals("IMPERIAL")) {
            return "Mi";
        }
        return "Km";
    }

    public static boolean isVerified() {
        return preferences.getBoolean("KEY_IS_VERIFIED", false);
    }

    public static boolean isBanned() {
        return preferences.getBoolean("KEY_IS_BANNED", false);
    }

    public static boolean isModerator() {
        return preferences.getBoolean("KEY_IS_MODERATOR", false);
    }

    /**
     * Both the server flag and the user's auto-play setting must be true.
     */
    public static boolean canAutoPlayVideo() {
        boolean YoutubePlayerEnabled = preferences.getBoolean("KEY_ENABLE_YOUTUBE_PLAYER", false);
        boolean autoPlay = preferences.getBoolean("KEY_AUTO_PLAY_SETTING", false);
        return YoutubePlayerEnabled && autoPlay;
    }

    public static String getSocketioToken() {
        return preferences.getString("KEY_SOCKETIO_TOKEN", "");
    }

    public static String getPhoneNumber() {
        return preferences.getString("phone_number", "");
    }

    public static String getBingSubscriptionKey() {
        return preferences.getString("bing_subscription_key", "YOUR_BING_SUBSCRIPTION_KEY");
    }

    public static SharedPreferences getUserPreferences(){
        return preferences;
    }

    public static void setMultipleSelected(){
        editor.putBoolean("KEY_MULTIPLE_SELECTED", true).commit();
    }

    public static void clearMultipleSelected(){
        editor.putBoolean("KEY_MULTIPLE_SELECTED", false).commit();
    }

    public static boolean isMultipleSelected(){
        return preferences.getBoolean("KEY_MULTIPLE_SELECTED", false);
    }

    public static void setLaunchAdShown(){
        editor.putBoolean("KEY_APP_LAUNCH_AD_FLAG", true).commit();
    }

    public static void clearLaunchAdShown(){
        editor.putBoolean("KEY_APP_LAUNCH_AD_FLAG", false).commit();
    }

    public static boolean isLaunchAdShown(){
        return preferences.getBoolean("KEY_APP_LAUNCH_AD_FLAG", false);
    }

    public static void saveLanguage(LanguageModel languageModel){
        editor.putString("language_code",languageModel.getLanguageCode());
        editor.putString("selected_language_english_text", languageModel.getEnglishText());
        editor.putString("selected_language_native_text", languageModel.getNativeText());
        editor.commit();
    }

    public static boolean isLocaleRefreshRequired(){
        return preferences.getBoolean("refresh_view_to_change_locale", false);
    }

    public static String getSelectedLanguageEnglishText(){
        return preferences.getString("selected_language_english_text", "english");
    }

    public static String getLanguageCode(){
        return preferences.getString("language_code", "en");
    }

    public static void setInviteIntroCardShown(){
        editor.putBoolean("KEY_INVITE_INTRO_CARD_SHOWN_FLAG", true).commit();
    }

    public static boolean isDailyTopTenVideoSeen(){
       return preferences.getBoolean("KEY_IS_DAILY_TOP_TEN_VIDEO_SEEN",false);
    }

    public static void setDailyTopTenVideoSeen(boolean flag){
        editor.putBoolean("KEY_IS_DAILY_TOP_TEN_VIDEO_SEEN", flag).commit();
    }


    /**
     * This adds 5 to both current and total cash, as two separate commits, then posts
     * AddaCashUpdatedEvent.
     */
    public static void addAddaCash() {
        int currentCash = (int) preferences.getInt("current_adda_cash", 0) + 5;
        int totalCash = (int) preferences.getInt("total_adda_cash", 0) + 5;
        editor.putInt("current_adda_cash", currentCash).commit();
        editor.putInt("total_adda_cash", totalCash).commit();
        EventBus.getDefault().post(new AddaCashUpdatedEvent());
    }

    public static void setAddaCash(int currentCash, int totalCash) {
        editor.putInt("current_adda_cash", currentCash).commit();
        editor.putInt("total_adda_cash", totalCash).commit();
        EventBus.getDefault().post(new AddaCashUpdatedEvent());
    }

    /**
     * On failure nothing changes, and the stored cash stays as it was.
     */
    public static void refreshAddaCash(){
        ApiService.getInstance().getAddaCash(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement apiResponse, Response response) {
                JsonObject json = (JsonObject) apiResponse;
                setAddaCash(json.d("current_adda_cash").g(), json.d("total_adda_cash").g());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    public static String getNickNameHandle() {
        String nickName = preferences.getString("nick_name", "");
        return !TextUtils.isEmpty(nickName) ? "@".concat(nickName) : "";
    }


    public static int getCurrentAddaCash() {
        return preferences.getInt("current_adda_cash", 0);
    }

    public static int getTotalAddaCash() {
        return preferences.getInt("total_adda_cash", 0);
    }

    public static boolean isAddaGoldUser() {
        return preferences.getBoolean("KEY_IS_ADDA_GOLD_USER", false);
    }
}
