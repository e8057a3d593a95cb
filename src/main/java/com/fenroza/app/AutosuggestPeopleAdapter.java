/*
 * Feeds a list of people, held as JSON objects in a shared array, into AutosuggestPersonView rows.
 * getView reads first_name, last_name, id and profile_picture from each object and writes the
 * name, id and picture into a row, reusing the recycled row when the list passes one.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class AutosuggestPeopleAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Public and read on every call, so replacing or changing the array changes what getCount and
     * getView return on their next call.
     */
    public JsonArray people;

    public AutosuggestPeopleAdapter(Context context, JsonArray people)
    {
        this.context = context;
        this.people = people;
    }

    @Override
    public final int getCount()
    {
        return people.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return (JsonObject)people.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        JsonObject person = (JsonObject)getItem(position);
        // An object without "id" gets id 0, so several such people share that id.
        if(person != null && person.has("id"))
            return person.getAsJsonPrimitive("id").getAsLong();
        else
            return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        JsonObject person = (JsonObject)getItem(position);
        AutosuggestPersonView personView;
        if(view != null)
            personView = (AutosuggestPersonView)view;
        else
            personView = new AutosuggestPersonView(context);
        String firstName = person.getAsJsonPrimitive("first_name").getAsString();
        String lastName = person.getAsJsonPrimitive("last_name").getAsString();
        // The row keeps the id as a string and reads it when tapped, so each rebind must overwrite
        // it.
        personView.userId = person.getAsJsonPrimitive("id").getAsString();
        String profilePicture = person.getAsJsonPrimitive("profile_picture").getAsString();
        personView.userNameText.setText(firstName + " " + lastName);
        ImageUtils.loadUrlSafe(personView.getContext(), profilePicture, personView.userPicture);
        return personView;
    }
}
