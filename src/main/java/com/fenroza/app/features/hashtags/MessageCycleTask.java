/*
 * Animates a row's status text during a search. Each timer tick posts to the UI thread and shows
 * the next of three dot frames: "adding" frames for suggested hashtags, "finding" frames
 * otherwise.
 */
package com.fenroza.app.features.hashtags;

import android.app.Activity;

import com.fenroza.app.ChatSummary;

public final class MessageCycleTask extends java.util.TimerTask {
    final HashtagViewHolder holder;
    final ChatSummary hashtag;

    public MessageCycleTask(HashtagViewHolder holder, ChatSummary hashtag) {
        this.holder = holder;
        this.hashtag = hashtag;
    }

    @Override
    public void run() {
        ((Activity) holder.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one branch runs, so the index goes up once per tick; 0, 1, 2, 3 show frames
                // 0, 1, 2, 0.
                holder.textViewLastMessage.setText(hashtag.isSuggestedHashtagModel() ? holder.addingMessages[holder.joinMessageIndex++ % 3] : holder.findingMessages[holder.joinMessageIndex++ % 3]);
            }
        });
    }
}
