/*
 * Displays one meetup as a card driven by the Gson JsonObject in meetupData. The constructor
 * inflates the layout and wires click handlers that read meetupData only when tapped, and the bind
 * and update methods fill each section from it later. So meetupData must be set before any bind
 * method runs or any control is tapped. updateLiveState stores the live status that setJoinStatus
 * reads, so calling it first lets an ended meetup hide the join button. Join requests and host
 * matching go through FenrozaApiClient, and subclasses supply the loading of earlier comments.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.Place;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.meetups.MeetupRequestsListActivity;
import com.fenroza.app.features.meetups.UsersJoiningMeetupActivity;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class MeetupDetailsCardView extends LinearLayout {

  private TextView commentsCounter;
  private View showCommentsButton;
  /**
   * Live status computed by updateLiveState from the start and end times; setJoinStatus checks it
   * for "ENDED".
   */
  public String status;

  /**
   * Firebase location that PresenceValueListener compares each snapshot's ref against before
   * updating the online dot.
   */
  public DatabaseReference presenceRef;
  public ValueEventListener presenceListener;
  /**
   * When true, APPROVED and REQUESTED both render as the green JOINING button, and the comments
   * counter reads MESSAGES.
   */
  public boolean joined;
  public JsonObject meetupData;
  private TextView endTimeText, endTimestampText1;

  public CircularImageView userPic;
  public TextView titleView;
  public TextView usernameView;
  public ImageView meetupImage;
  private TextView matchView;
  TextView prefView;
  public ImageView joinTick;
  public TextView joinActionText;
  public ImageView onlineIndicator;
  public View joinLayout;
  public View manageButton;
  OverlappingQueueLayout attendingRow;
  public View onlineUserLayout;
  TextView onlineUserCountView;
  public OverlappingQueueLayout onlineUsersQueue;
  public OnlineUserViewFactory onlineUsersAdapter;
  LinearLayout followingLayout;
  TextView followersView;
  /**
   * User id of the host: the picture, name and match views open this user's profile, or the
   * account screen when it is the current user.
   */
  public String hostId;
  public HashMap<String, User> usersById = new HashMap();
  /**
   * Copied from num_going by bindAttendees and shown as the count after the attendee pictures.
   */
  int goingCount = 0;

  public MeetupDetailsCardView(Context ctx) {
    super(ctx);
    // Inflates into this layout, so every findViewById below searches the card's own children.
    LayoutInflater.from(ctx).inflate(R.layout.cardview_meetup_post_detail, this);
    meetupImage = (ImageView) findViewById(R.id.selectablerounded_imageview_feed_meetup_image);
    titleView = (TextView) findViewById(R.id.textview_feed_meetup_title);
    titleView.setTypeface(null, Typeface.BOLD);
    usernameView = (TextView) findViewById(R.id.textview_feed_meetup_username);
    usernameView.setTypeface(null, Typeface.BOLD);
    matchView = (TextView) findViewById(R.id.textview_feed_meetup_usermatch);
    commentsCounter = (TextView) findViewById(R.id.comments_counter);
    showCommentsButton = findViewById(R.id.show_previous_comments);
    showCommentsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The spinner replaces the button before loadPreviousComments runs; the button comes back
        // only through setLoadingVisible(false).
        setLoadingVisible(true);
        loadPreviousComments();
      }
    });
    userPic = (CircularImageView) findViewById(R.id.circular_imageview_feed_meetup_userpic);
    userPic.setBorderWidth(2);
    joinTick = (ImageView) findViewById(R.id.imageview_feed_meetup_join_tick);
    joinActionText = (TextView) findViewById(R.id.textview_feed_meetup_join_action);
    onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
    joinLayout = findViewById(R.id.linearlayout_feed_meetup_join);
    joinLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String meetupId = meetupData.getAsJsonPrimitive("id").getAsString();
        // The request status is read before the expiry check, so meetupData needs a
        // meetup_request_status entry even for expired meetups.
        String requestStatus = meetupData.getAsJsonPrimitive("meetup_request_status").getAsString();
        if(meetupData.getAsJsonPrimitive("is_expired").getAsBoolean()) {
          FenrozaApp.showToast(getContext(), R.string.toast_meetup_expired);
          return;
        }
        // An empty status means no request and no approval yet, so this is the only branch that
        // sends a join request.
        if ("".equals(requestStatus)) {
          FenrozaApp.showToast(getContext(), R.string.toast_on_join_meetup);
          FenrozaApp.onMeetupJoinRequested(getContext().getApplicationContext());
          FenrozaApiClient.getApi().joinMeetup(meetupId, new Callback() {
            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
              FenrozaApp.showToast(getContext(), R.string.error_occured);
            }
          });
          // The button and meetupData switch to REQUESTED at once, without waiting for the server;
          // a failure only shows a toast, and a second tap lands in the REQUESTED branch instead
          // of sending again.
          setJoinStatus(MembershipStatus.REQUESTED.value);
          meetupData.addProperty("meetup_request_status", MembershipStatus.REQUESTED.value);
        } else if (MembershipStatus.REQUESTED.value.equals(requestStatus)) {
          FenrozaApp.showToast(getContext(), R.string.toast_on_request_meetup);
        } else if (MembershipStatus.APPROVED.value.equals(requestStatus)) {
          FenrozaApp.showToast(getContext(), R.string.toast_on_going_meetup);
        }

      }
    });
    manageButton = findViewById(R.id.meetup_manage);
    manageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(meetupData.getAsJsonPrimitive("is_expired").getAsBoolean()) {
          FenrozaApp.showToast(getContext(), R.string.toast_meetup_expired);
          return;
        }
        String meetupId = meetupData.getAsJsonPrimitive("id").getAsString();
        // Uses the constructor's Context rather than getContext(); the meetup id is read at tap
        // time, so it follows the currently bound meetupData.
        ctx.startActivity((new Intent(ctx, MeetupRequestsListActivity.class))
            .putExtra("meetupId", meetupId));
      }
    });
    attendingRow = (OverlappingQueueLayout) findViewById(R.id.meetup_attending_row);
    // The picture, name and match views share the same routing: the current user's own id opens
    // AccountActivity, and any other id opens ProfileActivity with argUserID.
    userPic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppPrefs.isCurrentUserId(hostId)) {
          getContext().startActivity(new Intent(getContext(), AccountActivity.class));
          return;
        }
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("argUserID", hostId);
        getContext().startActivity(intent);
      }
    });
    usernameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppPrefs.isCurrentUserId(hostId)) {
          getContext().startActivity(new Intent(getContext(), AccountActivity.class));
          return;
        }
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("argUserID", hostId);
        getContext().startActivity(intent);
      }
    });
    matchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (AppPrefs.isCurrentUserId(hostId)) {
          getContext().startActivity(new Intent(getContext(), AccountActivity.class));
          return;
        }
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtra("argUserID", hostId);
        getContext().startActivity(intent);
      }
    });
    // Target of the clicks that bindAttendees forwards; it passes both the meetup id and the host
    // id to the attendee list.
    findViewById(R.id.meetup_attendee_container).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String meetupId = meetupData.getAsJsonPrimitive("id").getAsString();
        Intent intent = new Intent(getContext(), UsersJoiningMeetupActivity.class);
        intent.putExtra("meetupId", meetupId);
        intent.putExtra("meetupHostId", hostId);
        getContext().startActivity(intent);
      }
    });

    // Online user display
    onlineUserLayout = findViewById(R.id.online_user_layout);
    onlineUserCountView = (TextView) findViewById(R.id.online_user_count);

    onlineUsersQueue = (OverlappingQueueLayout) findViewById(R.id.online_users_queue);
    // At most five online users are shown in the overlapping queue.
    onlineUsersQueue.setMaxItemCount(5);
    onlineUsersAdapter = new OnlineUserViewFactory();
    // Tapping an online user opens the list of users viewing this meetup, keyed by the meetup id
    // read at tap time.
    onlineUsersAdapter.clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ctx, ListUserViewingPostActivity.class);
        intent.putExtra("KEY_ARG_MEETUP_ID", meetupData.getAsJsonPrimitive("id").getAsString());
        ctx.startActivity(intent);
      }
    };

    followingLayout = (LinearLayout) findViewById(R.id.ll_num_following_pref);
    followersView = (TextView) findViewById(R.id.textview_num_followers);
    prefView = (TextView) findViewById(R.id.textview_meetup_pref);
    endTimestampText1 = (TextView) findViewById(R.id.end_timestamp_text1);
    endTimeText = (TextView) findViewById(R.id.end_timestamp_text2);
    TextView view = endTimeText;
    view.setTypeface(view.getTypeface(), Typeface.BOLD);
    // Only the label beside the countdown is fixed here; setEndTimeText fills in the countdown
    // value.
    endTimestampText1.setText("Ends in");
  }

  /**
   * Subclasses fetch earlier comments here; the show-previous-comments click calls it after the
   * loading spinner appears.
   */
  abstract public void loadPreviousComments();

  public final void bindLocation() {
    View locationLayout = findViewById(R.id.location_layout);
    TextView addressText = (TextView) findViewById(R.id.location_address);
    TextView titleText = (TextView) findViewById(R.id.location_address_title);
    // Later entries of the same type overwrite earlier ones, and types other than AREA, CITY and
    // BUSINESS are ignored.
    JsonArray locations = meetupData.getAsJsonArray("locations");
    String areaName = "", cityName = "", businessName = "", businessAddress = "";
    for (int i = 0; i < locations.size(); i++) {
      Place place = new Place((JsonObject) locations.get(i));
      if ("AREA".equals(place.getType())) {
        areaName = place.getName();
      }
      if ("CITY".equals(place.getType())) {
        cityName = place.getName();
      }
      if ("BUSINESS".equals(place.getType())) {
        businessName = place.getName();
        businessAddress = place.getAddress();
      }
    }
    // A business name takes the title over the area name. Example: area A, city C and business B
    // with address X give title B and address X; without the business they give title A and
    // address C.
    if (businessName.length() > 0) {
      areaName = businessName;
    }
    titleText.setText(areaName);
    if (businessAddress.length() > 0) {
      addressText.setText(businessAddress);
    } else {
      addressText.setText(cityName);
    }
    // Coordinates are read when binding, not on tap, so lat and long must be present in meetupData
    // even if the location is never opened.
    double lat = meetupData.getAsJsonPrimitive("lat").getAsDouble();
    double lng = meetupData.getAsJsonPrimitive("long").getAsDouble();
    // Appended as the q parameter of the geo: URI built on tap.
    String placeName = areaName + " ," + businessAddress;
    locationLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("geo:" + lat + "," + lng + "?q=" + placeName));
        // When no app handles geo: URIs, the tap only logs the exception.
        try {
          getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void setJoinStatus(String status) {

    // Hiding the button for an ended meetup does not stop the styling below, so the label and
    // colours are still updated.
    if("ENDED".equals(this.status)) {
      joinLayout.setVisibility(GONE);
    }

    if(!TextUtils.isEmpty(status)) {
      // valueOf matches enum constant names and throws IllegalArgumentException for any other
      // non-empty text, so callers must pass a constant's name.
      MembershipStatus membershipStatus = MembershipStatus.valueOf(status);
      switch (membershipStatus) {
        case APPROVED:
          // A joined user sees JOINING in white with the tick on green, whether approved or
          // requested; otherwise approved shows the going text with the same styling.
          if(joined) {
            joinActionText.setText("JOINING");
            joinActionText.setTextColor(Color.parseColor("#ffffff"));
            joinTick.setVisibility(VISIBLE);
            joinLayout.setBackgroundResource(R.drawable
                .circular_button_green_83c10b);
          } else {
            joinActionText.setText(getContext().getString(R.string.meetup_going));
            joinActionText.setTextColor(Color.parseColor("#ffffff"));
            joinTick.setVisibility(VISIBLE);
            joinLayout.setBackgroundResource(R.drawable
                .circular_button_green_83c10b);
          }

          break;
        case REQUESTED:
          if(joined) {
            joinActionText.setText("JOINING");
            joinActionText.setTextColor(Color.parseColor("#ffffff"));
            joinTick.setVisibility(VISIBLE);
            joinLayout.setBackgroundResource(R.drawable
                .circular_button_green_83c10b);
          } else {
            // A pending request shows the requested text in blue, without the tick, on the
            // oval_bg_white_1dp_eo background.
            joinActionText.setText(getContext().getString(R.string.meetup_requested));
            joinActionText.setTextColor(Color.parseColor("#00b7d8"));
            joinTick.setVisibility(GONE);
            joinLayout.setBackgroundResource(R.drawable
                .oval_bg_white_1dp_eo);
          }
          break;

        // Any other membership status falls back to the same blue JOIN button as an empty status.
        default:
          joinActionText.setText("JOIN");
          joinTick.setVisibility(GONE);
          joinActionText.setTextColor(Color.parseColor("#ffffff"));
          joinLayout.setBackgroundResource(R.drawable.circular_bg_blue_00b7d8);
      }

    } else {
      joinActionText.setText("JOIN");
      joinTick.setVisibility(GONE);
      joinActionText.setTextColor(Color.parseColor("#ffffff"));
      joinLayout.setBackgroundResource(R.drawable.circular_bg_blue_00b7d8);
    }
  }

  public void getMatchDetails() {
    // The host's own card skips the request and instead shows the created-by-you text with a full
    // ring.
    if (!AppPrefs.getUserId().equals(hostId)) {
      // Clearing the text and ring first means a failed or non-passing response leaves the view
      // blank rather than showing a previous host's match.
      matchView.setText("");
      userPic.setCircumferenceParameters(0f);
      String topic = meetupData.getAsJsonObject("topic").getAsJsonPrimitive("id").getAsString();
      FenrozaApiClient.getApi().getTopicMatch(hostId, topic, new Callback() {
        @Override
        public void success(final Object data, Response response) {
          final ApiResponse apiData = (ApiResponse) data;
          final JsonObject jsonData = apiData.getAsJsonObject();
          if (FenrozaApiClient.isPassResponse(apiData, response)) {
            final float percentage = jsonData.get("percentage_match").getAsFloat();
            final boolean isFenrozaFriend = jsonData.get("is_fenroza_friend").getAsBoolean();
            final int numCommonPrefs = jsonData.get("num_common_pref").getAsInt();
            final boolean notifyMe = jsonData.get("notify_me").getAsBoolean();
            userPic.setCircumferenceParameters(percentage);
            // Only one label is shown, in the order friend, followed host, similarity of at least
            // 50%, then common interests. Example: a percentage of 0.734 with no friendship and no
            // follow gives "73% " plus the similar_to_you string, because the int cast truncates
            // 73.4.
            if (isFenrozaFriend) {
              // if user is fenroza friend, then prioritize like this
              matchView.setText("Your fenroza friend");
            } else if (notifyMe) {
              // the user follows the host
              matchView.setText("You follow");
            } else if (percentage >= 0.5) {
              String similarity = "" + ((int) (percentage * 100));
              matchView.setText(similarity + "% " + getContext().getString(R.string.similar_to_you));
            } else if (numCommonPrefs > 0) {
              // Reached only below 50% similarity; for example, 3 shared preferences give "3
              // common interests".
              matchView.setText(numCommonPrefs + " common interests");
            } else {
              matchView.setText("");
            }
          }
        }

        @Override
        public void failure(RetrofitError error) {
        }
      });
    } else {
      matchView.setText(R.string.created_by_you);
      userPic.setCircumferenceParameters(1f);
    }
  }

  public final void bindAttendees() {
    // The shown count comes from num_going, not from the list length, so it can exceed the five
    // pictures drawn.
    goingCount = meetupData.getAsJsonPrimitive("num_going").getAsInt();
    final View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each picture and the row itself forward taps to the attendee container, reusing its
        // handler that opens UsersJoiningMeetupActivity.
        findViewById(R.id.meetup_attendee_container).performClick();
      }
    };
    attendingRow.setOverlap((int) getResources()
        .getDimension(R.dimen.card_view_content_vertical_padding_8dp));
    attendingRow.setOnClickListener(listener);
    // Removing the old children first lets the card be rebound without pictures piling up.
    attendingRow.removeAllViews();
    // Show attendees
    final JsonArray attendees = meetupData.getAsJsonArray("users_going");
    final int maxAttendees = 5;
    // Each bind shows the attendee row and hides the following/preference block.
    attendingRow.setVisibility(VISIBLE);
    followingLayout.setVisibility(GONE);
    // Draws at most five attendee pictures; an empty users_going list leaves only the count.
    for (int i = 0; i < Math.min(attendees.size(), maxAttendees); i++) {
      View itemView = LayoutInflater.from(getContext())
          .inflate(R.layout.meetup_joinee_user_circle, null);
      CircularImageView attendeePic = (CircularImageView) itemView
          .findViewById(R.id.user_pic);
      attendeePic.setBorderWidth(1);
      attendeePic.setOnClickListener(listener);
      ImageUtils.loadUrlSafe(getContext(), ((JsonObject) attendees.get(i)).getAsJsonPrimitive("profile_picture").getAsString(),
          attendeePic);
      attendingRow.addView(itemView);
    }
    // The count view is added last, after the pictures, and is centred vertically.
    View View = LayoutInflater.from(getContext())
        .inflate(R.layout.meetup_joinee_count_text, null);
    ((TextView) View.findViewById(R.id.textview_feed_meetup_attendee_count))
        .setText(String.valueOf(goingCount));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    attendingRow.addView(View, params);
  }

  public void setOnlineUserCount(long onlineUserCount) {
    // Skipped when the layout lacks the online count view.
    if (onlineUserCountView != null) {
      onlineUserCountView.setText(String.valueOf(onlineUserCount));
    }
  }

  public void setOnlieStatus(boolean isOnline) {
    // INVISIBLE rather than GONE keeps the indicator's space, so the neighbouring views do not
    // shift.
    onlineIndicator.setVisibility(isOnline ? VISIBLE : View.INVISIBLE);
  }

  public final void setCommentsCount(int commentsCount) {
    String status = meetupData.getAsJsonPrimitive("meetup_request_status").getAsString();
    commentsCounter.setVisibility(GONE);
    if (commentsCount == 0) {
      commentsCounter.setVisibility(GONE);
    } else {
      commentsCounter.setVisibility(VISIBLE);
    }
    // The label depends on joined: MESSAGES for joined users, GROUP CHAT otherwise.
    if (joined) {
      commentsCounter.setText("MESSAGES");
    } else {
      commentsCounter.setText("GROUP CHAT");
    }
    commentsCounter.setVisibility(VISIBLE);
  }

  public final void setPreviousCommentsVisible(boolean isVisible) {
    // Does nothing when the layout lacks the button.
    if (showCommentsButton != null) {
      if (isVisible) {
        showCommentsButton.setVisibility(VISIBLE);
      } else {
        showCommentsButton.setVisibility(View.GONE);
      }
    }
  }

  public final void setLoadingVisible(boolean isLoading) {
    View loading = findViewById(R.id.loading);
    // Both views are needed; if either one is missing, nothing changes.
    if (showCommentsButton == null || loading == null) {
      return;
    }
    // Spinner and button swap, so exactly one of them is visible.
    if (isLoading) {
      loading.setVisibility(VISIBLE);
      showCommentsButton.setVisibility(View.GONE);
    } else {
      loading.setVisibility(View.GONE);
      showCommentsButton.setVisibility(VISIBLE);
    }

  }

  public final void updateLiveState() {

    String startTime = meetupData.getAsJsonPrimitive("start_time").getAsString();
    String endTime = meetupData.getAsJsonPrimitive("end_time").getAsString();
    // Stored in the status field, where setJoinStatus later checks for ENDED.
    status = TimeUtils.getLiveStatus(startTime, endTime);
    // LIVE shows the countdown row and hides the join button; any status other than LIVE or ENDED
    // leaves visibility unchanged.
    if ("LIVE".equals(status)) {
      findViewById(R.id.ll_ends_in).setVisibility(VISIBLE);
      findViewById(R.id.linearlayout_feed_meetup_join).setVisibility(GONE);
    } else if ("ENDED".equals(status)) {
      showEndedState();
    }
  }

  /**
   * Formats a count of seconds as [HH:]MM:SS with two-digit zero padding, leaving out hours when
   * they are zero. Example: 3725 is 1 hour, 2 minutes and 5 seconds, giving 01:02:05, while 125
   * gives 02:05. Hours of 100 or more print all their digits.
   */
  public void setEndTimeText(int startDate) {
    int seconds = startDate % 60;
    int minutes = (startDate / 60) % 60;
    int hours = startDate / 3600;
    String labelText = "";
    if (hours != 0) {
      if (hours < 10) {
        labelText += "0" + hours;
      } else {
        labelText += hours;
      }
      labelText += ":";
    }
    if (minutes < 10) {
      labelText += "0" + minutes;
    } else {
      labelText += minutes;
    }
    labelText += ":";
    if (seconds < 10) {
      labelText += "0" + seconds;
    } else {
      labelText += seconds;
    }
    endTimeText.setText(String.valueOf(labelText));
   }


  public final void showEndedState() {
    // Hides the countdown, join and attendee sections and shows the ended label in bold.
    findViewById(R.id.ll_ends_in).setVisibility(GONE);
    findViewById(R.id.join_container).setVisibility(GONE);
    findViewById(R.id.meetup_attendee_container).setVisibility(GONE);
    TextView textView = (TextView) findViewById(R.id.textview_online_meetup_ended);
    textView.setVisibility(VISIBLE);
    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
  }
}
