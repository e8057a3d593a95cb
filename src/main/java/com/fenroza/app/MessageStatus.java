/*
 * A plain holder whose get and set pairs store and return values with no checks, so every field is
 * null or false until a caller sets it. The five status strings are shared constants only; no
 * field here records a status.
 */
package com.fenroza.app;

import com.google.gson.JsonArray;

/**
 * One message of a place or group conversation as the lists show it, and the delivery states a
 * chat message goes through.
 */
public class MessageStatus {
    public static final String SENT = "SENT";
    public static final String RECEIVED = "RECEIVED";
    public static final String DELIVERED = "DELIVERED";
    public static final String SEEN = "SEEN";
    public static final String ERROR = "ERROR";

    private String id;
    private String userId;
    private String name;
    private String userPic;
    private String message;
    private String timestampStr;
    private String type;
    /**
     * Mentions stay a raw JSON array and are not parsed into Mention objects, so readers must
     * parse each element themselves.
     */
    private JsonArray mentions;
    /**
     * Public with no accessor, and false unless a caller sets it.
     */
    public boolean isSystemMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestampStr() {
        return timestampStr;
    }

    public void setTimestampStr(String timestampStr) {
        this.timestampStr = timestampStr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonArray getMentions() {
        // Returns the stored array itself, so changes made through it show up in this message.
        return mentions;
    }

    public void setMentions(JsonArray mentions) {
        this.mentions = mentions;
    }
}
