/*
 * A small user card. bind stores a User, fills name, gender/age/place and picture, sets either the
 * signed-in-user caption or an empty one, and makes the chat-status text a View profile link.
 * getFriendsRequestStatus fetches chat_status once per User object and caches it there.
 * getMatchDetails likewise fetches match data once, storing it on the User, and showMatchText
 * picks a caption from the cached fields. Clicks on the picture, the following layout or the
 * status text open the account screen for the signed-in user, or the profile screen with the id in
 * argUserID otherwise.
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

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A view to display a small user card.
 */
public final class PeopleSmallCardView extends LinearLayout implements View.OnClickListener {
    ImageView onlineStatusIndicator;
    private CircularImageView profilePicture;
    private TextView userNameText;
    private TextView userPlaceText;
    /**
     * Null until bind is called, and onClick ignores taps until then.
     */
    private User user;
    private TextView likeMindedText;
    private TextView chatRequestStatus;
    private Context context;
    private ImageView followImage, checkboxImage;
    private LinearLayout followingPeopleLayout;

    public PeopleSmallCardView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.cardview_people_small_layout, this);
        followingPeopleLayout = (LinearLayout) view.findViewById(R.id.following_people_layout);
        likeMindedText = (TextView) view.findViewById(R.id.likeminded_in_topic);
        userNameText = (TextView) view.findViewById(R.id.c_people_user_name);
        userPlaceText = (TextView) view.findViewById(R.id.c_people_user_place);
        profilePicture = (CircularImageView) view.findViewById(R.id.feed_post_user_picture);
        followImage = (ImageView) view.findViewById(R.id.c_follow_image);
        checkboxImage = (ImageView) view.findViewById(R.id.c_checkbox_image);
        chatRequestStatus = (TextView) view.findViewById(R.id.textview_chat_request_status);
        chatRequestStatus.setVisibility(VISIBLE);
        profilePicture.setBorderWidth(1);
        profilePicture.setShadowColor(Color.GRAY);
        onlineStatusIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
        onlineStatusIndicator.setVisibility(VISIBLE);

        followingPeopleLayout.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        followImage.setOnClickListener(this);
        checkboxImage.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (user == null) {
            return;
        }
        // Only the picture and following-layout ids open a profile. The follow and checkbox images
        // have this listener but match no case.
        switch (view.getId()) {
            case R.id.feed_post_user_picture:
            case R.id.following_people_layout:
                openProfile();
                break;
        }
    }

    private void openProfile() {
        String userId = user.id;
        if (AppPrefs.isCurrentUserId(userId)) {
            final Intent intent = new Intent(context, AccountActivity.class);
            context.startActivity(intent);
        } else {
            final Intent intent = new Intent(context, ProfileActivity.class);
            // For other users, the id travels in the argUserID extra.
            intent.putExtra("argUserID", userId);
            context.startActivity(intent);
        }
    }

    private void getMatchDetails() {
        // For the signed-in user: a full ring, the own-user caption, no chat button and no network
        // request.
        if (AppPrefs.isCurrentUserId(user.id)) {
            likeMindedText.setText(R.string.activity_follow_user_loggedin_user_text);
            profilePicture.setCircumferenceParameters(1f);
            chatRequestStatus.setVisibility(GONE);
            return;
        }
        // A non-null matchPercentage means the match was already fetched for this User, so the
        // cached caption is shown without a request.
        if (user.matchPercentage != null) {
            showMatchText();
            return;
        } else {
            chatRequestStatus.setVisibility(VISIBLE);
        }
        // The caption and ring are cleared before the request, so a recycled card doesn't show the
        // previous user's match while loading.
        likeMindedText.setText("");
        profilePicture.setCircumferenceParameters(0.0f);
        FenrozaApiClient.getApi().getOverallMatch(user.id, new Callback() {
            @Override
            public final void success(Object result, Response response) {
                final ApiResponse apiResponse = (ApiResponse) result;
                final JsonObject responseData = apiResponse.getAsJsonObject();
                if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    return;
                }
                // Results are stored on the User so a later call for the same object takes the
                // cached path above.
                user.matchPercentage = responseData.get("percentage_match").getAsFloat();
                user.isFenrozaFriend = responseData.get("is_fenroza_friend").getAsBoolean();
                user.numCommonPrefs = responseData.get("num_common_pref").getAsInt();
                user.notifyMe = responseData.get("notify_me").getAsBoolean();
                showMatchText();
            }

            @Override
            public final void failure(RetrofitError error) {
                // do nothing
            }
        });
    }

    private void showMatchText() {
        int percentage = (int) ((user.matchPercentage) * 100);
        profilePicture.setCircumferenceParameters(user.matchPercentage);

        // Captions are checked in priority order: self, friend, followed, then common-interest
        // count. For example, a non-friend who isn't followed and has 3 common prefs shows "3
        // common interests".
        if (AppPrefs.isCurrentUserId(user.id)) {
            likeMindedText.setText("");
            return;
        }
        if (user.isFenrozaFriend) {
            likeMindedText.setText("Your Meetly friend");
            return;
        }
        if (user.notifyMe) {
            likeMindedText.setText("You follow");
            return;
        }
        if (user.numCommonPrefs > 0) {
            likeMindedText.setText(user.numCommonPrefs + " common interests");
        } else {
            likeMindedText.setText("No common interests");
        }
    }

    private void getFriendsRequestStatus() {
        // A null chatStatus means not yet fetched. The link is drawn right away and drawn again
        // once the response arrives.
        if (user.chatStatus == null) {
            // Captured so the response is written to the User bound when the request started, even
            // if the card is rebound meanwhile.
            final User requestUser = user;
            showViewProfileButton();
            FenrozaApiClient.getApi().getFriendRequestStatus(user.id, new Callback() {
                @Override
                public final void success(Object result, Response response) {
                    ApiResponse apiResponse = (ApiResponse) result;
                    if (!FenrozaApiClient.isPassResponse(apiResponse, response)) {
                        return;
                    }
                    JsonObject jsonObject = apiResponse.getAsJsonObject();
                    requestUser.chatStatus = jsonObject.getAsJsonPrimitive("chat_status").getAsString();
                    // If allow_anyone_to_message is true, the returned chat_status is replaced
                    // with APPROVED.
                    if (jsonObject.getAsJsonPrimitive("allow_anyone_to_message").getAsBoolean()) {
                        requestUser.chatStatus = JoinRequestStatus.APPROVED.value;
                    }
                    showViewProfileButton();
                }

                @Override
                public final void failure(RetrofitError error) {
                    // do nothing
                }
            });
        } else {
            showViewProfileButton();
        }
    }

    private void showViewProfileButton() {
        // Text, alpha, colour and background are all reset each time, since a recycled view may
        // carry other styling. The click handler reads this.user when tapped.
        this.chatRequestStatus.setText(TextFormatter.fromHtml("View profile"));
        this.chatRequestStatus.setAlpha(1.0f);
        this.chatRequestStatus.setTextColor(Color.parseColor("#00b7d8"));
        this.chatRequestStatus.setBackgroundResource(R.drawable.oval_bg_blue_1dp);
        this.chatRequestStatus.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                openProfile();
            }
        });
    }

    private void bindUserInfo() {
        String fullname = user.firstName + " " + user.lastName;
        // Upper-cases only the first character: "ann lee" becomes "Ann lee". The joined string
        // always contains the space, so substring(0, 1) never fails, and an empty firstName leaves
        // a leading space that trim removes.
        fullname = fullname.substring(0, 1).toUpperCase()
                + fullname.substring(1);
        String profilePictureUrl = user.profilePicture;
        userNameText.setText(fullname.trim());
        String age = user.age;
        String gender = "";
        if (user.gender.equals("male")) {
            gender = "M";
        } else if (user.gender.equals("female")) {
            gender = "F";
        }
        // Gender "female", age "24" and location "Lima" give "F24 , Lima". A blank location gives
        // "F24". A null gender throws at the equals calls above.
        if (user.location.trim().length() > 0) {
            userPlaceText.setText(String.format("%s%s , %s", gender, age, user.location));
        } else {
            userPlaceText.setText(String.format("%s%s", gender, age));
        }
        // The placeholder is set before the async load so the previous user's picture doesn't
        // linger on a recycled card.
        profilePicture.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);
        ImageUtils.loadUrlSafe(getContext(), profilePictureUrl, profilePicture);
    }

    public final void setOnlineStatus(boolean status) {
        // INVISIBLE keeps the dot's space in the layout.
        onlineStatusIndicator.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }

    public final void bind(User user) {
        this.user = user;
        bindUserInfo();
        // Same self-user settings as getMatchDetails, so the signed-in user's card gets a full
        // ring and no chat button.
        if (AppPrefs.isCurrentUserId(this.user.id)) {
            likeMindedText.setText(R.string.activity_follow_user_loggedin_user_text);
            profilePicture.setCircumferenceParameters(1f);
            chatRequestStatus.setVisibility(GONE);
        } else {
            likeMindedText.setText("");
            chatRequestStatus.setVisibility(VISIBLE);
        }
        // This runs for every bind, including the signed-in user, and restyles the status text as
        // a View profile link.
        getFriendsRequestStatus();
    }

}
