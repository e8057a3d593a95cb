/*
 * Renders one user as a card row. bindUser fills in name, gender, avatar, gold badge and language,
 * then picks the friend button state and the direct-chat action from the user's chatStatus.
 * Tapping the card or the avatar opens that user's profile; the direct-chat button opens a chat
 * when the status is approved and otherwise starts sending a rose. All click actions except the
 * card's own are attached inside bindUser, and onClick returns early until a user is bound.
 */
package com.fenroza.app.features.feed;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.posts.details.ListUserViewingPostActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

import java.text.MessageFormat;

public class UserCardView extends LinearLayout implements View.OnClickListener {
    @BindView(R.id.user_name_tv)
    TextView userNameTV;
    @BindView(R.id.user_profile_circular_img_vw)
    CircularImageView userProfileImage;
    @BindView(R.id.user_online_status_indicator)
    ImageView onlineStatusIndicator;
    @BindView(R.id.user_language_tv)
    TextView userLanguageTV;
    @BindView(R.id.add_as_friend)
    LinearLayout addAsFriend;
    @BindView(R.id.linearlayout_direct_chat)
    LinearLayout directChat;
    @BindView(R.id.friend_image_view)
    ImageView friendImageView;
    @BindView(R.id.imageview_gold_badge)
    ImageView addaGoldBadge;

    /**
     * Set only by bindUser with a non-null user, and read by every click action.
     */
    private User user;

