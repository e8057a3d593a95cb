/*
 * Inflates the empty_for_you_card layout into this LinearLayout, then sets the
 * textview_glynkers_list label to the bold style of its current typeface, so that label is always
 * drawn bold.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class EmptyForYouCard extends LinearLayout {

    public EmptyForYouCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.empty_for_you_card, this);

        TextView glynkersTextView = (TextView) this.findViewById(R.id.textview_glynkers_list);
        glynkersTextView.setTypeface(glynkersTextView.getTypeface(), Typeface.BOLD);
    }
}
