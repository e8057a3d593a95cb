/*
 * Shows one event and lets the user answer its invitation, add photos, and act on it from a header
 * menu. onCreate takes the event id from a link or an extra, requests the event, and only when
 * that call succeeds fills the page, starts the album request and, for invite-only events, the
 * invited-users request. The fields approvedCount, commentsCount, rsvpStatus, isGoing and the
 * event model are shared state: RSVP taps change them before the server replies, undoRsvp reverts
 * some of those changes, and screens started for a result send counts back through
 * onActivityResult. Picked photos wait in pendingUploads, shown as spinners by PhotoAdapter, until
 * their upload call returns and they move into albumPhotos.
 */
package com.fenroza.app.features.events.details;

import com.fenroza.app.ApiResponse;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.NavigationDrawerActivity;
import com.fenroza.app.AudienceType;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.InvitedPersonView;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.EventSharePopup;
import com.fenroza.app.OkGotItDialog;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.TimeUtils;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.HorizontalListView;
import com.fenroza.app.datamodel.Event;
import com.fenroza.app.datamodel.EventAlbumPhoto;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.events.EventsListActivty;
import com.fenroza.app.features.events.create.CreateEventActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventDetailActivity extends NavigationDrawerActivity implements View.OnClickListener {

    // Sizes the grid to fit all of its rows; assumes two items per row.
    public static void measureGridHeight(GridView gridView) {
        // The cast means the grid must hold a BaseAdapter. With no adapter the grid keeps its
        // current height.
        BaseAdapter baseAdapter = (BaseAdapter) gridView.getAdapter();
        if (baseAdapter == null) {
            return;
        }
        // itemView is passed back as the convert view on each pass, so an adapter that recycles,
        // as InvitedPeopleAdapter does, rebinds and remeasures one view instance.
        View itemView = null;
        int totalHeight = 0;
        // The grid's current width becomes a measure spec in UNSPECIFIED mode, so each item is
        // measured as wide as it wants.
        int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            itemView = baseAdapter.getView(i, itemView, gridView);
            // Layout params are set only on the first pass because later passes get the same
            // recycled view back.
            if (i == 0) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            itemView.measure(itemWidthSpec, View.MeasureSpec.UNSPECIFIED);
            // Only even positions add height, so each row of two counts once. For five items,
            // items 0, 2 and 4 stand for three rows.
            if (i % 2 == 0) {
                totalHeight += itemView.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Half of the spacing times (count - 1) is added. For five items and a spacing of 10, that
        // is 10 * 4 / 2 = 20 for the two gaps between three rows.
        params.height = totalHeight + (gridView.getVerticalSpacing() * (baseAdapter.getCount() - 1)) / 2;
        gridView.setLayoutParams(params);

    }

    /**
     * Shows status on an event screen's going and can't-go toggles, with the divider between them
     * only while neither is chosen.
     */
    public static void showRsvpChoice(Activity screen, RsvpStatus status) {
        boolean going = status == RsvpStatus.GOING, cantGo = status == RsvpStatus.NOT_GOING;
        // Both toggles are looked up on the given screen by id, so this works for any activity
        // whose layout has these ids.
        View goingBoxButton = screen.findViewById(R.id.event_going_box_button), cantGoBoxButton = screen.findViewById(R.id.event_cant_go_box_button);
        goingBoxButton.setSelected(going);
        goingBoxButton.setBackgroundResource(going ? R.drawable.event_invite_accepted_bg : R.drawable.event_invite_pending_bg);
        ((TextView) screen.findViewById(R.id.event_going_text)).setTextColor(Color.parseColor(going ? "#ffffff" : "#4a434e"));
        ((ImageView) screen.findViewById(R.id.event_going_icon)).setImageResource(going ? R.drawable.event_invite_button_accepted : R.drawable.event_invite_button_pending);
        cantGoBoxButton.setSelected(cantGo);
        cantGoBoxButton.setBackgroundResource(cantGo ? R.drawable.event_invite_cant_go_selected_bg : R.drawable.event_invite_cant_go_bg);
        ((TextView) screen.findViewById(R.id.event_cant_go_text)).setTextColor(Color.parseColor(cantGo ? "#ffffff" : "#4a434e"));
        ((ImageView) screen.findViewById(R.id.event_cant_go_icon)).setImageResource(cantGo ? R.drawable.event_invite_button_rejected : R.drawable.event_invite_button_reject_default);
        screen.findViewById(R.id.button_divider).setVisibility(going || cantGo ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts back the answer, count and toggles that an RSVP tap set to sent, once its call fails,
     * unless another tap has changed the answer since.
     */
    final void undoRsvp(RsvpStatus previousStatus, RsvpStatus sent) {
        // Both RSVP listeners set rsvpStatus to the sent value before their call. If it differs
        // now, a later tap has already replaced that answer and its own state stands.
        if (rsvpStatus != sent) return;
        boolean going = previousStatus == RsvpStatus.GOING;
        // The count moves only when the going flag flips back. From PENDING, a failed GOING tap
        // had raised the count from 7 to 8, and this branch lowers it back to 7. From GOING, a
        // failed NOT_GOING tap had lowered 8 to 7, and this raises it to 8. From PENDING, a failed
        // NOT_GOING tap never touched the count, and isGoing stays false here as well.
        if (isGoing != going) {
            approvedCount += going ? 1 : -1;
            event.goingCount = approvedCount;
            peopleApprovedCountView.setText(Integer.toString(approvedCount));
        }
        isGoing = going;
        // The field and the event model's string form are restored together, so the menu and any
        // screen given the model see the same answer.
        event.rsvpStatus = (rsvpStatus = previousStatus).apiValue;
        showRsvpChoice(this, previousStatus);
        FenrozaApp.showToast(this, "Something went wrong, please try later ");
    }

    /**
     * Request code for the comments screen. onActivityResult reads the new comment count back when
     * this code returns RESULT_OK.
     */
    final int commentsRequestCode = 52;
    /**
     * Request code for the edit screen. A RESULT_OK return under this code closes this screen.
     */
    final int editRequestCode = 53;
    /**
     * The server sends the answer as a string. Code here turns it back with valueOf, which matches
     * the constant name, so each apiValue is the same text as its name. A string that matches no
     * constant makes valueOf throw IllegalArgumentException.
     */
    public enum RsvpStatus {
        GOING("GOING"),
        NOT_GOING("NOT_GOING"),
        PENDING("PENDING");

        String apiValue;

        RsvpStatus(String apiValue) {
            this.apiValue = apiValue;
        }
    }
    /**
     * Anchor view for the share popup.
     */
    private View footerView;
    /**
     * Null until the event request succeeds. Every listener that reads it is attached inside that
     * success callback.
     */
    Event event;
    TextView peopleApprovedCountView;
    TextView commentsCountView;
    String eventId;
    /**
     * Read from the "modified" extra in onCreate.
     */
    boolean wasModified;
    /**
     * When set, the loaded event's privacy is written to preferences once it arrives.
     */
    boolean isNewEvent;
    /**
     * True when the signed-in user hosts the event. It picks the invite button, the RSVP toggles
     * and which popup menu is inflated.
     */
    boolean isOwnEvent;
    /**
     * Kept equal to rsvpStatus == GOING by the load, the RSVP taps and undoRsvp. The menu uses it
     * to decide whether the mute item or the unmute item shows.
     */
    boolean isGoing = false;
    /**
     * Assigned at the end of onCreate. The request callbacks that use it run only after onCreate
     * returns, so it is set by then.
     */
    HorizontalListView photoListView;
    RsvpStatus rsvpStatus = RsvpStatus.PENDING;
    /**
     * Starts at the server's goingCount and is then changed locally by RSVP taps, so the count on
     * screen moves at once.
     */
    int approvedCount = 0;
    int commentsCount = 0;
    /**
     * Local paths of picked photos whose upload has not returned yet. PhotoAdapter shows them
     * after the album photos.
     */
    List<String> pendingUploads = new ArrayList<>();
    /**
     * Photos from the album's first page, plus each upload the server accepts. The whole list is
     * passed to the album viewer.
     */
    ArrayList<EventAlbumPhoto> albumPhotos = new ArrayList<>();
    /**
     * The album size the server reports, which can exceed albumPhotos.size() because only page 1
     * is fetched.
     */
    int totalPhotos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // A link's e_id query parameter takes priority over the event_id extra.
        if((getIntent().getData() != null) &&
                (getIntent().getData().getQueryParameter("e_id") != null)) {
            eventId = getIntent().getData().getQueryParameter("e_id");
        }else if(getIntent().getStringExtra("event_id") != null) {
            eventId = getIntent().getStringExtra("event_id");
        }else {
            // finish() only schedules the close, and the statements after it still run.
            finish();
        }
        initDrawer(NavigationDrawerActivity.currentScreen);


        ((TextView) findViewById(R.id.headerTextView)).setText(R.string.title_activity_details);
        peopleApprovedCountView = (TextView) findViewById(R.id.event_attendees_count);
        commentsCountView = (TextView) findViewById(R.id.event_comments_count);
        // Both flags come from the starting intent and default to false.
        wasModified = getIntent().getBooleanExtra("modified", false);
        isNewEvent = getIntent().getBooleanExtra("keyNewEvent", false);

        footerView = this.findViewById(R.id.event_detail_footer);

        // Everything below runs in this callback. If the request fails or is rejected, the page
        // stays empty apart from the header and a toast or dialog.
        FenrozaApiClient.getApi().getSingleEvent(eventId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // The album request starts before the event JSON is parsed, so it runs
                    // alongside the rest of the page setup. Only page 1 is fetched.
                    FenrozaApiClient.getApi().getEventAlbum(eventId, 1, new Callback<ApiResponse>() {
                        @Override
                        public void success(ApiResponse apiResponse, Response response) {
                            if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                                return;
                            }
                            JsonArray jsonArray = apiResponse.getAsJsonObject().get("images").getAsJsonArray();
                            // With no images, no adapter is set and the photo list stays hidden
                            // until a first upload sets one.
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                                    albumPhotos.add(new EventAlbumPhoto(jsonObject));
                                }
                                photoListView.setAdapter(new PhotoAdapter());
                                photoListView.setVisibility(View.VISIBLE);
                            }
                            // The total is read even when the images array is empty.
                            totalPhotos = apiResponse.getAsJsonObject().getAsJsonPrimitive("total").getAsInt();
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });

                    JsonArray jsonArray = apiResponse.getAsJsonObject().get("events").getAsJsonArray();
                    // An empty events array means the id matched nothing. The screen closes with
                    // the transition turned off.
                    if (jsonArray.size() == 0) {
                        FenrozaApp.showToast(EventDetailActivity.this,getString(R.string.toast_event_not_found));
                        finish();
                        overridePendingTransition(0, 0);
                        return;
                    }
                    JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
                    event = new Event(jsonObject);

                    // Ownership compares the host id with the stored current user id.
                    isOwnEvent = AppPrefs.isCurrentUserId(event.host.id);

                    if(isNewEvent) {
                        // commit writes synchronously, so the value is stored before any other
                        // screen reads it.
                        AppPrefs.editor.putString("KEY_FEED_EVENT_SWITCH", event.privacy);
                        AppPrefs.editor.commit();
                    }

                    // The header menu appears only now, because its handler reads event and
                    // isOwnEvent.
                    final View menuMoreView = findViewById(R.id.header_menu);
                    menuMoreView.setVisibility(View.VISIBLE);
                    menuMoreView.setOnClickListener(EventDetailActivity.this);
                    // The server string is parsed by constant name, and isGoing is derived from
                    // it.
                    rsvpStatus = RsvpStatus.valueOf(event.rsvpStatus);
                    isGoing = (rsvpStatus == RsvpStatus.GOING);
                    // Hosts get the pink invite button and no RSVP toggles. Everyone else gets the
                    // gray invite button and the toggles.
                    if (isOwnEvent) {
                        View inviteFriendsButtonPink = findViewById(R.id.invite_friends_button_pink);
                        inviteFriendsButtonPink.setVisibility(View.VISIBLE);
                        inviteFriendsButtonPink.setOnClickListener(EventDetailActivity.this);
                        View inviteFriendsButtonGray = findViewById(R.id.invite_friends_button_gray);
                        inviteFriendsButtonGray.setVisibility(View.GONE);
                    } else {
                        boolean isExpired = event.isExpired;
                        View inviteFriendsButtonGray = findViewById(R.id.invite_friends_button_gray);
                        inviteFriendsButtonGray.setVisibility(View.VISIBLE);
                        inviteFriendsButtonGray.setOnClickListener(EventDetailActivity.this);
                        View inviteFriendsButtonPink = findViewById(R.id.invite_friends_button_pink);
                        inviteFriendsButtonPink.setVisibility(View.GONE);

                        View attendeeContainer = findViewById(R.id.event_attend_button);
                        attendeeContainer.setVisibility(View.VISIBLE);
                        final View attendeeAcceptView = findViewById(R.id.event_going_box_button);
                        attendeeAcceptView.setSelected(false);
                        final TextView attendeeAcceptTextView = (TextView) findViewById(R.id.event_going_text);
                        final View rejectAttendeeView = findViewById(R.id.event_cant_go_box_button);
                        rejectAttendeeView.setSelected(false);
                        final TextView rejectAttendeeTextView = (TextView) findViewById(R.id.event_cant_go_text);
                        final ImageView attendeeAcceptImageView = (ImageView) findViewById(R.id.event_going_icon);
                        final ImageView rejectAttendeeImageView = (ImageView) findViewById(R.id.event_cant_go_icon);
                        final View buttonDivider = findViewById(R.id.button_divider);
                        // Sets the same look as showRsvpChoice and also sets the label to "Going".
                        // For PENDING, only the selected flags are cleared and the layout's
                        // default look remains.
                        if (rsvpStatus == RsvpStatus.GOING) {
                            buttonDivider.setVisibility(View.GONE);
                            attendeeAcceptView.setSelected(true);
                            attendeeAcceptView.setBackgroundResource(R.drawable.event_invite_accepted_bg);
                            attendeeAcceptTextView.setTextColor(Color.parseColor("#ffffff"));
                            attendeeAcceptTextView.setText("Going");
                            attendeeAcceptImageView.setImageResource(R.drawable.event_invite_button_accepted);

                            rejectAttendeeView.setSelected(false);
                            rejectAttendeeView.setBackgroundResource(R.drawable.event_invite_cant_go_bg);
                            rejectAttendeeTextView.setTextColor(Color.parseColor("#4a434e"));
                            rejectAttendeeImageView.setImageResource(R.drawable.event_invite_button_reject_default);

                        } else if (rsvpStatus == RsvpStatus.NOT_GOING) {
                            buttonDivider.setVisibility(View.GONE);
                            rejectAttendeeView.setSelected(true);
                            rejectAttendeeImageView.setImageResource(R.drawable.event_invite_button_rejected);
                            rejectAttendeeView.setBackgroundResource(R.drawable.event_invite_cant_go_selected_bg);
                            rejectAttendeeTextView.setTextColor(Color.parseColor("#ffffff"));

                            attendeeAcceptView.setSelected(false);
                            attendeeAcceptView.setBackgroundResource(R.drawable.event_invite_pending_bg);
                            attendeeAcceptTextView.setTextColor(Color.parseColor("#4a434e"));
                            attendeeAcceptImageView.setImageResource(R.drawable.event_invite_button_pending);
                        } else if (rsvpStatus == RsvpStatus.PENDING) {
                            attendeeAcceptView.setSelected(false);
                            rejectAttendeeView.setSelected(false);
                        }
                        // An expired event dims the toggle container and gives it a toast
                        // listener. The going and can't-go buttons get no tap handlers in this
                        // branch.
                        if (isExpired) {
                            attendeeContainer.setSelected(false);
                            attendeeContainer.setAlpha(0.5f);
                            attendeeContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FenrozaApp.showToast(EventDetailActivity.this,getString(R.string.event_expired_message));
                                }
                            });
                        } else {
                            attendeeAcceptView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A second tap on an already selected toggle returns here, so
                                    // the count cannot be raised twice.
                                    if (attendeeAcceptView.isSelected()) {
                                        return;
                                    }
                                    // Fixed true in this listener. The rest of the handler matches
                                    // the can't-go listener except for this value and its failure
                                    // handling.
                                    boolean shouldAccept = true;
                                    attendeeAcceptView.setSelected(true);
                                    buttonDivider.setVisibility(View.GONE);
                                    attendeeAcceptView.setBackgroundResource(R.drawable.event_invite_accepted_bg);
                                    attendeeAcceptTextView.setTextColor(Color.parseColor("#ffffff"));
                                    attendeeAcceptTextView.setText("Going");
                                    attendeeAcceptImageView.setImageResource(R.drawable.event_invite_button_accepted);

                                    rejectAttendeeView.setSelected(false);
                                    rejectAttendeeView.setBackgroundResource(R.drawable.event_invite_cant_go_bg);
                                    rejectAttendeeTextView.setTextColor(Color.parseColor("#4a434e"));
                                    rejectAttendeeImageView.setImageResource(R.drawable.event_invite_button_reject_default);

                                    // Goes on when the answer changes or was still pending. Going
                                    // to going is stopped by the selected check above, and this
                                    // also covers the model being out of step with the toggle.
                                    if (shouldAccept != isGoing || rsvpStatus == RsvpStatus.PENDING) {

                                        // The count changes unless a pending answer becomes
                                        // NOT_GOING, because a pending invitee was never counted.
                                        // Here shouldAccept is true, so a tap from PENDING or
                                        // NOT_GOING raises the count, for example from 4 to 5.
                                        if (rsvpStatus != RsvpStatus.PENDING || shouldAccept) {
                                            approvedCount += (shouldAccept ? 1 : -1);
                                            peopleApprovedCountView.setText(Integer.toString(approvedCount));
                                        }

                                        // The inherited shouldNavigateBack flag switches the
                                        // reported source from "APP" to "LINK".
                                        String device = "APP";

                                        if (shouldNavigateBack) {
                                            device = "LINK";
                                        }

                                        // The answer before this tap, captured for undoRsvp if the
                                        // call fails.
                                        final RsvpStatus previousStatus = rsvpStatus;
                                        isGoing = shouldAccept;
                                        // Local status, the event model and the count change
                                        // before the server replies. A failed going call puts
                                        // them back.
                                        event.rsvpStatus = (rsvpStatus = (shouldAccept ? RsvpStatus.GOING : RsvpStatus.NOT_GOING)).apiValue;
                                        event.goingCount = approvedCount;

                                        // With shouldAccept fixed true in this listener, only the
                                        // goingToEvent branch runs.
                                        if (!shouldAccept)
                                            FenrozaApiClient.getApi().notGoingToEvent(eventId, new Callback() {
                                                @Override
                                                public void success(Object o, Response response) {
                                                    event.isFollowing = false;
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {

                                                }
                                            });
                                        else
                                            FenrozaApiClient.getApi().goingToEvent(eventId,
                                                    device,
                                                    new Callback() {
                                                        @Override
                                                        public void success(Object o, Response response) {
                                                            // A successful going call marks the event as
                                                            // followed, which makes the header menu offer mute.
                                                            event.isFollowing = true;
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            // Passes GOING as the sent value, so the rollback is
                                                            // skipped if the user has tapped can't-go since.
                                                            undoRsvp(previousStatus, RsvpStatus.GOING);
                                                        }
                                                    });

                                        // The toast shows at once, before the server replies.
                                        FenrozaApp.showToast(EventDetailActivity.this,
                                                getString(shouldAccept ?
                                                R.string.toast_rsvp_selected : R.string.toast_rsvp_canceled));
                                    }
                                }
                            });
                            rejectAttendeeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same guard as the going toggle: tapping the selected
                                    // can't-go button does nothing.
                                    if (rejectAttendeeView.isSelected()) {
                                        return;
                                    }
                                    // Fixed false in this listener, so only the notGoingToEvent
                                    // branch below runs.
                                    boolean shouldAccept = false;
                                    rejectAttendeeView.setSelected(true);

                                    buttonDivider.setVisibility(View.GONE);
                                    rejectAttendeeView.setBackgroundResource(R.drawable.event_invite_cant_go_selected_bg);
                                    rejectAttendeeTextView.setTextColor(Color.parseColor("#ffffff"));
                                    rejectAttendeeImageView.setImageResource(R.drawable.event_invite_button_rejected);

                                    attendeeAcceptView.setSelected(false);
                                    attendeeAcceptView.setBackgroundResource(R.drawable.event_invite_pending_bg);
                                    attendeeAcceptTextView.setTextColor(Color.parseColor("#4a434e"));
                                    attendeeAcceptImageView.setImageResource(R.drawable.event_invite_button_pending);

                                    // Continues when the user was going or the answer was still
                                    // pending.
                                    if (shouldAccept != isGoing || rsvpStatus == RsvpStatus.PENDING) {
                                        // From GOING the count drops by one, for example from 5 to
                                        // 4. From PENDING the count is left as it is.
                                        if (rsvpStatus != RsvpStatus.PENDING || shouldAccept) {

                                            approvedCount += (shouldAccept ? 1 : -1);
                                            peopleApprovedCountView.setText(Integer.toString(approvedCount));
                                        }
                                        String device = "APP";

                                        if (shouldNavigateBack) {
                                            device = "LINK";
                                        }

                                        final RsvpStatus previousStatus = rsvpStatus;
                                        isGoing = shouldAccept;
                                        // Local answer, model string and model count change before
                                        // the server replies, as in the going listener.
                                        event.rsvpStatus = (rsvpStatus = (shouldAccept ? RsvpStatus.GOING : RsvpStatus.NOT_GOING)).apiValue;
                                        event.goingCount = approvedCount;

                                        if (!shouldAccept)
                                            FenrozaApiClient.getApi().notGoingToEvent(eventId, new Callback() {
                                                @Override
                                                public void success(Object o, Response response) {
                                                    // After a successful can't-go call the event counts
                                                    // as not followed, so the menu offers unmute when
                                                    // the user is going again.
                                                    event.isFollowing = false;
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    // Passes NOT_GOING as the sent value, so a later
                                                    // going tap is not overwritten.
                                                    undoRsvp(previousStatus, RsvpStatus.NOT_GOING);
                                                }
                                            });
                                        else
                                            FenrozaApiClient.getApi().goingToEvent(eventId,
                                                    device,
                                                    new Callback() {
                                                        @Override
                                                        public void success(Object o, Response response) {
                                                            event.isFollowing = true;
                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                        }
                                                    });

                                        FenrozaApp.showToast(EventDetailActivity.this,
                                                getString(shouldAccept ?
                                                R.string.toast_rsvp_selected : R.string.toast_rsvp_canceled));
                                    }
                                }
                            });

                        }
                    }

                    // The invited list is requested only for events whose privacy is "INVITE",
                    // compared without regard to case.
                    if("INVITE".equalsIgnoreCase(event.privacy)) {
                        FenrozaApiClient.getApi().getUsersInvitedToEvent(eventId, new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                                // The "users" array is read without the pass check used on the
                                // other responses.
                                JsonArray jsonArray = apiResponse.getAsJsonObject().get("users").getAsJsonArray();
                                if (jsonArray.size() > 0) {
                                    View invitedPeopleContainer;
                                    GridView invitedPeopleGrid;
                                    invitedPeopleContainer = findViewById(R.id.invited_people_container);
                                    invitedPeopleContainer.setVisibility(View.VISIBLE);
                                    invitedPeopleGrid = (GridView) findViewById(R.id.invited_people_grid);
                                    invitedPeopleGrid.setAdapter(new InvitedPeopleAdapter(jsonArray));
                                    // The grid is given an explicit height that fits all of its
                                    // rows.
                                    measureGridHeight(invitedPeopleGrid);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }

                    ((TextView) findViewById(R.id.event_name)).setText(event.title);
                    TextView eventLocationView = (TextView) findViewById(R.id.event_location);
                    String privacy = event.privacy;
                    String eventLocation =event.location;
                    String locationFor;
                    // Online events show a fixed string in place of their location text.
                    if(event.isOnline){
                        eventLocation = getResources().getString(R.string.online_event);
                    }
                    // Open-to-all events add the distance. For example, location "Park" and
                    // distance 3.2 give "Park (3.2 Km)". Line breaks are then turned into spaces
                    // so the text stays on one line.
                    locationFor =  "ALL".equals(privacy) ? eventLocation + " (" + event.distance + " Km)" : eventLocation;
                    eventLocationView.setText(locationFor.replace("\n"," ").replace("\r"," "));
                    // Seeds the local count that the RSVP taps adjust.
                    approvedCount = event.goingCount;
                    String approvedCountLabel = Integer.toString(approvedCount);
                    peopleApprovedCountView.setText(approvedCountLabel);

                    commentsCount = event.commentsCount;
                    commentsCountView.setText(Integer.toString(commentsCount));

                    String startTime = event.startTime;
                    String stopTime = event.endTime;
                    TextView eventDayView = (TextView) findViewById(R.id.event_day);
                    TextView eventTimeView = (TextView) findViewById(R.id.event_time);
                    Calendar startCalendar = TimeUtils.parseCalendar(startTime);
                    Calendar stopCalendar = TimeUtils.parseCalendar(stopTime);

                    // The duration is the gap between the parsed start and end in milliseconds.
                    // TimeUtils formats it as text.
                    long diff = stopCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
                    String eventDuration = TimeUtils.formatDuration(diff);
                    TextView eventDurationView = (TextView) findViewById(R.id.event_duration);
                    eventDurationView.setText(eventDuration);


                    // When the label is "Ended", the day turns red and the time field shows the
                    // start's day and month in place of the clock time.
                    String eventDay = TimeUtils.getEventDayLabel(startTime, stopTime);
                    eventDayView.setText(eventDay);
                    if ("Ended".equals(eventDay)) {
                        eventDayView.setTextColor(Color.parseColor("#ff2d55"));
                        eventTimeView.setText(TimeUtils.formatDayMonth(startTime));
                    } else {
                        eventTimeView.setText(TimeUtils.formatTime(startTime));
                    }

                    TextView eventCategoryA = (TextView) findViewById(R.id.event_category);

                    // The topic's color code is stored without the leading "#", so it is added
                    // here before parsing.
                    ColorDrawable drawableCat = new ColorDrawable(Color.parseColor("#"+ event.topic.colorCode));
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
                    final View blueAlphaOverlay = findViewById(R.id.blue_alpha_overlay);
                    final View headerContainer = findViewById(R.id.event_detail_header_container);
                    final View stickyHeader = findViewById(R.id.event_detail_sticky_header);
                    String posterUrl = event.posterUrl;

                    ImageView posterImageView = (ImageView) findViewById(R.id.event_detail_poster);
                    // With no poster, or a poster URL of only whitespace, the overlay is fully
                    // opaque from the start. Otherwise it starts from its layout alpha and follows
                    // the scroll.
                    if (posterUrl == null || posterUrl.trim().length() <= 0) {
                        blueAlphaOverlay.setAlpha(1.0f);
                    } else {
                        // Fade the overlay in as the poster scrolls under the sticky header.
                        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                final int currentScroll = scrollView.getScrollY();
                                // The range is the distance the header can scroll before only the
                                // sticky part is left.
                                final int scrollRange = headerContainer.getMeasuredHeight() - stickyHeader.getMeasuredHeight();
                                // The alpha grows with scroll offset times 1.42. For a range of
                                // 400 and a scroll of 200, it is 200 * 1.42 / 400 = 0.71. It
                                // reaches 1.0 at about 70% of the range.
                                blueAlphaOverlay.setAlpha(currentScroll * 1.42f / scrollRange);
                            }
                        });
                        // The listener hides the loading spinner whether the poster loads or
                        // fails.
                        ImageUtils.loadUrlWithListenerSafe(EventDetailActivity.this, posterUrl, posterImageView, posterLoadListener);
                        View posterImage = findViewById(R.id.poster_image_container);
                        posterImage.setVisibility(View.VISIBLE);
                    }

                    // setBackground exists from API 16. Older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        eventCategoryA.setBackground(drawableCat);
                    } else {
                        eventCategoryA.setBackgroundDrawable(drawableCat);
                    }

                    eventCategoryA.setText(event.topic.title);

                    findViewById(R.id.host_info).setOnClickListener(EventDetailActivity.this);

                    CircularImageView profilePicture = (CircularImageView) findViewById(R.id.event_detail_host_profile_picture);
                    ImageUtils.loadUrlSafe(EventDetailActivity.this, event.host.profilePicture, profilePicture);
                    String hostNameStr = new StringBuilder().append(event.host.firstName).append(" ").append(event.host.lastName).toString();
                    // Tapping the host's picture opens the account screen when the host is the
                    // current user, and the profile screen otherwise.
                    profilePicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String userId = event.host.id;
                            if (AppPrefs.isCurrentUserId(userId)) {
                                startActivity(new Intent(EventDetailActivity.this, AccountActivity.class));
                            } else {
                                startActivity(new Intent(EventDetailActivity.this, ProfileActivity.class).putExtra("argUserID", userId));
                            }
                        }
                    });
                    TextView hostNameLabelView = (TextView) findViewById(R.id.event_detail_host_name);
                    TextView hostCompatibilityLabelView = (TextView) findViewById(R.id.event_detail_host_match);

                    if (!isOwnEvent) {
                        hostNameLabelView.setText(hostNameStr);
                        // The match is a fraction and is truncated to a whole percent: 0.734 gives
                        // 73, shown as "73% similar to you".
                        String compatibility = Integer.toString((int) (event.percentageMatchInTopic * 100));
                        hostCompatibilityLabelView.setText(compatibility + "% similar to you");
                    } else {
                        hostNameLabelView.setText(hostNameStr + "(You)");
                        hostCompatibilityLabelView.setVisibility(View.INVISIBLE);
                    }

                    TextView eventInviteTypeTextView = (TextView) findViewById(R.id.event_invite_type);
                    String invitePrivacyStr = "";
                    String privacyEvent = event.privacy;
                    // Privacy is matched against the three AudienceType values. Any other value
                    // leaves the label empty.
                    if (AudienceType.all.equals(privacyEvent))
                        invitePrivacyStr = getResources().getString(R.string.event_privacy_open_to_all);
                    else if (AudienceType.invite.equals(privacyEvent))
                        invitePrivacyStr = getResources().getString(R.string.event_privacy_invite_only);
                    else if (AudienceType.collegeStudent.equals(privacyEvent))
                        invitePrivacyStr = getResources().getString(R.string.event_privacy_college_only);
                    eventInviteTypeTextView.setText(invitePrivacyStr);

                    String eventDescription = event.description;
                    // The description block stays hidden when the text is null or empty.
                    if (eventDescription != null && eventDescription.length() > 0) {
                        findViewById(R.id.event_description_container).setVisibility(View.VISIBLE);
                        TextView descriptionTextView = (TextView) findViewById(R.id.event_description);
                        descriptionTextView.setText(eventDescription);
                    }

                    TextView whenTextView = (TextView) findViewById(R.id.event_when);

                    Date startDate = TimeUtils.parseDate(startTime);
                    // The pattern gives the abbreviated month, day, year, then the 12-hour time
                    // with AM or PM, in the default locale.
                    String dateStr = new SimpleDateFormat("MMM dd',' yyyy 'at' hh:mm a").format(startDate);

                    whenTextView.setText(dateStr);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                // The attendee list gets the local approvedCount, so it matches
                                // the count on screen even after unconfirmed taps.
                                case R.id.going_box_container:

                                    Intent intent = new Intent(EventDetailActivity.this, EventFollowersListActivity.class);
                                    intent.putExtra("event_id", eventId);
                                    intent.putExtra("eventModel", event);
                                    intent.putExtra("meta_count", approvedCount);
                                    startActivity(intent);
                                    break;
                                // Both the comments box and the join button open comments for a
                                // result, so a changed comment count comes back to
                                // onActivityResult.
                                case R.id.comments_box_container:
                                case R.id.join_discussion:
                                    Intent intent1 = new Intent(EventDetailActivity.this, EventCommentsActivity.class);
                                    intent1.putExtra("event_id", eventId);
                                    intent1.putExtra("eventModel", event);
                                    intent1.putExtra("meta_count", commentsCount);
                                    startActivityForResult(intent1, commentsRequestCode);
                                    break;
                            }
                        }
                    };
                    findViewById(R.id.going_box_container).setOnClickListener(onClickListener);
                    findViewById(R.id.comments_box_container).setOnClickListener(onClickListener);
                    findViewById(R.id.join_discussion).setOnClickListener(onClickListener);
                    findViewById(R.id.event_photo_add_more).setOnClickListener(EventDetailActivity.this);
                    // PhotoAdapter puts an empty header at position 0, so each photo index is
                    // position - 1. Positions past the album photos are pending uploads and open
                    // nothing. For example, position 3 opens album index 2.
                    photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            int index = position - 1;
                            if(position > 0 && index < albumPhotos.size()) {
                                Intent intent = new Intent(EventDetailActivity.this, AlbumViewActivity.class);
                                intent.putParcelableArrayListExtra("album", EventDetailActivity.this.albumPhotos);
                                intent.putExtra("event", event);
                                intent.putExtra("total_photos", totalPhotos);
                                intent.putExtra("position", index);
                                startActivity(intent);
                            }
                        }
                    });
                    // The reminder action is wired for every event. The map action gets a click
                    // handler only for events with a physical location.
                    ImageView imageView = (ImageView) findViewById(R.id.reminder_icon);
                    imageView.setImageResource(R.drawable.reminder_icon);
                    TextView textView = (TextView) findViewById(R.id.remind_text);
                    textView.setText(R.string.action_remind);
                    findViewById(R.id.reminder_action).setOnClickListener(EventDetailActivity.this);
                    imageView = (ImageView) findViewById(R.id.location_icon);
                    textView = (TextView) findViewById(R.id.map_text);
                    if (!event.isOnline) {
                        imageView.setImageResource(R.drawable.event_detail_location_icon);
                        findViewById(R.id.map_action).setOnClickListener(EventDetailActivity.this);
                        textView.setText(R.string.action_map);
                    } else {
                        imageView.setImageResource(R.drawable.online_event_icon);
                        textView.setText(R.string.action_online);
                    }

                } else {
                    ApiResponse json = apiResponse;
                    // A response that fails the pass check may carry an "error" code. Only
                    // NO_INVITE and COLLEGE_MISMATCH show a dialog, and any other code leaves the
                    // page empty.
                    JsonPrimitive jsonPrimitive = json.getAsJsonObject().getAsJsonPrimitive("error");
                    if (jsonPrimitive != null) {
                        String message = null;
                        String error = jsonPrimitive.getAsString();
                        OkGotItDialog okGotItDialog = new OkGotItDialog(EventDetailActivity.this) {
                            @Override
                            public void onOkClicked() {
                                // When the inherited shouldNavigateBack flag is set, the events
                                // list is opened before this screen closes.
                                if (shouldNavigateBack) {
                                    Intent intent = new Intent(EventDetailActivity.this, EventsListActivty.class);
                                    startActivity(intent);
                                }
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        };
                        if ("NO_INVITE".equals(error)) {
                            message = getString(R.string.event_privacy_not_invited_info);
                            okGotItDialog.showMessage(getString(R.string.event_privacy_not_invited_header), message);
                        } else if ("COLLEGE_MISMATCH".equals(error)) {
                            message = getString(R.string.event_privacy_not_from_college_popup_info);
                            okGotItDialog.showMessage(getString(R.string.event_privacy_not_from_college_popup_header), message);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network failure the screen stays open with only a toast.
                FenrozaApp.showToast(EventDetailActivity.this,"Something went wrong, please try later ");
            }
        });
        photoListView = (HorizontalListView) findViewById(R.id.photo_list_view);
        markHeaderFragmentVisible();

        bindFooterHamburger();
    }
    /**
     * Both outcomes of the poster load hide the spinner and return false.
     */
    ImageLoadListener posterLoadListener = new ImageLoadListener() {

        @Override
        public boolean onResourceReady() {
            View progressBar = findViewById(R.id.image_loader_progress_bar);
            progressBar.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onLoadFailed() {
            View progressBar = findViewById(R.id.image_loader_progress_bar);
            progressBar.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * Binds one card per invited user from the raw JSON array returned by the invited-users
     * request.
     */
    final class InvitedPeopleAdapter extends BaseAdapter {

        /**
         * Each entry must hold id, profile_picture, first_name, last_name and rsvp_status as
         * primitives, because getView reads them without checks.
         */
        private JsonArray attendeeList;

        InvitedPeopleAdapter(JsonArray attendeeList) {
            this.attendeeList = attendeeList;
        }

        @Override
        public int getCount() {
            return attendeeList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            InvitedPersonView card;
            // A recycled card is cast straight back, so this adapter must only receive convert
            // views it created.
            if(convertView != null) {
                card = (InvitedPersonView) convertView;
            }
            else {
                card = new InvitedPersonView(EventDetailActivity.this);
            }
            JsonObject attendee = attendeeList.get(position).getAsJsonObject();
            card.userId = attendee.getAsJsonPrimitive("id").getAsString();
            String picture = attendee.getAsJsonPrimitive("profile_picture").getAsString();
            String name = attendee.getAsJsonPrimitive("first_name").getAsString() + " " +
                    attendee.getAsJsonPrimitive("last_name").getAsString();

            // The RSVP string is parsed by name, so an unknown value throws here.
            RsvpStatus rsvpStatus = RsvpStatus.valueOf(attendee.getAsJsonPrimitive("rsvp_status").getAsString());

            // The blank placeholder is set first, so a recycled card does not show the previous
            // user's picture while the new one loads.
            card.picture.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
            ImageUtils.loadUrlSafe(card.getContext(), picture, card.picture);

            card.name.setText(name);

            // Every case sets background, text colors and label, so recycled cards never keep
            // another status's look.
            switch (rsvpStatus) {
                case PENDING:
                    card.setBackgroundResource(R.drawable.invited_people_card_bg);
                    card.rsvpStatus.setTextColor(Color.parseColor("#888888"));
                    card.name.setTextColor(Color.parseColor("#4a434e"));
                    card.rsvpStatus.setText("Not responded");
                    break;
                case NOT_GOING:
                    card.setBackgroundResource(R.drawable.invited_card_rejected_bg);
                    card.rsvpStatus.setTextColor(Color.parseColor("#ffffff"));
                    card.name.setTextColor(Color.parseColor("#ffffff"));
                    card.rsvpStatus.setText("Not Going");
                    break;
                case GOING:
                    card.setBackgroundResource(R.drawable.invited_people_card_going_bg);
                    card.rsvpStatus.setTextColor(Color.parseColor("#ffffff"));
                    card.name.setTextColor(Color.parseColor("#ffffff"));
                    card.rsvpStatus.setText("Going");
                    break;
            }
            return card;
        }
    }

    /**
     * Position 0 is an empty header, then come album photos, then pending uploads. With 3 album
     * photos and 2 pending, the count is 6: positions 1 to 3 are album photos and 4 to 5 are
     * pending.
     */
    final class PhotoAdapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            // The header reports view type 0 and every thumbnail reports type 1.
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getCount() {
            return 1 + pendingUploads.size() + albumPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            if (position == 0) {
                // A thumbnail passed in for the header slot is not reused as the header, and a
                // fresh header is inflated instead. Any other convert view is returned unchanged.
                if(convertView == null || convertView instanceof PhotoThumbnailView) {
                    return LayoutInflater.from(EventDetailActivity.this).inflate(R.layout.view_empty_header_photo_thumb_list, null);
                }
                else {
                    return convertView;
                }
            }
            int index = position - 1;
            PhotoThumbnailView thumbnailView;
            // Anything that is not a thumbnail, such as the header, is replaced by a new
            // thumbnail.
            if(convertView == null || !(convertView instanceof PhotoThumbnailView)) {
                thumbnailView = new PhotoThumbnailView(EventDetailActivity.this);
            }else {
                thumbnailView = (PhotoThumbnailView) convertView;
            }
            if(index < albumPhotos.size()) {
                thumbnailView.bindPhoto(albumPhotos.get(index).uri, false);
            }else {
                // Indices past the album map into pendingUploads. Position 5 with 3 album photos
                // gives index 4, then 4 - 3 = 1, so pendingUploads.get(1) is used.
                thumbnailView.bindPhoto(pendingUploads.get(index - albumPhotos.size()), true);
            }
            return thumbnailView;
        }
    }

    /**
     * Thumbnail cell holding one image and an upload spinner.
     */
    final class PhotoThumbnailView extends FrameLayout {

        private ImageView photoView;
        private ProgressBar progressBar;

        public PhotoThumbnailView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.cardview_event_detail_photo_thumbnail, this);

            photoView = (ImageView) findViewById(R.id.photo);
            progressBar = (ProgressBar) findViewById(R.id.upload_progressbar);
        }

        public void bindPhoto(String url, boolean isPending) {
            // Clears the previous image first, so a recycled cell never shows another photo while
            // the new one loads.
            photoView.setImageResource(android.R.color.transparent);
            // Loaded photos hide the spinner and fetch the URL. Pending ones show a gray spinner
            // and load nothing, so every pending cell looks the same.
            if(!isPending) {
                progressBar.setVisibility(View.GONE);
                ImageUtils.loadUrlSafe(EventDetailActivity.this, url, photoView);
            }else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_friends_button_pink:
            case R.id.invite_friends_button_gray:
                openSharePopup();
                break;
            case R.id.event_photo_add_more:
                // From API 19 a chooser allows picking several images. If starting it throws, and
                // on older versions, the picker from ImagePickerUtils is used instead. Both use
                // request code 72, which onActivityResult handles.
                if(Build.VERSION.SDK_INT >= 19) {
                    try {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 72);
                    }catch (Exception e) {
                        startActivityForResult(ImagePickerUtils.createPickerIntent(EventDetailActivity.this), 72);
                    }
                }else {
                    startActivityForResult(ImagePickerUtils.createPickerIntent(EventDetailActivity.this), 72);
                }
                break;
            case R.id.header_menu:
                Context contextThemeWrapperMenu = new ContextThemeWrapper(EventDetailActivity.this, R.style.MenuStyle);
                PopupMenu popupMenuEventDetail = new PopupMenu(contextThemeWrapperMenu, v);
                // Hosts get the menu for their own events, and others get the guest menu.
                popupMenuEventDetail.inflate(isOwnEvent ? R.menu.menu_event_detail_user_created
                        : R.menu.menu_event_detail);
                final ImageView popupMenuBtnImg = (ImageView) findViewById(R.id.header_menu_icon);
                popupMenuBtnImg.setImageResource(R.drawable.header_menu_selected);

                Menu menu = popupMenuEventDetail.getMenu();
                // Both mute items start hidden. Only a user who is going sees one: mute when the
                // event is followed, unmute when it is not.
                MenuItem menuUnMuteItem = menu.findItem(R.id.menu_action_unmute_event);
                MenuItem menuMuteItem = menu.findItem(R.id.menu_action_mute_event);
                menuUnMuteItem.setVisible(false);
                menuMuteItem.setVisible(false);
                if (isGoing) {
                    if (event.isFollowing) {
                        menuMuteItem.setVisible(true);
                    } else {
                        menuUnMuteItem.setVisible(true);
                    }
                }
                popupMenuEventDetail.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_action_share_event:
                                openSharePopup();
                                break;
                            case R.id.menu_action_delete_event:
                                // Reuses the comment-delete popup layout and replaces its title
                                // and message.
                                final Dialog deletedialog = new Dialog(EventDetailActivity.this);
                                deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                deletedialog.setContentView(R.layout.popup_comment_delete);

                                TextView confirmationText = (TextView) deletedialog.findViewById(R.id.p_comment_delete_popup_message);
                                TextView title = (TextView) deletedialog.findViewById(R.id.p_comment_delete_popup_title);
                                title.setText("Delete Activity");
                                confirmationText.setText("Are you sure you want to delete\n this activity?");
                                deletedialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(eventId != null) {
                                            FenrozaApiClient.getApi().deleteEvent(eventId, new Callback() {
                                                @Override
                                                public void success(Object o, Response response) {
                                                    FenrozaApp.showToast(EventDetailActivity.this,getString(R.string.toast_event_deleted));
                                                    Intent data = new Intent();
                                                    data.putExtra("event_deleted",true);
                                                    data.putExtra("event_id",eventId);
                                                    // The caller receives event_deleted and the id, so
                                                    // it can drop the event from its list.
                                                    setResult(Activity.RESULT_OK, data);
                                                    finish();

                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    FenrozaApp.showToast(EventDetailActivity.this,"Something went wrong, please try later ");
                                                }
                                            });
                                        }
                                        deletedialog.dismiss();
                                    }
                                });
                                deletedialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deletedialog.dismiss();
                                    }
                                });
                                deletedialog.show();
                                break;
                            case R.id.menu_action_edit_event:
                                // The edit screen is started for a result. A RESULT_OK return
                                // closes this screen.
                                if(eventId != null) {
                                    Intent eventCreationStartIntent = new Intent(EventDetailActivity.this, CreateEventActivity.class);
                                    eventCreationStartIntent.putExtra("editEvent", true);
                                    eventCreationStartIntent.putExtra("eventModel",event);
                                    startActivityForResult(eventCreationStartIntent, editRequestCode);
                                }
                                break;
                            case R.id.menu_action_view_host_profile:
                                openHostProfile();
                                break;
                            case R.id.menu_action_message_host:
                                // Opens a chat with the event's host.
                                if (event != null) {
                                    Intent chatIntent = new Intent(EventDetailActivity.this, ChatActivity.class);
                                    chatIntent.putExtra("argUserID", event.host.id);
                                    startActivity(chatIntent);
                                }
                                break;
                            case R.id.menu_action_mute_event:
                                // Muting calls unfollow. The flag that drives the menu changes
                                // only when the response passes.
                                FenrozaApiClient.getApi().unfollowEvent(eventId, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse jsonObjectApiResponse, Response response) {
                                        if (FenrozaApiClient.isPassResponse(jsonObjectApiResponse, response))
                                            event.isFollowing = false;
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                                break;
                            case R.id.menu_action_unmute_event:
                                // Unmuting calls follow, with the same pass check before the flag
                                // changes.
                                FenrozaApiClient.getApi().followEvent(eventId, new Callback<ApiResponse>() {
                                    @Override
                                    public void success(ApiResponse jsonObjectApiResponse, Response response) {
                                        if (FenrozaApiClient.isPassResponse(jsonObjectApiResponse, response))
                                            event.isFollowing = true;
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                                break;
                        }
                        // Returns false for every item.
                        return false;
                    }
                });

                popupMenuEventDetail.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        // The menu icon goes back to normal however the popup is closed.
                        popupMenuBtnImg.setImageResource(R.drawable.header_menu_normal);
                    }
                });
                popupMenuEventDetail.show();
                break;
            case R.id.host_info:
                openHostProfile();
                break;
            case R.id.map_action:
                try {
                    // Builds a geo URI with the coordinates and the encoded location as the query,
                    // so a map app can pin and label the place.
                    String uri = "geo:" + event.lat + ","+ event.lng + "?q=" + Uri.encode(event.location);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (ActivityNotFoundException anfe) {
                    // No map app installed; nothing to open.
                }
                break;
            case R.id.reminder_action:
                // ACTION_EDIT with the calendar event item type opens a calendar editor filled in
                // with this event's details.
                Event eventObj = event;
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                // Begin and end use the event start and end times.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,TimeUtils.parseCalendar(eventObj.startTime).getTimeInMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,TimeUtils.parseCalendar(eventObj.endTime).getTimeInMillis());
                intent.putExtra(CalendarContract.Events.TITLE, eventObj.title);
                // Online events add no location to the calendar entry.
                if(!eventObj.isOnline) {
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventObj.location);
                }
                intent.putExtra(CalendarContract.Events.DESCRIPTION, eventObj.description);
                intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
                intent.putExtra(CalendarContract.Events.ALL_DAY, 0);
                // The entry uses the device's default time zone.
                intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // The event id must be numeric, or Long.parseLong throws NumberFormatException.
                intent.putExtra(CalendarContract.Reminders.EVENT_ID,Long.parseLong(eventObj.id));
                intent.putExtra(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
                // Asks for an alert reminder 15 minutes before the start.
                intent.putExtra(CalendarContract.Reminders.MINUTES,15);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == commentsRequestCode && resultCode == Activity.RESULT_OK) {
            // The comments screen returns its count. The fallbacks keep the model's current values
            // when an extra is missing.
            int commentsCount = data.getIntExtra("comment_count", 0);
            String countLabel = Integer.toString(commentsCount);
            commentsCountView.setText(countLabel);
            event.commentsCount = commentsCount;
            event.canParticipate = data.getBooleanExtra("can_participate", event.canParticipate);
            event.pollsLeftToAnswer = data.getIntExtra("polls_left_to_answer", event.pollsLeftToAnswer);
        }
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }

        // Each picked URI is added to pendingUploads before uploadPhoto runs, so if encoding
        // fails, uploadPhoto drops the last entry, which is that same URI.
        if(resultCode == RESULT_OK && requestCode == 72) {
            if(Build.VERSION.SDK_INT >= 19) {
                // Multiple selection arrives as ClipData. A single pick arrives as the intent's
                // data.
                if(data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        pendingUploads.add(ImageUtils.toPhotoPath(uri.toString()));
                        uploadPhoto(ImagePickerUtils.bitmapToBase64(EventDetailActivity.this, uri));
                    }
                }else if(data.getData() != null) {
                    Uri uri = data.getData();
                    pendingUploads.add(ImageUtils.toPhotoPath(uri.toString()));
                    uploadPhoto(ImagePickerUtils.bitmapToBase64(EventDetailActivity.this, uri));
                }
            }else if(data.getData() != null) {
                Uri uri = data.getData();
                pendingUploads.add(ImageUtils.toPhotoPath(uri.toString()));
                uploadPhoto(ImagePickerUtils.bitmapToBase64(EventDetailActivity.this, uri));
            }
        }
    }

    private void uploadPhoto(String base64Image) {
        // When the image could not be encoded, a toast shows and the path just added is removed,
        // so no spinner is left for it.
        if(base64Image == null) {
            Toast.makeText(EventDetailActivity.this, R.string.photo_upload_error_msg, Toast.LENGTH_SHORT).show();
            if(pendingUploads.size() > 0) {
                pendingUploads.remove(pendingUploads.size() - 1);
            }
            return;
        }
        // The list may still be hidden if the album was empty. It is shown and given an adapter
        // here so the new pending spinner appears.
        if(photoListView.getVisibility() != View.VISIBLE) {
            photoListView.setVisibility(View.VISIBLE);
        }
        if(photoListView.getAdapter() != null) {
            PhotoAdapter photoAdapter = (PhotoAdapter) photoListView.getAdapter();
            photoAdapter.notifyDataSetChanged();
        }else {
            photoListView.setAdapter(new PhotoAdapter());
            PhotoAdapter photoAdapter = (PhotoAdapter) photoListView.getAdapter();
            photoAdapter.notifyDataSetChanged();
        }
        // Scrolls to the last position, which is the newest pending thumbnail.
        photoListView.setSelection(photoListView.getAdapter().getCount() - 1);

        FenrozaApiClient.getApi().addEventImage(eventId, base64Image, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if(FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    // A passing response carries the stored image, which is added to the album
                    // list.
                    JsonObject imageObj = apiResponse.getAsJsonObject().getAsJsonObject("image");
                    EventAlbumPhoto photo = new EventAlbumPhoto(imageObj);
                    albumPhotos.add(photo);
                }
                // The first pending entry is removed on success, rejection or failure. Pending
                // cells show only a spinner, so which entry goes does not change what is shown.
                if(pendingUploads.size() > 0) {
                    pendingUploads.remove(0);
                }
                if(photoListView.getAdapter() != null) {
                    PhotoAdapter adapter = (PhotoAdapter) photoListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(pendingUploads.size() > 0) {
                    pendingUploads.remove(0);
                }
                if(photoListView.getAdapter() != null) {
                    PhotoAdapter adapter = (PhotoAdapter) photoListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    final void openSharePopup() {
        // The shadow covers the page while the share popup is open and is hidden again in
        // onDismissed.
        final View shadowView = findViewById(R.id.shadow);
        shadowView.setVisibility(View.VISIBLE);
        // The popup is anchored to the footer and shares the loaded event model.
        new EventSharePopup(footerView, this, event) {
            @Override
            public void onDismissed() {
                shadowView.setVisibility(View.GONE);
            }
        }.show();
    }

    final void openHostProfile() {
        // Always opens ProfileActivity with the host id, even for the host's own event, unlike the
        // picture tap in onCreate, which opens the account screen for the current user.
        if (event != null) {
            Intent intent = new Intent(EventDetailActivity.this, ProfileActivity.class);
            intent.putExtra("argUserID", event.host.id);
            startActivity(intent);
        }
    }
}
