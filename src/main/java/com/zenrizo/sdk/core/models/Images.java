package com.zenrizo.sdk.core.models;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrizo.sdk.network.models.Image;

/**
 * Parcelable set of renditions of one GIF. Each field comes from the JSON key in its annotation,
 * and any of them may be null.
 */
public class Images implements Parcelable {

    @SerializedName(value = "downsized")
    private Image downsized;
    @SerializedName(value = "fixed_width")
    private Image fixed_width;
    @SerializedName(value = "fixed_height")
    private Image fixed_height;
    @SerializedName(value = "original")
    private Image original;
    @SerializedName(value = "fixed_height_thumb")
    private Image fixed_height_thumb;
    @SerializedName(value = "size_400")
    private Image size_400;
    @SerializedName(value = "size_400_thumb")
    private Image size_400_thumb;
    @SerializedName(value = "webp_fixed_width")
    private Image webp_fixed_width;
    @SerializedName(value = "webp_fixed_height")
    private Image webp_fixed_height;
    @SerializedName(value = "webp_original")
    private Image webp_original;
    public final static Parcelable.Creator<Images> CREATOR = new Creator<Images>() {

        @SuppressWarnings({
            "unchecked"
        })
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        public Images[] newArray(int size) {
            return (new Images[size]);
        }

    }
    ;

    /**
     * Reads ten nested Images in exactly the order writeToParcel writes them. Swapping two lines
     * here or there silently moves a URL to the wrong rendition, and adding a field means adding
     * it at the same position in both places. A null rendition written out is read back as null.
     */
    protected Images(Parcel in) {
        this.downsized = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.fixed_width = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.fixed_height = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.original = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.fixed_height_thumb = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.size_400 = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.size_400_thumb = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.webp_fixed_width = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.webp_fixed_height = ((Image) in.readParcelable(Image.class.getClassLoader()));
        this.webp_original = ((Image) in.readParcelable(Image.class.getClassLoader()));
    }

    /**
     * All renditions start as null.
     */
    public Images() {}

    /**
     * Arguments follow the field declaration order, which is also the parcel order.
     */
    public Images(Image downsized, Image fixed_width, Image fixed_height, Image original, Image fixed_height_thumb, Image size_400, Image size_400_thumb, Image webp_fixed_width, Image webp_fixed_height, Image webp_original) {
        this.downsized = downsized;
        this.fixed_width = fixed_width;
        this.fixed_height = fixed_height;
        this.original = original;
        this.fixed_height_thumb = fixed_height_thumb;
        this.size_400 = size_400;
        this.size_400_thumb = size_400_thumb;
        this.webp_fixed_width = webp_fixed_width;
        this.webp_fixed_height = webp_fixed_height;
        this.webp_original = webp_original;
    }

    public Image getDownsized() {
        return downsized;
    }

    public void setDownsized(Image downsized) {
        this.downsized = downsized;
    }

    public Image getFixedWidth() {
        return fixed_width;
    }

    public void setFixedWidth(Image fixed_width) {
        this.fixed_width = fixed_width;
    }

    public Image getFixedHeight() {
        return fixed_height;
    }

    public void setFixedHeight(Image fixed_height) {
        this.fixed_height = fixed_height;
    }

    /**
     * MainActivity takes the full-size URL from this rendition, so it must be non-null for a GIF
     * to open.
     */
    public Image getOriginal() {
        return original;
    }

    public void setOriginal(Image original) {
        this.original = original;
    }

    public Image getFixedHeightThumb() {
        return fixed_height_thumb;
    }

    public void setFixedHeightThumb(Image fixed_height_thumb) {
        this.fixed_height_thumb = fixed_height_thumb;
    }

    public Image getSize400() {
        return size_400;
    }

    public void setSize400(Image size_400) {
        this.size_400 = size_400;
    }

    public Image getSize400Thumb() {
        return size_400_thumb;
    }

    public void setSize400Thumb(Image size_400_thumb) {
        this.size_400_thumb = size_400_thumb;
    }

    public Image getWebpFixedWidth() {
        return webp_fixed_width;
    }

    public void setWebpFixedWidth(Image webp_fixed_width) {
        this.webp_fixed_width = webp_fixed_width;
    }

    public Image getWebpFixedHeight() {
        return webp_fixed_height;
    }

    public void setWebpFixedHeight(Image webp_fixed_height) {
        this.webp_fixed_height = webp_fixed_height;
    }

    public Image getWebpOriginal() {
        return webp_original;
    }

    public void setWebpOriginal(Image webp_original) {
        this.webp_original = webp_original;
    }

    /**
     * The flags are passed on unchanged to each nested Image.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(downsized, flags);
        dest.writeParcelable(fixed_width, flags);
        dest.writeParcelable(fixed_height, flags);
        dest.writeParcelable(original, flags);
        dest.writeParcelable(fixed_height_thumb, flags);
        dest.writeParcelable(size_400, flags);
        dest.writeParcelable(size_400_thumb, flags);
        dest.writeParcelable(webp_fixed_width, flags);
        dest.writeParcelable(webp_fixed_height, flags);
        dest.writeParcelable(webp_original, flags);
    }

    public int describeContents() {
        return 0;
    }

}
