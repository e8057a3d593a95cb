/*
 * A feed card that renders one meetup from a Gson JsonObject and sends taps to the profile,
 * live-meetup, request-list and attendee screens. The constructor inflates one of two layouts and
 * wires click listeners. Those listeners read the bound JSON and hostId when tapped, so bind must
 * run before any tap. bind fills the card section by section, and for online meetups it also
 * computes the live status. That status drives the coloured header, a pulse animation on the live
 * icon, and a one-second countdown, which a Timer, CountdownTask and CountdownTick update
 * together. While the user is logged in, a Firebase listener on the host's status path toggles the
 * online dot. The attach and detach callbacks add and remove that listener and restart or stop the
 * time updates.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.Activity;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.app.features.meetups.MeetupRequestsListActivity;
import com.fenroza.app.features.meetups.UsersJoiningMeetupActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.joooonho.SelectableRoundedImageView;
import com.makefriends.status.video.R;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MeetupCardView extends LinearLayout {

    private ImageView activityIcon;
    private SelectableRoundedImageView meetupImage;
    private TextView titleText;
    private TextView activityText;
    private TextView locationText;
    private TextView usernameText;
    private TextView matchText;
    ImageView onlineIndicator;
    private CircularImageView userPic;
    private TextView attendeeCountText;
    private ImageView joinTick;
    private TextView joinActionText;
    private View joinButton;
    /**
     * The currently bound meetup JSON. It is null until bind, and the click handlers and bind
     * steps read it directly. The join click and MeetupJoinCallback write meetup_request_status
     * back into it.
     */
    JsonObject meetup;
    int attendeeCount = 0;
    private View cardLayout;
    OverlappingQueueLayout attendeesRow;
    LinearLayout prefContainer;
    TextView followersText, prefText;
    /**
     * Set only in bind from is_online. The constructor parameter of the same name only chooses the
     * layout and shadows this field inside the constructor.
     */
    private boolean isOnline;
    private View manageView;
    /**
     * The creator's id, read from created_by in bindHost. The profile clicks, the match request
     * and the Firebase status path all use it, so bindHost has to run before them.
     */
    private String hostId;
    private String joinStatus;
    /**
     * The result of TimeUtils.getLiveStatus. The values "LIVE" and "ENDED" are checked by name,
     * and setJoinStatus and the join click read it to choose between ENTER and JOIN or JOINING.
     */
    private String meetupStatus;
    /**
     * Kept with its listener so the same pair can be removed on rebind or detach and added again
     * on attach.
     */
    DatabaseReference statusRef;
    ValueEventListener statusListener;
    /**
     * Seconds until the start, set by updateTimeStatus. CountdownTick decrements it on the UI
     * thread until it reaches zero.
     */
    int secondsRemaining;
    TextView startsInLabel;
    TextView countdownText;
    LinearLayout headerLayout;
    View startsInContainer;
    View ongoingContainer;
    View liveIcon;
    TextView liveStatusText;
    TextView liveTitleText;
    /**
     * Non-null only while a countdown runs. CountdownTick treats null as stopped and ignores ticks
     * that were already posted.
     */
    Timer countdownTimer;
    ValueAnimator pulseAnimator;
    /**
     * Captured from the layout the first time the host's manage label is bound. A non-expired
     * meetup bound after an expired one then gets the original text and colours back.
     */
    private CharSequence manageDefaultText;
    private ColorStateList manageDefaultColors;

    /**
     * The flag picks the layout, and every id below is then used without a null check. Each layout
     * therefore has to contain all of these views, or the constructor throws.
     */
    public MeetupCardView(Context context, boolean isOnline) {
        super(context);
        View rootView;
        if (isOnline) {
            rootView = (LayoutInflater.from(context).inflate(R.layout.card_feed_online_meetup, this));
        } else {
            rootView = (LayoutInflater.from(context).inflate(R.layout.cardview_feed_meetup, this));
        }
        activityIcon = (ImageView) findViewById(R.id.imageview_feed_meetup_activity_icon);
        meetupImage = (SelectableRoundedImageView) findViewById(R.id.selectablerounded_imageview_feed_meetup_image);
        titleText = (TextView) findViewById(R.id.textview_feed_meetup_title);
        titleText.setTypeface(null, Typeface.BOLD);
        activityText = (TextView) findViewById(R.id.textview_feed_meetup_activity_text);
        locationText = (TextView) findViewById(R.id.textview_feed_meetup_location);
        usernameText = (TextView) findViewById(R.id.textview_feed_meetup_username);
        usernameText.setTypeface(null, Typeface.BOLD);
        matchText = (TextView) findViewById(R.id.textview_feed_meetup_usermatch);
        onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
        userPic = (CircularImageView) findViewById(R.id.circular_imageview_feed_meetup_userpic);
        userPic.setBorderWidth(4);
        attendeeCountText = (TextView) findViewById(R.id.textview_feed_meetup_attendee_count);
        joinTick = (ImageView) findViewById(R.id.imageview_feed_meetup_join_tick);
        joinActionText = (TextView) findViewById(R.id.textview_feed_meetup_join_action);
        joinButton = findViewById(R.id.linearlayout_feed_meetup_join);
        attendeesRow = (OverlappingQueueLayout) findViewById(R.id.meetup_attending_row);
        prefContainer = (LinearLayout) findViewById(R.id.ll_num_following_pref);
        followersText = (TextView) findViewById(R.id.textview_num_followers);
        prefText = (TextView) findViewById(R.id.textview_meetup_pref);

        cardLayout = findViewById(R.id.linearlayout_feed_meetup_card);
        cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String meetupID = meetup.getAsJsonPrimitive("id").getAsString();
            }
        });

        // The picture, name and match text share the same behaviour. The current user's own card
        // opens the account screen, and any other card opens ProfileActivity with the host id.
        userPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                // hostId is read at tap time, so the tap follows the most recent bind of this
                // card.
                if (AppPrefs.isCurrentUserId(hostId)) {
                    context.startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
                final Intent intent = new Intent(context, ProfileActivity.class)
                        .putExtra("argUserID", hostId);
                context.startActivity(intent);
            }
        });
        usernameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (AppPrefs.isCurrentUserId(hostId)) {
                    context.startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
                final Intent intent = new Intent(context, ProfileActivity.class)
                        .putExtra("argUserID", hostId);
                context.startActivity(intent);
            }
        });
        matchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (AppPrefs.isCurrentUserId(hostId)) {
                    context.startActivity(new Intent(context, AccountActivity.class));
                    return;
                }
                final Intent intent = new Intent(context, ProfileActivity.class)
                        .putExtra("argUserID", hostId);
                context.startActivity(intent);
            }
        });
        // Decides whether to open the meetup or send a join request. It then stores the resulting
        // status in the JSON so a later bind of the same object shows it.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String meetupID = meetup.getAsJsonPrimitive("id").getAsString();
                String status = meetup.getAsJsonPrimitive("meetup_request_status").getAsString();
                boolean isExpired = meetup.getAsJsonPrimitive("is_expired").getAsBoolean();
                // An expired meetup, or one the user has already requested or been approved for,
                // is opened rather than joined again.
                if (isExpired ||
                        MembershipStatus.REQUESTED.value.equals(status) ||
                        MembershipStatus.APPROVED.value.equals(status)) {
                    openLiveMeetup();
                } else {
                    // This reads the field set by bind, not the constructor parameter.
                    if (MeetupCardView.this.isOnline) {
                        if ("LIVE".equals(meetupStatus)) {
                            openLiveMeetup();
                            FenrozaApp.showToast(getContext(), "You are joining.");
                        } else {
                            FenrozaApp.showToast(getContext(),
                                    "You are joining. We will notify you once the event starts.");
                        }
                    } else {
                        FenrozaApp.showToast(getContext(), R.string.toast_on_join_meetup);
                    }
                    // The join is optimistic: the button switches to REQUESTED before the server
                    // answers, and MeetupJoinCallback resets it if the call fails.
                    FenrozaApp.onMeetupJoin(getContext().getApplicationContext());
                    FenrozaApiClient.getApi().joinMeetup(meetupID, new MeetupJoinCallback(MeetupCardView.this));
                    setJoinStatus(MembershipStatus.REQUESTED.value);
                    status = MembershipStatus.REQUESTED.value;
                }
                // If the meetup was expired or already joined, this writes back the status that
                // was read. If a join was just sent, it writes REQUESTED.
                meetup.addProperty("meetup_request_status", status);
            }
        });
        manageView = findViewById(R.id.meetup_manage);
        // bindHost makes this view visible only to the host. For the host it opens the
        // join-request list, or the live meetup screen once the meetup has expired.
        manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String meetupID = meetup.getAsJsonPrimitive("id").getAsString();
                boolean isExpired = meetup.getAsJsonPrimitive("is_expired").getAsBoolean();
                if (isExpired) {
                    openLiveMeetup();
                } else {
                    getContext().startActivity(
                            new Intent(getContext(), MeetupRequestsListActivity.class)
                                    .putExtra("meetupId", meetupID));
                }
            }
        });
        // The attendee avatars and the attendee row forward their taps here through performClick.
        // All of them open the attendee list with the meetup and host ids.
        findViewById(R.id.meetup_attendee_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String meetupID = meetup.getAsJsonPrimitive("id").getAsString();
                Intent intent = new Intent(getContext(), UsersJoiningMeetupActivity.class);
                intent.putExtra("meetupId", meetupID);
                intent.putExtra("meetupHostId", hostId);
                getContext().startActivity(intent);
            }
        });
        // This sets the listener again on the same card view, so a tap on the card body opens the
        // live meetup screen.
        rootView.findViewById(R.id.linearlayout_feed_meetup_card)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLiveMeetup();
                    }
                });
    }

    /**
     * Besides the name and picture, this picks between the manage view (host) and the join button
     * (everyone else) and handles the expired state for each.
     */
    private void bindHost() {
        final JsonObject user = meetup.getAsJsonObject("created_by");
        hostId = user.getAsJsonPrimitive("id").getAsString();

        final boolean isExpired = meetup.getAsJsonPrimitive("is_expired").getAsBoolean();
        if (AppPrefs.isCurrentUserId(hostId)) {
            joinButton.setVisibility(View.GONE);
            manageView.setVisibility(View.VISIBLE);
            TextView manageText = (TextView) findViewById(R.id.textview_feed_meetup_manage_action);
            // The first capture is kept, so the "EXPIRED" text set on a later pass is never taken
            // as the default.
            if (manageDefaultText == null) {
                manageDefaultText = manageText.getText();
                manageDefaultColors = manageText.getTextColors();
            }
            if (isExpired) {
                manageText.setText("EXPIRED");
                manageText.setTextColor(Color.parseColor("#ff0741"));
            } else {
                manageText.setText(manageDefaultText);
                manageText.setTextColor(manageDefaultColors);
            }
        } else {
            joinButton.setVisibility(View.VISIBLE);
            manageView.setVisibility(View.GONE);
            // An expired meetup shows EXPIRED for a non-host and skips setJoinStatus, so
            // joinStatus keeps whatever value it held before.
            if (isExpired) {
                joinActionText.setText("EXPIRED");
                joinActionText.setTextColor(Color.parseColor("#ff0741"));
                joinTick.setVisibility(View.GONE);
                joinButton.setBackgroundResource(R.drawable.oval_bg_white_1dp_eo);
            } else {
                // meetupStatus has already been set in bind for online meetups, so the button
                // label can depend on the live state.
                joinStatus = meetup.getAsJsonPrimitive("meetup_request_status").getAsString();
                setJoinStatus(joinStatus);
            }
        }
        String firstName = user.getAsJsonPrimitive("first_name").getAsString();
        String lastName = user.getAsJsonPrimitive("last_name").getAsString();
        firstName = firstName + " " + lastName;
        usernameText.setText(firstName);
        String propicUrl = user.getAsJsonPrimitive("profile_picture").getAsString();
        ImageUtils.loadUrlSafe(getContext(), propicUrl, userPic);
    }

    /**
     * The messaging header goes through TextFormatter before display. The icon URL comes from the
     * Activity model built from post_activity.
     */
    private void bindTitleAndActivity() {
        String title = meetup.getAsJsonPrimitive("title").getAsString();
        titleText.setText(title);
        String desc = meetup.getAsJsonPrimitive("user_messaging_header").getAsString();
        CharSequence messaging = TextFormatter.formatText(desc);
        activityText.setText(messaging);

        final Activity activity = new Activity(meetup.getAsJsonObject("post_activity"));
        ImageUtils.loadUrlSafe(getContext(), activity.iconColored, activityIcon);
    }

    /**
     * Hides and clears the location first, so a recycled card does not keep the previous meetup's
     * place. It then builds "venue, area" from the tagged places.
     */
    private void bindLocation() {
        View locationContainer = findViewById(R.id.linearlayout_feed_meetup_location);
        locationContainer.setVisibility(View.GONE);
        locationText.setText("");
        JsonArray locations = meetup.getAsJsonArray("locations");
        String area = "", city = "", venue = "";
        // If several places share a type, the last one in the array wins.
        for (int i = 0; i < locations.size(); i++) {
            Place place = new Place((JsonObject) locations.get(i));
            if ("AREA".equals(place.getType()))
                area = place.getName();
            if ("CITY".equals(place.getType()))
                city = place.getName();
            if ("BUSINESS".equals(place.getType()))
                venue = place.getName();
        }
        StringBuilder loc = new StringBuilder("");
        // With venue "Cafe" and area "Soho" the text is "Cafe, Soho". With only an area it is
        // "Soho", and with neither the row stays hidden.
        if (venue.length() > 0) {
            loc.append(venue);
        }
        if (area.length() > 0) {
            if (venue.length() > 0) {
                loc.append(", ");
            }
            loc.append(area);
        }
        // Online meetups never show a location, whatever places they list.
        if (!isOnline && loc.toString().length() > 0) {
            locationContainer.setVisibility(View.VISIBLE);
            locationText.setText(loc);
        }
    }

    /**
     * An empty or null status draws the plain join button. Otherwise the status goes through
     * MembershipStatus.valueOf, so it must match a constant name exactly, or an
     * IllegalArgumentException is thrown. Constants other than REQUESTED and APPROVED change
     * nothing.
     */
    final void setJoinStatus(String status) {

        if (!TextUtils.isEmpty(status)) {
            switch (MembershipStatus.valueOf(status)) {
                case REQUESTED:
                    // For online meetups, REQUESTED and APPROVED look the same: ENTER while live,
                    // otherwise JOINING with the tick. The two statuses only differ on offline
                    // cards.
                    if (isOnline) {
                        if ("LIVE".equals(meetupStatus)) {
                            joinTick.setVisibility(View.GONE);
                            joinActionText.setText("ENTER");
                        } else {
                            joinTick.setVisibility(View.VISIBLE);
                            joinActionText.setText("JOINING");
                        }
                        joinActionText.setTextColor(Color.parseColor("#ffffff"));
                        joinButton.setBackgroundResource(R.drawable.circular_button_green_83c10b);
                    } else {
                        joinActionText.setText(R.string.meetup_requested);
                        joinActionText.setTextColor(Color.parseColor("#00b7d8"));
                        joinTick.setVisibility(View.GONE);
                        joinButton.setBackgroundResource(R.drawable.oval_bg_white_1dp_eo);
                    }
                    break;
                case APPROVED:
                    if (isOnline) {
                        if ("LIVE".equals(meetupStatus)) {
                            joinTick.setVisibility(View.GONE);
                            joinActionText.setText("ENTER");
                        } else {
                            joinTick.setVisibility(View.VISIBLE);
                            joinActionText.setText("JOINING");
                        }
                        joinActionText.setTextColor(Color.parseColor("#ffffff"));
                        joinButton.setBackgroundResource(R.drawable.circular_button_green_83c10b);
                    } else {
                        joinActionText.setText(R.string.meetup_going);
                        joinActionText.setTextColor(Color.parseColor("#ffffff"));
                        joinTick.setVisibility(View.VISIBLE);
                        joinButton.setBackgroundResource(R.drawable.circular_button_green_83c10b);
                    }
                    break;
            }
        } else {
            // Not joined: online meetups show ENTER while live and JOIN otherwise, and offline
            // meetups always show JOIN.
            if (isOnline) {
                if ("LIVE".equals(meetupStatus)) {
                    joinActionText.setText("ENTER");
                } else {
                    joinActionText.setText("JOIN");
                }
            } else {
                joinActionText.setText("JOIN");
            }
            joinActionText.setTextColor(Color.parseColor("#ffffff"));
            joinTick.setVisibility(View.GONE);
            joinButton.setBackgroundResource(R.drawable.circular_bg_blue_00b7d8);
        }

    }

    /**
     * A non-host viewer gets a blank label and an empty ring, then an async topic-match request
     * fills them. The host sees "created by you" and a full ring.
     */
    private void getMatchDetails() {
        if (!AppPrefs.getUserId().equals(hostId)) {
            matchText.setText("");
            userPic.setCircumferenceParameters(0);
            final JsonObject topic = meetup.getAsJsonObject("topic");
            String taskId = topic.getAsJsonPrimitive("id").getAsString();
            // Captured so the callback can tell whether the card was rebound to another meetup
            // while the request was in flight.
            final JsonObject boundMeetup = meetup;
            FenrozaApiClient.getApi().getTopicMatch(hostId, taskId, new Callback<ApiResponse>() {
                @Override
                public void success(final ApiResponse apiResponse, Response response) {
                    // This is a reference comparison. A response for an earlier bind is dropped,
                    // so it cannot overwrite the current meetup's match text.
                    if (boundMeetup != meetup) {
                        return;
                    }
                    final JsonObject resp = apiResponse.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        boolean isFriend = resp.get("is_fenroza_friend").getAsBoolean();
                        float fratio = resp.get("percentage_match").getAsFloat();
                        int common = resp.get("num_common_pref").getAsInt();
                        boolean follow = resp.get("notify_me").getAsBoolean();
                        // The ratio is a fraction. For example, 0.734 becomes the text "73", and
                        // the ring gets the raw 0.734.
                        String ratio = ((int) (fratio * 100)) + "";
                        userPic.setCircumferenceParameters(fratio);
                        // The order of precedence is friend, then followed, then at least 50%
                        // similarity, then a count of common interests, then blank. For example, a
                        // ratio of 0.42 with 3 common preferences shows "3 common interests".
                        if (isFriend) {
                            matchText.setText("Your Meetly friend");
                        } else if (follow) {
                            matchText.setText("You follow");
                        } else {
                            if (fratio >= 0.5) {
                                matchText.setText(ratio + "% " +
                                        getContext().getString(R.string.similar_to_you));
                            } else {
                                if (common > 0) {
                                    matchText.setText(common + " common interests");
                                } else {
                                    matchText.setText("");
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        } else {
            matchText.setText(R.string.created_by_you);
            userPic.setCircumferenceParameters(1);
        }
    }

    /**
     * Rebuilds the attendee row from scratch on each bind: up to three avatars, then a count
     * label.
     */
    private void bindAttendees() {
        attendeeCount = meetup.getAsJsonPrimitive("num_going").getAsInt();
        final OnClickListener clicker = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.meetup_attendee_container).performClick();
            }
        };
        attendeesRow.setOverlap((int) getResources().getDimension(R.dimen.card_view_content_vertical_padding_8dp));

        attendeesRow.setOnClickListener(clicker);
        // Clearing first keeps avatars from piling up when a recycled card is rebound.
        attendeesRow.removeAllViews();
        final JsonArray joineers = meetup.getAsJsonArray("users_going");
        attendeesRow.setVisibility(VISIBLE);
        // For example, five entries in users_going show three avatars. The label shows num_going,
        // which is read separately and is not the list size.
        int numUsersToShow = Math.min(joineers.size(), 3);

        prefContainer.setVisibility(GONE);

        for (int s = 0; s < numUsersToShow; s++) {
            final View userCircle = LayoutInflater.from(getContext()).inflate(R.layout.meetup_joinee_user_circle, null);
            final CircularImageView pic = (CircularImageView) userCircle.findViewById(R.id.user_pic);
            pic.setBorderWidth(1);
            pic.setOnClickListener(clicker);
            JsonObject u = (JsonObject) joineers.get(s);
            final String profilePicture = u.getAsJsonPrimitive("profile_picture").getAsString();

            ImageUtils.loadUrlSafe(getContext(), profilePicture, pic);

            attendeesRow.addView(userCircle);
        }

        final View countLabel = LayoutInflater.from(getContext()).inflate(R.layout.meetup_joinee_count_text, null);
        // This is the label's own TextView inside the inflated view, not the card field of the
        // same name.
        TextView attendeeCountText = (TextView) countLabel.findViewById(R.id.textview_feed_meetup_attendee_count);
        attendeeCountText.setText(String.valueOf(attendeeCount));
        RelativeLayout.LayoutParams attendeeCountParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The label is centred vertically beside the overlapping avatars.
        attendeeCountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        attendeesRow.addView(countLabel, attendeeCountParams);
    }

    /**
     * Uses image first, then preview_image, and otherwise no picture. The light text colours and
     * grey icon are set first for an image background. The darker colours and plain icon are used
     * when there is no image or the load fails.
     */
    private void bindImage() {
        String imageUrl = meetup.getAsJsonPrimitive("image").getAsString();
        String museImage = meetup.getAsJsonPrimitive("preview_image").getAsString();

        final ImageView locationIcon = (ImageView) findViewById(R.id.imageview_feed_meetup_location_icon);
        locationIcon.setImageResource(R.drawable.event_list_icon_location_grey);
        titleText.setTextColor(Color.parseColor("#f7f7f7"));
        locationText.setTextColor(Color.parseColor("#cccccc"));

        final View imageGradient = findViewById(R.id.linearlayout_feed_meetup_image_gradient);
        imageGradient.setVisibility(INVISIBLE);
        if (imageUrl.length() > 0) {
            imageGradient.setVisibility(VISIBLE);

            final ImageLoadListener loadListener = new ImageLoadListener() {
                @Override
                public boolean onLoadFailed() {
                    titleText.setTextColor(Color.parseColor("#888888"));
                    locationText.setTextColor(Color.parseColor("#7b7480"));
                    locationIcon.setImageResource(R.drawable.event_list_icon_location);
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    // The loaded picture fades in over 300 ms.
                    ObjectAnimator.ofFloat(meetupImage, "alpha", 0.f, 1.0f)
                            .setDuration(300)
                            .start();
                    return false;
                }
            };
            ImageUtils.loadUrlWithListenerSafe(getContext(), imageUrl, meetupImage, loadListener);
        } else if (museImage.length() > 0) {
            imageGradient.setVisibility(VISIBLE);
            final ImageLoadListener loadListener = new ImageLoadListener() {
                @Override
                public boolean onLoadFailed() {
                    titleText.setTextColor(Color.parseColor("#888888"));
                    locationText.setTextColor(Color.parseColor("#7b7480"));
                    locationIcon.setImageResource(R.drawable.event_list_icon_location);
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    ObjectAnimator.ofFloat(meetupImage, "alpha", 0.f, 1.0f)
                            .setDuration(300)
                            .start();
                    return false;
                }
            };
            ImageUtils.loadUrlWithListenerSafe(getContext(), museImage, meetupImage, loadListener);
        } else {
            titleText.setTextColor(Color.parseColor("#888888"));
            locationText.setTextColor(Color.parseColor("#7b7480"));
            locationIcon.setImageResource(R.drawable.event_list_icon_location);
        }
    }


    /**
     * Needs meetup bound. Called from bind and on attach for online meetups and from CountdownTick when the
     * countdown reaches zero. Looks up the header views on each pass and sets meetupStatus, which
     * setJoinStatus reads.
     */
    final void updateTimeStatus() {

        // Re-evaluates the header until the start time lies in the future
        while (true) {
            final String startTime = meetup.getAsJsonPrimitive("start_time").getAsString();
            final String endTime = meetup.getAsJsonPrimitive("end_time").getAsString();
            // This is recomputed on every pass, so a countdown that reaches zero can move the
            // header to LIVE.
            meetupStatus = TimeUtils.getLiveStatus(startTime, endTime);

            // The header views are looked up again and reset to hidden or white on each pass, so
            // the branches below start from the same state.
            headerLayout = (LinearLayout) this.findViewById(R.id.meetup_header_ll);

            startsInContainer = this.findViewById(R.id.ll_starts_in);
            startsInContainer.setVisibility(GONE);
            ongoingContainer = this.findViewById(R.id.ll_ongoing);
            ongoingContainer.setVisibility(GONE);
            liveIcon = this.findViewById(R.id.imageview_live_meetup);
            liveIcon.setVisibility(VISIBLE);

            liveStatusText = (TextView) this.findViewById(R.id.textview_meetup_live_status);
            startsInLabel = (TextView) this.findViewById(R.id.timestamp_text1);
            countdownText = (TextView) this.findViewById(R.id.timestamp_text2);
            countdownText.setTypeface(countdownText.getTypeface(), Typeface.BOLD);
            liveTitleText = (TextView) this.findViewById(R.id.textview_live_meetup_title);

            liveStatusText.setTextColor(Color.parseColor("#ffffff"));
            liveTitleText.setTextColor(Color.parseColor("#ffffff"));
            activityText.setTextColor(Color.parseColor("#ffffff"));


            // Live: green header, a restarted pulse on the live icon, and the join button drawn
            // through the REQUESTED branch, which shows ENTER while live.
            if ("LIVE".equals(meetupStatus)) {
                headerLayout.setBackgroundResource(R.drawable.feedcard_meetup_header_bgr_green);
                liveIcon.setVisibility(VISIBLE);
                ongoingContainer.setVisibility(VISIBLE);
                liveStatusText.setText("LIVE");
                View circle = findViewById(R.id.imageview_live_meetup);
                Float s = 0.5f;

                // Cancelling the previous animator keeps only one pulse running when this is
                // called again on attach or after a countdown.
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                }
                ValueAnimator pulse = ValueAnimator.ofFloat(0, 1).setDuration(2000);
                pulse.setInterpolator(new LinearInterpolator());
                pulse.setRepeatMode(ValueAnimator.RESTART);
                pulse.setRepeatCount(ValueAnimator.INFINITE);
                pulse.addUpdateListener(new PulseAnimatorListener(this, circle));
                pulse.start();
                pulseAnimator = pulse;
                setJoinStatus(MembershipStatus.REQUESTED.value);
                return;
            }
            // Ended: no icon, a plain header, and dimmed title and activity text.
            if ("ENDED".equals(meetupStatus)) {
                ongoingContainer.setVisibility(VISIBLE);
                liveIcon.setVisibility(GONE);
                headerLayout.setBackgroundResource(R.drawable.feedcard_meetup_header_bgr);
                liveStatusText.setText("ENDED");

                liveStatusText.setTextColor(Color.parseColor("#ff2d55"));
                liveTitleText.setTextColor(Color.parseColor("#888888"));
                activityText.setTextColor(Color.parseColor("#4a434e"));
                return;
            }

            // Upcoming: blue header with a day label and the formatted start time. This can be
            // replaced by a live countdown when the start is close.
            headerLayout.setBackgroundResource(R.drawable.feedcard_meetup_header_bgr_blue);
            startsInContainer.setVisibility(VISIBLE);
            String eventStart = TimeUtils.getEventDayLabel(startTime, endTime);

            startsInLabel.setText(eventStart);
            String start = TimeUtils.formatTime(startTime);
            countdownText.setText(start);

            secondsRemaining = TimeUtils.getSecondsUntil(startTime);
            if (secondsRemaining > 0) {
                // The countdown starts only under one hour (3600 s). For example, 1800 s shows
                // "Starts in" and "30:00", while 7200 s keeps the day label and start time.
                if (secondsRemaining < (60 * 60)) {
                    String startsIn = "Starts in";
                    startsInLabel.setText(startsIn);
                    updateCountdown();
                    // A timer is only created when none exists, so calling this again on attach
                    // does not stack a second one-second timer.
                    if (countdownTimer == null) {
                        countdownTimer = new Timer();
                        TimerTask timerTask = new CountdownTask(this);
                        // First run at once, then every 1000 ms on the Timer's own thread.
                        // CountdownTask posts each tick back to the UI thread.
                        countdownTimer.scheduleAtFixedRate(timerTask, 0, 1000);
                    }
                }
                return;
            }
        }
    }

    /**
     * Formats secondsRemaining as hh:mm:ss, dropping the hour part when it is zero. For example,
     * 3725 gives "01:02:05" and 125 gives "02:05".
     */
    final void updateCountdown() {
        int sec = secondsRemaining % 60;
        int min = (secondsRemaining / 60) % 60;
        int hour = secondsRemaining / 3600;
        String backZeroHour = "";
        String backZeroMin = "";
        String backZeroSec = "";
        String startIn = "";
        if (hour != 0) {
            if (hour < 10) {
                backZeroHour = "0";
            }
            startIn = startIn + backZeroHour + hour + ":";
        }
        if (min < 10) {
            backZeroMin = "0";
        }
        startIn = startIn + backZeroMin + min + ":";
        if (sec < 10) {
            backZeroSec = "0";
        }
        startIn = startIn + backZeroSec + sec;
        countdownText.setText(startIn);
    }

    /**
     * Opens LiveMeetupActivity for the bound meetup's id.
     */
    private void openLiveMeetup() {
        final String meetupID = meetup.getAsJsonPrimitive("id").getAsString();
        getContext().startActivity(new Intent(getContext(), LiveMeetupActivity.class)
                .putExtra("ARG_MEETUP_ID", meetupID));
    }

    public final void setOnlieStatus(boolean onlieStatus) {
        // INVISIBLE hides the dot but keeps its space in the layout.
        onlineIndicator.setVisibility(onlieStatus ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Order matters here. Old timers stop before the new meetup is read, and meetupStatus is set
     * before bindHost because setJoinStatus reads it. bindHost sets hostId, which getMatchDetails
     * and the Firebase path need.
     */
    public final void bind(JsonObject meetup) {
        this.meetup = meetup;
        // Stops the previous meetup's pulse and countdown, so their callbacks do not redraw this
        // card with the new data.
        cancelTimeUpdates();
        isOnline = meetup.getAsJsonPrimitive("is_online").getAsBoolean();
        if (isOnline) {
            final String startTime = meetup.getAsJsonPrimitive("start_time").getAsString();
            final String endTime = meetup.getAsJsonPrimitive("end_time").getAsString();
            meetupStatus = TimeUtils.getLiveStatus(startTime, endTime);
        }
        bindTitleAndActivity();
        bindHost();
        bindImage();
        bindLocation();
        getMatchDetails();
        bindAttendees();
        if (isOnline) {
            updateTimeStatus();
        }

        if (AppPrefs.isLoggedIn()) {
            // Removes the listener from the previous host's path before this card switches to a
            // new host.
            if (statusRef != null) {
                statusRef.removeEventListener(statusListener);
            }
            // The status path is built from hostId, which bindHost has just set.
            statusRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-db.example/users/" +
                    hostId + "/status");
            statusListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Snapshots are ignored unless their reference equals the current statusRef,
                    // so a listener still registered on an earlier path cannot set the dot.
                    if (dataSnapshot.getValue() != null && statusRef.getRef().equals(dataSnapshot.ref)) {
                        final String value = dataSnapshot.getValue().toString();
                        setOnlieStatus("Online".equals(value));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled listen shows the host as offline.
                    setOnlieStatus(false);
                }
            };
            // Registered now if attached, otherwise when the card is attached.
            if (getWindowToken() != null) {
                statusRef.addValueEventListener(statusListener);
            }
        } else {
            // Logged-out users never see the online dot.
            onlineIndicator.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the listener again after a detach removed it, because bind only adds it when the
        // card is already attached.
        if (statusRef != null && statusListener != null) {
            statusRef.addValueEventListener(statusListener);
        }
        // Detaching stopped the pulse and countdown, so the time status is rebuilt when the card
        // returns to the window.
        if (meetup != null && isOnline) {
            updateTimeStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the timers first means any tick already posted finds countdownTimer null and
        // does nothing.
        cancelTimeUpdates();
        if (statusRef != null && statusListener != null) {
            statusRef.removeEventListener(statusListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Setting both fields to null is what lets updateTimeStatus start fresh animators and timers,
     * and what tells CountdownTick to stop.
     */
    private void cancelTimeUpdates() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
