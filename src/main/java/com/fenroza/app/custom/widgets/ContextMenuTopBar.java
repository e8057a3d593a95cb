/*
 * Builds a horizontal row of five text buttons in code and routes each click to one method of
 * ContextMenuTopBarListener. addButton tags every button with an action code, and the click
 * handler maps that code to a listener call. The bar starts hidden. Because it extends
 * ExtendedLinearLayout, show and hide also reach any visibility listener set on it.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Bar shown over a chat while messages are selected, with one button per action on them. Each
 * button tells the listener; show and hide toggle the bar.
 */
public class ContextMenuTopBar extends ExtendedLinearLayout {

    public interface ContextMenuTopBarListener {
        void onCopyMessageClicked();

        void onDeleteMessageClicked();

        void onReportUserClicked();

        void onRemoveUserClicked();

        void onReplyMessageClicked();
    }

    /**
     * The buttons are public so callers can reach them directly. The setters below only toggle
     * visibility, and the reply button has no such setter.
     */
    public final TextView copyMessageButton;
    public final TextView deleteMessageButton;
    public final TextView reportUserButton;
    public final TextView removeUserButton;
    public final TextView replyMessageButton;
    private ContextMenuTopBarListener listener;

    public ContextMenuTopBar(Context context) {
        this(context, null);
    }

    public ContextMenuTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Buttons are added left to right in this order, and the code passed with each must match
        // the switch in addButton.
        replyMessageButton = addButton("Reply", 0);
        copyMessageButton = addButton("Copy", 1);
        deleteMessageButton = addButton("Delete", 2);
        reportUserButton = addButton("Report", 3);
        removeUserButton = addButton("Remove", 4);
        setVisibility(GONE);
    }

    private TextView addButton(String label, final int action) {
        TextView button = new TextView(getContext());
        button.setText(label);
        // 12dp padding on every side enlarges each button's touch area.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are dropped.
                if (listener == null) {
                    return;
                }
                switch (action) {
                    case 0: listener.onReplyMessageClicked(); break;
                    case 1: listener.onCopyMessageClicked(); break;
                    case 2: listener.onDeleteMessageClicked(); break;
                    case 3: listener.onReportUserClicked(); break;
                    // Any code other than 0 to 3 lands here, so code 4 (Remove) is handled by the
                    // default branch.
                    default: listener.onRemoveUserClicked(); break;
                }
            }
        });
        addView(button);
        return button;
    }

    public void setContextMenuTopBarListener(ContextMenuTopBarListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setCopyMessageVisible(boolean visible) {
        copyMessageButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDeleteMessageVisible(boolean visible) {
        deleteMessageButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setReportUserVisible(boolean visible) {
        reportUserButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRemoveUserVisible(boolean visible) {
        removeUserButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
