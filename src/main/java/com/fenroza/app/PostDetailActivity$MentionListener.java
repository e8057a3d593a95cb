package com.fenroza.app;

import com.fenroza.app.custom.mention.MentionEditText;

final class PostDetailActivity$MentionListener extends MentionEditText.MentionDetectCallback
{
    final PostDetailActivity activity;
    
    PostDetailActivity$MentionListener(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onMentionQueryChanged(final CharSequence charSequence) {
        this.activity.allowDetect = true;
        // Drops the leading trigger character, so "@ann" queries "ann"; an empty sequence would
        // throw here.
        this.activity.pendingInput = charSequence.subSequence(1, charSequence.length());
        PostDetailActivity.loadMentionUsers(this.activity, 1, this.activity.pendingInput);
    }
    
    @Override
    public final void onMentionStarted() {
        this.activity.allowDetect = true;
        // A bare trigger starts again from page 1 with an empty query.
        this.activity.pendingInput = "";
        PostDetailActivity.loadMentionUsers(this.activity, 1, this.activity.pendingInput);
    }
}
