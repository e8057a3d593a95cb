/*
 * Binds a ChatSummary into the row's views and keeps it as the state that every click handler
 * reads, together with its list position and selection flag, so bind must run before the row can
 * be tapped. Each action sends one request. Only when the server reports a pass does it update the
 * summary in place and call the listener, and the list owner does the redrawing. A request that
 * fails changes nothing and shows nothing.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.ChatUserModel;
import com.fenroza.app.features.chat.ChatActivity;
import com.fenroza.app.features.chat.RoseMessageCardView;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One row of the chat list: a group or a one-to-one chat with its last message. A tap opens it; a
 * long press selects it and shows its actions (mute or delete a group, clear a chat, unfriend its
 * partner), and each action reports back through the listener once the server accepted it.
 */
public final class MessageSummaryCard extends FrameLayout {

    /**
     * Callbacks to the list owner. onItemClicked gets true from a plain tap on a selected row and
     * false from a long press, and onItemMuted is always called with true.
     */
    public interface MessageSummaryListener {
        void onItemMuted(int position, boolean value);

        void onItemClicked(int position, boolean clicked);

        void onChatCleared(int position);

        void onUnfriended(String userId);

        void onGroupDeleted(String roomId);
    }

    private final MessageSummaryListener listener;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView timeView;
    private final TextView unreadView;
    private final View actionsView;
    private final Button muteButton;
    private final Button clearButton;
    private final Button unfriendButton;
    private final Button deleteButton;

    /**
     * Set only by bind and read later by the handlers; summary is null until the first bind.
     */
    private ChatSummary summary;
    private int position;
    private boolean selected;

