/*
 * Describes a chat participant: ids, names, gender, age, ban and online flags, a profile picture
 * and two block lists. Instances come either from an org.json JSONObject, where every key is
 * optional and falls back to an empty string, zero or false, or from a Parcel written by
 * writeToParcel. The Gson bindJsonData required by JsonBinder has an empty body, so the JSONObject
 * constructor is the JSON path this class uses. The two block lists start empty and are neither
 * read from JSON nor carried through the Parcel.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;


import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUserModel implements JsonBinder {

    public static final Creator<ChatUserModel> CREATOR = new Creator<ChatUserModel>() {
        @Override
        public ChatUserModel createFromParcel(Parcel in) {
            return new ChatUserModel(in);
        }

        @Override
        public ChatUserModel[] newArray(int size) {
            return new ChatUserModel[size];
        }
    };
    String id;
    String userId;
    /**
     * These defaults apply before any constructor body runs. The JSONObject constructor then
     * overwrites them with its own empty-string fallbacks.
     */
    String firstName = "";
    String lastName = "";
    String gender;
    int age;
    boolean isBanned = false;
    String profilePic = "";
    boolean isOnline = false;
    ArrayList<String> usersBlocked = new ArrayList<>();
    ArrayList<String> usersBlockedBy = new ArrayList<>();

    /**
     * Reads in the order writeToParcel writes: five strings, the banned flag as an int, age,
     * gender, then the online flag. A nonzero int means true.
     */
    protected ChatUserModel(Parcel in) {
        id = in.readString();
        userId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        profilePic = in.readString();
        isBanned = in.readInt() != 0;
        age = in.readInt();
        gender = in.readString();
        isOnline = in.readInt() != 0;
    }

    public ChatUserModel(JSONObject jsonObject) {
        // Each field is guarded by has, so an absent key yields the default rather than a
        // JSONException. The catch only runs when a key exists with an unusable value. For
        // example, "age":"x" makes getInt throw, which leaves gender null and isOnline false,
        // while the fields assigned earlier keep their parsed values.
        try {
            this.id = jsonObject.has("_id") ? jsonObject.getString("_id") : "";
            this.userId = jsonObject.has("user_id") ? jsonObject.getString("user_id") : "";
            this.firstName = jsonObject.has("first_name") ? jsonObject.getString("first_name") : "";
            this.lastName = jsonObject.has("last_name") ? jsonObject.getString("last_name") : "";
            this.profilePic = jsonObject.has("profile_pic") ? jsonObject.getString("profile_pic") : "";
            this.isBanned = jsonObject.has("is_banned") ? jsonObject.getBoolean("is_banned") : false;
            this.age = jsonObject.has("age") ? jsonObject.getInt("age") : 0;
            this.gender = jsonObject.has("gender") ? jsonObject.getString("gender") : "";
            this.isOnline = jsonObject.has("is_online") ? jsonObject.getBoolean("is_online") : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(userId);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(profilePic);
        // Booleans are stored as the ints 1 or 0 to match the readInt != 0 checks in the Parcel
        // constructor.
        parcel.writeInt(isBanned ? (byte) 1 : (byte)0);
        parcel.writeInt(age);
        parcel.writeString(gender);
        parcel.writeInt(isOnline ? (byte) 1 : (byte)0);
    }

    @Override
    public void bindJsonData(JsonObject json) {

    }
}
