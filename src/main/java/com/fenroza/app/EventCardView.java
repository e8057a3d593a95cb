/*
 * Renders one event card from a raw JSON event and routes taps on the card to other screens. The
 * constructor inflates the card layout and caches its child views in public fields, which
 * EventsAdapter then fills in and recolours. The event field must be set before any tap, because
 * onClick reads the creator and event ids from it. Taps on the attendees area open the followers
 * list, taps on the host details or host picture open the creator's profile, and taps on the card
 * body open the event detail screen.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.datamodel.Event;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.fenroza.app.features.events.details.EventFollowersListActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

/**
 * Card view for event data
 */
public final class EventCardView extends LinearLayout implements View.OnClickListener {

    int sdkVersion = Build.VERSION.SDK_INT;

    public Context context;
    private View root;

    /**
     * Raw event JSON, set by the adapter for each row. With Gson, reading a missing key gives
     * null, so the chained calls in onClick throw if id or created_by.id is absent.
     */
    public JsonObject event;
    public boolean showStatus = false;
    /**
     * Taken once when the card is built. The adapter compares it with the event creator's id to
     * choose the status badge.
     */
    public String currentUserId = AppPrefs.getUserInfoMap().get("id").toString();

    public TextView interest;
    public TextView interestSecond;
    public TextView title;
    public TextView location;
    public ImageView locationIcon;
    public ImageView image;
    public TextView date;
    public TextView time;
    public TextView type;
    public TextView hostName;
    public TextView hostMatch;
    public TextView attendeesCount;
    public ImageView hostPicture;

    private LinearLayout hostDetails;
    private LinearLayout attendeesLayout;
    private LinearLayout eventLayout;
    public TextView action;
    public LinearLayout actionLayout;

    /**
     * The adapter hides this for events without an image and shows it, with the topic tag and
     * picture, for events that have one.
     */
    public View themeLayout;
    /**
     * The adapter gives this a white background when the event has an image and #f1f1f1 when it
     * does not.
     */
    public View metadataLayout;

    public EventCardView(Context context, boolean showStatus) {
        super(context);

        this.context = context;
        this.showStatus = showStatus;

        this.root = LayoutInflater.from(context).inflate(R.layout.cardview_event, this);

        // Cache views
        interest = (TextView)findViewById(R.id.event_interest);
        interestSecond = (TextView)findViewById(R.id.event_interest_2);
        title = (TextView)findViewById(R.id.event_title);
        location = (TextView)findViewById(R.id.event_location);
        locationIcon = (ImageView)findViewById(R.id.event_location_icon);
        image = (ImageView)findViewById(R.id.event_image);
        date = (TextView)findViewById(R.id.event_date);
        time = (TextView)findViewById(R.id.event_time);
        type = (TextView)findViewById(R.id.event_type);
        hostName = (TextView)findViewById(R.id.event_host_name);
        hostMatch = (TextView)findViewById(R.id.event_host_match);
        hostPicture = (ImageView)findViewById(R.id.event_host_pic);
        attendeesCount = (TextView)findViewById(R.id.event_attendees_count);

        hostDetails = (LinearLayout)findViewById(R.id.event_host_details);
        attendeesLayout = (LinearLayout)findViewById(R.id.event_attendees);
        eventLayout = (LinearLayout)findViewById(R.id.event_layout);
        action = (TextView)findViewById(R.id.event_action);
        actionLayout = (LinearLayout)findViewById(R.id.event_action_layout);

        themeLayout = findViewById(R.id.event_theme_layout);
        metadataLayout = findViewById(R.id.event_metadata_layout);

        // The host details area, the card body and the host picture all send their taps to
        // onClick.
        hostDetails.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        hostPicture.setOnClickListener(this);

        findViewById(R.id.event_attendees_details).setOnClickListener(this);
        findViewById(R.id.event_layout).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {

        // The creator id is read before the switch, so every tap needs created_by.id, even when
        // the tapped target does not use it.
        String ownerId = event.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
        switch (v.getId()) {

            // The followers screen gets the raw event id, an Event model built from the same JSON,
            // and a redirect flag set to true.
            case R.id.event_attendees_details: {
                Intent intent = new Intent(context, EventFollowersListActivity.class);
                Event trendingEvent = new Event(event);
                intent.putExtra("event_id", event.getAsJsonPrimitive("id").getAsString());
                intent.putExtra("eventModel", trendingEvent);
                intent.putExtra("redirect", true);
                context.startActivity(intent);
            } break;

            case R.id.event_host_details:
            case R.id.event_host_pic:
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("argUserID", ownerId);
                context.startActivity(intent);
                break;

            // Sends the event id and the creator id to the detail screen.
            case R.id.event_layout:
                String authorId = event.getAsJsonObject("created_by").getAsJsonPrimitive("id").getAsString();
                Intent eventDetailIntent = new Intent(context, EventDetailActivity.class);
                eventDetailIntent.putExtra("event_id", event.getAsJsonPrimitive("id").getAsString());
                eventDetailIntent.putExtra("eventAuthorId", authorId);
                context.startActivity(eventDetailIntent);
                break;
        }
    }
}
