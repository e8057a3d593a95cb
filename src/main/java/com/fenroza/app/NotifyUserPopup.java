/*
 * Builds a full-screen popup telling the viewer they can be notified of another user's posts. It
 * is focusable, dismisses on an outside touch or a tap on its content, and has a transparent
 * background so only the inflated layout shows. Its bottom margin is set after layout so the
 * content clears the navigation bar.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class NotifyUserPopup extends PopupWindow {
    public NotifyUserPopup(final Context context, String userName) {
        final View rootview = LayoutInflater.from(context).inflate(R.layout.popup_train_notify_user, null);
        setContentView(rootview);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);

        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        setAnimationStyle(R.style.chatRequestAnimation);


        TextView messageText = (TextView) rootview.findViewById(R.id.tv_message);
        // The user name is appended as given, so an empty name leaves the sentence ending in "by
        // ".
        String message = "Never miss out on a post by " + userName;
        messageText.setText(message);


        final LinearLayout rootLayout = (LinearLayout) rootview.findViewById(R.id.rootview);
        // This runs as a posted task so the root already has layout params from its parent; the
        // null check skips the margin when none were set.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        rootLayout.getLayoutParams();
                if (params != null) {
                    // keep the popup content above the navigation bar
                    int navBarHeight = ViewUtils.getNavigationBarHeight(context);
                    // This is 48 dp converted to pixels plus the bar height: at density 2.0 with a
                    // 126 px bar, it is 96 + 126 = 222 px.
                    int nBottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density) + navBarHeight;
                    params.setMargins(0, 0, 0, nBottomMargin);
                    rootLayout.setLayoutParams(params);
                }
            }
        });

        // Tapping any part of the content closes the popup.
        rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
