/*
 * Shows one user as a card. Tapping the card or its profile picture opens that user's profile. The
 * direct-chat button either opens a chat or starts sending roses, depending on the user's chat
 * status. ButterKnife binds the view fields in the constructor. The caller must set the user field
 * before calling updateChatButton; until then onClick ignores taps.
 */
package com.fenroza.app.features.people;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.JoinRequestStatus;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.datamodel.User;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.makefriends.status.video.R;

public class NewUserCardView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by the caller after construction; onClick does nothing while it is null.
     */
    public User user;
    @BindView(R.id.imageview_gold_badge)
    public ImageView addaGoldBadge;
    @BindView(R.id.user_name_tv)
    public TextView userNameTV;
    @BindView(R.id.user_profile_circular_img_vw)
    public CircularImageView userProfileImage;
    @BindView(R.id.user_online_status_indicator)
    ImageView onlineStatusIndicator;
    @BindView(R.id.user_language_tv)
    public TextView userLanguageTV;
    @BindView(R.id.cta_button)
    public LinearLayout viewProfileButton;
    @BindView(R.id.friend_image_view)
    ImageView friendImageView;
    @BindView(R.id.add_friend_text)
    TextView addFriendText;
    @BindView(R.id.linearlayout_direct_chat)
    LinearLayout directChat;

    /**
     * Inflates the card layout into this view itself and binds the annotated fields, so every
     * bound view is usable once the constructor returns.
     */
    public NewUserCardView(Context context) {
        super(context);
        final LayoutInflater from = LayoutInflater.from(context);
        View view = from.inflate(R.layout.cardview_user_profile, this);
        ButterKnife.bind(this, view);
        setOnClickListener(this);
        userProfileImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (user == null) {
            return;
        } else {
            ProfileActivity.start(getContext(), user.id);
        }
    }

    /**
     * Hides the chat button on the signed-in user's own card. Otherwise the button stays visible
     * and its action depends on the chat status: APPROVED opens the chat, and any other status,
     * including null, leads to sending roses. Call it again after changing user so the listener
     * matches the new user.
     */
    public final void updateChatButton(){
        if(AppPrefs.getUserId().equals(user.id)) {
            directChat.setVisibility(GONE);
        }else {

            if(user.chatStatus != null && user.chatStatus.equals(JoinRequestStatus.APPROVED.toString())) {
                directChat.setVisibility(VISIBLE);
                directChat.setOnClickListener(this::openChat);
            }else {
                directChat.setVisibility(VISIBLE);
                directChat.setOnClickListener(this::sendRose);
            }

        }
    }

    private void openChat(View view){
        Intent intent = new Intent(getContext(), ChatActivity.class);
        // The target user's id travels under the argUserID extra key.
        intent.putExtra("argUserID", user.id);
        getContext().startActivity(intent);
    }

    private void sendRose(View view){
        // The hosting screen is recognised by the context's simple class name. On
        // FriendListActivity the third argument is always false. Elsewhere it is true unless the
        // chat status equals APPROVED's value. The last argument and the logged event name the
        // list the tap came from.
        if (getContext().getClass().getSimpleName().equals("FriendListActivity")) {
            SendRosesActivity.start(getContext(), user.id, user.firstName, false, "Send_Rose_Friends_List");
            FenrozaApp.logEvent("Clicked on Send Rose in Friends list");
        } else {
            SendRosesActivity.start(getContext(), user.id, user.firstName, !JoinRequestStatus.APPROVED.value.equals(user.chatStatus), "Send_Rose_Followers_List");
            FenrozaApp.logEvent("Clicked on Send Rose in Followers list");
        }
    }
}
