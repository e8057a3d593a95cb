/*
 * Shows a regular meetup comment, inflated left- or right-aligned according to the constructor
 * flag. bind fills the avatar and name, then the HTML-escaped message with its first URL turned
 * into a link, trailing padding and mention spans, then the timestamp. When online status display
 * is on, bind attaches a Firebase listener that sets the indicator from the first non-null status
 * value and then removes itself. The listener is also removed when the card leaves the window.
 * Only the avatar responds to taps, and it opens another user's profile.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.userprofile.ProfileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makefriends.status.video.R;

import java.util.Date;

public final class MeetupCommentCard extends FrameLayout implements View.OnClickListener {
    /**
     * Set by bind; onClick reads it, so bind must run before the avatar can be tapped.
     */
    private MessageStatus comment;
    private CircularImageView profileImage;
    private TextView nameView;
    private TextView messageView;
    private TextView timestampView;
    ImageView onlineIndicator;
    /**
     * Kept so that a later bind or onDetachedFromWindow can remove the listener from the reference
     * it was added to.
     */
    DatabaseReference statusReference;
    ValueEventListener statusListener;

    public MeetupCommentCard(Context context, boolean isRight) {
        super(context);
        int cardId = isRight ? R.layout.meetup_comment_card_right : R.layout.meetup_comment_card_left;
        LayoutInflater.from(context).inflate(cardId, this);
        profileImage = (CircularImageView) findViewById(R.id.imageview_place_conv_user_profile_picture);
        profileImage.setBorderWidth(4);
        profileImage.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.textview_place_conv_user_name);
        messageView = (TextView) findViewById(R.id.textview_place_conv_message);
        timestampView = (TextView) findViewById(R.id.textview_place_conv_timestamp);
        onlineIndicator = (ImageView) findViewById(R.id.user_online_status_indicator);
    }

    @Override
    public final void onClick(View view) {
        // The avatar is the only view given this listener. Tapping the current user's own avatar
        // does nothing.
        switch (view.getId()) {
            case R.id.imageview_place_conv_user_profile_picture:
                if (!AppPrefs.isCurrentUserId(comment.getUserId())) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("argUserID", comment.getUserId());
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After a detach, the indicator receives no more updates until the next bind attaches a
        // new listener.
        if (statusReference != null) {
            // Only keep listener attached when onscreen
            statusReference.removeEventListener(statusListener);
        }
    }

    public final void setOnlieStatus(boolean isOnline) {
        // Offline uses GONE, so the indicator gives up its space rather than leaving a gap.
        onlineIndicator.setVisibility(isOnline ? View.VISIBLE : View.GONE);
    }

    public final void bind(MessageStatus comment) {
        Context context = getContext();
        this.comment = comment;
        ImageUtils.loadUrlSafe(context, comment.getUserPic(), profileImage);
        nameView.setText(comment.getName());

        String messageText = comment.getMessage();
        // The whole message is escaped first, then the URL found in the raw text is escaped the
        // same way, so its escaped form matches inside encodedText; replace wraps every occurrence
        // of it in an anchor.
        String encodedText = TextUtils.htmlEncode(messageText);
        if (TextFormatter.containsUrl(messageText)) {
            String link = TextFormatter.extractUrl(messageText);
            String encodedLink = TextUtils.htmlEncode(link);
            encodedText = encodedText.replace(encodedLink, "<a href=\"" + encodedLink + "\">" + encodedLink + "</a>");
        }
        messageText = encodedText;
        SpannableString commentText;
        if (AppPrefs.isCurrentUserId(comment.getUserId())) {
            // Right aligned comments get more trailing padding
            commentText = new SpannableString(TextFormatter.fromHtml(messageText + " &#160; &#160; &#160; &#160; &#160; &#160; &#160; &#160; &#160;&#160;"));
        } else
            commentText = new SpannableString(TextFormatter.fromHtml(messageText + " &#160; &#160; &#160; &#160;&#160;"));
        // Mention spans are applied to the already padded text, so mention offsets count from the
        // start of the message.
        final SpannableString spannableTextWithMentions =
                MentionSpan.applyMentionSpans(getContext(), commentText, " meetup comment ", comment.getId(), comment.getMentions());
        ViewUtils.setLinkedText(context, messageView, spannableTextWithMentions);
        // The new text can change the bubble's size, hence the relayout and redraw.
        messageView.requestLayout();
        messageView.invalidate();
        String timestamp = this.comment.getTimestampStr();
        Date time = TimeUtils.parseDate(timestamp);
        timestampView.setText(TimeUtils.getShortDateOrTime(time));

        // Listen once to the commenter's online status
        if (AppPrefs.isShowUserOnlineStatus()) {

            if (statusReference != null) {
                statusReference.removeEventListener(statusListener);
            }
            // After the previous listener is removed, a fresh reference to this commenter's status
            // node is made on each bind.
            statusReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://status-db.example/users/" + this.comment.getUserId() + "/status");
            statusListener = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        // A later bind may have replaced statusReference. Only a snapshot whose ref
                        // matches the current reference's getRef() updates the indicator.
                        if (statusReference.getRef().equals(snapshot.ref)) {
                            String status = snapshot.getValue().toString();
                            setOnlieStatus("Online".equals(status));
                        }
                        // Only non-null snapshots reach this removal, so the listener stays
                        // attached until a status value exists.
                        statusReference.removeEventListener(statusListener);
                    }
                }

                @Override
                public final void onCancelled(DatabaseError error) {
                    // A cancelled listen is shown as offline, which hides the indicator with GONE.
                    setOnlieStatus(false);
                }
            };
            statusReference.addValueEventListener(statusListener);
        } else {
            // With the feature off, the indicator is hidden and no listener is attached.
            onlineIndicator.setVisibility(View.GONE);
        }
    }
}
