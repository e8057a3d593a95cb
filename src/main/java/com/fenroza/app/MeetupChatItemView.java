/*
 * Displays one meetup chat message as a bubble row. The constructor inflates the row once, and
 * each bind call fills it again. bind compares the message with the previous one to choose a first
 * or continuation bubble, then picks one of three text layouts from the processed text. It then
 * fills the day header, reply preview, reactions and media preview before passing on to the
 * three-argument bind overload. For story posts, updateReactions and openUserStory share the
 * post's like state: tapping the reactions strip flips the like locally, redraws the count and
 * opens the story screen.
 */
package com.fenroza.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.features.Stories.UserStoryActivity;
import com.makefriends.status.video.R;

public final class MeetupChatItemView extends ChatItemView {
    RelativeLayout rootView;
    FrameLayout selectionLayout;
    private RelativeLayout messageLayout;

    /**
     * First of three alternative text bubbles. bind makes exactly one of messageLayout1,
     * messageLayout2 and messageLayout3 visible, and each has its own text view, timestamp and
     * status icon.
     */
    View messageLayout1;
    TextView timestamp1;
    ImageView messageStatus1;

    //Media
    RelativeLayout postMediaLayout;
    ImageView postImage;
    FenrozaLoaderView progressBar;

    View messageLayout2;
    TextView timestamp2;
    ImageView messageStatus2;

    View messageLayout3;
    TextView timestamp3;
    ImageView messageStatus3;

    ImageView playIcon;

    /**
     * Original end padding of each text view, read once in the constructor so that bind can undo
     * the 16dp end padding that applyTextPadding sets on first bubbles.
     */
    private int firstTextPaddingEnd;
    private int secondTextPaddingEnd;
    private int thirdTextPaddingEnd;

    TextView dayTimestamp;
    RelativeLayout topTimestampLayout;
    TextView messageTimestamp;

    /**
     * Handler for the reactions strip. A liked post opens with is_pre_liked false and its local
     * like removed; an unliked post opens with is_pre_liked true and a like added. Nothing happens
     * until bind has set message, or while listener is null.
     */
    private void onReactionClick(View view) {
        if (message != null && listener != null) {
            if (message.getPostData().isLiked) {
                openUserStory(false,true);
            } else {
                openUserStory(true,true);
            }
        }
    }

    public MeetupChatItemView(Context context) {
        super(context);

        // Inflates the layout into this view and caches the child views once, so bind reuses these
        // references and looks up only a few others by id.
        final View view = LayoutInflater.from(context).inflate(R.layout.cardview_meetup_chat_item_rtol, this);
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        selectionLayout = (FrameLayout) view.findViewById(R.id.selectionLayout);
        messageLayout = (RelativeLayout) view.findViewById(R.id.messageLayout);
        messageLayout1 = view.findViewById(R.id.measage_layout1);
        firstText = (EmojiconTextView) view.findViewById(R.id.message1);
        timestamp1 = (TextView) view.findViewById(R.id.timestamp1);
        messageStatus1 = (ImageView) view.findViewById(R.id.imageview_message_status1);
        postMediaLayout = (RelativeLayout) view.findViewById(R.id.post_media_layout);
        postImage = (ImageView) view.findViewById(R.id.post_image);
        // Each instance gets its own random background color behind the post image.
        postImage.setBackgroundColor(Color.parseColor(ViewUtils.getRandomColorHex()));
        // setClipToOutline exists only from API level 21, so older devices skip clipping the image
        // to its outline.
        if (Build.VERSION.SDK_INT >= 21) {
            postImage.setClipToOutline(true);
        }
        progressBar = (FenrozaLoaderView) view.findViewById(com.facebook.R.id.progress_bar);
        messageLayout2 = view.findViewById(R.id.measage_layout2);
        secondText = (EmojiconTextView) view.findViewById(R.id.message2);
        timestamp2 = (TextView) view.findViewById(R.id.timestamp2);
        messageStatus2 = (ImageView) view.findViewById(R.id.imageview_message_status2);
        messageLayout3 = view.findViewById(R.id.measage_layout3);
        thirdText = (EmojiconTextView) view.findViewById(R.id.message3);
        timestamp3 = (TextView) view.findViewById(R.id.timestamp3);
        messageStatus3 = (ImageView) view.findViewById(R.id.imageview_message_status3);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        dayTimestamp = (TextView) view.findViewById(R.id.day_timeStamp);
        topTimestampLayout = (RelativeLayout) view.findViewById(R.id.top_time_stamp);
        messageTimestamp = (TextView) view.findViewById(R.id.message_timestamp);
        reactionsLayout = (LinearLayout) view.findViewById(R.id.ll_reactions);
        reactionIcon = (ImageView) view.findViewById(R.id.imageView_UserReaction);
        reactionCount = (TextView) view.findViewById(R.id.textView_ReactionCount);

        // Delivery status icons start hidden; afterwards this class only changes their layout
        // params.
        messageStatus1.setVisibility(View.GONE);
        messageStatus2.setVisibility(View.GONE);
        messageStatus3.setVisibility(View.GONE);

        firstTextPaddingEnd = firstText.getPaddingRight();
        secondTextPaddingEnd = secondText.getPaddingRight();
        thirdTextPaddingEnd = thirdText.getPaddingRight();

        final MeetupChatItemView chatItem = this;
        // The lambda captures this instance, so a click acts on whichever message was bound last.
        reactionsLayout.setOnClickListener(v -> {
            chatItem.onReactionClick(v);
        });
    }

