/*
 * Displays a horizontal row of canned comment cards, read once at construction from the
 * comment-suggestions string in AppPrefs. Each card keeps its text as its view tag, and a tap
 * passes that text to the CommentSuggestionListener; the close icon calls onCloseClicked. Neither
 * callback fires while no listener is set.
 */
package com.fenroza.app.features.posts.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.makefriends.status.video.R;

import java.util.StringTokenizer;

public class CommentSuggestionsLayout extends LinearLayout {

    View rootView;
    LinearLayout suggestionsContainer;

    CommentSuggestionListener listener;

    public CommentSuggestionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    public void setCommentSuggestionListener(CommentSuggestionListener listener) {
        this.listener = listener;
    }


    private void setUpViews() {
        // Inflated into this view, so rootView is this layout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_suggestions, this);
        suggestionsContainer = (LinearLayout) rootView.findViewById(R.id.ll_comment_suggestions);

        ImageView closeButton = (ImageView) findViewById(R.id.close_icon);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        SharedPreferences prefs = AppPrefs.getPreferences();
        String commentSuggestionsString = prefs.getString("KEY_COMMENT_SUGGESTIONS","");
        // Clears the container so the cards follow directly after a fresh leading spacer.
        suggestionsContainer.removeAllViews();
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_fake_header, null);
        // A spacer about 10 dp wide before the first card; the cast rounds down, so density 2.625
        // gives 26 px.
        headerView.setMinimumWidth((int)(getResources().getDisplayMetrics().density * 10));
        suggestionsContainer.addView(headerView);

        // Suggestions are stored as one string separated by '$'
        StringTokenizer suggestions = new StringTokenizer(commentSuggestionsString,"$");
        // StringTokenizer skips empty tokens, so "a$$b" yields two cards and an empty stored
        // string yields none, leaving only the two spacers.
        while(suggestions.hasMoreTokens()) {
            String comment = suggestions.nextToken();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cardview_comment_suggestion, null);
            TextView commentText = (TextView) view.findViewById(R.id.tv_comment_suggestion);
            commentText.setText(comment);
            // The tag carries the text to the click handler, so a single listener instance can
            // serve every card.
            view.setTag(comment);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSuggestionClicked(v.getTag().toString());
                    }
                }
            });
            suggestionsContainer.addView(view);
        }
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.view_fake_header, null);
        // A trailing spacer about 8 dp wide, also rounded down.
        footerView.setMinimumWidth((int)(getResources().getDisplayMetrics().density * 8));
        suggestionsContainer.addView(footerView);
    }

    public interface CommentSuggestionListener {

        void onSuggestionClicked(String comment);
        void onCloseClicked();
    }

}
