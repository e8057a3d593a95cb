package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.ProportionalLayout;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

/**
 * Feed card for one user. A click opens ProfileActivity with userId as "argUserID". userRef and
 * statusListener are held for the online-status listener.
 */
public final class FeedPeopleCard extends FrameLayout implements View.OnClickListener {
    public DatabaseReference userRef;
    public ValueEventListener statusListener;
    public ImageView onlineIndicator;
    public ProportionalLayout proportionLayout;
    public String userId;
    public JsonObject matchData;
    public ImageView profileImage;
    public TextView nameText;
    public TextView detailText;
    public TextView distanceText;
    TextView percentageText;
    TextView topicText;
    public TextView commonOptionText;

    public FeedPeopleCard(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.feed_people_card, this);
        proportionLayout = ((ProportionalLayout) findViewById(R.id.proportion_layout));
        view.setOnClickListener(this);
        profileImage = ((ImageView) findViewById(R.id.profile_picture));
        nameText = ((TextView) findViewById(R.id.user_name));
        detailText = ((TextView) findViewById(R.id.user_detail));
        distanceText = ((TextView) findViewById(R.id.distance));
        percentageText = ((TextView) findViewById(R.id.percantage_match));
        // Style 1 is Typeface.BOLD.
        percentageText.setTypeface(percentageText.getTypeface(), 1);
        topicText = ((TextView) findViewById(R.id.match_topic));
        commonOptionText = ((TextView) findViewById(R.id.common_option_text));
        onlineIndicator = ((ImageView) findViewById(R.id.user_online_status_indicator));
    }

    @Override
    public final void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("argUserID", userId));
    }

    /**
     * Acts only when both keys are present; otherwise the views keep their last state. The match
     * is a fraction truncated to a whole percentage, so 0.37 shows "37" and 0.999 shows "99". Zero
     * or below hides the row.
     */
    public final void bindMatch() {
        if (matchData.has("calculated_percentage_match") && matchData.has("percentage_match_topic")) {
            View findViewById = findViewById(R.id.similar);
            float e = matchData.getAsJsonPrimitive("calculated_percentage_match").getAsFloat();
            Topic topic = new Topic(matchData.getAsJsonObject("percentage_match_topic"));
            if (e > 0.0f) {
                findViewById.setVisibility(View.VISIBLE);
                percentageText.setText(String.valueOf((int) (100.0f * e)));
                topicText.setText("in " + topic.title);
                topicText.setVisibility(View.VISIBLE);
                percentageText.setVisibility(View.VISIBLE);
            } else {
                findViewById.setVisibility(View.GONE);
                topicText.setVisibility(View.GONE);
                percentageText.setVisibility(View.GONE);
            }
        }
    }

    public final void setOnlieStatus(boolean z) {
        // INVISIBLE rather than GONE, so the indicator keeps its space and the layout does not
        // shift.
        onlineIndicator.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
    }
}