    /**
     * Sets up a first bubble: background, message margins, selection-row margins and status icon
     * margins. The message layout always gets a raw 120 px start margin, a 10dp end margin and no
     * top margin, and media posts add an 11dp bottom margin. The selection row gets a 12dp top gap
     * after a system message, 8dp before a new sender or when prevMessage is null, and none when
     * the same sender resumes after a long gap.
     */
    private void applyBubbleLayout(final MeetupMessage prevMessage, final ImageView ivBgBubble,
                                   final RelativeLayout.LayoutParams messageLayoutParams,
                                   final RelativeLayout.LayoutParams messageStatusLayoutParams,
                                   final RelativeLayout.LayoutParams selectionLayoutParams) {
        ivBgBubble.setBackgroundResource(R.drawable.meetup_right_chat_first_bubble_purple_3x);
        int bottomMargin = 0;
        if (this.message.getType().equals("post_image") || this.message.getType().equals("post_video")) {
            bottomMargin = ViewUtils.dpToPx(getResources(), 11);
        }

        if (prevMessage != null && prevMessage.isSystemGenerated()) {
            final int topMargin = ViewUtils.dpToPx(getResources(), 12);
            messageLayoutParams.setMargins(120, 0, PixelUtils.toPixels(getContext(), 10), bottomMargin);
            selectionLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
        } else if (prevMessage != null && this.message.getFromUserId().equals(prevMessage.getFromUserId())) {
            messageLayoutParams.setMargins(120, 0, PixelUtils.toPixels(getContext(), 10), bottomMargin);
        } else {
            int topMargin = ViewUtils.dpToPx(getResources(), 8);
            messageLayoutParams.setMargins(120, 0, PixelUtils.toPixels(getContext(), 10), bottomMargin);
            selectionLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
        }
        // Status icons sit 4dp from the top and 14dp from the end, and all three icons share this
        // one params object.
        messageStatusLayoutParams.setMargins(0, PixelUtils.toPixels(getContext(), 4), PixelUtils.toPixels(getContext(), 14), bottomMargin);
        messageStatus1.setLayoutParams(messageStatusLayoutParams);
        messageStatus2.setLayoutParams(messageStatusLayoutParams);
        messageStatus3.setLayoutParams(messageStatusLayoutParams);

        // The 8 here is raw pixels, not dp.
        messageTimestamp.setPadding(0, 0, 8, 0);
    }

