/*
 * Holds one feed post parsed from a Gson JsonObject, whose identity is its id. The JsonObject
 * constructor hands the object to bindJsonObject, which fills both the private fields behind the
 * getters and several public fields read directly. Field initializers such as dominantColor,
 * meetupName and the share counts run before any constructor body, even those declared further
 * down, so they act as defaults wherever bindJsonObject skips a key. The String constructor sets
 * only id, which is enough for equals and hashCode.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.fenroza.app.datamodel.User;

public final class FeedPost {

    public FeedPost(String id) {
        this.id = id;
    }

    public FeedPost() {
    }

    public final String getMeetupId() {
        return meetupId;
    }

    private String meetupId;


    /**
     * A post with a null id equals only itself; otherwise the ids decide, in line with hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!( obj instanceof FeedPost )) {
            return false;
        }
        FeedPost homeFeedModel = (FeedPost) obj;
        return id != null && id.equals(homeFeedModel.id);
    }

    @Override
    public final int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    private User user;
    private String id;
    private String createdTime;
    private String image;
    private String storyCaption;
    private int totalViews;
    public String videoUrl;
    private String userDp;
    private int totalComments;
    public String type = "";
    public String uuid = "";
    public boolean isMediaUri = false;
    public boolean isVideo = false;
    private String uniqueUrl = "";
    private String createdUserName;
    /**
     * Boxed, so getTotalLikes turns the null left by the String or no-argument constructor into 0.
     */
    private Integer totalLikes;
    public boolean likedByUser = false;
    /**
     * Stay 0 when image_height or image_width is absent.
     */
    public float imageHeight;
    public float imageWidth;
    public String timeStamp;
    /**
     * Stay 0 unless the share, fb_shares or num_downloads key is present.
     */
    public Integer shareCount = 0;
    public Integer facebookShareCount = 0;
    public Integer numDownloads = 0;
    public boolean fetchMoreImages;

    public final String getId() {
        return id;
    }

    public FeedPost(JsonObject json) {
        bindJsonObject(json);
    }

    /**
     * Keys read without a json.has check are always read. Keys behind a json.has check leave the field
     * default when the check fails: counts stay 0, dominantColor stays "#FFFFFF", meetupName stays
     * "". The timestamp key fills both createdTime and timeStamp.
     */
    private void bindJsonObject(JsonObject json) {
        // Gson's get returns null for an absent key. A missing image, num_likes, text, views,
        // timestamp, id, liked_by_user or unique_url therefore makes the call throw and the
        // constructor fail.
        this.image = json.get("image").getAsString();

        this.totalLikes = json.get("num_likes").getAsInt();
        if (json.has("created_by")) {
            // Inside created_by, username and profile_picture are required in the same way. user,
            // createdUserName and userDp stay null when created_by is absent.
            JsonObject userJsonObject = json.get("created_by").getAsJsonObject();
            User user = new User(userJsonObject);
            this.user = user;
            this.createdUserName = userJsonObject.get("username").getAsString();
            this.userDp = userJsonObject.get("profile_picture").getAsString();
        }
        this.storyCaption = json.get("text").getAsString();
        this.totalViews = json.get("views").getAsInt();
        this.createdTime = json.get("timestamp").getAsString();
        this.id = json.get("id").getAsString();
        this.likedByUser = json.get("liked_by_user").getAsBoolean();
        if (json.has("meetup_title")) {
            this.meetupName = json.get("meetup_title").getAsString();
        }
        this.uniqueUrl = json.get("unique_url").getAsString();

        if (json.has("share")) {
            shareCount = json.getAsJsonPrimitive("share").getAsInt();
        }
        if (json.has("fb_shares")) {
            facebookShareCount = json.getAsJsonPrimitive("fb_shares").getAsInt();
        }

        if (json.has("num_downloads")) {
            numDownloads = json.getAsJsonPrimitive("num_downloads").getAsInt();
        }

        if (json.has("timestamp")) {
            timeStamp = json.getAsJsonPrimitive("timestamp").getAsString();
        }
        if (json.has("image_height")) {
            imageHeight = json.getAsJsonPrimitive("image_height").getAsFloat();
        }
        if (json.has("image_width")) {
            imageWidth = json.getAsJsonPrimitive("image_width").getAsFloat();
        }
        if (json.has("is_video")) {
            isVideo = json.getAsJsonPrimitive("is_video").getAsBoolean();
        }
        if (json.has("video")) {
            videoUrl = json.getAsJsonPrimitive("video").getAsString();
        }
        if (json.has("dominant_color")) {
            dominantColor = json.getAsJsonPrimitive("dominant_color").getAsString();
        }
        if (json.has("uuid")) {
            uuid = json.getAsJsonPrimitive("uuid").getAsString();
        }

        if (json.has("meetup_id")) {
            meetupId = json.getAsJsonPrimitive("meetup_id").getAsString();
        }

        if (json.has("num_comments")) {
            numComments = json.getAsJsonPrimitive("num_comments").getAsInt();
        }

    }

    public final Integer getNumComments() {
        return numComments;
    }

    public final void setNumComments(Integer numComments) {
        this.numComments = numComments;
    }

    /**
     * Has no initializer, so getNumComments returns null rather than 0 when num_comments was
     * absent.
     */
    private Integer numComments;

    public String dominantColor = "#FFFFFF";

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final boolean isVideo() {
        return isVideo;
    }

    public final void setVideo(boolean video) {
        isVideo = video;
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final String getMeetupName() {
        return meetupName;
    }

    private String meetupName = "";

    public final User getUser() {
        return user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final String getStoryCaption() {
        return storyCaption;
    }

    public final void setStoryCaption(String storyCaption) {
        this.storyCaption = storyCaption;
    }

    public final String getCreatedTime() {
        return createdTime;
    }

    public final void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getCreatedUserName() {
        return createdUserName;
    }

    public final void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    /**
     * Maps a null totalLikes to 0 before unboxing.
     */
    public final int getTotalLikes() {
        return totalLikes == null ? 0 : totalLikes;
    }

    public final void setTotalLikes(Integer totalLikes) {
        this.totalLikes = totalLikes;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public final Integer getTotalViews() {
        return totalViews;
    }

    public final void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    public final String getUserDp() {
        return userDp;
    }

    public final void setUserDp(String userDp) {
        this.userDp = userDp;
    }

    public final String getUniqueUrl() {
        return uniqueUrl;
    }

    public final void setUniqueUrl(String uniqueUrl) {
        this.uniqueUrl = uniqueUrl;
    }

}
