/*
 * Inflates its layout into itself and shows, in its text view, one of three string resources
 * chosen at random. The choice is made once, in the constructor, and is not changed afterwards.
 */
package com.fenroza.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

import java.util.ArrayList;
import java.util.Random;

public class EmptyChatScreen extends RelativeLayout {

    TextView emptyChatText;
    View inflatedView;
    /**
     * The instance initializer runs after the RelativeLayout constructor has returned, so
     * getContext() is already usable here.
     */
    private ArrayList<String> messages = new ArrayList<String>() {
        {
            add(getContext().getString(R.string.empty_chat_message_1));
            add(getContext().getString(R.string.empty_chat_message_2));
            add(getContext().getString(R.string.empty_chat_message_3));
        }
    };

    public EmptyChatScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.empty_chat_screen, this);

        emptyChatText = (TextView) findViewById(R.id.empty_chat_text);

        Random random = new Random();

        // nextInt(3) returns 0, 1 or 2, one index per message.
        int randomIndex  = random.nextInt(messages.size());
        emptyChatText.setText(messages.get(randomIndex));
    }
}
