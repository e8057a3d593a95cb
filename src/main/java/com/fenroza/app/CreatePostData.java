package com.fenroza.app;

/**
 * The post that the upload service is creating, as the feed shows it while its images upload:
 * title, text, topic, how many images and the first image's path. Kept as JSON in the
 * preferences (KEY_CREATE_POST_DETAILS) under "create_post_data".
 */
public class CreatePostData {
    private String postTitle;
    private String postDescription;
    private int totalImage;
    private String selectedTopicID;
    private String imagePath;
    private boolean uploading;

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public int getTotalImage() {
        return totalImage;
    }

    public void setTotalImage(int totalImage) {
        this.totalImage = totalImage;
    }

    public String getSelectedTopicID() {
        return selectedTopicID;
    }

    public void setSelectedTopicID(String selectedTopicID) {
        this.selectedTopicID = selectedTopicID;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
