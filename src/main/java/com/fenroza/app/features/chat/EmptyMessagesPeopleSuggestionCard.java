/*
 * Inflates a card with an overlapping people queue and a "show all" action. The overlap is taken
 * from a dimension resource, and clicks on the queue, the action and the card itself all go to the
 * one onClick.
 */
package com.fenroza.app.features.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.makefriends.status.video.R;

public class EmptyMessagesPeopleSuggestionCard extends FrameLayout implements View.OnClickListener {


    OverlappingQueueLayout peopleList;

    /**
     * This is the only constructor, so the card must be created with an AttributeSet, as layout
     * inflation does.
     */
    public EmptyMessagesPeopleSuggestionCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.empty_message_people_suggestion_card, this);

        peopleList = (OverlappingQueueLayout) findViewById(R.id.people_list);
        peopleList.setOnClickListener(this);
        peopleList.setOverlap(getResources().getDimensionPixelSize(R.dimen.vertical_margin_8dp));

        findViewById(R.id.action_show_all).setOnClickListener(this);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

}
