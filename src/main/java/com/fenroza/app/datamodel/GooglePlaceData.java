/*
 * Holds one place from a places JSON response: name, vicinity, place id, icon, coordinates, type
 * list and the first photo's reference. setData reads an org.json object. The Parcel pair carries
 * every field except placeTypes, which stays an empty list after unparceling. hasPlacePhoto tells
 * callers whether a photo reference was found.
 */
package com.fenroza.app.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceData implements Parcelable {

    public List<String> placeTypes = new ArrayList<>();
    public String name;
    public String vicinity;
    public double latitude;
    public double longitude;
    public String placeId;
    public String icon;
    public String photoReference;

    public GooglePlaceData(Parcel parcel) {
        name = parcel.readString();
        vicinity = parcel.readString();
        placeId = parcel.readString();
        icon = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        photoReference = parcel.readString();

    }

    public GooglePlaceData(JSONObject json) throws
            JSONException {
        super();
        setData(json);
    }
    public static final Creator<GooglePlaceData> CREATOR = new Creator<GooglePlaceData>() {
        public GooglePlaceData createFromParcel(Parcel in) {
            return new GooglePlaceData(in);
        }

        public GooglePlaceData[] newArray(int size) {
            return new GooglePlaceData[size];
        }
    };
    @Override
    public String toString() {
        return "name = " + name + " vicinity = " + vicinity + " lat = " + latitude + " lng = " + longitude
                + " placeID = " + placeId + " \nicon = " + icon + "\nphoto =  " + photoReference + "\nplaceTypes = " + placeTypes.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(vicinity);
        parcel.writeString(placeId);
        parcel.writeString(icon);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(photoReference);
    }

    /**
     * org.json's isNull is true both for an absent key and for JSON null, so in either case these
     * four strings become "".
     */
    public void setData(JSONObject json) throws JSONException {
        placeId = !json.isNull("place_id") ? json.getString("place_id") : "";
        name = !json.isNull("name") ? json.getString("name") : "";
        vicinity = !json.isNull("vicinity") ? json.getString("vicinity") : "";
        icon = !json.isNull("icon") ? json.getString("icon") : "";

        // getJSONArray throws JSONException if "types" is absent or not an array. An empty array
        // adds one empty string, so placeTypes has at least one entry after this call. Entries are
        // appended to any already present, so calling setData twice accumulates types.
        JSONArray placeTypesArray = json.getJSONArray("types");
        if (placeTypesArray != null && placeTypesArray.length() > 0) {
            for (int i = 0; i < placeTypesArray.length(); i++) {
                placeTypes.add(placeTypesArray.getString(i));
            }
        } else {
            placeTypes.add("");
        }

        // Casts geometry and then location to JSONObject. lat uses getDouble, which throws when
        // the key is missing, while lng uses optDouble, which yields NaN instead.
        JSONObject location = (JSONObject) ((JSONObject) json
                .get("geometry")).get("location");
        latitude = location.getDouble("lat");
        longitude = location.optDouble("lng");
        // Only the first photo's reference is kept. isNull(0) is also true for an empty array, so
        // "photos":[] leaves photoReference null.
        if (!json.isNull("photos")) {
            JSONArray photos = json.getJSONArray("photos");
            if (!photos.isNull(0)) {
                JSONObject firstPhoto = photos.getJSONObject(0);
                photoReference = firstPhoto.getString("photo_reference");
            }
        }

    }

    /**
     * TextUtils.isEmpty treats null as empty too, so this returns false for both null and "".
     */
    public boolean hasPlacePhoto() {
        return photoReference != null && !TextUtils.isEmpty(photoReference);
    }

}
