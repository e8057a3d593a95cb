package com.fenroza.app;

import android.view.View;

/**
 * Delegates clicks to PostDetailActivity.handleButtonClick and holds no other state.
 */
final class ButtonClickListener implements android.view.View.OnClickListener {
    final PostDetailActivity activity;

    ButtonClickListener(PostDetailActivity postDetailActivity) {
        this.activity = postDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        PostDetailActivity.handleButtonClick(this.activity);
    }
}
