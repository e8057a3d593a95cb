/*
 * Describes one selectable language as read from JSON by Gson. Each @Expose field is filled from
 * the snake_case key named in its @SerializedName, so "language_code" fills languageCode.
 * isSelected has no annotations, so a Gson set to honour only @Expose neither reads nor writes it,
 * and it stays false until setSelected changes it.
 */
package com.fenroza.app;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
public class LanguageModel {

    @Expose
    @SerializedName(value = "native_text")
    private String nativeText;

    @Expose
    @SerializedName(value = "image")
    private String image;

    @Expose
    @SerializedName(value = "text_direction")
    private String textDirection;

    @Expose
    @SerializedName(value = "english_text")
    private String englishText;

    /**
     * A primitive int, so it is 0 when the key is absent.
     */
    @Expose
    @SerializedName(value = "order")
    private int order;

    @Expose
    @SerializedName(value = "language_code")
    private String languageCode;

    /**
     * Kept as text, not as a number.
     */
    @Expose
    @SerializedName(value = "users_count")
    private String usersCount;

    /**
     * Boxed, so setSelected(null) makes getSelected return null.
     */
    private Boolean isSelected = false;

    public String getNativeText() {
        return nativeText;
    }

    public void setNativeText(String nativeText) {
        this.nativeText = nativeText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(String textDirection) {
        this.textDirection = textDirection;
    }

    public String getEnglishText() {
        return englishText;
    }

    public void setEnglishText(String englishText) {
        this.englishText = englishText;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(String usersCount) {
        this.usersCount = usersCount;
    }
}
