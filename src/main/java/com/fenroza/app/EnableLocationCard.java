/*
 * A LinearLayout card that inflates a header, a description and an action text, lets callers set
 * each text either as a string or as a resource id, and passes clicks on the action text to one
 * registered ActionListener.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class EnableLocationCard extends LinearLayout {
    private View rootView;

    private TextView headerView;

    private TextView descriptionView;

    public TextView actionView;

    /**
     * Stays null until setEnableLocationListener is called; clicks before then are dropped by the
     * null check in the click handler.
     */
    private ActionListener enableLocationListener;

    public EnableLocationCard(Context context) {
        super(context);
        // Inflating with this card as root attaches the layout to it, so the three text views are
        // looked up under the returned view.
        rootView = LayoutInflater.from(context).inflate(R.layout.cardview_enable_location, this);
        headerView = (TextView) rootView.findViewById(R.id.invite_card_header);
        descriptionView = (TextView) rootView.findViewById(R.id.invite_card_description);
        actionView = (TextView) rootView.findViewById(R.id.invite_card_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (enableLocationListener != null) {
                    enableLocationListener.onEnableLocationAction();
                }
            }
        });
    }

    public final void setTitle(String title) {
        headerView.setText(title);
    }

    /**
     * The int overloads hand a resource id to TextView.setText, which resolves the string; the
     * String overloads set the text directly.
     */
    public final void setTitle(int title) {
        headerView.setText(title);
    }

    public final void setMessage(String message) {
        descriptionView.setText(message);
    }

    public final void setMessage(int message) {
        descriptionView.setText(message);
    }

    public final void setActon(String action) {
        actionView.setText(action);
    }

    public final void setActon(int action) {
        actionView.setText(action);
    }

    /**
     * set listener to listen click on action button.
     *
     * @param listener ActionListener
     */
    public final void setEnableLocationListener(ActionListener listener) {
        enableLocationListener = listener;
    }


    /**
     * a interface for listening click on action button.
     */
    public interface ActionListener {

        void onEnableLocationAction();
    }
}
