/*
 * Keeps the comment box's counter and send button in step with the typed text, and marks the user
 * as typing in a shared reference while the box is non-empty. After each edit it reads the
 * activity's commentInput and sets the counter colour and send state from the trimmed length. It
 * then adds or removes a typing entry keyed by the activity's typingKey, and
 * DraftSaveCompleteCallback clears that key once removal finishes.
 */
package com.fenroza.app;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.makefriends.status.video.R;

final class CharCountTextWatcher implements TextWatcher {
    final PostDetailActivity activity;
    final View counterContainer;
    final TextView counterView;

    CharCountTextWatcher(PostDetailActivity postDetailActivity, View view, TextView textView) {
        this.activity = postDetailActivity;
        this.counterContainer = view;
        this.counterView = textView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String inputString = this.activity.commentInput.getText().toString();
        this.counterContainer.setVisibility(View.VISIBLE);
        // Trimmed, so whitespace does not count: "  hi  " gives 2, which keeps send disabled.
        int length = inputString.trim().length();
        if (length <= 3) {
            this.counterView.setTextColor(Color.parseColor("#ff888888"));
            this.activity.sendButton.setEnabled(false);
            this.activity.sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
        } else if (length <= this.activity.characterLimit) {
            this.counterView.setTextColor(Color.parseColor("#ff888888"));
            this.activity.sendButton.setEnabled(true);
            this.activity.sendButton.setImageResource(R.drawable.footer_chat_send_normal);
        } else {
            // Red marks text over the limit.
            this.counterView.setTextColor(Color.RED);
            this.activity.sendButton.setEnabled(false);
            this.activity.sendButton.setImageResource(R.drawable.footer_chat_send_disabled);
        }
        // Shows the characters left, negative when over: a limit of 140 and a length of 150 shows
        // -10.
        this.counterView.setText(String.valueOf(this.activity.characterLimit - length));
        if (this.activity.typingRef != null) {
            // Uses the untrimmed edit text, so whitespace alone still counts as typing.
            if (s.length() > 0) {
                // The key check stops each later keystroke from pushing another entry.
                if (this.activity.typingKey == null) {
                    this.activity.typingKey = this.activity.typingRef.push().getKey();
                    this.activity.typingRef.child(this.activity.typingKey).setValue(SessionState.currentUser);
                }
            } else if (this.activity.typingKey != null) {
                this.activity.typingRef.child(this.activity.typingKey).removeValue().addOnCompleteListener(new DraftSaveCompleteCallback(this));
            }
        }
    }
}
