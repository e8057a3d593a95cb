/*
 * Models an event with text details, coordinates, counters, flags, and a nested Topic, a User host
 * and an optional College. bindJsonData reads a Gson object whose keys often differ from the field
 * names. It builds Topic and User from sub-objects, and builds College only when that member is an
 * object. writeToParcel and the Parcel constructor must stay in lockstep: strings, ints, a float,
 * four flag bytes, two doubles, then the three nested Parcelables. toString joins every field for
 * logging.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonNull;

import com.google.gson.JsonObject;
import android.os.Parcel;


public class Event implements JsonBinder {

    public String id;
    public String title;
    public String location;
    /**
     * lat, lng and distance are boxed types, but readFloat, readDouble, writeFloat and writeDouble
     * work on primitives. They are therefore unboxed on write and autoboxed on read.
     */
    public Double lat;
    public Double lng;
    public Float distance;
    public String description;
    public User host;
    public String type;
    public String rsvpStatus;
    public String themeId;
    public String privacy;
    public int pollsLeftToAnswer;
    public int goingCount;
    public int commentsCount;
    public boolean isFollowing;
    public String startTime;
    public String endTime;
    public Topic topic;
    public College college;
    public float percentageMatchInTopic;
    public boolean isOnline;
    public String posterUrl;
    public String uniqueUrl;
    public boolean isExpired;

    /**
     * Reads in the order writeToParcel writes. canParticipate, declared further down, is the first
     * of the four flag bytes.
     */
    protected Event(Parcel in) {
        id = in.readString();
        title = in.readString();
        location = in.readString();
        distance = in.readFloat();
        description = in.readString();
        posterUrl = in.readString();
        rsvpStatus = in.readString();
        privacy = in.readString();
        type = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        themeId = in.readString();
        uniqueUrl = in.readString();
        commentsCount = in.readInt();
        goingCount = in.readInt();
        pollsLeftToAnswer = in.readInt();
        percentageMatchInTopic = in.readFloat();
        canParticipate = in.readByte() != 0;
        isExpired = in.readByte() != 0;
        isOnline = in.readByte() != 0;
        isFollowing = in.readByte() != 0;

        lat = in.readDouble();
        lng = in.readDouble();

        // Each nested type's class loader is passed so readParcelable can find that class's
        // CREATOR. A college written as null comes back as null.
        topic = in.readParcelable(Topic.class.getClassLoader());
        host = in.readParcelable(User.class.getClassLoader());
        college = in.readParcelable(College.class.getClassLoader());

    }
    /**
     * super() here runs Object's constructor; all state comes from bindJsonData.
     */
    public Event(JsonObject jsonObject) {
        super();
        bindJsonData(jsonObject);
    }

    public Event() {

    }
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Declared after CREATOR but read and written together with the other flags. A field's
     * position in the source has no effect on the Parcel order.
     */
    public boolean canParticipate;


    @Override
    public void bindJsonData(JsonObject json) {

        // Several key names differ from the fields: "image" goes to posterUrl, "comments" to
        // commentsCount, "attending" to goingCount, "need_to_answer" to pollsLeftToAnswer and
        // "long" to lng. Every key read here must be present with a primitive value, or the getAs
        // call throws.
        this.id = json.get("id").getAsString();
        this.title = json.get("title").getAsString();
        this.location = json.get("location").getAsString();
        this.distance = json.get("distance").getAsFloat();
        this.description = json.get("description").getAsString();
        this.posterUrl = json.get("image").getAsString();
        this.rsvpStatus = json.get("rsvp_status").getAsString();
        this.privacy =  json.get("privacy").getAsString();
        this.type = json.get("type").getAsString();
        this.startTime = json.get("start_time").getAsString();
        this.endTime = json.get("end_time").getAsString();
        this.themeId = json.get("theme_id").getAsString();
        this.uniqueUrl = json.get("unique_url").getAsString();
        this.commentsCount = json.get("comments").getAsInt();
        this.goingCount = json.get("attending").getAsInt();
        this.pollsLeftToAnswer = json.get("need_to_answer").getAsInt();
        this.percentageMatchInTopic = json.get("percentage_match_in_topic").getAsFloat();
        this.canParticipate = json.get("can_participate").getAsBoolean();
        this.isExpired = json.get("is_expired").getAsBoolean();
        this.isOnline = json.get("is_online").getAsBoolean();
        this.isFollowing = json.get("is_following").getAsBoolean();

        this.lat = json.get("lat").getAsDouble();
        this.lng = json.get("long").getAsDouble();

        // "topic" and "created_by" are required. getAsJsonObject casts the member, so a non-object
        // value throws a ClassCastException.
        this.topic = new Topic(json.getAsJsonObject("topic"));
        this.host = new User(json.getAsJsonObject("created_by"));

        // college is optional. When the key is absent or holds JSON null, isJsonObject is false
        // and the field keeps its current value, which is null on a fresh instance. writeToParcel
        // then writes a null Parcelable.
        if(json.has("college") && json.get("college").isJsonObject())
            this.college = new College(json.getAsJsonObject("college"));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeFloat(distance);
        dest.writeString(description);
        dest.writeString(posterUrl);
        dest.writeString(rsvpStatus);
        dest.writeString(privacy);
        dest.writeString(type);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(themeId);
        dest.writeString(uniqueUrl);
        dest.writeInt(commentsCount);
        dest.writeInt(goingCount);
        dest.writeInt(pollsLeftToAnswer);
        dest.writeFloat(percentageMatchInTopic);
        // Each boolean becomes one byte, 1 or 0, matching the readByte != 0 checks in the Parcel
        // constructor.
        dest.writeByte((byte) (canParticipate ? 1 : 0));
        dest.writeByte((byte) (isExpired ? 1 : 0));
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1 : 0));

        dest.writeDouble(lat);
        dest.writeDouble(lng);

        // Nested objects go last. writeParcelable records each object's class name before its
        // fields, so its CREATOR can rebuild it on read.
        dest.writeParcelable(topic, flags);
        dest.writeParcelable(host, flags);
        dest.writeParcelable(college, flags);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String id_ = " \tid = " + id;
        String title_ = " \ttitle = " + title;
        String location_ = " \tlocation = " +location;
        String lat_ = " \tlat = " +lat;
        String lng_ = " \tlng = " +lng;
        String distance_ = " \tdistance = " +distance;
        String description_ = " \tdescription = " +description;
        String type_ = " \ttype = " +type;

        String rsvp_ = " \trsvp = " +rsvpStatus;
        String pollsLeft_ = " \tpollsLeft = " +pollsLeftToAnswer;
        String comments_ = " \tcomments = " +commentsCount;
        String going_ = " \tgoing = " +goingCount;
        String poster_ = " \tposterUrl = " +posterUrl;
        String privacy_ = " \tprivacy = " +privacy;
        String startTime_ = " \tstartTime = " +startTime;
        String endTime_ = " \tendtime = " +endTime;

        String themeId_ = " \tthemeId = " +themeId;
        String eventUrl_ = " \teventUrl = " +uniqueUrl;
        String canParticipate_ = " \tcanParticipate = " +canParticipate;
        String isExpired_ = " \tisExpired = " +isExpired;
        String isOnline_ = " \n isOnline = " +isOnline;
        String isFollowing_ = " \n isFollowing = " +isFollowing;

        // topic and host are dereferenced directly, while college is concatenated, so a null
        // college prints as "null".
        String topic_ = " \ntopic = "+topic.toString();
        String host_ = " \nhost = "+host.toString();
        String college_ = " \ncollege = "+college;


        return sb.append("eventModel : ")
                .append(id_)
                .append(title_)
                .append(location_)
                .append(lat_)
                .append(lng_)
                .append(distance_)
                .append(description_)
                .append(type_)
                .append(rsvp_)
                .append(pollsLeft_)
                .append(comments_)
                .append(going_)
                .append(poster_)
                .append(privacy_)
                .append(startTime_)
                .append(endTime_)
                .append(themeId_)
                .append(eventUrl_)
                .append(canParticipate_)
                .append(isExpired_)
                .append(isOnline_)
                .append(isFollowing_)
                .append(topic_)
                .append(host_)
                .append(college_)
                .toString();

    }


}
