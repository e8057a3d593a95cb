/*
 * Inflates one interest row, with a name, a match percentage and an image, into this LinearLayout.
 * Tapping the row or its improve control opens UserTopicPollsActivity for the topic and user. The
 * fields are package-visible and filled in by UserMatchView after construction. topicId and userId
 * are read only when a tap happens, so they must be set before then; otherwise the intent extras
 * carry null.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.features.polls.UserTopicPollsActivity;
import com.makefriends.status.video.R;

public final class UserInterestView extends LinearLayout implements View.OnClickListener {
    TextView nameView;
    TextView matchView;
    ImageView imageView;
    String userId;
    String topicId;

    public UserInterestView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_user_profile_interest_layout, this);

        findViewById(R.id.fragment_user_profile_interest_layout).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.fragment_user_profile_interest_name);
        matchView = (TextView) findViewById(R.id.fragment_user_profile_interest_match);
        imageView = (ImageView) findViewById(R.id.fragment_user_profile_interest_image);

        findViewById(R.id.fragment_user_profile_interest_improve).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Both registered views share one branch, so either tap opens the same screen with the
        // same extras.
        switch (v.getId()) {
            case R.id.fragment_user_profile_interest_improve:
            case R.id.fragment_user_profile_interest_layout:
                Intent i = new Intent(getContext(), UserTopicPollsActivity.class);
                i.putExtra("argTopicID", topicId);
                i.putExtra("argUserID", userId);
                getContext().startActivity(i);
                break;
        }
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
