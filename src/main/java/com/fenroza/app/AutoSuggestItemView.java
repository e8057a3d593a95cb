/*
 * Shows one suggestion row, made of a name label and a fixed search icon. It routes taps on the
 * row, the label and the icon to a single handler. Subclasses decide what a selection does.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.makefriends.status.video.R;

public abstract class AutoSuggestItemView extends LinearLayout implements View.OnClickListener {

    private CircularImageView pictureView;
    String searchText;
    TextView nameView;

    public AutoSuggestItemView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated layout directly to this LinearLayout, so
        // view is this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_autosuggest_people, this);

        view.setClickable(true);

        nameView = (TextView) view.findViewById(R.id.user_name);
        pictureView = (CircularImageView) view.findViewById(R.id.user_picture);

        pictureView.setImageResource(R.drawable.header_search_grey);

        view.setOnClickListener(this);
        nameView.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        // The root, the label, the icon and this view all share one handler, so a tap anywhere on
        // the row gives the same result.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sends the label's displayed text with its styling dropped, not the searchText field.
        // With the adapter's HTML this is still the full "#tag".
        onSuggestionSelected(nameView.getText().toString());
    }

    public abstract void onSuggestionSelected(String suggestion);

    public String getSearchText() {
        return searchText;
    }
}
