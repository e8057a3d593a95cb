package com.fenroza.app.datamodel;

import android.os.Parcelable;

import com.fenroza.app.JsonObject;

/**
 * Parcelable model that can also fill its fields from the app's JsonObject.
 */
public interface JsonBinder extends Parcelable {
    public void bindJsonData(JsonObject json);
}
