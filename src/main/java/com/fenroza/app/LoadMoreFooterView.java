/*
 * A list footer that inflates view_footer_load_more and lets the caller set its label and one
 * icon.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class LoadMoreFooterView extends LinearLayout
{
    public LoadMoreFooterView(final Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_footer_load_more, this);
    }

    /**
     * Looks the view up on each call instead of keeping a reference.
     */
    public final void setLoadMoreText(String value)
    {
        ((TextView) findViewById(R.id.textview_load_more)).setText(value);
    }

    /**
     * Sets the same resource on both the left and the right icon.
     */
    public final void setLoadMoreIcon(int resourceId)
    {
        ((ImageView) findViewById(R.id.imageview_load_more_icon_left)).setImageResource(resourceId);
        ((ImageView) findViewById(R.id.imageview_load_more_icon_right)).setImageResource(resourceId);
    }

}
