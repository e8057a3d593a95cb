/*
 * Holds a sticker's name, image Uri and tag list, and lets it travel in a Parcel. CREATOR rebuilds
 * it through the Parcel constructor. The public constructor leaves timestamp at zero, so only the
 * Parcel path sets it.
 */
package com.fenroza.app.features.sticker.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {

    public String name;
    public Uri imageUri;
    public List<String> tags;
    /**
     * Package-private, but it is written and read with the other fields, so it survives
     * parcelling.
     */
    long timestamp;

    public Sticker(String name, Uri imageUri, List<String> tags) {
        this.name = name;
        this.tags = tags;
        this.imageUri = imageUri;
    }

    /**
     * Reads must follow the order used in writeToParcel: name, then tags, then timestamp, then imageUri.
     */
    public Sticker(Parcel parcel) {
        name = parcel.readString();
        tags = parcel.createStringArrayList();
        timestamp = parcel.readLong();
        imageUri = parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(tags);
        dest.writeLong(timestamp);
        // The Uri is written as a Parcelable, which is why the reading constructor supplies Uri's
        // class loader.
        dest.writeParcelable(imageUri, flags);
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }

        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }
    };
}
