/*
 * Holds one chat message and builds it from one of three sources. The map constructor reads keys
 * such as "message" and "userId", and uses the given id as both id and firebaseId. The JSON
 * constructor reads server field names, falls back to empty, false or 0 for missing keys, and
 * turns a nested "post" into PostData through Gson. createNewMessage builds a fresh message from a
 * presence payload and stamps it with the current time. Fields are package-private, so code in
 * this package can set them directly as the constructors do; other code uses the getters and
 * setters.
 */
package com.fenroza.app;

import com.google.gson.JsonParser;
import com.fenroza.app.datamodel.PostData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessage {

    /**
     * String fields start as empty strings, so a getter returns "" for anything no constructor or
     * setter filled in.
     */
    String id = "";
    String uuid = "";
    String firebaseId = "";
    boolean isSystemGenerated;
    boolean isHidden;
    String text = "";
    String fromUserId = "";
    String toUserId = "";
    String roomId = "";
    String status = "";
    int numRoses = 0;
    boolean isSelected;
    /**
     * Values that the type and status fields can hold.
     */
    public static String TYPE_ROSE = "ROSE_MESSAGE";
    public static String DELIVERED = "DELIVERED";
    public static String SEEN = "SEEN";
    public static String SENT = "SENT";
    public static String ERROR = "ERROR";

    String createdAtTS = "";
    String updateAtTS = "";
    PostData post  = null;
    String type = "";

    /**
     * Each key that is present must map to a non-null value, because toString is called on it.
     */
    public ChatMessage(String id, HashMap messageMap) {
        this.id = id;
        this.firebaseId = id;
        if (messageMap.containsKey("message")) {
            this.text = messageMap.get("message").toString();
        } else {
            this.text = "";
        }
        if (messageMap.containsKey("userId")) {
            this.fromUserId = messageMap.get("userId").toString();
        }
        if (messageMap.containsKey("status")) {
            this.status = messageMap.get("status").toString();
        } else {
            // A message with no status is treated as already seen, using MessageStatus.SEEN.
            this.status = MessageStatus.SEEN;
        }
        if (messageMap.containsKey("timestamp")) {
            // The timestamp is epoch milliseconds; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            Long tsLong = Long.parseLong(messageMap.get("timestamp").toString());
            Date netDate = (new Date(tsLong));
            // Gives ISO-8601 text with milliseconds, so timestamp 0 becomes
            // "1970-01-01T00:00:00.000Z".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // GMT makes the literal 'Z' in the pattern correct.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.createdAtTS = sdf.format(netDate);
        }
        if (messageMap.containsKey("is_system_generated")) {
            this.isSystemGenerated = Boolean.parseBoolean(messageMap.get("is_system_generated").toString());
        } else {
            this.isSystemGenerated = false;
        }

    }

    public ChatMessage() {}

    /**
     * Fields are assigned in order; if a present key has the wrong type, the JSONException is
     * caught below, so earlier fields keep their parsed values and later ones keep their defaults.
     */
    public ChatMessage(JSONObject jsonObject) {
        try {
            id = jsonObject.has("_id") ? jsonObject.getString("_id") : "";
            text = jsonObject.has("text") ? jsonObject.getString("text") : "";
            fromUserId = jsonObject.has("from_user_id") ? jsonObject.getString("from_user_id") : "";
            toUserId = jsonObject.has("to_user_id") ? jsonObject.getString("to_user_id") : "";
            roomId = jsonObject.has("room_id") ? jsonObject.getString("room_id") : "";
            status = jsonObject.has("status") ? jsonObject.getString("status") : "";
            // The && short-circuits, so getBoolean runs only when the key exists.
            isHidden = jsonObject.has("hidden") && jsonObject.getBoolean("hidden");
            isSystemGenerated = jsonObject.has("is_system_generated") && jsonObject.getBoolean("is_system_generated");
            createdAtTS = jsonObject.has("createdAt") ? jsonObject.getString("createdAt") : "";
            updateAtTS = jsonObject.has("updatedAt") ? jsonObject.getString("updatedAt") : "";
            uuid = jsonObject.has("uuid") ? jsonObject.getString("uuid") : "";
            firebaseId = jsonObject.has("firebase_id") ? jsonObject.getString("firebase_id") : "";
            isSelected = false;
            type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            numRoses = jsonObject.has("num_roses") ? jsonObject.getInt("num_roses") : 0;

            // The org.json object is re-serialised to text, parsed by Gson and wrapped in
            // ApiResponse, whose getAsJsonObject result feeds PostData.
            if (jsonObject.has("post")) {
                String _resultPostJson = jsonObject.getJSONObject("post").toString();
                new JsonParser();
                ApiResponse _resultPostJsonResponse = new ApiResponse(JsonParser.parseString(_resultPostJson));
                post = new PostData(_resultPostJsonResponse.getAsJsonObject());
            }

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * All six keys are required; the first missing one throws, and the caught exception leaves it
     * and every later field, including both timestamps, as "". id and firebaseId are never set
     * here.
     */
    public static ChatMessage createNewMessage(JSONObject messagePresenceJson) {
        ChatMessage message = new ChatMessage();
        try {
            message.text = messagePresenceJson.getString("message");
            message.fromUserId = messagePresenceJson.getString("from_user_id");
            message.toUserId = messagePresenceJson.getString("to_user_id");
            message.status = messagePresenceJson.getString("status");
            message.roomId = messagePresenceJson.getString("room_id");
            message.uuid = messagePresenceJson.getString("uuid");
            message.createdAtTS = TimeUtils.currentTimestampIso();
            message.updateAtTS = TimeUtils.currentTimestampIso();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public String getType() {
        // Returns "" instead of null.
        return type != null ? type : "";
    }

    public int getNumRoses() {
        return numRoses;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public PostData getPost() {
        return post;
    }

    public void setPost(PostData post) {
        this.post = post;
    }

    public String getCreatedAtTS() {
        return createdAtTS;
    }

    public void setCreatedAtTS(String createdAtTS) {
        this.createdAtTS = createdAtTS;
    }

    public String getUpdateAtTS() {
        return updateAtTS;
    }

    public void setUpdateAtTS(String updateAtTS) {
        this.updateAtTS = updateAtTS;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSystemGenerated() {
        return isSystemGenerated;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        isSystemGenerated = systemGenerated;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFromUserId() {
        return fromUserId.toString();
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection is a plain flag set or cleared by these two methods; it is false after every
     * constructor.
     */
    public void setSelected() {
        isSelected = true;
    }

    public void setUnSelected() {
        isSelected = false;
    }

    @Override
    public String toString() {
        // Debug text only; type, numRoses and post are left out.
        return ("\nChatMessageModel Data" +
                "\nid = " + id +
                "\nuuid = " + uuid +
                "\nfirebaseId = " + firebaseId +
                "\nisSystemGenerated = " + isSystemGenerated +
                "\nisHidden = " + isHidden +
                "\ntext = " + text +
                "\nfromUserId = " + fromUserId +
                "\ntoUserId = " + toUserId +
                "\nroomId = " + roomId + "}" +
                "\nstatus = " + status +
                "\ncreatedAtTS = " + createdAtTS +
                "\nupdateAtTS = " + updateAtTS);
    }

}
