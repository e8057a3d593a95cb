/*
 * Lists the join requests of one meetup, split into pending and accepted sections, for the meetup
 * id passed in the intent. onCreate adds a header row whose switch tells the server to hide or
 * unhide the meetup. It then loads the meetup's details to set that switch, the two counters and
 * the invite action, and requests the first page of requests; an EndlessScrollListener asks for
 * further pages. Each page's users are sorted by request status into the adapter's two arrays. The
 * card callbacks shrink those arrays when a user is removed or rejected. RequestsAdapter turns the
 * two arrays into one flat list of labels, cards and a trailing invite card.
 */
package com.fenroza.app.features.meetups;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ApiResponse;
import com.fenroza.app.EndlessScrollListener;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.MainActivity;
import com.fenroza.app.MembershipStatus;
import com.fenroza.app.MeetupRequestCardView;
import com.kyleduo.switchbutton.SwitchButton;
import com.makefriends.status.video.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeetupRequestsListActivity extends MainActivity implements View.OnClickListener{
    private ListView listView;
    RequestsAdapter adapter;
    JsonObject meetupDetails;
    private String meetupId;
    /**
     * Number of the last page requested; 0 before any request, and a failed request steps it back.
     */
    private int page = 0;
    /**
     * Set from the meetup details; the adapter reads it when drawing the invite card.
     */
    boolean expired;
    /**
     * True only while revertSwitch puts the switch back.
     */
    private boolean revertingSwitch;

    /**
     * Given to each card created in getView. Removing or rejecting a user drops that JsonObject
     * from the matching array, matched by equality, and redraws the list.
     */
    private MeetupRequestCardView.MeetupRequestListener requestCallbacks = new MeetupRequestCardView.MeetupRequestListener() {
        @Override
        public void onRemove(JsonObject user) {
            adapter.acceptedUsers.remove(user);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onReject(JsonObject user) {
            adapter.pendingUsers.remove(user);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_meetup_requests_list);
        meetupId = getIntent().getStringExtra("meetupId");
        if(TextUtils.isEmpty(meetupId)) finish();
        listView = (ListView) findViewById(R.id.list_view);
        findViewById(R.id.header_back_button).setOnClickListener(this);
        findViewById(R.id.header_invite_action).setOnClickListener(this);

        adapter = new RequestsAdapter(this, new JsonArray(), new JsonArray());
        // The page number from the listener is ignored; loadMeetupRequests advances its own
        // counter.
        listView.setOnScrollListener(new EndlessScrollListener(){
            @Override
            public void onLoadMore(int page) {
                loadMeetupRequests();
            }
        });

        View receiveMeetupRequest = LayoutInflater.from(this).inflate(R.layout.recieve_meetup_request_bar, null);

        listView.addHeaderView(receiveMeetupRequest);
        listView.setAdapter(adapter);

        SwitchButton switchBtn = (SwitchButton) receiveMeetupRequest.findViewById(R.id.recive_request_switch);
        // Checked means the meetup is unhidden and unchecked hides it. Results are ignored; on
        // error the switch is put back and the user is told.
        switchBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Skips the change made by revertSwitch, so putting the switch back sends no request.
            if (revertingSwitch) return;
            if (isChecked) {
                FenrozaApiClient.getApi().startMeetupRequests(meetupId, new retrofit.Callback() {
                    public void success(Object reply, Response response) {

                    }

                    public void failure(RetrofitError error) {
                        // !isChecked is the state before the toggle, so the switch returns to it.
                        revertSwitch(switchBtn, !isChecked);
                    }

                });
            } else {
                FenrozaApiClient.getApi().stopMeetupRequests(meetupId, new retrofit.Callback() {
                    public void success(Object reply, Response response) {

                    }

                    public void failure(RetrofitError error) {
                        revertSwitch(switchBtn, !isChecked);
                    }

                });
            }
        });

        FenrozaApiClient.getApi().getSingleMeetup(meetupId, new retrofit.Callback() {
            public void success(Object reply, Response response) {
                ApiResponse result = (ApiResponse) reply;
                // Takes the first entry of meetups as this meetup.
                meetupDetails = (JsonObject) result.getAsJsonObject().getAsJsonArray("meetups").get(0);

                int pendingRequestsCount = meetupDetails.getAsJsonPrimitive("pending_requests_count").getAsInt();
                int approvedRequestsCount = meetupDetails.getAsJsonPrimitive("approved_requests_count").getAsInt();
                boolean hidden = meetupDetails.getAsJsonPrimitive("is_hidden").getAsBoolean();

                // Checked means not hidden, matching the listener's mapping.
                switchBtn.setChecked(!hidden);
                expired = meetupDetails.getAsJsonPrimitive("is_expired").getAsBoolean();
                // The header invite action is hidden for an expired meetup; the invite card reads
                // the same flag in getView.
                if (expired) findViewById(R.id.header_invite_action).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.pending_count_text)).setText(String.valueOf(pendingRequestsCount));
                ((TextView) findViewById(R.id.accepted_count_text)).setText(String.valueOf(approvedRequestsCount));
            }

            public void failure(RetrofitError error) {

            }
        });

        loadMeetupRequests();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id== R.id.header_back_button) {
            onBackPressed();

        } else if(id== R.id.header_invite_action){
            shareMeetup();
        }
    }

    /**
     * The flag is true only around setChecked, so the listener ignores this change; the toast then
     * tells the user.
     */
    private void revertSwitch(SwitchButton switchBtn, boolean checked) {
        revertingSwitch = true;
        switchBtn.setChecked(checked);
        revertingSwitch = false;
        Toast.makeText(this, "Could not update meetup visibility", Toast.LENGTH_SHORT).show();
    }

    private void shareMeetup() {
        // Does nothing until the details request has filled meetupDetails.
        if (meetupDetails == null) return;
        MeetupDetailsActivity.shareMeetup(MeetupRequestsListActivity.this, meetupDetails);
    }

    /**
     * Each call fetches the next page and appends its users to both sections, so the arrays grow
     * across pages.
     */
    private void loadMeetupRequests() {
        // page is advanced before the request and is restored on failure.
        page++;
        FenrozaApiClient.getApi().getUsersRequestedToMeetup(meetupId, page, new retrofit.Callback() {
            public void success(Object reply, Response response) {
                ApiResponse result = (ApiResponse) reply;
                JsonArray users = result.getAsJsonObject().getAsJsonArray("users");
                JsonArray pendingUsers = new JsonArray();
                JsonArray acceptedUsers = new JsonArray();

                for (int i = 0; i < users.size(); i++) {
                    JsonObject item = (JsonObject) users.get(i);
                    String status = item.getAsJsonPrimitive("meetup_request_status").getAsString();
                    // APPROVED goes to accepted and any other status goes to pending; valueOf
                    // throws IllegalArgumentException for a name MembershipStatus does not define.
                    if (MembershipStatus.APPROVED.equals(MembershipStatus.valueOf(status))) {
                        acceptedUsers.add(item);
                    } else {
                        pendingUsers.add(item);
                    }
                }
                adapter.acceptedUsers.addAll(acceptedUsers);
                adapter.pendingUsers.addAll(pendingUsers);
                adapter.notifyDataSetChanged();
            }

            public void failure(RetrofitError error) {
                page--;
            }
        });
    }


    /**
     * Flattens the two arrays into one list: an optional REQUESTS label with the pending cards, an
     * optional ACCEPTED label with the accepted cards, then one invite card.
     */
    final class RequestsAdapter extends BaseAdapter {

        Context context;

        JsonArray acceptedUsers, pendingUsers;

        RequestsAdapter(Context context, JsonArray acceptedUsers, JsonArray pendingUsers){

            this.context = context;
            this.acceptedUsers = acceptedUsers;
            this.pendingUsers = pendingUsers;
        }

        // users of both sections, a label per non-empty section and the invite card
        @Override
        public int getCount() {
            int size = 0;
            if (pendingUsers.size() > 0) size += 1;
            if (acceptedUsers.size() > 0) size += 1;
            // For example, 3 pending and 2 accepted give 3 + 2 + 1 + 2 = 8 rows; with both arrays
            // empty only the invite card remains.
            return pendingUsers.size() + acceptedUsers.size() + 1 + size;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the arrays in getView, so getItem and getItemId carry
            // nothing.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a user card, 1 the REQUESTS label, 2 the ACCEPTED label and 3 the invite
            // card.
            return 3+1;
        }

        @Override
        public int getItemViewType(int position) {
            // Checked first, so the last row is always the invite card. With 3 pending and 2
            // accepted, row 7 is the invite, row 0 is REQUESTS, row 4 (3 + 1) is ACCEPTED and
            // every other row is a card.
            if ((getCount()-1) == position) return 3;

            if (pendingUsers.size() > 0) {
                if (position == 0) return 1;
                if (acceptedUsers.size()>0 && position == (pendingUsers.size() + 1)) return 2;
            } else if (position == 0) {
                return 2;
            }

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);


            if (getItemViewType(position) == 0) {
                MeetupRequestCardView cardView;
                if (convertView != null) {
                    cardView = (MeetupRequestCardView) convertView;
                } else {
                    // Callbacks are set only on new cards; a reused card already has them.
                    cardView = new MeetupRequestCardView(context);
                    cardView.setCallBacks(requestCallbacks);
                }
                JsonObject item;
                if (pendingUsers.size() > 0) {
                    // Rows 1 up to the pending count map to pending index position-1. Past the
                    // ACCEPTED label, the accepted index is position-2-pending count, so row 5
                    // with 3 pending gives 0. With no pending users, only one label precedes the
                    // cards, hence position-1.
                    if (position<=pendingUsers.size()) {
                        item = (JsonObject) pendingUsers.get(position-1);
                    } else {
                        item = (JsonObject) acceptedUsers.get(position-2-pendingUsers.size());
                    }
                } else {
                    item = (JsonObject) acceptedUsers.get(position-1);
                }
                cardView.bind(item);
                cardView.setMeetupId(meetupId);
                return cardView;
            } else if (viewType == 3 ) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.meetup_invite_card, null);
                }

                // INVISIBLE hides the card on an expired meetup but keeps its row's space.
                if (expired) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareMeetup();
                        }
                    });
                }

                return convertView;
            } else {
                // Labels are inflated anew each time; convertView is not reused here.
                convertView = LayoutInflater.from(context).inflate(R.layout.label_header, null);
                TextView label = (TextView) convertView.findViewById(R.id.label);
                label.setTypeface(label.getTypeface(), Typeface.BOLD);
                if (viewType ==1) {
                    label.setText("REQUESTS");
                } else {
                    label.setText("ACCEPTED");
                }
                return convertView;
            }


        }

    }
}
