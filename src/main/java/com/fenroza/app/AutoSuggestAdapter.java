/*
 * Renders hashtag suggestions from a Gson JsonArray as list rows, showing each entry as a
 * lowercase "#tag" and highlighting the part that extends what the user has typed.
 * onCreateContentViewHolder builds an AutoSuggestItemView whose selection callback forwards to the
 * AutoSuggestListener, and onBindContentViewHolder fills that view's text. The typed text and the
 * array are shared by every bind. update replaces both but does not notify the list, so the caller
 * has to trigger the refresh.
 */
package com.fenroza.app;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public final class AutoSuggestAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Receives the row's displayed text when a suggestion is tapped; it is invoked from the
     * anonymous item view built in onCreateContentViewHolder.
     */
    AutoSuggestListener listener;
    private Context context;
    private JsonArray items;

    public String searchText = "";


    public AutoSuggestAdapter(Context context, String searchText, JsonArray items,
                              AutoSuggestListener listener) {
        this.context = context;
        this.searchText = searchText;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutoSuggestItemView itemView = (AutoSuggestItemView) holder.itemView;
        String query = this.searchText;

        // Suggestion as a lowercase "#tag" without quotes
        itemView.searchText = ("#" + ((JsonPrimitive) items.get(position)).toString().replaceAll("#", "")).replaceAll("\"", "");
        itemView.searchText = itemView.searchText.toLowerCase();
        // Only the first space is removed, so "# summer fun" becomes "#summer fun".
        itemView.searchText = itemView.searchText.replaceFirst(" ", "");

        String typed = query.toLowerCase();
        // There are three outcomes. A longer suggestion that starts with the typed text shows a
        // grey prefix and a bold completion. A longer one that doesn't match shows the whole
        // suggestion in bold. One that is the same length or shorter is shown entirely in grey.
        // For example, typed "#be" against "#beach" gives grey "#be" and bold "ach".
        if (itemView.searchText.length() > typed.length()) {
            String remainder = "";
            if (itemView.searchText.toLowerCase().startsWith(typed.toLowerCase())) {
                remainder = itemView.searchText.substring(typed.length());
            }
            if (remainder.length() > 0) {
                // Typed part in grey, the completion in bold
                String html = "<font size=14 color='#888888'>" + typed + "</font><font size=14 color='#4a434e'><b>" + remainder
                        + "</b></font>";
                itemView.nameView.setText(TextFormatter.fromHtml(html));
                return;
            }
            String html = "<font size=14 color='#4a434e'><b>" + itemView.searchText + "</b></font>";
            itemView.nameView.setText(TextFormatter.fromHtml(html));
            return;
        }
        String html = "<font size=14 color='#888888'>" + itemView.searchText + "</font>";
        itemView.nameView.setText(TextFormatter.fromHtml(html));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int contentType) {
        AutoSuggestItemView autoSuggestItemView;
        autoSuggestItemView = new AutoSuggestItemView(context) {

            @Override
            public final void onSuggestionSelected(String username) {
                listener.onSuggestionClicked(username);
            }
        };
        autoSuggestItemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GenericViewHolder(autoSuggestItemView);
    }

    @Override
    public final int getContentCount() {
        return items.size();
    }

    /**
     * Ids are plain positions, so they change whenever the array changes.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void update(JsonArray array, String searchText) {
        this.searchText = searchText;
        this.items = array;
    }

    public interface AutoSuggestListener {
        void onSuggestionClicked(String suggestion);
    }

}
