/*
 * Holds one image search result: its id, full-size and thumbnail URLs, a query string and a
 * selection flag that callers flip with setSelected or toggleSelection. Only the id and the two
 * URLs are filled from JSON.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;
import android.os.Parcelable;


public class BingImageData implements Parcelable {

    public String id;
    public String imageurl;
    public String thumbnailUrl;
    public String searchQuery;
    public boolean isSelected = false;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;

    }

    public void toggleSelection() {
        isSelected = !isSelected;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String id_ = "id  = " + id;
        String imageurl_ = "url = " + imageurl;
        String thumbnailUrl_ = "thumbnail = " + thumbnailUrl;


        return sb.append("bingImage - ")
                .append(id_)
                .append(imageurl_)
                .append(thumbnailUrl_)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    /**
     * This is not an override here, since the class implements Parcelable rather than JsonBinder.
     * Callers construct with the implicit no-argument constructor and then call this to read
     * "imageId", "contentUrl" and "thumbnailUrl".
     */
    public void bindJsonData(JsonObject json) {
        this.id = json.get("imageId").getAsString();
        this.imageurl = json.get("contentUrl").getAsString();
        this.thumbnailUrl = json.get("thumbnailUrl").getAsString();

    }
}
