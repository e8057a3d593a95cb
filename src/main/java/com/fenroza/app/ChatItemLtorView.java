/*
 * Renders one incoming chat message in a live meetup room as a left-aligned bubble and wires its
 * buttons. bindMessage fills the views from a MeetupMessage and the message shown before it. It
 * picks the bubble margins and decides whether the sender's name, picture and moderator badge
 * appear. It then formats the text and fills the reply preview, reaction row, post media and
 * friend-status icon, and finally calls the inherited bind to set up selection. The click handlers
 * set in the constructor read the message field at click time, so they act on whatever message was
 * bound last. Share, add-friend and reply taps cast the context to LiveMeetupActivity, so the view
 * must live inside that activity.
 */
package com.fenroza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.widget.ShareDialog;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.fenroza.app.features.rose.SendRosesActivity;
import com.makefriends.status.video.R;

public final class ChatItemLtorView extends ChatItemView {
    RelativeLayout rootView;
    RelativeLayout bubbleLayout;
    TextView messageTimestamp;
    CircularImageView profilePicture;
    RelativeLayout postMediaLayout;
    ImageView postImage;
    RelativeLayout topTimestampLayout;
    TextView dayTimestamp;
    View messageLayout2;
    TextView userNameView;
    TextView timestampView;
    ImageView playIcon;
    FrameLayout selectionLayout;
    ImageView moderatorBadge;
    LinearLayout shareLayout;
    RelativeLayout whatsappShare;
    RelativeLayout facebookShare;
    RelativeLayout replyButton;
    RelativeLayout addFriend;
    RelativeLayout directChat;
    /**
     * Adapter position from the latest bindMessage call; the reply button hands it to the
     * activity.
     */
    int itemPosition;
    ImageView friendStatusIcon;

    public ChatItemLtorView(Context context) {
        super(context);
        // Inflates the layout with this view as the parent, so every child found below sits inside
        // this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_meetup_chat_item_ltor, this);

        moderatorBadge = (ImageView) view.findViewById(R.id.iv_moderator_badge);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        selectionLayout = (FrameLayout) view.findViewById(R.id.selectionLayout);
        profilePicture = (CircularImageView) view.findViewById(R.id.profile_picture);

        postMediaLayout = (RelativeLayout) view.findViewById(R.id.post_media_layout);
        postImage = (ImageView) view.findViewById(R.id.post_image);
        // Gives the post image a background color from ViewUtils.getRandomColorHex, visible
        // wherever the loaded picture does not cover it.
        postImage.setBackgroundColor(Color.parseColor(ViewUtils.getRandomColorHex()));
        // setClipToOutline exists only from API 21, so older devices skip the outline clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postImage.setClipToOutline(true);
        }

        messageLayout2 = view.findViewById(R.id.measage_layout2);

        this.userNameView = (TextView) view.findViewById(R.id.txt_user_name2);
        this.userNameView.setTypeface(this.userNameView.getTypeface(), Typeface.BOLD);
        this.userNameView.setOnClickListener(v -> onNameClicked(v));
        this.secondText = (EmojiconTextView) view.findViewById(R.id.message2);
        this.timestampView = (TextView) view.findViewById(R.id.timestamp2);
        this.playIcon = (ImageView) view.findViewById(R.id.play_icon);

        friendStatusIcon = (ImageView) view.findViewById(R.id.friend_status_image);

