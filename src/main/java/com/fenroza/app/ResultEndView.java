/*
 * A LinearLayout that inflates an end-of-results layout into itself and shows a message in its one
 * TextView, given either as text or as a string resource id.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class ResultEndView extends LinearLayout {
    private TextView messageView;

    public ResultEndView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_result_list_end, this);
        messageView = (TextView) view.findViewById(R.id.result_end_message);
    }

    public final void setResultEndMessage(String message) {
        messageView.setText(message);
    }

    /**
     * The int is a resource id resolved by TextView.setText, not a number to display.
     */
    public final void setResultEndMessage(int message) {
        messageView.setText(message);
    }
}
