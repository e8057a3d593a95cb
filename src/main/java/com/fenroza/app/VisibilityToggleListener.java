/*
 * Adjusts the comment area when the keyboard shows or hides, as reported through
 * MainActivity.KeyboardVisibilityListener. While the keyboard is visible it swaps the placeholder
 * for the hint and jumps to the last comment; when hidden it restores the placeholder and shows
 * the top link.
 */
package com.fenroza.app;

import android.view.View;
import android.widget.TextView;

final class VisibilityToggleListener implements MainActivity.KeyboardVisibilityListener {
    final PostDetailActivity activity;
    final View clearButton;
    final View placeholderView;
    final TextView hintView;

    VisibilityToggleListener(PostDetailActivity postDetailActivity, View clearButton, View placeholderView, TextView hintView) {
        this.activity = postDetailActivity;
        this.clearButton = clearButton;
        this.placeholderView = placeholderView;
        this.hintView = hintView;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // With the keyboard hidden, the clear button stays visible as long as text remains, so it
        // hides only when both are false.
        if (visible || this.activity.commentInput.getText().length() != 0) {
            this.clearButton.setVisibility(View.VISIBLE);
        } else {
            this.clearButton.setVisibility(View.GONE);
        }
        this.placeholderView.setVisibility(visible ? View.GONE : View.VISIBLE);
        this.hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            try {
                // Jumps to the last comment. Any exception here is swallowed, and setTopLinkVisible
                // is then skipped.
                this.activity.commentsList.scrollToPosition(this.activity.commentsAdapter.getContentCount() - 1);
                this.activity.setTopLinkVisible(false);
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Reached only when the keyboard is hidden, since the visible branch always returns.
        this.activity.setTopLinkVisible(true);
    }
}
