/*
 * Shows one people-to-meet suggestion as a capsule with a name label and an indicator icon.
 * Callers set the text and the suggestion directly through package-visible fields and choose the
 * icon with setWomenOnly.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.makefriends.status.video.R;

public final class MeetSuggestionCapsule extends LinearLayout {
    TextView nameText;
    ImageView iconView;
    /**
     * Holds the suggestion this capsule shows; the caller assigns it after construction.
     */
    SuggestionToMeet suggestion;

    public MeetSuggestionCapsule(Context context) {
        super(context);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.capsule_interested_in_meeting, this);
        nameText = (TextView) rootView.findViewById(R.id.meet_suggestion);
        iconView = (ImageView) rootView.findViewById(R.id.blue_icon);
    }

    /**
     * Hides the indicator icon and shows the remove icon in its place.
     */
    public void setRemovable(final Removable removable) {
        findViewById(R.id.blue_icon).setVisibility(View.GONE);
        View removeIcon = findViewById(R.id.remove_icon);
        removeIcon.setVisibility(View.VISIBLE);
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public interface Removable {
    }

    /**
     * True swaps in the women-only indicator; false shows the general people-to-meet icon.
     */
    public void setWomenOnly(boolean isWomenOnly) {
        if (isWomenOnly) {
            iconView.setImageResource(R.drawable.women_only_interest_indicator_icon_3x);
        } else {
            iconView.setImageResource(R.drawable.like_to_meet_people_icon);
        }
    }
}
