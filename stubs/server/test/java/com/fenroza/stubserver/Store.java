/*
 * The stand-in server's memory: accounts and sessions, users, the app settings it hands out, the
 * language list and the texts it serves. It starts with the data below, the server's own data;
 * every answer is built from what it holds at that moment, and tests may change it.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {
    public int minAppVersion = 300;
    public int latestAppVersion = 324;
    /** The settings check_authentication and sign-up hand out, under "configurations". */
    public final JsonObject configurations = object("{character_limit_status: 150, character_limit_post: 500,"
            + " character_limit_post_comment: 300, min_onboarding_polls: 3, num_poll_recommendations: 5, checkin_radius: 200,"
            + " checkout_threshold_time: 180, min_percentage_match_to_chat: 0, bing_subscription_key: '', show_online_status: true,"
            + " new_user_landing: '0', show_my_feed: true, default_my_switch: 'all', enable_open_chat: true,"
            + " show_comment_suggestions: true, show_likes_popup: true, min_likes_for_likes_popup: 5, collect_onboarding_details: true,"
            + " skip_onboarding_dob: true, skip_onboarding_gender: true, skip_onboarding_location: true, skip_onboarding_photo: true,"
            + " stop_onboarding_dob: false, stop_onboarding_gender: false, stop_onboarding_location: false, stop_onboarding_photo: false,"
            + " stop_onboarding_female_privacy: false, show_footer_tabs_in_first_session: true, insider_notif_timer: 0,"
            + " hide_footer_tabs_timer: 0, pre_selected_prefs: '', show_feed_comment_suggestion: true, enable_youtube_player: true}");
    /** The ops host's settings; server_maintenance is the string "true" while the service is down. */
    public final JsonObject opsConfigurations = object("{server_maintenance: 'false'}");
    public final JsonObject adConfigs = object("{num_stories_on_swipe: 3, num_stories_on_tap: 5, schedule_interstitial_ad_time: 60,"
            + " schedule_interstitial_ad_time_delay: 10, ads_on_action_time_interval: 60, show_temp_invite_ad: false}");
    public final JsonArray userMatchThreshold = JsonParser.parseString("[0.5, 0.75]").getAsJsonArray();
    public final JsonArray languages = JsonParser.parseString("["
            + "{native_text: 'English', english_text: 'English', language_code: 'en', text_direction: 'ltr', order: 1, image: ''},"
            + "{native_text: 'हिन्दी', english_text: 'Hindi', language_code: 'hi', text_direction: 'ltr', order: 2, image: ''},"
            + "{native_text: 'বাংলা', english_text: 'Bengali', language_code: 'bn', text_direction: 'ltr', order: 3, image: ''},"
            + "{native_text: 'தமிழ்', english_text: 'Tamil', language_code: 'ta', text_direction: 'ltr', order: 4, image: ''}]")
            .getAsJsonArray();
    /** Texts by type, each with a title, a message and an action. */
    public final Map<String, JsonObject> userMessages = new HashMap<>();
    /** The error reports the app sent, in order. */
    public final JsonArray errorReports = new JsonArray();
    /** Users by id. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** User ids by the sign-in token of their account. */
    public final Map<String, String> accounts = new HashMap<>();
    /** User ids by session id. */
    public final Map<String, String> sessions = new HashMap<>();
    private long nextUserId = 1;

    public Store() {
        userMessages.put("p_force_update_app_text", object("{title: 'Update required',"
                + " message: 'This version is no longer supported. Please update the app.', action: 'Update now'}"));
    }

    public static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonObject pass() {
        JsonObject body = new JsonObject();
        body.addProperty("status", "PASS");
        return body;
    }

    public static JsonObject fail(String error) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "FAIL");
        body.addProperty("error", error);
        return body;
    }

    /** The user of the session named in a Cookie header ("sessionid=..."), or null. */
    String userForCookie(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("sessionid")) {
                    synchronized (this) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    /** Opens a session for the user and returns the Set-Cookie value that names it. */
    public String openSession(String userId) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, userId);
        return "sessionid=" + sessionId + "; Path=/";
    }

    public JsonObject language(String code) {
        for (JsonElement language : languages) {
            if (language.getAsJsonObject().get("language_code").getAsString().equals(code)) {
                return language.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new account's user, with the fields a fresh profile has. */
    public JsonObject createUser(String languageCode) {
        String id = String.valueOf(nextUserId++);
        JsonObject user = object("{first_name: '', last_name: '', username: '', age: 0, is_staff: false, email: '',"
                + " phone_number: '', is_dob_set: false, number_of_topics: 0, number_of_opinions: 0, base_slots: 0,"
                + " purchased_slots: 0, num_hashtags_created: 0, num_sessions: 0, total_adda_cash: 0, current_adda_cash: 0,"
                + " facebook_id: '', location: '', profile_picture: '', is_onboarded: false, key_is_app_rated: false,"
                + " key_is_post_type_trained: false, post_followed: false, college_relation: '', college_status: '',"
                + " seen_college_info: false, credits: 0, remaining_credits: 0, latitude: 0, longitude: 0,"
                + " is_place_owner: false, gender: '', city_place: null, country_place_ref: null,"
                + " measurement_system: 'metric', popularity: 0, go_offline: false, auth_type: 'account_kit',"
                + " is_verified: false, is_banned: false, allow_anyone_to_message: true, hide_age: false, num_posts: 0,"
                + " num_comments: 0, num_meetups: 0, private_mode: false, settings_discover_everyone: true,"
                + " first_session_of_the_day: true, is_notification_enabled: true}");
        user.addProperty("id", id);
        user.addProperty("uuid", UUID.randomUUID().toString());
        user.addProperty("socketio_token", UUID.randomUUID().toString());
        user.add("language", language(languageCode));
        users.put(id, user);
        return user;
    }

    /** What check_authentication and sign-up answer for a signed-in user. */
    public JsonObject session(String userId) {
        JsonObject body = pass();
        body.addProperty("min_app_version", minAppVersion);
        body.addProperty("latest_app_version", latestAppVersion);
        body.add("user", users.get(userId));
        body.add("configurations", configurations);
        body.add("user_match_threshold", userMatchThreshold);
        return body;
    }
}
