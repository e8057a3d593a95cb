/*
 * Builds one selectable chat card. It inflates its layout, styles the group name, and sends taps
 * on both the card body and the user picture to the same handler. A tap always notifies the
 * listener first. Unless clickBlocked is set, it then serialises messageSummary to JSON with Gson
 * and opens the caption screen with that JSON and the image Uri. Finally it finishes the hosting
 * activity. Nothing in this class assigns messageSummary or clickBlocked, so package code must set
 * them before a tap; if it does not, the summary extra carries a null summary.
 */
package com.fenroza.app;

import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.features.AddCaptionActivity;
import com.fenroza.app.features.ChatSelectionActivity;
import com.makefriends.status.video.R;

public final class ChatSelectionCardView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    static Typeface regularTypeface;
    static Typeface mediumTypeface;
    static int backgroundColor = Color.parseColor("#f2f2f2");
    static int defaultIndex = -1;
    EmojiconTextView groupNameView;
    ImageView statusView;
    ImageView userPictureView;
    TextView descriptionView;
    boolean clickBlocked;
    ImageView onlineStatusView;
    ChatSummary messageSummary;
    int position;
    Context context;
    String partnerUserId;
    String roomId;
    String firstName;
    Uri imageUri;
    private CardClickListener listener;

    public ChatSelectionCardView(Context context, CardClickListener listener, Uri imageUri) {
        super(context);

        this.context = context;
        this.listener = listener;

        // Both typefaces are static, so every new card reloads both fonts from assets and replaces
        // the values shared by all cards.
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Lato-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/LATO-MEDIUM.ttf");
        View view = LayoutInflater.from(context).inflate(R.layout.chat_selection_card_view, this);
        groupNameView = (EmojiconTextView) view.findViewById(R.id.group_name);
        groupNameView.setTypeface(mediumTypeface);
        userPictureView = (ImageView) view.findViewById(R.id.feed_post_user_picture);
        statusView = (ImageView) view.findViewById(R.id.imageview_message_status);
        descriptionView = (TextView) view.findViewById(R.id.group_description);
        onlineStatusView = (ImageView) view.findViewById(R.id.imageview_online_status);
        this.imageUri = imageUri;
        View clickView = view.findViewById(R.id.c_message_layout);
        userPictureView.setOnClickListener(this);
        clickView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_message_layout:
            case R.id.feed_post_user_picture:
                listener.onCardClick();
                // The listener hears every tap, even a blocked one; only the navigation to the
                // caption screen is skipped.
                if (!clickBlocked) {
                    Intent intent = new Intent(getContext(), AddCaptionActivity.class);
                    intent.putExtra("messageSummaryModel",
                            new Gson().toJson(messageSummary));
                    intent.putExtra("imageUri", imageUri);
                    // Right after starting the caption screen, the host context is cast to
                    // ChatSelectionActivity and finished, so a card placed in any other kind of
                    // context throws ClassCastException here.
                    getContext().startActivity(intent);
                    ((ChatSelectionActivity) getContext()).finish();
                }
                break;
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * INVISIBLE keeps the indicator's space, so the row layout does not shift when online status
     * changes.
     */
    public final void setOnlineStatus(boolean isOnline) {
        onlineStatusView.setVisibility(isOnline ? VISIBLE : INVISIBLE);
    }

    public interface CardClickListener {
        void onCardClick();
    }
}
