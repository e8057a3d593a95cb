/*
 * Shows one person in a joining list: name, a gender/age/location line, a picture ring sized by
 * match fraction, an optional online dot and a match caption. bind stores the JSON, fills the
 * static fields, then, if the online-status preference is on, attaches a Firebase listener to that
 * user's status path. It then requests the overall match over Retrofit. Both async results first
 * check that they still belong to the currently bound user before touching views, since the card
 * can be rebound while waiting. Clicks on the card or picture open the account screen for the
 * signed-in user and the profile screen for anyone else.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleJoiningCardView extends LinearLayout implements View.OnClickListener{
    /**
     * These hold the current status subscription so the next bind can detach it before subscribing
     * to another user.
     */
    ValueEventListener statusListener;
    DatabaseReference statusReference;
    TextView matchTopicText;
    TextView matchPercentageText;

    ImageView onlineStatusIndicator;
    CircularImageView profilePicture;
    TextView userDetailText;
    TextView userNameText;
    /**
     * Set by bind. Click handling, the match request and setHostVisibility all read it.
     */
    protected String userId;
    protected JsonObject userData;


    public PeopleJoiningCardView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void onClick(View view) {
        if (AppPrefs.isCurrentUserId(userId)) {
            Intent intent = new Intent(getContext(), AccountActivity.class);
            getContext().startActivity(intent);
        } else {
            ProfileActivity.start(getContext(), userId);
        }
    }

    /**
     * Subclasses overriding inflateLayout must supply a layout containing every id looked up here,
     * or later calls on a missing view throw NullPointerException.
     */
    protected void initViews(Context context) {
        View view = inflateLayout(context);
        profilePicture = (CircularImageView) view.findViewById(R.id.profile_picture);
        profilePicture.setBorderWidth(4);
        profilePicture.setShadowColor(Color.WHITE);
        view.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        userNameText = (TextView) view.findViewById(R.id.user_name);
        userDetailText = (TextView) view.findViewById(R.id.user_detail);
        matchPercentageText = (TextView) view.findViewById(R.id.percantage_match);
        matchTopicText = (TextView) view.findViewById(R.id.match_topic);
        onlineStatusIndicator = (ImageView) view.findViewById(R.id.user_online_status_indicator);
    }

    protected View inflateLayout(Context context) {
        // With this as root, inflate attaches the layout to the card and returns the card itself,
        // so finds on the result search this view.
        return LayoutInflater.from(context).inflate(R.layout.cardview_people_joining, this);
    }

    private void getMatchDetails() {
        // Captured at request time. A response arriving after bind has changed userId is dropped
        // at the first check.
        final String requestedUserId = userId;
        FenrozaApiClient.getApi().getOverallMatch(requestedUserId, new Callback() {
            @Override
            public final void success(Object result, Response response) {
                if (!TextUtils.equals(requestedUserId, userId)) {
                    return;
                }
                final ApiResponse apiResponse = (ApiResponse) result;
                final JsonObject responseData = apiResponse.getAsJsonObject();
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }
                JsonObject topic = responseData.getAsJsonObject("topic");
                // percentage_match is a fraction: 0.379 sets the ring to 0.379 and the text to
                // "37", because the int cast truncates.
                final float percentageMatch = responseData.get("percentage_match").getAsFloat();
                String topicName = topic.getAsJsonPrimitive("topic").getAsString();
                profilePicture.setCircumferenceParameters(percentageMatch);
                if (AppPrefs.isCurrentUserId(userId)) {
                    matchTopicText.setText("This is you");
                    matchTopicText.setVisibility(VISIBLE);
                    matchPercentageText.setVisibility(GONE);
                } else if (percentageMatch > 0.0F) {
                    int percent = (int) (percentageMatch * 100);
                    matchPercentageText.setText(String.valueOf(percent));
                    matchTopicText.setText("% similar to you in ".concat(String.valueOf(topicName)));
                    matchPercentageText.setVisibility(VISIBLE);
                    matchTopicText.setVisibility(VISIBLE);
                } else {
                    matchTopicText.setVisibility(GONE);
                    matchPercentageText.setVisibility(GONE);
                }
            }

            @Override
            public final void failure(RetrofitError error) {
            }
        });
    }

    public void setOnlieStatus(boolean status) {
        onlineStatusIndicator.setVisibility(status ? VISIBLE : INVISIBLE);
    }

    public void bind(JsonObject item) {
        userData = item;
        User user = new User(item);
        profilePicture.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        userId = user.id;
        userNameText.setText(user.firstName + " " + user.lastName);
        ImageUtils.loadUrlSafe(getContext(), user.profilePicture, profilePicture);
        // The ring starts from the item's own percentage_match, and getMatchDetails replaces it
        // when its response passes the checks.
        float percentage_match = item.getAsJsonPrimitive("percentage_match").getAsFloat();
        profilePicture.setCircumferenceParameters(percentage_match);
        String gender = "";
        if ("male".equals(user.gender)) {
            gender = "M";
        } else if ("female".equals(user.gender)) {
            gender = "F";
        }
        // Gender "female", age "24" and location "Lima" give "F 24, Lima". Age "0" gives "F,
        // Lima", and an unknown gender leaves the prefix empty.
        String detail = !user.age.equals("0") ? gender + " " + user.age + ", " + user.location : gender + ", " + user.location;
        userDetailText.setText(detail);

        //showing online status
        if (AppPrefs.isShowUserOnlineStatus()) {
            // Detaches the previous user's listener before pointing statusReference at a new path.
            if (statusReference != null) {
                statusReference.removeEventListener(statusListener);
            }
            String chatProfileUrl = "https://chat-db.example/users/" + userId + "/status";
            statusReference = FirebaseDatabase.getInstance().getReferenceFromUrl(chatProfileUrl);

            statusListener = new ValueEventListener() {

                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    if (null != dataSnapshot.getValue()) {
                        // Snapshots for any path other than the current reference are ignored,
                        // such as a late callback after a rebind.
                        if (statusReference.getRef().equals(dataSnapshot.ref)) {
                            String status = dataSnapshot.getValue().toString();
                            // Only the exact string "Online" shows the dot. Any other non-null
                            // value sets it INVISIBLE.
                            setOnlieStatus("Online".equals(status));
                        }
                    }
                    // The listener detaches after its first callback, so the dot reflects the
                    // status read at bind time, not later changes.
                    statusReference.removeEventListener(this);
                }

                @Override
                public final void onCancelled(DatabaseError databaseError) {
                    setOnlieStatus(false);
                    statusReference.removeEventListener(this);
                }
            };
            statusReference.addValueEventListener(statusListener);
        } else {
            // With the preference off the dot is GONE, whereas setOnlieStatus(false) uses
            // INVISIBLE and keeps its space.
            onlineStatusIndicator.setVisibility(GONE);
        }
        getMatchDetails();
    }

    public final void setHostVisibility(String hId) {
        // A null hId throws here. The host capsule shows only when hId equals the bound userId.
        this.findViewById(R.id.host_capsule).setVisibility(hId.equals(userId) ? View.VISIBLE : GONE);
    }

}