        shareLayout = (LinearLayout) view.findViewById(R.id.ll_share_reply_add_friend);
        whatsappShare = (RelativeLayout) view.findViewById(R.id.whatsap_share);
        // The share handlers read the bound message's post data when tapped; bindMessage shows
        // this row only for post_image and post_video messages.
        whatsappShare.setOnClickListener(view1 -> {
            ViewUtils.bounce(view1);
            // Videos share a download address built from the post's uniqueUrl, with the last
            // argument true. Images share imageUrl and pass true only when its extension is gif,
            // so photo.gif goes as true and photo.jpg as false.
            if (message.getPostData().isVideo) {
                String url = "https://api.meetchat.example/media_processing/video_download/?uuid=" + message.getPostData().uniqueUrl;
                ((LiveMeetupActivity) view1.getContext()).shareMedia(url, message.getPostData().uniqueUrl, true);
            } else {
                String imageUrl = message.getPostData().imageUrl;
                if (TextFormatter.getFileExtension(imageUrl).equals("gif")) {
                    ((LiveMeetupActivity) view1.getContext()).shareMedia(imageUrl, message.getPostData().uniqueUrl, true);
                } else {
                    ((LiveMeetupActivity) view1.getContext()).shareMedia(imageUrl, message.getPostData().uniqueUrl, false);
                }
            }
            // After starting the share, reports the post id through acknowledge, whose reply is
            // ignored.
            acknowledge(message.getPostData().id);
        });

        facebookShare = (RelativeLayout) view.findViewById(R.id.facebook_share);
        // Shares a link to the post page, built from uniqueUrl, through a Facebook ShareDialog
        // tied to the hosting activity, then acknowledges the post.
        facebookShare.setOnClickListener(view1 -> {
            ViewUtils.bounce(view1);

            String url = "https://meetchat.example/post/" + ChatItemLtorView.this.message.getPostData().uniqueUrl;
            ShareDialog shareDialog = new ShareDialog((LiveMeetupActivity) ChatItemLtorView.this.getContext());
            ShareHelper.shareLink(shareDialog, url);
            acknowledge(ChatItemLtorView.this.message.getPostData().id);
        });

        addFriend = (RelativeLayout) view.findViewById(R.id.add_friend);
        // Stores the bound item on the activity as pendingChatRequestMessage, then sends the chat
        // request for it with false as the second argument; item is set by the inherited bind,
        // which bindMessage calls.
        addFriend.setOnClickListener(view1 -> {
            ViewUtils.bounce(view1);
            LiveMeetupActivity activity = (LiveMeetupActivity) view1.getContext();
            activity.pendingChatRequestMessage = ChatItemLtorView.this.item;
            activity.sendChatRequest(ChatItemLtorView.this.item, false);
        });

        replyButton = (RelativeLayout) view.findViewById(R.id.reply);
        // itemPosition is refreshed on each bindMessage, so the activity gets the position of the
        // message shown now.
        replyButton.setOnClickListener(view1 -> {
            ViewUtils.bounce(view1);
            ((LiveMeetupActivity) view1.getContext()).replyToMessage(itemPosition);
        });

        directChat = (RelativeLayout) view.findViewById(R.id.direct_chat);
        bubbleLayout = (RelativeLayout) view.findViewById(R.id.messageLayout);
        this.dayTimestamp = (TextView) view.findViewById(R.id.day_timeStamp);
        topTimestampLayout = (RelativeLayout) view.findViewById(R.id.top_time_stamp);
        reactionsLayout = (LinearLayout) view.findViewById(R.id.ll_reactions);
        reactionIcon = (ImageView) view.findViewById(R.id.imageView_UserReaction);
        reactionCount = (TextView) view.findViewById(R.id.textView_ReactionCount);
        messageTimestamp = (TextView) view.findViewById(R.id.message_timestamp);

