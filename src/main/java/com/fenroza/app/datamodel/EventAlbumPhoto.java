/*
 * Describes one photo in an event album: id, image URI, media type, a match percentage, a Topic
 * and the uploading User. It is built from a Gson object through bindJsonData, or rebuilt from a
 * Parcel in the order writeToParcel uses. The two nested objects are written as Parcelables after
 * the scalar fields.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;


public class EventAlbumPhoto implements JsonBinder {
    public String id;
    public String uri;
    public String mediaType;
    public float percentageMatch;
    public Topic topic;
    public User uploadedBy;

    public EventAlbumPhoto(JsonObject jsonObject) {
        super();
        bindJsonData(jsonObject);
    }

    /**
     * Reads id, uri and mediaType, then the float, then topic and uploadedBy with their own class
     * loaders, mirroring writeToParcel.
     */
    public EventAlbumPhoto(Parcel in) {
        id = in.readString();
        uri = in.readString();
        mediaType = in.readString();
        percentageMatch = in.readFloat();
        topic = in.readParcelable(Topic.class.getClassLoader());
        uploadedBy = in.readParcelable(User.class.getClassLoader());

    }

    public static final Creator<EventAlbumPhoto> CREATOR = new Creator<EventAlbumPhoto>() {
        @Override
        public EventAlbumPhoto createFromParcel(Parcel in) {
            return new EventAlbumPhoto(in);
        }

        @Override
        public EventAlbumPhoto[] newArray(int size) {
            return new EventAlbumPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void bindJsonData(JsonObject json) {
        this.id = json.get("id").getAsString();
        this.uri = json.get("image").getAsString();
        this.mediaType = json.get("media_type").getAsString();
        this.percentageMatch = json.get("percentage_match").getAsFloat();

        // The Topic is built from the object under "percentage_match_in_topic" rather than a
        // "topic" key, and the uploader from "uploaded_by". Both must be JSON objects for
        // getAsJsonObject's cast to succeed.
        this.topic = new Topic(json.getAsJsonObject("percentage_match_in_topic"));
        this.uploadedBy = new User(json.getAsJsonObject("uploaded_by"));



    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(uri);
        dest.writeString(mediaType);
        dest.writeFloat(percentageMatch);
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(uploadedBy, flags);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        String id_ = "\t id = " + id;
        String uri_ = "\t uri = " + uri;
        String mType_ = "\t mType = " + mediaType;
        String percMatch_ = "\t %match = " + percentageMatch;
        // Calls toString on topic and uploadedBy directly, so both must be set before this runs.
        String topic_ = "\t topic = " + topic.toString();
        String uploader_ = "\t uploader = " + uploadedBy.toString();


        return sb.append("event photo -- ")
                .append(id_)
                .append(uri_)
                .append(mType_)
                .append(percMatch_)
                .append(topic_)
                .append(uploader_)
                .toString();
    }
}
