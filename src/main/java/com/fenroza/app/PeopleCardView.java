/*
 * Compact card showing one user held in a JSON object: name, place, picture, a match line, a
 * friend/chat button and an online dot. bind stores the object and drives everything else.
 * bindUserInfo fills the text and picture. getFriendsRequestStatus and getMatchDetails each call
 * the API the first time they see an object and cache the results back into that same JsonObject.
 * updateSelectionViews decides which controls are visible, and a one-shot Firebase listener sets
 * the online dot. Async replies check that the card still shows the object they were started for.
 * In "SELECT" list mode, taps toggle "is_selected" and notify the listener instead of opening a
 * profile.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.chat.ChatActivity;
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

public final class PeopleCardView extends LinearLayout implements View.OnClickListener {

    /**
     * listMode is only compared with "SELECT". Any other value, including the empty string, gives
     * the normal profile-opening behaviour.
     */
    private String userId, listMode;
    /**
     * The bound object itself. Keys written here, such as "chat_status", "is_selected" and the
     * match fields, land in the caller's object and survive the card being rebound.
     */
    JsonObject userData;
    /**
     * The listener and its reference are kept so the next bind can detach the previous user's
     * listener before attaching a new one.
     */
    ValueEventListener statusListener;
    DatabaseReference statusRef;
    private Context context;
    private LinearLayout followingLayout;
    private TextView topicText, nameText;
    TextView placeText;
    private ImageView checkboxIcon, verifiedTag;
    private int cardIndex;

    private CircularImageView pictureView;
    private ImageView followIcon, onlineIndicator;
    TextView chatStatusButton;

    PeopleCardListener listener;

    /**
     * The picture and the card body open ProfileActivity for this user, or AccountActivity when
     * userId reports empty. In SELECT mode they instead fall through to the toggle below, the same
     * as the checkbox. Any other view, the follow icon included, returns with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_post_user_picture:
            case R.id.following_people_layout:
                // In select mode tapping the card toggles the selection instead of opening the profile
                if (listMode.equals("SELECT")) {
                    // break leaves the switch and reaches the selection toggle, while the
                    // non-select path returns early.
                    break;
                } else {
                    if (AppPrefs.isEmpty(userId)) {
                        Intent intent = new Intent(context, AccountActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("argUserID", userId);
                        context.startActivity(intent);
                    }
                    return;
                }
            case R.id.c_checkbox_image:
                break;
            default:
                return;
        }

        // A missing "is_selected" makes get return null, and getAsBoolean then throws
        // NullPointerException. That exception is caught here and read as "not selected".
        boolean isSelected;
        try {
            isSelected = userData.get("is_selected").getAsBoolean();
        } catch (NullPointerException e) {
            isSelected = false;
        }

        // The flag is flipped in the shared object so the choice holds when the card is rebound.
        // The listener receives only the user id.
        if (isSelected) {
            userData.addProperty("is_selected", false);
            if (listener != null) {
                listener.onDeselect(userId);
            }
        } else {
            userData.addProperty("is_selected", true);
            if (listener != null) {
                listener.onSelect(userId);
            }
        }
        // Redraws the checkbox image so it matches the flag just written.
        updateSelectionViews();
    }

    public interface PeopleCardListener {
        void onSelect(String userId);

        void onDeselect(String userId);
    }

    /**
     * The layout is inflated with this card as its parent, so the views attach directly to the
     * card. The chat button starts visible, and bind decides its final visibility.
     */
    public PeopleCardView(Context context, String listMode) {
        super(context);
        this.context = context;
        this.listMode = listMode;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.cardview_people_small_layout, this);
        followingLayout = (LinearLayout) view.findViewById(R.id.following_people_layout);
        topicText = (TextView) view.findViewById(R.id.likeminded_in_topic);
        nameText = (TextView) view.findViewById(R.id.c_people_user_name);
        placeText = (TextView) view.findViewById(R.id.c_people_user_place);
        verifiedTag = (ImageView) findViewById(R.id.imageview_profile_verified_tag);
        pictureView = (CircularImageView) view.findViewById(R.id.feed_post_user_picture);
        followIcon = (ImageView) view.findViewById(R.id.c_follow_image);
        checkboxIcon = (ImageView) view.findViewById(R.id.c_checkbox_image);
        chatStatusButton = (TextView) view.findViewById(R.id.textview_chat_request_status);
        chatStatusButton.setVisibility(View.VISIBLE);
        pictureView.setBorderWidth(1);
        pictureView.setShadowColor(Color.GRAY);
        onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
        followingLayout.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        checkboxIcon.setOnClickListener(this);
    }

    /**
     * Picks one of three cases. An empty userId shows a fixed text, a full ring and no chat
     * button. A cached "saved_percentage_match" is redrawn straight from the object without a
     * call. Otherwise the line and ring are cleared and getOverallMatch is requested.
     */
    private void getMatchDetails() {
        if (AppPrefs.isEmpty(userId)) {
            topicText.setText(R.string.activity_follow_user_loggedin_user_text);
            pictureView.setCircumferenceParameters(1.0f);
            chatStatusButton.setVisibility(View.GONE);
        } else if (userData.has("saved_percentage_match")) {
            showMatchDetails();
        } else {
            chatStatusButton.setVisibility(View.VISIBLE);
            topicText.setText("");
            pictureView.setCircumferenceParameters(0.0f);
            // The object is captured so the reply writes to the user it was requested for, even if
            // this card has since been bound to someone else.
            final JsonObject data = userData;
            FenrozaApiClient.getApi().getOverallMatch(userId, new Callback() {
                @Override
                public void success(Object object, Response response) {
                    ApiResponse item = (ApiResponse) object;
                    JsonObject jResponse = item.getAsJsonObject();
                    if (FenrozaApiClient.isPassResponse(item, response)) {
                        float percentageMatch = jResponse.get("percentage_match").getAsFloat();
                        boolean isFenrozaFriend = jResponse.get("is_fenroza_friend").getAsBoolean();
                        int noOfCommonInterests = jResponse.get("num_common_pref").getAsInt();
                        boolean notifyMe = jResponse.get("notify_me").getAsBoolean();

                        // All four fields are cached together because showMatchDetails reads all
                        // four once "saved_percentage_match" exists.
                        data.addProperty("saved_percentage_match", percentageMatch);
                        data.addProperty("is_fenroza_friend", isFenrozaFriend);
                        data.addProperty("num_common_pref", noOfCommonInterests);
                        data.addProperty("notify_me", notifyMe);
                        // This is a reference comparison. The card only redraws if it still shows
                        // the same object; otherwise the cached values are used at that object's
                        // next bind.
                        if (data == userData) {
                            showMatchDetails();
                        }
                    }
                }

                // A failure writes no cache key, so the next bind of this object asks the server
                // again.
                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    /**
     * The first matching rule wins: friend, then followed, then a match of at least 0.5, then
     * common interests, otherwise blank. For example, 0.734 with no friendship or follow gives
     * "73% similar to you". A value of 0.42 with 3 common interests gives "3 common interests".
     */
    private void showMatchDetails() {
        float percentageMatch = userData.get("saved_percentage_match").getAsFloat();
        boolean isFenrozaFriend = userData.get("is_fenroza_friend").getAsBoolean();
        int commonInteres = userData.get("num_common_pref").getAsInt();
        boolean notifyMe = userData.get("notify_me").getAsBoolean();

        // The cast truncates rather than rounds, so 0.999 gives "99".
        String value = "" + ((int) (100 * percentageMatch));

        pictureView.setCircumferenceParameters(percentageMatch);
        if (isFenrozaFriend) {
            topicText.setText("Your Palverse friend");
        } else if (notifyMe) {
            topicText.setText("You follow");
        } else if (percentageMatch >= 0.5) {
            topicText.setText(value + "% similar to you");
        } else if (commonInteres > 0) {
            topicText.setText(commonInteres + " common interests");
        } else {
            topicText.setText("");
        }
    }

    /**
     * The first time an object is seen, a BLANK placeholder is written and drawn at once, so a
     * rebind during the request does not ask again. On success the server's status is stored, and
     * it is raised to APPROVED when "allow_anyone_to_message" is true. On failure the key is
     * removed, so the next bind retries.
     */
    private void getFriendsRequestStatus() {
        if (!userData.has("chat_status")) {
            userData.addProperty("chat_status", JoinRequestStatus.BLANK.value);
            updateChatButton();
            final JsonObject data = userData;
            FenrozaApiClient.getApi().getFriendRequestStatus(userId, new Callback() {
                @Override
                public void success(Object object, Response response) {
                    ApiResponse item = (ApiResponse) object;
                    if (FenrozaApiClient.isPassResponse(item, response)) {
                        JsonObject jResponse = item.getAsJsonObject();
                        String requestStatus = jResponse.get("chat_status").getAsString();
                        data.addProperty("chat_status", requestStatus);

                        boolean allow_anyone_to_chat = jResponse.get("allow_anyone_to_message").getAsBoolean();
                        if (allow_anyone_to_chat) {
                            data.addProperty("chat_status", JoinRequestStatus.APPROVED.value);
                        }

                        // The button is redrawn only if the card still shows the object the
                        // request was made for.
                        if (data == userData) {
                            updateChatButton();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    data.remove("chat_status");
                }
            });
            return;
        }
        updateChatButton();
    }

    /**
     * Maps "chat_status" to a button. APPROVED gives a filled CHAT button that opens ChatActivity,
     * REQUESTED gives a faded PENDING button, and anything else gives "+ FRIEND". The key must be
     * present, because get would return null and the next call would throw.
     */
    void updateChatButton() {
        String requestStatus = userData.get("chat_status").getAsString();
        if (requestStatus == null) {
            chatStatusButton.setText(TextFormatter.fromHtml("+ FRIEND"));
            chatStatusButton.setAlpha(1.0f);
            chatStatusButton.setTextColor(Color.parseColor("#00b7d8"));
            chatStatusButton.setBackgroundResource(R.drawable.oval_bg_blue_1dp);
            chatStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card switches to REQUESTED and redraws before the request is sent.
                    // ChatRequestCallback resets it to BLANK if the server refuses.
                    userData.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
                    updateChatButton();
                    FenrozaApp.logFriendRequest();
                    FenrozaApiClient.getApi().requestChatWithForce(userId, "", false, new ChatRequestCallback(PeopleCardView.this));
                }
            });
        } else if (JoinRequestStatus.APPROVED.value.equals(requestStatus)) {
            // APPROVED also overwrites the match line. Because bind runs getMatchDetails after
            // this, a cached approval can see that line replaced again by the match text or
            // cleared.
            topicText.setText("Your Palverse friend");
            chatStatusButton.setText("CHAT");
            chatStatusButton.setAlpha(1.0f);
            chatStatusButton.setTextColor(Color.parseColor("#ffffff"));
            chatStatusButton.setBackgroundResource(R.drawable.circular_bg_blue_00b7d8);
            chatStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("argUserID", userId);
                    // The chat screen gets a User built from the whole bound object, as well as
                    // the id.
                    intent.putExtra("user_obj", new User(userData));
                    getContext().startActivity(intent);
                }
            });
        } else if (JoinRequestStatus.REQUESTED.value.equals(requestStatus)) {
            chatStatusButton.setText("PENDING");
            chatStatusButton.setAlpha(0.3f);
            chatStatusButton.setTextColor(Color.parseColor("#00b7d8"));
            chatStatusButton.setBackgroundResource(R.drawable.oval_bg_blue_1dp);
            // An empty handler replaces the previous state's handler, since the same button is
            // redrawn across all states.
            chatStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            chatStatusButton.setText(TextFormatter.fromHtml("+ FRIEND"));
            chatStatusButton.setAlpha(1.0f);
            chatStatusButton.setTextColor(Color.parseColor("#00b7d8"));
            chatStatusButton.setBackgroundResource(R.drawable.oval_bg_blue_1dp);
            chatStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same optimistic switch to REQUESTED as the branch for a null status.
                    userData.addProperty("chat_status", JoinRequestStatus.REQUESTED.value);
                    updateChatButton();
                    FenrozaApp.logFriendRequest();
                    FenrozaApiClient.getApi().requestChatWithForce(userId, "", false, new ChatRequestCallback(PeopleCardView.this));
                }
            });
        }
    }

    public void setPeopleCardListener(PeopleCardListener listener) {
        this.listener = listener;
    }

    /**
     * "first_name", "last_name", "profile_picture" and "location" must all be present. A location
     * such as "Oslo" is shown as ", Oslo" beside the name, and a blank or whitespace-only location
     * shows nothing.
     */
    private void bindUserInfo() {
        // trim drops the trailing space left when the last name is empty.
        String name = userData.get("first_name").getAsString() + " " + userData.get("last_name").getAsString();
        String imageUrl = userData.get("profile_picture").getAsString();
        nameText.setText(name.trim());
        String place = userData.get("location").getAsString();
        if (place.trim().length() > 0) {
            place = ", " + place;
            placeText.setText(place);
        } else {
            placeText.setText("");
        }
        // The placeholder is set first so the previous user's picture does not stay visible while
        // the new URL loads.
        pictureView.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        ImageUtils.loadUrlSafe(getContext(), imageUrl, pictureView);
    }

    /**
     * INVISIBLE keeps the dot's space when the user is offline, unlike the GONE used when nobody
     * is logged in.
     */
    public final void setOnlieStatus(boolean isOnline) {
        onlineIndicator.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * An empty userId hides all three controls. SELECT mode shows only the checkbox, drawn from
     * "is_selected". Otherwise only the chat button shows. The follow icon is hidden in every
     * case.
     */
    private void updateSelectionViews() {
        if (AppPrefs.isEmpty(userId)) {
            followIcon.setVisibility(View.GONE);
            chatStatusButton.setVisibility(View.GONE);
            checkboxIcon.setVisibility(View.GONE);
            return;
        }

        if (listMode.equals("SELECT")) {
            chatStatusButton.setVisibility(View.GONE);
            followIcon.setVisibility(View.GONE);
            checkboxIcon.setVisibility(View.VISIBLE);

            boolean isSelected;
            try {
                isSelected = userData.get("is_selected").getAsBoolean();
            } catch (NullPointerException e) {
                isSelected = false;
            }

            if (isSelected) {
                checkboxIcon.setImageResource(R.drawable.account_notification_checkbox_checked);
                checkboxIcon.setTag(true);
            } else {
                checkboxIcon.setImageResource(R.drawable.account_notification_checkbox);
                checkboxIcon.setTag(false);
            }
        } else {
            followIcon.setVisibility(View.GONE);
            chatStatusButton.setVisibility(View.VISIBLE);
            checkboxIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Order matters here. userData and userId must be set before the helpers read them, and
     * updateSelectionViews runs after getMatchDetails so its visibility rules win. For example,
     * SELECT mode hides the chat button that getMatchDetails just made visible.
     */
    public final void bind(JsonObject jObj) {
        this.userData = jObj;
        userId = jObj.get("id").getAsString();
        cardIndex = cardIndex;
        bindUserInfo();
        getFriendsRequestStatus();
        getMatchDetails();
        updateSelectionViews();
        if (AppPrefs.isLoggedIn()) {
            // The dot starts hidden so the previous user's state does not linger until the first
            // value arrives.
            setOnlieStatus(false);

            // Detaches the listener from the previous bind so an old user's status cannot reach
            // this card.
            if (statusRef != null) {
                statusRef.removeEventListener(statusListener);
            }

            statusRef = FirebaseDatabase.getInstance().getReferenceFromUrl("https://demo-chat.example/users/" + userId + "/status");
            statusListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        // statusRef is read when the callback runs, so a value for a user this
                        // card no longer shows fails the comparison and is ignored.
                        if (statusRef.getRef().equals(snapshot.ref)) {
                            String status = snapshot.getValue().toString();
                            setOnlieStatus("Online".equals(status));
                        }
                    } else {
                        setOnlieStatus(false);
                    }
                    // The listener is removed after the first value, so the dot shows the status
                    // at bind time and does not follow later changes.
                    statusRef.removeEventListener(statusListener);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read counts as offline and also detaches the listener.
                    setOnlieStatus(false);
                    statusRef.removeEventListener(statusListener);
                }
            };
            statusRef.addValueEventListener(statusListener);
            return;
        }
        // When nobody is logged in, the dot is GONE and no listener is attached.
        onlineIndicator.setVisibility(GONE);
    }
}
