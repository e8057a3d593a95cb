/*
 * Holds an activity's id, title and two icon strings, filled either from a Gson JSON object or
 * from an Android Parcel. The Parcel constructor and writeToParcel use the same four-string order,
 * so CREATOR can rebuild an instance that writeToParcel flattened. toString gives a one-line form
 * for logging.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;


public class Activity implements JsonBinder {

    public String id;
    public String title;
    public String iconUrl;
    public String iconColored;


    /**
     * Reads the strings in the exact order writeToParcel writes them: id, title, iconUrl,
     * iconColored. Changing one side without the other shifts every field.
     */
    public Activity(Parcel in) {
        id = in.readString();
        title = in.readString();
        iconUrl = in.readString();
        iconColored = in.readString();

    }

    public Activity(JsonObject json) {
        bindJsonData(json);
    }

    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(iconUrl);
        parcel.writeString(iconColored);
    }

    /**
     * Maps the JSON keys "name", "image" and "image_color" to title, iconUrl and iconColored. Each
     * key must be present, because Gson's get returns null for an absent key and getAsString then
     * throws.
     */
    @Override
    public void bindJsonData(JsonObject json) {
        this.id = json.get("id").getAsString();
        this.title = json.get("name").getAsString();
        this.iconUrl = json.get("image").getAsString();
        this.iconColored = json.get("image_color").getAsString();

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String id_ = " id = " + id;
        String title_ = " title = " + title;
        String iconUrl_ = " iconUrl = " + iconUrl;
        String iconColored_ = " iconColored = " + iconColored;

        return sb.append("activity -> ")
                .append(id_)
                .append(title_)
                .append(iconUrl_)
                .append(iconColored_)
                .toString();
    }
}