    public MessageSummaryCard(Context context, MessageSummaryListener listener) {
        super(context);
        this.listener = listener;
        // Inflating with this card as root attaches the layout under it, so the lookups below find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.message_summary_card, this);
        imageView = (ImageView) findViewById(R.id.summary_image);
        titleView = (TextView) findViewById(R.id.summary_title);
        messageView = (TextView) findViewById(R.id.summary_message);
        timeView = (TextView) findViewById(R.id.summary_time);
        unreadView = (TextView) findViewById(R.id.summary_unread_count);
        actionsView = findViewById(R.id.summary_actions);
        muteButton = (Button) findViewById(R.id.summary_mute);
        clearButton = (Button) findViewById(R.id.summary_clear);
        unfriendButton = (Button) findViewById(R.id.summary_unfriend);
        deleteButton = (Button) findViewById(R.id.summary_delete);

        View row = findViewById(R.id.summary_row);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the row is selected, a tap goes to the listener instead of opening the
                // conversation.
                if (selected) {
                    MessageSummaryCard.this.listener.onItemClicked(position, true);
                } else {
                    open();
                }
            }
        });
        row.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageSummaryCard.this.listener.onItemClicked(position, false);
                // Returning true consumes the long press, so the click handler above does not also
                // run.
                return true;
            }
        });
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChat();
            }
        });
        unfriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unfriend();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup();
            }
        });
    }

    public void bind(ChatSummary summary, int position, boolean selected) {
        this.summary = summary;
        this.position = position;
        this.selected = selected;
        // Groups and one-to-one chats take their title, preview and picture from different fields.
        boolean group = summary.isMeetupSummary();
        String image;
        if (group) {
            titleView.setText(summary.getTitle());
            messageView.setText(summary.getMeetupMessage() != null ? summary.getMeetupMessage().getText() : "");
            image = summary.getImage();
            muteButton.setText(summary.isMuted() ? R.string.unmute_group : R.string.mute_group);
        } else {
            ChatUserModel user = summary.getChatUser();
            // A missing chat user leaves an empty title and no picture; with a user, the title is
            // the first and last name joined by a space.
            titleView.setText(user != null ? user.getFirstName() + " " + user.getLastName() : "");
            ChatMessage last = summary.getLastMessage();
            // A rose reads as the chat's rose card reads it: "You sent 1 Rose" for my own, its markup shown.
            messageView.setText(last == null ? "" : ChatMessage.TYPE_ROSE.equals(last.getType()) ? TextFormatter.fromHtml(RoseMessageCardView.roseText(last)) : last.getText());
            image = user != null ? user.getProfilePic() : null;
        }
        // A null or empty picture clears the image, so a reused card does not keep the previous
        // row's picture.
        if (image != null && !image.isEmpty()) {
            ImageUtils.loadUrlSafe(getContext(), image, imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        timeView.setText(summary.getDateTime() != null ? TimeUtils.getShortDateOrTime(summary.getDateTime()) : "");
        // The count text is always set but shows only above zero: 0 hides it and 3 shows "3".
        unreadView.setVisibility(summary.getUnreadCount() > 0 ? VISIBLE : GONE);
        unreadView.setText(String.valueOf(summary.getUnreadCount()));
        // Mute and delete exist only for groups and unfriend only for one-to-one chats; clear
        // stays for both.
        muteButton.setVisibility(group ? VISIBLE : GONE);
        deleteButton.setVisibility(group ? VISIBLE : GONE);
        unfriendButton.setVisibility(group ? GONE : VISIBLE);
        // The action buttons show only on the selected row.
        actionsView.setVisibility(selected ? VISIBLE : GONE);
    }

    private void open() {
        Intent intent;
        // A group opens its live meetup screen along with its unread count. A one-to-one chat
        // opens the chat screen for the partner and adds the last message's id only when there is
        // one.
        if (summary.isMeetupSummary()) {
            intent = new Intent(getContext(), LiveMeetupActivity.class);
            intent.putExtra("ARG_MEETUP_ID", summary.getMeetupId());
            intent.putExtra("ARG_UNREAD_COUNT", summary.getUnreadCount());
        } else {
            intent = new Intent(getContext(), ChatActivity.class);
            intent.putExtra("argUserID", summary.getPartnerUserId());
            if (summary.getLastMessage() != null) {
                intent.putExtra("ARG__SUMMARY_MESSAGE_ID", summary.getLastMessage().getId());
            }
        }
        getContext().startActivity(intent);
    }

    private void toggleMute() {
        // Summary and position are captured at tap time, so rebinding this card while the request
        // runs does not redirect the update to another row.
        final ChatSummary target = summary;
        final int targetPosition = position;
        // The request asks for the opposite of the current state, sent as 1 to mute and 0 to
        // unmute; the local flag flips only after the server passes it.
        final boolean mute = !target.isMuted();
        ChatApiClient.getApi().muteMeetup(AppPrefs.getUserId(), target.getRoomId(), mute ? 1 : 0, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (ChatApiClient.isPassed(apiResponse)) {
                    target.setMuted(mute);
                    FenrozaApp.showToast(getContext(), mute ? R.string.group_muted : R.string.group_unmuted);
                    listener.onItemMuted(targetPosition, true);
                }
            }

            // Failures are dropped: the flag, the toast and the listener are all left untouched.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void clearChat() {
        final ChatSummary target = summary;
        final int targetPosition = position;
        ChatApiClient.getApi().deleteChat(AppPrefs.getUserId(), target.getRoomId(), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // On a pass the summary is emptied locally, leaving no last message, no group
                // message and an unread count of zero, and then the listener is told the position.
                if (ChatApiClient.isPassed(apiResponse)) {
                    target.setLastMessage(null);
                    target.setMeetupMessage(null);
                    target.setUnreadCount(0);
                    listener.onChatCleared(targetPosition);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void unfriend() {
        // Unfriend goes through the main API client, whose pass check also takes the HTTP
        // response; the listener gets the partner's id rather than a position.
        final String partnerId = summary.getPartnerUserId();
        FenrozaApiClient.getApi().unfriendUser(partnerId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    listener.onUnfriended(partnerId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void deleteGroup() {
        // For a deleted group the listener gets the room id, not a position.
        final String roomId = summary.getRoomId();
        ChatApiClient.getApi().deleteMeetup(AppPrefs.getUserId(), roomId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (ChatApiClient.isPassed(apiResponse)) {
                    listener.onGroupDeleted(roomId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
