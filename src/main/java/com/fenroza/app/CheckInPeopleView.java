/*
 * Shows who is checked in at a place: a count, up to five avatar cards with match percentages, or
 * an invite panel when nobody is listed. The constructor sets texts by place type, fetches the
 * first page of checked-in users, and prepares a Firebase listener on the place's checked_in_count
 * node. That listener is attached in onAttachedToWindow and removed in onDetachedFromWindow. Each
 * count change from Firebase triggers a fresh fetch, so the list follows the database. Both the
 * Firebase path and the API path push totalCount to the optional OnNewCheckInListener.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CheckInPeopleView extends LinearLayout implements View.OnClickListener
{
    private View peopleContainer, noPeopleView;
    private TextView peopleCountText, noPeopleInvite;
    private LinearLayout peopleList;
    /**
     * Used in both the API call and the Firebase path. An empty id hides the people container, but
     * the request is still sent.
     */
    private String placeId;
    /**
     * Only "CITY" and "BUSINESS_PLACE" change the empty-state title and invite text; any other
     * value keeps the defaults from the layout.
     */
    private String placeType;

    public TextView checkInText;

    private DatabaseReference countRef;

    private ValueEventListener countListener;

    private OnNewCheckInListener checkInListener;

    /**
     * Holds whichever count was reported last, from Firebase or from the API. It is a boxed Long
     * because the Firebase value can be null.
     */
    private Long totalCount;

    public final void setOnNewCheckInListener(OnNewCheckInListener listener) {
        this.checkInListener = listener;
    }

    public CheckInPeopleView(final Context context, String placeId, String placeType)
    {
        super(context);

        this.placeId = placeId;
        this.placeType = placeType;

        // Inflate the layout.
        LayoutInflater.from(context).inflate(R.layout.view_checkin_people_layout, this);
        this.peopleContainer = findViewById(R.id.linearlayout_checkin_people_layout);
        this.noPeopleView = findViewById(R.id.linearlayout_city_checkin_no_people);
        this.peopleCountText = (TextView) findViewById(R.id.textview_checkin_people_count);
        this.peopleList = (LinearLayout) findViewById(R.id.linearlayout_checkin_people_list);
        this.noPeopleInvite = (TextView) findViewById(R.id.textview_city_checkin_no_people_invite);
        this.checkInText = (TextView) findViewById(R.id.textview_checkin_people_text);

        TextView noTitle = (TextView) findViewById(R.id.textview_city_checkin_no_people_title);

        if("CITY".equals(this.placeType))
        {
            noTitle.setText(R.string.view_checkin_people_no_one);
            this.noPeopleInvite.setText(TextFormatter.fromHtml(getContext().getString(R.string.view_checkin_people_invite)));
        }
        else if("BUSINESS_PLACE".equals(this.placeType))
        {
            noTitle.setText(R.string.view_checkin_people_no_one_businees_place);
            this.noPeopleInvite.setText(TextFormatter.fromHtml(getContext().getString(R.string.view_checkin_people_invite_business_place)));
        }
        // Initialize the view components.
        this.noPeopleView.setOnClickListener(this);
        // Tapping the count area calls onPeopleCountTapped, and tapping the empty panel shares an
        // invite.
        this.findViewById(R.id.linearlayout_checkin_people_count_action).setOnClickListener(this);

        // The first fetch runs here, before the view is attached, so data can arrive before the
        // Firebase listener is active.
        getCheckInPeopleList();

        //Get checked in users
        this.countRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://messaging-db.example").child("places/" + placeId + "/checked_in_count");

        // Created now but not registered until the view is attached to a window.
        this.countListener = new ValueEventListener() {
             @Override
             public void onDataChange(DataSnapshot dataSnapshot) {
                 // Null when the node is missing, and in that case nothing on screen changes.
                 CheckInPeopleView.this.totalCount = (Long) dataSnapshot.getValue();
                 if(CheckInPeopleView.this.totalCount != null) {
                     peopleCountText.setText(CheckInPeopleView.this.totalCount.toString());
                     // Every count change refetches page 1, and that reply sets totalCount again
                     // from total_users. One Firebase change can therefore reach
                     // onCheckInCountChanged twice.
                     getCheckInPeopleList();

                     if (checkInListener != null) {
                         checkInListener.onCheckInCountChanged(totalCount);
                     }
                 }

             }

             @Override
             public void onCancelled(DatabaseError databaseError) {
                 ;
             }
         };
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.countRef.addValueEventListener(this.countListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Each attach adds the listener once and each detach removes it, so repeated attach and
        // detach cycles do not stack listeners.
        this.countRef.removeEventListener(this.countListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.linearlayout_checkin_people_count_action:
                if(checkInListener != null) {
                    checkInListener.onPeopleCountTapped();
                }
                break;

            case R.id.linearlayout_city_checkin_no_people:
                FenrozaApiClient.shareInvite(this.getContext());
                break;
        }
    }

    /**
     * Always requests page 1. On a passing reply it overwrites the count text and rebuilds the
     * list; a failure leaves the view unchanged.
     */
    private void getCheckInPeopleList()
    {
        if(placeId.isEmpty())
        {
            this.peopleContainer.setVisibility(GONE);
        }

        else
        {
            this.peopleContainer.setVisibility(VISIBLE);
        }

        FenrozaApiClient.getApi().getUsersCheckedIn(this.placeId, 1, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                JsonObject dataObj = apiResponse.getAsJsonObject();

                if(FenrozaApiClient.isPassResponse(apiResponse, response))
                {
                    (dataObj.getAsJsonPrimitive("page")).getAsInt();
                    JsonArray usersArr = dataObj.getAsJsonArray("users");

                    // Extract the total user count.
                    CheckInPeopleView.this.totalCount = dataObj.getAsJsonPrimitive("total_users").getAsLong();
                    peopleCountText.setText(CheckInPeopleView.this.totalCount.toString());

                    if(checkInListener != null)
                    {
                        checkInListener.onCheckInCountChanged(CheckInPeopleView.this.totalCount);
                    }

                    // Zero or one returned user counts as empty. For example, a reply listing a
                    // single user shows the invite panel instead of a card.
                    if(usersArr.size() <= 1)
                    {
                        // Display the no people view.
                        noPeopleView.setVisibility(VISIBLE);
                        peopleList.setVisibility(View.GONE);
                    }

                    else
                    {
                        // Users found, hide the no people view.
                        noPeopleView.setVisibility(View.GONE);
                        peopleList.setVisibility(VISIBLE);
                        // The old cards are cleared first so a refetch replaces them instead of
                        // adding more.
                        peopleList.removeAllViews();

                        for(int index = 0; index < usersArr.size(); index++)
                        {
                            // Only the first five users get cards. With 8 users the loop runs 8
                            // times but adds 5 cards.
                            if(index < 5)
                            {
                                CheckinUserCardView card = new CheckinUserCardView(getContext());
                                JsonObject userObj = (JsonObject) usersArr.get(index);
                                card.userJson = userObj;
                                Float matchScore = (userObj.getAsJsonPrimitive("percentage_match")).getAsFloat();
                                // The fraction is truncated to a whole percent, so 0.856 becomes
                                // 85.6, then 85, shown as "85%".
                                card.matchView.setText(Integer.toString((int) (matchScore * 100)) + "%");
                                String picture = (userObj.getAsJsonPrimitive("profile_picture")).getAsString();
                                ImageUtils.loadUrlSafe(card.getContext(), picture, card.avatarView);
                                card.avatarView.setBorderWidth(2);
                                card.avatarView.setBorderColor(R.color.color_gray_ccc);
                                peopleList.addView(card);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ;
            }
        });
    }

    // Listener for check-in events.
    public interface OnNewCheckInListener {
        void onPeopleCountTapped();
        /**
         * Receives the latest totalCount from either source.
         */
        void onCheckInCountChanged(Long count);
   }
}
