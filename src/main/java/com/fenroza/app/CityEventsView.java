/*
 * Shows a collapsible section of city events in the feed, with a header that toggles the events
 * list and a label that shows the event count or opens the meetups list. Tapping the header flips
 * expanded, writes it to preferences under "show_in_feed" and calls updateHeader. updateHeader
 * then switches the arrow, the header elevation, the label text and the list visibility. Callers
 * must set preferences before the header can be tapped. They should set eventCount before calling
 * updateHeader(false), because the collapsed label reads it.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.meetups.MeetupsListActivity;
import com.makefriends.status.video.R;

public final class CityEventsView extends LinearLayout implements View.OnClickListener {
    public LinearLayout eventsContainer;

    private TextView seeAllLabel, nearbyLabel;
    public RecyclerView eventsList;
    private View headerView;
    public JsonObject preferences;
    public int eventCount;
    public boolean expanded;

    public CityEventsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_city_events_layout, this);
        eventsContainer = (LinearLayout) findViewById(R.id.linearLayout_checkin_events_layout);
        // The container starts hidden, and this class never makes it visible again.
        eventsContainer.setVisibility(View.GONE);

        nearbyLabel = findViewById(R.id.textview_checkin_events_nearby);
        nearbyLabel.setTypeface(null, Typeface.BOLD);
        seeAllLabel = (TextView) findViewById(R.id.textview_checkin_events_see_all);
        seeAllLabel.setOnClickListener(this);
        eventsList = (RecyclerView) findViewById(R.id.recyclerView_checkin_events_list);
        headerView = findViewById(R.id.linearlayout_feed_meetup_list_header);

        // Toggles the events list and stores the choice in the preferences.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                expanded =!expanded;
                CityEventsView.this.preferences.addProperty("show_in_feed", Boolean.valueOf(CityEventsView.this.expanded));
                updateHeader(expanded);
            }
        });
    }

    /**
     * Draws the expanded state when show is true and the collapsed state otherwise. Expanded sets
     * the header elevation to 0, points the arrow up, reduces the label to a single space at 12
     * dip and shows the list. Collapsed raises the elevation to 2, points the arrow down, shows
     * the count at 16 dip and hides the list. Elevation is only changed on API 21 and up, and the
     * arrow is made visible in both states.
     */
    public final void updateHeader(boolean show) {
        final ImageView imageView = (ImageView) findViewById(R.id.imageview_feed_meetup_list_show);
        imageView.setVisibility(View.VISIBLE);
        if (show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headerView.setElevation(0.0f);
            }
            imageView.setImageResource(R.drawable.meetup_section_arrow_white_up);
            seeAllLabel.setText(" ");
            seeAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            eventsList.setVisibility(View.VISIBLE);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerView.setElevation(2.0f);
        }
        imageView.setImageResource(R.drawable.meetup_section_arrow_white_down);
        // Counts under 10 get a leading zero: 7 becomes "07 ", while 12 stays "12 ".
        String text = eventCount < 10 ? "0" + eventCount + " " : eventCount + " ";
        seeAllLabel.setText(text);
        seeAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        eventsList.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View view) {
        // The id check means only the see-all label opens the meetups list through this listener.
        if (view.getId() == R.id.textview_checkin_events_see_all) {
            Intent intent = new Intent(getContext(), MeetupsListActivity.class);
            getContext().startActivity(intent);
        }
    }
}
