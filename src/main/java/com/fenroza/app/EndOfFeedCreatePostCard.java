/*
 * Card at the end of the feed whose button opens CreatePostRecoActivity. The click handler builds
 * its intent at tap time, so an entry point tag or suggestion set through the setters after
 * construction is still sent. The message text, button label and button background can each be
 * replaced. setActionListener swaps out the built-in handler entirely.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.datamodel.SuggestionToMeet;
import com.fenroza.app.features.posts.create.CreatePostRecoActivity;
import com.makefriends.status.video.R;

public final class EndOfFeedCreatePostCard extends LinearLayout {

    /**
     * Sent as ARG_ENTRY_POINT until setEntryPointTag replaces it.
     */
    String entryPointTag = "EndOfFeedCreatePostCard";
    SuggestionToMeet suggestion;

    public EndOfFeedCreatePostCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cardview_end_of_feed_create_post, this);
        final View createPostTextView = (TextView) this.findViewById(R.id.tv_create_post);
        createPostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createIntent = new Intent(EndOfFeedCreatePostCard.this.getContext(), CreatePostRecoActivity.class);
                createIntent.putExtra("ARG_ENTRY_POINT", entryPointTag);
                // The suggestion extra is added only when one was set; otherwise the started
                // screen gets no ARG_SUGGEST_TO_MEET key.
                if (suggestion != null) {
                    createIntent.putExtra("ARG_SUGGEST_TO_MEET", suggestion);
                }
                EndOfFeedCreatePostCard.this.getContext().startActivity(createIntent);
            }
        });
    }

    public void setEntryPointTag(String entryPointTag) {
        this.entryPointTag = entryPointTag;
    }

    public void setSuggestionToMeet(SuggestionToMeet suggestion) {
        this.suggestion = suggestion;
    }

    public void setMessage(String message) {
        ((TextView) this.findViewById(R.id.tv_message)).setText(TextFormatter.fromHtml(TextFormatter.formatMessage(message)));
    }

    public void setCTA(String action) {
        ((TextView) this.findViewById(R.id.tv_create_post)).setText(action);
    }

    public void setCTABackground(int resourceId) {
        ((TextView) this.findViewById(R.id.tv_create_post)).setBackgroundResource(resourceId);
    }

    /**
     * A view keeps a single click listener, so this replaces the constructor's handler and
     * CreatePostRecoActivity is no longer started from here.
     */
    public void setActionListener(OnClickListener onClickListener) {
        this.findViewById(R.id.tv_create_post).setOnClickListener(onClickListener);
    }
}
