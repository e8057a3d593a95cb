/*
 * Models one suggestion entry with its id, display name, flags, hint, type, image URLs, first
 * linked Topic, score and following count. It is filled from a Gson JsonObject through
 * bindJsonData, whose isParent argument decides whether a parent preference gets the shared label
 * in front of its name. It crosses Android component boundaries as a Parcel that carries only some
 * of its fields, and compareTo orders entries by their type string, with null types first.
 */
package com.fenroza.app.datamodel;

import com.google.gson.annotations.SerializedName;

import com.google.gson.annotations.Expose;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenroza.app.TopicSuggestionGroup;

public class SuggestionToMeet implements JsonBinder, Comparable<SuggestionToMeet> {
    public String id;
    public String name;
    @Expose
    @SerializedName(value = "is_following")
    public boolean isFollowing;
    public boolean isGifEnabled;
    public boolean isParentPref;
    @Expose
    @SerializedName(value = "hint")
    public String hintText;
    public String peopleToMeetType;
    /**
     * Both URLs start as empty strings rather than null; bindJsonData replaces them only when
     * image or tab_image is present.
     */
    public String imageUrl = "";
    public String tabImageUrl = "";
    public Topic topic;
    public int score;
    public int numFollowing;

    public SuggestionToMeet() {
    }

    public SuggestionToMeet(JsonObject jsonObject) {
        bindJsonData(jsonObject);
    }

    public SuggestionToMeet(JsonObject jsonObject, boolean isParent) {
        bindJsonData(jsonObject, isParent);
    }

    @Override
    public void bindJsonData(JsonObject jsonObject) {
        bindJsonData(jsonObject, false);
    }

    public void bindJsonData(JsonObject jsonObject, boolean isParent) {
        // These five keys are required: Gson's get returns null for a missing key, so the chained
        // getAs call throws before any optional field is read.
        id = jsonObject.get("id").getAsString();
        name = jsonObject.get("name").getAsString();
        isFollowing = jsonObject.get("is_following").getAsBoolean();
        isGifEnabled = jsonObject.get("is_gif_enabled").getAsBoolean();
        isParentPref = jsonObject.get("is_parent_pref").getAsBoolean();


        if (jsonObject.get("hint") != null)
            hintText = jsonObject.get("hint").getAsString();

        if (jsonObject.has("type"))
            peopleToMeetType = jsonObject.get("type").getAsString();

        // Parent preferences get the shared label in front of their name
        if (isParent && isParentPref)
            name = TopicSuggestionGroup.allLabel + " " + name;

        if (jsonObject.has("image"))
            imageUrl = jsonObject.get("image").getAsString();

        if (jsonObject.has("tab_image"))
            tabImageUrl = jsonObject.get("tab_image").getAsString();

        // Only the first element of topics becomes the Topic; an empty or absent array leaves
        // topic unchanged, which is null on a fresh object.
        if (jsonObject.has("topics")) {
            JsonArray topicJsonArray = jsonObject.getAsJsonArray("topics");
            if (topicJsonArray != null && topicJsonArray.size() > 0) {
                topic = new Topic(topicJsonArray.get(0).getAsJsonObject());
            }
        }

        if (jsonObject.has("score"))
            score = jsonObject.get("score").getAsInt();

        if (jsonObject.has("num_following"))
            numFollowing = jsonObject.get("num_following").getAsInt();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; isGifEnabled, isParentPref,
     * hintText, score and numFollowing are not carried and come back as false, null or 0.
     */
    protected SuggestionToMeet(Parcel in) {
        id = in.readString();
        name = in.readString();
        isFollowing = in.readByte() == 1;
        topic = in.readParcelable(Topic.class.getClassLoader());
        imageUrl = in.readString();
        tabImageUrl = in.readString();
        peopleToMeetType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeParcelable(topic, flags);
        dest.writeString(imageUrl);
        dest.writeString(tabImageUrl);
        dest.writeString(peopleToMeetType);
    }

    public static final Parcelable.Creator<SuggestionToMeet> CREATOR = new Parcelable.Creator<SuggestionToMeet>() {
        @Override
        public SuggestionToMeet createFromParcel(Parcel in) {
            return new SuggestionToMeet(in);
        }

        @Override
        public SuggestionToMeet[] newArray(int size) {
            return new SuggestionToMeet[size];
        }
    };

    @Override
    public String toString() {
        String str = "id  = " + id;
        String n = "name = " + name;
        String following = "isFollowing " + isFollowing;
        String type = "type" + peopleToMeetType;

        String totalData = "suggestionToMeet " + str + n + following + type;
        return totalData;
    }

    @Override
    public int compareTo(SuggestionToMeet o) {
        // Null types sort first and two nulls are equal: comparing a null type with "group"
        // returns -1, and "group" with null returns 1; otherwise String order applies.
        if (this.peopleToMeetType == null || o.peopleToMeetType == null)
            return this.peopleToMeetType == null ? (o.peopleToMeetType == null ? 0 : -1) : 1;
        return this.peopleToMeetType.compareTo(o.peopleToMeetType);
    }
}
