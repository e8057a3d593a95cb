/*
 * Holds a user profile with counters, flags, follow data and story posts. It can be filled four
 * ways: from a Gson JsonObject, from an org.json JSONObject, from a HashMap with camelCase keys,
 * or from a string list holding id and first name. It travels between Android components as a
 * Parcel carrying eighteen of its fields. The @SerializedName keys serve Gson's reflective
 * mapping, while each bind method reads its own keys, and equality and hashing depend only on id.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonNull;
import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenroza.app.FeedPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class User implements JsonBinder {
    /**
     * Positions read by bindUserInfo: element 0 of the list is the id and element 1 the first
     * name. They are mutable statics, so reassigning one changes every later list-based
     * construction.
     */
    public static int INDEX_USER_ID = 0;
    public static int INDEX_USER_FIRST_NAME = 1;


    @SerializedName(value = "id")
    public String id = "";

    @SerializedName(value = "first_name")
    public String firstName = "";

    @SerializedName(value = "nick_name")
    public String nickname;
    @SerializedName(value = "last_name")
    public String lastName = "";

    @SerializedName(value = "username")
    public String userName = "";

    @SerializedName(value = "gender")
    public String gender = "";

    @SerializedName(value = "age")
    public String age = "";

    @SerializedName(value = "location")
    public String location = "";

    @SerializedName(value = "profile_picture")
    public String profilePicture = "";

    @SerializedName(value = "type")
    public String type = "";

    @SerializedName(value = "chat_status")
    public String chatStatus;

    @SerializedName(value = "is_online")
    public boolean isOnline;

    @SerializedName(value = "designation")
    public String designation;

    @SerializedName(value = "education")
    public JsonObject education;

    @SerializedName(value = "workplace")
    public JsonObject workplace;

    @SerializedName(value = "hometown")
    public JsonObject homeTown;

    /**
     * numPosts and numComments are boxed Longs starting at 0L; writeToParcel unboxes them, so they
     * must not be null when the object is parcelled.
     */
    @SerializedName(value = "num_posts")
    public Long numPosts = 0L;

    @SerializedName(value = "num_comments")
    public Long numComments = 0L;

    @SerializedName(value = "num_common_pref")
    public int numCommonPrefs;

    @SerializedName(value = "people_to_meet")
    public String language = "";

    @SerializedName(value = "is_admin")
    public boolean isAdmin;

    @SerializedName(value = "is_fenroza_friend")
    public boolean isFenrozaFriend;

    @SerializedName(value = "total_thanks")
    public String numThanks;

    @SerializedName(value = "total_likes")
    public String numLikes;

    @SerializedName(value = "number_of_common_interests")
    public int numCommonInterest;

    @SerializedName(value = "percentage_match")
    public Float matchPercentage;

    @SerializedName(value = "people_to_meet_list")
    public List<SuggestionToMeet> allPeopleToMeetList;

    /**
     * Has no serialized name, so Gson maps it under its field name; no method in this class fills
     * either suggestion list.
     */
    public List<SuggestionToMeet> peopleToMeetList;

    @SerializedName(value = "notify_me")
    public boolean notifyMe;

    /**
     * Starts as an empty list so bindJsonData can insert stories into it; setStoryModels swaps in
     * the caller's list itself, not a copy.
     */
    public ArrayList<FeedPost> storyModels = new ArrayList<>();

    /**
     * Set only from the Gson key followers and not parcelled, so it defaults to 0 otherwise.
     */
    public int followers;

    public boolean moreStories = false;

    public boolean igc = false;

    public int totalFriends = 0;

    public boolean isAddaGoldUser = false;

    public User() {

    }

    public User(String id) {
        this.id = id;
    }

    public User(ArrayList<String> userInfo) {
        bindUserInfo(userInfo);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Fields outside the parcel, such
     * as nickname, chatStatus, followers, totalFriends and the story list, keep their initial
     * values after unparcelling.
     */
    protected User(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userName = in.readString();
        gender = in.readString();
        age = in.readString();
        location = in.readString();
        profilePicture = in.readString();
        type = in.readString();
        isOnline = in.readByte() == 1;
        numPosts = in.readLong();
        numComments = in.readLong();
        isAdmin = in.readByte() == 1;
        numThanks = in.readString();
        numLikes = in.readString();
        numCommonInterest = in.readInt();
        notifyMe = in.readByte() == 1;
        igc = (in.readByte() == 1);
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor,
     * or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userName);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(location);
        dest.writeString(profilePicture);
        dest.writeString(type);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeLong(numPosts);
        dest.writeLong(numComments);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeString(numThanks);
        dest.writeString(numLikes);
        dest.writeInt(numCommonInterest);
        dest.writeByte((byte) (notifyMe ? 1 : 0));
        dest.writeByte((byte) (igc ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User(JsonObject jsonObject) {
        bindJsonData(jsonObject);
    }

    /**
     * Delegates to the org.json overload, which catches its own exceptions, so a missing or
     * malformed key yields a partly filled user instead of an exception.
     */
    public User(JSONObject jsonObject) {
        bindJsonData(jsonObject);
    }

    public ArrayList<FeedPost> getStoryModels() {
        return storyModels;
    }

    public void setStoryModels(ArrayList<FeedPost> storyModels) {
        this.storyModels = storyModels;
    }

    /**
     * Needs a list of at least two elements; with only one, id is set and then ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    private void bindUserInfo(ArrayList<String> userInfo) {
        id = userInfo.get(INDEX_USER_ID);
        firstName = userInfo.get(INDEX_USER_FIRST_NAME);
    }


    /**
     * The first eight keys are required; a null gender reads as empty. The rest are optional and
     * keep their previous values when absent.
     */
    @Override
    public void bindJsonData(JsonObject jsonObject) {
        // Gson's get returns null for an absent key, so any missing required key throws
        // NullPointerException at its getAsString before the optional keys are read.
        id = jsonObject.get("id").getAsString();
        firstName = jsonObject.get("first_name").getAsString();
        lastName = jsonObject.get("last_name").getAsString();
        userName = jsonObject.get("username").getAsString();
        gender = jsonObject.get("gender") instanceof JsonNull ? "" : jsonObject.get("gender").getAsString();
        age = jsonObject.get("age").getAsString();
        location = jsonObject.get("location").getAsString();
        profilePicture = jsonObject.get("profile_picture").getAsString();
        if (jsonObject.has("chat_status"))
            chatStatus = jsonObject.get("chat_status").getAsString();
        if (jsonObject.has("type"))
            type = jsonObject.get("type").getAsString();
        if (jsonObject.has("is_online"))
            isOnline = jsonObject.get("is_online").getAsBoolean();
        // Reads language only when present and not JSON null; it must then be an object with
        // english_text, e.g. {"english_text": "Tamil"} sets language to "Tamil".
        if (jsonObject.has("language") && !(jsonObject.get("language") instanceof JsonNull))
           language = jsonObject.getAsJsonObject("language").get("english_text").getAsString();
        if (jsonObject.has("num_posts"))
           numPosts = jsonObject.get("num_posts").getAsLong();
        if (jsonObject.has("num_comments"))
            numComments = jsonObject.get("num_comments").getAsLong();
        if (jsonObject.has("is_admin"))
             isAdmin = jsonObject.get("is_admin").getAsBoolean();
        if (jsonObject.has("total_thanks"))
             numThanks = jsonObject.get("total_thanks").getAsString();
        if (jsonObject.has("total_likes"))
            numLikes = jsonObject.get("total_likes").getAsString();
        if (jsonObject.has("number_of_common_interests"))
            numCommonInterest = jsonObject.get("number_of_common_interests").getAsInt();
        if (jsonObject.has("notify_me"))
            notifyMe = jsonObject.get("notify_me").getAsBoolean();
        if (jsonObject.has("nick_name"))
            nickname = jsonObject.get("nick_name").getAsString();
        if (jsonObject.has("followers"))
            followers = jsonObject.get("followers").getAsInt();
        // Inserting at index i keeps the JSON order and puts the new stories ahead of any already
        // held: existing [A] plus stories [B, C] gives [B, C, A].
        if (jsonObject.has("stories")) {
            for (int i = 0; i < jsonObject.getAsJsonArray("stories").size(); i++) {
                FeedPost feed = new FeedPost(jsonObject.getAsJsonArray("stories").get(i).getAsJsonObject());
                storyModels.add(i, feed);
            }
        }
        if (jsonObject.has("more_stories")) {
            moreStories = jsonObject.get("more_stories").getAsBoolean();
        }
        if (jsonObject.has("igc")) {
            igc = jsonObject.get("igc").getAsBoolean();
        }

        if (jsonObject.has("num_friends")) {
            totalFriends = jsonObject.get("num_friends").getAsInt();
        }

        if (jsonObject.has("is_gold_member")) {
            isAddaGoldUser = jsonObject.get("is_gold_member").getAsBoolean();
        }
    }

    /**
     * Reads the same core fields as the Gson overload but not chat_status, nick_name, followers,
     * stories, more_stories, num_friends or is_gold_member. Fields assigned before a failure keep
     * their new values, later ones keep their old ones.
     */
    public void bindJsonData(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            firstName = jsonObject.getString("first_name");
            lastName = jsonObject.getString("last_name");
            userName = jsonObject.getString("username");
            gender = jsonObject.getString("gender");
            age = jsonObject.getString("age");
            location = jsonObject.getString("location");
            profilePicture = jsonObject.getString("profile_picture");
            if (jsonObject.has("type"))
                type = jsonObject.getString("type");
            if (jsonObject.has("is_online"))
                isOnline = jsonObject.getBoolean("is_online");
            if (jsonObject.has("num_posts"))
                numPosts = jsonObject.getLong("num_posts");
            if (jsonObject.has("num_comments"))
                numComments = jsonObject.getLong("num_comments");
            if (jsonObject.has("is_admin"))
                isAdmin = jsonObject.getBoolean("is_admin");
            if (jsonObject.has("total_thanks"))
                numThanks = jsonObject.getString("total_thanks");
            if (jsonObject.has("total_likes"))
                numLikes = jsonObject.getString("total_likes");
            if (jsonObject.has("number_of_common_interests"))
                numCommonInterest = jsonObject.getInt("number_of_common_interests");
            if (jsonObject.has("notify_me"))
                notifyMe = jsonObject.getBoolean("notify_me");
            // There is no null check here, so a JSON null language throws inside the try and igc
            // is left unread.
            if (jsonObject.has("language"))
                language = jsonObject.getJSONObject("language").getString("english_text");
            if (jsonObject.has("igc")) {
                igc = jsonObject.getBoolean("igc");
            }
        } catch (Exception e) {
            // Parsing stops at the first missing or malformed field
        }
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this){
            return true;
        }
        if (!(obj instanceof User)){
            return false;
        }
        User u = (User)obj;

        // Users compare equal by id alone: two objects with id "7" but different names are equal,
        // and a HashSet keeps only one of them.
        return id.equals(u.id);
    }

    @Override
    public String toString() {
        String uId = " \tid = " + id;
        String fName = " \tfName = " + firstName;
        String lName = " \tlName = " + lastName;
        String name = " \tuName = " + userName;
        String g = " \tgender = " + gender;
        String a = " \tage = " + age;
        String pp = " \tprofilePic = " + profilePicture;
        String t = " \ttype = " + type;
        String l = " \tlocation = " + location + "}";
        String nt = " \tnumThanks = " + numThanks;
        String nl = " \tnumLikes = " + numLikes;
        String nci = "\tnumCommonInterests = " + numCommonInterest;

        String totalData = "\tuserInfo -{" + uId + fName + lName + name + g + a + pp + t + l + nt + nl + nci;
        return totalData;
    }


    /**
     * Keys are camelCase except number_of_common_interests. Unguarded keys overwrite their field
     * even when absent, since HashMap.get then returns null; guarded keys keep previous values.
     * Values must already be of the cast type: a numPosts holding Integer 5 throws
     * ClassCastException.
     */
    public void bindHashMap(HashMap hashMap) {
        if (hashMap.containsKey("id"))
            id = hashMap.get("id").toString();

        firstName = (String) hashMap.get("firstName");
        lastName = (String) hashMap.get("lastName");
        userName = (String) hashMap.get("userName");
        gender =  (String) hashMap.get("gender");
        age = (String) hashMap.get("age");
        location = (String) hashMap.get("location");
        profilePicture = (String) hashMap.get("profilePicture");
        type = (String) hashMap.get("type");

        if (hashMap.containsKey("isOnline"))
            isOnline = (Boolean) hashMap.get("isOnline");
        if (hashMap.containsKey("numPosts"))
            numPosts = (Long) hashMap.get("numPosts");
        if (hashMap.containsKey("numComments"))
            numComments = (Long) hashMap.get("numComments");
        if (hashMap.containsKey("isAdmin"))
            isAdmin = (Boolean) hashMap.get("isAdmin");

        numThanks = (String) hashMap.get("numThanks");
        numLikes = (String) hashMap.get("numLikes");

        if (hashMap.containsKey("number_of_common_interests"))
            numCommonInterest = (Integer) hashMap.get("number_of_common_interests");
    }
}
