/*
 * Renders a rose message inside ChatActivity: HTML-formatted text, an image chosen by rose count,
 * and, for roses received from another user, buttons to say thanks or send roses back. Saying
 * thanks builds a JSON message, adds it to the activity's message adapter, emits it on the chat
 * socket when there is one, and posts it. Every action casts getContext() to ChatActivity, so the
 * card must be created with that activity as its context.
 */
package com.fenroza.app.features.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.ChatMessage;
import com.fenroza.app.ChatMessageAdapter;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MessageStatus;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.makefriends.status.video.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RoseMessageCardView extends LinearLayout {

    @BindView(R.id.text_view_message)
    TextView textViewMessage;

    @BindView(R.id.image_view_roses)
    ImageView imageViewRoses;

    @BindView(R.id.say_thanks_button)
    TextView sayThanksButton;

    @BindView(R.id.send_rose_button)
    LinearLayout sendRoseButton;

    @BindView(R.id.button_container)
    LinearLayout buttonContainer;


    public RoseMessageCardView(Context context) {
        super(context);
        // The layout is inflated into this view before ButterKnife binds the annotated fields to
        // it.
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.rose_message_card_view, this));
    }


    public final void bindRoseMessage(ChatMessage chatMessage) {
        // The sender id must be non-null, since equals is called on it.
        boolean isOwnRoseMessage = chatMessage.getFromUserId().equals(AppPrefs.getUserId());
        textViewMessage.setText(TextFormatter.fromHtml(roseText(chatMessage)));
        setRoseImage(chatMessage);

        // Own messages return before any listener is set, so the buttons stay hidden.
        if (isOwnRoseMessage) {
            buttonContainer.setVisibility(View.GONE);
            return;
        }
        buttonContainer.setVisibility(View.VISIBLE);
        // Listeners are reattached on every bind, so sending roses uses the message currently
        // bound.
        sayThanksButton.setOnClickListener(this::onSayThanksClicked);
        sendRoseButton.setOnClickListener(view -> onSendRoseClicked(chatMessage, view));

    }

    /** A rose message's text as the card shows it; the chat list's rows read it the same way. */
    public static String roseText(ChatMessage chatMessage) {
        boolean isOwnRoseMessage = chatMessage.getFromUserId().equals(AppPrefs.getUserId());
        // Own messages get a generated text whose noun is singular only for exactly one rose: 1
        // gives "You sent <b>1</b> Rose" and 3 gives "You sent <b>3</b> Roses". Received messages
        // use the message text as sent.
        String message = isOwnRoseMessage ?
                (chatMessage.getNumRoses() == 1) ? "You sent <b>" + chatMessage.getNumRoses() + "</b> Rose" : "You sent <b>" + chatMessage.getNumRoses() + "</b> Roses" :
                chatMessage.getText();
        return message;
    }

    private void onSayThanksClicked(View view) {
        ChatActivity chatActivity = ((ChatActivity) getContext());
        String status;
        String roomId;
        roomId = chatActivity.roomId;
        // The status is SENT when the network is available and ERROR otherwise.
        status = FenrozaApiClient.isNetworkAvailable(chatActivity.getApplicationContext()) ? MessageStatus.SENT
                : MessageStatus.ERROR;
        try {
            JSONObject json = new JSONObject();
            json.put("room_id", roomId);
            json.put("message", "Thanks");
            json.put("from_user_id", AppPrefs.getUserId());
            json.put("to_user_id", chatActivity.getOtherUserId());
            json.put("is_generated_content", chatActivity.isGeneratedContent);
            json.put("status", status);
            String uuid = UUID.randomUUID()
                    .toString();
            // The uuid is saved for the room before the message is emitted.
            AppPrefs.saveChatMessageUuid(roomId, uuid);
            json.put("uuid", uuid);
            // notify_user is true only when isBlocked() returns false and the other
            // user is offline. blocked takes the isBlocked() result.
            json.put("notify_user", !chatActivity.isBlocked() && !chatActivity.otherUserOnline);
            json.put("blocked", chatActivity.isBlocked());
            ChatMessage chatMessage = ChatMessage.createNewMessage(json);
            ChatMessageAdapter messageAdapter = chatActivity.getMessageAdapter();
            // The message is shown locally first, then the list is scrolled to it. Any failure
            // while scrolling is swallowed so sending continues.
            messageAdapter.messages.add(chatMessage);
            messageAdapter.notifyDataSetChanged();
            try {
                chatActivity.messageListView.setSelection(messageAdapter.messages.size() - 1);
            } catch (Exception e) {
            }
            // The emit is skipped without a socket, but the message stays in the local list.
            if (chatActivity.chatSocket != null) {
                chatActivity.messageSentTime = System.currentTimeMillis();
                chatActivity.chatSocket.emit("new_message", json);
            }

            FenrozaApp.trackMessageSent();
        } catch (JSONException e) {
            CrashlyticsCore.getInstance()
                    .logException(e);
            e.printStackTrace();
        }
        // This runs after the try block, so it still happens when building the JSON failed.
        chatActivity.postMessage("Thanks");
        chatActivity.trackEvent("Chat_Message");
    }


    /**
     * Opens SendRosesActivity for the sender of the bound message, with isMatchAlert false and a
     * fixed source label. The name is the chat user's first name, or empty when that user is null.
     */
    private void onSendRoseClicked(ChatMessage message, View view) {
        Context context = getContext();
        String roseSource = "Send_Rose_Message_Card";
        String userId = message.getFromUserId();
        String userName = ((ChatActivity) getContext()).user != null ? ((ChatActivity) getContext()).user.firstName : "";
        boolean isMatchAlert = false;
        SendRosesActivity.start(context, userId, userName, isMatchAlert, roseSource);
        String log = "Clicked on Send Rose in Rose Message Card";
        FenrozaApp.logEvent(log);
    }

    private void setRoseImage(final ChatMessage message) {
        int imageRes;
        // Counts 1 to 10 each get their own drawable. Anything else, such as 0, 12 or a negative
        // count, gets the "plus 10" drawable.
        switch (message.getNumRoses()) {
            case 1:
                imageRes = R.drawable.rose_selection_1;
                break;
            case 2:
                imageRes = R.drawable.rose_selection_2;
                break;
            case 3:
                imageRes = R.drawable.rose_selection_3;
                break;
            case 4:
                imageRes = R.drawable.rose_selection_4;
                break;
            case 5:
                imageRes = R.drawable.rose_selection_5;
                break;
            case 6:
                imageRes = R.drawable.rose_selection_6;
                break;
            case 7:
                imageRes = R.drawable.rose_selection_7;
                break;
            case 8:
                imageRes = R.drawable.rose_selection_8;
                break;
            case 9:
                imageRes = R.drawable.rose_selection_9;
                break;
            case 10:
                imageRes = R.drawable.rose_selection_10;
                break;
            default:
                imageRes = R.drawable.rose_selection_plus_10;
        }
        ImageUtils.loadResourceInto(getContext(), imageRes, imageViewRoses);
        // Tapping the image only plays the bounce animation.
        imageViewRoses.setOnClickListener(RoseMessageCardView::onRoseImageClicked);
    }

    private static void onRoseImageClicked(View view) {
        ViewUtils.bounce(view);
    }

}
