/*
 * Extends the image picker library's Image with upload state and a per-instance key drawn from the
 * static counter currentImageKey. Images come from picker results via parseList, from search
 * results via parse, or from a saved-gallery JSON object. imageID and the upload-failed flag are
 * set later through setters.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageData extends Image {

    /**
     * Shared counter: each constructor that assigns a key takes its current value and then
     * increments it. For example, two picker images get keys 1 and 2 and the counter moves to 3.
     * The id/name/path, Parcel and BingImageData constructors leave imageKey at 1.
     */
    public static int currentImageKey = 1;
    private boolean isUploaded = false;
    private boolean isUploadFailed = false;

    private int imageKey = 1;
    private String imageID = "";
    private String image_url = "";


    public ImageData(long id, String name, String path) {
        super(id, name, path,"");
    }

    protected ImageData(Parcel in) {
        super(in);
    }

    public ImageData(Image image) {
        super(image.getId(), image.getName(), image.getPath(),"");
        imageKey = currentImageKey++;
    }

    public ImageData(BingImageData bingImageData) {
        super(0L,null,bingImageData.imageurl,"");
    }

    /**
     * The path comes from "image_url" unless that string is empty, in which case "path" is used.
     * "id" must hold a number readable as a long.
     */
    public ImageData(JsonObject jsonObject,boolean isSavedInGallery) {
        super(
                jsonObject.get("id").getAsLong(),
                null,
                jsonObject.get(jsonObject.get("image_url").getAsString().equals("") ? "path" : "image_url").getAsString(),
                ""
        );
        // A gallery-saved image starts out marked as already uploaded.
        if (isSavedInGallery) {
            isUploaded = true;
        }
        imageKey = currentImageKey++;
    }

    private String getImage_url() {
        return image_url;
    }

    private void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public int getImageKey() {
        return imageKey;
    }

    public void setImageKey(int imageKey) {
        this.imageKey = imageKey;
    }

    public boolean isUploadFailed() {
        return isUploadFailed;
    }

    public void setUploadFailed(boolean uploadFailed) {
        isUploadFailed = uploadFailed;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public static ArrayList<ImageData> parseList(List<Image> list) {
        ArrayList<ImageData> newImageList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            newImageList.add(new ImageData(list.get(i)));
        }
        return newImageList;
    }

    public static ImageData parse(BingImageData bingImage) {
        return new ImageData(bingImage);
    }
}
