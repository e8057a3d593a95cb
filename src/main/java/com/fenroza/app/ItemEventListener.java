/*
 * Callbacks keyed by item position: a view click, loaded JSON item data, and a selection.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.view.View;

public interface ItemEventListener {

    void onViewClicked(View view, int position);

    void onItemLoaded(int position, JsonObject itemData);

    void onPositionSelected(int position);
}
