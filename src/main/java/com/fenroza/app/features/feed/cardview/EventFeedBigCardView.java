/*
 * Inflates a large event card and keeps references to its poster, title, location, topic, day and
 * time views. Tapping the card opens EventDetailActivity with the event's ID and the whole Event
 * object. When no event is held, the tap is ignored.
 */
package com.fenroza.app.features.feed.cardview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.datamodel.Event;
import com.fenroza.app.features.events.details.EventDetailActivity;
import com.makefriends.status.video.R;

public class EventFeedBigCardView extends FrameLayout implements View.OnClickListener {

  private ImageView posterView;
  private TextView titleView, locationView, topicView, dayView, timeView;
  private Event event;

  public EventFeedBigCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.cardview_event_feed_card_big, this);
    posterView = findViewById(R.id.event_poster);
    titleView = findViewById(R.id.event_title);
    locationView = findViewById(R.id.event_location);
    topicView = findViewById(R.id.event_topic);
    dayView = findViewById(R.id.event_day);
    timeView = findViewById(R.id.event_time);
    findViewById(R.id.event_card).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.event_card:
        // With no event held the tap does nothing and falls out of the switch.
        if (event == null) {
          break;
        }
        Context context = getContext();
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("event_id", event.id);
        // Passing the model as an extra compiles only because Event is Serializable or Parcelable.
        intent.putExtra("eventModel", event);
        context.startActivity(intent);
        break;
    }
  }
}
