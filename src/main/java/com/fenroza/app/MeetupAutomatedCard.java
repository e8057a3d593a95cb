/*
 * Displays a system-generated meetup comment as a card and, for other users' comments, shows how
 * closely they match the current user. MeetupCommentAdapter fills the public view fields, assigns
 * comment, then calls getMatchDetails. That method asks the API for an overall match value and
 * draws it both as a percentage label and as the avatar ring's circumference. Tapping the avatar
 * or anywhere on the card opens the commenter's profile, or the account screen for the current
 * user's own comment. statusReference and statusListener live on the card so that a rebind can
 * detach the previous Firebase listener.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MeetupAutomatedCard extends FrameLayout implements View.OnClickListener {
    /**
     * Assigned by the adapter on every bind; onClick and getMatchDetails both read it, so it must
     * be set before either runs.
     */
    MessageStatus comment;
    CircularImageView profileImage;
    TextView nameView;
    private TextView matchView;
    TextView messageView;
    TextView timestampView;
    ImageView onlineIndicator;
    /**
     * Kept on the card so the adapter can remove this listener from this reference before it
     * points the card at another user's status.
     */
    DatabaseReference statusReference;
    ValueEventListener statusListener;

    public MeetupAutomatedCard(Context context) {
        super(context);
        // Because the card is passed as the parent, the inflated layout is attached to it and the
        // returned root is the card itself, so the click listener below covers the whole card.
        View root = LayoutInflater.from(context).inflate(R.layout.meetup_automated_card, this);
        profileImage = (CircularImageView) findViewById(R.id.imageview_place_conv_user_profile_picture);
        profileImage.setBorderWidth(4);
        profileImage.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.textview_place_conv_user_name);
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
        matchView = (TextView) findViewById(R.id.percentage_match);
        messageView = (TextView) findViewById(R.id.textview_place_conv_message);
        timestampView = (TextView) findViewById(R.id.textview_place_conv_timestamp);
        onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
        profileImage.setOnClickListener(this);
        root.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The current user's own comment opens AccountActivity with no extras; any other
        // commenter's id is passed to ProfileActivity under "argUserID".
        if (!AppPrefs.isCurrentUserId(comment.getUserId())) {
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            intent.putExtra("argUserID", comment.getUserId());
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), AccountActivity.class);
            getContext().startActivity(intent);
        }
    }

    final void getMatchDetails() {
        // Reset the ring to 0 and hide the label so a recycled card doesn't show the previous
        // user's value while loading, or at all for the current user's own comments.
        profileImage.setCircumferenceParameters(0f);
        matchView.setVisibility(View.GONE);
        // No match lookup for the current user's own comments.
        if (AppPrefs.isCurrentUserId(comment.getUserId())) {
            return;
        }
        // Captures the comment that this request is for; if the card is rebound before the
        // response arrives, success sees a different comment and drops the result, so a late reply
        // cannot paint another user's match.
        final MessageStatus requested = comment;
        FenrozaApiClient.getApi().getOverallMatch(comment.getUserId(), new Callback() {
            @Override
            public final void success(Object result, Response response) {
                if (comment != requested) {
                    return;
                }
                ApiResponse resp = (ApiResponse) result;
                JsonObject json = resp.getAsJsonObject();
                if (FenrozaApiClient.isPassResponse(resp, response)) {
                    // The value is used as a fraction: 0.734 becomes (int) 73.4 = 73, shown as "
                    // (73% similar)".
                    float percentage = json.get("percentage_match").getAsFloat();
                    // Show percentage match if greater than zero
                    if (percentage > 0) {
                        matchView.setVisibility(View.VISIBLE);
                        matchView.setText(" (" + (int) (percentage * 100) + "% similar)");
                    } else {
                        matchView.setVisibility(View.GONE);
                    }
                    // The ring receives the raw fraction even when it is zero or negative, so a
                    // zero result leaves the ring empty.
                    profileImage.setCircumferenceParameters(percentage);
                }
            }

            // On failure the reset done before the request stays in place: ring at 0 and label
            // hidden.
            @Override
            public final void failure(RetrofitError retrofitError) {
            }
        });
    }
}
