/*
 * Represents one entry of a chat list, either a one-to-one chat or a meetup room. It is built from
 * a server JSON object by the JSONObject constructor, or field by field through setters. The
 * constructor stores the type before parsing last_message, so isMeetupSummary can send that object
 * into meetupMessage for meetup rows and into lastMessage for the rest. getDateTime reads the
 * timestamp of whichever of those two is present, and compareTo sorts on it. equals and hashCode
 * depend only on roomId, so hashed collections treat summaries of the same room as one entry.
 */
package com.fenroza.app;

import com.fenroza.app.datamodel.ChatUserModel;
import com.fenroza.app.datamodel.MeetupData;
import com.fenroza.app.datamodel.User;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSummary implements Comparable<ChatSummary> {

    /**
     * Compared with "MEETUP" by isMeetupSummary; setType may store null, which getType reports as
     * "".
     */
    String type = "";
    String meetupId;
    int activeUserCount;
    String title;
    String image = "";
    boolean isUserCreatedHashtag = false;
    boolean isSuggestedHashtagModel = false;
    boolean isLoading = false;

    /**
     * Both lists are created empty by the JSON constructor, even when their keys are absent, but
     * stay null after the no-argument constructor.
     */
    ArrayList<User> meetupUserArrayList;
    ArrayList<MeetupMessage> meetupMessageModels;

    /**
     * Filled only when partner_user_obj holds a non-null object.
     */
    ChatUserModel chatUser;

    /**
     * Set only for non-meetup summaries; getDateTime prefers it over meetupMessage when both are
     * set.
     */
    ChatMessage lastMessage;
    MeetupData meetupData;
    MeetupMessage meetupMessage;
    String createdAtTS = "";
    String updateAtTS = "";

    String id = "";
    String userId;
    String partnerUserId;
    /**
     * Sole input of equals and hashCode.
     */
    String roomId;
    int unreadCount;
    boolean blocked;
    boolean isTyping;
    String typingUserName = "";
    boolean isMuted;
    public static String MEETUP_HASHTAG = "MEETUP_HASHTAG";

    public static int TYPE_MEETUP = 0;

    public static int TYPE_MEETUP_HASHTAG = 1;

    boolean isWomenOnly;

    public boolean isSuggestedHashtagModel() {
        return isSuggestedHashtagModel;
    }

    public void setSuggestedHashtagModel(boolean suggestedHashtagModel) {
        isSuggestedHashtagModel = suggestedHashtagModel;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isWomenOnly() {
        return isWomenOnly;
    }

    public void setWomenOnly(boolean womenOnly) {
        isWomenOnly = womenOnly;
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

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public MeetupMessage getMeetupMessage() {
        return meetupMessage;
    }

    public void setMeetupMessage(MeetupMessage meetupMessage) {
        this.meetupMessage = meetupMessage;
    }

    public String getTypingUserName() {
        return typingUserName;
    }

    public void setTypingUserName(String typingUserName) {
        this.typingUserName = typingUserName;
    }

    public String getMeetupId() {
        return meetupId;
    }

    public void setMeetupId(String meetupId) {
        this.meetupId = meetupId;
    }

    public MeetupData getMeetupData() {
        return meetupData;
    }

    public void setMeetupData(MeetupData meetupData) {
        this.meetupData = meetupData;
    }

    public String getType() {
        if (type != null) {
            return type;
        }
        return "";
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parses createdAtTS of lastMessage, or of meetupMessage when lastMessage is null, and returns
     * null when neither is set.
     */
    public Date getDateTime() {
        if (lastMessage != null) {
            return TimeUtils.parseIsoDate(lastMessage.createdAtTS);
        } else if (meetupMessage != null) {
            return TimeUtils.parseIsoDate(meetupMessage.createdAtTS);
        }
        return null;
    }

    @Override
    public int compareTo(ChatSummary message) {
        if (message == null) {
            return -1;
        }
        Date theirs = message.getDateTime();
        Date mine = getDateTime();
        if (theirs == null) {
            return mine == null ? 0 : -1;
        } else if (mine == null) {
            return 1;
        }
        return theirs.compareTo(mine);
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isTyping() {
        return isTyping;
    }

    public void setTyping(boolean typing) {
        isTyping = typing;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public ChatUserModel getChatUser() {
        return chatUser;
    }

    public void setChatUser(ChatUserModel chatUser) {
        this.chatUser = chatUser;
    }

    /**
     * Leaves roomId, both lists and both messages null and type as "", so getDateTime returns null
     * and isMeetupSummary returns false until setters run.
     */
    public ChatSummary() {
    }

    /**
     * Each key is read only when present, so a missing key leaves "", 0 or false. A JSONException
     * is printed and stops the parse, which leaves the later fields at their initial values and
     * may leave the lists null.
     */
    public ChatSummary(JSONObject json) {
        try {
            id = json.has("_id") ? json.getString("_id") : "";
            userId = json.has("user_id") ? json.getString("user_id") : "";
            partnerUserId = json.has("partner_user_id") ? json.getString("partner_user_id") : "";
            roomId = json.has("room_id") ? json.getString("room_id") : "";
            unreadCount = json.has("unread_messages") ? json.getInt("unread_messages") : 0;
            blocked = json.has("blocked") && json.getBoolean("blocked");
            isMuted = json.has("muted") && json.getBoolean("muted");
            isWomenOnly = json.has("is_women_only") && json.getBoolean("is_women_only");
            // Must run before the last_message branch below, which calls isMeetupSummary.
            type = json.has("type") ? json.getString("type") : "";
            meetupId = json.has("meetup_id") ? json.getString("meetup_id") : "";
            new StringBuilder("MessageSummaryModel: called").append(meetupId);
            createdAtTS = json.has("createdAt") ? json.getString("createdAt") : "";
            updateAtTS = json.has("updatedAt") ? json.getString("updatedAt") : "";
            title = json.has("title") ? json.getString("title") : "";
            activeUserCount = json.has("num_active_user") ? json.getInt("num_active_user") : 0;
            image = json.has("image") ? json.getString("image") : "";

            meetupUserArrayList = new ArrayList<>();
            if (json.has("users")) {
                JSONArray usersArray = json.getJSONArray("users");
                for (int i = 0; i < usersArray.length(); i++) {
                    User user = new User(usersArray.getJSONObject(i));
                    meetupUserArrayList.add(user);
                }
            }

            meetupMessageModels = new ArrayList<>();
            if (json.has("last_messages")) {
                JSONArray messagesArray = json.getJSONArray("last_messages");
                for (int i = 0; i < messagesArray.length(); i++) {
                    // Keeps at most the first 15 entries, indices 0 to 14; later ones are never
                    // parsed.
                    if (i == 15) {
                        break;
                    }
                    MeetupMessage message = new MeetupMessage(messagesArray.getJSONObject(i));
                    meetupMessageModels.add(message);
                }
            }

            // has alone accepts an explicit JSON null, on which getJSONObject would throw, so
            // isNull is checked as well.
            if (json.has("meetup_obj") && !json.isNull("meetup_obj")) {
                JSONObject meetupObjJson = json.getJSONObject("meetup_obj");
                this.meetupData = new MeetupData(meetupObjJson);
            }
            if (json.has("partner_user_obj") && !json.isNull("partner_user_obj")) {
                JSONObject partnerUserJson = json.getJSONObject("partner_user_obj");
                this.chatUser = new ChatUserModel(partnerUserJson);
            }
            if (json.has("last_message") && !json.isNull("last_message")) {
                JSONObject lastMsgJson = json.getJSONObject("last_message");
                // A "MEETUP" row stores the message as a MeetupMessage; any other type stores it
                // as a ChatMessage.
                if (isMeetupSummary()) {
                    this.meetupMessage = new MeetupMessage(lastMsgJson);
                } else {
                    this.lastMessage = new ChatMessage(lastMsgJson);
                }
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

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

    public String getPartnerUserId() {
        return partnerUserId;
    }

    public void setPartnerUserId(String partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isMeetupSummary() {
        // Only the exact string "MEETUP" counts, so "MEETUP_HASHTAG" and every other type give
        // false.
        return type != null && "MEETUP".equals(type);
    }

    public ArrayList<MeetupMessage> getMeetupMessageModels() {
        return meetupMessageModels;
    }

    public ArrayList<User> getMeetupUserArrayList() {
        return meetupUserArrayList;
    }

    /**
     * Returns the same list object as getMeetupUserArrayList.
     */
    public ArrayList<User> getUserModels() {
        return meetupUserArrayList;
    }

    public void setMeetupUserArrayList(ArrayList<User> meetupUserArrayList) {
        this.meetupUserArrayList = meetupUserArrayList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActiveUserCount() {
        return activeUserCount;
    }

    public void setActiveUserCount(int activeUserCount) {
        this.activeUserCount = activeUserCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isUserCreatedHashtag() {
        return isUserCreatedHashtag;
    }

    public void setUserCreatedHashtag(boolean userCreatedHashtag) {
        this.isUserCreatedHashtag = userCreatedHashtag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!( obj instanceof ChatSummary )) {
            return false;
        }
        ChatSummary summaryModel = (ChatSummary) obj;
        if (roomId != null && summaryModel.roomId != null) {
            return this.roomId.equals(summaryModel.roomId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return roomId != null ? roomId.hashCode() : 0;
    }

    public boolean isMeetupApproved() {
        // True only for a "MEETUP" row with meetupData whose request status equals
        // MembershipStatus.APPROVED.value. equals is called on the constant, so a null status
        // gives false.
        if (isMeetupSummary() && null != getMeetupData()) {
            String status = getMeetupData().getMeetupRequestStatus();
            if (MembershipStatus.APPROVED.value.equals(status)) {
                return true;
            }
        }
        return false;
    }
}
