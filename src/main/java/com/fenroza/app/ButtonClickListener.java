package com.fenroza.app;

import android.view.View;

/**
 * Delegates clicks to PostDetailActivity.submitComment and holds no other state.
 */
final class ButtonClickListener implements android.view.View.OnClickListener {
    final PostDetailActivity activity;

    ButtonClickListener(PostDetailActivity postDetailActivity) {
        this.activity = postDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.submitComment();
    }
}
