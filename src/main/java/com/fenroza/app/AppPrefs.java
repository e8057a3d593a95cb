/*
 * Keeps the signed-in user's profile, the server's configuration values and many UI flags in one
 * private SharedPreferences file named "UserData", reached only through static methods. init must
 * run before almost everything else, because it assigns the shared preferences and editor.
 * saveUser maps a server response into keys and stores the raw user JSON, which restoreSession
 * later parses back into SessionState.currentUser. logout, clearAll and clearSession undo that
 * state to different degrees. The profile picture is also cached to an app-private file, and
 * events are posted when it or the cash totals change.
 */
package com.fenroza.app;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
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
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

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
 * Every field and method is static, so there is one process-wide view of the "UserData"
 * preferences and no instance state.
 */
public final class AppPrefs {
    /**
     * Stays null until init runs, so calling any getter here before init throws a
     * NullPointerException.
     */
    static SharedPreferences preferences;
    /**
     * One editor is shared by every write in this class and is also public to other code. Changes
     * staged on it by any method stay pending until the next commit or apply on it, whichever
     * method issues that call. A put with no commit of its own is therefore written later by an
     * unrelated call.
     */
    public static SharedPreferences.Editor editor;
    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    static int mode = Context.MODE_PRIVATE;

    /**
     * Run it once at startup, before any other accessor. The app session counter only grows while
     * the login flag is set. On the first logged-in start the missing key reads as 1, so 2 is
     * stored.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("UserData", mode);
        editor = preferences.edit();
        if(isLoggedIn()) {
            Long sessionCount = (Long) preferences.getLong("key_app_session_count", 1);
            editor.putLong("key_app_session_count", sessionCount + 1);
            editor.commit();
        }
        // The audio, notification-closed and refresh flags are reset on every init. The commit on
        // the IS_NOTIFICATION_CLOSED line also writes the KEY_GROUP_USER_DATA value staged just
        // before it. The two refresh flags staged after it stay pending on the shared editor until
        // a later commit or apply.
        editor.putBoolean("UNMUTED", false).apply();
        editor.putBoolean("STORIES_UNMUTED", false).apply();
        editor.putString("KEY_GROUP_USER_DATA", "");
        editor.putBoolean("IS_NOTIFICATION_CLOSED", false).commit();
        editor.putBoolean("IS_CONTENT_FEED_REFRESHED", false);
        editor.putBoolean("IS_FEED_REFRESHED", false);
    }

    /**
     * Puts the rating, session-counter, update, push-notification and check-in keys back to fixed
     * starting values in a single commit. KEY_CHECKIN_TIME becomes the current time and the stored
     * check-in place id becomes empty.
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
     * getUserId reads the stored "id", so saveUser should have stored the user before this runs;
     * otherwise tracking is given "0". KEY_NEW_USER goes through AppPreferences' editor with its
     * own commit, separate from the login flag.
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
     * Drafts are keyed per user by appending the user string to the prefix, so user "42" uses
     * CHAT_DRAFTS_42. A null user makes concat throw.
     */
    public static void saveChatDraft(String user, String draft) {
        editor.putString("CHAT_DRAFTS_".concat(user), draft);
        editor.commit();
    }

    public static String getChatDraft(String user) {
        return preferences.getString("CHAT_DRAFTS_".concat(user), "");
    }

    /**
     * The removal is only staged on the shared editor. It reaches storage with whichever commit or
     * apply runs on that editor next.
     */
    public static void removeChatDraft(String user) {
        editor.remove("CHAT_DRAFTS_".concat(user));
    }

    /**
     * Uses the same per-user key scheme as drafts, under CHAT_MESSAGE_UUID_. getChatMessageUuid
     * returns "" when nothing is stored.
     */
    public static void saveChatMessageUuid(String user, String uuid){
        editor.putString("CHAT_MESSAGE_UUID_".concat(user),uuid);
        editor.commit();
    }

    public static String getChatMessageUuid(String user) {
        return preferences.getString("CHAT_MESSAGE_UUID_".concat(user), "");
    }

    /**
     * Returns true until saveUser stores show_online_status from the configurations object.
     */
    public static boolean isShowUserOnlineStatus() {
        return preferences.getBoolean("KEY_SHOW_USER_ONLINE_STATUS", true);
    }

    public static boolean isShowMyFeed() {
        return preferences.getBoolean("KEY_SHOW_MY_FEED", false);
    }