    /**
     * Gives a first bubble's text a fixed 16dp end padding and keeps the other three sides.
     */
    private void applyTextPadding(TextView textView) {
        int paddingEnd = PixelUtils.toPixels(getContext(), 16);
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), paddingEnd, textView.getPaddingBottom());
    }

    /**
     * Puts back the end padding captured in the constructor, undoing an earlier applyTextPadding.
     */
    private void restoreTextPadding(TextView textView, int paddingEnd) {
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), paddingEnd, textView.getPaddingBottom());
    }

    /**
     * Fills the row again for message. prevMessage may be null for the first row, dayTimestamp may
     * be null to hide the day header, and position is passed on to selection handling. Fresh
     * layout params are built on each call, so margins from an earlier binding never carry over.
     * Status icons are 16dp square, converted with the screen density: at density 3.0 that is 48
     * px.
     */
    public final void bind(MeetupMessage message, MeetupMessage prevMessage, String dayTimestamp, boolean showTimestamp, int position) {
        this.message = message;
        int marginTop = 0;

        final RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams selectionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout.LayoutParams messageStatusLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageStatusLayoutParams.width = (int) (getContext().getResources().getDisplayMetrics().density * 16f);
        messageStatusLayoutParams.height = (int) (getContext().getResources().getDisplayMetrics().density * 16f);

        // firstBubble records whether the first-bubble shape was chosen; later it picks between
        // the 16dp end padding and the original end padding of the text.
        ImageView ivBgBubble = findViewById(R.id.iv_bg_bubble);
        boolean firstBubble = true;
        // Layout chat bubble margins
        if (prevMessage == null || prevMessage.isSystemGenerated()) {
            applyBubbleLayout(prevMessage, ivBgBubble, messageLayoutParams, messageStatusLayoutParams, selectionLayoutParams);
            firstBubble = true;
        } else {
            // A message from the same sender continues the previous bubble only while the time
            // difference stays below 900000. At 900000 or more, or with a different sender, a new
            // first bubble starts.
            long lastMessageTS = TextFormatter.getTimeDifference(this.message.getCreatedAtTS(), prevMessage.getCreatedAtTS());
            if (!this.message.getFromUserId().equals(prevMessage.getFromUserId()) ||
                    lastMessageTS >= 900000) {
                applyBubbleLayout(prevMessage, ivBgBubble, messageLayoutParams, messageStatusLayoutParams, selectionLayoutParams);
                firstBubble = true;
            } else {
                int bottomMargin = 0;
                if (this.message.getType().equals("post_image") || this.message.getType().equals("post_video")) {
                    bottomMargin = ViewUtils.dpToPx(getResources(), 11);
                }
                // A continuation bubble gets the second-bubble background, a 16dp end margin and
                // an 8dp status end margin, and its selection row keeps no margins.
                ivBgBubble.setBackgroundResource(R.drawable.meetup_right_chat_second_bubble_purple_3x);
                messageLayoutParams.setMargins(120, marginTop, PixelUtils.toPixels(getContext(), 16), bottomMargin);
                messageStatusLayoutParams.setMargins(0, PixelUtils.toPixels(getContext(), 4), (PixelUtils.toPixels(getContext(), 8)), bottomMargin);
                messageStatus1.setLayoutParams(messageStatusLayoutParams);
                messageStatus2.setLayoutParams(messageStatusLayoutParams);
                messageStatus3.setLayoutParams(messageStatusLayoutParams);

                firstBubble = false;
            }
        }
        // Applied after either branch, so each binding replaces the margins left by the one
        // before.
        messageLayout.setLayoutParams(messageLayoutParams);
        selectionLayout.setLayoutParams(selectionLayoutParams);

        if (showTimestamp) {
            String ts = TimeUtils.formatIsoTime(this.message.getCreatedAtTS());
            messageTimestamp.setText(ts);
            messageTimestamp.setVisibility(VISIBLE);
        } else {
            messageTimestamp.setVisibility(GONE);
        }

        // All three text layouts are hidden first, and the branch below shows exactly one.
        messageLayout1.setVisibility(View.GONE);
        messageLayout2.setVisibility(View.GONE);
        messageLayout3.setVisibility(View.GONE);
        String messageText = this.message.getText();

        // Text that TextFormatter.isUrl accepts has its extracted URL wrapped in an anchor tag, so
        // fromHtml turns it into a link. The tag counts toward the length checks: a URL of n
        // characters grows to 2n + 15, so a 10-character URL becomes 35 characters.
        if (TextFormatter.isUrl(messageText)) {
            String url = TextFormatter.extractUrl(messageText);
            String urlWithTag = "<a href=\"" + url + "\">" + url + "</a>";
            messageText = messageText.replace(url, urlWithTag);
        }
        // Newlines become breaks before the length checks. Three spaces are replaced before two so
        // that a run of three spaces becomes a single entity. Lengths are measured after this
        // step. For example, "hi  there" (9 chars) becomes "hi&#160;there" (13 chars).
        messageText = messageText.replace("\n", "<br/>")
                .replace("   ", "&#160;")
                .replace("  ", "&#160;");
        // Multi-line text and the text length pick which bubble layout is shown
        if (messageText.contains("<br/>")) {
            // Multi-line text always uses the third layout, with one more break appended at the
            // end.
            messageText = messageText + "<br/>";
            messageLayout3.setVisibility(View.VISIBLE);
            final SpannableString spannableString = new SpannableString(TextFormatter.fromHtml(messageText));
            ViewUtils.setLinkedText(getContext(), thirdText, spannableString);
            if (firstBubble) {
                applyTextPadding(thirdText);
            } else {
                restoreTextPadding(thirdText, thirdTextPaddingEnd);
            }
            thirdText.requestLayout();
            thirdText.invalidate();
        } else if (messageText.length() <= 23) {
            messageLayout2.setVisibility(View.VISIBLE);
            final SpannableString spannableString1 = new SpannableString(TextFormatter.fromHtml(messageText));
            ViewUtils.setLinkedText(getContext(), secondText, spannableString1);
            if (firstBubble) {
                applyTextPadding(secondText);
            } else {
                restoreTextPadding(secondText, secondTextPaddingEnd);
            }
            secondText.requestLayout();
            secondText.invalidate();
            // Only this branch can receive empty text, since an empty string is shorter than 23
            // characters. The text view is then hidden, leaving the bubble without a text line.
            if (messageText.equals("")) {
                secondText.setVisibility(View.GONE);
            } else {
                secondText.setVisibility(View.VISIBLE);
            }
        } else if (messageText.length() <= 38) {
            messageLayout3.setVisibility(View.VISIBLE);
            final SpannableString spannableString3 = new SpannableString(TextFormatter.fromHtml(messageText));
            ViewUtils.setLinkedText(getContext(), thirdText, spannableString3);
            if (firstBubble) {
                applyTextPadding(thirdText);
            } else {
                restoreTextPadding(thirdText, thirdTextPaddingEnd);
            }
            thirdText.requestLayout();
            thirdText.invalidate();
        } else {
            messageLayout1.setVisibility(View.VISIBLE);
            final SpannableString spannableString = new SpannableString(TextFormatter.fromHtml(messageText));
            ViewUtils.setLinkedText(getContext(), firstText, spannableString);
            if (firstBubble) {
                applyTextPadding(firstText);
            } else {
                restoreTextPadding(firstText, firstTextPaddingEnd);
            }
            firstText.requestLayout();
            firstText.invalidate();
        }
        // The day header shows only when the caller passes a non-null day label.
        if (dayTimestamp != null) {
            topTimestampLayout.setVisibility(View.VISIBLE);
            this.dayTimestamp.setText(dayTimestamp);
        } else {
            topTimestampLayout.setVisibility(View.GONE);
        }

        resetScroll();
        // This view type always hides the chat preview layout.
        findViewById(R.id.chat_preview_layout).setVisibility(View.GONE);

        //reply layout
        final View replyView = findViewById(R.id.ll_reply_view);
        // The reply preview is hidden first and shown again only when there is something to quote.
        // Removed or deleted messages never show it.
        replyView.setVisibility(View.GONE);
        if (!this.message.isRemoved() && !this.message.isDeleted()) {
            // Any exception while filling the preview is caught and ignored, and the views stay as
            // they were set up to that point.
            try {
                final TextView tvReplyText = (TextView) findViewById(R.id.tv_reply_text);
                final ImageView replyImageView = (ImageView) findViewById(R.id.reply_view_image);
                replyImageView.setVisibility(View.GONE);

                if (this.message.getReplyMessage() != null) {
                    replyView.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_reply_indicator).setBackgroundColor(Color.parseColor("#FDB715"));

                    String fromUserName = this.message.getReplyMessage().getFromUserFirstName();
                    // Quoting one's own message shows "You" instead of the sender's first name.
                    if (AppPrefs.isCurrentUserId(this.message.getReplyMessage().getFromUserId())) {
                        fromUserName = "You";
                    }

                    if (this.message.getReplyMessage().getText().equals("")) {
                        findViewById(R.id.empty_text_media_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.empty_text_media_layout).setVisibility(View.GONE);
                    }

                    String replyText = fromUserName + ": " + this.message.getReplyMessage().getText();

                    Spannable spannable = new SpannableString(replyText);
                    // Only the sender name, from index 0 to its length, is tinted, while ": " and
                    // the quoted text keep the default color. For "You: hi" the span covers
                    // indices 0 to 3.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#EDDCF8")), 0, fromUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvReplyText.setText(spannable);

                } else if (!this.message.getTopicReply().isEmpty()) {
                    replyView.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_reply_indicator).setBackgroundColor(Color.parseColor("#36B0E4"));
                    tvReplyText.setText(this.message.getTopicReply());
                }

                if (this.message.getReplyMessage() != null) {
                    // A quoted image or video post also shows its thumbnail, loaded from the
                    // post's image URL.
                    if (this.message.getReplyMessage().getType().equals("post_image")
                            || this.message.getReplyMessage().getType().equals("post_video")) {
                        replyView.setVisibility(View.VISIBLE);
                        replyImageView.setVisibility(View.VISIBLE);
                        ImageUtils.loadUrlWithPlaceholder(getContext(), this.message.getReplyMessage().getPostData().imageUrl, replyImageView);
                    }
                }
            } catch (Exception e) {
                //Ignore..
            }
        }

        //REACTIONS
        updateReactions();


        //MEDIA MESSAGE
        if (!this.message.getMediaUri().equals("")) {
            // A non-empty media URI takes priority over the post type. It is previewed with the
            // progress indicator visible and no play icon, and only long press is wired here.
            postMediaLayout.setVisibility(View.VISIBLE);
            ImageUtils.loadUriPlaceholder(getContext(), Uri.parse(this.message.getMediaUri()), postImage);
            progressBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(GONE);

            postMediaLayout.setOnLongClickListener(v -> {
                handleSelection(item, itemView, position, "longClick");
                return true;
            });
        } else if (this.message.getType().equals("post_image")
                || this.message.getType().equals("post_video")) {
            // Posts without a media URI load the post image from its URL. Only videos show the
            // play icon, and a tap opens the story without changing the like state.
            postMediaLayout.setVisibility(View.VISIBLE);

            if (this.message.getType().equals("post_image")) {
                playIcon.setVisibility(GONE);
            } else {
                playIcon.setVisibility(VISIBLE);
            }
            ImageUtils.loadUrlSimple(getContext(), this.message.getPostData().imageUrl, postImage);
            postMediaLayout.setOnClickListener(v -> {
                openUserStory(false,false);
            });
            progressBar.setVisibility(GONE);

            postMediaLayout.setOnLongClickListener(v -> {
                handleSelection(item, itemView, position, "longClick");
                return true;
            });
        } else {
            postMediaLayout.setVisibility(View.GONE);
        }

        // Ends with the three-argument bind overload, handing it the selection layout and
        // position.
        bind(this.message, selectionLayout, position);
    }
    /**
     * For image and video posts, shows the like count and the liked or unliked icon; for other
     * types, clears the count and hides the reactions strip. Called from bind, and again after
     * openUserStory changes the like state locally.
     */
    private void updateReactions() {
        if (this.message.getType().equals("post_image")
                || this.message.getType().equals("post_video")) {
            final boolean myStoryLiked = this.message.getPostData().isLiked;
            int myStoryLikeCount = this.message.getPostData().numLikes;
            reactionCount.setText(TextFormatter.formatCount(myStoryLikeCount));
            if (myStoryLiked) {
                reactionIcon.setImageResource(R.drawable.chat_bubble_reaction_icon_small_liked);
            } else {
                reactionIcon.setImageResource(R.drawable.chat_bubble_reaction_icon_small_like);
            }
            reactionsLayout.setVisibility(VISIBLE);
            return;
        }

        reactionCount.setText("");
        reactionIcon.setBackgroundResource(0);
        reactionsLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the story screen for this message's post as a single group story. meetup_id is the
     * room id without its first seven characters, so a room id of fewer than seven characters
     * throws StringIndexOutOfBoundsException.
     */
    final void openUserStory(boolean isPreLiked, boolean updateReactions) {
        final Intent intent = new Intent(getContext(), UserStoryActivity.class);
        intent.putExtra("is_group_story", true);
        intent.putExtra("meetup_id", this.message.getRoomId().substring(7));
        if (this.message != null && this.message.getPostData() != null) {
            intent.putExtra("image", this.message.getPostData().imageUrl);
            intent.putExtra("post_id", this.message.getPostData().id);
        }
        intent.putExtra("single_story", true);
        intent.putExtra("is_pre_liked", isPreLiked);
        // With updateReactions set, the local like count and flag change before the activity
        // starts. A count of 5 becomes 6 when isPreLiked is true, or 4 when it is false, and the
        // reactions strip is redrawn at once.
        if (updateReactions) {
            if (isPreLiked) {
                this.message.getPostData().numLikes = this.message.getPostData().numLikes + 1;
                this.message.getPostData().isLiked = true;
                updateReactions();
            } else {
                this.message.getPostData().numLikes = this.message.getPostData().numLikes - 1;
                this.message.getPostData().isLiked = false;
                updateReactions();
            }
        }
        ((Activity) getContext()).startActivity(intent);
    }
}
