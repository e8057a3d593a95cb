/*
 * Full-screen popup that shows a chat request. The constructor inflates the popup layout and makes
 * the close control dismiss the window. It exposes the title, both message views and the
 * send-message row as public fields for callers to fill in. After the first layout pass, a posted
 * task lifts the inner card above the navigation bar.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class ChatRequestPopup extends PopupWindow {
    public TextView titleText;
    public TextView messageText1;
    public TextView messageText2;
    public LinearLayout sendMessageLayout;
    private TextView buttonText;
    private View contentView;
    private Context context;

    public ChatRequestPopup(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_chat_request, null);
        this.setContentView(this.contentView);
        // The background is transparent so only the inflated layout shows. Together with focusable
        // and outside-touchable, a touch outside the content window dismisses the popup.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.chatRequestAnimation);

        this.titleText = (TextView) contentView.findViewById(R.id.textview_popup_chat_request_title);
        this.messageText1 = (TextView) contentView.findViewById(R.id.textview_popup_chat_request_message1);
        this.messageText2 = (TextView) contentView.findViewById(R.id.textview_popup_chat_request_message2);
        this.sendMessageLayout = (LinearLayout) contentView.findViewById(R.id.send_message_ll);
        this.buttonText = (TextView) contentView.findViewById(R.id.button_text);

        View closeButton = contentView.findViewById(R.id.imageview_popup_chat_request_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        final LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.linearlayout_popup_chat_request);
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Layout params exist only once the card is attached, which is why this runs in a
                // posted task. The cast requires the card's parent to be a FrameLayout.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
                if (layoutParams != null) {
                    final int navigationBarHeight = ViewUtils.getNavigationBarHeight(context);
                    float value = context.getResources().getDisplayMetrics().density * 48.0f;
                    // The margin is 48dp in pixels plus the navigation bar height. For example,
                    // density 2.0 and a 96px bar give 48 × 2.0 = 96, plus 96, for a 192px bottom
                    // margin.
                    final int bottomMargin = (int) value + navigationBarHeight;
                    layoutParams.setMargins(0, 0, 0, bottomMargin);
                    layout.setLayoutParams(layoutParams);
                }
            }
        });
    }
}
