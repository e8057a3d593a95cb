/*
 * Base view for one chat row that holds the bound message and manages selection by click and long
 * press. A subclass finds its text and reaction views and calls bind with the container that shows
 * the selection overlay. bind stores the item, view and position and routes taps on the container
 * and text views to onClick and onLongClick. Both call handleSelection, which flips the message's
 * selected flag, tells the listener, rebinds to redraw the overlay and vibrates.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    protected MeetupMessage message;
    /**
     * Set through setMeetupChatItemListener; it may be null, and the click paths check it before
     * use.
     */
    ChatItemListener listener;
    EmojiconTextView firstText;
    EmojiconTextView secondText;
    EmojiconTextView thirdText;
    LinearLayout reactionsLayout;
    ImageView reactionIcon;
    TextView reactionCount;
    /**
     * position, item and itemView are set only by bind and read by the click handlers.
     */
    int position = 0;
    MeetupMessage item;
    View itemView;


    public ChatItemView(Context context) {
        super(context);
    }


    public void setMeetupChatItemListener(ChatItemListener listener){
        this.listener = listener;
    }

    public interface ChatItemListener {
        void onChatOpened(MeetupMessage item);
        void onItemSelected(int position);
        void onItemDeselected(int position);
    }

    /**
     * Does nothing when view is null. view must be a FrameLayout, since the overlay is set as its
     * foreground: the selection color when item is selected, transparent otherwise. Each call also
     * clears the selected state and touch focus of the text views.
     */
    public final void bind(MeetupMessage item, View view, int position) {
        if(view != null) {
            itemView = view;
            this.position = position;
            this.item = item;
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

            if (firstText != null) {
                firstText.setOnClickListener(this);
                firstText.setSelected(false);
                firstText.setFocusableInTouchMode(false);
                firstText.setOnLongClickListener(this);
            }
            if (secondText != null) {
                secondText.setOnClickListener(this);
                secondText.setSelected(false);
                secondText.setFocusableInTouchMode(false);
                secondText.setOnLongClickListener(this);
            }
            if (thirdText != null) {
                thirdText.setOnClickListener(this);
                thirdText.setOnLongClickListener(this);
                thirdText.setSelected(false);
                thirdText.setFocusableInTouchMode(false);
            }

            if (item.isSelected()) {
                ColorDrawable selectionColor = new ColorDrawable(getResources().getColor(R.color.chat_select_overlay));
                ((FrameLayout) view).setForeground(selectionColor);
            } else {
                ColorDrawable selectionColor = new ColorDrawable(getResources().getColor(R.color.transparent));
                ((FrameLayout) view).setForeground(selectionColor);
            }
        }

    }

    /**
     * State is read from item and written to message; after bindMessage both hold the same object.
     * The redraw uses the stored itemView, while the view argument only supplies the context.
     */
    public final void handleSelection(MeetupMessage item, View view, int position, String from) {
        if (item.isSelected()) {
            Context context = view.getContext();
            View boundView = this.itemView;
            if(listener != null)
                listener.onItemDeselected(position);
            message.setSelected(false);
            bind(message, boundView, position);
            DownloadHelper.vibrate(context);

        } else {
            Context context = view.getContext();
            View boundView = this.itemView;
            // Until the hint has been seen, only a long press starts a selection
            if (!AppPrefs.hasSeenLongPressHint()) {
                // A plain click before the hint is seen does nothing; the first long press marks
                // it seen, and after that clicks also select.
                if (!from.equals("longClick")) {
                    return;
                }
                AppPrefs.markLongPressHintSeen();
            }
            if(listener != null)
                listener.onItemSelected(position);
            message.setSelected(true);
            bind(message, boundView, position);
            DownloadHelper.vibrate(context);
        }
    }


    @Override
    public void onClick(View view) {
        handleSelection(item, itemView, position, "click");
    }

    /**
     * Returns true to consume the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        handleSelection(item, itemView, position, "longClick");
        return true;
    }

    public final void resetScroll() {
        if (firstText != null) {
            firstText.setScrollX(0);
            firstText.setScrollY(0);
        }
        if (secondText != null) {
            secondText.setScrollX(0);
            secondText.setScrollY(0);
        }
        if (thirdText != null) {
            thirdText.setScrollX(0);
            thirdText.setScrollY(0);
        }
    }

    /**
     * Sends an acknowledgement for the id through the Retrofit API client; both success and
     * failure callbacks ignore the result.
     */
    public final void acknowledge(String id) {
        FenrozaApiClient.getApi().sendAcknowledgement(id, new Callback<Object>() {

            @Override
            public final void failure(RetrofitError retrofitError) {

            }

            @Override
            public final void success(Object success, Response response) {

            }
        });
    }

}
