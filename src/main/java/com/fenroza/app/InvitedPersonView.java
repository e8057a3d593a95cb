/*
 * A row that shows an invited person's picture, name and RSVP status and opens that person's
 * profile when tapped. The owner fills in the public views and sets userId. Taps on the row and on
 * the picture both send userId as the profile argument, so it should be set before the row is
 * shown.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

/**
 * View with invited person details
 */
public final class InvitedPersonView extends LinearLayout implements View.OnClickListener {

    public CircularImageView picture;
    public TextView name;
    public TextView rsvpStatus;

    /**
     * Passed unchanged as the profile screen's user id; it is null if it was never set.
     */
    public String userId;

    public InvitedPersonView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.cardview_event_invited_people, this);

        picture = (CircularImageView)view.findViewById(R.id.invited_people_picture);
        name = (TextView)view.findViewById(R.id.invited_people_name);
        rsvpStatus = (TextView)findViewById(R.id.rsvp_status);

        setOnClickListener(this);
        picture.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("argUserID", userId);
        getContext().startActivity(intent);
    }
}
