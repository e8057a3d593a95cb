/*
 * Inflates the people discovery list header and sends taps on its "change" view and on its search
 * text to onHeaderAction, which each subclass supplies. setSearchDetailsText replaces the search
 * text with formatted HTML.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public abstract class PeopleDiscoveryHeader extends LinearLayout {
    /**
     * Called on the main thread for either of the two header taps; both taps lead to the same
     * action.
     */
    public abstract void onHeaderAction();

    public PeopleDiscoveryHeader(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_people_discovery_list_header, this);
        findViewById(R.id.textview_people_discovery_header_change).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                onHeaderAction();
            }
        });
        findViewById(R.id.textview_people_discovery_search_header).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                onHeaderAction();
            }
        });
    }

    /**
     * html is parsed as HTML, so tags are rendered. Plain text containing "<" or "&" has to be
     * escaped first.
     */
    public void setSearchDetailsText(String html) {
        ((TextView) findViewById(R.id.textview_people_discovery_search_header)).setText(TextFormatter.fromHtml(html));
    }
}
