/*
 * Card for one person's request to join a meetup, with an accept button and a remove button. bind
 * reads "meetup_request_status", and setStatus draws either the accepted look or the pending look
 * from it. Accepting writes APPROVED into the user object and redraws the card before the approve
 * call is sent. The remove button either removes an approved member or rejects a pending request,
 * and it tells the listener first. Both requests send meetupId, so setMeetupId has to be called
 * before any tap.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

public final class MeetupRequestCardView extends PeopleJoiningCardView {

    TextView statusText;
    View tickIcon, actionButton;

    /**
     * status holds the raw code last passed to setStatus, and every check parses it again with
     * MembershipStatus.valueOf.
     */
    String meetupId, status;
    private MeetupRequestListener callBacks;

    public interface MeetupRequestListener {
        void onReject(JsonObject userObj);
        void onRemove(JsonObject userObj);
    }

    public MeetupRequestCardView(Context context) {
        super(context);
    }

    @Override
    protected View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cardview_people_meetup_request, this);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        actionButton = findViewById(R.id.op_action);
        tickIcon = findViewById(R.id.tick_icon);
        statusText = (TextView) findViewById(R.id.status_text);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a pending request reacts. Tapping a card that already shows accepted does
                // nothing.
                if (status != null
                        && !TextUtils.isEmpty(status)
                        && MembershipStatus.REQUESTED.equals(MembershipStatus.valueOf(status))) {
                    // The shared object and the view both switch to approved before the request
                    // goes out, so a later bind of this same object also shows accepted.
                    userData.addProperty("meetup_request_status", MembershipStatus.APPROVED.value);
                    setStatus(MembershipStatus.APPROVED.value);
                    FenrozaApiClient.getApi().approveMeetupRequest(meetupId, userId, new ApproveRequestCallback(MeetupRequestCardView.this));
                }
            }
        });
        findViewById(R.id.action_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the status at the moment of the tap. Approved members are
                // removed, and any other status is treated as a pending request and rejected.
                if (MembershipStatus.APPROVED.equals(MembershipStatus.valueOf(status))) {
                    // The listener is told and the toast is shown before the request is sent,
                    // without waiting for the server's reply.
                    if (callBacks != null) {
                        callBacks.onRemove(userData);
                    }
                    FenrozaApp.showToast(getContext(), "User removed");
                    FenrozaApiClient.getApi().removeMeetupUser(meetupId, userId, new RemoveUserCallback(MeetupRequestCardView.this));
                } else {
                    if (callBacks != null) {
                        callBacks.onReject(userData);
                    }
                    FenrozaApp.showToast(getContext(), "Request rejected");
                    FenrozaApiClient.getApi().rejectMeetupRequest(meetupId, userId, new RejectRequestCallback(MeetupRequestCardView.this));
                }
            }
        });
    }

    @Override
    public void bind(JsonObject userObj) {
        super.bind(userObj);
        // bind throws if the object has no "meetup_request_status".
        setStatus(userObj.get("meetup_request_status").getAsString());
        // The remove button is shown unless AppPrefs.isEmpty reports this card's userId as empty.
        findViewById(R.id.action_remove).setVisibility(AppPrefs.isEmpty(userId) ? View.GONE : View.VISIBLE);
    }

    /**
     * Any code other than APPROVED, pending included, draws the "accept" look with a white
     * outlined button.
     */
    private void setStatus(String statusCode) {
        status = statusCode;
        if (MembershipStatus.APPROVED.equals(MembershipStatus.valueOf(status))) {
            statusText.setText(R.string.state_accepted);
            statusText.setTextColor(Color.parseColor("#ffffff"));
            tickIcon.setVisibility(View.VISIBLE);
            actionButton.setBackgroundResource(R.drawable.circular_button_green_83c10b);
        } else {
            statusText.setText(R.string.action_accept);
            statusText.setTextColor(Color.parseColor("#00b7d8"));
            tickIcon.setVisibility(View.GONE);
            actionButton.setBackgroundResource(R.drawable.oval_bg_white_1dp_eo);
        }
    }

    /**
     * The listener may stay null, and both click handlers check for that.
     */
    public void setCallBacks(MeetupRequestListener meetupRequestListener) {
        callBacks = meetupRequestListener;
    }

    public void setMeetupId(String mId) {
        meetupId = mId;
    }

}
