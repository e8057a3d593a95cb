/*
 * Inflates the activities header layout into this linear layout and makes its header text bold.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class ActivitiesHeaderView extends LinearLayout {
    public ActivitiesHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_common_acitivities_header, this);

        TextView headerText = (TextView) findViewById(R.id.textview_header);
        // Passing the current typeface keeps the family set by the layout and only adds the bold
        // style.
        headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
    }
}
