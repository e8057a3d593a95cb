package com.fenroza.app;

import com.fenroza.app.custom.mention.MentionEditText;

final class MentionSearchCallback extends MentionEditText.MentionDetectCallback
{
    final PostDetailActivity activity;
    
    MentionSearchCallback(final PostDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onMentionQueryChanged(final CharSequence charSequence) {
        this.activity.mentionSearchEnabled = true;
        // Drops the leading trigger character, so "@ann" queries "ann"; an empty sequence would
        // throw here.
        this.activity.pendingInput = charSequence.subSequence(1, charSequence.length());
        this.activity.fetchMentionSuggestions(1, this.activity.pendingInput);
    }
    
    @Override
    public final void onMentionStarted() {
        this.activity.mentionSearchEnabled = true;
        // A bare trigger starts again from page 1 with an empty query.
        this.activity.pendingInput = "";
        this.activity.fetchMentionSuggestions(1, this.activity.pendingInput);
    }
}
