/* Stand-in for com.esafirm.imagepicker.model.Image (Android Image Picker, served by no registry): a picked image file. */
package com.esafirm.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    private final long id;
    private final String name;
    private final String path;
    private final String bucket;

    public Image(long id, String name, String path, String bucket) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.bucket = bucket;
    }

    protected Image(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(bucket);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
