/*
 * Draws one chat entry in the right-to-left layout. The constructor inflates the item layout into
 * this view and keeps its child views in package-private fields: three message slots, each with
 * text, timestamp and status icon, plus the profile picture, container and day and message
 * timestamps. Tapping the profile picture opens the account screen for the signed-in user and
 * otherwise hands userId to ProfileActivity.start. A Firebase listener in userListener is removed
 * from userRef on detach, and the redirection listener type is shared with ChatMessageLtorView.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

public final class ChatMessageRtolView extends RelativeLayout implements View.OnClickListener {

    ChatMessage user;
    /**
     * Three slots here against two in the left-to-right view; each index groups one layout, its
     * text, its timestamp and its status icon.
     */
    View messageLayout1, messageLayout2, messageLayout3;
    EmojiconTextView message1Text, message2Text, message3Text;
    TextView timestamp1, timestamp2, timestamp3;
    ImageView status1, status2, status3;
    CircularImageView profilePicture;
    RelativeLayout rootView;
    TextView messageTimestamp;
    /**
     * Kept next to userRef so the listener is removed from the same reference it was added to.
     */
    ValueEventListener userListener;
    DatabaseReference userRef;
    boolean outgoing;
    DatabaseReference statusRef;
    String userId;
    RelativeLayout messageContainer;
    TextView dayTimestamp;
    private ChatMessageLtorView.RedirectionListener redirectionListener;
    RelativeLayout topTimestampLayout;

    public ChatMessageRtolView(Context context, boolean outgoing) {
        super(context);
        this.outgoing = outgoing;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views to this view, so the lookups
        // below search that inflated tree.
        View v = mInflater.inflate(R.layout.cardview_chat_item_rtol, this);
        rootView = v.findViewById(R.id.root_view);
        profilePicture =  v.findViewById(R.id.profile_picture);
        profilePicture.setBorderWidth(4);
        // This view handles its own clicks and checks the clicked view's id in onClick.
        profilePicture.setOnClickListener(this);
        messageContainer = v.findViewById(R.id.messageLayout);
        messageLayout1 = v.findViewById(R.id.measage_layout1);
        message1Text = v.findViewById(R.id.message1);
        timestamp1 = v.findViewById(R.id.timestamp1);
        status1 =  v.findViewById(R.id.imageview_message_status1);
        messageLayout2 =  v.findViewById(R.id.measage_layout2);
        message2Text = v.findViewById(R.id.message2);
        timestamp2 =  v.findViewById(R.id.timestamp2);
        status2 =  v.findViewById(R.id.imageview_message_status2);
        messageLayout3 =  v.findViewById(R.id.measage_layout3);
        message3Text = v.findViewById(R.id.message3);
        timestamp3 =  v.findViewById(R.id.timestamp3);
        status3 =  v.findViewById(R.id.imageview_message_status3);
        dayTimestamp =  v.findViewById(R.id.day_timeStamp);
        topTimestampLayout =  v.findViewById(R.id.top_time_stamp);
        messageTimestamp =  v.findViewById(R.id.message_timestamp);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.profile_picture) {
            // The signed-in user's own id opens the account screen; any other id goes to
            // ProfileActivity.start, which builds the launch itself.
            if (AppPrefs.isCurrentUserId(userId)) {
                Intent intent = new Intent(getContext(), AccountActivity.class);
                getContext().startActivity(intent);
            } else ProfileActivity.start(getContext(), userId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skipped when no reference was stored, so a view that never subscribed detaches without
        // touching Firebase.
        if (userRef != null) {
            userRef.removeEventListener(userListener);
        }
    }

    /**
     * Takes the listener type declared in ChatMessageLtorView, so one implementation serves both
     * layouts.
     */
    public void setRedirectionListener(ChatMessageLtorView.RedirectionListener listener) {
        this.redirectionListener = listener;
    }

}
