/*
 * Keeps process-wide session data in static fields: the current user, several Gson JsonArray
 * caches, two string-keyed maps, and fixed topic and avatar lists that are parsed from embedded
 * JSON when the class first loads. getUserJson builds an org.json object for the signed-in user
 * from AppPrefs once and then returns that same object. reset clears the user and the primary and
 * secondary caches and swaps pendingCache for a new empty array. The other caches, both maps and
 * the cached user JSON keep their contents. Because all state is static, every caller in the
 * process sees and mutates the same objects.
 */
package com.fenroza.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.fenroza.app.datamodel.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionState {
    
    /**
     * These two start as null, unlike the arrays below, so readers must null-check them, both at
     * startup and after reset.
     */
    public static JsonArray primaryCache;
    public static JsonArray secondaryCache;
    /**
     * The signed-in User model, which reset sets to null. Nothing here keeps it in step with
     * cachedUserJson, which is built from AppPrefs instead.
     */
    public static User currentUser;
    /**
     * Only getUserJson fills this field, and nothing in this class clears it, so it survives
     * reset.
     */
    private static JSONObject cachedUserJson;
    /**
     * These are created empty at class load, so code can add to them without a null check.
     */
    public static JsonArray pendingCache = new JsonArray();
    public static JsonArray staleCache = new JsonArray();
    public static JsonArray tempCache = new JsonArray();
    /**
     * String-keyed maps, one of arrays and one of counts. reset leaves both untouched.
     */
    public static HashMap<String, JsonArray> cacheByKey = new HashMap<>();
    public static HashMap<String, Integer> countByKey = new HashMap<>();

    /**
     * pendingCache is replaced rather than emptied, so code still holding the old array keeps its
     * old contents.
     */
    public static void reset() {
        primaryCache = null;
        secondaryCache = null;
        currentUser = null;
        pendingCache = new JsonArray();
    }

    /**
     * The object is built lazily on the first call and cached, so later calls return the same
     * JSONObject even if AppPrefs has changed since. If a put throws JSONException, the stack
     * trace is printed, cachedUserJson stays null, null is returned, and the next call tries
     * again.
     */
    public static JSONObject getUserJson() {
        if (cachedUserJson == null) {
            try {
                JSONObject user = new JSONObject();
                // id and first_name come from AppPrefs' own getters. gender, location and
                // profile_picture are read from its shared preferences under the same keys they
                // get in the JSON.
                user.put("id", AppPrefs.getUserId());
                user.put("first_name", AppPrefs.getFirstName());
                // last_name and username are fixed empty strings rather than read from
                // preferences. Absent string preferences fall back to empty, and age falls back to
                // 0.
                user.put("last_name", "");
                user.put("username", "");
                user.put("gender", AppPrefs.getPreferences().getString("gender", ""));
                user.put("age", AppPrefs.getPreferences().getInt("age", 0));
                user.put("location", AppPrefs.getPreferences().getString("location", ""));
                user.put("profile_picture", AppPrefs.getPreferences().getString("profile_picture", ""));
                // The language is nested as its own object that holds only english_text, read from
                // the selected_language_english_text preference.
                JSONObject language = new JSONObject();
                language.put("english_text", AppPrefs.getPreferences().getString("selected_language_english_text", ""));
                user.put("language", language);
                // The object is assigned only after every put has succeeded, so a half-built
                // object is never cached.
                cachedUserJson = user;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cachedUserJson;
    }

    static {
        new JsonParser();
    }

    /**
     * The topic list is parsed once during class initialization, and malformed text here would
     * make Gson throw and fail the whole class load. Each entry carries id, name, type (grouped as
     * WOMEN_ONLY, then TOP, then OTHER) and flags. is_gif_enabled and is_parent_pref are JSON
     * booleans, while is_following is the string "false". The literal is split across concatenated
     * pieces, each but the last ending in a comma inside the array, so edits must keep those
     * separators.
     */
    public static JsonArray topics = JsonParser.parseString("[{\"is_gif_enabled\": false, \"name\": \"Women's Fashion\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 39}, {\"is_gif_enabled\": false, \"name\": \"Motherhood\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 90}, {\"is_gif_enabled\": false, \"name\": \"Women's Health\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 144}, {\"is_gif_enabled\": false, \"name\": \"Women's Travel\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 145}, {\"is_gif_enabled\": false, \"name\": \"Her Stories\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 146}, {\"is_gif_enabled\": false, \"name\": \"Women's Career\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"WOMEN_ONLY\", \"id\": 147}, {\"is_gif_enabled\": false, \"name\": \"Food\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 4}, {\"is_gif_enabled\": false, \"name\": \"Causes\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 10}, {\"is_gif_enabled\": false, \"name\": \"Dance\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 13}, {\"is_gif_enabled\": false, \"name\": \"Movies\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 17}, {\"is_gif_enabled\": false, \"name\": \"Books\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 22}, {\"is_gif_enabled\": false, \"name\": \"TV Shows\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 27}, {\"is_gif_enabled\": false, \"name\": \"Cooking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 28}, {\"is_gif_enabled\": false, \"name\": \"Philosophy\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 36}, {\"is_gif_enabled\": false, \"name\": \"Fitness\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 80}, {\"is_gif_enabled\": false, \"name\": \"Music\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 86}, {\"is_gif_enabled\": false, \"name\": \"Travel\", \"is_parent_pref\": true, \"is_following\": \"false\", \"type\": \"TOP\", \"id\": 88}," +
            "{\"is_gif_enabled\": false, \"name\": \"Photography\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 1}," +
            "{\"is_gif_enabled\": false, \"name\": \"Drinking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 72}, {\"is_gif_enabled\": false, \"name\": \"Hiking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 2}," +
            "{\"is_gif_enabled\": false, \"name\": \"Football\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 5}, {\"is_gif_enabled\": false, \"name\": \"Cricket\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 6}," +
            "{\"is_gif_enabled\": false, \"name\": \"Online Games\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 8}, {\"is_gif_enabled\": false, \"name\": \"Writing\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 11}, {\"is_gif_enabled\": false, \"name\": \"Poetry\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 12}, {\"is_gif_enabled\": false, \"name\": \"Singing\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 14}, {\"is_gif_enabled\": false, \"name\": \"Short Movies\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 16}, {\"is_gif_enabled\": false, \"name\": \"Entrepreneurship\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 18}," +
            "  {\"is_gif_enabled\": false, \"name\": \"Gardening \", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 20}, {\"is_gif_enabled\": false, \"name\": \"Gadgets\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 24}, {\"is_gif_enabled\": false, \"name\": \"Pets\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 25}, {\"is_gif_enabled\": false, \"name\": \"Automobiles\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 29}, {\"is_gif_enabled\": false, \"name\": \"Backpacking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 30}, {\"is_gif_enabled\": false, \"name\": \"Painting\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 32}," +
            "{\"is_gif_enabled\": false, \"name\": \"Trekking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 34}," +
            "{\"is_gif_enabled\": false, \"name\": \"Spirituality\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 35}," +
            "{\"is_gif_enabled\": false, \"name\": \"Arts\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 91}," +
            "{\"is_gif_enabled\": false, \"name\": \"Yoga\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 73}," +
            "{\"is_gif_enabled\": false, \"name\": \"Astronomy\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 38}," +
            "{\"is_gif_enabled\": false, \"name\": \"Motor Biking\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 79}," +
            "{\"is_gif_enabled\": false, \"name\": \"Anime\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 89}," +
            "{\"is_gif_enabled\": false, \"name\": \"Funny\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 102}," +
            "{\"is_gif_enabled\": false, \"name\": \"Politics\", \"is_parent_pref\": false, \"is_following\": \"false\", \"type\": \"OTHER\", \"id\": 99}]").getAsJsonArray();

    /**
     * Two featured entries reuse ids 17 and 86 and the names from topics and add an image URL.
     * Here every flag, including is_gif_enabled and is_parent_pref, is a JSON string. Gson's
     * getAsBoolean reads both the string "false" and the boolean false as false.
     */
    public static JsonArray featuredTopics = JsonParser.parseString("[{\"image\": \"https://cdn.example/topics/topic01.jpg\", \"is_following\": \"false\", \"id\": 17, \"name\": \"Movies\",\"is_gif_enabled\": \"false\",\"is_parent_pref\": \"false\",\"type\": \"TOP\"},{\"image\": \"https://cdn.example/topics/topic02.jpg\", \"is_following\": \"false\", \"id\": 86, \"name\": \"Music\",\"is_gif_enabled\": \"false\",\"is_parent_pref\": \"false\",\"type\": \"TOP\"}]").getAsJsonArray();

    /**
     * Fourteen objects, each holding only a profile_picture URL, parsed at class load in the same
     * way as topics.
     */
    public static JsonArray avatarUrls = JsonParser.parseString("[{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar01.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar02.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar03.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar04.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar05.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar06.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar07.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar08.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar09.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar10.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar11.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar12.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar13.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar14.jpg\"}]").getAsJsonArray();

    /**
     * A second set of fourteen in the same shape, with no URL shared with avatarUrls.
     */
    public static JsonArray avatarUrlsAlt = JsonParser.parseString("[{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar15.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar16.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar17.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar18.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar19.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar20.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar21.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar22.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar23.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar24.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar25.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar26.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar27.jpg\"},{\"profile_picture\": \"https://cdn.example/profile_pictures/avatar28.jpg\"}]").getAsJsonArray();

}
