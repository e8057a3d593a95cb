/*
 * Shows a feed card that opens the meetups list when tapped, and bolds its title when the layout
 * has one.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.meetups.MeetupsListActivity;
import com.makefriends.status.video.R;

public final class MeetupPlanCard extends LinearLayout {
    public MeetupPlanCard(Context context) {
        super(context);
        // With this view as the root and attach on, inflate returns this view, so the click
        // listener covers the whole card.
        LayoutInflater.from(context).inflate(R.layout.cardview_feed_meetup_plan, this).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(getContext(), MeetupsListActivity.class);
                getContext().startActivity(intent);
            }
        });
        TextView title = (TextView) findViewById(R.id.textview_feed_meetup_plan_title);
        if (title != null) {
            title.setTypeface(null, Typeface.BOLD);
        }
    }
}