    public UserCardView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this card as parent so the layout's views attach to it; ButterKnife then
        // fills the @BindView fields.
        View containerView = inflater.inflate(R.layout.cardview_user_list, this);
        ButterKnife.bind(this, containerView);
        // Both the card and the avatar route to onClick, which opens the profile.
        setOnClickListener(this);
        userProfileImage.setOnClickListener(this);
    }

    private void openChat(View view) {
        Intent chatIntent = new Intent(getContext(), ChatActivity.class);
        chatIntent.putExtra("argUserID", user.id);
        getContext().startActivity(chatIntent);
    }


    private void sendRose(View view) {
        // The boolean is true unless chatStatus equals APPROVED; the last argument is a source
        // label passed on to SendRosesActivity.
        SendRosesActivity.start(getContext(), user.id, user.firstName, !JoinRequestStatus.APPROVED.value.equals(user.chatStatus) ,"Send_Rose_CurrentlyOnline");
        FenrozaApp.logEvent("Clicked on Chat (Rose) in Currently Online");
    }

    @Override
    public void onClick(View v) {
        // open profile
        if (user == null) {
            return;
        }

        ProfileActivity.start(getContext(), user.id);


    }


    private void addAsFriend(View view) {
        FenrozaApp.logEvent("Add as a friend on Current Online");
        // Marks the request as sent on the local User before handing off. The cast means this
        // works only when the card's context is a ListUserViewingPostActivity.
        user.chatStatus = JoinRequestStatus.REQUESTED.value;
        ((ListUserViewingPostActivity) getContext()).sendChatRequest(user, true);
    }

    public final void bindUser(User user) {
        if (user == null) {
            return;
        }

        this.user = user;

        // Example: firstName " Ana " for another user with gender "female" gives "<b>Ana</b>,
        // Girl", and for the signed-in user "<b>Ana</b> (You), Girl".
        String nameDescendedHTML = user.firstName.trim();


        if (AppPrefs.isCurrentUserId(user.id)) {
            nameDescendedHTML = MessageFormat.format("<b>{0}</b> (You)", nameDescendedHTML);
        } else {
            nameDescendedHTML = MessageFormat.format("<b>{0}</b>", nameDescendedHTML);
        }

        // Any gender other than "male", compared case-insensitively, gets the "Girl" suffix.
        if (user.gender.equalsIgnoreCase("male")) {
            nameDescendedHTML += ", " + "Male";
        } else {
            nameDescendedHTML += ", " + "Girl";
        }

        Spanned details = TextFormatter.fromHtml(nameDescendedHTML);
        userNameTV.setText(details);

        String ava_url = user.profilePicture;

        // A placeholder is set before the URL load so a reused card does not keep the previous
        // user's picture.
        userProfileImage.setImageResource(com.facebook.R.drawable.com_facebook_profile_picture_blank_square);

        if (user.isAddaGoldUser) {
            addaGoldBadge.setVisibility(VISIBLE);
        } else {
            addaGoldBadge.setVisibility(GONE);
        }

        ImageUtils.loadUrlSafe(getContext(), ava_url, userProfileImage);
        // The text_speaks string, a space, then the user's language.
        String speakText = getContext().getString(R.string.text_speaks) + " " + user.language;
        userLanguageTV.setText(speakText);
        if (AppPrefs.isCurrentUserId(user.id)) {
            addAsFriend.setVisibility(View.GONE);
        } else {
            // The friend button is hidden for other users too; the branches below still set its
            // icon, background and click action.
            addAsFriend.setVisibility(View.GONE);


            // REQUESTED and APPROVED get their own icons and handlers with empty bodies. BLANK,
            // REJECT, REQUEST_RECEIVED and any other value, null included, show the add-friend
            // icon and call addAsFriend.
            if (JoinRequestStatus.REQUESTED.value.equals(user.chatStatus)) {
                friendImageView.setImageResource(R.drawable.chat_bubble_cta_friend_reqeusted);
                friendImageView.setBackgroundResource(R.drawable.bg_grey_rounded);
                addAsFriend.setBackgroundResource(R.drawable.rounded_grey_color_cta_bg);
                addAsFriend.setOnClickListener(UserCardView::onFriendRequestCancelled);


            } else if (JoinRequestStatus.APPROVED.value.equals(user.chatStatus)) {
                friendImageView.setImageResource(R.drawable.chat_bubble_cta_friend_added);
                friendImageView.setBackgroundResource(R.drawable.bg_gradient_add_friend_button_grey);
                addAsFriend.setBackgroundResource(R.drawable.circular_bg_light_grey_border);
                addAsFriend.setOnClickListener(UserCardView::onFriendRequestSent);


            } else if (JoinRequestStatus.BLANK.value.equals(user.chatStatus) || JoinRequestStatus.REJECT.value.equals(user.chatStatus)) {
                friendImageView.setImageResource(R.drawable.ic_add_friend);
                friendImageView.setBackgroundResource(R.drawable.bg_gradient_add_friend_button);
                addAsFriend.setOnClickListener(this::addAsFriend);
            } else if (JoinRequestStatus.REQUEST_RECEIVED.value.equals(user.chatStatus)) {
                friendImageView.setImageResource(R.drawable.ic_add_friend);
                friendImageView.setBackgroundResource(R.drawable.bg_gradient_add_friend_button);
                addAsFriend.setOnClickListener(this::addAsFriend);
            } else {
                friendImageView.setImageResource(R.drawable.ic_add_friend);
                friendImageView.setBackgroundResource(R.drawable.bg_gradient_add_friend_button);
                addAsFriend.setOnClickListener(this::addAsFriend);
            }


        }


        // The signed-in user's own card has no direct-chat button.
        if (AppPrefs.getUserId().equals(user.id)) {
            directChat.setVisibility(View.GONE);
        } else {
            // Approved friends can chat directly; everyone else, including a null status, is
            // offered sendRose.
            if (user.chatStatus != null && user.chatStatus.equals(JoinRequestStatus.APPROVED.value)) {
                directChat.setVisibility(View.VISIBLE);
                directChat.setOnClickListener(this::openChat);
            } else {
                directChat.setVisibility(View.VISIBLE);
                directChat.setOnClickListener(this::sendRose);
            }
        }
    }


    private static void onFriendRequestSent(View view) {
    }

    private static void onFriendRequestCancelled(View view) {
    }
}
