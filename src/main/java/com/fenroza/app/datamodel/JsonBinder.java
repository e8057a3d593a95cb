/*
 * Parcelable models that can also fill their fields from a Gson JsonObject.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcelable;


public interface JsonBinder extends Parcelable {
    public void bindJsonData(JsonObject json);
}
