/*
 * Footer view for a post list that inflates its layout into itself and keeps handles to the
 * end-of-results text, an animated frame, and the invite and share texts, which the setters fill
 * in.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makefriends.status.video.R;

public final class PostFooterView extends FrameLayout {

    TextView noMoreCommentsText;
    ImageView animatedFrame;
    TextView inviteMessageText;
    TextView shareActionText;

    public PostFooterView(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.cardview_post_footer, this);

        noMoreCommentsText = findViewById(R.id.result_end_message);
        animatedFrame = (ImageView) findViewById(R.id.animated_frame);
        inviteMessageText = (TextView) findViewById(R.id.textview_invite_message);
        shareActionText = (TextView) findViewById(R.id.textview_invite_action);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The frame's background must be an AnimationDrawable, and stopping it on detach halts the
        // animation once the footer leaves the window.
        super.onDetachedFromWindow();
        ((AnimationDrawable) animatedFrame.getBackground()).stop();
    }

    public void setNoMoreCommentsMessage(String msg) {
        noMoreCommentsText.setText(msg);
    }

    /**
     * Takes a string resource id instead of text.
     */
    public void setNoMoreCommentsMessage(int strRes) {
        noMoreCommentsText.setText(strRes);
    }

    public void setInviteMessage(String msg) {
        inviteMessageText.setText(msg);
    }

    public void setShareActionMessage(String msg) {
        shareActionText.setText(msg);
    }

    /**
     * The share container is looked up on each call rather than kept in a field.
     */
    public void setShareActionListener(View.OnClickListener listener) {
        findViewById(R.id.linearlayout_share_now_action).setOnClickListener(listener);
    }
}
