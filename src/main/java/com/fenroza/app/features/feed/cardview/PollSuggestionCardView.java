/*
 * Displays a card with a message and an action label, each settable as text or as a string
 * resource, plus a tappable action area that opens AccountActivity.
 */
package com.fenroza.app.features.feed.cardview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.account.AccountActivity;
import com.makefriends.status.video.R;

public class PollSuggestionCardView extends FrameLayout {
    public View cardLayout;
    private TextView messageText;
    private TextView actionText;
    private View actionContainer;

    public PollSuggestionCardView(Context context) {
        // Delegates with null attributes, so all setup lives in the two-argument constructor.
        this(context, null);
    }

    public PollSuggestionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.poll_suggestion_cardview, this);
        cardLayout =findViewById(R.id.card_layout);
        messageText = (TextView) view.findViewById(R.id.poll_suggestion_card_message);
        actionText = (TextView) view.findViewById(R.id.poll_suggestion_card_action_text);
        actionContainer = findViewById(R.id.poll_suggestion_card_action_container);
        actionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the SHOW_TAB extra to 1 for AccountActivity to read, starts it from the
                // view's context, and then calls FenrozaApp.onActivityLaunched.
                Intent intent = new Intent(getContext(), AccountActivity.class);
                intent.putExtra("SHOW_TAB", 1);
                getContext().startActivity(intent);
                FenrozaApp.onActivityLaunched();
            }
        });
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }
    /**
     * The int overloads take a string resource id, which TextView.setText resolves to text.
     */
    public void setActionText(int strId) {
        actionText.setText(strId);
    }
    public void setMessage(String text) {
        messageText.setText(text);
    }
    public void setMessage(int strId) {
        messageText.setText(strId);
    }
}
