/*
 * Shows one person in a feed as a tappable card with photo, name, details, distance, an online dot
 * and an optional "percent similar in topic" row, and opens that person's profile on tap. Callers
 * fill the public fields: userId before any tap, and userRef before status events arrive.
 * MatchCallback writes a fetched percentage and topic into matchData and then calls bindMatch,
 * which reads them back. OnlineStatusListener turns database status values into the indicator's
 * visibility.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.ProportionalLayout;
import com.fenroza.app.datamodel.Topic;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class FeedPeopleCard extends FrameLayout implements View.OnClickListener {
    public DatabaseReference userRef;
    public ValueEventListener statusListener;
    public ImageView onlineIndicator;
    public ProportionalLayout proportionLayout;
    public String userId;
    /**
     * MatchCallback adds "calculated_percentage_match" and "percentage_match_topic" to this
     * object, and bindMatch reads them from here.
     */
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
        // With a non-null root, inflate attaches the layout to this card and returns the card
        // itself, so the click listener set on view covers the whole card.
        View view = LayoutInflater.from(context).inflate(R.layout.feed_people_card, this);
        proportionLayout = ((ProportionalLayout) findViewById(R.id.proportion_layout));
        view.setOnClickListener(this);
        profileImage = ((ImageView) findViewById(R.id.profile_picture));
        nameText = ((TextView) findViewById(R.id.user_name));
        detailText = ((TextView) findViewById(R.id.user_detail));
        distanceText = ((TextView) findViewById(R.id.distance));
        percentageText = ((TextView) findViewById(R.id.percantage_match));
        percentageText.setTypeface(percentageText.getTypeface(), Typeface.BOLD);
        topicText = ((TextView) findViewById(R.id.match_topic));
        commonOptionText = ((TextView) findViewById(R.id.common_option_text));
        onlineIndicator = ((ImageView) findViewById(R.id.user_online_status_indicator));
    }

    @Override
    public final void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("argUserID", userId));
    }

    /**
     * Does nothing unless both keys are present, so the row keeps whatever an earlier bind set.
     * The match is a fraction that is truncated, not rounded: 0.734 becomes (int) 73.4 and shows
     * "73". A value of 0 or below hides the similar row, the percentage and the topic.
     */
    public final void bindMatch() {
        if (matchData.has("calculated_percentage_match") && matchData.has("percentage_match_topic")) {
            View similarRow = findViewById(R.id.similar);
            float match = matchData.getAsJsonPrimitive("calculated_percentage_match").getAsFloat();
            Topic topic = new Topic(matchData.getAsJsonObject("percentage_match_topic"));
            if (match > 0.0f) {
                similarRow.setVisibility(View.VISIBLE);
                percentageText.setText(String.valueOf((int) (100.0f * match)));
                topicText.setText("in " + topic.title);
                topicText.setVisibility(View.VISIBLE);
                percentageText.setVisibility(View.VISIBLE);
            } else {
                similarRow.setVisibility(View.GONE);
                topicText.setVisibility(View.GONE);
                percentageText.setVisibility(View.GONE);
            }
        }
    }

    public final void setOnlieStatus(boolean online) {
        // INVISIBLE keeps the indicator's space, so going offline does not shift the layout.
        onlineIndicator.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * For the card to show the result, the object passed here must be the card's own matchData,
     * because bindMatch reads that field and not this one.
     */
    public static final class MatchCallback implements Callback {
        final FeedPeopleCard card;
        final JsonObject matchData;

        public MatchCallback(FeedPeopleCard feedPeopleCard, JsonObject jsonObject) {
            this.card = feedPeopleCard;
            this.matchData = jsonObject;
        }

        /**
         * Failures are ignored, so the similar row keeps its previous state.
         */
        @Override
        public final void failure(RetrofitError retrofitError) {
        }

        @Override
        public final void success(Object reply, Response response) {
            ApiResponse apiResponse = (ApiResponse) reply;
            JsonObject body = apiResponse.getAsJsonObject();
            // Only replies passing isPassResponse change anything; the body's "percentage_match"
            // number and "topic" object are copied under the keys bindMatch checks.
            if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                JsonObject topicJSON = body.getAsJsonObject("topic");
                matchData.addProperty("calculated_percentage_match", Float.valueOf(body.get("percentage_match").getAsFloat()));
                matchData.add("percentage_match_topic", topicJSON);
                this.card.bindMatch();
            }
        }
    }

    public static final class OnlineStatusListener implements ValueEventListener {
        final FeedPeopleCard card;

        public OnlineStatusListener(FeedPeopleCard feedPeopleCard) {
            this.card = feedPeopleCard;
        }

        @Override
        public final void onCancelled(DatabaseError databaseError) {
            // A cancelled listener shows the user as offline.
            this.card.setOnlieStatus(false);
        }

        @Override
        public final void onDataChange(DataSnapshot dataSnapshot) {
            String status;
            // Null values, and snapshots whose ref differs from userRef.getRef(), are ignored and leave the
            // indicator unchanged. Any value other than exactly "Online" shows offline.
            if (dataSnapshot.getValue() != null && card.userRef.getRef().equals(dataSnapshot.ref)) {
                status = dataSnapshot.getValue().toString();
                card.setOnlieStatus("Online".equals(status));
            }
        }
    }
}
