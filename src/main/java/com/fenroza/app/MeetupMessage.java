/*
 * Holds one chat message of a meetup room. It is built either from a server JSON object, which may
 * nest a reply message and a post, or by createNewMessage for a message the local user is sending.
 * The JSON constructor recurses into reply_message_obj and converts any post from org.json to Gson
 * so that PostData can read it. Identity rests on the id string. getUserNameColor maps the numeric
 * sender id onto a fixed palette of colors.
 */
package com.fenroza.app;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.fenroza.app.datamodel.PostData;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeetupMessage {

    /**
     * 22 colors, indexed by getUserNameColor with the sender id modulo the array length.
     */
    private static String[] USERNAME_COLORS_LIST = {"#7c8c9c", "#b63ac2", "#94c42d", "#ff6c13", "#906f68", "#57a07d", "#0a92df", "#c48e5b",
            "#f19f46", "#f55a86", "#af63e4", "#dd6b47", "#2ac0a6", "#aa5940", "#b7ad15", "#6f544c", "#4b82b7", "#35a5a4", "#e3403f", "#1fac40",
            "#852a1f", "#15abcb"};

    String id = "";
    String uuid = "";
    String text = "";
    String topicReply = "";
    String type = "";
    String fromUserId = "";
    String fromUserFirstName = "";
    String fromUserProfilePic = "";
    String roomId = "";
    String createdAtTS = "";
    String updateAtTS = "";
    /**
     * Set by neither constructor; it starts as JoinRequestStatus.BLANK.value and changes only
     * through setChatStatus or direct field access.
     */
    public String chatStatus = JoinRequestStatus.BLANK.value;
    String mediaUri = "";
    PostData postData = null;

    public final String getChatStatus() {
        return chatStatus;
    }

    public final void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public final String getMediaUri() {
        return mediaUri;
    }

    public final void setMediaUri(String mediaUri) {
        this.mediaUri = mediaUri;
    }

    /**
     * Builds an outgoing message. message, from_user_id, room_id, uuid and mediaUri are required,
     * and getString throws JSONException when one is missing. Sender name and picture come from
     * AppPrefs, and both timestamps are the current time. On an exception the trace is printed and
     * the partly filled model is still returned; a missing mediaUri, for example, leaves
     * topicReply unset. id stays "".
     */
    public static MeetupMessage createNewMessage(JSONObject json) {
        MeetupMessage model = new MeetupMessage();
        try {
            model.text = json.getString("message");
            model.fromUserId = json.getString("from_user_id");
            model.fromUserFirstName = AppPrefs.getFirstName();
            model.fromUserProfilePic = AppPrefs.getProfilePicture();
            model.roomId = json.getString("room_id");
            model.uuid = json.getString("uuid");
            model.createdAtTS = TimeUtils.currentTimestampIso();
            model.updateAtTS = TimeUtils.currentTimestampIso();
            model.mediaUri = json.getString("mediaUri");
            model.setMediaUri(model.mediaUri);

            // The only optional key here, checked with has unlike the keys above.
            if (json.has("topic_reply"))
                model.topicReply = json.getString("topic_reply");


        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * All four flags start false and are set from JSON only by the JSONObject constructor.
     */
    boolean isHidden;
    boolean isSystemGenerated;
    boolean isDeleted;
    boolean isRemoved;

    /**
     * Built by the JSON constructor from reply_message_obj; null when that key is absent or JSON
     * null.
     */
    MeetupMessage replyMessage;

    public final MeetupMessage getReplyMessage() {
        return replyMessage;
    }

    public final void setReplyMessage(MeetupMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    public final boolean isModerator() {
        return isModerator;
    }

    public final void setModerator(boolean moderator) {
        isModerator = moderator;
    }

    boolean isModerator;

    public final String getTopicReply() {
        return topicReply;
    }

    public final PostData getPostData() {
        return postData;
    }

    public final void setTopicReply(String topicReply) {
        this.topicReply = topicReply;
    }

    public final boolean isRemoved() {
        return isRemoved;
    }

    public final void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MeetupMessage)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        return this.getId().equals(( (MeetupMessage) obj ).getId());
    }

    @Override
    public final int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

    public final boolean isDeleted() {
        return isDeleted;
    }

    public final void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Never read from JSON; only setSelected changes it.
     */
    boolean isSelected;

    /**
     * A null json returns at once and leaves every field at its initializer. Scalar keys are
     * optional and fall back to "" or false. A JSONException is printed and leaves the remaining
     * fields at their defaults.
     */
    public MeetupMessage(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            id = json.has("_id") ? json.getString("_id") : "";
            uuid = json.has("uuid") ? json.getString("uuid") : "";
            text = json.has("text") ? json.getString("text") : "";
            topicReply = json.has("topic_reply") ? json.getString("topic_reply") : "";
            type = json.has("type") ? json.getString("type") : "";
            fromUserId = json.has("from_user_id") ? json.getString("from_user_id") : "";
            fromUserFirstName = json.has("from_user_first_name") ? json.getString("from_user_first_name") : "";
            fromUserProfilePic = json.has("from_user_profile_pic") ? json.getString("from_user_profile_pic") : "";
            roomId = json.has("room_id") ? json.getString("room_id") : "";
            isHidden = json.has("hidden") && json.getBoolean("hidden");
            isSystemGenerated = json.has("is_system_generated") && json.getBoolean("is_system_generated");
            createdAtTS = json.has("createdAt") ? json.getString("createdAt") : "";
            updateAtTS = json.has("updatedAt") ? json.getString("updatedAt") : "";
            isDeleted = json.has("is_deleted") && json.getBoolean("is_deleted");
            isRemoved = json.has("is_removed") && json.getBoolean("is_removed");
            isModerator = json.has("is_moderator") && json.getBoolean("is_moderator");

            JSONObject replyJSONObject = null;
            // org.json's isNull is true both for a missing key and for JSON null, so either one
            // skips the reply. The reply goes through this same constructor, so a reply of a reply
            // nests in turn.
            if (!json.isNull("reply_message_obj")) {
                replyJSONObject = json.getJSONObject("reply_message_obj");
                replyMessage = new MeetupMessage(replyJSONObject);
            }

            if (!json.isNull("post")) {
                // PostData takes a Gson JsonObject, so the org.json object is serialized to a
                // string and parsed again with Gson.
                String postJsonString = json.getJSONObject("post").toString();
                new JsonParser();
                JsonObject jsonObject = JsonParser.parseString(postJsonString).getAsJsonObject();
                postData = new PostData(jsonObject);
            }

            // replyJSONObject is non-null only when replyMessage was built above, so replyMessage
            // is set when its postData is assigned.
            if (replyJSONObject != null && !replyJSONObject.isNull("post")) {
                String postJsonString = replyJSONObject.getJSONObject("post").toString();
                new JsonParser();
                JsonObject jsonObject = JsonParser.parseString(postJsonString).getAsJsonObject();
                replyMessage.postData = new PostData(jsonObject);
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }


    public MeetupMessage() {
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFromUserId() {
        return fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final String getFromUserFirstName() {
        return fromUserFirstName;
    }

    public final void setFromUserFirstName(String fromUserFirstName) {
        this.fromUserFirstName = fromUserFirstName;
    }

    public final String getFromUserProfilePic() {
        return fromUserProfilePic;
    }

    public final void setFromUserProfilePic(String fromUserProfilePic) {
        this.fromUserProfilePic = fromUserProfilePic;
    }

    public final String getRoomId() {
        return roomId;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public final String getCreatedAtTS() {
        return createdAtTS;
    }

    public final void setCreatedAtTS(String createdAtTS) {
        this.createdAtTS = createdAtTS;
    }

    public final String getUpdateAtTS() {
        return updateAtTS;
    }

    public final void setUpdateAtTS(String updateAtTS) {
        this.updateAtTS = updateAtTS;
    }

    public final boolean isSystemGenerated() {
        return isSystemGenerated;
    }

    public final void setSystemGenerated(boolean systemGenerated) {
        isSystemGenerated = systemGenerated;
    }

    public final boolean isHidden() {
        return isHidden;
    }

    public final void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    public final void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * Parses fromUserId as a long, keeps the low 32 bits with intValue and takes the remainder by
     * 22: id "47" gives 47 % 22 = 3, the fourth color. A non-numeric id throws
     * NumberFormatException. A negative remainder, such as -5 from "-5", throws on the array
     * index. Both are caught and give the first color.
     */
    public final String getUserNameColor() {
        try {
            Long userId = Long.parseLong(getFromUserId());
            int index = userId.intValue();
            index = index % USERNAME_COLORS_LIST.length;
            return USERNAME_COLORS_LIST[index];
        } catch ( Exception e ) {
            return USERNAME_COLORS_LIST[0];
        }
    }
}
