/*
 * Represents one topic with id, title, image URL, colour code, unique id, follow flag and a stored
 * image path, filled from a Gson object and passed between Android components as a Parcel.
 * bindJsonData sets every field except storedImagePath, which changes only through the Parcel
 * constructor or direct assignment.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;


public class Topic implements JsonBinder {

    public static String FASHION = "Fashion";
    public static String PHOTOGRAPHY = "Photography";
    public static String TRAVEL = "Travel";
    public static String FOOD_DRINK = "Food_Drink";
    public static String MOVIES = "Movies";
    public static String TVSHOW = "TV_Shows";
    public static String BOOKS = "Books";
    public static String MUSIC = "Music";
    public static String AUTOMOBILES = "Automobiles";

    public String id;
    public String title;
    public String imageUrl;
    public String colorCode;
    public String uniqueId;
    public String storedImagePath = null;
    public boolean isFollowing = false;

    public Topic() {
    }

    public Topic(JsonObject jsonObject) {
        bindJsonData(jsonObject);
    }

    /**
     * A JsonNull response leaves every field at its default (strings null, isFollowing false); any
     * other element must be a JSON object, or getAsJsonObject throws IllegalStateException.
     */
    public Topic(JsonElement response) {
        if (!(response instanceof JsonNull))
            bindJsonData(response.getAsJsonObject());
    }

    @Override
    public void bindJsonData(JsonObject jsonObject) {

        // These five keys are required, since get returns null for an absent key and the chained
        // getAsString then throws; is_following alone is optional and keeps the previous value
        // when missing.
        id = jsonObject.get("id").getAsString();
        title = jsonObject.get("topic").getAsString();
        imageUrl = jsonObject.get("image").getAsString();
        colorCode = jsonObject.get("color_code").getAsString();
        uniqueId = jsonObject.get("unique_id").getAsString();
        if (jsonObject.has("is_following"))
            isFollowing = jsonObject.get("is_following").getAsBoolean();
    }

    /**
     * Parcels are read positionally, so these seven reads must stay in the exact order of
     * writeToParcel; a byte of 1 decodes as following, anything else as not.
     */
    protected Topic(Parcel in) {
        id = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        colorCode = in.readString();
        uniqueId = in.readString();
        storedImagePath = in.readString();
        isFollowing = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(colorCode);
        dest.writeString(uniqueId);
        dest.writeString(storedImagePath);
        dest.writeByte((byte) (isFollowing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public String toString() {
        String str = " \tid = " + id;
        String t = " \ttitle = " + title;
        String u = " \timageUrl = " + imageUrl;
        String ui = " \tuniqueId = " + uniqueId;
        String co = " \tcolorCode = " + colorCode;
        String si = " \tstoredImagePath = " + storedImagePath;
        String fo = " \tisFollowing = " + isFollowing + "}";

        String totalData = "\ttopic -{" + str + t + u + ui + co + si + fo;
        return totalData;
    }
}
