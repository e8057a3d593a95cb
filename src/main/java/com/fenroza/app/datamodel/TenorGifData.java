/*
 * Holds a GIF result's id and three rendition URLs taken from a Gson JsonObject; bindJsonData is
 * the only method that fills fields, and no method in this class assigns searchQuery.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.os.Parcel;
import android.os.Parcelable;


public class TenorGifData implements Parcelable {
    public String id;
    public String gifUrl;
    public String tinygifUrl;
    public String nanogiflUrl;
    public String searchQuery;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String str = "id  = " + id;
        String ngif = "gif = " + gifUrl;
        String smallgif = "tinygif = " + tinygifUrl;
        String nanogif = "nanogif = " + nanogiflUrl;
        String totalData = "tenorGif - " + str + ngif + smallgif + nanogif;
        return totalData;
    }

    /**
     * Requires id and a media array; the URLs come from the first media entry's gif, tinygif and
     * nanogif objects, and an empty array leaves them unchanged.
     */
    public void bindJsonData(JsonObject jsonObject) {
        id = jsonObject.get("id").getAsString();
        JsonArray mediaArray = jsonObject.getAsJsonArray("media");
        if (mediaArray.size() > 0) {
            gifUrl = mediaArray.get(0).getAsJsonObject().getAsJsonObject("gif").get("url").getAsString();
            tinygifUrl = mediaArray.get(0).getAsJsonObject().getAsJsonObject("tinygif").get("url").getAsString();
            nanogiflUrl = mediaArray.get(0).getAsJsonObject().getAsJsonObject("nanogif").get("url").getAsString();
        }
    }
}
