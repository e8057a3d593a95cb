/*
 * Carries one rendition's url and pixel size and lets it pass through an Android Parcel:
 * writeToParcel writes url, width and height, and CREATOR rebuilds an Image by handing the Parcel
 * to the protected constructor.
 */
package com.zenrizo.sdk.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of a GIF: its url and size in pixels.
 */
public class Image implements Parcelable {
    private String url;
    private int width;
    private int height;

    public static final Parcelable.Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Must read in the exact order writeToParcel writes, because swapping two reads would shift
     * every later value.
     */
    protected Image(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public Image() {}

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public int describeContents() {
        return 0;
    }
}
