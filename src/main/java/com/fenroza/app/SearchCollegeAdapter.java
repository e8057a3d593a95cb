/*
 * Adapter that lists colleges from a JSON array, where each item is an object with id, name, city
 * and status. Each row shows the name with the city added when there is one. Tapping the row
 * stores the college in AppPrefs and finishes the hosting activity, so the context must be an
 * Activity.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class SearchCollegeAdapter extends BaseAdapter {

    private Context context;

    public JsonArray items;

    public SearchCollegeAdapter(Context context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        // Reads "id" as a long, which throws if the id is not numeric.
        return ((JsonObject)this.getItem(position)).getAsJsonPrimitive("id").getAsLong();
    }

    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses a recycled row's ViewHolder from its tag and inflates a new row only when none is
     * given. The click listener is replaced on every bind, so it always carries the current item's
     * values.
     */
    public final View getView(int position, View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cardview_search_college, null);
            viewHolder = new ViewHolder();
            viewHolder.rowLayout = view.findViewById(R.id.search_college_layout);
            viewHolder.textView = (TextView)view.findViewById(R.id.search_college_text);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }
        final JsonObject jsonObject = (JsonObject)this.getItem(position);
        final String id = jsonObject.getAsJsonPrimitive("id").getAsString();
        final String name = jsonObject.getAsJsonPrimitive("name").getAsString();
        final String city = jsonObject.getAsJsonPrimitive("city").getAsString();
        final String status = jsonObject.getAsJsonPrimitive("status").getAsString();
        String s = name;
        // A non-empty city is appended after a comma, so name "North" with city "Lake" shows
        // "North, Lake", and an empty city shows just "North".
        if (city.length() > 0) {
            s = name + ", " + city;
        }
        viewHolder.textView.setText(s);
        // Picking a college stores it and closes the search screen
        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                AppPrefs.editor.putString("college_id", id);
                AppPrefs.editor.putString("college_name", name);
                AppPrefs.editor.putString("college_status", status);
                // commit writes the three values synchronously before the screen is finished.
                AppPrefs.editor.commit();
                ((Activity) context).finish();
            }
        });
        // The row's outer view is disabled and has no listener. Selection goes only through
        // rowLayout.
        view.setEnabled(false);
        view.setOnClickListener(null);
        view.setTag(viewHolder);
        return view;
    }

    final class ViewHolder {
        View rowLayout;
        TextView textView;
    }
}
