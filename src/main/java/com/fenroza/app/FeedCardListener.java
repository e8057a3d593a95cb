/*
 * Callback interface through which feed cards report actions, position-tagged clicks, a chosen
 * meeting suggestion and a changed JSON item.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.view.View;

import com.fenroza.app.datamodel.SuggestionToMeet;

public interface FeedCardListener {
    void onCardAction();
    void onCardViewClicked(View view, int position);
    void onSuggestionSelected(SuggestionToMeet suggestToMeet);
    void onCardItemChanged(int position, JsonObject item);
}