    /**
     * Takes the server's login or refresh response and copies its user and configuration members
     * into individual keys. Some keys are written every time, and others are written only when the
     * response has them.
     */
    public static void saveUser(ApiResponse apiResponse){
        if (apiResponse == null){
            // A null response only resets the repost intro counter through AppPreferences' editor.
            // Nothing else is stored.
            AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION" , 0).commit();
            return;
        }
        JsonObject jsonObject = apiResponse.getAsJsonObject().getAsJsonObject("user");
        // The device's current notification permission is sent to the server before anything is
        // saved. Both callbacks are empty, so the result has no effect on the save.
        FenrozaApiClient.getApi().updateNotificationStatus(NotificationManagerCompat.from(FenrozaApp.getInstance()).areNotificationsEnabled(), new Callback() {
            @Override
            public void success(Object o, Response response) {

            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
        Gson gson = new Gson();
        // The whole user object is kept as JSON text for restoreSession. It is committed on its
        // own here, so it is stored even if a later field read throws.
        editor.putString("KEY_LOGGED_USER_JSON", gson.toJson(jsonObject)).commit();
        // Both lookups return null when the member is missing from the response, which skips the
        // matching block further down.
        JsonArray jsonArrayWrapper = apiResponse.getAsJsonObject().getAsJsonArray("user_match_threshold");
        JsonObject configurationsJsonObject = apiResponse.getAsJsonObject().getAsJsonObject("configurations");

        // The in-memory user is replaced on each save, before any individual preference field is
        // written.
        SessionState.currentUser = new User(jsonObject);

        if (jsonObject != null) {
            // The rating-prompt values are fixed at 3 and 10 on every save. These are the same
            // numbers getSettingsMap falls back to.
            editor.putInt("key_first_request_rate_app_session", 3);
            editor.putInt("key_request_rate_app_frequency", 10);
            // These reads are unguarded, so each key must be present in the user object. get
            // returns null for a missing member, the getAs call then throws, and the save stops at
            // that point.
            editor.putString("first_name", jsonObject.get("first_name").getAsString());
            editor.putString("last_name", jsonObject.get("last_name").getAsString());
            editor.putString("username", jsonObject.get("username").getAsString());
            // Among the early fields only nick_name may be absent. When it is absent, the
            // previously stored nickname stays.
            if(jsonObject.get("nick_name") != null){
                editor.putString("nick_name", jsonObject.get("nick_name").getAsString());
            }
            editor.putInt("age", jsonObject.get("age").getAsInt());
            editor.putBoolean("is_staff", jsonObject.get("is_staff").getAsBoolean());
            editor.putString("email", jsonObject.get("email").getAsString());
            editor.putString("phone_number", jsonObject.get("phone_number").getAsString());
            editor.putBoolean("KEY_IS_DOB_SET", jsonObject.get("is_dob_set").getAsBoolean());
            editor.putInt("number_of_topics", jsonObject.get("number_of_topics").getAsInt());
            editor.putInt("number_of_opinions", jsonObject.get("number_of_opinions").getAsInt());
            editor.putInt("base_slots", jsonObject.get("base_slots").getAsInt());
            editor.putInt("purchased_slots", jsonObject.get("purchased_slots").getAsInt());
            editor.putInt("num_hashtags_created", jsonObject.get("num_hashtags_created").getAsInt());
            // The count is set to 2 on every save and is not read from the user object.
            // onChatRequestAccepted counts it down.
            editor.putInt("num_friend_requests", 2);
            editor.putInt("num_sessions", jsonObject.get("num_sessions").getAsInt());
            editor.putInt("total_adda_cash", jsonObject.get("total_adda_cash").getAsInt());
            editor.putInt("current_adda_cash", jsonObject.get("current_adda_cash").getAsInt());
            // The id is stored only when its text form is non-empty; getAsLong then parses it, so
            // "1234" stores 1234. An empty id keeps the id stored before.
            if (!jsonObject.get("id").getAsString().equals("")) {
                editor.putLong("id", jsonObject.get("id").getAsLong());
            }
            editor.putString("uuid", jsonObject.get("uuid").getAsString());
            editor.putString("facebook_id", jsonObject.get("facebook_id").getAsString());
            editor.putString("location", jsonObject.get("location").getAsString());
            // downloadProfilePicture commits the shared editor itself, so every field staged above
            // is written at this call. The rest is written by the final commit.
            downloadProfilePicture(jsonObject.get("profile_picture").getAsString());
            // is_onboarded can only go from false to true here. Once true is stored locally, a
            // false value from the server is ignored.
            if (preferences.getBoolean("is_onboarded", false)==false)editor.putBoolean("is_onboarded", jsonObject.get("is_onboarded").getAsBoolean());
            editor.putBoolean("key_is_app_rated", jsonObject.get("key_is_app_rated").getAsBoolean());
            editor.putBoolean("key_is_post_type_trained", jsonObject.get("key_is_post_type_trained").getAsBoolean());
            editor.putBoolean("post_followed", jsonObject.get("post_followed").getAsBoolean());
            editor.putString("college_relation", jsonObject.get("college_relation").getAsString());
            editor.putString("college_status", jsonObject.get("college_status").getAsString());
            editor.putBoolean("seen_college_info", jsonObject.get("seen_college_info").getAsBoolean());
            editor.putInt("KEY_TOTAL_CREDITS", jsonObject.get("credits").getAsInt());
            editor.putInt("KEY_REMAINING_CREDITS", jsonObject.get("remaining_credits").getAsInt());
            // Coordinates are narrowed from double to float, which keeps about seven significant
            // digits.
            editor.putFloat("latitude", (float) jsonObject.get("latitude").getAsDouble());
            editor.putFloat("longitude", (float) jsonObject.get("longitude").getAsDouble());
            // These keys are written only when the value is not a JsonNull. Otherwise the previous
            // stored value is kept.
            if(!(jsonObject.get("is_place_owner") instanceof JsonNull)){
                editor.putBoolean("KEY_IS_PLACE_OWNER", jsonObject.get("is_place_owner").getAsBoolean());
            }
            if(!(jsonObject.get("gender") instanceof JsonNull)){
                editor.putString("gender", jsonObject.get("gender").getAsString());
            }
            // Unlike the keys above, city and country are cleared to "" when their value is a JsonNull,
            // so an old place never survives.
            if(!(jsonObject.get("city_place") instanceof JsonNull)){
                JsonObject cityPlace = jsonObject.getAsJsonObject("city_place");
                editor.putString("KEY_CITY_NAME", cityPlace.get("name").getAsString());
                editor.putString("KEY_CITY_PLACE_ID", cityPlace.get("id").getAsString());
            } else {
                editor.putString("KEY_CITY_NAME", "");
                editor.putString("KEY_CITY_PLACE_ID", "");
            }
            if(!(jsonObject.get("country_place_ref") instanceof JsonNull)){
                JsonObject countryPlace = jsonObject.getAsJsonObject("country_place_ref");
                editor.putString("KEY_COUNTRY_NAME", countryPlace.get("name").getAsString());
                editor.putString("KEY_COUNTRY_PLACE_ID", countryPlace.get("id").getAsString());
            } else {
                editor.putString("KEY_COUNTRY_NAME", "");
                editor.putString("KEY_COUNTRY_PLACE_ID", "");
            }
            // Keys guarded by has(...) are written only when has returns true. When it returns false,
            // the earlier stored value is kept rather than reset.
            if (jsonObject.has("is_post_created")) editor.putBoolean("KEY_IS_POST_CREATED", jsonObject.get("is_post_created").getAsBoolean());
            if (jsonObject.has("is_deactivated")) editor.putBoolean("KEY_IS_DEACTIVATED", jsonObject.get("is_deactivated").getAsBoolean());
            if (jsonObject.has("num_people_to_meet")) editor.putInt("KEY_NUM_PEOPLE_TO_MEET_COUNT", jsonObject.get("num_people_to_meet").getAsInt());
            if (jsonObject.has("max_friend_requests_per_day")) editor.putInt("KEY_MAX_CHAT_REQUESTS_COUNT_PER_DAY", jsonObject.get("max_friend_requests_per_day").getAsInt());
            if (jsonObject.has("can_create_meetup")) editor.putBoolean("KEY_CAN_CREATE_MEETUP", jsonObject.get("can_create_meetup").getAsBoolean());
            if (jsonObject.has("show_settings_dot")) editor.putBoolean("KEY_SHOW_SETTINGS_DOT", jsonObject.get("show_settings_dot").getAsBoolean());
            if (jsonObject.has("post_gender_privacy")) editor.putBoolean("post_gender_privacy", jsonObject.get("post_gender_privacy").getAsBoolean());
            if (jsonObject.has("show_daily_cash_earned_callout")) editor.putBoolean("show_daily_cash_earned_callout", jsonObject.get("show_daily_cash_earned_callout").getAsBoolean());
            // From here the reads are unguarded again, so these members must all be present.
            editor.putString("KEY_MEASUREMENT_SYSTEM", jsonObject.get("measurement_system").getAsString());
            editor.putInt("KEY_POPULARITY", jsonObject.get("popularity").getAsInt());
            editor.putBoolean("KEY_GO_OFFLINE", jsonObject.get("go_offline").getAsBoolean());
            editor.putString("auth_type", jsonObject.get("auth_type").getAsString());
            editor.putBoolean("KEY_IS_VERIFIED", jsonObject.get("is_verified").getAsBoolean());
            editor.putBoolean("KEY_IS_BANNED", jsonObject.get("is_banned").getAsBoolean());
            editor.putBoolean("KEY_ALLOW_ANYONE_TO_MESSAGE", jsonObject.get("allow_anyone_to_message").getAsBoolean());
            editor.putBoolean("KEY_HIDE_AGE", jsonObject.get("hide_age").getAsBoolean());
            editor.putInt("KEY_NUM_POSTS", jsonObject.get("num_posts").getAsInt());
            editor.putInt("KEY_NUM_COMMENTS",jsonObject.get("num_comments").getAsInt());
            editor.putInt("KEY_NUM_MEETUPS", jsonObject.get("num_meetups").getAsInt());
            editor.putBoolean("KEY_IS_PRIVATE_MODE", jsonObject.get("private_mode").getAsBoolean());
            editor.putBoolean("settings_discover_everyone", jsonObject.get("settings_discover_everyone").getAsBoolean());
            editor.putBoolean("first_session_of_the_day", jsonObject.get("first_session_of_the_day").getAsBoolean());
            if (jsonObject.has("auto_play")) editor.putBoolean("KEY_AUTO_PLAY_SETTING", jsonObject.get("auto_play").getAsBoolean());
            if (jsonObject.has("socketio_token")) editor.putString("KEY_SOCKETIO_TOKEN", jsonObject.get("socketio_token").getAsString());
            if (jsonObject.has("is_moderator")) editor.putBoolean("KEY_IS_MODERATOR", jsonObject.get("is_moderator").getAsBoolean());
            if (jsonObject.has("num_roses")) editor.putInt( "num_roses", jsonObject.get("num_roses").getAsInt());
        }
        // The array needs at least two elements. Elements 0 and 1 become thresholds 1 and 2, which
        // getUserInfoMap reads back with a default of 0.
        if (jsonArrayWrapper != null) {
            editor.putFloat("user_match_threshold_1", jsonArrayWrapper.get(0).getAsFloat());
            editor.putFloat("user_match_threshold_2", jsonArrayWrapper.get(1).getAsFloat());
        }
        // The configuration block mixes unguarded reads, which must be present, with has-guarded
        // ones, which keep their earlier value when absent.
        if (configurationsJsonObject != null) {
            editor.putInt("character_limit_status", configurationsJsonObject.get("character_limit_status").getAsInt());
            editor.putInt("character_limit_post", configurationsJsonObject.get("character_limit_post").getAsInt());
            editor.putInt("character_limit_post_comment", configurationsJsonObject.get("character_limit_post_comment").getAsInt());
            editor.putInt("min_onboarding_polls", configurationsJsonObject.get("min_onboarding_polls").getAsInt());
            editor.putInt("num_poll_recommendations", configurationsJsonObject.get("num_poll_recommendations").getAsInt());
            // getActiveCheckinPlaceId treats the checkout threshold stored here as a number of
            // whole hours.
            editor.putInt("KEY_CHECKIN_RADIUS", configurationsJsonObject.get("checkin_radius").getAsInt());
            editor.putInt("KEY_CHECKOUT_THRESHOLD_TIME", configurationsJsonObject.get("checkout_threshold_time").getAsInt());
            editor.putFloat("KEY_MIN_PERCENTAGE_MATCH_CHAT", (float) configurationsJsonObject.get("min_percentage_match_to_chat").getAsDouble());
            editor.putString("bing_subscription_key", configurationsJsonObject.get("bing_subscription_key").getAsString());
            if (configurationsJsonObject.has("max_ask_reco_char_limit")) editor.putInt("KEY_MAX_CHARACTER_LIMIT_ASK_RECO", configurationsJsonObject.get("max_ask_reco_char_limit").getAsInt());
            if ((configurationsJsonObject.has("min_checkin_note_len"))) editor.putInt("KEY_MIN_CHECKIN_NOTE_LENGTH", configurationsJsonObject.get("min_checkin_note_len").getAsInt());
            if ((configurationsJsonObject.has("max_checkin_note_len"))) editor.putInt("KEY_MAX_CHECKIN_NOTE_LENGTH", configurationsJsonObject.get("max_checkin_note_len").getAsInt());
            if ((configurationsJsonObject.has("min_character_limit_post"))) editor.putInt("KEY_MIN_CHARACTER_LIMIT_POST", configurationsJsonObject.get("min_character_limit_post").getAsInt());
            if ((configurationsJsonObject.has("banned_words"))) editor.putString("KEY_BANNED_WORDS", configurationsJsonObject.get("banned_words").getAsString());
            if ((configurationsJsonObject.has("comment_suggestions"))) editor.putString("KEY_COMMENT_SUGGESTIONS", configurationsJsonObject.get("comment_suggestions").getAsString());
            if ((configurationsJsonObject.has("show_mcp_skip"))) editor.putBoolean("KEY_SHOW_MCP_SKIP", configurationsJsonObject.get("show_mcp_skip").getAsBoolean());
            if ((configurationsJsonObject.has("show_mcp"))) editor.putBoolean("KEY_SHOW_MCP", configurationsJsonObject.get("show_mcp").getAsBoolean());
            if ((configurationsJsonObject.has("people_discovery_age"))) editor.putInt("people_discovery_age", configurationsJsonObject.get("people_discovery_age").getAsInt());
            if ((configurationsJsonObject.has("people_discovery_distance"))) editor.putInt("people_discovery_distance", configurationsJsonObject.get("people_discovery_distance").getAsInt());
            if ((configurationsJsonObject.has("daily_chat_request_limit"))) editor.putInt("daily_chat_request_limit", configurationsJsonObject.get("daily_chat_request_limit").getAsInt());
            if ((configurationsJsonObject.has("show_tab_images"))) editor.putBoolean("show_tab_images", configurationsJsonObject.get("show_tab_images").getAsBoolean());
            if ((configurationsJsonObject.has("recommend_liked_post_card_postion"))) editor.putInt("recommend_liked_post_card_postion", configurationsJsonObject.get("recommend_liked_post_card_postion").getAsInt());
            if ((configurationsJsonObject.has("enable_gif"))) editor.putBoolean("enable_gif", configurationsJsonObject.get("enable_gif").getAsBoolean());
            if ((configurationsJsonObject.has("create_post_card_message"))) editor.putString("create_post_card_message", configurationsJsonObject.get("create_post_card_message").getAsString());
            if ((configurationsJsonObject.has("create_post_description_messaging"))) editor.putString("create_post_description_messaging", configurationsJsonObject.get("create_post_description_messaging").getAsString());
            // These two values back isShowUserOnlineStatus and isShowMyFeed.
            editor.putBoolean("KEY_SHOW_USER_ONLINE_STATUS", configurationsJsonObject.get("show_online_status").getAsBoolean());
            editor.putString("KEY_NEW_USER_LANDING_SCREEN", configurationsJsonObject.get("new_user_landing").getAsString());
            editor.putBoolean("KEY_SHOW_MY_FEED", configurationsJsonObject.get("show_my_feed").getAsBoolean());
            editor.putString("KEY_FEED_DEFAULT", configurationsJsonObject.get("default_my_switch").getAsString());
            editor.putBoolean("KEY_ENABLE_OPEN_CHAT", configurationsJsonObject.get("enable_open_chat").getAsBoolean());
            editor.putBoolean("KEY_SHOW_COMMENT_SUGGESTIONS", configurationsJsonObject.get("show_comment_suggestions").getAsBoolean());
            editor.putBoolean("KEY_SHOW_LIKES_POPUP", configurationsJsonObject.get("show_likes_popup").getAsBoolean());
            editor.putInt("KEY_MIN_LIKES_FOR_LIKES_POPUP", configurationsJsonObject.get("min_likes_for_likes_popup").getAsInt());
            editor.putBoolean("KEY_COLLECT_ONBOARDING_DETAILS", configurationsJsonObject.get("collect_onboarding_details").getAsBoolean());
            editor.putBoolean("KEY_SKIP_ONBOARDING_DOB", configurationsJsonObject.get("skip_onboarding_dob").getAsBoolean());
            editor.putBoolean("KEY_SKIP_ONBOARDING_GENDER", configurationsJsonObject.get("skip_onboarding_gender").getAsBoolean());
            editor.putBoolean("KEY_SKIP_ONBOARDING_LOCATION", configurationsJsonObject.get("skip_onboarding_location").getAsBoolean());
            editor.putBoolean("KEY_SKIP_ONBOARDING_PHOTO", configurationsJsonObject.get("skip_onboarding_photo").getAsBoolean());
            editor.putBoolean("KEY_STOP_ONBOARDING_DOB", configurationsJsonObject.get("stop_onboarding_dob").getAsBoolean());
            editor.putBoolean("KEY_STOP_ONBOARDING_GENDER", configurationsJsonObject.get("stop_onboarding_gender").getAsBoolean());
            editor.putBoolean("KEY_STOP_ONBOARDING_LOCATION", configurationsJsonObject.get("stop_onboarding_location").getAsBoolean());
            editor.putBoolean("KEY_STOP_ONBOARDING_PHOTO", configurationsJsonObject.get("stop_onboarding_photo").getAsBoolean());
            editor.putBoolean("KEY_STOP_ONBOARDING_WOMEN_PRIVACY", configurationsJsonObject.get("stop_onboarding_female_privacy").getAsBoolean());
            editor.putBoolean("KEY_SHOW_FOOTER_TABS_IN_FIRST_SESSION", configurationsJsonObject.get("show_footer_tabs_in_first_session").getAsBoolean());
            editor.putInt("KEY_INSIDER_NOTIF_TIMER", configurationsJsonObject.get("insider_notif_timer").getAsInt());
            editor.putInt("KEY_HIDE_FOOTER_TABS_TIMER", configurationsJsonObject.get("hide_footer_tabs_timer").getAsInt());
            editor.putString("KEY_PRE_SELECTED_PREFS", configurationsJsonObject.get("pre_selected_prefs").getAsString());
            editor.putBoolean("KEY_SHOW_FEED_COMMENT_SUGGESTIONS", configurationsJsonObject.get("show_feed_comment_suggestion").getAsBoolean());
            editor.putBoolean("KEY_ENABLE_YOUTUBE_PLAYER", configurationsJsonObject.get("enable_youtube_player").getAsBoolean());
        }
        // The like-minded filter is reset to false and the invite link is overwritten on every
        // non-null save, whatever the response contains.
        editor.putBoolean("SHOW_ONLY_LIKEMINDED_POSTS" , false);
        editor.putString("KEY_INVITE_FENROZA_URL", "https://goo.gl/Hk1vaA");
        // This commit writes everything staged since the commit inside downloadProfilePicture.
        editor.commit();
        // The repost intro counter is reset in both paths, here after a full save and earlier for
        // a null response.
        AppPreferences.editor.putInt("KEY_REPOST_PD_INTRO_COUNT_PER_SESSION" , 0).commit();
    }

    public static void setCookie(String cookie) {
        editor.putString("cookie_key", cookie).commit();
    }

    /**
     * The null default tells callers that no cookie has been stored yet; clearSession removes it
     * again.
     */
    public static String getCookie() {
        return preferences.getString("cookie_key", null);
    }

    /**
     * Builds a new map from the stored rating and training values on each call. The defaults 3 and
     * 10 apply until saveUser writes them.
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
     * The counter starts from a default of 1, so the first call stores 2. resetDefaults sets it
     * back to 1.
     */
    public static void incrementMyFeedSessionCount() {
        Long sessionCount = (Long) preferences.getLong("KEY_APP_MY_FEED_SESSION_COUNT", 1);
        editor.putLong("KEY_APP_MY_FEED_SESSION_COUNT", sessionCount + 1);
        editor.commit();
    }

    /**
     * The local flag is committed before the server call. Because the failure callback is empty,
     * the flag stays true even when the server request fails.
     */
    public static void markAppRated(){
        editor.putBoolean("key_is_app_rated",true);
        editor.commit();
        FenrozaApiClient.getApi().setAppRated(new Callback() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Reads 1 when init has never counted a logged-in start.
     */
    public static Long getAppSessionCount(){
        return preferences.getLong("key_app_session_count", 1);
    }

    public static Long getMyFeedSessionCount(){
        return preferences.getLong("KEY_APP_MY_FEED_SESSION_COUNT", 1);
    }

    /**
     * The list is stored as Gson JSON array text, so ["a","b"] for two ids and [] for an empty
     * list.
     */
    public static void setFilterTopicIds(List<String> topicIds){
        Gson gson = new Gson();
        String json = gson.toJson(topicIds);
        editor.putString("key_filter_topic_ids", json);
        editor.commit();
    }

    /**
     * Builds a new map from the stored values on every call, with defaults for keys never saved.
     * The defaults are 100 for the character limits, 10 for min_onboarding_polls, 6 for
     * num_poll_recommendations and null for facebook_id and the referral and active-chat keys.
     * Value types follow the getter used, so id is a Long and the thresholds are Floats.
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

    /**
     * Returns the same instance as getUserPreferences.
     */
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
     * A separate editor clears every key in the file, including the login flag and the stored user
     * JSON, and commits at once. SessionState is not touched, unlike in logout.
     */
    public static void clearAll() {

        SharedPreferences.Editor editor  =preferences.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * The cast fails for any context that is not a PostDetailActivity. The exception is swallowed,
     * so the "Offline" status is only sent from that activity. Local prefs are cleared before the
     * server call. The FirebaseAuth call and the relaunch happen once the server logout call
     * returns, whether it succeeds or fails, while tracking and LogoutEvent always fire straight away.
     */
    public static void logout(final Context context){

        try
        {
            PostDetailActivity playlistActivity =(PostDetailActivity)context;
            if(playlistActivity != null &&playlistActivity.statusRef != null)playlistActivity.statusRef.setValue("Offline");
        }catch (Exception e){}

        SessionState.reset();
        SharedPreferences.Editor editor  =preferences.edit();
        editor.clear();
        editor.commit();
        FenrozaApiClient.getApi().logoutAppPost(new Callback() {
            @Override
            public void success(Object o, Response response) {
                FirebaseAuth.getInstance().signOut();
                AppPrefs.relaunchApp(context);
            }

            @Override
            public void failure(RetrofitError error) {
                FirebaseAuth.getInstance().signOut();
                AppPrefs.relaunchApp(context);
            }
        });
        TrackingHelper.logout(context);
        TrackingHelper.clearIdentity(context);
        FenrozaApp.bus.post(new LogoutEvent());
    }

    /**
     * Acts only when the context is an Activity; any other context does nothing. The app's launch
     * intent is started with CLEAR_TOP and NEW_TASK, and then the calling activity finishes.
     */
    public static void relaunchApp(Context context){
        if(context !=null && context instanceof Activity){
            Activity act=(Activity)context;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
            act.finish();
        }
    }

    /**
     * Compares against the text form of the stored numeric id. With 1234 stored, "1234" matches
     * and "01234" does not. A null id is always false, and with no id stored only "0" matches.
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

    /**
     * The user filter, event switch and sort order are reset to fixed values and committed
     * together.
     */
    public static void saveFeedDefaults(){
        editor.putString("KEY_USER_FILTER", MatchFilters.all);
        editor.putString("KEY_FEED_EVENT_SWITCH", MatchFilters.collegeStudent);
        editor.putString("KEY_FEED_SORT_ORDER", "recent");
        editor.commit();
    }

    /**
     * True only when college_status equals LockState.unlocked and college_relation is exactly
     * "STUDENT", with matching case.
     */
    public static boolean isStudent() {
        String college_relation = preferences.getString("college_relation","");
        String college_status = preferences.getString("college_status","");

        return LockState.unlocked.equals(college_status) && "STUDENT".equals(college_relation);

    }

    /**
     * Returns the stored Long id as text, or "0" when none is stored. It builds the whole info map
     * on each call.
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
     * Builds the info map twice and joins the names with a space, so with both names empty the
     * result is a single space.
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

    /**
     * KEY_CHECKIN_TIME is left unchanged. Only the flag, place id and place name are cleared.
     */
    public static void clearCheckin() {
        editor.putBoolean("KEY_IS_CHECKED_IN", false);
        editor.putString("KEY_CHECKIN_PLACE_ID", "");
        editor.putString("KEY_CHECKIN_PLACE_NAME", "");
        editor.commit();
    }

    /**
     * Returns the stored place id while a check-in is younger than the threshold. An expired
     * check-in is turned off here, and null is returned for none or expired.
     */
    public static String getActiveCheckinPlaceId() {
        boolean isCheckedIn = preferences.getBoolean("KEY_IS_CHECKED_IN", false);
        if (isCheckedIn) {
            // With no stored time the default is now, which gives an age of 0 hours.
            Long checkinTime = preferences.getLong("KEY_CHECKIN_TIME", System.currentTimeMillis());
            int checkoutThresholdTime = preferences.getInt("KEY_CHECKOUT_THRESHOLD_TIME", 6);
            // The age is whole hours, truncated. With the default threshold of 6, a check-in 5h59m
            // old gives 21540 s, then 359, then 5, which is below 6 and still active. At exactly
            // 6h it gives 6, which is not below 6, so it expires.
            int checkinTimeDiffInHours = (int) ((System.currentTimeMillis() - checkinTime) / 1000) / 60 / 60;
            if(checkinTimeDiffInHours < checkoutThresholdTime) {
                return preferences.getString("KEY_CHECKIN_PLACE_ID", "");
            } else {
                // Clearing the flag means later calls skip the time check and return null straight
                // away.
                editor.putBoolean("KEY_IS_CHECKED_IN", false);
                editor.commit();
            }
        }
        return null;
    }

    public static String getCityPlaceId() {
        return preferences.getString("KEY_CITY_PLACE_ID", "");
    }

    public static String getCurrentPlaceId() {
        String placeId = getActiveCheckinPlaceId();
        // Falls back to the city place id saveUser stored, which is "" when the response's
        // city_place was a JsonNull.
        return placeId == null ? getCityPlaceId() : placeId;
    }

    /**
     * An empty url returns at once and commits nothing. A fetch starts only when no local path is
     * stored or the url differs from the stored one. The url is stored straight away and the local
     * path is cleared until the download succeeds, so after a failed download the empty local path
     * is what triggers the next attempt.
     */
    public static void downloadProfilePicture(final String url){
        if("".equals(url)){
            return;
        }
        String existingUrl = preferences.getString("profile_picture", "");
        String prevPath = preferences.getString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
        if(prevPath.length()==0 || !url.equals(existingUrl)) {
            // Clearing the local path is only staged here. The commit at the end of this method
            // writes it together with the url.
            editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
            Context context = FenrozaApp.getInstance();
            // The target runs after the image has loaded. By then this method has already returned
            // and committed the new url.
            ImageUtils.loadBitmapCallback(context, url, new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition info) {
                    Bitmap bitmap = (Bitmap) resource;
                    ContextWrapper cw = new ContextWrapper(FenrozaApp.getInstance());
                    // The image always goes to the same file, profile.jpg, inside the app-private
                    // "imageDir" directory, so each download overwrites the last one.
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File mypath=new File(directory,"profile.jpg");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mypath);
                        // The bitmap is PNG-encoded. BitmapFactory detects the format from the
                        // bytes, so the .jpg name does not affect reading it back.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        // Only the directory path is stored. getProfileBitmap appends profile.jpg
                        // itself.
                        String localPath = directory.getAbsolutePath();
                        editor.putString("profile_picture", url);
                        editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", localPath);
                        editor.commit();
                        // The update event is posted only after the commit, so subscribers that
                        // read the stored path see the new one.
                        FenrozaApp.bus.post(new ProfilePictureUpdatedEvent());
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
     * Decodes the cached file at the stored directory path. On failure it clears the path and
     * re-requests the stored url, then returns null. The download is asynchronous, so this call
     * gets null and a later call gets the picture after ProfilePictureUpdatedEvent.
     */
    public static Bitmap getProfileBitmap() {
        try {
            String path = preferences.getString("KEY_PROFILE_PICTURE_LOCAL_PATH", "");
            Bitmap bitmap = null;
            File file = new File(path, "profile.jpg");
            FileInputStream in = new FileInputStream(file);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A file that exists but does not decode also counts as missing. The cleared path
            // makes downloadProfilePicture fetch again even though the url is unchanged.
            if(bitmap == null) {
                editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", "").commit();
                downloadProfilePicture(preferences.getString("profile_picture", ""));
            }
            return bitmap;
        }
        catch (FileNotFoundException e){
            // Same recovery as a failed decode. With no stored url, downloadProfilePicture returns
            // at once and nothing is fetched.
            editor.putString("KEY_PROFILE_PICTURE_LOCAL_PATH", "").commit();
            downloadProfilePicture(preferences.getString("profile_picture", ""));
            e.printStackTrace();
        }
        return null;
    }

    public static String getDistanceUnit() {
        // Returns "Mi" for IMPERIAL or an unset value, and "Km" for any other value, such as
        // METRIC, stored from measurement_system.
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

    public static boolean canAutoPlayVideo() {
        // Both flags must be true. KEY_AUTO_PLAY_SETTING comes from the user's auto_play member
        // and is separate from the IS_AUTOPLAY key behind isAutoPlay and setAutoPlay.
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
        // Returns the literal default until saveUser has stored a configurations value.
        return preferences.getString("bing_subscription_key", "YOUR_BING_SUBSCRIPTION_KEY");
    }

    /**
     * Returns the same instance as getPreferences.
     */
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


    public static void addAddaCash() {
        // Adds 5 to both totals, so current 10 and total 40 become 15 and 45. Each value is
        // committed separately before the update event.
        int currentCash = (int) preferences.getInt("current_adda_cash", 0) + 5;
        int totalCash = (int) preferences.getInt("total_adda_cash", 0) + 5;
        editor.putInt("current_adda_cash", currentCash).commit();
        editor.putInt("total_adda_cash", totalCash).commit();
        EventBus.getDefault().post(new AddaCashUpdatedEvent());
    }

    /**
     * Both values are committed, then AddaCashUpdatedEvent goes to EventBus's default instance,
     * where listeners must be registered to receive it.
     */
    public static void setAddaCash(int currentCash, int totalCash) {
        editor.putInt("current_adda_cash", currentCash).commit();
        editor.putInt("total_adda_cash", totalCash).commit();
        EventBus.getDefault().post(new AddaCashUpdatedEvent());
    }

    /**
     * On success both totals are replaced from the response. The failure callback is empty, so the
     * stored totals stay as they were.
     */
    public static void refreshAddaCash(){
        FenrozaApiClient.getApi().getAddaCashDetail(new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject json = apiResponse.getAsJsonObject();
                setAddaCash(json.get("current_adda_cash").getAsInt(), json.get("total_adda_cash").getAsInt());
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

    public static long getNumericUserId() {
        // Returns the same stored id as getUserId, but as a long with a default of 0.
        return preferences.getLong("id", 0);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isFacebookConnected() {
        // True when saveUser stored a non-empty facebook_id.
        return !TextUtils.isEmpty(preferences.getString("facebook_id", ""));
    }

    public static boolean hasCollege() {
        return !TextUtils.isEmpty(preferences.getString("college_relation", ""));
    }

    public static boolean isInvisibleMode() {
        return preferences.getBoolean("KEY_IS_PRIVATE_MODE", false);
    }

    public static boolean isPresenceHidden() {
        return preferences.getBoolean("KEY_GO_OFFLINE", false);
    }

    public static boolean isPushEnabled() {
        return preferences.getBoolean("KEY_HAS_ACTIVE_PUSH_NOTIF", false);
    }

    public static boolean isFirstSession() {
        // Written by saveUser from first_session_of_the_day and by setFirstSessionOfDay.
        return preferences.getBoolean("first_session_of_the_day", false);
    }

    public static void setFirstSessionOfDay(boolean firstSession) {
        editor.putBoolean("first_session_of_the_day", firstSession).commit();
    }

    public static boolean isDarkTheme() {
        return preferences.getBoolean("KEY_DARK_THEME", false);
    }

    public static boolean isUnmuted() {
        return preferences.getBoolean("UNMUTED", false);
    }

    public static void setAudioState(boolean unmuted) {
        editor.putBoolean("UNMUTED", unmuted).commit();
    }

    public static boolean hasSeenLongPressHint() {
        return preferences.getBoolean("KEY_LONG_PRESS_HINT_SEEN", false);
    }

    public static void markLongPressHintSeen() {
        editor.putBoolean("KEY_LONG_PRESS_HINT_SEEN", true).commit();
    }

    public static int getChatScreenCount() {
        return preferences.getInt("KEY_CHAT_SCREEN_COUNT", 0);
    }

    public static void incrementChatScreenCount() {
        // Reads and then writes back one higher, so 0 becomes 1 on the first call.
        editor.putInt("KEY_CHAT_SCREEN_COUNT", getChatScreenCount() + 1).commit();
    }

    public static int getInviteCount() {
        return preferences.getInt("KEY_INVITE_COUNT", 0);
    }

    public static String getSavedString() {
        return preferences.getString("KEY_SAVED_STRING", "");
    }

    public static void onChatRequestAccepted() {
        // Counts down with a floor of 0, so 0 stays 0 and 2 becomes 1. saveUser sets it back to 2.
        editor.putInt("num_friend_requests", Math.max(0, preferences.getInt("num_friend_requests", 0) - 1)).commit();
    }

    public static void onFeedbackAction() {
        editor.putBoolean("KEY_FEEDBACK_GIVEN", true).commit();
    }

    public static void markOnboarded(Context context) {
        editor.putBoolean("is_onboarded", true).commit();
    }

    /**
     * The splash is complete once its interstitial step has passed; clearLaunchFlags resets it,
     * with the launch-ad flag, on every start.
     */
    public static boolean isSplashComplete() {
        return preferences.getBoolean("KEY_SPLASH_COMPLETE", false);
    }

    public static void markSplashShown() {
        editor.putBoolean("KEY_SPLASH_COMPLETE", true).commit();
    }

    public static void clearLaunchFlags() {
        // This put is only staged and is committed along with the launch-ad flag on the next line.
        editor.putBoolean("KEY_SPLASH_COMPLETE", false);
        editor.putBoolean("KEY_APP_LAUNCH_AD_FLAG", false).commit();
    }

    /**
     * Rebuilds the logged-in user from the user JSON saveUser stored.
     */
    public static void restoreSession() {
        // Nothing changes when no user JSON is stored. If the stored text is not an object, for
        // instance the literal null, currentUser is left as it was.
        String userJson = preferences.getString("KEY_LOGGED_USER_JSON", null);
        if (userJson != null) {
            JsonElement user = JsonParser.parseString(userJson);
            if (user.isJsonObject()) {
                SessionState.currentUser = new User(user.getAsJsonObject());
            }
        }
    }

    public static void clearSession() {
        // Unlike logout, this only resets SessionState and removes the cookie. The login flag and
        // all other keys stay.
        SessionState.reset();
        editor.remove("cookie_key").commit();
    }

    public static void openMainScreen(Activity activity) {
        // Starts the home screen and then finishes the calling activity, so back navigation does
        // not return to it.
        activity.startActivity(ActivityNavigator.createHomeIntent(activity));
        activity.finish();
    }
}
