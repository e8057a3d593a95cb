/*
 * Callback for a tapped hashtag row, with its position and flag.
 */
package com.fenroza.app;

public interface HashtagItemClickListener {
    void onItemClick(ChatSummary meetup, int position, boolean isForReplace);
}
