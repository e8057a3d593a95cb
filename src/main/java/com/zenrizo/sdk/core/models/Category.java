package com.zenrizo.sdk.core.models;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable category holding a name, search terms and a cover image. Each field is filled from
 * the JSON key named in its annotation.
 */
public class Category implements Parcelable {

    @SerializedName(value = "category_name")
    private String category_name;
    @SerializedName(value = "search_terms")
    private List<String> search_terms = null;
    @SerializedName(value = "cover_image")
    private String cover_image;
    public final static Parcelable.Creator<Category> CREATOR = new Creator<Category>() {

        @SuppressWarnings({
            "unchecked"
        })
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return (new Category[size]);
        }

    }
    ;

    /**
     * Fields must be read in the order writeToParcel writes them. A null list written out comes
     * back here as an empty list.
     */
    protected Category(Parcel in) {
        this.category_name = ((String) in.readValue((String.class.getClassLoader())));
        this.search_terms = new ArrayList<String>();
        in.readList(this.search_terms, (String.class.getClassLoader()));
        this.cover_image = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * Leaves search_terms null.
     */
    public Category() {}

    /**
     * Keeps a reference to the given list, so later changes to it show through getSearchTerms().
     */
    public Category(String category_name, List<String> search_terms, String cover_image) {
        this.category_name = category_name;
        this.search_terms = search_terms;
        this.cover_image = cover_image;
    }

    public String getCategoryName() {
        return category_name;
    }

    public void setCategoryName(String category_name) {
        this.category_name = category_name;
    }

    public List<String> getSearchTerms() {
        return search_terms;
    }

    public void setSearchTerms(List<String> search_terms) {
        this.search_terms = search_terms;
    }

    public String getCoverImage() {
        return cover_image;
    }

    public void setCoverImage(String cover_image) {
        this.cover_image = cover_image;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(category_name);
        dest.writeList(search_terms);
        dest.writeValue(cover_image);
    }

    public int describeContents() {
        return 0;
    }

}
