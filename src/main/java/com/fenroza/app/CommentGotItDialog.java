package com.fenroza.app;

import android.content.Context;

final class CommentGotItDialog extends OkGotItDialog
{
    final PostDetailActivity activity;
    
    CommentGotItDialog(final PostDetailActivity activity, final Context context) {
        super(context);
        this.activity = activity;
    }
    
    /**
     * Pressing OK needs no extra action from this screen.
     */
    @Override
    public final void onOkClicked() {
    }
}