        // Photo taps and name taps both open the chat through the listener; a tap on the reaction
        // row toggles the like.
        profilePicture.setOnClickListener(v -> onPhotoClicked(v));
        reactionsLayout.setOnClickListener(mLike -> onLikeClicked(mLike));
    }

    /**
     * Does nothing until a message is bound and a listener is set.
     */
    private void onNameClicked(View v) {
        if (this.message == null || listener == null) {
            return;
        }

        listener.onChatOpened(message);
    }

    private void onPhotoClicked(View v) {
        if (this.message == null || listener == null) {
            return;
        }

        listener.onChatOpened(message);
    }

    /**
     * A liked post is unliked and an unliked one liked, each through openStory with addToButton
     * true, which updates the count locally and then opens the story screen.
     */
    private void onLikeClicked(View mLike) {
        if (message == null || listener == null) {
            return;
        }

        if (message.getPostData().isLiked) {
            openStory(false, true);
        } else {
            openStory(true, true);
        }
    }

    /**
     * Styles a message that starts a new visual group: white rounded background, sender picture
     * shown, and a top margin chosen from the previous message mItem. The right margin is 120 raw
     * pixels and, for post_image and post_video, the bottom margin is 11dp.
     */
    private void styleOtherMessage(MeetupMessage mItem, ImageView backgroundImage, RelativeLayout.LayoutParams lp) {
        backgroundImage.setBackgroundResource(R.drawable.rounded_corner_8dp_bg_white);
        int bottomMargin = 0;
        if (message.getType().equals("post_image") || message.getType().equals("post_video")) {
            bottomMargin = ViewUtils.dpToPx(getResources(), 11);
        }

        // Top margin by case: no previous message gives 8dp. A system-generated previous message,
        // or one from the same sender at least 15 minutes earlier, gives 12dp. A different sender
        // gives 8dp, and the same sender within 15 minutes gives 2dp. For example, two messages
        // from one sender 20 minutes apart get 12dp.
        if (mItem != null) {
            // Uses the same 60 * 15 * 1000 limit as bindMessage, so both agree on what counts as a
            // new time group.
            boolean differentTimeGroup = TextFormatter.getTimeDifference(message.getCreatedAtTS(), mItem.getCreatedAtTS()) >= 60 * 15 * 1000;
            if (!mItem.isSystemGenerated() && (!message.getFromUserId().equals(mItem.getFromUserId()) || !differentTimeGroup)) {
                if (message.getFromUserId().equals(mItem.getFromUserId())) {
                    int topMargin = ViewUtils.dpToPx(getResources(), 2);
                    lp.setMargins(PixelUtils.toPixels(getContext(), 0), topMargin, 120, bottomMargin);
                } else {
                    int topMargin = ViewUtils.dpToPx(getResources(), 8);
                    lp.setMargins(PixelUtils.toPixels(getContext(), 0), topMargin, 120, bottomMargin);
                }
            } else {
                int topMargin = ViewUtils.dpToPx(getResources(), 12);
                lp.setMargins(PixelUtils.toPixels(getContext(), 0), topMargin, 120, bottomMargin);
            }
        } else {
            int topMargin = ViewUtils.dpToPx(getResources(), 8);
            lp.setMargins(PixelUtils.toPixels(getContext(), 0), topMargin, 120, bottomMargin);
        }

        // Only this path loads and shows the profile picture; bindMessage hides it first, so
        // continued messages stay without one.
        ImageUtils.loadUrlSafe(getContext(), message.getFromUserProfilePic(), profilePicture);
        profilePicture.setVisibility(VISIBLE);
        ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) bubbleLayout.getLayoutParams();
        rlp.topMargin = ViewUtils.dpToPx(getResources(), 8);
        messageTimestamp.setPadding(8, 0, 0, 0);
    }

    /**
     * Binds item, with mItem as the message before it (null when there is none), time as an
     * optional day header, showTimestamp for the per-message time, and position for selection and
     * replies. Each view is set on every call, because a view bound before keeps its old state
     * otherwise.
     */
    public final void bindMessage(MeetupMessage item, MeetupMessage mItem, String time, boolean showTimestamp, int position) {
        itemPosition = position;
        this.message = item;

        // Hidden by default; styleOtherMessage shows it again for the first message of a group.
        profilePicture.setVisibility(GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView backgroundImage = (ImageView) findViewById(R.id.iv_bg_bubble);
        // True when this message follows the previous one from the same sender within 15 minutes
        boolean continuesGroup = false;
        // Only the same sender within 15 minutes takes the compact continued style; a null or
        // system previous message, a different sender or a longer gap all go through
        // styleOtherMessage.
        if (mItem == null || mItem.isSystemGenerated()) {
            styleOtherMessage(mItem, backgroundImage, lp);
        } else if (message.getFromUserId().equals(mItem.getFromUserId())) {
            boolean differentTimeGroup = TextFormatter.getTimeDifference(message.getCreatedAtTS(), mItem.getCreatedAtTS()) >= 60 * 15 * 1000;
            if (!differentTimeGroup) {
                int bottomMargin = 0;
                if (message.getType().equals("post_image") || message.getType().equals("post_video")) {
                    bottomMargin = ViewUtils.dpToPx(getResources(), 11);
                }
                // Continued messages get no top margin, minimum widths of 60dp for the background
                // and 50dp for the bubble, and no profile picture.
                backgroundImage.setMinimumWidth(PixelUtils.toPixels(getContext(), 60));
                backgroundImage.setBackgroundResource(R.drawable.rounded_corner_8dp_bg_white);
                lp.setMargins(lp.leftMargin, 0, 120, bottomMargin);
                ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) bubbleLayout.getLayoutParams();
                rlp.topMargin = ViewUtils.dpToPx(getResources(), 3);
                bubbleLayout.setMinimumWidth(PixelUtils.toPixels(getContext(), 50));
                continuesGroup = true;
            } else {
                styleOtherMessage(mItem, backgroundImage, lp);
            }
        } else {
            styleOtherMessage(mItem, backgroundImage, lp);
        }

        // Applies the margins chosen above by replacing the bubble's layout params with lp.
        bubbleLayout.setLayoutParams(lp);

        if (showTimestamp) {
            String createdAt = TimeUtils.formatIsoTime(message.getCreatedAtTS());
            messageTimestamp.setText(createdAt);
            messageTimestamp.setVisibility(VISIBLE);
        } else {
            messageTimestamp.setVisibility(GONE);
        }

        messageLayout2.setVisibility(GONE);

        // getText must not return null, since equals is called on it. Empty text stays visible
        // only for removed or deleted messages, which show a notice instead.
        String text = message.getText();
        if (text.equals("") && !message.isRemoved() && !message.isDeleted()) {
            secondText.setVisibility(GONE);
        } else {
            secondText.setVisibility(VISIBLE);
        }
        // Only the single URL returned by extractUrl is wrapped in an anchor tag, and every
        // occurrence of that exact string is replaced.
        if (TextFormatter.containsUrl(text)) {
            String url = TextFormatter.extractUrl(text);
            String urlData = "<a href=\"" + url + "\">" + url + "</a>";
            text = text.replace(url, urlData);
        }

        // The triple-space run is replaced first. Three spaces become one &#160;, two spaces
        // become one &#160;, and four become "&#160; ".
        text = text.replace("\n", "<br/>")
            .replace("   ", "&#160;")
            .replace("  ", "&#160;");

        // messageLayout2 is hidden and shown again within the same call, so it ends visible.
        messageLayout2.setVisibility(VISIBLE);
        String name = message.getFromUserFirstName();

        // If the name is same as last don't show the name again
        userNameView.setText(name);
        userNameView.setVisibility(continuesGroup ? View.GONE : View.VISIBLE);

        // parseColor throws IllegalArgumentException if getUserNameColor is not a valid color
        // string.
        userNameView.setTextColor(Color.parseColor(message.getUserNameColor()));
        // Removed and deleted messages replace the text built above, dropping any link markup, and
        // use grey; all others use the dark text color.
        if (message.isRemoved()) {
            text = "This message was removed by moderator ";
            secondText.setTextColor(Color.parseColor("#B1B1B1"));
        } else if (message.isDeleted()) {
            text = "This message was deleted ";
            secondText.setTextColor(Color.parseColor("#B1B1B1"));
        } else {
            secondText.setTextColor(Color.parseColor("#4A434E"));
        }

        // formatMessage runs on the final text, including the tags added above, before
        // setLinkedText puts it into the text view.
        text = TextFormatter.formatMessage(text);
        SpannableString spannedString = new SpannableString(text);
        ViewUtils.setLinkedText(getContext(), secondText, spannedString);
        secondText.requestLayout();
        secondText.invalidate();

        // A null time hides the day header row.
        if (time != null) {
            topTimestampLayout.setVisibility(View.VISIBLE);
            dayTimestamp.setText(time);
        } else topTimestampLayout.setVisibility(View.GONE);

        // Clears scroll offsets that the text views may keep from an earlier bind.
        resetScroll();

        findViewById(R.id.chat_preview_layout).setVisibility(GONE);

        // The reply preview starts hidden and is shown only when this message quotes another
        // message or a topic; removed and deleted messages never show it.
        View reply_holder = findViewById(R.id.ll_reply_view);
        reply_holder.setVisibility(View.GONE);

        if (!message.isRemoved() && !message.isDeleted()) {

            // Any exception in the preview, such as a null topic reply, is logged to Crashlytics
            // and the rest of the bind still runs.
            try {
                ImageView replyImage = (ImageView) findViewById(R.id.reply_view_image);
                TextView replyText = (TextView) findViewById(R.id.tv_reply_text);
                if (item.getReplyMessage() != null) {

                    reply_holder.setVisibility(View.VISIBLE);
                    // Quoted messages get a yellow indicator and topic replies a blue one.
                    findViewById(R.id.iv_reply_indicator).setBackgroundColor(Color.parseColor("#FDB715"));

                    // Shows the media placeholder row when the quoted message has no text.
                    if (item.getReplyMessage().getText().equals("")) {
                        findViewById(R.id.empty_text_media_layout).setVisibility(View.VISIBLE);

                    } else {
                        findViewById(R.id.empty_text_media_layout).setVisibility(View.GONE);
                    }
                    // The quoted author reads "You" when it is the current user; only the name is
                    // grey, so in "You: hi" characters 0 to 3 are colored.
                    name = item.getReplyMessage().getFromUserFirstName();
                    if(AppPrefs.isCurrentUserId(item.getReplyMessage().getFromUserId())){
                        name = "You";
                    }
                    text = name + ": " + item.getReplyMessage().getText();
                    Spannable span = new SpannableString(text);
                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyText.setText(span);
                } else if (!item.getTopicReply().isEmpty()) {
                    reply_holder.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_reply_indicator).setBackgroundColor(Color.parseColor("#36B0E4"));
                    text = item.getTopicReply();
                    replyText.setText(text);
                }

                // The thumbnail appears only when the quoted message is an image or video post,
                // loading its imageUrl.
                if (item.getReplyMessage() != null && (item.getReplyMessage().getType().equals("post_image") || item.getReplyMessage().getType().equals("post_video"))) {
                    reply_holder.setVisibility(View.VISIBLE);
                    replyImage.setVisibility(View.VISIBLE);
                    ImageUtils.loadUrlWithPlaceholder(getContext(), item.getReplyMessage().getPostData().imageUrl, replyImage);
                } else {
                    replyImage.setVisibility(View.GONE);
                }
            } catch (Exception ex) {

                Crashlytics.logException(ex);
            }
        }

        updateReactions();

        // Post messages show the media, the share row, and a play icon for video only; both types
        // load the same imageUrl field.
        MeetupMessage mMessage = message;
        if (mMessage.getType().equals("post_image") || mMessage.getType().equals("post_video")) {
            postMediaLayout.setVisibility(VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            if (mMessage.getType().equals("post_image")) {
                playIcon.setVisibility(GONE);
            } else {
                playIcon.setVisibility(VISIBLE);
            }
            name = mMessage.getPostData().imageUrl;
            ImageUtils.loadUrlSimple(getContext(), name, postImage);
            // New listeners are set on every bind: a tap opens the story without changing likes,
            // and a long press toggles selection.
            postMediaLayout.setOnClickListener(new PostMediaClickListener(this));
            postMediaLayout.setOnLongClickListener(new PostMediaLongClickListener(this));
        } else {
            postMediaLayout.setVisibility(GONE);
            shareLayout.setVisibility(View.GONE);
        }

        // Wires selection on selectionLayout and sets item, which the add-friend button reads.
        bind(message, selectionLayout, position);

        // The badge appears only for moderators, and only on the first message of a group.
        if(message.isModerator() && !continuesGroup){
            moderatorBadge.setVisibility(View.VISIBLE);
        }else{
            moderatorBadge.setVisibility(View.GONE);
        }

        // The constant sits on the left of equals, so a null chatStatus does not throw; it ends
        // with the add-friend icon, as does any status that matches no constant.
        if (JoinRequestStatus.REQUESTED.value.equals(message.chatStatus)) {
            friendStatusIcon.setImageResource(R.drawable.chat_request_friend);
        } else if (JoinRequestStatus.APPROVED.value.equals(message.chatStatus)) {
            friendStatusIcon.setImageResource(R.drawable.chat_added_friend);
        } else if (JoinRequestStatus.BLANK.value.equals(message.chatStatus)
                          || JoinRequestStatus.REJECT.value.equals(message.chatStatus)
                          || JoinRequestStatus.REQUEST_RECEIVED.value.equals(message.chatStatus)
                        ) {
            friendStatusIcon.setImageResource(R.drawable.ic_add_friend);
        } else {
            friendStatusIcon.setImageResource(R.drawable.ic_add_friend);
        }

        // Opens the send-rose screen for the sender; a new listener is set on each bind.
        directChat.setOnClickListener(v -> {
            onSendRoseClicked(v);
        });
    }

    /**
     * Passes the sender id and first name, a flag that is true unless chatStatus equals APPROVED,
     * and a source label, then logs an analytics event.
     */
    private void onSendRoseClicked(View v) {
        String sendRosesText = "Send_Rose_GroupChat";
        SendRosesActivity.start(this.getContext(), message.getFromUserId(),
                message.getFromUserFirstName(), !JoinRequestStatus.APPROVED.value.equals(message.chatStatus),
                sendRosesText);

        FenrozaApp.logEvent("Clicked on Send Rose in Group Chat");
    }

    /**
     * Only post_image and post_video show the reaction row; other types get an empty count, no
     * icon background and a hidden row. Posts show the formatted like count with a liked or
     * unliked icon.
     */
    private void updateReactions() {
        MeetupMessage msg = message;
        if (!msg.getType().equals("post_image") && !msg.getType().equals("post_video")) {
            reactionCount.setText("");
            reactionIcon.setBackgroundResource(0);
            reactionsLayout.setVisibility(View.GONE);
            return;
        }
        boolean isLiked = msg.getPostData().isLiked;
        Integer numLikes = msg.getPostData().numLikes;
        numLikes.intValue();
        reactionCount.setText(TextFormatter.formatCount(numLikes));

        if (isLiked) {
            reactionIcon.setImageResource(R.drawable.chat_bubble_reaction_icon_small_liked);
        } else {
            reactionIcon.setImageResource(R.drawable.chat_bubble_reaction_icon_small_like);
        }
        reactionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the single-post story screen for the bound post; shouldLike becomes the is_pre_liked
     * extra. When addToButton is true, the like is applied locally first: numLikes changes by one,
     * isLiked is set, and the reaction row is redrawn before the screen starts. The context must
     * be an Activity.
     */
    final void openStory(boolean shouldLike, boolean addToButton) {
        Intent intent = new Intent(getContext(), UserStoryActivity.class);
        intent.putExtra("is_group_story", true);
        // meetup_id is the room id without its first seven characters; a room id shorter than
        // seven throws StringIndexOutOfBoundsException.
        intent.putExtra("meetup_id", message.getRoomId().substring(7));
        intent.putExtra("image", message.getPostData().imageUrl);
        intent.putExtra("post_id", message.getPostData().id);
        intent.putExtra("single_story", true);
        intent.putExtra("is_pre_liked", shouldLike);
        if (addToButton) {
            if (shouldLike) {
                message.getPostData().numLikes++;
                message.getPostData().isLiked = true;
                updateReactions();
            } else {
                message.getPostData().numLikes--;
                message.getPostData().isLiked = false;
                updateReactions();
            }
        }
        ((Activity) getContext()).startActivity(intent);
    }
}
