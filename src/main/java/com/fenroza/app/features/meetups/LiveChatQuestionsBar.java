/*
 * Inflates its row layout into itself when built from XML, bolds the text view found there and
 * shows whatever string setQuestions is given.
 */
package com.fenroza.app.features.meetups;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makefriends.status.video.R;

public class LiveChatQuestionsBar extends LinearLayout {

    TextView questionsText;

    String questions = "";

    View contentView;

    public LiveChatQuestionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.live_chat_questions_bar, this);
        questionsText = (TextView) findViewById(R.id.questions_text);
        // Keeps the inflated typeface and switches only its style to bold.
        questionsText.setTypeface(questionsText.getTypeface(), Typeface.BOLD);
    }

    /**
     * Stores the string before showing it, so questions always matches the text on screen.
     */
    public void setQuestions(String question) {
        if (questionsText != null) {
            questions = question;
            questionsText.setText(questions);
        }
    }
}
