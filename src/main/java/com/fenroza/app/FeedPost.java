package com.fenroza.app;

import com.google.gson.JsonObject;
import com.fenroza.app.datamodel.User;

/**
 * Feed post model. Equality uses only id.
 */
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


    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!( obj instanceof FeedPost )) {
            return false;
        }
        FeedPost homeFeedModel = (FeedPost) obj;
        return id.equals(homeFeedModel.id);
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
    private Integer totalLikes;
    public boolean likedByUser = false;
    public float imageHeight;
    public float imageWidth;
    public String timeStamp;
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
     * Keys read without a json.b check are always read. Keys behind a json.b check leave the field
     * default when the check fails: counts stay 0, dominantColor stays "#FFFFFF", meetupName stays
     * "". The timestamp key fills both createdTime and timeStamp.
     */
    private void bindJsonObject(JsonObject json) {
        this.image = json.c("image").c();

        this.totalLikes = json.c("num_likes").g();
        // Without created_by, user, createdUserName and userDp stay null.
        if (json.b("created_by")) {
            JsonObject userJsonObject = json.c("created_by").i();
            User user = new User(userJsonObject);
            this.user = user;
            this.createdUserName = userJsonObject.c("username").c();
            this.userDp = userJsonObject.c("profile_picture").c();
        }
        this.storyCaption = json.c("text").c();
        this.totalViews = json.c("views").g();
        this.createdTime = json.c("timestamp").c();
        this.id = json.c("id").c();
        this.likedByUser = json.c("liked_by_user").h();
        if (json.b("meetup_title")) {
            this.meetupName = json.c("meetup_title").c();
        }
        this.uniqueUrl = json.c("unique_url").c();

        if (json.b("share")) {
            shareCount = json.d("share").g();
        }
        if (json.b("fb_shares")) {
            facebookShareCount = json.d("fb_shares").g();
        }

        if (json.b("num_downloads")) {
            numDownloads = json.d("num_downloads").g();
        }

        if (json.b("timestamp")) {
            timeStamp = json.d("timestamp").c();
        }
        if (json.b("image_height")) {
            imageHeight = json.d("image_height").e();
        }
        if (json.b("image_width")) {
            imageWidth = json.d("image_width").e();
        }
        if (json.b("is_video")) {
            isVideo = json.d("is_video").h();
        }
        if (json.b("video")) {
            videoUrl = json.d("video").c();
        }
        if (json.b("dominant_color")) {
            dominantColor = json.d("dominant_color").c();
        }
        if (json.b("uuid")) {
            uuid = json.d("uuid").c();
        }

        if (json.b("meetup_id")) {
            meetupId = json.d("meetup_id").c();
        }

        if (json.b("num_comments")) {
            // When this is skipped, numComments stays null, and callers of getNumComments get
            // null.
            numComments = json.d("num_comments").g();
        }

    }

    public final Integer getNumComments() {
        return numComments;
    }

    public final void setNumComments(Integer numComments) {
        this.numComments = numComments;
    }

    private Integer numComments;

    /**
     * Field initializers run before the constructor body whatever their position in the file, so
     * this default is in place before bindJsonObject can override it.
     */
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

    /**
     * Starts as "", so getMeetupName does not return null when meetup_title is absent.
     */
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

    public final int getTotalLikes() {
        return totalLikes;
    }

    public final void setTotalLikes(Integer totalLikes) {
        this.totalLikes = totalLikes;
    }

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
