/*
 * Draws one chat entry in the left-to-right layout. The constructor inflates the item layout into
 * this view and keeps its child views in package-private fields: two message slots, each with
 * text, timestamp and status icon, plus the profile picture, container and day and message
 * timestamps. Tapping the profile picture opens the account screen when userId is the signed-in
 * user and the profile screen for that id otherwise. A Firebase listener kept in userListener is
 * removed from userRef when the view leaves the window.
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

public final class ChatMessageLtorView extends RelativeLayout implements View.OnClickListener {

    /**
     * Package-private fields so other classes in this package can fill the slots and set userId,
     * userRef and userListener directly.
     */
    ChatMessage user;
    View messageLayout1, messageLayout2;
    EmojiconTextView message1Text, message2Text;
    TextView timestamp1, timestamp2;
    ImageView status1, status2;
    CircularImageView profilePicture;
    RelativeLayout rootView;
    TextView messageTimestamp;
    /**
     * Kept next to userRef so onDetachedFromWindow can remove the listener from the same reference
     * it was added to.
     */
    ValueEventListener userListener;
    DatabaseReference userRef;
    boolean outgoing;
    DatabaseReference statusRef;
    String userId;
    RelativeLayout messageContainer;
    TextView dayTimestamp;
    private RedirectionListener redirectionListener;
    RelativeLayout topTimestampLayout;

    public ChatMessageLtorView(Context context, boolean outgoing) {
        super(context);
        this.outgoing = outgoing;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views as children of this view, so
        // every lookup below searches that inflated tree.
        View v = mInflater.inflate(R.layout.cardview_chat_item_ltor, this);
        rootView = v.findViewById(R.id.root_view);
        profilePicture = v.findViewById(R.id.profile_picture);
        profilePicture.setBorderWidth(4);
        // This view handles its own clicks; onClick picks the action by the clicked view's id.
        profilePicture.setOnClickListener(this);
        messageLayout1 = v.findViewById(R.id.measage_layout1);
        message1Text = v.findViewById(R.id.message1);
        timestamp1 = v.findViewById(R.id.timestamp1);
        status1 = v.findViewById(R.id.imageview_message_status1);
        messageLayout2 = v.findViewById(R.id.measage_layout2);
        message2Text = v.findViewById(R.id.message2);
        timestamp2 = v.findViewById(R.id.timestamp2);
        status2 = v.findViewById(R.id.imageview_message_status2);
        messageContainer = v.findViewById(R.id.messageLayout);
        dayTimestamp = v.findViewById(R.id.day_timeStamp);
        topTimestampLayout = v.findViewById(R.id.top_time_stamp);
        messageTimestamp = v.findViewById(R.id.message_timestamp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_picture) {
            // The signed-in user's own id goes to the account screen with no extras; any other id
            // goes to ProfileActivity under the key argUserID.
            if (AppPrefs.isCurrentUserId(userId)) {
                Intent intent = new Intent(getContext(), AccountActivity.class);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra("argUserID", userId);
                getContext().startActivity(intent);
            }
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

    public void setRedirectionListener(RedirectionListener listener) {
        this.redirectionListener = listener;
    }

    /**
     * Declares no methods; ChatMessageRtolView reuses this type for its own listener field.
     */
    public interface RedirectionListener {
    }

}
